package com.dravaria.link.io;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class KeyMapHandler extends DefaultHandler {

    /**
     * Before any parse this returns a new empty map on each call, so writes to that map are not
     * kept.
     */
    final Map getKeys()
    {
        if(keys != null)
            return keys;
        else
            return new HashMap();
    }
    
    private StringBuilder buffer;
    private KeyEntry currentKey;
    private Map keys;
    
    KeyMapHandler() {
        super();
    }
    
    public final void startDocument()
            throws SAXException
    {
        super.startDocument();
        buffer = new StringBuilder(); 
            // Each parse replaces the map, so entries from an earlier document are discarded.
            keys = new HashMap();
    }
    
    public final void endDocument()
            throws SAXException
    {
        super.endDocument();
    }
    
    public final void startElement(String s, String s1, String s2, Attributes attributes)
            throws SAXException
    {
        super.startElement(s, s1, s2, attributes);
        buffer.setLength(0);
            // index, value and algorithm must sit inside a key element. Before the first key,
            // currentKey is null and they throw NullPointerException.
            if("key".equalsIgnoreCase(s2))
                currentKey = new KeyEntry();
    }
    
    public final void endElement(String s, String s1, String s2)
            throws SAXException
    {
        super.endElement(s, s1, s2);
        String s3 = buffer.toString().trim();
        if("index".equalsIgnoreCase(s2))
        {
            currentKey.index = s3;
        } else
        if("value".equalsIgnoreCase(s2))
        {
            currentKey.value = s3;
        } else
        if("algorithm".equalsIgnoreCase(s2))
        {
            currentKey.algorithm = s3;
        } else
        if("generate".equalsIgnoreCase(s2))
        {
        } else
        if("key".equalsIgnoreCase(s2))
            keys.put(currentKey.index, currentKey);
    }

   
    public final void characters(char ac[], int i, int j)
            throws SAXException
    {
        super.characters(ac, i, j);
        buffer.append(ac, i, j);
    }
    
}
