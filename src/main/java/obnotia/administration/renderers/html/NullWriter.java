/*
 * Discards everything written inside a group: construction sets the parser's suppressed flag,
 * text, byte and input methods do nothing, and key and control-value handlers report every token
 * as handled.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;

import javax.swing.text.AttributeSet;

class NullWriter extends StyledTextWriter implements ElementCloser {
  private final RtfParser context;
  
	NullWriter(RtfParser context, int section) {
		super(context);
    this.context = context;

		context.suppressed = true;
		sectionIndex = section;
	}
	
	/**
	 * Section current at construction; suppression is lifted only when the parser's currentSection
	 * still equals it.
	 */
	int sectionIndex;
	
	public void writeBytes(byte[] data) {}
	public void emitText(String str, AttributeSet style) {}
	public void processInput(String s) {}
	public void groupStarted() {}
	public void groupEnded(Dictionary ad) { if (sectionIndex != context.currentSection) return; context.suppressed = false; }
	/**
	 * Returning true claims the token so no other handler sees it.
	 */
	public boolean handleKey(String tag) { return true; }	
	public boolean acceptControlValue(String tag, int value) { return true; }
	public void flush() { if (sectionIndex != context.currentSection) return; context.suppressed = false; }
}
