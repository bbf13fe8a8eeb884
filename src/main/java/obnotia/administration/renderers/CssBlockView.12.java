package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class CssBlockView extends BlockView implements MarginView {

    boolean compatMode = false;
    boolean initialized = false;
    boolean measured = false;
    AttributeSet cssAttributes;
    StyleSheet styleSheet;
    boolean collapsed = false;
    int topMargin = 0;
    int bottomMargin = 0;
    int leftMargin = 0;
    boolean floated;
    boolean cleared;
    boolean absolute;
    boolean changed = false;
    int depth = 0;
    int span = 0;
    boolean deferredAlign;
    Rectangle bounds = new Rectangle();
    Vector leftFloats = new Vector();
    float spanAlign = -1;
    boolean anyFloat;
    boolean borderFlag = false;
    Rectangle childBounds = new Rectangle();
    boolean debugMode = false;
    BackgroundRenderer boxPainter;
    String rotation;
    Rectangle allocation;

    static Font debugFont = new Font(decodeString(""), Font.BOLD, 11);
    boolean setTopCalled = false;
    boolean sizeValid = false;
    boolean layoutValid = false;

    public void paint(Graphics graphics, Shape shape) {
        if (!isVisible()) {
            return;
        }

        Shape startClip = graphics.getClip();
        Rectangle alloc = (shape instanceof Rectangle) ? (Rectangle) shape : shape.getBounds();
        Rectangle clip = graphics.getClipBounds();
        allocation = alloc;
        if (!isVisible()) {
            return;
        }
        AffineTransform at = (AffineTransform) ((Graphics2D) graphics).getTransform().clone();
        applyTransform(graphics, alloc);

        if(CssLayoutUtil.isTag(this.getElement(), HTML.Tag.HTML)) {

        }

        // the root elements are stretched to fill the visible area of the host component
        if(CssLayoutUtil.isTag(getElement(), HTML.Tag.BODY) ||
            CssLayoutUtil.isTag(getElement(), HTML.Tag.HTML)) {
            if(getContainer() != null) {
                JComponent jc = (JComponent)getContainer();
                if(alloc.height < jc.getVisibleRect().height) {
                    alloc.height =
                        jc.getVisibleRect().height -
                            jc.getInsets().top - jc.getInsets().bottom;
                }
            }
        }
        isPositioned();

        boolean intersects = alloc.intersects(clip);
        if(intersects) {
            if(boxPainter != null) {
                if(!boxPainter.attributes.equals(getAttributes())) {
                    boxPainter = new BackgroundRenderer(
                        getAttributes(), getStyleSheet(), this);
                }
            } else {
                boxPainter = new BackgroundRenderer(
                    getAttributes(), getStyleSheet(), this);
            }
            boxPainter.paintBackground(
                graphics, alloc.x, alloc.y, alloc.width, alloc.height, this);
        }

        Rectangle a = alloc;
        int n = getViewCount();
        for (int i = 0; i < n; i++) {
            Shape ca = getChildAllocation(i, a);
            childBounds = (Rectangle)ca;
            boolean ff = CssLayoutUtil.getPlatformName().startsWith(decodeString(""));
            if(ca != null && (childBounds.intersects(clip) ||
               (getView(i) instanceof CssParagraphView &&
                    ((CssParagraphView) getView(i)).hasFloats) ||
                   (getView(i) instanceof MarginView))) {
                try {
                    paintChild(graphics, childBounds, i);
                } catch (Throwable e) {
                    
                }
            }
            ff = CssLayoutUtil.getPlatformName().startsWith(decodeString(""));
        }
        if (alloc.intersects(clip)) {
            Rectangle finalAlloc = new Rectangle();
            finalAlloc.x = alloc.x;
            finalAlloc.y = alloc.y;
            finalAlloc.width = alloc.width;
            finalAlloc.height = alloc.height;
            CssLayoutUtil.paintOverlays(this, finalAlloc, graphics);
        }

        AttributeSet attributes = getAttributes();
        rotation = getRotationValue(attributes);
        if(rotation != null) {
            AttributeSet disabledAs = getCachedAttributes(attributes);
            Color fgColor = ((StyledDocument) getDocument()).getForeground(attributes);
            Font labelFont = ((StyledDocument) getDocument()).getFont(attributes);
            if (disabledAs != null) {
                fgColor = ((StyledDocument) getDocument()).getForeground(disabledAs);
            }
            if (disabledAs != null) {
                labelFont = ((StyledDocument) getDocument()).getFont(disabledAs);
            }
            Font prevFont = graphics.getFont();
            Color fg = graphics.getColor();
            graphics.setFont(labelFont);
            graphics.setColor(fgColor);
            Rectangle2D r2 = graphics.getFontMetrics().
                getStringBounds(rotation, graphics);
            graphics.drawString(
                rotation,
                (int)(alloc.x - 2 * r2.getWidth()),
                (int)(alloc.y + r2.getHeight() -
                    graphics.getFontMetrics().getDescent()));
            graphics.setFont(prevFont);
            graphics.setColor(fg);
        }

        if(debugMode) {
            graphics.setFont(debugFont);
            graphics.setColor(Color.yellow);
            graphics.fill3DRect(
                alloc.x, alloc.y,
                graphics.getFontMetrics().stringWidth("" +
                    getElement().getName() + ""), graphics.getFontMetrics().getHeight(), true);
            graphics.setColor(Color.blue);
            graphics.drawString("" +
                getElement().getName() + "", alloc.x, alloc.y + graphics.getFontMetrics().
                getHeight() - graphics.getFontMetrics().getAscent() / 2);

            if(CssLayoutUtil.hasBackgroundStyle(getAttributes(), getStyleSheet())) {
                graphics.setColor(Color.green);
                graphics.drawRect(
                    alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height -
                        4);
            } else if(CssLayoutUtil.hasMarginStyle(getAttributes(), getStyleSheet())) {
                graphics.setColor(Color.red);
                graphics.drawRect(
                    alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height -
                        4);
            } else {
                graphics.setColor(Color.yellow);
                graphics.drawRect(
                    alloc.x + 2, alloc.y + 2, alloc.width - 4, alloc.height -
                        4);
            }
            if(CssLayoutUtil.hasPaddingStyle(getAttributes(), getStyleSheet())) {
                graphics.setColor(new Color(255, 0, 0, 128));
            }

            graphics.setFont(debugFont);
            graphics.setColor(Color.yellow);
            graphics.fill3DRect(
                alloc.x + alloc.width - graphics.getFontMetrics().stringWidth(
                decodeString("") + getElement().getName() + ""),
                alloc.y + alloc.height - graphics.getFontMetrics().getHeight(),
                graphics.getFontMetrics().stringWidth(decodeString("") +
                    getElement().getName() + ""), graphics.getFontMetrics().getHeight(),
                true);
            graphics.setColor(Color.blue);
            graphics.drawString(
                decodeString("") + getElement().getName() + "",
                alloc.x + alloc.width - graphics.getFontMetrics().stringWidth(
                decodeString("") + getElement().getName() + ""),
                alloc.y + alloc.height - graphics.getFontMetrics().getAscent() / 2);
        }
        ((Graphics2D) graphics).setTransform(at);

        graphics.setClip(startClip);
    }

    void paintTableRows(View rowView, Shape alloc, Graphics g) {
        try {
            for (int i = 0; i < rowView.getViewCount(); i++) {
                View tableRow =  rowView.getView(i);
                AbstractDocument.AbstractElement e = (AbstractDocument.AbstractElement) tableRow.getElement();
                Shape a = rowView.getChildAllocation(i, alloc);
                if (e.getAttribute(StyleConstants.NameAttribute).equals(HTML.Tag.TR)) {
                    for (int j = 0; j < tableRow.getViewCount(); j++) {
                        paintBoxChildren(tableRow.getView(j), g, tableRow.getChildAllocation(j, a));
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    void paintBoxChildren(View cellView, Graphics g, Shape alloc) {
        for (int i =0; i < cellView.getViewCount(); i++) {
            View child = cellView.getView(i);
            Rectangle a = (Rectangle)cellView.getChildAllocation(i, alloc);
            if (CssLayoutUtil.getPlatformName().startsWith(decodeString(""))) {
                if (child.getClass().getName().equals(decodeString(""))) {
                    ((HTMLDocument)getDocument()).getStyleSheet().
                        getBoxPainter(child.getAttributes()).paint(g, a.x, a.y, a.width, a.height, this);
                    paintTableRows(child, a, g);
                }
            }
        }
    }

    public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a,
                                         int direction, Position.Bias[] biasRet)
        throws BadLocationException {
        int nextPos = -1;
        Rectangle alloc = (Rectangle) a;
        try {
            nextPos = super.getNextVisualPositionFrom(
                pos, b, alloc, direction, biasRet);
            return nextPos;
        } catch (Throwable e) {
            return pos;
        }
    }

    protected void childAllocation(int index, Rectangle a) {
        if(getView(index) instanceof MarginView &&
           ((MarginView)getView(index)).isPositioned()) {
            if(!(CssLayoutUtil.hasLeftPosition(getView(index)) ||
                 CssLayoutUtil.hasTopPosition(getView(index)))) {
                super.childAllocation(index, a);
                return;
            }
            Rectangle r;
            r = a != null ? a : new Rectangle();
            if (r == null) {
                return;
            }
            if(CssLayoutUtil.hasLeftPosition(getView(index))) {
                r.x = ((MarginView)getView(index)).getLeftPosition() +
                    ((MarginView)getView(index)).getLeftOffset();
            }
            if(CssLayoutUtil.hasTopPosition(getView(index))) {
                r.y = ((MarginView)getView(index)).getTopPosition() +
                    ((MarginView)getView(index)).getTopOffset();
            }
            r.width = (int)getSpan(X_AXIS, index);
            r.height = (int)getSpan(Y_AXIS, index);
        } else {
            super.childAllocation(index, a);
        }
    }

    public Shape getChildAllocation(int index, Shape a) {
        return super.getChildAllocation(index, a);
    }

    boolean borderCached = false;
    boolean borderStyle = false;

    boolean hasBorderStyle() {
        if(!borderCached) {
            borderStyle = CssLayoutUtil.hasBorderStyle(this, getStyleSheet());
            borderCached = true;
        }
        return borderStyle;
    }

    public boolean isVisible() {
        if(hasBorderStyle()) {
            return false;
        }
        if(HtmlEditor.isTemplateMode()) {
            return true;
        }
        Container host = getContainer();
        if(host == null) {
            return false;
        }
        Graphics g = ((JComponent)host).getGraphics();
        if(g == null) {
            return false;
        }
        Rectangle r = ((JComponent)host).getGraphics().getClipRect();
        if(r == null) {
            return true;
        }
        if(allocation == null) {
            return true;
        }
        if(allocation.intersects(r)) {
            return true;
        }
        if(r.contains(allocation)) {
            return true;
        }
        return false;
    }

    public int viewToModel(
        float x, float y, Shape shape, javax.swing.text.Position.Bias[] biasReturn) {
        Rectangle alloc = getInsideAllocation(shape);
        Point p = new Point((int) x, (int) y);
        p = inverseRotatePoint(p, shape);
        x = p.x;
        y = p.y;
        if (isBefore((int) x, (int) y, alloc)) {
            int nextPos = -1;
            try {
                nextPos = getNextVisualPositionFrom(
		    -1, Position.Bias.Forward, shape, EAST, biasReturn);
            } catch (BadLocationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException failure) {
                failure.printStackTrace();
            }
            if (nextPos == -1) {
                nextPos = getStartOffset();
                biasReturn[0] = Position.Bias.Forward;
            }
            return nextPos;
        } else if (isAfter((int) x, (int) y, alloc)) {
            int nextPos = -1;
            try {
                nextPos = getNextVisualPositionFrom(
                    -1, Position.Bias.Forward, shape, WEST,
                        biasReturn);
            } catch (BadLocationException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException failure) {
                failure.printStackTrace();
            }
            if (nextPos == -1) {
                nextPos = getEndOffset() - 1;
                biasReturn[0] = Position.Bias.Forward;
            }
            return nextPos;
        } else {
            try {
                View v = getViewAtPoint((int) x, (int) y, alloc);
                if (v != null && alloc != null) {
                    return v.viewToModel(
                        x, y, alloc, biasReturn);
                }
            } catch (Throwable e) {
            }
        }
        return -1;
    }

    // updating model

    public void insertUpdate(
        DocumentEvent e, Shape a, ViewFactory f) {
        if (compatMode) {
            return;
        }
        layoutValid = false;
        sizeValid = false;
        borderFlag = false;
        anyFloat = false;
        super.insertUpdate(e, a, f);
    }

    public void removeUpdate(
        DocumentEvent e, Shape a, ViewFactory f) {
        layoutValid = false;
        sizeValid = false;
        borderFlag = false;
        anyFloat = false;
        setTopCalled = true;
        super.removeUpdate(e, a, f);
        setTopCalled = true;
    }

    protected void updateLayout(DocumentEvent.ElementChange ec, DocumentEvent e, Shape a) {
        borderFlag = false;
        anyFloat = false;
        layoutValid = false;
        sizeValid = false;
        super.updateLayout(ec, e, a);
    }

    public float getMaximumSpan(int axis) {
        if (this.getElement().getName().equals(decodeString("")) &&
            axis == View.X_AXIS && this.getContainer() != null &&
                this.getContainer() instanceof DocumentContainer &&
                ((DocumentContainer) this.getContainer()).isWidthLimited() &&
                super.getMaximumSpan(axis) >= this.getContainer().getWidth()) {
            return ((JViewport) this.getContainer().getParent()).
                getExtentSize().width - 10;
        }
        return super.getMaximumSpan(axis);
    }

    public float getBasePreferredSpan(int axis) {
        return super.getPreferredSpan(axis);
    }

    public float getPreferredSpan(int axis) {
        if (this.getElement().getName().equals(decodeString("")) &&
            axis == View.X_AXIS && this.getContainer() != null &&
                this.getContainer() instanceof DocumentContainer &&
                ((DocumentContainer) this.getContainer()).isWidthLimited() &&
                (float) super.getPreferredSpan(axis) >= (float) this.getContainer().getWidth()) {
            return ((JViewport) this.getContainer().getParent()).getExtentSize().
                width - 10;
        }
        return super.getPreferredSpan(axis);
    }

    boolean paddingCached = false;
    boolean paddingStyle = false;

    public boolean hasPaddingStyle() {
        if (!paddingCached) {
            paddingStyle = CssLayoutUtil.hasPaddingStyle(this, getStyleSheet());
            paddingCached = true;
        }
        return paddingStyle;
    }

    boolean backgroundCached = false;
    boolean backgroundStyle = false;

    public boolean hasBackgroundStyle() {
        if (!backgroundCached) {
            backgroundStyle = CssLayoutUtil.hasBackgroundStyle(this, getStyleSheet());
            backgroundCached = true;
        }
        return backgroundStyle;
    }

}
