package com.dravaria.link.io;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Copies the trimmed text of a KeyIndex element into file.domain. UserName, DomainName, OUName and
 * every other element are read but their text is dropped.
 */
final class TagContentHandler extends DefaultHandler {

    private String keyIndex;
    
    private StringBuilder buffer;
    private IESFile file;
    
    TagContentHandler(IESFile file) {
        super();
        this.file = file;
        this.keyIndex = "";
        new HashMap();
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
        // The buffer restarts at every element start, so a parent element keeps only the text that
        // follows its last child.
        buffer.setLength(0);
    }
    
    public final void endElement(String s, String s1, String s2)
            throws SAXException
    {
        super.endElement(s, s1, s2);
        String s3 = buffer.toString().trim();
        // 只记录KeyIndex，其余元素均被忽略
        if("UserName".equalsIgnoreCase(s2)) {
        } else if("DomainName".equalsIgnoreCase(s2)) {
        } else if("OUName".equalsIgnoreCase(s2)) {
        } else {  if("KeyIndex".equalsIgnoreCase(s2)) {
            // If several KeyIndex elements appear, the last one wins.
            keyIndex = s3;
            file.domain = keyIndex;
         } 
         }
    }

   
    public final void characters(char ac[], int i, int j)
            throws SAXException
    {
        super.characters(ac, i, j);
        buffer.append(ac, i, j);
    }
    
}
