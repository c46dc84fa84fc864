/*
 * Finds the key entry that belongs to this file's domain and copies two of its fields onto the
 * IESFile. An entry matches when its index text equals CipherUtil.transform of file.domain and a
 * fixed byte string. For a matching entry, the value text goes to file.ouName and the algorithm
 * text goes to file.indexSalt. The comparison uses the latest index seen, so in each entry the
 * index must come before value and algorithm.
 */
package com.dravaria.link.io;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.dravaria.link.crypto.CipherUtil;

final class SandboxContentHandler extends DefaultHandler {
    /**
     * Created in startDocument and cleared at every start tag, so at an end tag it holds only the
     * text read since that element opened.
     */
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
        if("index".equalsIgnoreCase(qName)) {
                indexValue = text;
        }
        if("value".equalsIgnoreCase(qName)) {
            valueText = text;
            // file.domain must already be set, for example by TagContentHandler; a null domain
            // throws NullPointerException here. getBytes uses the platform default charset on both
            // sides.
            String oustring = CipherUtil.transform(file.domain.getBytes(), "srv&cu14".getBytes());
            // With no matching entry, ouName keeps its previous value; if several entries match,
            // the last one wins.
            if(indexValue.equals(oustring)){
                file.ouName = valueText;              
            }
        }
        if("algorithm".equalsIgnoreCase(qName)) {
            algorithmText = text;
            // This gives the same result as the value branch, because this handler never changes
            // file.domain.
            String oustring = CipherUtil.transform(file.domain.getBytes(), "srv&cu14".getBytes());
            if(indexValue.equals(oustring)){
                file.indexSalt = algorithmText;              
            }
        }
		
            // The generate element is recognised but changes nothing.
            if("generate".equalsIgnoreCase(qName))
			{}

    }

   
    public final void characters(char ch[], int start, int length)
            throws SAXException
    {
        super.characters(ch, start, length);
        buffer.append(ch, start, length);
    }
    
}
