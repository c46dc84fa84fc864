package com.dravaria.link.io;

import com.dravaria.link.IESException;
import com.dravaria.link.FileLogger;
import com.dravaria.link.crypto.CipherUtil;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * From the entry whose index equals the transformed domain, stores value as sandboxKey and
 * algorithm as sandboxIv.
 */
final class HeadContentHandler extends DefaultHandler {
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
        if("index".equalsIgnoreCase(s2)) {
                indexValue = s3;
			try {
                // This is recomputed on every index element. If getDomain throws, the exception is
                // logged and userName keeps its previous value.
                file.userName = CipherUtil.transform(IESFile.getDomain(file).getBytes(), "srv&cu14".getBytes());
			} catch(IESException efe) {
                FileLogger.logException(efe);
           }
        }
        if("value".equalsIgnoreCase(s2)) {
            valueText = s3;
            
            // equals(null) is false, so a null userName matches no entry.
            if(indexValue.equals(file.userName)){
			  	// keyIndex is set only together with sandboxKey, so both always come from the same
			  	// entry.
			  	file.keyIndex = indexValue;
                file.sandboxKey = valueText;
            }
        }
        if("algorithm".equalsIgnoreCase(s2)) {
            algorithmText = s3;
			
            if(indexValue.equals(file.userName)){
                file.sandboxIv = algorithmText;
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
