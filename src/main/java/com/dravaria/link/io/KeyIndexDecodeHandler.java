/*
 * Parses a document and keeps, for its KeyIndex element (matched case-insensitively), the result
 * of CipherUtil.transform on the trimmed text and a fixed byte string. getDecodedKeyIndex returns
 * that result, or an empty string when no KeyIndex element was parsed.
 */
package com.dravaria.link.io;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dravaria.link.crypto.CipherUtil;

final class KeyIndexDecodeHandler extends DefaultHandler {

    final String getDecodedKeyIndex()
    {
         return decodedKeyIndex;
    }
    
    private String decodedKeyIndex;
    
    /**
     * Created in startDocument and cleared at each start tag, so it holds only the text since the
     * latest opening tag.
     */
    private StringBuilder buffer;
    
    KeyIndexDecodeHandler() {
        super();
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
    
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException
    {
        super.startElement(uri, localName, qName, attributes);
        buffer.setLength(0);
    }
    
    public final void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        super.endElement(uri, localName, qName);
        String text = buffer.toString().trim();
      
	    // A later KeyIndex element overwrites an earlier one. getBytes uses the platform default
	    // charset.
	    if("KeyIndex".equalsIgnoreCase(qName))
              decodedKeyIndex = CipherUtil.transform(text.getBytes(), "srv&cu14".getBytes());
    }

   
    public final void characters(char ch[], int start, int length)
            throws SAXException
    {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }
    
}
