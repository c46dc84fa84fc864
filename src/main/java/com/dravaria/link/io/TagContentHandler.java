/*
 * Reads a document and puts the trimmed text of its KeyIndex element into file.domain, which
 * SandboxContentHandler later uses to find the matching key entry.
 */
package com.dravaria.link.io;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class TagContentHandler extends DefaultHandler {

    private String keyIndex;
    
    private StringBuilder buffer;
    private IESFile file;
    
    TagContentHandler(IESFile file) {
        super();
        this.file = file;
        this.keyIndex = "";
    }
    
    public final void startDocument()
            throws SAXException
    {
        super.startDocument();
        // Created per document and emptied at each start tag, so the text read at an end tag
        // belongs only to that element.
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
        // 只记录KeyIndex，其余元素均被忽略
        if("UserName".equalsIgnoreCase(qName)) {
        } else if("DomainName".equalsIgnoreCase(qName)) {
        } else if("OUName".equalsIgnoreCase(qName)) {
        } else {  if("KeyIndex".equalsIgnoreCase(qName)) {
            keyIndex = text;
            // Each KeyIndex overwrites file.domain, so the last one in the document wins; an empty
            // element sets it to an empty string.
            file.domain = keyIndex;
         } 
         }
    }

   
    public final void characters(char ch[], int start, int length)
            throws SAXException
    {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }
    
}
