package obnotia.administration.renderers;

import javax.swing.text.html.CSS;

public class CssProperty {
  
  String value;

  public static final CssProperty PROP_ONE = new CssProperty(decrypt(""));
  public static final CssProperty PROP_TWO = new CssProperty(decrypt(""));
  public static final CssProperty PROP_THREE = new CssProperty(decrypt(""));
  public static final CssProperty PROP_FOUR = new CssProperty(decrypt(""));
  public static final CssProperty PROP_FIVE = new CssProperty(decrypt(""));
  public static final CssProperty PROP_SIX = new CssProperty(decrypt(""));
  public static final CssProperty PROP_SEVEN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_EIGHT = new CssProperty(decrypt(""));
  public static final CssProperty PROP_NINE = new CssProperty(decrypt(""));
  public static final CssProperty PROP_TEN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_ELEVEN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_TWELVE = new CssProperty(decrypt(""));
  public static final CssProperty PROP_THIRTEEN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_FOURTEEN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_FIFTEEN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_SIXTEEN = new CssProperty(decrypt(""));
  public static final CssProperty PROP_SEVENTEEN = new CssProperty(decrypt(""));

  public CssProperty(String value) {
    super();
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String toString() {
    return value;
  }

  public static CssProperty fromAttribute(CSS.Attribute property) {
    if (property.toString().equals(decrypt(""))) {
      return PROP_ONE;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_TWO;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_THREE;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_FOUR;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_FIVE;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_SIX;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_SEVEN;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_EIGHT;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_ELEVEN;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_NINE;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_TEN;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_TWELVE;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_THIRTEEN;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_FOURTEEN;
    } else if (property.toString().equals(decrypt(""))) {
      return PROP_SIXTEEN;
    }
  
    return new CssProperty(property.toString());
  }

  // Decodes an obfuscated literal by XOR with a repeating five-value key.
  private static String decrypt(String text) {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      char c = chars[index];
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
