package obnotia.administration.renderers.html;

import java.util.Dictionary;

/**
 * A destination of the RTF reader: receives the text, control words and
 * group boundaries of the part of the document it stands for.
 */
interface ElementCloser {
    /** Binary data of a \bin control word. */
    void writeBytes(byte[] data);

    /** Document text. */
    void processInput(String text);

    /** A control word without parameter; true when it was handled. */
    boolean handleKey(String key);

    /** A control word with its parameter; true when it was handled. */
    boolean acceptControlValue(String key, int value);

    /** A group starts. */
    void groupStarted();

    /** A group ends; the argument is the state of the group just left. */
    void groupEnded(Dictionary state);

    /** The destination is closed. */
    void flush();
}
