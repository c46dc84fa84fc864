/*
 * Builds a map with one KeyEntry per key element, keyed by the text of its index child. A start
 * tag for key creates a fresh entry, the index, value and algorithm children fill its fields, and
 * the end tag for key stores it. Because the map is keyed by index, a later key with the same
 * index replaces the earlier one.
 */
package com.dravaria.link.io;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class KeyMapHandler extends DefaultHandler {

    /**
     * After a parse this returns the live map, not a copy. Before any startDocument it returns a
     * new empty map on each call.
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
            // Each parse starts a new map, so entries from an earlier document are not carried
            // over.
            keys = new HashMap();
    }
    
    public final void endDocument()
            throws SAXException
    {
        super.endDocument();
    }
    
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        buffer.setLength(0);
            if("key".equalsIgnoreCase(qName))
                currentKey = new KeyEntry();
    }
    
    public final void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        super.endElement(uri, localName, qName);
        String text = buffer.toString().trim();
        if("index".equalsIgnoreCase(qName))
        {
            // index, value and algorithm must sit inside a key element, because currentKey is null
            // until the first key start tag.
            currentKey.index = text;
        } else
        if("value".equalsIgnoreCase(qName))
        {
            currentKey.value = text;
        } else
        if("algorithm".equalsIgnoreCase(qName))
        {
            currentKey.algorithm = text;
        } else
        if("generate".equalsIgnoreCase(qName))
        {
        } else
        if("key".equalsIgnoreCase(qName))
            keys.put(currentKey.index, currentKey);
    }

   
    public final void characters(char ch[], int start, int length)
            throws SAXException
    {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }
    
}
