package obnotia.administration.renderers;

import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.View;
import javax.swing.text.html.CSS;

/**
 * A GlyphView.GlyphPainter that measures and renders text with its own
 * tab and word spacing handling, and replaces certain characters with
 * bullet glyphs depending on the font family of the view.
 */
class PasswordGlyphPainter extends GlyphView.GlyphPainter {
    Graphics2D renderGraphics;
    FontMetrics metrics;

    public void prepareGraphics(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        renderGraphics = g;
    }

    /**
     * Determine the span of the given range along the x axis.
     *
     * @param view The view to get metrics for
     * @param start the start offset into the model >= 0
     * @param end the end offset into the model >= start
     * @param e how to expand tabs to locations along the x axis,
     *  if null, the tabs will be expanded to a single space
     * @param x the location to start the calculation from >= 0
     *
     * @return the size of the text along the x axis (i.e. width)
     */
    public float getSpan(GlyphView view, int start, int end,
			 TabExpander e, float x) {

        updateFontMetrics(view);
        Segment text = getMaskedSegment(view, start, end);
        int[] mapping = getWordSpacingInfo(view);
	return measureSpan(view, text, metrics, x, e, start, mapping);
    }

    /**
     * Determine the height of the glyphs given a view (i.e. font 
     * height).
     *
     * @param view the view to get metrics for
     * 
     * @return the span >= 0
     */
    public float getHeight(GlyphView view) {
        updateFontMetrics(view);
	return metrics.getHeight();
    }

    /**
     * Get the distance from the y location of the glyphs origin
     * to the baseline of the glyphs.
     *
     * @param view the view to get metrics for
     * 
     * @return the span >= 0
     */
    public float getAscent(GlyphView view) {
        updateFontMetrics(view);
	return metrics.getAscent();
    }

    /**
     * Get the distance from the y location of the glyphs origin
     * to the descent of the glyphs.
     *
     * @param view the view to get metrics for
     * 
     * @return the descent >= 0
     */
    public float getDescent(GlyphView view) {
        updateFontMetrics(view);
	return metrics.getDescent();
    }
    
    /**
     * Paint the glyphs representing the given range.
     * 
     * @param view the view to get metrics for
     * @param g the graphics context 
     * @param a the allocated region for the glyphs
     * @param p0 the beginning of the range to paint >= 0
     * @param p1 the end of the range to paint >= p0
     */
    public void paint(GlyphView view, Graphics g, Shape a, int p0, int p1) {
        this.renderGraphics = (Graphics2D) g;
        updateFontMetrics(view);
	TabExpander expander = view.getTabExpander();
	Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
	float x = alloc.x + ((ContentView) view).getHorizontalOffset();
	int p = view.getStartOffset();
	int[] mapping = getWordSpacingInfo(view);
	if (p != p0) {
            Segment text = getMaskedSegment(view, p, p0);
	    x += measureSpan(view, text, metrics, x, expander, p, mapping);
	    p = p0;
	}
	int y = alloc.y + metrics.getHeight() - metrics.getDescent();
        Segment text = getMaskedSegment(view, p0, p1);
        g.setFont(metrics.getFont());        
        drawSegment(view, text, x, y, g, expander, p, mapping);
    }

    /**
     * Provides a mapping from the document model coordinate space
     * to the coordinate space of the view.
     *
     * @param view the view to get metrics for
     * @param pos the position to convert >= 0
     * @param bias the bias of the position
     * @param a the allocated region for the glyphs
     *
     * @return the bounding box of the given position
     * @exception BadLocationException if the position is outside the view
     */
    public Shape modelToView(GlyphView view, int pos, Position.Bias bias, Shape a) throws BadLocationException {
        updateFontMetrics(view);
	Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
	int p0 = view.getStartOffset();
	int p1 = view.getEndOffset();
	TabExpander expander = view.getTabExpander();
	if (pos == p1) {
	    return new Rectangle(alloc.x + alloc.width, alloc.y, 0, metrics.getHeight());
	}
	if (pos >= p0 && pos <= p1) {
	    Segment text = getMaskedSegment(view, p0, pos);
	    int[] mapping = getWordSpacingInfo(view);
	    int width = (int) measureSpan(view, text, metrics, alloc.x, expander, p0, mapping);
	    return new Rectangle(alloc.x + width, alloc.y, 0, metrics.getHeight());
	}
	throw new BadLocationException(decodeString(""), p1);
    }

    /**
     * Provides a mapping from the view coordinate space to the logical
     * coordinate space of the model.
     *
     * @param view the view to get metrics for
     * @param x the X coordinate
     * @param y the Y coordinate
     * @param a the allocated region for the glyphs
     * @param biasReturn receives the bias of the returned position
     *
     * @return the location within the model that best represents the
     *  given point in the view
     */
    public int viewToModel(GlyphView view, float x, float y, Shape a, Position.Bias[] biasReturn) {
        updateFontMetrics(view);
	Rectangle alloc = (a instanceof Rectangle) ? (Rectangle)a : a.getBounds();
	int p0 = view.getStartOffset();
	int p1 = view.getEndOffset();
	TabExpander expander = view.getTabExpander();
	Segment text = getMaskedSegment(view, p0, p1);
	int[] mapping = getWordSpacingInfo(view);
	int offs = p0 + findOffsetAtX(view, text, metrics, alloc.x, (int) x, expander, p0, true, mapping);
	if (offs == p1) {
	    offs--;
	}
	biasReturn[0] = Position.Bias.Forward;
	return offs;
    }

    /**
     * Determines the model location that represents the
     * maximum advance that fits within the given span.
     *
     * @param view the view to get metrics for
     * @param p0 the starting offset into the model >= 0
     * @param x the location to start the search from >= 0
     * @param len the number of pixels to search over >= 0
     * 
     * @return the position in the model that best represents
     *   the given span >= 0
     */
    public int getBoundedPosition(GlyphView view, int p0, float x, float len) {
        updateFontMetrics(view);
	TabExpander expander = view.getTabExpander();
        Segment text = getMaskedSegment(view, p0, view.getEndOffset());
	int[] mapping = getWordSpacingInfo(view);
        int p1 = p0 + findOffsetAtX(view, text, metrics, (int) x, (int) (x + len), expander, p0, false, mapping);
        return p1;
    }

    /**
     * Updates the cached font metrics when the font of the view changes.
     */
    void updateFontMetrics(GlyphView view) {
        Font f = view.getFont();
        if (metrics == null || (! f.equals(metrics.getFont())) ) {
	    Container c = view.getContainer();
	    metrics = (c == null ? Toolkit.getDefaultToolkit().getFontMetrics(f) : c.getFontMetrics(f));
	}
    }

    // no word spacing information is provided
    private int[] getWordSpacingInfo(GlyphView view) {
	return null;
    }

    /**
     * Fetches the text of the given range, replacing certain characters
     * with bullet glyphs depending on the font family of the view.
     */
    static Segment getMaskedSegment(View view, int start, int end) {
        Segment segment = new Segment();

        try {
            segment.array = view.getDocument().getText(start, end - start).toCharArray();

            AttributeSet attrset = view.getAttributes();            

            // replace middle dots with black circles
            if (attrset != null && attrset.getAttribute(CSS.Attribute.FONT_FAMILY) != null && attrset.containsAttribute(CSS.Attribute.FONT_FAMILY, attrset.getAttribute(CSS.Attribute.FONT_FAMILY)) && attrset.getAttribute(CSS.Attribute.FONT_FAMILY).toString().equalsIgnoreCase(PasswordGlyphPainter.decodeString(""))) {
                char[] result = new char[segment.array.length];

                for (int index = 0; index < result.length; index++) {
                    if (segment.array[index] == 183) {
                        result[index] = 9679;
                    } else {
                        result[index] = segment.array[index];
                    }
                }

                segment.array = result;
            }

            // replace section signs with black small squares
            else if (attrset != null && attrset.getAttribute(CSS.Attribute.FONT_FAMILY) != null && attrset.containsAttribute(CSS.Attribute.FONT_FAMILY, attrset.getAttribute(CSS.Attribute.FONT_FAMILY)) && attrset.getAttribute(CSS.Attribute.FONT_FAMILY).toString().equalsIgnoreCase(PasswordGlyphPainter.decodeString(""))) {
                char[] result = new char[segment.array.length];

                for (int index = 0; index < result.length; index++) {
                    if (segment.array[index] == 167) {
                        result[index] = 9642;
                    } else {
                        result[index] = segment.array[index];
                    }
                }

                segment.array = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        segment.offset = 0;
        segment.count = end - start;

        return segment;
    }

    float measureSpan(View view, Segment text, FontMetrics metrics,
                      float x, TabExpander e, int startOffset, int[] mapping) {

	float nextX               = x;
        int     nhspaces          = 0;
        int     firstHSpaceOffset = -1;
        int     lastHSpaceOffset  = 0;
        int     lastSpaceOffset   = 0;

	char[] txt = text.array;
	String string = new String(txt);
	int p0 = text.offset;
	int p1 = p0 + text.count;

	if (mapping != null) {
	    int wordSpacingOffset = - (startOffset) + (p0);
	    View parent = null;
	    if (view != null) {
		parent = view.getParent();
		if (parent != null) {
		    wordSpacingOffset += parent.getStartOffset();
		}
	    }
	    nhspaces = mapping[0];
	    firstHSpaceOffset = mapping[1] + wordSpacingOffset;
	    lastHSpaceOffset = mapping[2] + wordSpacingOffset;
	    lastSpaceOffset = mapping[3] + wordSpacingOffset;
	}

	// number of plain characters since the last tab, spaced space or line break
	int runLength = 0;
	for (int i = p0; i < p1; i++) {
	    if (txt[i] == '\t'
		|| (txt[i] == ' ' && (nhspaces != 0 || i <= firstHSpaceOffset)
		    && lastHSpaceOffset <= i && i <= lastSpaceOffset)) {

		nextX = (float) (nextX + metrics.getStringBounds(string, i - runLength, i, renderGraphics).getWidth());

		runLength = 0;

		if (txt[i] == '\t') {
		    if (e != null) {
			nextX = e.nextTabStop(nextX, startOffset + i - p0);
		    } else {
			nextX = (int) (float) (nextX + metrics.getStringBounds(spaceChars, 0, 1, renderGraphics).getWidth());
		    }
		} else if (txt[i] == ' ') {
		    nextX = (int) (float) (nextX + (metrics.getStringBounds(spaceChars, 0, 1, renderGraphics).getWidth() + nhspaces));

		    if (i <= firstHSpaceOffset) {
			nextX += 1.0F;
		    }
		}
	    } else if (txt[i] == '\n') {
		nextX += (float) metrics.getStringBounds(string, i - runLength, i, renderGraphics).getWidth();
		runLength = 0;
	    } else {
		runLength++;
	    }
	}

        nextX = (float) (nextX + metrics.getStringBounds(string, p1 - runLength, p1, renderGraphics).getWidth());

	return nextX - x;
    }

    /**
     * Renders the given range in the model as a series of glyphs,
     * taking word spacing and tabs into account.
     */
    float drawSegment(View view, Segment text, float x, float y, 
		      Graphics g, TabExpander e, int startOffset, int[] mapping) {

        float nextX               = x;
        int     nhspaces          = 0;
        int     firstHSpaceOffset = -1;
        int     lastHSpaceOffset  = 0;
        int     lastSpaceOffset   = 0;

	char[] txt = text.array;
	String string = new String(txt);
	int p = text.offset;

	if (mapping != null) {
	    int wordSpacingOffset = - (startOffset) + (p);
	    View parent = null;
	    if (view != null) {
		parent = view.getParent();
		if (parent != null) {
		    wordSpacingOffset += parent.getStartOffset();
		}
	    }
	    nhspaces = mapping[0];
	    firstHSpaceOffset = mapping[1] + wordSpacingOffset;
	    lastHSpaceOffset = mapping[2] + wordSpacingOffset;
	    lastSpaceOffset = mapping[3] + wordSpacingOffset;
	}

	int p0 = p;
	int p1 = p0 + text.count;

	int lastDrawOffset = p0;
	for (int i = p0; i < p1; i++) {
	    if (txt[i] == '\t'
		|| (txt[i] == ' ' && (nhspaces != 0 || i <= firstHSpaceOffset)
		    && lastHSpaceOffset <= i && i <= lastSpaceOffset)) {

		if (i - lastDrawOffset > 0) {
                    ((Graphics2D)g).drawString(string.substring(lastDrawOffset, lastDrawOffset + (i - lastDrawOffset)), nextX, y);
		    nextX += metrics.getStringBounds(string, lastDrawOffset, lastDrawOffset + (i - lastDrawOffset), renderGraphics).getWidth();
		}

		lastDrawOffset = i + 1;

		if (txt[i] == '\t') {
		    if (e != null) {
			nextX = e.nextTabStop(nextX, startOffset + i - p0);
		    } else {
			nextX = (int) (nextX + (float) metrics.getStringBounds(spaceChars, 0, 1, renderGraphics).getWidth());
		    }
		} else if (txt[i] == ' ') {
		    nextX += (float) metrics.getStringBounds(spaceChars, 0, 1, renderGraphics).getWidth() + nhspaces;

		    if (i <= firstHSpaceOffset) {
			nextX += 1;
		    }
		}
	    } else if (txt[i] == '\n' || txt[i] == '\r') {
		if (i - lastDrawOffset > 0) {
                    ((Graphics2D)g).drawString(string.substring(lastDrawOffset, lastDrawOffset + (i - lastDrawOffset)), nextX, y);
		    nextX += metrics.getStringBounds(string, lastDrawOffset, lastDrawOffset + (i - lastDrawOffset), renderGraphics).getWidth();
		}

		lastDrawOffset = i + 1;
	    }
	}

	if (p1 - lastDrawOffset > 0) {
            ((Graphics2D)g).drawString(string.substring(lastDrawOffset, lastDrawOffset + (p1 - lastDrawOffset)), nextX, y);
	    nextX += metrics.getStringBounds(string, lastDrawOffset, lastDrawOffset + (p1 - lastDrawOffset), renderGraphics).getWidth();
	}

	return nextX;
    }

    /**
     * Finds the closest model location moving
     * forward (to the right) that corresponds to
     * the given pixel location.
     */
    int findOffsetAtX(View view, Segment text, FontMetrics metrics, int x0,
                      int x, TabExpander e, int startOffset, boolean round, int[] mapping) {

        if (x0 >= x) {
	    return 0;
	}

	float nextX               = x0;
        int     nhspaces          = 0;
        int     firstHSpaceOffset = -1;
        int     lastHSpaceOffset  = 0;
        int     lastSpaceOffset   = 0;

	char[] txt = text.array;
	int p0 = text.offset;
	int p1 = p0 + text.count;

	if (mapping != null) {
	    int wordSpacingOffset = - (startOffset) + (p0);
	    View parent = null;
	    if (view != null) {
		parent = view.getParent();
		if (parent != null) {
		    wordSpacingOffset += parent.getStartOffset();
		}
	    }
	    nhspaces = mapping[0];
	    firstHSpaceOffset = mapping[1] + wordSpacingOffset;
	    lastHSpaceOffset = mapping[2] + wordSpacingOffset;
	    lastSpaceOffset = mapping[3] + wordSpacingOffset;
	}

	float oldNextX = x0;
	for (int i = p0; i < p1; i++) {
	    if (txt[i] == '\t'
		|| (txt[i] == ' ' && (nhspaces != 0 || i <= firstHSpaceOffset)
		    && lastHSpaceOffset <= i && i <= lastSpaceOffset)) {

		if (txt[i] == '\t') {
		    if (e != null) {
			nextX = (int) e.nextTabStop(nextX, startOffset + i - p0);
		    } else {
			nextX += metrics.getStringBounds(spaceChars, 0, 1, renderGraphics).getWidth();
		    }
		} else if (txt[i] == ' ') {
		    nextX = (int) (float) (nextX + (metrics.getStringBounds(spaceChars, 0, 1, renderGraphics).getWidth() + nhspaces));

		    if (i <= firstHSpaceOffset) {
			nextX += 1.0F;
		    }
		}
	    } else {
		nextX += metrics.getStringBounds(txt, i, i + 1, renderGraphics).getWidth();
	    }

	    if (x >= oldNextX && x < nextX) {
		// found the hit position... return the appropriate side
		if (round) {
		    float x0diff = x - oldNextX;
		    float x1diff = nextX - x;

		    if (x0diff < x1diff) {
			return i - p0;
		    } else {
			return i + 1 - p0;
		    }
		}
		return i - p0;
	    }
	    oldNextX = nextX;
	}
	return p1 - p0;
    }
    static char[] spaceChars = {' '};

    // decodes an XOR-obfuscated string
    private static String decodeString(String input) {
        char[] chars = input.toCharArray();

        int marker = 0;
        while (marker < chars.length) {
            int factor;

            switch (marker % 5) {
            case 0:
                factor = '\'';
                break;
            case 1:
                factor = '\n';
                break;
            case 2:
                factor = '\t';
                break;
            case 3:
                factor = '4';
                break;
            default:
                factor = '7';
                break;
            }

            chars[marker] ^= factor;
            marker++;
        }

        return new String(chars);
    }
}
