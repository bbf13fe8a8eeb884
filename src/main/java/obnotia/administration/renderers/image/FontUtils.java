/*
 * Reads streams and files fully into memory, parses a hex key into 16 bytes, and XORs those bytes
 * in reverse order over the first 32 bytes of the data. installEmbeddedFont writes the result to a
 * temporary file, creates and registers an AWT font from it, and stores both the file and the font
 * in ExportConfig tables under a lowercase family-and-style key. The two decrypt methods write the
 * result to the caller's stream and close it. Each method that reads FontLibrary.aborted copies it
 * once on entry.
 */
package obnotia.administration.renderers.image;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FontUtils {
	/**
	 * Incremented before each temporary file is named, so each installed font gets its own number
	 * within the process.
	 */
	static int fontCounter = 0;

	/**
	 * Reads in chunks of up to 1024 bytes until read returns -1. A 2500-byte stream might take
	 * reads of 1024, 1024 and 452. If aborted was set on entry, it stops after the first chunk and
	 * returns a truncated array. It does not close the stream.
	 */
	public static byte[] readAll(InputStream inStream)
			throws java.io.FileNotFoundException,
			java.io.IOException {
		boolean abortFlag = obnotia.administration.renderers.image.FontLibrary.aborted;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		byte[] buff = new byte[1024];
		while ((n = inStream.read(buff, 0, buff.length)) != -1) {
			out.write(buff, 0, n);
			if (abortFlag) {
				break;
			}

			if (abortFlag) {
				break;
			}
		}
		out.flush();
		return out.toByteArray();
	}

	/**
	 * Works like readAll, but opens the path itself. A missing file throws FileNotFoundException
	 * before any read.
	 */
	public static byte[] readFile(String path) throws FileNotFoundException,
			IOException {
		boolean abortFlag = obnotia.administration.renderers.image.FontLibrary.aborted;
		FileInputStream inStream = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int n;
		byte[] buff = new byte[1024];
		while ((n = inStream.read(buff, 0, buff.length)) != -1) {
			out.write(buff, 0, n);

			if (abortFlag) {
				break;
			}
			if (abortFlag) {
				break;
			}
		}
		out.flush();
		return out.toByteArray();
	}

	public static void installEmbeddedFont(InputStream inStream, String key,
			String alias, String suffix)
			throws FileNotFoundException, IOException {

		boolean abortFlag = obnotia.administration.renderers.image.FontLibrary.aborted;
		key = replaceAll(replaceAll(replaceAll(key, "", ""), "", ""), "", "");

		byte[] inBytes = readAll(inStream);
		// Each key byte comes from two hex digits, so at least 32 characters are needed. A shorter
		// key throws StringIndexOutOfBoundsException, and a non-hex pair throws
		// NumberFormatException. FF parses to 255, which the byte cast turns into -1.
		byte[] keyBytes = new byte[16];
		int n = 0;
		while ((n < keyBytes.length)) {
			keyBytes[n] = (byte) Integer.parseInt(
					key.substring(n * 2, n * 2 + 2), 16);
			n++;

			if (abortFlag) {
				break;
			}
			if (abortFlag) {
				break;
			}
		}
		n = 0;

		// only the first 32 bytes of the font data are scrambled
		while ((n < 16 * 2)) {
			// Key bytes are used last to first and wrap after 16: n=0 uses keyBytes[15], n=15 uses
			// keyBytes[0], and n=16 uses keyBytes[15] again. Data shorter than 32 bytes throws
			// ArrayIndexOutOfBoundsException.
			int m = keyBytes.length - (n % keyBytes.length) - 1;
			inBytes[n] ^= keyBytes[m];
			n++;
			if (abortFlag) {
				break;
			}
			if (abortFlag) {
				break;
			}
		}
		fontCounter++;
		File fontFile = File.createTempFile(
				decodeString("") + fontCounter, decodeString(""));

		// The file is removed only when the JVM exits normally, so it stays on disk while the
		// registered font is in use.
		fontFile.deleteOnExit();
		OutputStream outStream = new FileOutputStream(fontFile);
		outStream.write(inBytes, 0, inBytes.length);
		outStream.flush();
		outStream.close();

		try {
			// Any failure from here on, including font data that cannot be parsed, is swallowed.
			// The temporary file stays written, but no table entry is added.
			Font baseFont = Font
					.createFont(Font.TRUETYPE_FONT, new FileInputStream(
							fontFile));

			Font embeddedFont = new obnotia.administration.renderers.image.EmbeddedFont(
					baseFont, suffix, alias);
			GraphicsEnvironment.getLocalGraphicsEnvironment().registerFont(
					embeddedFont);

			// Names are taken in the US locale and lowercased, so the checks and the table key
			// below ignore case.
			String fontFamily = embeddedFont.getFamily(Locale.US).toLowerCase();
			String fontFullName = embeddedFont.getFontName(Locale.US)
					.toLowerCase();

			// Builds the style part: one marker sets it, either of two others appends to it, and a
			// default replaces it when none matched.
			String overlayName = "";
			if (fontFullName.indexOf(decodeString("")) != -1) {
				overlayName = decodeString("");
			}

			if ((fontFullName.indexOf(decodeString("")) != -1)
					|| (fontFullName.indexOf(decodeString("")) != -1)) {
				overlayName += decodeString("");
			}

			if (overlayName.equals("")) {
				overlayName = decodeString("");
			}

			// Spaces in the family or style become hyphens, and both tables are given the same
			// key.
			obnotia.administration.renderers.pdfexport.ExportConfig.fontFiles
					.put((fontFamily
							+ ""
							+ overlayName)
									.replace(' ', '-'), fontFile);

			obnotia.administration.renderers.pdfexport.ExportConfig.fonts
					.put((fontFamily
							+ ""
							+ overlayName)
									.replace(' ', '-'),
							embeddedFont);
		} catch (Exception e) {

		}

	}

	/**
	 * Uses the same key parsing and XOR as installEmbeddedFont. If aborted was set on entry, it
	 * returns after the first byte without writing to or closing the stream.
	 */
	public static void decryptToStream(InputStream inStream,
			OutputStream outStream, String key)
			throws java.io.FileNotFoundException,
			java.io.IOException {
		boolean abortFlag = obnotia.administration.renderers.image.FontLibrary.aborted;
		key = replaceAll(replaceAll(replaceAll(key, "", ""), "", ""), "", "");

		byte[] inBytes = readAll(inStream);
		byte[] keyBytes = new byte[16];
		int n = 0;
		while ((n < keyBytes.length)) {
			keyBytes[n] = (byte) Integer.parseInt(
					key.substring(n * 2, n * 2 + 2), 16);
			n++;

			if (abortFlag) {
				break;
			}
			if (abortFlag) {
				break;
			}
		}
		n = 0;

		while ((n < 16 * 2)) {
			int m = keyBytes.length - (n % keyBytes.length) - 1;
			inBytes[n] ^= keyBytes[m];
			n++;
			if (abortFlag) {
				return;
			}
			if (abortFlag) {
				break;
			}
		}

		outStream.write(inBytes, 0, inBytes.length);
		outStream.flush();
		outStream.close();

	}

	/**
	 * Works like decryptToStream, but reads the whole file at path instead of a stream.
	 */
	public static void decryptFileToStream(String path,
			OutputStream outStream, String key) throws FileNotFoundException,
			IOException {
		boolean abortFlag = obnotia.administration.renderers.image.FontLibrary.aborted;
		key = replaceAll(replaceAll(replaceAll(key, "", ""), "", ""), "", "");

		byte[] inBytes = readFile(path);
		byte[] keyBytes = new byte[16];
		int n = 0;
		while ((n < keyBytes.length)) {
			keyBytes[n] = (byte) Integer.parseInt(
					key.substring(n * 2, n * 2 + 2), 16);
			n++;

			if (abortFlag) {
				break;
			}
			if (abortFlag) {
				break;
			}
		}
		n = 0;

		while ((n < 16 * 2)) {
			int m = keyBytes.length - (n % keyBytes.length) - 1;
			inBytes[n] ^= keyBytes[m];
			n++;
			if (abortFlag) {
				return;
			}
			if (abortFlag) {
				break;
			}
		}

		outStream.write(inBytes, 0, inBytes.length);
		outStream.flush();
		outStream.close();

	}

	public static void main(String[] args) {
	}

	/**
	 * Each step tries the exact case first, then all lowercase, then all uppercase, so a mixed
	 * case such as aB does not match a search for Ab. Scanning resumes after the inserted text, so
	 * replacing a with aa in ab gives aab and does not loop.
	 */
	public static String replaceAll(String text, String search, String replacement) {
		boolean abortFlag = obnotia.administration.renderers.image.FontLibrary.aborted;
		int position = 0;

		// Returns the text unchanged when search equals replacement or is empty. The empty check
		// also stops the loop from matching at the same spot forever.
		if (!search.equals(replacement) && !search.equals("")) {
			while (position != -1) {

				if (abortFlag) {
					break;
				}
				int index = text.indexOf(search, position);
				if (index == -1) {
					index = text.indexOf(search.toLowerCase(), position);
				}

				if (index == -1) {
					index = text.indexOf(search.toUpperCase(), position);
				}

				if (index == -1) {
					position = -1;
					break;
				}

				String before = text.substring(0, index);
				String after = text.substring(index + search.length());
				text = before + replacement + after;
				position = before.length() + replacement.length();
			}
		}
		return text;
	}

	// XORs every character with a five-value rolling key
	private static String decodeString(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			// The key cycles with the index, so index 6 uses case 1. XORing twice with the same
			// key restores the character.
			switch (i % 5) {
				case 0:
					key = 19;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 45;
					break;
				default:
					key = 58;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}

}
