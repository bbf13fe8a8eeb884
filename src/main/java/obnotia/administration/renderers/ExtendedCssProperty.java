package obnotia.administration.renderers;

class ExtendedCssProperty extends CssProperty {

  public static final ExtendedCssProperty STYLE_ONE = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty STYLE_TWO = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty STYLE_THREE = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty STYLE_FOUR = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty STYLE_FIVE = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty STYLE_SIX = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty STYLE_SEVEN = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty STYLE_EIGHT = new ExtendedCssProperty(decrypt2(""));
  public static final ExtendedCssProperty STYLE_NINE = new ExtendedCssProperty(decrypt2(""));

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
