/*
 * Opens a classpath resource as a stream inside AccessController.doPrivileged. The class whose
 * getResourceAsStream is used is loaded by name on first use and kept in the static loaderClass
 * for later calls, and loadClass turns a ClassNotFoundException into a NoClassDefFoundError. A
 * missing resource yields a null stream.
 */
package obnotia.administration.renderers;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

class ResourceLoader implements PrivilegedAction
{

   private String resourceName;
   static Class loaderClass;

   ResourceLoader(String resourceName)
   {
      this.resourceName = resourceName;
   }

   public Object run()
   {
      Class c = loaderClass;

      // Only the first run loads the class; later runs reuse the stored one.
      if (c == null)
         loaderClass = c = loadClass(decode(""));

      return c.getResourceAsStream(resourceName);
   }

   public static InputStream openResource(String resourceName)
   {
      final ResourceLoader l = new ResourceLoader(resourceName);
      return (InputStream) AccessController.doPrivileged(l);
   }

   static Class loadClass(String className)
   {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   private static String decode(String var) {
    final char[] cc = var.toCharArray();
    for (int i = 0, l = cc.length; i < l; i += 1)
      cc[i] = (char) (cc[i] ^ (i % 5 == 0 ? 88 : i % 5 == 1 ? 72 : i % 5 == 2 ? 93 : i % 5 == 3 ? 48 : 44));
    return new String(cc);
  }

}
