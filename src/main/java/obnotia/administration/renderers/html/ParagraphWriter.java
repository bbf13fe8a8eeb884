/*
 * Collects one paragraph's output in a fresh buffer and, on flush, wraps it in markup built from
 * the paragraph attributes and line height, then restores the buffer that was active before. The
 * constructor saves context.output and redirects output, so each writer must be flushed to put the
 * previous buffer back. Pending space values stored on the parser are used by one paragraph, then
 * reset to -1.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

class ParagraphWriter extends StyledTextWriter implements ElementCloser {
  private final RtfParser context;
  
	public ParagraphWriter(RtfParser context, boolean preserveLineBreaks) {
		super(context);
    this.context = context;
		
		// Saved before output is redirected so that flush can restore it, which lets writers nest.
		savedBuffer = context.output;
		// Default line height, replaced only when the matching control value arrives.
		lineHeight = 47.88F;
		
		// Without preserved breaks the main output buffer is replaced; otherwise a separate
		// temporary buffer receives the text.
		if (!preserveLineBreaks) {
			context.mainOutput = new StringBuffer(); 
			context.output = context.mainOutput;
			return;
		}

		context.tempOutput = new StringBuffer();
		context.output = context.tempOutput;
	}

	public boolean acceptControlValue(String tag, int value) {
		// Value is in twentieths of a point, scaled by 1.33: 240 gives 12, times 1.33 is 15.96.
		if (tag.equals(decodeString2(""))) { lineHeight = value / 20.0F * 1.33F; return true; }
		else return super.acceptControlValue(tag, value);
	}
	
	StringBuffer savedBuffer;
	float lineHeight;

	protected String paragraphProperties() {
		String align = "";
		AttributeSet attributes = getParagraphAttributes();
        // Alignment is emitted only when it is set on these attributes; any other alignment code
        // leaves align empty.
        if (attributes.getAttribute(StyleConstants.Alignment) != null && attributes.isDefined(StyleConstants.Alignment)) {
					int alignment = StyleConstants.getAlignment(attributes);
					if (alignment == StyleConstants.ALIGN_LEFT) align = decodeString2("");
					if (alignment == StyleConstants.ALIGN_RIGHT) align = decodeString2("");
					if (alignment == StyleConstants.ALIGN_CENTER) align = decodeString2("");
					if (alignment == StyleConstants.ALIGN_JUSTIFIED) align = decodeString2("");
				}
        // The prefix is added only when an alignment was chosen, so an empty align adds nothing.
        if (!align.equals("")) align = decodeString2("")+align;
		// Indents use the same 1.33 factor: a 36-point indent gives 47.88.
		float leftIndent = (float)(StyleConstants.getLeftIndent(attributes) * 1.33);
		String indents = decodeString2("")+leftIndent+decodeString2("");
		float rightIndent = (float)(StyleConstants.getRightIndent(attributes) * 1.33);
		indents = indents+decodeString2("")+rightIndent+decodeString2("");
		float firstIndent = (float)(StyleConstants.getFirstLineIndent(attributes) * 1.33);
		indents = indents+decodeString2("")+firstIndent+decodeString2("");
		float spaceBelow = 0;
		float spaceAbove = 0;		
        // Space below counts only when defined here and holding that same value; otherwise it
        // stays 0, as does space above.
        if (attributes.isDefined(StyleConstants.SpaceBelow) && (attributes.containsAttribute(StyleConstants.SpaceBelow, attributes.getAttribute(StyleConstants.SpaceBelow)))) spaceBelow = (float)(StyleConstants.getSpaceBelow(attributes) * 1.33);
        if ((attributes.isDefined(StyleConstants.SpaceAbove) && (attributes.containsAttribute(StyleConstants.SpaceAbove, attributes.getAttribute(StyleConstants.SpaceAbove))))) spaceAbove = (float)(StyleConstants.getSpaceAbove(attributes) * 1.33);
		String below = decodeString2("")+spaceBelow+decodeString2("");
		String above = decodeString2("")+spaceAbove+decodeString2("");

    String margins = "";
		// A parser value of -1 means nothing pending; a value of 0 or more is emitted once, then
		// reset to -1.
		if (attributes.getAttribute(decodeString2("")) != null || context.spaceAbove >= 0) { margins = margins+decodeString2("")+context.spaceAbove+decodeString2(""); context.spaceAbove = -1; }
		if (attributes.getAttribute(decodeString2("")) != null || context.spaceBelow >= 0) {
			// The separator differs depending on whether a margin was already added.
			if (margins.equals("")) margins = margins+decodeString2("")+context.spaceBelow+decodeString2("");
			else margins = margins+decodeString2("")+context.spaceBelow+decodeString2("");
			context.spaceBelow = -1;
		}

		return above+below+indents+margins+align+"";
	}
	
	public void flush() {
		super.flush();
		
		// super.flush runs first so all remaining text is in the buffer before the prefix is
		// inserted at position 0.
		context.output.insert(0, decodeString2("")+paragraphProperties()+decodeString2("")+lineHeight+decodeString2("")+decodeString2(""));
		context.output.append(decodeString2(""));
		// Later output would otherwise keep landing in this paragraph's buffer.
		context.output = savedBuffer;
	}
	
	private final static int symbols[] = {115, 59, 79, 100, 56};
	
	// Reverses the XOR encoding of string literals with a repeating five-value key.
	private static String decodeString2(String source) {
		char s[] = source.toCharArray();
    int size = s.length;
    int counter = 0;
		while (counter < size) {
      // The key repeats every five characters: index 7 uses symbols[2].
      s[counter] = (char) (s[counter] ^ symbols[counter % 5]);
      counter++;
		}
		return new String(s);
	}
}
