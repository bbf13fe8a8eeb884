/*
 * Wraps URLConnection.getInputStream in a PrivilegedExceptionAction so the stream can be opened
 * inside AccessController.doPrivileged, which reports an IOException as a
 * PrivilegedActionException.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;

class OpenStreamAction implements PrivilegedExceptionAction {
  private final URLConnection connection;
  private final ImageView owner;
  
  OpenStreamAction(ImageView owner, URLConnection connection) throws IOException {
    super();
    this.owner = owner;
    this.connection = connection;
  }

  public Object run() throws IOException {
      return this.connection.getInputStream();
  }
}
