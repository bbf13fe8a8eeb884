/*
 * Privileged action that loads the editor's Properties from one location string. It tries the
 * string as a URL first, then as a class-loader resource, then as a resource relative to this
 * class. Each attempt puts a fresh Properties object into editor.properties before loading, so a
 * later attempt does not add to entries left by one that failed.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

class PropertiesLoadAction implements PrivilegedExceptionAction {
    private final String propertiesUrl;
    private final HtmlEditor editor;

    PropertiesLoadAction(HtmlEditor aEditor, String aPropertiesURL) throws IOException {
        this.editor = aEditor;
        this.propertiesUrl = aPropertiesURL;
    }

    public Object run() throws IOException {
        try {
            URL url = new URL(this.propertiesUrl);
            this.editor.properties = new Properties();
            URLConnection conn = url.openConnection();

            this.editor.properties = new Properties();
            this.editor.properties.load(conn.getInputStream());
        } catch (Throwable err) {
            // not a URL: fall back to the class path
            try {
                // Any Throwable from the URL attempt lands here: a malformed URL, a connection
                // error or a load error.
                InputStream rsStream = this.getClass().getClassLoader().getResourceAsStream(this.propertiesUrl);

                this.editor.properties = new Properties();
                this.editor.properties.load(rsStream);
            } catch (Throwable err0) {
                // Class.getResourceAsStream resolves a name without a leading slash relative to
                // this class's package. If this last lookup also fails, its exception propagates
                // out of run.
                InputStream rsStream = this.getClass().getResourceAsStream(this.propertiesUrl);
                this.editor.properties = new Properties();
                this.editor.properties.load(rsStream);
            }
        }
        // The loaded data lives in editor.properties; run itself always returns null.
        return null;
    }
}
