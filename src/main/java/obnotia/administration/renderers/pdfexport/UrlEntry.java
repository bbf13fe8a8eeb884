/*
 * Describes a file linked by URL as a PDF object. While it is built, it registers the file's name
 * and object number in the owner's attachedFiles text. Its output refers to objectNumber + 1 as a
 * following object.
 */
package obnotia.administration.renderers.pdfexport;

import java.net.URL;
import java.net.URLDecoder;

class UrlEntry extends PdfTextElement {
	URL url;

	String title;

	String fileName = "";

	UrlEntry(PdfExportWriter owner, URL url, String title) {
		super(owner, null, null);
		this.url = url;
		this.title = title;

		// The name is the last segment of the URL, URL-decoded; if decoding fails, the raw segment
		// is kept. Outside mode 0, or with a null URL, the name stays empty.
		if (ExportConfig.mode == 0) {
			if (this.url != null) {
				String surl = this.url.toString();
				try {
					fileName = URLDecoder.decode(surl.substring(surl
							.lastIndexOf("") + 1), decode(""));
				} catch (Throwable e) {
					fileName = surl.substring(surl.lastIndexOf("") + 1);
				}
			}
		}

		// An empty name registers nothing in attachedFiles.
		if (!fileName.equals("")) {
			PdfExportWriter.getOwner(owner).attachedFiles += decode("") + fileName
					+ decode("") + objectNumber + decode("");
		}
	}

	String toPdfString() {
		// title is cleared before the text is built, so the title passed to the constructor never
		// appears in the output.
		title = "";

		return Integer.toString(objectNumber) + decode("") + decode("")
				+ title + decode("") + decode("") + (objectNumber + 1)
				+ decode("") + fileName + decode("")
				+ fileName + decode("") + decode("");
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;

		while (i < chars.length) {
			int key;

			switch (i % 5) {
			case 0:
				key = 45;
				break;
			case 1:
				key = 33;
				break;
			case 2:
				key = 101;
				break;
			case 3:
				key = 69;
				break;
			default:
				key = 17;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
