/*
 * A PDF object whose fixed text embeds the object number of fontFile, which links it to a
 * FontEntry. fontFile must be assigned before toPdfString runs, or the call throws
 * NullPointerException.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class ReferenceEntry extends ViewEntry {
	FontEntry fontFile;

	ReferenceEntry(PdfExportWriter owner, View v, Rectangle bounds) {
		super(owner, v, bounds);
	}

	/**
	 * Only objectNumber and fontFile.objectNumber vary, so two instances differ only in these two
	 * numbers.
	 */
	public String toPdfString() {
		return Integer.toString(objectNumber)
				+ decode("")
				+ decode("")
				+ decode("")
				+ decode("")
				+ decode("")
				+ decode("")
				+ decode("")
				+ decode("")
				+ decode("")
				+ decode("")
				+ decode("")
				+ fontFile.objectNumber
				+ decode("")
				+ decode("")
				+ decode("");
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;

		while (i < chars.length) {
			int key;

			switch (i % 5) {
			case 0:
				key = 4;
				break;
			case 1:
				key = 17;
				break;
			case 2:
				key = 23;
				break;
			case 3:
				key = 81;
				break;
			default:
				key = 89;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
