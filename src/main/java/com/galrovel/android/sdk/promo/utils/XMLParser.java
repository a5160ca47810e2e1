/*
 * Turns an XML stream into nested maps using the platform pull parser. paraserXML reads the root
 * tag, and readElement recurses, with each call consuming events up to its own end tag. For
 * <r><a>1</a><b><c>2</c></b></r> the result is {r: {a: "1", b: {c: "2"}}}.
 */
package com.galrovel.android.sdk.promo.utils;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML 解析：返回 {根元素名: {子元素名: 文本或嵌套的 Map}}
 */
public class XMLParser {
	public static Map<String, Object> paraserXML(InputStream inputStream) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			// nextTag skips leading whitespace and throws unless the first tag is a start tag.
			parser.nextTag();
			Map<String, Object> root = new HashMap<String, Object>();
			root.put(parser.getName(), readElement(parser));
			return root;
		} catch (XmlPullParserException e) {
			throw new IOException(e);
		} finally {
			// The stream is closed even when parsing fails, so callers must not reuse it.
			inputStream.close();
		}
	}

	/** 读取当前元素直到其结束标签：有子元素时返回 Map，否则返回文本 */
	private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		Map<String, Object> children = new HashMap<String, Object>();
		StringBuilder text = new StringBuilder();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				// Sibling elements with the same name overwrite each other, so only the last one
				// is kept.
				children.put(parser.getName(), readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		// Text mixed with child elements is dropped, attributes are never read, and an empty
		// element gives "".
		return children.isEmpty() ? text.toString() : children;
	}
}
