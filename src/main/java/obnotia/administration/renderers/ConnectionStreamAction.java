/*
 * Privileged action whose run opens the stored URLConnection's input stream and returns it as an
 * Object. A caller can run the open under AccessController.doPrivileged.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;

class ConnectionStreamAction implements PrivilegedExceptionAction {
    private final URLConnection connection;
    private final HtmlEditor editor;

    ConnectionStreamAction(HtmlEditor aEditor, URLConnection aConnection) throws IOException {
        this.editor = aEditor;
        this.connection = aConnection;
    }

    public Object run() throws IOException {
        // Opening the stream can fail with an IOException, which propagates out of run and is not
        // caught here.
        return this.connection.getInputStream();
    }
}
