/*
 * Renders an image's alternative text as an inline view over its own character buffer instead of
 * over document content. getText, getStartOffset and getEndOffset all refer to that buffer, so the
 * glyph painter reads offsets 0 up to the text length from it. The foreground colour is resolved
 * once from the parent view's attributes through the styled document and is then reused.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.Segment;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.html.InlineView;

class AltTextView extends InlineView {
	/**
	 * A single shared buffer: getText moves its offset and count in place, so every caller
	 * receives this same instance.
	 */
	private Segment segment;

	private Color foreground;

	private final ImageView owner;

	AltTextView(ImageView owner, Element elem, String altText) {
		super(elem);
		this.owner = owner;
		setSegment(altText);
	}

	public void setSegment(String altText) {
		segment = new Segment(altText.toCharArray(), 0, altText.length());
	}

	/**
	 * Paints the whole alt text, from buffer offset 0 to its length, in the resolved foreground
	 * colour. When there is no glyph painter, nothing is drawn.
	 */
	public void paint(Graphics g, Shape a) {

		GlyphView.GlyphPainter p = getGlyphPainter();

		if (p != null) {
			g.setColor(getForeground());
			p.paint(this, g, a, getStartOffset(), getEndOffset());
		}

	}

	/**
	 * Narrows the shared segment to [p0, p1) of the alt text. For example, with five characters
	 * (0, 5) is accepted and p1 = 6 throws a runtime exception.
	 */
	public Segment getText(int p0, int p1) {
		if (p0 >= 0 && p1 <= segment.array.length) {
			segment.offset = p0;
			segment.count = p1 - p0;
		} else
			throw new RuntimeException(decode(""));
		return segment;
	}

	public int getStartOffset() {
		return 0;
	}

	/**
	 * Offsets are buffer positions, so the end offset is always the alt text length.
	 */
	public int getEndOffset() {
		return segment.array.length;
	}

	// The text is never broken; the whole view is kept as one piece.
	public View breakView(int axis, int p0, float pos, float len) {
		return this;
	}

	public Color getForeground() {

		// The first colour found is cached. While no styled document, parent or parent attributes
		// are available, the field stays null and later calls try again.
		Color fg = foreground;
		if (fg != null) {
			return fg;
		} else {
			Document d = getDocument();
			View p = getParent();
			if ((p != null) && (d instanceof StyledDocument)) {
				AttributeSet attr = p.getAttributes();
				if (attr != null) {
					StyledDocument doc = (StyledDocument) d;
					fg = doc.getForeground(attr);
					this.foreground = fg;
				}
			}
		}
		return fg;
	}

	/**
	 * XORs each character with a key that repeats every five positions, so applying it twice gives
	 * back the input.
	 */
	private static String decode(final String s) {
		final char[] chars = s.toCharArray();
		boolean first = true;
		for (int index = 0; index < chars.length; first = false) {
			final int key = index % 5;
			chars[index] ^= key == 0 ? 'm'
					: key == 1 ? ']' : key == 2 ? '\u0016' : key == 3 ? '/' : 's';
			index++;
		}
		return new String(chars);
	}
}
