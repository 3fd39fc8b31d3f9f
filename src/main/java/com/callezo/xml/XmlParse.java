/*
 * Turns XML text returned by the server into Java values with Android's pull parser.
 * pullCuotiGengxin builds one TiKu per Table element, filling its fields from child elements
 * matched by name without regard to case. TiMu and DaYi text is DES-encrypted with the BaseConfig
 * keys before it is stored, and only records whose FenLei is 0 are kept. pullStr extracts the text
 * of a string element. Malformed XML, or a non-numeric value in a numeric field, ends the parse
 * with an exception.
 */
package com.callezo.xml;

import android.util.Xml;

import com.callezo.exam.config.BaseConfig;
import com.callezo.exam.db.TiKu;
import com.callezo.exam.util.DESCryptoServiceProvider;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParse {
	/**
	 * 解析服务器返回的错题更新下载的数据信息，题目和答疑经DES加密后保存，只返回FenLei为0的题目
	 * */
	public static ArrayList<TiKu> pullCuotiGengxin(String xmlStr)
			throws XmlPullParserException, IOException {
		ArrayList<TiKu> list = new ArrayList<TiKu>();
		TiKu tk = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xmlStr));

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// A Table start begins a new record; later child tags write into it until the
				// matching end tag.
				if ("Table".equalsIgnoreCase(parser.getName())) {
					tk = new TiKu();
				} else if (parser.getName().equalsIgnoreCase("id")) {
					// Numeric fields are trimmed because surrounding whitespace makes
					// Integer.valueOf and Float.valueOf throw; text fields such as DaAn keep their
					// whitespace.
					String id = parser.nextText().trim();
					tk.setId(Integer.valueOf(id));
				} else if (parser.getName().equalsIgnoreCase("TiMu")) {
					tk.setTiMu(DESCryptoServiceProvider.encrypt(
							parser.nextText(), BaseConfig.descKey1,
							BaseConfig.descKey2));
				} else if (parser.getName().equalsIgnoreCase("DaAn")) {
					tk.setDaAn(parser.nextText());
				} else if (parser.getName().equalsIgnoreCase("FenZhi")) {
					tk.setFenZhi(Float.valueOf(parser.nextText().trim()));
				} else if (parser.getName().equalsIgnoreCase("DaAnLeiXingId")) {
					tk.setDaAnLeiXingId(Integer.valueOf(parser.nextText()
							.trim()));
				} else if (parser.getName().equalsIgnoreCase("DaAnLeiXing")) {
					tk.setDaAnLeiXing(parser.nextText());
				} else if (parser.getName().equalsIgnoreCase("TiFenLeiId")) {
					tk.setTiFenLeiId(Integer
							.valueOf(parser.nextText().trim()));
				} else if (parser.getName().equalsIgnoreCase("TiFenLei")) {
					tk.setTiFenLei(parser.nextText());
				} else if (parser.getName().equalsIgnoreCase("FenLei2id")) {
					tk.setFenLei2id(Integer.valueOf(parser.nextText().trim()));
				} else if (parser.getName().equalsIgnoreCase("FenLei3id")) {
					tk.setFenLei3id(Integer.valueOf(parser.nextText().trim()));
				} else if (parser.getName().equalsIgnoreCase("ShiJian")) {
					tk.setShiJian(parser.nextText());
				} else if (parser.getName().equalsIgnoreCase("ShengCheng")) {
					tk.setShengCheng(parser.nextText().trim());
				} else if (parser.getName().equalsIgnoreCase("KeChengId")) {
					tk.setKeChengId(Integer.valueOf(parser.nextText().trim()));
				} else if (parser.getName().equalsIgnoreCase("FenLei")) {
					// FenLei is checked only when the Table closes, so its position among the
					// children does not matter.
					tk.setFenLei(Integer.valueOf(parser.nextText().trim()));
				} else if (parser.getName().equalsIgnoreCase("DaYi")) {
					tk.setDaYi(DESCryptoServiceProvider.encrypt(
							parser.nextText(), BaseConfig.descKey1,
							BaseConfig.descKey2));
				}
				break;
			case XmlPullParser.END_TAG:
				if (parser.getName().equalsIgnoreCase("Table")) {
					if (tk != null) {
						// Records with any FenLei other than 0 are dropped; for example, of three
						// Tables with FenLei 0, 1 and 0, two are returned.
						if (tk.getFenLei() == 0) {
							list.add(tk);
						}
						// Clearing tk means a second Table end without a new start adds nothing.
						tk = null;
					}
				}
				break;
			}
			// nextText leaves the parser on each child's END_TAG and next() steps past it, so the
			// END_TAG case only sees closing tags of elements not read with nextText, such as
			// Table.
			eventType = parser.next();
		}
		return list;
	}

	public static String pullStr(String xmlStr)
			throws XmlPullParserException, IOException {
		String results = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xmlStr));

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				// Matched case-sensitively, unlike the other method; if several string elements
				// occur the last one wins, and null is returned when there is none.
				if ("string".equals(parser.getName())) {
					results = parser.nextText();
				}
				break;
			}
			eventType = parser.next();
		}
		return results;
	}
}
