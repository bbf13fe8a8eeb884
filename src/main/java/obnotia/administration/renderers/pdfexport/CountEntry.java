/*
 * A PDF object that holds a single number, count + 1, after its object number; FontEntry refers to
 * one of these through lengthObject.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;

import javax.swing.text.View;

class CountEntry extends ViewEntry {
	int count = 0;

	CountEntry(PdfExportWriter owner, View v, Rectangle bounds) {
		super(owner, v, bounds);
	}

	/**
	 * count starts at 0, so an untouched entry writes 1, and a count of 500 writes 501.
	 */
	public String toPdfString() {
		return Integer.toString(objectNumber) + decode("") + (count + 1)
				+ "\n" + decode("");
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;

		while (i < chars.length) {
			int key;

			switch (i % 5) {
			case 0:
				key = 37;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 74;
				break;
			case 3:
				key = 7;
				break;
			default:
				key = 29;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
