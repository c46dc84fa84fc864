/*
 * Picks the key entry that belongs to the current file out of a parsed key list and stores its
 * parts on the IESFile. On each index element, the handler recomputes file.userName from
 * CipherUtil.transform of the file's domain and a fixed byte string. A later value or algorithm
 * element is copied into file.sandboxKey or file.sandboxIv only when the latest index text equals
 * that userName. The comparison uses the last index seen, so in each entry the index element must
 * come before value and algorithm.
 */
package com.dravaria.link.io;

import com.dravaria.link.IESException;
import com.dravaria.link.FileLogger;
import com.dravaria.link.crypto.CipherUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class HeadContentHandler extends DefaultHandler {
    /**
     * Created in startDocument and emptied at every start tag, so at an end tag it holds only the
     * text read since the most recent opening tag.
     */
    private StringBuilder buffer;
    private IESFile file;
    private String indexValue;
    private String valueText;
    private String algorithmText;
    
    HeadContentHandler(IESFile file) {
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
			try {
                // If transform throws, the exception is only logged and userName keeps its earlier
                // value, which may still be null; then no later value or algorithm can match.
                file.userName = CipherUtil.transform(IESFile.getDomain(file).getBytes(), "srv&cu14".getBytes());
			} catch(IESException efe) {
                FileLogger.logException(efe);
           }
        }
        if("value".equalsIgnoreCase(qName)) {
            valueText = text;
            
            // keyIndex and sandboxKey are set together; when several entries match, the last one
            // wins.
            if(indexValue.equals(file.userName)){
			  	file.keyIndex = indexValue;
                file.sandboxKey = valueText;
            }
        }
        if("algorithm".equalsIgnoreCase(qName)) {
            algorithmText = text;
			
            if(indexValue.equals(file.userName)){
                file.sandboxIv = algorithmText;
            }
		   }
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
