/*
 * Subclass of CssProperty that declares its own shared constants, each built from a literal run
 * through decrypt2. decrypt2 has the same shape as the parent's routine but uses a different
 * five-value key. The fields reuse the parent's names and so hide them:
 * ExtendedCssProperty.MARGIN_TOP is a separate object from CssProperty.MARGIN_TOP, and the
 * inherited fromAttribute still returns parent constants.
 */
package obnotia.administration.renderers;

class ExtendedCssProperty extends CssProperty {

  public static final ExtendedCssProperty MARGIN_TOP = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty MARGIN_RIGHT = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty MARGIN_BOTTOM = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty MARGIN_LEFT = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty PADDING_TOP = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty PADDING_RIGHT = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty PADDING_BOTTOM = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty PADDING_LEFT = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty BACKGROUND_URL = new ExtendedCssProperty(decrypt2(""));

  public ExtendedCssProperty(String value) {
    super(value);
  }

  // Decodes an obfuscated literal by XOR with a repeating five-value key.
  private static String decrypt2(String text) {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      char c = chars[index];
      // Index mod 5 selects the key value, so index 3 is XORed with 59 and index 8 is too.
      switch (index % 5) {
        case 0 : c ^= 116; break;
        case 1 : c ^= 22; break;
        case 2 : c ^= 61; break;
        case 3 : c ^= 59; break;
        default : c ^= 42;
      }
      chars[index] = c;
      ++index;
    }
    return new String(chars);
  }
}
