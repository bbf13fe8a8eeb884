/*
 * Measures and draws the borders of an HTML table shown in a Swing text component, working beside
 * the table's own BoxView, which it wraps. paint walks the box's TR rows and their TD or TH cells
 * and stores each cell rectangle in two tables, one keyed by cell view and one by cell element. It
 * also keeps a vertical offset that grows whenever the row count differs from the count seen on an
 * earlier paint. paintBorders uses the border width left by the latest paint, so paint must run
 * first. With a positive width it draws one Swing border around the whole rectangle; otherwise it
 * draws per-edge lines whose width, colour and style come from CSS attributes through the width,
 * colour and style helpers. The view reports zero spans and passes position mapping to the wrapped
 * box, and the strings it uses as attribute keys, style names and units are built at run time by
 * decodeString.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Customized table border view.
 */
public class TableBorderView extends View {

    /**
     * The table's BoxView, used for row and cell layout, attributes, height and position mapping.
     * The constructor casts the view it is given, so any other view type fails there.
     */
    BoxView box;
    Color highlightColor;

    /**
     * Top edge of the first row, recorded only on a paint where the row count had not changed.
     * Later changes in the row count are measured from this value.
     */
    int rowTop = 0;
    /**
     * Row count taken as the baseline when the offset was last settled. The value -1 means paint
     * has not run yet.
     */
    int startRow = -1;
    /**
     * Row count read on the latest paint and compared with startRow.
     */
    int endRow = -1;
    /**
     * Accumulated vertical shift. It is subtracted from stored cell bounds, from allocation.y and
     * from every edge that paintBorders draws.
     */
    int rowOffset = 0;
    int spacing = 0;

    boolean visible = true;
    boolean hideEmpty;

    /**
     * Shared dotted stroke one unit wide. A single dash length of 2 draws 2 units and skips 2. The
     * array is static, so changing it affects every instance.
     */
    static float[] dotPattern = {2f};
    static BasicStroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT,
        BasicStroke.JOIN_MITER, 1.0f, dotPattern, 0.0f);

    boolean ready = false;
    /**
     * Reused on every paint. x, y and width come from the paint shape and height from the box, and
     * y is reduced by rowOffset at the end of a paint that completes.
     */
    Rectangle allocation = new Rectangle(0, 0, 0, 0);
    /**
     * Table-wide border width parsed during paint. A positive value makes paintBorders draw one
     * Swing border for the whole rectangle instead of per-edge lines.
     */
    int borderWidth = 0;
    /**
     * Cell rectangles from the latest paint, keyed by cell view. The table is cleared at the start
     * of each paint, so a paint that stops early leaves only the cells it reached.
     */
    Hashtable cellBounds = new Hashtable();
    /**
     * The same rectangles keyed by the cell's element; each table receives its own clone.
     */
    Hashtable elementBounds = new Hashtable();

    /**
     * Dash arrays used by createBorderStroke: 2 units on and 2 off, or 7 on and 7 off.
     */
    float[] shortDash = {2};
    float[] longDash = {7};


    /**
     * Instantiates table border view.
     *
     * @param elem table element
     * @param view view of the table
     * @param hideEmpty the hide-empty flag of the view
     */
    public TableBorderView(Element elem, View view, boolean hideEmpty) {
        super(elem);
        // Throws ClassCastException if the view is not a BoxView.
        box = (BoxView)view;
        // Copies the system text-highlight colour with alpha 125 out of 255, giving a
        // half-transparent version of it.
        int red = SystemColor.textHighlight.getRed();
        int grn = SystemColor.textHighlight.getGreen();
        int blu = SystemColor.textHighlight.getBlue();
        highlightColor = new Color(red, grn, blu, 125);
        this.hideEmpty = hideEmpty;
    }

    /**
     * Returns the table box.
     *
     * @return the tables box
     */
    public View getBox() {
        return box;
    }

    /**
     * Collects the bounds of the table cells.
     *
     * @param g the graphics context
     * @param s table's allocation
     */
    public void paint(Graphics g, Shape s) {
        try {
            // A null shape or graphics returns before the tables are cleared, so the bounds from
            // the previous paint stay in place.
            if (s == null) {
                return;
            }
            if (g == null) {
                return;
            }

            AbstractDocument.AbstractElement el =
                (AbstractDocument.AbstractElement) getElement();

            Object oat = el.getAttribute(HTML.Attribute.BORDER);
            // Attribute under a key decoded at run time. When it is present, its text is parsed
            // below as the table-wide border width.
            Object xat = el.getAttribute(decodeString(""));

            // Bounds are rebuilt from scratch on each paint.
            cellBounds.clear();
            elementBounds.clear();

            // The shape must be a Rectangle; any other shape throws, and the outer catch prints
            // the error. The clone keeps the caller's rectangle unchanged.
            Rectangle rect = (Rectangle) s;
            rect = (Rectangle) rect.clone();

            allocation.x = rect.x;
            allocation.y = rect.y;
            allocation.width = rect.width;

            // Height comes from the box, not from the shape passed in.
            allocation.height = box.getHeight();
            if (xat != null) {
                try {
                    // Non-numeric text throws NumberFormatException, which is silently caught, so
                    // borderWidth keeps its previous value.
                    borderWidth = Integer.parseInt((String)xat);
                    int count = borderWidth;
                    if (count > 0) {
                        count = ((RenderFlags)getDocument()).selectedElements.size();
                    }
                } catch (Exception ex) {}
            }
            if (true) {
                // Cell bounds are collected only when the context is a Graphics2D.
                if (g instanceof java.awt.Graphics2D) {
                    Graphics2D g2d = (Graphics2D)g;
                    Stroke st = g2d.getStroke();

                    // Only the table box's top and left margins are used, to shift each cell
                    // rectangle up and left by those amounts.
                    double left = 0, top = 0, right = 0, bot = 0;
                    try {
                        AttributeSet as = box.getAttributes();
                        if (as.getAttribute(CSS.Attribute.MARGIN_TOP) != null &&
                            box.getAttributes().isDefined(
                            CSS.Attribute.MARGIN_TOP)) {

                            // The margin is truncated to whole pixels. A missing or unparsable
                            // margin leaves 0, because the failure is swallowed.
                            top =
                                (int) CssLayoutUtil.parseLength(box.getAttributes().
                                getAttribute(CSS.Attribute.MARGIN_TOP).
                                toString());

                        }

                    } catch (Throwable t) {}

                    try {
                        double insetBottom = ((HTMLDocument) getElement().getDocument()).
                            getStyleSheet().getBoxPainter(el.getAttributes()).
                            getInset(BOTTOM, getBox());
                    } catch (Throwable t) {}

                    try {
                        AttributeSet as = box.getAttributes();
                        if (as.getAttribute(CSS.Attribute.MARGIN_LEFT) != null &&
                            box.getAttributes().isDefined(
                            CSS.Attribute.MARGIN_LEFT)) {

                            left =
                                (int) CssLayoutUtil.parseLength(box.getAttributes().
                                getAttribute(CSS.Attribute.MARGIN_LEFT).
                                toString());

                        }

                    } catch (Throwable t) {}

                    try {
                        double insetRight = ((HTMLDocument) getElement().
                            getDocument()).
                            getStyleSheet().getBoxPainter(el.getAttributes()).
                            getInset(RIGHT, getBox());
                    } catch (Throwable t) {}

                    // On the first paint the current row count becomes the baseline, so no change
                    // is detected on that paint.
                    if (startRow == -1) {
                        startRow = box.getViewCount();
                    }
                    // A row count that differs from the baseline means rows were added or removed
                    // since the offset was last settled.
                    endRow = box.getViewCount();

                    boolean change = false;
                    if (startRow == endRow) {
                        startRow = endRow;
                    } else {
                        change = true;
                    }

                    // Walks every child of the table box; only children whose element is named TR
                    // are processed.
                    for (int i = 0; i < box.getViewCount(); i++) {
                        View v = box.getView(i);
                        AbstractDocument.AbstractElement e =
                            (AbstractDocument.AbstractElement) v.getElement();

                        // A global flag aborts the walk at once, leaving the tables partly filled
                        // and allocation.y unshifted.
                        if (RenderFlags.flag) {
                            return;
                        }

                        // Throws NullPointerException if the element has no name attribute; the
                        // outer handler catches it.
                        if (e.getAttribute(StyleConstants.NameAttribute).
                            equals(HTML.Tag.TR)) {

                            // table row found
                            Shape row = box.getChildAllocation(i, allocation);
                            // The row rectangle is computed against the shared allocation before
                            // its y is shifted at the end of the method.
                            Rectangle r = (Rectangle) row;

                            // When the count has changed, the first row's movement relative to
                            // rowTop is added to rowOffset and the baseline is reset. Example:
                            // rowTop is 10 and the first row is now at 30, so rowOffset goes from
                            // 0 to 20 and later cells are lifted by 20. This happens only if child
                            // 0 is a TR.
                            if (change) {
                                if (i == 0) {
                                    rowOffset += r.y - rowTop ;
                                    startRow = endRow;
                                }
                            }

                            // rowTop is refreshed only on paints without a change, so the next
                            // change is measured from the last stable position.
                            if (i == 0) {
                                if (!change) {
                                    rowTop = r.y; //save top edge coordinate
                                }
                            }

                            for (int j = 0; j < v.getViewCount(); j++) {

                                View u = v.getView(j);
                                AbstractDocument.AbstractElement ee =
                                    (AbstractDocument.AbstractElement) u.
                                    getElement();

                                // is a cell
                                boolean isCell = ee.getAttribute(StyleConstants.
                                    NameAttribute).equals(HTML.Tag.TD);
                                // Both TD and TH count as cells; any other child of the row is
                                // ignored.
                                isCell = isCell || ee.getAttribute(StyleConstants.
                                    NameAttribute).equals(HTML.Tag.TH);
                                if (isCell) {
                                    // Cell rectangle within the row, then moved up and left by the
                                    // table's top and left margins.
                                    Rectangle cell =
                                        (Rectangle) v.getChildAllocation(j, row);

                                    cell.x -= (int) left;
                                    cell.y -= (int) top;

                                    g.setColor(Color.lightGray);

                                    int bw = getBottomWidth(ee.getAttributes(),
                                                            u.getElement());

                                    if (bw > 0) {
                                        Stroke p = ((Graphics2D) g).getStroke();
                                        g.setColor(getBottomColor(u.
                                            getAttributes()));
                                        ((Graphics2D) g).setStroke(new
                                            BasicStroke(bw));
                                        ((Graphics2D) g).setStroke(p);

                                    }

                                    bw = getTopWidth(u.getAttributes(), u.getElement());

                                    if (bw > 0) {
                                        Stroke p = ((Graphics2D) g).getStroke();
                                        g.setColor(getTopColor(u.getAttributes()));
                                        ((Graphics2D) g).setStroke(new
                                            BasicStroke(bw));
                                        ((Graphics2D) g).setStroke(p);

                                    }

                                    bw = getRightWidth(u.getAttributes(), u.getElement());

                                    if (bw > 0) {
                                        Stroke p = ((Graphics2D) g).getStroke();
                                        g.setColor(getRightColor(u.getAttributes()));
                                        ((Graphics2D) g).setStroke(new
                                            BasicStroke(bw));
                                        ((Graphics2D) g).setStroke(p);

                                    }

                                    bw = getLeftWidth(u.getAttributes(), u.getElement());

                                    if (bw > 0) {
                                        Stroke p = ((Graphics2D) g).getStroke();
                                        g.setColor(getLeftColor(u.getAttributes()));
                                        ((Graphics2D) g).setStroke(new
                                            BasicStroke(bw));
                                        ((Graphics2D) g).setStroke(p);

                                    }

                                    // Selection is looked up in the document's selectedElements,
                                    // so the document must be a RenderFlags or the cast throws.
                                    boolean f = ((RenderFlags)getDocument()).
                                            selectedElements.contains(ee);
                                    if (f) {
                                        g.setColor(highlightColor);
                                        g.setPaintMode();
                                    }

                                    // rowOffset is applied after the margins. Example: a top
                                    // margin of 5 and a rowOffset of 20 store a cell at y 100 as y
                                    // 75.
                                    cell.y -= rowOffset;

                                    // Separate clones keep later changes to one stored rectangle
                                    // from affecting the other or the working cell.
                                    cellBounds.put(u, cell.clone());
                                    elementBounds.put(ee, cell.clone());
                                }
                            }
                        }
                    }
                }

                // Shifts the shared allocation by the same offset once all rows are processed.
                allocation.y -= rowOffset;
            }
        } catch (Throwable t) {
            // Any failure while collecting is printed and otherwise ignored, so the surrounding
            // painting carries on.
            t.printStackTrace();
        }

    }

    /**
     * Finds each TR child of v using v.getChildAllocation(i, s), then passes each cell view of
     * that row, with its allocation inside the row shape, to paintChildren. The global flag stops
     * the walk, and any exception is silently dropped.
     */
    void paintRows(View v, Shape s, Graphics g) {
        try {
            // render rows
            for (int i = 0; i < v.getViewCount(); i++) {
                View view = v.getView(i);
                AbstractDocument.AbstractElement e =
                    (AbstractDocument.AbstractElement) view.getElement();
                Shape sn = v.getChildAllocation(i, s);

                if (RenderFlags.flag) {
                    return;
                }
                if (e.getAttribute(StyleConstants.NameAttribute).equals(
                    HTML.Tag.TR)) {

                    // table row found
                    for (int j = 0; j < view.getViewCount(); j++) {
                        View u = view.getView(j);
                        paintChildren(u, g, view.getChildAllocation(j, sn));
                    }
               }
            }
        } catch (Throwable t) {}

    }

    /**
     * Paints the children of one cell view. The check runs for each child, and only while the
     * runtime name starts with a decoded prefix. A child whose class name equals a decoded name
     * first gets its CSS background and border from the style sheet's box painter over its
     * rectangle, then paints itself. The child allocation must be a Rectangle, and the parameter
     * hides the field of the same name.
     */
    void paintChildren (View view, Graphics g, Shape allocation) {
      for(int i=0; i<view.getViewCount(); i++) {
        View childView = view.getView(i);
        Rectangle rect = (Rectangle)view.getChildAllocation(i, allocation);
        if (RenderFlags.flag) {
            break;
        }
        if (CssLayoutUtil.getRuntimeName().startsWith(decodeString(""))) {
          if (childView.getClass().getName().equals(decodeString(""))) {
            ( (HTMLDocument) getDocument()).getStyleSheet().getBoxPainter(childView.getAttributes()).
                paint(g, rect.x, rect.y, rect.width, rect.height, this);
            childView.paint(g, rect);
          }
        }
      }
    }

    /**
     * Paints borders of the specified view.
     *
     * @param v the view
     * @param rect1 the view allocation
     * @param g the graphics context to paint
     */
    public void paintBorders(View v, Rectangle rect1, Graphics g) {
        // Local copy of the width set by the latest paint; it hides the field.
        int borderWidth = this.borderWidth;
        String borderStyle = "";
        if (box.getAttributes().getAttribute(CSS.Attribute.BORDER_STYLE) !=
            null) {

            borderStyle = box.getAttributes().getAttribute(CSS.Attribute.
                BORDER_STYLE).
                toString();
        }
        borderStyle = decodeString("");

        Border border = null;

        // rect1 is changed in place, so the caller's rectangle keeps the adjusted size afterwards.
        // v must be a BoxView.
        rect1.width = ((BoxView)v).getWidth();
        Object ob = v.getAttributes().getAttribute(CSS.Attribute.PADDING_LEFT);

        if (ob != null) {
          if (v.getAttributes().isDefined(CSS.Attribute.PADDING_LEFT)) {

              int left = (int) CssLayoutUtil.parseLength(
                  v.getAttributes().
                  getAttribute(CSS.Attribute.PADDING_LEFT).
                  toString());
              // Each horizontal padding adds its value plus one. Example: a view width of 100 with
              // padding-left 4 and padding-right 4 becomes 110.
              rect1.width += left + 1;

          }
        }
        ob = v.getAttributes().getAttribute(CSS.Attribute.PADDING_RIGHT);

        if (ob != null) {
          if (v.getAttributes().isDefined(CSS.Attribute.PADDING_RIGHT)) {

              int right = (int) CssLayoutUtil.parseLength(
                  v.getAttributes().
                  getAttribute(CSS.Attribute.PADDING_RIGHT).
                  toString());
              // Right padding, added the same way as the left.
              rect1.width += right + 1;

          }
        }
        ob = v.getAttributes().getAttribute(CSS.Attribute.PADDING_TOP);

        if (ob != null) {
          if (v.getAttributes().isDefined(CSS.Attribute.PADDING_TOP)) {
                 int top = (int) CssLayoutUtil.parseLength(
                     v.getAttributes().
                     getAttribute(CSS.Attribute.PADDING_TOP).
                     toString());
             }
        }
        ob = v.getAttributes().getAttribute(CSS.Attribute.PADDING_BOTTOM);

        if (ob != null) {
          if (v.getAttributes().isDefined(CSS.Attribute.PADDING_BOTTOM)) {

                             int pBottom = (int) CssLayoutUtil.parseLength(
                                 v.getAttributes().
                                 getAttribute(CSS.Attribute.PADDING_BOTTOM).
                                 toString());
           }
        }
        ob = v.getAttributes().getAttribute(CSS.Attribute.MARGIN_BOTTOM);

        if (ob != null) {
          if (v.getAttributes().isDefined(CSS.Attribute.MARGIN_BOTTOM)) {

              int pBottom = (int) CssLayoutUtil.parseLength(
                  v.getAttributes().
                  getAttribute(CSS.Attribute.MARGIN_BOTTOM).
                  toString());
              // The bottom margin grows the height by its value plus one.
              rect1.height += pBottom + 1;

          }
        }
        ob = v.getAttributes().getAttribute(CSS.Attribute.MARGIN_TOP);

        if (ob != null) {
          if (v.getAttributes().isDefined(CSS.Attribute.MARGIN_TOP)) {

              int top = (int) CssLayoutUtil.parseLength(
                  v.getAttributes().
                  getAttribute(CSS.Attribute.MARGIN_TOP).
                  toString());
              // The top margin shrinks the height by its value minus one; a margin-top of 6 on a
              // height of 40 gives 35.
              rect1.height = rect1.height - top + 1;

          }
        }
        ob = v.getAttributes().getAttribute(CSS.Attribute.MARGIN_LEFT);

        if (ob != null) {
          if (v.getAttributes().isDefined(CSS.Attribute.MARGIN_LEFT)) {

              int left = (int) CssLayoutUtil.parseLength(
                  v.getAttributes().
                  getAttribute(CSS.Attribute.MARGIN_LEFT).
                  toString());
              // The left margin narrows the width by its value minus one. Continuing the example,
              // margin-left 3 turns 110 into 108.
              rect1.width = rect1.width - left + 1;

          }
        }

        // The table-wide width from paint wins. One Swing border is drawn around the whole
        // rectangle, one pixel taller, and the per-edge drawing below is skipped.
        if (borderWidth > 0) {

            if (borderStyle.equals(decodeString(""))) {
                Color borderColor = CssLayoutUtil.resolveColor(box.getElement(),
                    box.getAttributes());

                // Lowered etched border using lighter and darker shades of the colour resolved for
                // the table box.
                border = new EtchedBorder(EtchedBorder.LOWERED,
                                          borderColor.brighter(),
                                          borderColor.darker());
                border.paintBorder(null, g, rect1.x, rect1.y, rect1.width,
                                   rect1.height + 1);
                return;
            }

            if (borderStyle.equals(decodeString(""))) {
                Color borderColor = getBorderColor(box.getAttributes());
                // Raised etched border with the colour from getBorderColor.
                border = new EtchedBorder(EtchedBorder.RAISED,
                                          borderColor.brighter(),
                                          borderColor.darker());
                border.paintBorder(null, g, rect1.x, rect1.y, rect1.width,
                                   rect1.height + 1);
                return;
            }

            if (borderStyle.equals(decodeString(""))) {
                Color borderColor = getBorderColor(box.getAttributes());
                // Plain line border in the table's border colour.
                border = new LineBorder(borderColor);
            }
            border.paintBorder(null, g, rect1.x, rect1.y, rect1.width,
                               rect1.height + 1);
            return;
        }

        HTMLDocument doc = (HTMLDocument) getElement().getDocument();
        int tp = (int)doc.getStyleSheet().getBoxPainter(box.getElement().getAttributes()).
            getInset(BOTTOM, getBox());

        HTMLDocument doc1 = (HTMLDocument) getElement().getDocument();
        int tp1 = (int) doc1.getStyleSheet().getBoxPainter(box.getElement().
            getAttributes()).
            getInset(TOP, getBox());

        // Per-edge drawing follows. Each edge with a positive width gets its own colour and
        // stroke, is drawn bw outside the rectangle and is shifted up by rowOffset. The previous
        // stroke is restored after each edge so later painting is unaffected.
        int bw = getBottomWidth(v.getAttributes(), v.getElement());
        if (bw > 0) {
            // The casts require g to be a Graphics2D.
            Stroke p = ((Graphics2D) g).getStroke();
            g.setColor(CssLayoutUtil.getBottomColor(v.getElement(), v.getAttributes()));

         String stylew = getBottomStyle(v.getAttributes());
           Stroke stroke =   createBorderStroke(p, bw, stylew);
            ((Graphics2D) g).setStroke(stroke);
            ((Graphics2D) g).drawLine(rect1.x - bw,
                                  rect1.y - rowOffset + rect1.height,
                                  rect1.x + rect1.width + bw,
                                  rect1.y - rowOffset + rect1.height);
            // For one decoded style a second line is drawn 2*bw further out, giving a double edge.
            // Example with bw 2: the main bottom line is at y+height and the second at y+height+4.
            if (stylew.equals(decodeString(""))) {
            ((Graphics2D) g).drawLine(rect1.x,
                                  rect1.y - rowOffset + rect1.height + 2*bw,
                                  rect1.x + rect1.width,
                                  rect1.y - rowOffset + rect1.height + 2*bw);
        }
            ((Graphics2D) g).setStroke(p);

        }
        bw = getTopWidth(v.getAttributes(), v.getElement());

        // Top edge, drawn from x-bw to x+width+bw at y minus rowOffset.
        if (bw > 0) {
            Stroke p = ((Graphics2D) g).getStroke();
            g.setColor(CssLayoutUtil.getTopColor(v.getElement(), v.getAttributes()));

          String stylew = getTopStyle(v.getAttributes());
            Stroke stroke =   createBorderStroke(p, bw, stylew);
            ((Graphics2D) g).setStroke(stroke);
            ((Graphics2D) g).drawLine(rect1.x - bw,
                                      rect1.y - rowOffset,
                                      rect1.x + rect1.width + bw,
                                      rect1.y - rowOffset);
           // The second top line sits 2*bw above the first.
           if (stylew.equals(decodeString(""))) {
           ((Graphics2D) g).drawLine(rect1.x,
                                 rect1.y - rowOffset - 2*bw,
                                 rect1.x + rect1.width,
                                 rect1.y - rowOffset - 2*bw);
           }
            ((Graphics2D) g).setStroke(p);

        }
        bw = getRightWidth(v.getAttributes(), v.getElement());

        // Right edge, a vertical line bw to the right of the rectangle covering its full height.
        if (bw > 0) {
            Stroke p = ((Graphics2D) g).getStroke();
            g.setColor(CssLayoutUtil.getRightColor(v.getElement(), v.getAttributes()));

          String stylew = getRightStyle(v.getAttributes());
            Stroke stroke =   createBorderStroke(p, bw, stylew);
            ((Graphics2D) g).setStroke(stroke);
            ((Graphics2D) g).drawLine(rect1.x + rect1.width + bw,
                                      rect1.y - rowOffset,
                                      rect1.x + rect1.width + bw,
                                      rect1.y - rowOffset + rect1.height);
            // The second right line sits 2*bw right of the rectangle's edge.
            if (stylew.equals(decodeString(""))) {
            ((Graphics2D) g).drawLine(rect1.x + rect1.width + 2*bw,
                                      rect1.y - rowOffset,
                                      rect1.x + rect1.width + 2*bw,
                                      rect1.y - rowOffset + rect1.height);
      }
            ((Graphics2D) g).setStroke(p);
        }

        bw = getLeftWidth(v.getAttributes(), v.getElement());

        // Left edge, a vertical line bw left of the rectangle, with the same double-line rule as
        // the other edges.
        if (bw > 0) {
            String stylew = getLeftStyle(v.getAttributes());
            Stroke p = ((Graphics2D) g).getStroke();
            g.setColor(CssLayoutUtil.getLeftColor(v.getElement(), v.getAttributes()));
            Stroke stroke =   createBorderStroke(p, bw, stylew);
            ((Graphics2D) g).setStroke(stroke);
            ((Graphics2D) g).drawLine(rect1.x - bw,
                                      rect1.y - rowOffset,
                                      rect1.x - bw,
                                      rect1.y - rowOffset + rect1.height);
            // The second left line sits 2*bw left of the rectangle's edge.
            if (stylew.equals(decodeString(""))) {
            ((Graphics2D) g).drawLine(rect1.x - 2*bw,
                                      rect1.y - rowOffset,
                                      rect1.x - 2*bw,
                                      rect1.y - rowOffset + rect1.height);
            }
            ((Graphics2D) g).setStroke(p);
        }


    }

    /**
     * Two decoded style names get a dashed stroke with 7-unit or 2-unit dashes, bw wide, with butt
     * caps and mitred joins. Any other style gets a solid stroke of width bw.
     */
    public Stroke createBorderStroke(Stroke p, int bw, String stylew) {

      boolean cnd = stylew.equals(decodeString(""));
      if (cnd) {

          return new BasicStroke(bw, BasicStroke.CAP_BUTT,
                                 BasicStroke.JOIN_MITER, 1.0f, longDash, 0.0f);

      }

      cnd = stylew.equals(decodeString(""));

      if (cnd) {
          return new BasicStroke(bw, BasicStroke.CAP_BUTT,
                                  BasicStroke.JOIN_MITER, 1.0f, shortDash, 0.0f);

      }

      return new BasicStroke(bw);
    }

    /**
     * Returns the border color of the specified attribute set.
     *
     * @param attr the attribute set
     * @return the border color
     */
    public Color getBorderColor(AttributeSet attr) {
        // Uses border-color unless its text equals a decoded keyword, compared ignoring case.
        // Otherwise it falls back to the colour in the border shorthand, which is Color.gray when
        // that is missing too.
        Object ob = attr.getAttribute(CSS.Attribute.BORDER_COLOR);

        if (ob != null && !attr.getAttribute(CSS.Attribute.BORDER_COLOR).
                           toString().
                           equalsIgnoreCase(decodeString(""))) {
            return parseColor(attr, CSS.Attribute.BORDER_COLOR);
        }

        return parseColor(attr, CSS.Attribute.BORDER);
    }

    /**
     * Returns the border color for the top edge of the specifed attribute set.
     * @param attr the attribute set
     * @return the border color of the top edge
     */
    public Color getTopColor(AttributeSet attr) {
        // Tries the top shorthand first. parseColor returns the Color.gray constant when it finds
        // nothing, and the identity check passes that case on to border-color and then to the
        // border shorthand.
        Object ob = attr.getAttribute(CSS.Attribute.BORDER_TOP);
        if (ob != null) {
            Color c = parseColor(attr, CSS.Attribute.BORDER_TOP);
            if (c != Color.gray) {
                return c;
            }
        }
        ob = attr.getAttribute(CSS.Attribute.BORDER_COLOR);
        if (ob != null && !attr.getAttribute(CSS.Attribute.BORDER_COLOR).toString().
                equalsIgnoreCase(decodeString(""))) {
            return parseColor(attr, CSS.Attribute.BORDER_COLOR);
        }
        return parseColor(attr, CSS.Attribute.BORDER);
    }

    /**
     * Returns the border color of the bottom edge for the specifed attribute set.
     *
     * @param attr the attribute set
     * @return the border color of the bottom edge
     */
    public Color getBottomColor(AttributeSet attr) {
        // Same order as getTopColor, starting from the bottom shorthand.
        Object ob = attr.getAttribute(CSS.Attribute.BORDER_BOTTOM);
        if (ob != null) {
            Color c = parseColor(attr, CSS.Attribute.BORDER_BOTTOM);
            if (c != Color.gray) {
                return c;
            }
        }
        ob = attr.getAttribute(CSS.Attribute.BORDER_COLOR);
        if (ob != null && !attr.getAttribute(CSS.Attribute.BORDER_COLOR).toString().
                equalsIgnoreCase(decodeString(""))) {
            return parseColor(attr, CSS.Attribute.BORDER_COLOR);
        }
        return parseColor(attr, CSS.Attribute.BORDER);
    }

    /**
     * Returns the border color for the right edge of the specifed attribute set.
     * @param attr the attribute set
     * @return the border color of the right edge
     */
    public Color getRightColor(AttributeSet attr) {
        // Same order as getTopColor, starting from the right shorthand.
        Object ob = attr.getAttribute(CSS.Attribute.BORDER_RIGHT);
        if (ob != null) {
            Color c = parseColor(attr, CSS.Attribute.BORDER_RIGHT);
            if (c != Color.gray) {
                return c;
            }
        }
        ob = attr.getAttribute(CSS.Attribute.BORDER_COLOR);
        if (ob != null && !attr.getAttribute(CSS.Attribute.BORDER_COLOR).toString().
                equalsIgnoreCase(decodeString(""))) {
            return parseColor(attr, CSS.Attribute.BORDER_COLOR);
        }
        return parseColor(attr, CSS.Attribute.BORDER);
    }

    /**
     * Returns the border color for the left edge of the specifed attribute set.
     * @param attr the attribute set
     * @return the border color of the left edge
     */
    public Color getLeftColor(AttributeSet attr) {
        // Same order as getTopColor, starting from the left shorthand.
        Object ob = attr.getAttribute(CSS.Attribute.BORDER_LEFT);
        if (ob != null) {
            Color c = parseColor(attr, CSS.Attribute.BORDER_LEFT);
            if (c != Color.gray) {
                return c;
            }
        }
        ob = attr.getAttribute(CSS.Attribute.BORDER_COLOR);
        if (ob != null && !attr.getAttribute(CSS.Attribute.BORDER_COLOR).toString().
                equalsIgnoreCase(decodeString(""))) {
            return parseColor(attr, CSS.Attribute.BORDER_COLOR);
        }
        return parseColor(attr, CSS.Attribute.BORDER);
    }

    /**
     * Returns the color of the specified attribute and attribute set.
     * @param attr the attribute set
     * @param name the attribute
     * @return the color
     */
    public Color parseColor(AttributeSet attr, Object name) {

        // A missing attribute gives the Color.gray constant, which the edge-colour methods treat
        // as not found.
        Object o = attr.getAttribute(name);
        if (o == null) {
            return Color.gray;
        }
        o = attr.getAttribute(name);
        String s = o.toString();

        // border-color is converted as a whole by the document's style sheet.
        if (name == CSS.Attribute.BORDER_COLOR) {
            HTMLDocument doc = (HTMLDocument) box.getElement().getDocument();
            return doc.getStyleSheet().stringToColor(s);

        }

        // Without the decoded marker, the value is split on decoded delimiters and each token is
        // tested against a fixed list in order. The first test that matches converts either that
        // token or a decoded colour string through the style sheet.
        int x = s.indexOf(decodeString(""));

        if (x == -1) {
            StringTokenizer st = new StringTokenizer(s, decodeString(""));

            while (st.hasMoreTokens()) {
                String t = st.nextToken();
                boolean cnd = t.startsWith("");

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();

                    return doc.getStyleSheet().stringToColor(t);

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));

                }
                cnd = t.equalsIgnoreCase(decodeString(""));

                if (cnd) {
                    HTMLDocument doc =
                        (HTMLDocument) box.getElement().getDocument();
                    return doc.getStyleSheet().stringToColor(decodeString(""));
                }
            }
            // No token matched any test.
            return Color.gray;

        }
        // With the marker present, the colour text starts at the marker and ends one past the
        // position found by the second search.
        int start = x;

        int end = s.indexOf("", start);

        return ((HTMLDocument) box.getElement().getDocument()).getStyleSheet().
            stringToColor(s.substring(start, end + 1));

    }

    /**
     * Returns the border style of the top edge of the specifed attribute set.
     * @param attr the attribute set
     * @return the border style of the top edge
     */
    public String getTopStyle(AttributeSet attr) {
        // The style key is chosen in this order: a decoded attribute key if the set holds it, then
        // the top shorthand, then the border shorthand.
        Object o = attr.getAttribute(decodeString(""));
        o = o != null ?
            decodeString("") :
            (attr.getAttribute(CSS.Attribute.BORDER_TOP) != null ?
             CSS.Attribute.BORDER_TOP : CSS.Attribute.BORDER);
        return getBorderStyle(attr, o);
    }

    /**
     * Returns the border style of the bottom edge of the specifed attribute set.
     * @param attr the attribute set
     * @return the border style of the bottom edge
     */
    public String getBottomStyle(AttributeSet attr) {
        // Same key order as getTopStyle, with the bottom shorthand.
        Object o = attr.getAttribute(decodeString(""));
        o = o != null ?
            decodeString("") :
            (attr.getAttribute(CSS.Attribute.BORDER_BOTTOM) != null ?
             CSS.Attribute.BORDER_BOTTOM : CSS.Attribute.BORDER);
        return getBorderStyle(attr, o);
    }

    /**
     * Returns the border style of the left edge of the specifed attribute set.
     * @param attr the attribute set
     * @return the border style of the left edge
     */
    public String getLeftStyle(AttributeSet attr) {
        // Same key order as getTopStyle, with the left shorthand.
        Object o = attr.getAttribute(decodeString(""));
        o = o != null ?
            decodeString("") :
            (attr.getAttribute(CSS.Attribute.BORDER_LEFT) != null ?
             CSS.Attribute.BORDER_LEFT : CSS.Attribute.BORDER);
        return getBorderStyle(attr, o);
    }

    /**
     * Returns the border style of the right edge of the specifed attribute set.
     * @param attr the attribute set
     * @return the border style of the right edge
     */
    public String getRightStyle(AttributeSet attr) {
        // Same key order as getTopStyle, with the right shorthand.
        Object o = attr.getAttribute(decodeString(""));
        o = o != null ?
            decodeString("") :
            (attr.getAttribute(CSS.Attribute.BORDER_RIGHT) != null ?
             CSS.Attribute.BORDER_RIGHT : CSS.Attribute.BORDER);
        return getBorderStyle(attr, o);
    }

    /**
     * Returns the border style of the specified attribute and attribute set.
     * @param attr the attribute set
     * @param a the attribute
     * @return the border style
     */
    public String getBorderStyle(AttributeSet attr, Object a) {
        Object o = attr.getAttribute(a);
        // A missing attribute gives a decoded default style.
        if (o == null) {
            return decodeString("");
        }
        o = attr.getAttribute(a);
        String style = o.toString();

        // The value text is searched for decoded style words in a fixed order, and the first one
        // found decides the result. The order therefore matters when a value contains more than
        // one.
        int x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }

        x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }
        x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }
        x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }
        x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }
        x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }
        x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }
        x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }
        x = style.indexOf(decodeString(""));

        if (x != -1) {
            return decodeString("");
        }
        x = style.indexOf(decodeString(""));

        // The final search chooses between two decoded results.
        return x != -1 ? decodeString("") : decodeString("");
    }

    /**
     * Returns the border width of the top edge of the specifed attribute set.
     * @return the border width of the top edge
     */
    public int getTopWidth(AttributeSet attr, Element el) {
        // The first attribute that CssLayoutUtil finds for the element decides which key
        // parseWidth reads: the top width, then the top shorthand, and after that a shared width
        // or border key.
        Object o = CssLayoutUtil.getStyleValue(el,
                                               CSS.Attribute.BORDER_TOP_WIDTH);
        o = o != null ?
            CSS.Attribute.BORDER_TOP_WIDTH :
            (CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_TOP) != null ?
             CSS.Attribute.BORDER_TOP :
             (CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_RIGHT_WIDTH) != null ?
              CSS.Attribute.BORDER_WIDTH : CSS.Attribute.BORDER));
        return parseWidth(attr, o, el);
    }

    /**
     * Returns the border width of the right edge of the specifed attribute set.
     * @return the border width of the right edge
     */
    public int getRightWidth(AttributeSet attr, Element el) {
        // Key order: right width, right shorthand, shared border width, border shorthand.
        Object o = CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_RIGHT_WIDTH);
          o = o != null ? CSS.Attribute.BORDER_RIGHT_WIDTH :
            (CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_RIGHT) != null ?
                CSS.Attribute.BORDER_RIGHT :
                (CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_WIDTH) != null ?
                 CSS.Attribute.BORDER_WIDTH : CSS.Attribute.BORDER));
          return parseWidth(attr, o, el);
    }

    /**
     * Returns the border width of the left edge of the specifed attribute set.
     * @return the border width of the left edge
     */
    public int getLeftWidth(AttributeSet attr, Element el) {
      // Key order: left width, left shorthand, shared border width, border shorthand.
      Object o = CssLayoutUtil.getStyleValue(el,
                                               CSS.Attribute.BORDER_LEFT_WIDTH);
          o = o != null ?
              CSS.Attribute.BORDER_LEFT_WIDTH :
              (CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_LEFT) != null ?
               CSS.Attribute.BORDER_LEFT :
               (CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_WIDTH) != null ?
                CSS.Attribute.BORDER_WIDTH : CSS.Attribute.BORDER));
          return parseWidth(attr, o, el);
    }

    /**
     * Parses the border width of the specifed attribute and attribute set.
     * @param attr the attribute set
     * @param a the attribute
     * @return the border width
     */
    public int parseWidth(AttributeSet attr, Object a, Element el) {
        // The value is read through CssLayoutUtil for the element under the key cast to
        // CSS.Attribute. A missing value gives 0.
        Object o = CssLayoutUtil.getStyleValue(el, (CSS.Attribute)a);
        if (o == null) {
            return 0;
        }
        String s = o.toString();

        int sum = 0;
        // When a decoded unit marker appears, the text before it is trimmed and its last word is
        // parsed. Text before the marker of "solid 3" gives 3.
        int x = s.indexOf(decodeString(""));

        if (x != -1) {
            s = s.substring(0, s.indexOf(decodeString(""))).trim();

            int i = s.indexOf(" ");

            if (i != -1) {
                s = s.substring(s.lastIndexOf(" ")).trim();
            }

            // A failed parse falls through to the bare-integer parse at the end, which also fails
            // on this text and returns 0.
            try {
                sum = Integer.parseInt(s);
                return sum;
            } catch (Throwable t) {}

        } else if (s.indexOf(decodeString("")) != -1) {
            // A second decoded unit is handled in the same way as the first.
            s = s.substring(0, s.indexOf(decodeString(""))).trim();

            int i = s.indexOf(" ");

            if (i != -1) {
                s = s.substring(s.lastIndexOf(" ")).trim();
            }

            try {
                sum = Integer.parseInt(s);
                return sum;
            } catch (Throwable t) {}

        } else if (s.indexOf(decodeString("")) != -1) {
            // Decoded keywords map to the fixed widths 2, 5, 10 and 4, tested in this order.
            return 2;
        } else if (s.indexOf(decodeString("")) != -1) {
            return 5;
        } else if (s.indexOf(decodeString("")) != -1) {
            return 10;
        } else if (s.indexOf(decodeString("")) != -1) {
            return 4;
        }

        // Otherwise the whole text must be a bare integer; anything else gives 0.
        try {
            sum = Integer.parseInt(s);
        } catch (Throwable t) {
            return 0;
        }
        return sum;
      }

    /**
     * Returns the border width of the bottom edge of the specifed attribute set.
     * @return the border width of the bottom edge
     */
    public int getBottomWidth(AttributeSet attr, Element el) {
        // Key order: bottom width, bottom shorthand, shared border width, border shorthand.
        Object o = CssLayoutUtil.getStyleValue(el,
                                               CSS.Attribute.BORDER_BOTTOM_WIDTH);
        o = o != null ?
            CSS.Attribute.BORDER_BOTTOM_WIDTH :
            (CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_BOTTOM) != null ?
             CSS.Attribute.BORDER_BOTTOM :
             (CssLayoutUtil.getStyleValue(el, CSS.Attribute.BORDER_WIDTH) != null ?
              CSS.Attribute.BORDER_WIDTH : CSS.Attribute.BORDER));
        return parseWidth(attr, o, el);
    }

    /**
     * Returns the left inset.
     * @return the left inset
     */
    public int getLeftInset() {
        // Insets and spans are all zero, so layout gives this view no space of its own.
        return 0;
    }

    /**
     * Returns the right inset.
     * @return the right inset
     */
    public int getRightInset() {
        return 0;
    }

    /**
     * Returns the maximum span.
     * @return the maximum span
     */
    public float getMaximumSpan(int axis) {
        return 0;
    }

    /**
     * Returns the minimum span.
     * @return the minimum span
     */
    public float getMinimumSpan(int axis) {
        return 0;
    }

    /**
     * Returns the preferred span.
     * @return the preferred span
     */
    public float getPreferredSpan(int axis) {
        return 0;
    }

    /**
     * Obtains an allocation for the underlying model character position that is
     * closest to the given allocation in the view.
     * @param pos the model location >= 0
     * @param a the allocation to rectangular shape
     * @param b a bias
     */
    public Shape modelToView(int pos, Shape a, Position.Bias b) throws
        BadLocationException {
        // Position mapping is left to the wrapped table box.
        return box.modelToView(pos, a, b);
    }

    public float getAlignment(int axis) {
        // Alignment is 0 on every axis.
        return 0.f;
    }

    public int viewToModel(float x, float y, Shape s, Position.Bias[] bias) {
        // Hit testing uses only the second-to-last child of the box, with its allocation inside s.
        // With fewer than two children the index is negative and getView fails.
        int ind = box.getViewCount() - 2;
        View view = box.getView(ind);
        s = box.getChildAllocation(ind, s);
        return view.viewToModel(x, y, s, bias);
    }

    /**
     * Works on the fresh char array that toCharArray returns, so s is untouched. Each character is
     * XORed with a value picked by its index modulo 5, one character per pass of the outer loop.
     * The flag b alternates between the length check and the XOR step, and the array becomes a new
     * String once the index reaches the length.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        final int l = chars.length;
        boolean b = true;

        for (int i = 0; true;) {
            if (b) {
                if (i < l) {
                    b = false;
                    continue;
                } else {
                    return new String(chars);
                }
            }
            char[] cs = chars;
            int index = i;
            for (;;) {
                int a = 17;
                // Chooses the XOR value from a five-entry cycle based on the character position.
                switch (i % 5) {
                case 0:
                    a = (int) 82;
                    break;
                case 1:
                    a = (int) 105;
                    break;
                case 2:
                    a = (int) 30;
                    break;
                case 3:
                    a = (int) 106;
                    break;
                default:
                    a = (int) 17;
                }

                cs[index] = (char) (cs[index] ^ a);
                i++;
                // For non-empty input the inner loop always breaks after one character, returning
                // to the length check.
                if (l != 0) {
                    b = true;
                    break;
                } else {
                    cs = chars;
                    index = l;
                }
            }
        }
    }

}
