/*
 * A fixed PDF object with no URL or title. It reuses UrlEntry's constructor, which with a null url
 * leaves fileName empty and so adds nothing to attachedFiles.
 */
package obnotia.administration.renderers.pdfexport;

class TerminatorEntry extends UrlEntry {
	TerminatorEntry(PdfExportWriter owner) {
		super(owner, null, null);
	}

	/**
	 * Replaces UrlEntry's output with constant text after the object number, so url, title and
	 * fileName are never written.
	 */
	String toPdfString() {
		return Integer.toString(objectNumber) + decode("") + decode("")
				+ decode("") + decode("");
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;

		while (i < chars.length) {
			int key;

			switch (i % 5) {
			case 0:
				key = 79;
				break;
			case 1:
				key = 123;
				break;
			case 2:
				key = 93;
				break;
			case 3:
				key = 8;
				break;
			default:
				key = 66;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
