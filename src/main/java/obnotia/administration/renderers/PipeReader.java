/*
 * Runnable that reads everything from a PipedInputStream into a StringBuffer through the editor's
 * readAll, while a writer supplies data on the connected PipedOutputStream. Call connectWriter
 * before run. done becomes true when run ends or when connecting fails, and getContent stays null
 * until a read succeeds.
 */
package obnotia.administration.renderers;

import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

class PipeReader implements Runnable {
    PipedOutputStream output;
    PipedInputStream input;
    StringBuffer content;
    boolean done;
    InputStreamReader reader;
    private final HtmlEditor editor;
    PipeReader(HtmlEditor aEditor) {
        this.editor = aEditor;
        this.input = new PipedInputStream();
        this.done = false;
    }

    public void connectWriter(PipedOutputStream aOutput) {
        this.output = aOutput;
        try {
            this.input.connect(this.output);
        } catch (Exception exc) {
            // A failed connect sets done at once, before any read has happened.
            this.done = true;
        }
    }

    public StringBuffer getContent() {
        return this.content;
    }

    public void run() {
        try {
            this.content = this.editor.readAll(this.input);
        } catch (Exception exc) {
            exc.printStackTrace();
            try {
                // If a read fails, the writer end is closed. The empty catch also absorbs the
                // error raised when connectWriter was never called and output is null.
                this.output.close();
            } catch (Exception ignored) {
            }
        }
        // done is set whether or not the read succeeded; after a failure, content stays null.
        this.done = true;
    }
}
