/*
 * Turns an XML string into a list with one empty RemediationInstruction for each instruction
 * element.
 */
package org.mivenia.xspeed.logic.imc;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * What the gateway asks the user to fix before the device is let in. The engine hands them over
 * as XML, one instruction element each.
 */
public class RemediationInstruction {
	/** the instructions in the XML, none if it cannot be read */
	public static List<RemediationInstruction> fromXml(String xml) {
		List<RemediationInstruction> instructions = new ArrayList<RemediationInstruction>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// Matches instruction start tags at any depth, so
				// "<r><instruction/><instruction/></r>" yields two.
				if (event == XmlPullParser.START_TAG && "instruction".equals(parser.getName())) {
					instructions.add(new RemediationInstruction());
				}
			}
		} catch (Exception e) {
			// A parse error stops the scan but keeps the instructions already found; a null xml
			// fails at the reader and yields an empty list.
			e.printStackTrace();
		}
		return instructions;
	}
}
