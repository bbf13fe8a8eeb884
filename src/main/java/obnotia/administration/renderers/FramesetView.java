/*
 * Splits a frameset's span along one axis among frames, reading ROWS for the Y axis and COLS
 * otherwise. The constructor tokenizes that attribute into specs and sorts each one into the
 * fixed, percent or relative arrays. At layout, computeRequirements has distributeSpace turn the
 * specs into one preferred span per spec and hands those spans, in order, to the
 * EmbeddedEditorView and nested FramesetView children. SizeRequirements then tiles all children
 * along the axis.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

import javax.swing.SizeRequirements;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

class FramesetView extends BoxView
{
  /**
   * One trimmed token per attribute entry; the three size arrays are parallel to it, and at each
   * index only the array for that spec's kind holds a value while the others keep -1.
   */
  String[] specs;
  int[] percentSizes;
  int[] fixedSizes;
  int[] relativeSizes;
  int totalPercent;
  int totalFixed;
  int totalRelative;

  public FramesetView(Element elem, int axis)
  {
    super(elem, axis);

    if (axis == Y_AXIS) {
      this.specs = parseAttributeList(HTML.Attribute.ROWS);
    }
    else {
      this.specs = parseAttributeList(HTML.Attribute.COLS);
    }
    parseSpecs();
  }

  /**
   * When the attribute set or the attribute is missing, the default value yields no tokens and the
   * returned array is empty.
   */
  private String[] parseAttributeList(HTML.Attribute paramAttribute)
  {
    AttributeSet localAttributeSet = getElement().getAttributes();
    String value = "";
    if (localAttributeSet != null && localAttributeSet.getAttribute(paramAttribute) != null) {
      value = (String)localAttributeSet.getAttribute(paramAttribute);
    }

    StringTokenizer localStringTokenizer = new StringTokenizer(value, "");
    int i = localStringTokenizer.countTokens();
    String[] arrayOfString = new String[i];

    for (int j = 0; j < i; j++) {
      arrayOfString[j] = localStringTokenizer.nextToken().trim();
      if (arrayOfString[j].equals(unscramble(""))) {
        arrayOfString[j] = "";
      }
    }
    return arrayOfString;
  }

  /**
   * Classifies each spec once. In the relative branch a one-character spec counts as weight 1, and
   * a longer one has all but its last character parsed as the weight. A spec containing '%' goes
   * through parsePercent, and anything else is parsed as a fixed size, so a non-numeric fixed spec
   * makes Integer.parseInt throw NumberFormatException.
   */
  private void parseSpecs()
  {
    this.percentSizes = new int[this.specs.length];
    this.relativeSizes = new int[this.specs.length];
    this.fixedSizes = new int[this.specs.length];

    for (int i = 0; i < this.specs.length; i++) {
      this.percentSizes[i] = -1;
      this.relativeSizes[i] = -1;
      this.fixedSizes[i] = -1;
      if (this.specs[i].endsWith("")) {
        if (this.specs[i].length() > 1) {
          this.relativeSizes[i] = Integer.parseInt(this.specs[i].substring(0, this.specs[i].length() - 1));

          this.totalRelative += this.relativeSizes[i];
        }
        else {
          this.relativeSizes[i] = 1;
          this.totalRelative += 1;
        }
      } else if (this.specs[i].indexOf('%') != -1) {
        this.percentSizes[i] = parsePercent(this.specs[i]);
        this.totalPercent += this.percentSizes[i];
      }
      else {
        this.fixedSizes[i] = Integer.parseInt(this.specs[i]);
      }
    }

    // scale percentages down so they add up to 100
    if (this.totalPercent > 100)
    {
      // Integer scaling: 60% and 90% sum to 150 and become 60*100/150 = 40 and 90*100/150 = 60,
      // while truncation can leave the real sum slightly under the 100 stored below.
      for (int i = 0; i < this.percentSizes.length; i++) {
        if (this.percentSizes[i] > 0)
          this.percentSizes[i] = (this.percentSizes[i] * 100 / this.totalPercent);
      }
      this.totalPercent = 100;
    }
  }

  protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans)
  {
    SizeRequirements.calculateTiledPositions(targetSpan, null, computeRequirements(targetSpan, axis), offsets, spans);
  }

  protected SizeRequirements[] computeRequirements(int targetSpan, int axis)
  {
    int[] arrayOfInt = new int[this.specs.length];
    distributeSpace(targetSpan, arrayOfInt);

    int k = getViewCount();
    SizeRequirements[] localSizeRequirements = new SizeRequirements[k];
    // j counts only frame children, so the n-th EmbeddedEditorView or FramesetView child gets the
    // n-th spec's span as its preferred size, centered by the 0.5 alignment. Other views keep
    // their own preferences.
    int i = 0; for (int j = 0; i < k; i++) {
      View localView = getView(i);
      if ((localView instanceof EmbeddedEditorView) || (localView instanceof FramesetView)) {
        localSizeRequirements[i] = new SizeRequirements((int)localView.getMinimumSpan(axis), arrayOfInt[j], (int)localView.getMaximumSpan(axis), 0.5F);
        j++;
      }
      else localSizeRequirements[i] = new SizeRequirements((int)localView.getMinimumSpan(axis), (int)localView.getPreferredSpan(axis), (int)localView.getMaximumSpan(axis), localView.getAlignment(axis));
    }
    return localSizeRequirements;
  }

  /**
   * Fills the array in passes: fixed sizes, then percentages, then relative weights sharing what
   * remains. With 500 pixels and specs of 100 fixed, 50% and weight 1, fixed takes 100 and leaves
   * 400, the percent frame gets 200 and leaves 200, and the relative frame gets 200*1/1 = 200. A
   * zero target leaves every entry 0.
   */
  private void distributeSpace(int targetSpan, int[] paramArrayOfInt)
  {
    if (targetSpan == 0) {
      return;
    }
    int i = targetSpan;

    for (int j = 0; j < paramArrayOfInt.length; j++)
    {
      if (this.fixedSizes[j] > 0) {
        paramArrayOfInt[j] = this.fixedSizes[j];
        i -= paramArrayOfInt[j];
      }
    }

    // percentages refer to the space left after the fixed sizes
    int n = i;
    for (int j = 0; j < paramArrayOfInt.length; j++)
    {
      if (this.percentSizes[j] > 0) {
        if (n > 0) {
          paramArrayOfInt[j] = (this.percentSizes[j] * n / 100);

          i -= paramArrayOfInt[j];
        }
        else
        {
          // When fixed sizes already use the whole span, each percent frame instead gets an equal
          // share of the full target span.
          paramArrayOfInt[j] = (targetSpan / paramArrayOfInt.length);

          i -= paramArrayOfInt[j];
        }
      }
    }

    if ((i > 0) && (this.totalRelative > 0)) {
      for (int j = 0; j < paramArrayOfInt.length; j++)
      {
        if (this.relativeSizes[j] > 0) {
          paramArrayOfInt[j] = (i * this.relativeSizes[j] / this.totalRelative);
        }
      }
      return;
    }
    // A remainder of zero or less means the entries already fill or overfill the span, and they
    // are returned unchanged.
    if (i <= 0)
      return;
    // stretch the used sizes proportionally to fill the whole span
    int m = targetSpan - i;
    float f1 = m;
    float[] arrayOfFloat = new float[paramArrayOfInt.length];
    int left = targetSpan;

    for (int k = 0; k < paramArrayOfInt.length; k++) {
      arrayOfFloat[k] = (paramArrayOfInt[k] / f1 * 100.0F);
      paramArrayOfInt[k] = (int)(targetSpan * arrayOfFloat[k] / 100.0F);
      left -= paramArrayOfInt[k];
    }

    // hand out rounding leftovers one pixel at a time
    int k = 0;
    while (left != 0) {
      if (left < 0) {
        paramArrayOfInt[k++] -= 1;
        left++;
      }
      else {
        paramArrayOfInt[k++] += 1;
        left--;
      }
      if (k == paramArrayOfInt.length)
      {
        k = 0;
      }
    }
  }

  /**
   * Collects every decimal digit and ignores all other characters, so '3.5%' yields 35 rather than
   * 3.
   */
  private int parsePercent(String spec)
  {
    int i = 0;
    for (int j = 0; j < spec.length(); j++) {
      char c = spec.charAt(j);
      if (Character.isDigit(c)) {
        i = i * 10 + Character.digit(c, 10);
      }
    }
    return i;
  }

  // XOR-decodes a scrambled literal with a five-value key
  private static String unscramble(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    int j = 0;
    while (j < i) {
      int k;
      switch (j % 5) {
      case 0:
        k = 93;
        break;
      case 1:
        k = 117;
        break;
      case 2:
        k = 41;
        break;
      case 3:
        k = 69;
        break;
      default:
        k = 65;
      }
      arrayOfChar[j] = (char)(arrayOfChar[j] ^ k);
      j++;
    }

    return new String(arrayOfChar);
  }
}
