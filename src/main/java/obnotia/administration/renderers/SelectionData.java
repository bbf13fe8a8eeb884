/*
 * Clipboard contents built from a plain string, which can answer certain flavors with separately
 * supplied text. Two MIME type prefix checks choose between the text given to setText and the
 * string held by StringSelection. All other flavor handling is delegated unchanged.
 */
package obnotia.administration.renderers;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

class SelectionData extends StringSelection {

	String text;
	private final HtmlEditor owner;

	SelectionData(final HtmlEditor owner, String data) {
		super(data);
		this.owner = owner;
		// The text stays null until setText is called, so the matched flavors yield null before
		// then.
		this.text = null;
	}

	public void setText(String newText) {
		this.text = newText;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// Flavors whose MIME type matches either prefix check get the separate text, and every
		// other flavor gets the constructor string.
		if (flavor.getMimeType().startsWith(decode(""))
				|| flavor.getMimeType().startsWith(decode(""))) {
			return text;
		} else {
			return super.getTransferData(flavor);
		}
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return super.isDataFlavorSupported(flavor);
	}

	public DataFlavor[] getTransferDataFlavors() {
		return super.getTransferDataFlavors();
	}

	private static String decode(final String s) {
		final char[] chars = s.toCharArray();
		boolean first = true;
		for (int index = 0; index < chars.length; first = false) {
			final int key = index % 5;
			chars[index] ^= key == 0 ? '%'
					: key == 1 ? '%' : key == 2 ? '\u001b' : key == 3 ? 'A'
							: '\u001a';
			index++;
		}
		return new String(chars);
	}
}
