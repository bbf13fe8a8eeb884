package obnotia.common;

import java.io.OutputStream;

import obnotia.administration.editors.HTMLEditor;

/** Interface for objects which write output for an HTMLEditor to a stream.
 */

public interface HtmlWriter {
    public void write(OutputStream output, HTMLEditor editor);
}
