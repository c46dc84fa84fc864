package com.aldelin.sgcp.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads a whole XML document (e.g. a raw module file) into DOM and closes the stream.
 */
public class XmlParser {

	private final Element mRootElement;

	public XmlParser(InputStream in) throws ParserConfigurationException, SAXException, IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			mRootElement = document.getDocumentElement();
		} finally {
			in.close();
		}
	}

	public Element getRootElement() {
		return mRootElement;
	}
}
