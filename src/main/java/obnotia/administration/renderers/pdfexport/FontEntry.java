/*
 * Finds the file for a view's font name, tries alternative file names, then falls back to a known
 * font or one from a directory built from a system property, and keeps the deflated file bytes in
 * data. Fallback fonts are stored in ExportConfig.fonts under the original fontName, so later
 * lookups by that name find them. All I/O happens in the constructor. toPdfString only writes a
 * header that points at lengthObject, which must be assigned first or the call throws
 * NullPointerException. Any failure is printed, and data is left as it was at that moment.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.zip.DeflaterOutputStream;

import javax.swing.text.View;

class FontEntry extends ViewEntry {
	CountEntry lengthObject;

	String fontName;

	byte[] data;

	FontEntry(PdfExportWriter owner, View v, Rectangle bounds) {
		super(owner, v, bounds);

		// mode is read once, so every branch below sees the same value.
		int mode = ExportConfig.mode;

		try {
			fontName = PdfExportWriter.getOwner(owner).fontNameOf(v);

			File f = ExportConfig.locateFontFile(PdfExportWriter
					.getOwner(owner), fontName);

			// the font file was not found: try alternative file names
			if (mode == 0) {
				// These branches are tested in order and at most one runs. Each needs fontOverride
				// set and a given suffix on fontName, and it searches again with that suffix
				// replaced. A name whose suffix fails an earlier test never reaches a later one.
				if (f == null
						&& PdfExportWriter.getOwner(owner).fontOverride != null
						&& fontName.endsWith(decode(""))) {
					String fallbackName = fontName.substring(0, fontName
							.lastIndexOf(decode(""))) + decode("");

					f = ExportConfig.locateFontFile(PdfExportWriter
							.getOwner(owner), fallbackName);
				} else if (f == null
						&& PdfExportWriter.getOwner(owner).fontOverride != null
						&& fontName.endsWith(decode(""))) {
					String fallbackName = fontName.substring(0, fontName
							.lastIndexOf(decode(""))) + decode("");

					f = ExportConfig.locateFontFile(PdfExportWriter
							.getOwner(owner), fallbackName);
				} else if (f == null
						&& PdfExportWriter.getOwner(owner).fontOverride != null
						&& fontName.endsWith(decode(""))) {
					String fallbackName = fontName.substring(0, fontName
							.lastIndexOf(decode(""))) + decode("");

					f = ExportConfig.locateFontFile(PdfExportWriter
							.getOwner(owner), fallbackName);
				}
			}

			// still not found: use a known font or the default font of the JRE
			if (mode == 0 && f == null
					&& PdfExportWriter.getOwner(owner).fontOverride != null) {
				if (ExportConfig.fontFiles.get(decode("")) != null) {
					f = (File) ExportConfig.fontFiles.get(decode(""));
					ExportConfig.fonts.put(fontName,
							(Font) ExportConfig.fonts.get(decode("")));
				} else {
					String fontDir = System.getProperty(decode("")) + decode("");

					f = new File(fontDir + "" + decode(""));

					Font savedFont = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(f));

					ExportConfig.fonts.put(fontName, savedFont);
				}
			} else if (f == null) {
				String fontDir = System.getProperty(decode("")) + decode("");

				f = new File(fontDir + "" + decode(""));

				Font savedFont = Font.createFont(Font.TRUETYPE_FONT, new FileInputStream(f));

				ExportConfig.fonts.put(fontName, savedFont);
			}

			// The file is read raw, then replaced by its deflated form, so on success data holds
			// compressed bytes.
			data = new byte[(int) f.length()];

			FileInputStream fis = new FileInputStream(f);
			fis.read(data);
			fis.close();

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
	}

	/**
	 * lengthObject's object number appears twice in the header, so both references point at the
	 * same CountEntry.
	 */
	public String toPdfString() {
		return Integer.toString(objectNumber) + decode("") + decode("")
				+ lengthObject.objectNumber + decode("") + decode("") + lengthObject.objectNumber
				+ decode("") + decode("")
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
				key = 117;
				break;
			case 1:
				key = 51;
				break;
			case 2:
				key = 88;
				break;
			case 3:
				key = 79;
				break;
			default:
				key = 39;
				break;
			}

			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
