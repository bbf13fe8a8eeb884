package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * Invisible view that takes no space.
 */
public class PlaceholderView extends View
{
  /**
   * Constructor.
   * 
   * @param elem
   *            the element to display
   */
  public PlaceholderView(Element elem)
  {
    super(elem);
  }

  /**
   * Overloaded to return zero span along each axis.
   */
  public float getPreferredSpan(int axis)
  {
    return 0;
  }

  /**
   * Override parent method and make this View invisible
   */
  public void paint(Graphics g, Shape allocation)
  {
  }

  /**
   * Override parent method and provide zero rectangle as its rendering
   * since there is not visible area to be paint
   */
  public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException
  {
    return new Rectangle(0,0,0,0);
  }

  /**
   * Override parent method and return zero offset
   */
  public int viewToModel(float x, float y, Shape a, Position.Bias[] bias)
  {
    return 0;
  }
}
