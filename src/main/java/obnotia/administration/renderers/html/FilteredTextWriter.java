/*
 * Withholds parser text from the styled output until an opening keyword has been seen, and handles
 * marker runs that follow a closing keyword. handleKey records the two keywords in seenOpen and
 * seenClose. processInput then drops, captures or forwards each text run, and emitText decides
 * whether a run is written through StyledTextWriter. After seenClose, a prefixed run is stored in
 * the parser's properties and in lastText, and some runs set ignoreNext, which silences later
 * text.
 */
package obnotia.administration.renderers.html;

import java.util.Dictionary;

import javax.swing.text.AttributeSet;

class FilteredTextWriter extends StyledTextWriter implements ElementCloser {
    /**
     * Group-end and paragraph open and close callbacks are overridden to do nothing.
     */
    public void groupEnded(Dictionary dictionary) {
    }

    public void closeParagraph() {
    }

    public void openParagraph() {
    }

    /**
     * When HtmlParserDelegator.controlFlag is set, only state.prefixMode is tested: the run is
     * forwarded to super.processInput unless prefix mode is on.
     */
    public void processInput(String text) {
        boolean z = HtmlParserDelegator.controlFlag;
        boolean flag = state.prefixMode;
        if (!z) {
            // Once a marker run has set ignoreNext, prefix mode drops every further run right
            // away.
            if (flag && ignoreNext) {
                return;
            }
            // In filter mode, text outside any group or list is dropped until one of the two
            // keywords has been seen.
            if (state.filterMode && !seenClose && !seenOpen && !state.groupOpen && !state.listOpen) {
                return;
            }
            if (seenClose) {
                // Of a prefixed run made of a marker, a space and a value, only the part after the
                // first space is kept; a run with no space is dropped.
                if (text.trim().startsWith(decode2(""))) {
                    if (text.trim().indexOf(" ") <= -1) {
                        return;
                    }
                    // The value goes into the parser's properties and into lastText, which
                    // StyledTextWriter puts in front of later runs while prefix mode is on.
                    state.properties.put(decode2(""), text.trim().substring(text.trim().indexOf(" ") + 1));
                    lastText = text.trim().substring(text.trim().indexOf(" ") + 1);
                    return;
                }
                if (text.trim().equals(decode2(""))) {
                    // suppressing lets this emitText call pass the seenOpen check, and ignoreNext
                    // is set only afterwards, so the call still reaches the superclass before
                    // later text is blocked.
                    suppressing = true;
                    emitText("", getTextAttributes());
                    suppressing = false;
                    ignoreNext = true;
                    return;
                }
                if (text.trim().equals(decode2(""))) {
                    suppressing = true;
                    emitText("", getTextAttributes());
                    suppressing = false;
                    ignoreNext = true;
                    return;
                }
            }
            // Everything before the opening keyword is discarded.
            if (!seenOpen) {
                return;
            }
            flag = ignoreNext;
        }
        if (flag) {
            return;
        }
        super.processInput(text);
    }

    /**
     * Without controlFlag, output is written only when the opening keyword was seen or a
     * suppressing call is in progress, and not once ignoreNext is set. Every exit resets
     * state.outputEnabled to savedOutputFlag, which the constructor sets to true.
     */
    public void emitText(String s, AttributeSet as) {
        boolean z = HtmlParserDelegator.controlFlag;
        state.outputEnabled = savedOutputFlag;
        boolean flag = seenOpen;
        if (!z) {
            if (!flag) {
                flag = suppressing;
                if (z) {
                    state.outputEnabled = savedOutputFlag;
                    return;
                }
                if (!flag) {
                    state.outputEnabled = savedOutputFlag;
                    return;
                }
            }
            flag = ignoreNext;
        }
        if (!flag) {
            super.emitText(s, as);
        }
        state.outputEnabled = savedOutputFlag;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode2(String text) {
        // Each character at index i is XORed with one of five keys picked by i % 5, so applying
        // the method to its own result restores the input.
        char[] chars = text.toCharArray();
        int i = 0;
        int charsLength = chars.length;
        boolean flag = true;
        while (true) {
            if (flag) {
                if (i >= charsLength) {
                    return new String(chars);
                }
                flag = false;
            } else {
                chars[i] = (char) (chars[i] ^ (
                (i % 5 == 0) ? 29 :
                (i % 5 == 1) ? 48 :
                (i % 5 == 2) ? 55 :
                (i % 5 == 3) ? 28 :
                30));
                i++;
                if (charsLength == 0) continue;
                flag = true;
            }
        }
    }

    public void emitStyle(AttributeSet attributeset, AttributeSet attributeset1) {
    }

    public void flush() {
    }

    /**
     * Either keyword is recorded and reported as handled by returning true; other keys go to the
     * superclass. With controlFlag set, the method only returns whether the key matched the first
     * keyword and records nothing.
     */
    public boolean handleKey(String key) {
        boolean z = HtmlParserDelegator.controlFlag;
        boolean flag = key.equals(decode2(""));
        if (!z) {
            if (flag) {
                seenClose = true;
                return true;
            }
            flag = key.equals(decode2(""));
        }
        if (!z) {
            if (flag) {
                seenOpen = true;
                return true;
            }
            flag = super.handleKey(key);
        }
        return flag;
    }

    /**
     * Set by handleKey for the opening keyword; text is withheld until then.
     */
    boolean seenOpen;
    /**
     * Set by handleKey for the closing keyword; turns on marker handling in processInput.
     */
    boolean seenClose;
    /**
     * Set after a marker run; blocks all later text.
     */
    boolean ignoreNext;
    /**
     * True only during the marker-triggered emitText call.
     */
    boolean suppressing;
    boolean savedOutputFlag;
    private final RtfParser state;

    /**
     * Output is enabled on the shared parser as soon as the writer is built.
     */
    public FilteredTextWriter(RtfParser renderstate, boolean flag) {
        super(renderstate);
        state = renderstate;
        suppressing = false;
        savedOutputFlag = true;
        renderstate.outputEnabled = savedOutputFlag;
    }
}
