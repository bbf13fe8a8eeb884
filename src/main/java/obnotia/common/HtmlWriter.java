package obnotia.common;

import java.io.OutputStream;

import obnotia.administration.renderers.HtmlEditor;

/** Interface for objects which write output for an HTMLEditor to a stream.
 */

public interface HtmlWriter {
    public void write(OutputStream output, HtmlEditor editor);
}
