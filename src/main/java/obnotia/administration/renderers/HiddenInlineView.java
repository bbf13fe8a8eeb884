/*
 * Lays out an HTML inline element as invisible: it paints nothing, and its horizontal span,
 * partial span and tab expansion are all zero, while vertical spans come from InlineView. It never
 * splits, since fragmenting and breaking both return the view itself. getBreakWeight chooses
 * between a forced and a good horizontal break by where the element sits among its parent's
 * children, and it reads a sibling attribute whose key comes from unscrambleKey.
 */
package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.TabExpander;
import javax.swing.text.View;
import javax.swing.text.html.InlineView;

public class HiddenInlineView extends InlineView
{
    public HiddenInlineView(Element elem)
    {
        super(elem);
    }

    public void paint(Graphics g, Shape a)
    {
    }

    public float getPreferredSpan(int axis)
    {
      // A zero X span lets the element occupy a line without widening it; keeping the Y span from
      // InlineView keeps it from collapsing line height.
      return axis == X_AXIS ? 0.0F : super.getPreferredSpan(axis);
    }

    public float getMaximumSpan(int axis)
    {
      return axis == X_AXIS ? 0.0F : super.getMaximumSpan(axis);
    }

    public float getMinimumSpan(int axis)
    {
      return axis == X_AXIS ? 0.0F : super.getMinimumSpan(axis);
    }

    /**
     * The view can't be split, so any requested fragment is the whole view.
     */
    public View createFragment(int p0, int p1)
    {
        return this;
    }

    public View breakView(int axis, int p, float pos, float len)
    {
        return this;
    }

    /**
     * On the X axis, the only way to get GoodBreakWeight is a parent with exactly two children,
     * this element first of them, a parent that is not its own parent's first child, and a last
     * sibling that carries the attribute named by unscrambleKey; every other case forces a break,
     * and the Y axis is left to InlineView.
     */
    public int getBreakWeight(int axis, float pos, float len)
    {
        if (axis == X_AXIS){
          Element parentEl = getElement().getParentElement();
          // With no parent, or one with fewer than two children, the element is alone on its line
          // and a break is forced.
          if (parentEl != null && parentEl.getElementCount() >= 2){
            Element sibling = parentEl.getElement(parentEl.getElementCount() - 2);
            if (sibling == getElement() && parentEl != null && parentEl.getElementCount() == 2){
              sibling = parentEl.getElement(parentEl.getElementCount() - 2);
              // With two children, a break is still forced when the parent is the first child of
              // its own parent or when the last sibling lacks the keyed attribute; otherwise
              // control falls through to GoodBreakWeight.
              if (parentEl.getParentElement().getElement(0) == parentEl || parentEl.getElement(parentEl.getElementCount() - 1).getAttributes().getAttribute(unscrambleKey("")) == null)
               return ForcedBreakWeight; 
              
            } else{
              return ForcedBreakWeight;              
            }                  
          } else {
            return ForcedBreakWeight;
          }
          return GoodBreakWeight;
        } else {
          return super.getBreakWeight(axis, pos, len);
        }
    }

    public float getPartialSpan(int p0, int p1)
    {
        return 0.0F;
    }

    /**
     * Tab expansion adds no width, so the end position is the starting x.
     */
    public float getTabbedSpan(float x, TabExpander e)
    {
        return x;
    }
    
      // decodes a string encoded with a rotating XOR key
      private static String unscrambleKey(String input) {
      char[] scrambled = input.toCharArray();
      int len = scrambled.length;
      boolean flag = true;
      for (int i = 0; flag ? i < len : true; i++) {
          char toDecode;
          switch (i % 5) {
              // The key repeats every five characters; index 6 gives 6 % 5 = 1 and is XORed with
              // 67.
              case 0: toDecode = 53; break;
              case 1: toDecode = 67; break;
              case 2: toDecode = 36; break;
              case 3: toDecode = 110; break;
              default: toDecode = 15; break;
          }
          scrambled[i] ^= toDecode;
          flag = true;
              }
      return new String(scrambled);
    }
}
