/*
 * Loads the owning ImageView's picture and, on every exit path, calls finishLoading and then
 * notifyLoaded. A URL whose lowercase text ends with a decoded suffix is read with ImageIO first.
 * A null result or any throwable falls through to Toolkit, which loads asynchronously through the
 * view's imageObserver; that image is then stored in the shared imageCache.
 */
package obnotia.administration.renderers;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

class LoadImageTask implements Runnable {
  private final URL url;
  private final ImageView owner;
  
  LoadImageTask(ImageView owner, URL url) {
    super();
    this.owner = owner;
    this.url = url;
  }
  
  public void run() {
    if (this.url.toString().toLowerCase().endsWith(decrypt(""))) {
      try {
        // Makes plugins on the classpath visible to ImageIO; a null read result means no
        // registered reader accepted the stream.
        ImageIO.scanForPlugins();
        BufferedImage bufferedImage = ImageIO.read(this.url);
        if (bufferedImage != null) {
          this.owner.image = bufferedImage;
          ImageView.finishLoading(this.owner);
          ImageView.notifyLoaded(this.owner);
          return;
        }
      } catch (Throwable t) {}
    }
    try {
      // This path uses owner.getImageUrl() rather than the url field tested above.
      this.owner.image = Toolkit.getDefaultToolkit().getImage(this.owner.getImageUrl());
      // The -1 sizes request the unscaled image, and loading continues after this call returns.
      Toolkit.getDefaultToolkit().prepareImage(this.owner.image, -1, -1, this.owner.imageObserver);
    } catch (Throwable t) {
      ImageView.finishLoading(this.owner);
      ImageView.notifyLoaded(this.owner);
      return;
    }
    try {
      // A failed put is ignored so the view is still notified.
      ImageView.imageCache.put(this.owner.getImageUrl(), this.owner.image);
    } catch (Throwable t) {}
    ImageView.finishLoading(this.owner);
    ImageView.notifyLoaded(this.owner);
  }

  // Decodes an obfuscated literal by XOR with a repeating five-value key.
  private static String decrypt(String text) {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      char c = chars[index];
      switch (index % 5) {
        case 0 : c ^= 78; break;
        case 1 : c ^= 25; break;
        case 2 : c ^= 24; break;
        case 3 : c ^= 38; break;
        default : c ^= 21;
      }
      chars[index] = c;
      ++index;
    }
    return new String(chars);
  }
}
