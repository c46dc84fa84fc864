package com.dravaria.link.io;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dravaria.link.crypto.CipherUtil;

/**
 * Keeps an entry's value as file.ouName and its algorithm as file.indexSalt, but only when the
 * entry's index equals file.domain passed through CipherUtil.transform.
 */
final class SandboxContentHandler extends DefaultHandler {
    private StringBuilder buffer;
    private IESFile file;
    private String indexValue;
    private String valueText;
    private String algorithmText;
    
    SandboxContentHandler(IESFile file) {
        super();
        indexValue = "";
        valueText = "";
        algorithmText = "";
        this.file = file;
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
        // index must close before its value and algorithm, because they are compared with the most
        // recent index. Until one is seen, the index is empty.
        if("index".equalsIgnoreCase(s2)) {
                indexValue = s3;
        }
        if("value".equalsIgnoreCase(s2)) {
            valueText = s3;
            // file.domain must already be set, for example by TagContentHandler; a null domain
            // throws NullPointerException here. getBytes uses the platform default charset on both
            // sides.
            String oustring = CipherUtil.transform(file.domain.getBytes(), "srv&cu14".getBytes());
            if(indexValue.equals(oustring)){
                file.ouName = valueText;              
            }
        }
        if("algorithm".equalsIgnoreCase(s2)) {
            algorithmText = s3;
            String oustring = CipherUtil.transform(file.domain.getBytes(), "srv&cu14".getBytes());
            if(indexValue.equals(oustring)){
                file.indexSalt = algorithmText;              
            }
        }
		
            if("generate".equalsIgnoreCase(s2))
			{}

    }

   
    public final void characters(char ac[], int i, int j)
            throws SAXException
    {
        super.characters(ac, i, j);
        buffer.append(ac, i, j);
    }
    
}
