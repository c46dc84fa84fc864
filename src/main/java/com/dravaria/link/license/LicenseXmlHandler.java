/*
 * SAX callbacks that pull the license out of the server's reply. Text is collected for each
 * element, and the trimmed text of a license element is kept. An exception element makes
 * getLicense throw IESException(102) instead of returning that text. Call getLicense only after
 * parsing has finished.
 */
package com.dravaria.link.license;

import com.dravaria.link.FileLogger;
import com.dravaria.link.IESException;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//License解析服务器发回的xml数据
final class LicenseXmlHandler extends DefaultHandler {
	private StringBuilder text;
	private String license; // <license>
	private IESException error;

	final String getLicense() throws IESException {
		if (error != null) {
			throw error;
		}

		return license;
	}

	// 不加载外部实体
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity resolves to an empty source, so such references add no content.
		return new InputSource(new StringReader(""));
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();

		// The buffer exists only after startDocument, so the other callbacks work only when a
		// parser drives them in order.
		text = new StringBuilder();
	}

	@Override
	public final void endDocument() throws SAXException {
		super.endDocument();
	}

	// 标签体。如<license>xxx</license>中的‘xxx’
	@Override
	public final void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		text.append(ch, start, length);
	}

	// 开始标签。如<license>中的‘license’
	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if ("exception".equalsIgnoreCase(qName)) { // 出现Exception标记后，getLicense抛出异常
			error = new IESException(102);
		}

		// Clearing here means endElement sees only the text after the latest start tag. In
		// msg>license>L, both the license and msg end tags see L, but only license stores it.
		text.setLength(0);
	}

	// 结束标签。如</license>中的‘license’
	@Override
	public final void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		final String data = text.toString().trim();

		try {
			if ("license".equalsIgnoreCase(qName)) {
				license = data;
			}
			// 服务器异常信息
			if ("errorMsgZh".equalsIgnoreCase(qName)) {
				FileLogger.logDebug(data);
			} else if ("errorMsgZh".equalsIgnoreCase(qName)) {
				FileLogger.logDebug(data);
			} 
			
			
		} catch (Exception ex) {
			FileLogger.logException(ex);
			error = new IESException(102);
		}
	}
}
