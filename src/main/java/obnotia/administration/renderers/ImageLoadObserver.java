/*
 * Watches an image that AWT loads asynchronously. Once every pixel has arrived, it hands the
 * finished image to its BackgroundRenderer as an ImageIcon and asks that renderer to refresh.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;

class ImageLoadObserver implements ImageObserver {

  private final BackgroundRenderer owner;
  
  ImageLoadObserver(BackgroundRenderer owner) {
    super();
    this.owner = owner;
  }

  /**
   * Returning true keeps AWT delivering updates, and returning false after ALLBITS says no more
   * are wanted. Any other flag combination, including partial SOMEBITS updates, returns true.
   */
  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width
        , int height) {
      System.out.println(decrypt(""));
      if ((infoflags & ImageObserver.ALLBITS) != 0) {
        // Assigned before refresh so that the refresh sees the new icon.
        this.owner.backgroundIcon = new ImageIcon(img);
        System.out.println(decrypt(""));
        BackgroundRenderer.refresh(this.owner);
        return false;
      }
      return true;
    }

  // Decodes an obfuscated literal by XOR with a repeating five-value key.
  private static String decrypt(String text) {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      char c = chars[index];
      switch (index % 5) {
        case 0 : c ^= 121; break;
        case 1 : c ^= 13; break;
        case 2 : c ^= 59; break;
        case 3 : c ^= 97; break;
        default : c ^= 61;
      }
      chars[index] = c;
      ++index;
    }
    return new String(chars);
  }
  
}
