package com.dravaria.link.io;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dravaria.link.crypto.CipherUtil;

/**
 * Returns the KeyIndex text passed through CipherUtil.transform, using the same literal as the key
 * handlers.
 */
final class KeyIndexDecodeHandler extends DefaultHandler {

    final String getDecodedKeyIndex()
    {
         return decodedKeyIndex;
    }
    
    private String decodedKeyIndex;
    
    private StringBuilder buffer;
    
    KeyIndexDecodeHandler() {
        super();
        // Stays empty when the document has no KeyIndex element. If there are several, the last
        // one wins.
        decodedKeyIndex = "";
    }
    
    public final void startDocument()
            throws SAXException
    {
        super.startDocument();
        buffer = new StringBuilder(); 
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
    }
    
    public final void endElement(String s, String s1, String s2)
            throws SAXException
    {
        super.endElement(s, s1, s2);
        String s3 = buffer.toString().trim();
      
	    if("KeyIndex".equalsIgnoreCase(s2))
              decodedKeyIndex = CipherUtil.transform(s3.getBytes(), "srv&cu14".getBytes());
    }

   
    public final void characters(char ac[], int i, int j)
            throws SAXException
    {
        super.characters(ac, i, j);
        buffer.append(ac, i, j);
    }
    
}
