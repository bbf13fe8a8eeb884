/*
 * Hosts a Swing form control inside an HTML document view and sizes, shows and paints it according
 * to the document's CSS. The spacing and positioning accessors hand this view to CssLayoutUtil.
 * createComponent builds the control, sometimes wrapping it in a panel driven by a ButtonCell kept
 * on the element's attributes. It then calls applyStyle, which sets font, colours, alignment and
 * preferred size and decides the needsLayout flag that the span methods consult. The span methods
 * combine explicit CSS width or height with cached margin, padding, border and spacing values,
 * which changedUpdate clears together with the style sheet's span cache entries for this element.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.FormView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.cells.BaseCell;
import obnotia.administration.renderers.cells.ButtonCell;

public class HtmlFormView extends FormView implements MarginView {
    /**
     * Component built by createComponent and read by paint, the span methods and createSnapshot;
     * it stays null until createComponent runs, and paint and createSnapshot return early while it
     * is null.
     */
    Component control;
    /**
     * Set to true when getExplicitWidth or getExplicitHeight resolves a length scaled by a font
     * size.
     */
    boolean usesFontRelativeSize = false;
    /**
     * Resolved view attributes from the document's style sheet, loaded lazily by getAttributes and
     * reloaded after changedUpdate sets attributesDirty.
     */
    AttributeSet cssAttributes;
    /**
     * Background painter kept between paints and replaced by paint whenever its attributes no
     * longer equal cssAttributes.
     */
    BackgroundRenderer renderer;

    public HtmlFormView(Element element) {
        super(element);
    }

    /**
     * The MarginView accessors from here to getPaddingRight pass this view to CssLayoutUtil and
     * return its result unchanged, computing it again on every call, unlike the cached span
     * getters further down.
     */
    public int getLeftSpacing() {
        return CssLayoutUtil.getLeftSpacing(this);
    }

    public int getRightSpacing() {
        return CssLayoutUtil.getRightSpacing(this);
    }

    public int getTopSpacing() {
        return CssLayoutUtil.getTopSpacing(this);
    }

    public int getBottomSpacing() {
        return CssLayoutUtil.getBottomSpacing(this);
    }

    public int getBorderTop() {
        return CssLayoutUtil.getBorderTop(this);
    }

    public int getBorderBottom() {
        return CssLayoutUtil.getBorderBottom(this);
    }

    public int computeMarginStart() {
        return CssLayoutUtil.marginStart(this);
    }

    public int computeMarginEnd() {
        return CssLayoutUtil.marginEnd(this);
    }

    public int getLeftMargin() {
        return CssLayoutUtil.computeLeftMargin(this);
    }

    public int getRightMargin() {
        return CssLayoutUtil.computeRightMargin(this);
    }

    public int getLeftPosition() {
        return CssLayoutUtil.horizontalShift(this);
    }

    public int getTopPosition() {
        return CssLayoutUtil.verticalShift(this);
    }

    public int getPaddingRight() {
        return CssLayoutUtil.rightPadding(this);
    }

    /**
     * These three checks also pass the HTML document's style sheet, so they need the document to
     * be an HTMLDocument.
     */
    public boolean isPositioned() {
        return CssLayoutUtil.isPositioned(this, getStyleSheet());
    }

    public boolean isRelative() {
        return CssLayoutUtil.isRelative(this, getStyleSheet());
    }

    public boolean isFloated() {
        return CssLayoutUtil.isFloating(this, getStyleSheet());
    }

    // a form control is never collapsed
    public boolean isCollapsed() {
        return false;
    }

    /**
     * Requires the document to implement RenderFlags, whose style sheet resolves the attributes.
     * Once loaded, the same set is returned on later calls until changedUpdate marks it dirty.
     */
    public AttributeSet getAttributes() {
        if (cssAttributes == null || attributesDirty) {
            cssAttributes = ((RenderFlags) getElement().getDocument()).getStyleSheet().getViewAttributes(this);
            attributesDirty = false;
        }
        return cssAttributes;
    }

    boolean pendingLayout = false;
    /**
     * Computed at the end of applyStyle. When true, the span methods use explicit sizes or the
     * enclosing box's width instead of the control's own size.
     */
    boolean needsLayout = false;

    /**
     * Any Throwable raised by the inherited submission is caught and dropped, so callers never see
     * a failed submit.
     */
    protected void submitData(String string) {
        try {
            super.submitData(string);
        } catch (Throwable e) {
        }
    }

    /**
     * Set by createComponent when the control is replaced by a panel bound to a ButtonCell. On the
     * X axis it makes the styled minimum and preferred spans use the control's preferred width,
     * and it makes getAlignment use the inherited Y alignment.
     */
    boolean wrapsButton = false;
    /**
     * Set by changedUpdate so the next getAttributes call reloads cssAttributes.
     */
    boolean attributesDirty = false;

    /**
     * Checks this view, then walks up through every ancestor to the root and stops at the first
     * hidden one. Ancestors with null attributes are skipped, and this view's style sheet is used
     * for all of them.
     */
    boolean isInHiddenView() {
        View view = this;
        if (CssLayoutUtil.isHidden(view, getStyleSheet()))
            return true;

        view = this.getParent();
        while (view != null) {
            if (view.getAttributes() != null
                    && CssLayoutUtil.isHidden(view, getStyleSheet()))
                return true;
            view = view.getParent();
        }

        return false;
    }

    boolean hasCustomBorder;

    /**
     * Paints only once the control sits in a parent that itself has a parent, meaning it has been
     * placed in a host component. Views under a hidden ancestor paint nothing. The background is
     * drawn first, then the inherited component painting, then the borders on top.
     */
    public void paint(Graphics g, Shape shape) {
        if (control == null)
            return;

        Component parent = control.getParent();
        if (parent == null)
            return;

        Container container = (Container) parent;
        if (container == null)
            return;

        Component hostComponent = parent.getParent();
        if (hostComponent == null) {
            return;
        }

        if (isInHiddenView()) {
            Container button = control.getParent();
            return;
        }

        if (renderer == null || !renderer.attributes.equals(cssAttributes))
            renderer = new BackgroundRenderer(cssAttributes, getStyleSheet(), this);

        // Casts the allocation to Rectangle, so callers must pass a Rectangle here.
        renderer.paintBackground(g, ((Rectangle) shape).x, ((Rectangle) shape).y, ((Rectangle) shape).width, ((Rectangle) shape).height, this);


        super.paint(g, shape);

        // Borders are drawn on a copy of the allocation, so changes made to it do not reach the
        // caller's shape.
        CssLayoutUtil.paintBorders(this, new Rectangle((Rectangle) shape), g);
    }

    /**
     * Sizes the control's parent container, not the control itself, to the allocation; for
     * example, Rectangle(10, 20, 80, 24) gives the parent bounds x 10, y 20, width 80, height 24.
     * Non-Rectangle shapes go through getBounds. control must be non-null.
     */
    public void updateComponentBounds(Graphics g, Shape shape) {
        Component childComponent = control.getParent();
        if (childComponent != null) {
            if (shape instanceof Rectangle) {
                Rectangle rect = (Rectangle) shape;

                childComponent.setBounds(rect.x, rect.y, rect.width, rect.height);
                return;
            }

            Rectangle rect = shape.getBounds();
            childComponent.setBounds(rect.x, rect.y, rect.width, rect.height);
        }
    }

    /**
     * Precedence: CSS width on X or CSS height on Y wins, with -1 meaning unset. Next, a hidden
     * parent or a hidden self gives 0. Next, matching input types and wrapped buttons give their
     * preferred span. Anything else gets the inherited maximum.
     */
    public float getStyledMaximumSpan(int axis) {
        StyleSheet styleSheet = ((RenderFlags) getElement().getDocument()).getStyleSheet();
        if (axis == X_AXIS) {
            float span = CssLayoutUtil.getCssWidth(styleSheet, this);
            if (span != -1)
                return span;
        }

        if (axis == Y_AXIS) {
            float span = CssLayoutUtil.getCssHeight(styleSheet, this);
            if (span != -1)
                return span;
        }

        if (getParent() != null
                && CssLayoutUtil.isHidden(getParent(), ((HTMLDocument) getElement().getDocument()).getStyleSheet())) {
            return 0;
        } else if (CssLayoutUtil.isHidden(this, ((HTMLDocument) getElement().getDocument()).getStyleSheet())) {
            return 0;
        }

        // The TYPE attribute is lower-cased before it is compared with each of three constants, so
        // the match ignores case.
        String controlType = (String) getElement().getAttributes().getAttribute(HTML.Attribute.TYPE);
        if ((controlType != null
                && ((controlType.toLowerCase().equals(decodeString("")))
                || (controlType.toLowerCase().equals(decodeString("")))
                || (controlType.toLowerCase().equals(decodeString(""))))) || wrapsButton) {
            super.getMaximumSpan(axis);
            return getPreferredSpan(axis);
        }

        return super.getMaximumSpan(axis);
    }

    /**
     * Same precedence as getStyledMaximumSpan. A wrapped button returns its control's preferred
     * width only on the X axis; on the Y axis it falls through to the inherited minimum.
     */
    public float getStyledMinimumSpan(int axis) {
        StyleSheet styleSheet = ((RenderFlags) getElement().getDocument()).getStyleSheet();
        if (axis == X_AXIS) {
            float span = CssLayoutUtil.getCssWidth(styleSheet, this);
            if (span != -1)
                return span;
        }
        if (axis == Y_AXIS) {
            float span = CssLayoutUtil.getCssHeight(styleSheet, this);
            if (span != -1)
                return span;
        }

        // && binds tighter than ||, so this reads as (parent present and hidden) or (this view
        // hidden).
        if (getParent() != null
                && CssLayoutUtil.isHidden(getParent(), ((HTMLDocument) getElement().getDocument()).getStyleSheet()) ||
                CssLayoutUtil.isHidden(this, ((HTMLDocument) getElement().getDocument()).getStyleSheet())) {
            return 0;
        }

        if (wrapsButton) {
            if (control != null) {
                if (axis == X_AXIS) {
                    return control.getPreferredSize().width;
                }
            }
        }

        return super.getMinimumSpan(axis);
    }

    /**
     * Hidden views take no room. On X, an explicit width is returned with padding and margin
     * added; for example, 100 + 8 + 4 = 112. Without one, the inherited size is used: on X it gets
     * padding, margin and top and bottom spacing added, so 60 + 8 + 4 + 2 + 2 = 76; on Y it gets
     * border and spacing added.
     */
    public float getPreferredSpan(int axis) {
        if (CssLayoutUtil.isHidden(this, getStyleSheet())) {
            return 0;
        }

        if (axis == X_AXIS) {
            float explicitWidth = getExplicitWidth();
            if (explicitWidth != -1) {
                explicitWidth += getPaddingSpan();
                explicitWidth += getMarginSpan();
                if (explicitWidth != -1) {
                    return explicitWidth;
                }
            }
        }

        // With no explicit width and layout required, the view fills the width of its grandparent
        // box once that box has a positive width; otherwise it falls through to the inherited
        // size.
        if (axis == X_AXIS && needsLayout) {
            float explicitWidth = getExplicitWidth();
            if (explicitWidth != -1)
                return explicitWidth + getPaddingSpan() + getMarginSpan() + getTopSpacing() + getBottomSpacing();

            View parent = this.getParent();
            if (parent != null) {
                parent = this.getParent().getParent();
                if (parent != null) {
                    parent = this.getParent().getParent();
                    if (parent instanceof BoxView) {
                        if (((BoxView) getParent().getParent()).getWidth() > 0)
                            return ((BoxView) getParent().getParent()).getWidth();
                    }
                }
            }
        }

        float preferredSpan;
        // When layout is required, an explicit height is used with border and spacing added; for
        // example, height 30, border 2 and spacing 4 give 36.
        if (axis == Y_AXIS
                && needsLayout) {
            preferredSpan = getExplicitHeight();
            if (preferredSpan != -1) {
                return preferredSpan + getBorderSpan() + getSpacingSpan();
            }

            preferredSpan = super.getPreferredSpan(axis);
        } else
            preferredSpan = super.getPreferredSpan(axis);

        // Reached whenever no explicit value returned above; both axes add their extras to the
        // inherited span.
        if (axis == Y_AXIS)
            preferredSpan += getBorderSpan() + getSpacingSpan();

        if (axis == X_AXIS)
            preferredSpan += getPaddingSpan() + getMarginSpan() + getTopSpacing() + getBottomSpacing();

        return preferredSpan;
    }


    boolean suppressRepaint;

    /**
     * Same precedence as getStyledMinimumSpan, but it falls back to the inherited preferred span,
     * which does not include the padding and margin this class's getPreferredSpan adds.
     */
    public float getStyledPreferredSpan(int axis) {
        StyleSheet styleSheet = ((RenderFlags) getElement().getDocument()).getStyleSheet();
        if (axis == X_AXIS) {
            float span = CssLayoutUtil.getCssWidth(styleSheet, this);
            if (span != -1)
                return span;
        }

        if (axis == Y_AXIS) {
            float span = CssLayoutUtil.getCssHeight(styleSheet, this);
            if (span != -1)
                return span;
        }

        if (getParent() != null
                && CssLayoutUtil.isHidden(getParent(), ((HTMLDocument) getElement().getDocument()).getStyleSheet())) {
            return 0;
        } else if (CssLayoutUtil.isHidden(this, ((HTMLDocument) getElement().getDocument()).getStyleSheet())) {
            return 0;
        }

        if (wrapsButton) {
            if (control != null) {
                if (axis == X_AXIS) {
                    return control.getPreferredSize().width;
                }
            }
        }

        return super.getPreferredSpan(axis);
    }


    /**
     * A change to the element invalidates the resolved attributes, the four cached spans and this
     * element's entries in the CachingStyleSheet span maps, and all of this runs before the
     * superclass handles the event. The document's style sheet must be a CachingStyleSheet.
     */
    public void changedUpdate(DocumentEvent e, Shape a, ViewFactory f) {
        attributesDirty = true;
        marginCached = paddingCached = borderCached = spacingCached = false;

        HashMap minimumSpans = ((CachingStyleSheet) ((RenderFlags) getDocument()).getStyleSheet()).minimumSpans;
        HashMap maximumSpans = ((CachingStyleSheet) ((RenderFlags) getDocument()).getStyleSheet()).maximumSpans;
        HashMap preferredSpans = ((CachingStyleSheet) ((RenderFlags) getDocument()).getStyleSheet()).preferredSpans;

        // Keys are the element's hashCode in decimal text; for example, hash 12345 gives key
        // "12345". Elements sharing a hash also share entries.
        preferredSpans.remove(new StringBuffer().append(getElement().hashCode()).append("").toString());
        maximumSpans.remove(new StringBuffer().append(getElement().hashCode()).append("").toString());
        minimumSpans.remove(new StringBuffer().append(getElement().hashCode()).append("").toString());

        super.changedUpdate(e, a, f);
    }

    boolean ignoreNextUpdate = false;

    /**
     * One input type gets a PreferredSizeButton labelled with the VALUE attribute (empty when it
     * is absent) and sharing the element's ButtonModel when one is stored. That path returns
     * early, so wrapsButton stays false and the margin and checkbox adjustments further down are
     * skipped.
     */
    protected Component createComponent() {
        AttributeSet set = getElement().getAttributes();
        String type = (String) set.getAttribute(HTML.Attribute.TYPE);
        Object mreg = set.getAttribute(StyleConstants.ModelAttribute);
        if ((type != null) && type.toLowerCase().equals(decodeString(""))) {
            String value = (String) set.getAttribute(HTML.Attribute.VALUE);
            if (value == null) {
                value = "";
            }
            JButton button = new PreferredSizeButton(this, value);
            if (mreg != null) {
                button.setModel((ButtonModel) mreg);
            }
            control = button;
            applyStyle(button);

            if (isInHiddenView()) {
                control.setVisible(false);
            }

            return control;
        }

        // Every other type starts from the control the superclass builds.
        Component control = super.createComponent();

        Element elem = getElement();
        String className = (String) elem.getAttributes().getAttribute(HTML.Attribute.CLASS);
        String controlValue = (String) elem.getAttributes().getAttribute(HTML.Attribute.VALUE);
        String stringVal = (String) elem.getAttributes().getAttribute(decodeString(""));

        // When both the class and a custom attribute match, the control is replaced by a
        // transparent AlignedPanel with a centred FlowLayout and no gaps, and a cell draws the
        // button inside it.
        if (className != null && className.equals(decodeString(""))
                && stringVal != null && stringVal.equals(decodeString(""))) {
            wrapsButton = true;
            Component originalControl = control;
            BaseCell cell = null;

            RenderFlags document = (RenderFlags) elem.getDocument();
            MutableAttributeSet attr = (MutableAttributeSet) elem.getAttributes();

            try {
                control = new AlignedPanel(this);
                ((JPanel) control).setOpaque(false);
                ((JPanel) control).setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
                Object attachedObj = attr.getAttribute(decodeString(""));
                // The first creation makes a ButtonCell whose text is looked up in
                // HtmlEditor.buttonTexts by the VALUE attribute, and disables it when the host
                // editor pane is not editable. Later creations rebind the cell already stored on
                // the element, so the cell survives re-creating the view.
                if (attachedObj == null) {
                    cell = new ButtonCell();
                    cell.setText((String) HtmlEditor.buttonTexts.get((String) attr.getAttribute(HTML.Attribute.VALUE)));
                    cell.setElement(elem);
                    if (getContainer() != null
                            && getContainer() instanceof JEditorPane
                            && !(((JEditorPane) getContainer()).isEditable()))
                        cell.setEnabled(false);
                    cell.setComponent(control);
                } else {
                    cell = (ButtonCell) attr.getAttribute(decodeString(""));
                    cell.bindComponent(control);
                }

            } catch (Throwable e) {
                // If building the panel fails, the superclass control is kept. It is cast to
                // JButton, stripped of margin, border and content fill, and driven by a plain
                // BaseCell instead.
                e.printStackTrace();
                if (originalControl != null) {
                    JButton b = (JButton) originalControl;
                    b.setHorizontalTextPosition(JButton.CENTER);
                    b.setVerticalTextPosition(JButton.BOTTOM);
                    b.setMargin(new Insets(0, 0, 0, 0));
                    b.setBorderPainted(false);
                    b.setContentAreaFilled(false);
                    b.setBorder(null);

                    cell = new BaseCell();
                    cell.setText((String) HtmlEditor.buttonTexts.get((String) attr.getAttribute(HTML.Attribute.VALUE)));
                    cell.setElement(elem);
                    control = originalControl;
                    cell.setComponent(control);
                    ((JButton) control).setText(decodeString(""));
                }
            }

            // The cell is stored in the element's own attribute set, where the rebinding branch
            // above finds it the next time the component is created. Failures here are printed and
            // do not stop the control from being returned.
            if (cell != null) {
                try {
                    document.endUpdate();
                    document.beginUpdate();
                    attr.addAttribute(decodeString(""), cell);
                    document.endUpdate();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // Styling applies to whichever control survived, panel or button, and the field is set
        // only now, so everything above worked on the local variable.
        applyStyle(control);
        this.control = control;


        // Buttons lose their insets, and checkboxes also lose their border.
        if (this.control instanceof AbstractButton) {
            ((AbstractButton) (this.control)).setMargin(new Insets(0, 0, 0, 0));
            if (this.control instanceof JCheckBox)
                ((AbstractButton) (this.control)).setBorder(null);
        }

        // A control under a hidden ancestor is still returned so the host can place it, but it is
        // made invisible.
        if (!isInHiddenView()) {
            return control;
        }

        if (this.control != null) {
            this.control.setVisible(false);
        }

        return control;
    }

    /**
     * On Y, unwrapped controls use the alignment computed by applyStyle. For wrapped buttons the Y
     * case falls through into default and returns the inherited alignment, and X always uses the
     * inherited value.
     */
    public float getAlignment(int axis) {

        switch (axis) {
            case Y_AXIS:
                if (!wrapsButton)
                    return alignment;

            default:
                return super.getAlignment(axis);
        }
    }

    /**
     * Stays 0 until applyStyle runs. applyStyle then sets 1 by default, 0 for three vertical-align
     * values and 0.5 for one other.
     */
    float alignment = 0;

    /**
     * Font and foreground come from the resolved attributes, and on each branch that is reached
     * the control is left with no background and not opaque, so the background painted by paint
     * shows through. A control that is not a JComponent makes the casts throw, and the silent
     * catch then skips the rest, including the preferred size.
     */
    void applyStyle(Component control) {
        try {
            StyleSheet css = ((RenderFlags) getElement().getDocument()).getStyleSheet();
            AttributeSet a = getAttributes();
            if (a != null) {
                control.setFont(getStyleSheet().getFont(a));
                Color fg = getStyleSheet().getForeground(a);
                if (fg != null) {
                    control.setForeground(getStyleSheet().getForeground(a));
                }
                Color bg = getStyleSheet().getBackground(a);

                alignment = 1;
                Object align = a.getAttribute(CSS.Attribute.VERTICAL_ALIGN);
                if (align != null) {
                    String valign = align.toString();
                    if (decodeString("").equals(valign) || decodeString("").equals(valign)
                            || decodeString("").equals(valign))
                        alignment = 0;
                    else if (decodeString("").equals(valign))
                        alignment = 0.5f;

                    control.setBackground(null);
                    ((JComponent) control).setOpaque(false);
                } else {
                    control.setBackground(null);
                    ((JComponent) control).setOpaque(false);
                }
            } else {
                control.setBackground(null);
                ((JComponent) control).setOpaque(false);
            }

            // A positive explicit size replaces only its own dimension; for example, width 120
            // with a preferred size of 80x22 gives 120x22.
            float explicitWidth = getExplicitWidth();
            float explicitHeight = getExplicitHeight();

            if (explicitWidth > 0)
                ((JComponent) control).setPreferredSize(
                        new Dimension((int) explicitWidth, control.getPreferredSize().height));

            if (explicitHeight > 0)
                ((JComponent) control).setPreferredSize(
                        new Dimension(control.getPreferredSize().width, (int) explicitHeight));


        } catch (Throwable e) {
        }

        // Runs even if the styling above threw. Layout is required only when CssLayoutUtil says so
        // and the control is not checked, positioned or floating.
        needsLayout = CssLayoutUtil.requiresLayout(this, getStyleSheet());
        if (!needsLayout)
            return;

        if (isChecked()) {
            needsLayout = false;
        }

        if (CssLayoutUtil.isPositioned(this, getStyleSheet())
                || CssLayoutUtil.isFloating(this, getStyleSheet())) {
            needsLayout = false;
        }
    }

    /**
     * True only when the TYPE attribute is present and equals one constant, ignoring case.
     */
    public boolean isTypeDefined() {
        Object attr = getElement().getAttributes().getAttribute(HTML.Attribute.TYPE);
        if (attr == null)
            return false;

        attr = getElement().getAttributes().getAttribute(HTML.Attribute.TYPE);
        return attr.toString().equalsIgnoreCase(decodeString(""));
    }

    /**
     * The element's own attribute is checked first, and a defined value equal to the constant
     * returns true at once. Otherwise the resolved view attribute decides, and it gives false when
     * absent.
     */
    public boolean isSelected() {
        Object selected = getElement().getAttributes().getAttribute(decodeString(""));
        if (selected != null) {
            if (getElement().getAttributes().isDefined(decodeString(""))) {
                selected = getElement().getAttributes().getAttribute(decodeString(""));
                if (selected.equals(decodeString("")))
                    return true;
                else
                    selected = this.getAttributes().getAttribute(decodeString(""));
            } else
                selected = this.getAttributes().getAttribute(decodeString(""));
        } else
            selected = this.getAttributes().getAttribute(decodeString(""));

        if (selected == null)
            return false;

        selected = this.getAttributes().getAttribute(decodeString(""));

        boolean retVal = (selected.equals(decodeString("")));

        return retVal;
    }

    
    /**
     * Same lookup order as isSelected. applyStyle uses it to switch off needsLayout for checked
     * controls.
     */
    public boolean isChecked() {
        Object selected = getElement().getAttributes().getAttribute(decodeString(""));
        if (selected != null) {
            if (getElement().getAttributes().isDefined(decodeString(""))) {
                selected = getElement().getAttributes().getAttribute(decodeString(""));
                if (selected.equals(decodeString("")))
                    return true;
                else
                    selected = this.getAttributes().getAttribute(decodeString(""));
            } else
                selected = this.getAttributes().getAttribute(decodeString(""));
        } else
            selected = this.getAttributes().getAttribute(decodeString(""));

        if (selected == null)
            return false;

        selected = this.getAttributes().getAttribute(decodeString(""));

        boolean retVal = (selected.equals(decodeString("")));

        return retVal;
    }
    
    int cachedRowIndex = 0;
    int cachedColumnIndex = 0;
    int cachedCellIndex = 0;
    int cachedSpan = 0;

    /**
     * Resizes the live control to its preferred size and prints it into an ARGB image of that
     * size, returning null when there is no control. A zero preferred width or height makes the
     * BufferedImage constructor throw IllegalArgumentException.
     */
    public Image createSnapshot() {
        if (control == null)
            return null;

        control.setSize(control.getPreferredSize());

        int w = control.getSize().width;
        int h = control.getSize().height;

        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        control.print(g);

        return image;
    }

    /**
     * Requires the document to be an HTMLDocument; the cast fails otherwise.
     */
    protected StyleSheet getStyleSheet() {
        HTMLDocument doc = (HTMLDocument) getDocument();
        return doc.getStyleSheet();
    }

    /**
     * Follows the same precedence as getPreferredSpan. One difference is that on Y, with layout
     * required, the explicit height is returned without border or spacing: height 30 gives a
     * maximum of 30, while the preferred span with border 2 and spacing 4 is 36.
     */
    public float getMaximumSpan(int axis) {
        if (CssLayoutUtil.isHidden(this, getStyleSheet())) {
            return 0;
        }

        if (axis == X_AXIS) {
            float explicitWidth = getExplicitWidth();
            if (explicitWidth != -1) {
                explicitWidth += getPaddingSpan();
                explicitWidth += getMarginSpan();
                if (explicitWidth != -1) {
                    return explicitWidth;
                }
            }
        }

        if (axis == X_AXIS && needsLayout) {
            float explicitWidth = getExplicitWidth();
            if (explicitWidth != -1)
                return explicitWidth + getPaddingSpan() + getMarginSpan() + getTopSpacing() + getBottomSpacing();

            View parent = this.getParent();
            if (parent != null) {
                parent = this.getParent().getParent();
                if (parent != null) {
                    parent = this.getParent().getParent();
                    if (parent instanceof BoxView) {
                        if (((BoxView) getParent().getParent()).getWidth() > 0)
                            return ((BoxView) getParent().getParent()).getWidth();
                    }
                }
            }
        }

        if (axis == Y_AXIS && needsLayout) {
            float explicitHeight = getExplicitHeight();
            if (explicitHeight != -1)
                return explicitHeight;
        }

        // inside a cell, take the span the enclosing view assigned to that cell
        if (axis == X_AXIS && needsLayout) {
            // Needs three levels of ancestors above this view. Positioned and floating controls
            // keep their own size.
            if (!CssLayoutUtil.isPositioned(this, ((RenderFlags) getElement().getDocument()).getStyleSheet())
                    && !CssLayoutUtil.isFloating(this, ((RenderFlags) getElement().getDocument()).getStyleSheet())
                    && getParent().getParent().getParent() instanceof CssBlockView) {
                View cellView = CssLayoutUtil.findCellView(this);
                if (cellView != null && cellView.getParent() != null)
                    return ((CssBlockView) cellView.getParent()).getSpan(X_AXIS, CssLayoutUtil.indexInParent(cellView));
            }
        }

        // Same extras as getPreferredSpan: border and spacing on Y; padding, margin and top and
        // bottom spacing on X.
        float maximumSpan = super.getMaximumSpan(axis);

        if (axis == Y_AXIS)
            maximumSpan += getBorderSpan() + getSpacingSpan();

        if (axis == X_AXIS)
            maximumSpan += getPaddingSpan() + getMarginSpan() + getTopSpacing() + getBottomSpacing();

        return maximumSpan;
    }

    /**
     * A weight of 1 on both axes lets box layouts stretch or shrink this view between its minimum
     * and maximum spans, instead of holding it at its preferred span.
     */
    public int getResizeWeight(int axis) {
        return 1;
    }

    /**
     * Results of the four span getters below, each valid while its flag is true; changedUpdate
     * clears all four flags.
     */
    int cachedMarginSpan = 0;
    int cachedPaddingSpan = 0;
    int cachedBorderSpan = 0;
    int cachedSpacingSpan = 0;

    boolean paddingCached;
    boolean borderCached;
    boolean marginCached;
    boolean spacingCached = false;

    /**
     * The value combines the view-based amount with the attribute-based amount; for example, 4 + 2
     * = 6, which is kept until changedUpdate.
     */
    public int getMarginSpan() {
        if (!marginCached) {
            cachedMarginSpan = CssLayoutUtil.getMarginSpan(this) + CssLayoutUtil.getMarginAttributeSpan(getAttributes(), getElement());
            marginCached = true;
        }

        return cachedMarginSpan;
    }

    public int getPaddingSpan() {
        if (!paddingCached) {
            cachedPaddingSpan = CssLayoutUtil.getPaddingSpan(this) + CssLayoutUtil.getPaddingAttributeSpan(getAttributes(), getElement());
            paddingCached = true;
        }

        return cachedPaddingSpan;
    }

    public int getBorderSpan() {
        if (!borderCached) {
            cachedBorderSpan = CssLayoutUtil.getBorderSpan(this) + CssLayoutUtil.getBorderAttributeSpan(getAttributes(), getElement());
            borderCached = true;
        }

        return cachedBorderSpan;
    }

    public int getSpacingSpan() {
        if (!spacingCached) {
            cachedSpacingSpan = CssLayoutUtil.getSpacingSpan(this) + CssLayoutUtil.getSpacingAttributeSpan(getAttributes(), getElement());
            spacingCached = true;
        }

        return cachedSpacingSpan;
    }

    /**
     * A CSS width wins. Otherwise a string is looked up first in the element's own attributes,
     * then in the resolved set, first under a custom key and then under CssProperty.WIDTH. The
     * string is used only if some key is defined in either set, and -1 means no explicit width.
     */
    public float getExplicitWidth() {
        float calcSpan = CssLayoutUtil.getCssWidth(getStyleSheet(), this);
        if (calcSpan != -1)
            return calcSpan;

        AttributeSet staticAs = getElement().getAttributes();

        String spanStr = (String) staticAs.getAttribute(decodeString(""));
        AttributeSet as = getAttributes();
        if (spanStr == null)
            spanStr = (String) as.getAttribute(decodeString(""));
        if (spanStr == null)
            spanStr = (String) staticAs.getAttribute(CssProperty.WIDTH);
        if (spanStr == null)
            spanStr = (String) as.getAttribute(CssProperty.WIDTH);

        boolean hasValue = spanStr != null;
        boolean hasDefined = staticAs.isDefined(decodeString("")) || as.isDefined(decodeString("")) ||
                as.isDefined(CssProperty.WIDTH) || staticAs.isDefined(CssProperty.WIDTH);

        if (!(hasValue & hasDefined))
            return -1;

        // The first relative form scales this view's font size; for example, a factor of 2.5 with
        // a 12-point font gives 30. The second form scales the root view's font size and gives -1
        // when there is no host editor pane.
        if (spanStr != null) {
            if (spanStr.indexOf(decodeString("")) != -1) {
                if (spanStr.indexOf(decodeString("")) == -1) {
                    float fsv = CssLayoutUtil.parseRelativeLength(spanStr);
                    if (fsv != -1) {
                        Font f = getStyleSheet().getFont(getAttributes());
                        int defaultSpan = (int) (f.getSize() * fsv);
                        usesFontRelativeSize = true;
                        return defaultSpan;
                    } else
                        return -1;
                }
            }
            if (spanStr.indexOf(decodeString("")) != -1) {
                float fsv = CssLayoutUtil.parseRelativeLength(spanStr);
                if (fsv != -1) {
                    if (getContainer() != null) {
                        View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
                        int defaultSpan = (int) (getStyleSheet().getFont(rootView.getAttributes()).getSize() * fsv);
                        usesFontRelativeSize = true;
                        return defaultSpan;
                    }
                }
                return -1;
            }
        }

        if (spanStr == null)
            return -1;

        if (spanStr.indexOf("") == -1)
            return -1;

        // The number before the marker is used as a percentage. Inside a CssBlockView parent,
        // content width 400 at 50 gives 200, minus padding 8, margin 4, spacing 2 + 2 and parent
        // padding 5 + 5, which leaves 174. A grandparent block instead subtracts its insets and a
        // further 2, and a parse failure gives -1.
        try {
            spanStr = spanStr.substring(0, spanStr.indexOf(""));

            float percentage = Float.parseFloat(spanStr);
            if (percentage == -1)
                return -1;

            if (getParent() instanceof CssBlockView) {
                return (int) (((CssBlockView) getParent()).getContentWidth() * percentage / 100) - getPaddingSpan()
                        - getMarginSpan() - getTopSpacing() - getBottomSpacing()
                        - ((CssBlockView) getParent()).getPaddingLeft() - ((CssBlockView) getParent()).getPaddingRight();
            }

            if (!(getParent().getParent() instanceof CssBlockView)) {
                return -1;
            }

            CssBlockView container = (CssBlockView) getParent().getParent();
            return (int) (container.getWidth() * percentage / 100) - getPaddingSpan() - getMarginSpan()
                    - getTopSpacing() - getBottomSpacing() - container.getLeftInset() - container.getRightInset() - 2;

        } catch (Throwable e) {
        }

        return -1;
    }

    /**
     * A CSS height parsed by CssLayoutUtil wins. Otherwise the lookup order matches
     * getExplicitWidth, but the custom key counts as defined only on the element's own attributes
     * and only when a string was found, while HEIGHT counts on either set.
     */
    public float getExplicitHeight() {
        AttributeSet as = getAttributes();
        float calcSpan = -1;
        if (CssLayoutUtil.getCssAttribute(getStyleSheet(), as, CSS.Attribute.HEIGHT) != null) {
            calcSpan = CssLayoutUtil.parseLength(CssLayoutUtil.getCssAttribute(getStyleSheet(), as, CSS.Attribute.HEIGHT).toString());
            if (calcSpan != -1)
                return calcSpan;
        }

        AttributeSet staticAs = getElement().getAttributes();
        String spanStr = (String) staticAs.getAttribute(decodeString(""));
        if (spanStr == null)
            spanStr = (String) as.getAttribute(decodeString(""));
        if (spanStr == null)
            spanStr = (String) staticAs.getAttribute(CssProperty.HEIGHT);
        if (spanStr == null)
            spanStr = (String) as.getAttribute(CssProperty.HEIGHT);

        boolean hasDefined = spanStr != null && staticAs.isDefined(decodeString(""));
        hasDefined = hasDefined || as.isDefined(CssProperty.HEIGHT) || staticAs.isDefined(CssProperty.HEIGHT);

        if (!hasDefined)
            return -1;

        if (spanStr != null) {
            if (spanStr.indexOf(decodeString("")) != -1) {
                if (spanStr.indexOf(decodeString("")) == -1) {
                    float fsv = CssLayoutUtil.parseRelativeLength(spanStr);
                    if (fsv != -1) {
                        Font f = getStyleSheet().getFont(as);
                        int defaultSpan = (int) (f.getSize() * fsv);
                        usesFontRelativeSize = true;
                        return defaultSpan;
                    } else
                        return -1;
                }
            }
            if (spanStr.indexOf(decodeString("")) != -1) {
                float fsv = CssLayoutUtil.parseRelativeLength(spanStr);
                if (fsv != -1) {
                    if (getContainer() != null) {
                        View rootView = ((JEditorPane) getContainer()).getUI().getRootView((JEditorPane) getContainer());
                        int defaultSpan = (int) (getStyleSheet().getFont(rootView.getAttributes()).getSize() * fsv);
                        usesFontRelativeSize = true;
                        return defaultSpan;
                    }
                }
                return -1;
            }
        }

        if (spanStr == null)
            return -1;

        if (spanStr.indexOf("") == -1)
            return -1;

        // The percentage applies to the grandparent's height, and only when the parent is a
        // BoxView; for example, height 300 at 20 gives 60.
        try {
            spanStr = spanStr.substring(0, spanStr.indexOf(""));
            float percentage = Float.parseFloat(spanStr);
            if (percentage == -1)
                return -1;

            if (!(getParent() instanceof BoxView))
                return -1;

            float height = ((BoxView) getParent().getParent()).getHeight();
            return (int) (height * percentage / 100);

        } catch (Throwable e) {
        }

        return -1;
    }

    /**
     * The control is never split. A length of at least the preferred span is a good break point
     * and anything shorter is a bad one; for example, preferred 76 with length 80 is good, and
     * with length 70 is bad.
     */
    public int getBreakWeight(int axis, float pos, float len) {
        float pref = getPreferredSpan(axis);
        if (len >= pref) {
            return GoodBreakWeight;
        }
        return BadBreakWeight;
    }

    boolean suppressNextRepaint;

    // XOR decoder
    private static String decodeString(String s) {
        char[] v = s.toCharArray();
        int i = 0;
        while (i < v.length) {
            v[i] ^= "sgf\u00129".charAt(i % 5);
            i++;
        }
        return new String(v);
    }

}
