package obnotia.administration.renderers;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.StyleSheet;

public class CssBlockView extends BlockView
    implements MarginView {

  boolean compatMode = false;
  boolean dirty = false;
  boolean needsRelayout = false;
  AttributeSet cssAttributes;
  StyleSheet styleSheet;
  int cachedWidth = 0;
  int cachedDepth = 0;
  int extraSpace = 0;

  boolean hasBorder2;
  boolean borderPainted;
  boolean hasMargin;
  boolean bottomInsetValid = false;
  boolean flagS;
  boolean transformed;
  boolean fixedWidthValid;
  boolean changed = false;
  int leadingExtent = 0;
  int depth = 0;

  int marginLeft = 0;
  int marginTop = 0;
  Rectangle availableArea = new Rectangle();
  Rectangle childBounds = new Rectangle();

    public boolean isNoWrap() {
            boolean alt = RenderFlags.alternate;

            AttributeSet my_attr = getElement().getAttributes();
            AttributeSet pattr = getAttributes();

            Object value = my_attr.getAttribute(unscramble(""));
            if (!alt) {
                if (value != null) {
                    if (my_attr.isDefined(unscramble(""))) {
                        if (my_attr.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))
                            return true;
                    }
                }
                value = pattr.getAttribute(unscramble(""));
            }
            if (value == null)
                return false;
            if (alt)
                return pattr.isDefined(unscramble(""));
            if (pattr.isDefined(unscramble("")))
                if (pattr.getAttribute(unscramble("")).toString().trim().equals(unscramble("")))
                    return true;

            return false;
        }

  public int getPaddingLeft() {
    return CssLayoutUtil.leftPadding(this);
  }

    public int getLeftPosition() {
            boolean alt = RenderFlags.alternate;

            try {
                View containerTable = CssLayoutUtil.findContainerView(this);
                int ax=0;
                int len=0;

                Object  pos  =  this;
                if (!alt) {
                    if (isFloated()) {
                        if (!containerTable.getElement().getName().equalsIgnoreCase(unscramble(""))) {
                            View parent = containerTable.getParent();
                            if (parent instanceof CssBlockView) {
                                ax=ax-CssLayoutUtil.leftOffset(this);
                                len = ((CssBlockView)parent).getSpan(X_AXIS, CssLayoutUtil.indexInParent(containerTable));
                            }
                        } else if (containerTable.getContainer() != null) {
                            len = ((JEditorPane)containerTable.getContainer()).getVisibleRect().width;
                        }
                    }
                    pos=getElement().getAttributes().getAttribute(unscramble(""));

                    if (pos != null && getElement().getAttributes().isDefined(unscramble("")))
                        return (ax+(int)CssLayoutUtil.parseLength(  (String) getElement().getAttributes().getAttribute(unscramble("")) ));
                    pos=getElement().getAttributes().getAttribute(unscramble(""));

                    if (pos != null && getElement().getAttributes().isDefined(unscramble("")))
                        return (ax+len-((CssBlockView)getParent()).getSpan(X_AXIS, CssLayoutUtil.indexInParent(this))-
                                         (int)CssLayoutUtil.parseLength(  (String)getElement().getAttributes().getAttribute(unscramble(""))  ));
                    pos=getAttributes().getAttribute(unscramble(""));

                    if (pos != null && getAttributes().isDefined(unscramble("")))
                        return  (ax+(int)CssLayoutUtil.parseLength(  (String)getAttributes().getAttribute(unscramble(""))  ));
                    pos=getAttributes().getAttribute(unscramble(""));
                }

                if (pos == null)
                    return 0;
                boolean defined = getAttributes().isDefined(unscramble(""));
                int span;
                if (!alt) {
                    if (!defined)
                        return 0;
                    span = ((CssBlockView)getParent()).getSpan(X_AXIS, CssLayoutUtil.indexInParent(this));
                } else {
                    span = defined ? 1 : 0;
                }
                return  (ax+len-span-
                                 (int)CssLayoutUtil.parseLength(  (String)getAttributes().getAttribute(unscramble(""))  ));
            } catch(Throwable t1) {
                return 0;
            }

        }

  public int getPaddingRight() {
    return CssLayoutUtil.rightPadding(this);
  }

  public int getTopPosition() {
            boolean alt = RenderFlags.alternate;
            View containerTable = CssLayoutUtil.findContainerView(this);
            int ay=0;
            int height=0;

            Object  pos  =  this;
            if (!alt) {
                if (isFloated()) {
                    if (!containerTable.getElement().getName().equalsIgnoreCase(unscramble(""))) {
                        View parent = containerTable.getParent();
                        if (parent instanceof CssBlockView) {
                            ay=ay-CssLayoutUtil.topOffset(this);
                            height = ((CssBlockView)parent).getSpan(Y_AXIS, CssLayoutUtil.indexInParent(containerTable));
                        }
                    } else {
                        if (containerTable.getContainer() != null) {
                            height = ((JEditorPane)containerTable.getContainer()).getVisibleRect().height;
                        }
                        ay=ay-CssLayoutUtil.topOffset(getParent());
                        if (getParent() instanceof CssBlockView)
                            ay=ay-((CssBlockView)getParent()).computeTopInset();
                    }
                }
            }
            try {
                if (!alt) {
                    pos=getElement().getAttributes().getAttribute(unscramble(""));
                    if (pos != null && getElement().getAttributes().isDefined(unscramble("")))
                        return (ay+(int)CssLayoutUtil.parseLength(  (String) getElement().getAttributes().getAttribute(unscramble("")) ));
                    pos=getElement().getAttributes().getAttribute(unscramble(""));
                }
                if (pos != null) {
                    boolean defined = getElement().getAttributes().isDefined(unscramble(""));
                    if (alt || defined) {
                        int span = alt ? (defined ? 1 : 0)
                                : ((CssBlockView)getParent()).getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
                        return (ay+height-span-
                                         (int)CssLayoutUtil.parseLength(  (String)getElement().getAttributes().getAttribute(unscramble(""))  ));
                    }
                }
            } catch (Throwable t1) {
            }
            try {
                pos=getAttributes().getAttribute(unscramble(""));

                if (!alt) {
                    if (pos != null && getAttributes().isDefined(unscramble("")))
                        return (ay+(int)CssLayoutUtil.parseLength(  (String) getAttributes().getAttribute(unscramble("")) ));
                    pos=getAttributes().getAttribute(unscramble(""));
                }
                if (pos == null)
                    return ay;
                boolean defined = getAttributes().isDefined(unscramble(""));
                int span;
                if (!alt) {
                    if (!defined)
                        return ay;
                    span = ((CssBlockView)getParent()).getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
                } else {
                    span = defined ? 1 : 0;
                }
                return (ay+height-span-
                                 (int)CssLayoutUtil.parseLength(  (String)getAttributes().getAttribute(unscramble(""))  ));
            } catch (Throwable t1) {
                return ay;
            }
        }

  public void paintChildren(Graphics g, Shape allocation) {
          boolean alt = RenderFlags.alternate;
         Rectangle area = (!alt && allocation instanceof Rectangle)
                          ? (Rectangle) allocation : allocation.getBounds();
        StyleSheet sheet = getStyleSheet();
        sheet.getBoxPainter(getAttributes()).paint(g,
            area.x+
            getLeftInset(),
            area.y, area.width-
            getLeftInset(), area.height,
            this
            );
        boolean flagTableCell = isFloated();
    int n = getViewCount();
        int x = area.x+getLeftInset();
        int y = area.y+getTopInset();
    Rectangle alloc = childBounds;

    Rectangle clip2 = g.getClipBounds();
    for (int i = 0; i < n; i++) {
      alloc.x = x+getOffset(X_AXIS, i);
      alloc.y = y+getOffset(Y_AXIS, i);

      if (!alt) {
            if (flagTableCell){
                 alloc.x = getPaddingLeft() + getOffset(X_AXIS, i);
                 alloc.y = getPaddingLeft() + getOffset(Y_AXIS, i);
            }
            alloc.width = getSpan(X_AXIS, i);
            alloc.height = getSpan(Y_AXIS, i);
      }
      // this code tries to check if the
      // view is within the visible allocation
      // of the scrollpane. If it is not, this
      // view is not painted
      Rectangle visibleRegion = new Rectangle(alloc);
       visibleRegion.height += 600;
      if (!alt) {
          if (visibleRegion.intersects(clip2)) {
                  if (CssLayoutUtil.modeName().startsWith(unscramble(""))) {
                        if (getView(i).getClass().getName().equals(unscramble(""))) {
                                getStyleSheet().getBoxPainter(getView(i).getAttributes()).paint(g,
                                    alloc.x,
                                    alloc.y, alloc.width, alloc.height,
                                    this
                                    );
                                paintTableRows(getView(i), alloc, g);
                        }
                  }
          }
      } else break;
    }
  }

  // Rotates the shape around the centre of this view's box by the angle taken from its attributes.
  Shape rotateShape(Shape s) {
          boolean alt = RenderFlags.alternate;
          AffineTransform at;
          try {
              if (alt)
                  return s;
              if (!(getParent() instanceof CssBlockView) && !(getParent() instanceof TableRowView))
                  return s;
              int x=0;
              int y=0;
              int width=0;
              int height=0;

              if ((getParent() instanceof CssBlockView)) {
                  CssBlockView padre = (CssBlockView)getParent();
                  x = padre.getOffset(X_AXIS, CssLayoutUtil.indexInParent(this));
                  y = padre.getOffset(Y_AXIS, CssLayoutUtil.indexInParent(this));
                  width = padre.getSpan(X_AXIS, CssLayoutUtil.indexInParent(this));
                  height = padre.getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
              }else if(getParent() instanceof TableRowView) {
                  StyledParagraphView paragraph=(StyledParagraphView)this;
                  if (paragraph.allocation3!=null){
                      x=paragraph.allocation3.x;
                      y=paragraph.allocation3.y;
                      width=paragraph.allocation3.width;
                      height=paragraph.allocation3.height;
                  }
              }
              Rectangle boxPintar=new Rectangle(x, y, width, height);

              Object transform=getElement().getAttributes().getAttribute(unscramble(""));
              String value = null;
              if (transform!=null && getElement().getAttributes().isDefined(unscramble("")))
                  value=getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
              else
              if (getAttributes().getAttribute(unscramble(""))!=null)
                  if (getAttributes().isDefined(unscramble("")))
                    value=getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();

              if (value==null) return s;

              if (!(value.startsWith(unscramble("")) && value.endsWith("")))
                     return s;
              if (! (value.length() > 8))
                 return s;
              String angle = value.substring(value.indexOf("")+1,value.indexOf(""));
              String grade=angle;
              if (grade.endsWith(unscramble("")))
                  grade=grade.substring(0,grade.indexOf(unscramble("")));

              double grades=Double.valueOf(grade).doubleValue();
              double radians=Math.PI*grades/180.;
              at   =AffineTransform.getRotateInstance(radians, boxPintar.x+boxPintar.width/2, boxPintar.y+boxPintar.height/2);
              return at.createTransformedShape(s); //update the shape
          } catch (Throwable t1) {
          }
          return s;
     }

    // Applies the inverse of the rotation done by rotateShape.
    Shape rotateShapeInverse(Shape s) {
          AffineTransform at;
          boolean alt = RenderFlags.alternate;
          try {
              if (alt)
                  return s;
              if (!(getParent() instanceof CssBlockView) && !(getParent() instanceof TableRowView))
                  return s;
              int x=0;
              int y=0;
              int width=0;
              int height=0;

              if ((getParent() instanceof CssBlockView)) {
                  CssBlockView padre = (CssBlockView)getParent();
                  x = padre.getOffset(X_AXIS, CssLayoutUtil.indexInParent(this));
                  y = padre.getOffset(Y_AXIS, CssLayoutUtil.indexInParent(this));
                  width = padre.getSpan(X_AXIS, CssLayoutUtil.indexInParent(this));
                  height = padre.getSpan(Y_AXIS, CssLayoutUtil.indexInParent(this));
              }else if(getParent() instanceof TableRowView) {
                  StyledParagraphView paragraph=(StyledParagraphView)this;
                  if (paragraph.allocation3!=null){
                      x=paragraph.allocation3.x;
                      y=paragraph.allocation3.y;
                      width=paragraph.allocation3.width;
                      height=paragraph.allocation3.height;
                  }
              }
              Rectangle boxPintar=new Rectangle(x, y, width, height);

              Object transform=getElement().getAttributes().getAttribute(unscramble(""));
              String value = null;
              if (transform!=null && getElement().getAttributes().isDefined(unscramble("")))
                  value=getElement().getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();
              else
              if (getAttributes().getAttribute(unscramble(""))!=null)
                  if (getAttributes().isDefined(unscramble("")))
                    value=getAttributes().getAttribute(unscramble("")).toString().toLowerCase().trim();

              if (value==null) return s;

              if (!(value.startsWith(unscramble("")) && value.endsWith("")))
                     return s;
              if (! (value.length()> 8))
                 return s;
              String angle = value.substring(value.indexOf("")+1,value.indexOf(""));
              String grade=angle;
              if (grade.endsWith(unscramble("")))
                  grade=grade.substring(0,grade.indexOf(unscramble("")));

              double grades=Double.valueOf(grade).doubleValue();
              double radians=Math.PI*grades/180.;
              at   =AffineTransform.getRotateInstance(radians, boxPintar.x+boxPintar.width/2, boxPintar.y+boxPintar.height/2);
              try {
                  at=at.createInverse();
              } catch (Throwable t1) {
              }
              return at.createTransformedShape(s); //update the shape

          } catch (Throwable t1) {
          }
          return s;
     }

}
