package obnotia.administration.renderers;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.BlockView;

public class CssBlockView
extends BlockView
implements MarginView
{
    boolean changed = false;
    boolean dirty = false;
    AttributeSet attributes;
    int leadingExtent = 0;
    boolean hasMargin;
    boolean hasSpecifiedMargin;
    boolean autoStyle;
    boolean borderPainted;
    boolean useBorder = false;
    int depth = 0;
    int cachedDepth = 0;
    String debugLabel;
    AttributeSet cachedAttributes;
    int borderSpan = 0;

    Point inverseRotatePoint(Point p, Shape alloc)
    {
       try {
          if (!(getParent() instanceof CssBlockView) && !(getParent() instanceof TableRowView))
             return p;

          int offsetX = 0;
          int offsetY = 0;
          int spanX = 0;
          int spanY = 0;
          Rectangle rr;

          if (getParent() instanceof CssBlockView) {
              CssBlockView v = (CssBlockView) getParent();
              offsetX = v.getOffset(X_AXIS, CssLayoutUtil.layoutIndex(this));
              offsetY = v.getOffset(Y_AXIS, CssLayoutUtil.layoutIndex(this));
              spanX = v.getSpan(X_AXIS, CssLayoutUtil.layoutIndex(this));
              spanY = v.getSpan(Y_AXIS, CssLayoutUtil.layoutIndex(this));
          }
          else {
              CssBlockView v = this;
              StyledParagraphView v2 = (StyledParagraphView) v;
              if (v2.allocation3 != null) {
                  offsetX = v2.allocation3.x;
                  offsetY = v2.allocation3.y;
                  spanX = v2.allocation3.width;
                  spanY = v2.allocation3.height;
              }
          }
          rr = new Rectangle(offsetX, offsetY, spanX, spanY);

          String value = null;
          Object attr = getElement().getAttributes().getAttribute(decode(""));
          if (attr != null && getElement().getAttributes().isDefined(decode("")))
             value = getElement().getAttributes().getAttribute(decode("")).toString().toLowerCase().trim();
          else {
             attr = getAttributes().getAttribute(decode(""));
             if (attr != null && getAttributes().isDefined(decode("")))
                value = getAttributes().getAttribute(decode("")).toString().toLowerCase().trim();
          }
          if (value == null)
             return p;
          if (!value.startsWith(decode("")))
             return p;
          if (!value.endsWith(""))
             return p;
          if (value.length() <= 8)
             return p;
          int index = value.indexOf("");
          String rvalue = value.substring(index+1,value.indexOf(""));
          if (rvalue.endsWith(decode("")))
              rvalue = rvalue.substring(0,rvalue.indexOf(decode("")));

          // Rotation in degrees around the centre of the allocation
          AffineTransform rotateAt = AffineTransform.getRotateInstance(Double.valueOf(rvalue).doubleValue()*Math.PI/180, (rr.x+rr.width/2), (rr.y+rr.height/2));
          try {
              rotateAt = rotateAt.createInverse();
          }
          catch (Throwable t) {
          }
          Point2D pp = rotateAt.transform(p, p);
          p = new Point((int) pp.getX(), (int) pp.getY());
       } catch (Throwable t) {
       }
       return p;
    }

    Point rotatePoint(Point p, Shape alloc)
    {
       try {
          if (!(getParent() instanceof CssBlockView) && !(getParent() instanceof TableRowView))
             return p;

          int offsetX = 0;
          int offsetY = 0;
          int spanX = 0;
          int spanY = 0;
          Rectangle rr;

          if (getParent() instanceof CssBlockView) {
              CssBlockView v = (CssBlockView) getParent();
              offsetX = v.getOffset(X_AXIS, CssLayoutUtil.layoutIndex(this));
              offsetY = v.getOffset(Y_AXIS, CssLayoutUtil.layoutIndex(this));
              spanX = v.getSpan(X_AXIS, CssLayoutUtil.layoutIndex(this));
              spanY = v.getSpan(Y_AXIS, CssLayoutUtil.layoutIndex(this));
          }
          else {
              CssBlockView v = this;
              StyledParagraphView v2 = (StyledParagraphView) v;
              if (v2.allocation3 != null) {
                  offsetX = v2.allocation3.x;
                  offsetY = v2.allocation3.y;
                  spanX = v2.allocation3.width;
                  spanY = v2.allocation3.height;
              }
          }
          rr = new Rectangle(offsetX, offsetY, spanX, spanY);

          String value = null;
          Object attr = getElement().getAttributes().getAttribute(decode(""));
          if (attr != null && getElement().getAttributes().isDefined(decode("")))
             value = getElement().getAttributes().getAttribute(decode("")).toString().toLowerCase().trim();
          else {
             attr = getAttributes().getAttribute(decode(""));
             if (attr != null && getAttributes().isDefined(decode("")))
                value = getAttributes().getAttribute(decode("")).toString().toLowerCase().trim();
          }
          if (value == null)
             return p;
          if (!value.startsWith(decode("")))
             return p;
          if (!value.endsWith(""))
             return p;
          if (value.length() <= 8)
             return p;
          int index = value.indexOf("");
          String rvalue = value.substring(index+1,value.indexOf(""));
          if (rvalue.endsWith(decode("")))
              rvalue = rvalue.substring(0,rvalue.indexOf(decode("")));

          AffineTransform rotateAt = AffineTransform.getRotateInstance(Double.valueOf(rvalue).doubleValue()*Math.PI/180, (rr.x+rr.width/2), (rr.y+rr.height/2));
          Point2D pp = rotateAt.transform(p, p);
          p = new Point((int) pp.getX(), (int) pp.getY());
       } catch (Throwable t) {
       }
       return p;
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b)
         throws BadLocationException
    {
        int endOffset = getEndOffset();
        if (pos >= endOffset) {
            return rotateShape(super.modelToView(getEndOffset() - 1, a, b));
        }
        else {
            return rotateShape(super.modelToView(pos, a, b));
        }
    }

    void applyRotation(Graphics g, Rectangle r)
    {
       try {
          String value = null;
          Object attr = getElement().getAttributes().getAttribute(decode(""));
          if (attr != null && getElement().getAttributes().isDefined(decode("")))
             value = getElement().getAttributes().getAttribute(decode("")).toString().toLowerCase().trim();
          else {
             attr = getAttributes().getAttribute(decode(""));
             if (attr != null && getAttributes().isDefined(decode("")))
                value = getAttributes().getAttribute(decode("")).toString().toLowerCase().trim();
          }
          if (value == null)
             return;
          if (!value.startsWith(decode("")))
             return;
          if (!value.endsWith(""))
             return;
          if (value.length() <= 8)
             return;
          int index = value.indexOf("");
          String rvalue = value.substring(index+1,value.indexOf(""));
          if (rvalue.endsWith(decode("")))
              rvalue = rvalue.substring(0,rvalue.indexOf(decode("")));

          AffineTransform at1 = AffineTransform.getRotateInstance(Double.valueOf(rvalue).doubleValue()*Math.PI/180, (r.x+r.width/2), (r.y+r.height/2));
          AffineTransform at = ((Graphics2D) g).getTransform();
          if (at == null)
             return;
          at.concatenate(at1);
          ((Graphics2D) g).setTransform(at);
       } catch (Throwable t) {
       }
    }

    // Merges the given attributes with their nested attribute set; built once and cached.
    AttributeSet getCachedAttributes(AttributeSet attr)
    {
        if (cachedAttributes==null) {
            AttributeSet at = (AttributeSet) attr.getAttribute(decode(""));
            SimpleAttributeSet sas = new SimpleAttributeSet();
            SimpleAttributeSet sas2 = sas;
            AttributeSet as = attr.copyAttributes();
            sas2.addAttributes(as);
            if (at != null)
                sas.addAttributes(at);
            cachedAttributes = sas;
        }
        return cachedAttributes;
    }

    String getRotationValue(AttributeSet attr)
    {
        debugLabel = "";
        if (debugLabel != null)
            return debugLabel;
        AttributeSet cas2 = (AttributeSet) attr.getAttribute(decode(""));
        if (cas2 == null)
            return null;
        if (cas2.getAttribute(decode("")) == null)
            return debugLabel;
        if (cas2.containsAttribute(decode(""),cas2.getAttribute(decode("")))) {
            debugLabel = cas2.getAttribute(decode("")).toString();
            if (debugLabel != null &&
                debugLabel.startsWith("") &&
                debugLabel.endsWith(""))
                debugLabel = debugLabel.substring(1,debugLabel.length() - 1) + " ";
        }
        return debugLabel;
    }

    int measureTextWidth(Rectangle a, AttributeSet attr)
    {
        String debugLabel;
        if ((AttributeSet) attr.getAttribute(decode("")) == null)
            return 0;
        debugLabel = getRotationValue(attr);
        if (debugLabel != null) {
            Graphics g = getGraphics();
            if ((g != null)&&(a != null)) {
                int x1 = a.x;
                int y1 = a.y + a.height;
                Position.Bias[] trailing = new Position.Bias[1];
                trailing[0] = Position.Bias.Forward;

                this.viewToModel(x1,y1,a);
                Font f = g.getFont();
                Font fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                AttributeSet cas = this.getCachedAttributes(attr);
                if (cas != null) {
                    fs2 = ((StyledDocument)this.getDocument()).getFont(cas);
                    if (fs2 != null)
                        g.setFont(fs2);
                    else
                        fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                }
                borderSpan = (int) fs2.getStringBounds(debugLabel, ((Graphics2D) g).getFontRenderContext()).getWidth();
                g.setFont(f);
            }
            else if (g != null) {
                Font f = g.getFont();
                Font fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                AttributeSet cas = this.getCachedAttributes(attr);
                if (cas != null) {
                    fs2 = ((StyledDocument)this.getDocument()).getFont(cas);
                    if (fs2 != null)
                        g.setFont(fs2);
                    else
                        fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                }
                borderSpan = (int) fs2.getStringBounds(debugLabel, ((Graphics2D) g).getFontRenderContext()).getWidth();
                g.setFont(f);
            }
            else {
                // No graphics available: measure with the toolkit's font metrics
                FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(((StyledDocument)this.getDocument()).getFont(attr));
                Font fs2 = ((StyledDocument)this.getDocument()).getFont(attr);
                AttributeSet cas = this.getCachedAttributes(attr);
                if (cas != null) {
                    fs2 = ((StyledDocument)this.getDocument()).getFont(cas);
                    if (fs2 != null)
                        fm = Toolkit.getDefaultToolkit().getFontMetrics(fs2);
                }
                borderSpan = fm.stringWidth(debugLabel);
            }
        }
        else
            borderSpan = 0;
        return borderSpan;
    }

}
