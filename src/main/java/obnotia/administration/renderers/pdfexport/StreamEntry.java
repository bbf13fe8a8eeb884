/*
 * Wraps a URL supplied by the caller as a PDF object. Its bytes are read and deflated only when
 * toPdfString runs, and they are left in data. If the read fails, data falls back to an empty
 * array, so compression always has input.
 */
package obnotia.administration.renderers.pdfexport;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.zip.DeflaterOutputStream;

import obnotia.administration.renderers.CssLayoutUtil;

class StreamEntry extends PdfTextElement {
	URL url;

	byte[] data;

	StreamEntry(PdfExportWriter owner, URL url) {
		super(owner, null, null);
		this.url = url;
	}

	/**
	 * Each call reads and compresses again from the URL, so calling it twice repeats the I/O and
	 * replaces data.
	 */
	String toPdfString() {
		if (ExportConfig.mode == 0) {
			if (url != null) {
				try {
					data = CssLayoutUtil.readBytes(url.openStream());
				} catch (Throwable e) {
					e.printStackTrace();

					data = new byte[0];
				}
			} else {
				data = new byte[0];
			}
		} else {
			data = new byte[0];
		}

		int size = data.length;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			DeflaterOutputStream dos = new DeflaterOutputStream(baos);

			dos.write(data);
			dos.flush();
			dos.close();

			data = baos.toByteArray();

			baos.flush();
			baos.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// The header length is the deflated size plus one. Empty input still deflates to a short
		// non-empty zlib stream, so the reported length is more than 1 even then.
		size = data.length;

		return Integer.toString(objectNumber) + decode("") + decode("")
				+ (size + 1) + decode("");
	}

	// XOR-decodes an obfuscated string literal
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;

		while (i < chars.length) {
			int key;

			switch (i % 5) {
			case 0:
				key = 29;
				break;
			case 1:
				key = 37;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 92;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
