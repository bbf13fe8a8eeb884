/*
 * Wraps a single CSS property name string and keeps a fixed set of shared instances, each built
 * during class initialisation by passing a literal through decrypt. fromAttribute turns a Swing
 * CSS.Attribute into one of those shared instances by comparing the attribute's toString text
 * against decoded literals in a fixed order, and it builds a fresh instance when nothing matches.
 * Because value is mutable and package-visible, changing a shared constant changes it for every
 * holder.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.CSS;

public class CssProperty {
  
  /**
   * Returned unchanged by both getValue and toString, so the text stored here is exactly what
   * callers render.
   */
  String value;

  /**
   * Static fields are initialised top to bottom when the class loads, and decrypt is a static
   * method, so each call below runs during that initialisation.
   */
  public static final CssProperty MARGIN_TOP = new CssProperty(decrypt(""));
  public static final CssProperty MARGIN_RIGHT = new CssProperty(decrypt(""));
  public static final CssProperty MARGIN_BOTTOM = new CssProperty(decrypt(""));
  public static final CssProperty MARGIN_LEFT = new CssProperty(decrypt(""));
  public static final CssProperty PADDING_TOP = new CssProperty(decrypt(""));
  public static final CssProperty PADDING_RIGHT = new CssProperty(decrypt(""));
  public static final CssProperty PADDING_BOTTOM = new CssProperty(decrypt(""));
  public static final CssProperty PADDING_LEFT = new CssProperty(decrypt(""));
  public static final CssProperty WIDTH = new CssProperty(decrypt(""));
  public static final CssProperty HEIGHT = new CssProperty(decrypt(""));
  public static final CssProperty MARGIN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_TWELVE = new CssProperty(decrypt(""));
  public static final CssProperty PROP_THIRTEEN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_FOURTEEN = new CssProperty(decrypt(""));
  public static final CssProperty BACKGROUND_URL = new CssProperty(decrypt(""));
  public static final CssProperty PROP_SIXTEEN = new CssProperty(decrypt(""));
  public static final CssProperty LIST_NUMBERING = new CssProperty(decrypt(""));

  public CssProperty(String value) {
    super();
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  /**
   * Called on a shared constant, this alters it for every caller holding that constant, including
   * later results of fromAttribute.
   */
  public void setValue(String value) {
    this.value = value;
  }

  public String toString() {
    return value;
  }

  /**
   * Checks run top to bottom and the first equal string wins; BACKGROUND_URL and LIST_NUMBERING
   * are not among the candidates. No equals override is shown, so two calls with the same
   * unmatched attribute return two distinct objects. A null property throws NullPointerException
   * at the first comparison.
   */
  public static CssProperty fromAttribute(CSS.Attribute property) {
    if (property.toString().equals(decrypt(""))) {
      return MARGIN_TOP;
    } else if (property.toString().equals(decrypt(""))) {
      return MARGIN_RIGHT;
    } else if (property.toString().equals(decrypt(""))) {
      return MARGIN_BOTTOM;
    } else if (property.toString().equals(decrypt(""))) {
      return MARGIN_LEFT;
    } else if (property.toString().equals(decrypt(""))) {
      return PADDING_TOP;
    } else if (property.toString().equals(decrypt(""))) {
      return PADDING_RIGHT;
    } else if (property.toString().equals(decrypt(""))) {
      return PADDING_BOTTOM;
    } else if (property.toString().equals(decrypt(""))) {
      return PADDING_LEFT;
    } else if (property.toString().equals(decrypt(""))) {
      return MARGIN;
    } else if (property.toString().equals(decrypt(""))) {
      return WIDTH;
    } else if (property.toString().equals(decrypt(""))) {
      return HEIGHT;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_TWELVE;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_THIRTEEN;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_FOURTEEN;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_SIXTEEN;
    }
  
    // The fallback keeps the attribute's own text as its value.
    return new CssProperty(property.toString());
  }

  // Decodes an obfuscated literal by XOR with a repeating five-value key.
  private static String decrypt(String text) {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      char c = chars[index];
      // Index mod 5 picks the key value, so index 7 gives 7 % 5 = 2 and that char is XORed with
      // 64. Running the routine twice restores the input.
      switch (index % 5) {
        case 0 : c ^= 61; break;
        case 1 : c ^= 51; break;
        case 2 : c ^= 64; break;
        case 3 : c ^= 73; break;
        default : c ^= 35;
      }
      chars[index] = c;
      ++index;
    }
    return new String(chars);
  }
}
