/*
 * Hosts a nested HtmlEditor as the Swing component for one document element, sized only by the
 * element's declared width and height. Each span method looks for a CSS width or height through
 * the style sheet of the document, which must be a RenderFlags. If there is none, it parses the
 * HTML WIDTH or HEIGHT attribute, and if there is still none it reports 0. Minimum, preferred and
 * maximum spans are computed the same way, so layout gives the view a fixed box. When the element
 * carries a SRC attribute, createComponent queues an ImageLoadTask on the event thread after
 * building the editor.
 */
package obnotia.administration.renderers;

import java.awt.Component;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

/**
 * A HTML component view.
 */
public class HtmlComponentView extends ComponentView {

    /**
     * The attribute set.
     */
    AttributeSet attributes;

    /**
     * The HTML pane.
     */
    HtmlEditor pane;

    /**
     * Creates a HTML component view.
     * @param elem the element.
     */
    public HtmlComponentView(Element elem) {
        super(elem);
    }

    /**
     * Attribute access.
     */
    public AttributeSet getAttributes() {
        // The style sheet result is not stored in the field, so while the field stays null every
        // call asks the style sheet again.
        if (attributes == null) {
            // No attributes are set, so the style sheet supplies them.
            return ((RenderFlags) this.getElement().getDocument()).getStyleSheet().getViewAttributes(this);
        }
        return attributes;
    }

    /**
     * Max span.
     */
    public float getMaximumSpan(int axis) {
        try {
            // The X axis uses width and the Y axis uses height, with the same fallback order for
            // both.
            if ((axis == View.X_AXIS)) {
                float cssWidth = CssLayoutUtil.getCssWidth(((RenderFlags) getElement().getDocument()).getStyleSheet(), this);
                // A value of -1 from getCssWidth means no CSS width applies; then an HTML
                // attribute such as width="120" is parsed with parseLength.
                if (cssWidth == -1.0F) {
                    Object widthAttr = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
                    if (widthAttr != null) {
                        widthAttr = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
                        cssWidth = CssLayoutUtil.parseLength(widthAttr.toString());
                    }
                }
                // If the value is still -1, because there is no width or parseLength returned -1,
                // the span is 0.
                return cssWidth == -1.0F ? 0 : cssWidth;
            } else if ((axis == View.Y_AXIS)) {
                // Height follows the same order: CSS height first, then the HTML HEIGHT attribute,
                // then 0.
                float cssHeight = CssLayoutUtil.getCssHeight(((RenderFlags) getElement().getDocument()).getStyleSheet(), this);
                if (cssHeight == -1.0F) {
                    Object heightAttr = getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT);
                    if (heightAttr != null) {
                        heightAttr = getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT);
                        cssHeight = CssLayoutUtil.parseLength(heightAttr.toString());
                    }
                }
                return cssHeight == -1.0F ? 0 : cssHeight;
            }
            // Axis values other than X_AXIS and Y_AXIS give a span of 0.
            return 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Preferred span.
     */
    public float getPreferredSpan(int axis) {
        // The computation matches getMaximumSpan, so the preferred span equals the maximum span
        // and the view never stretches.
        try {
            if (axis == View.X_AXIS) {
                float cssWidth = CssLayoutUtil.getCssWidth(((RenderFlags) getElement().getDocument()).getStyleSheet(), this);
                if (cssWidth == -1.0F) {
                    Object widthAttr = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
                    if (widthAttr != null) {
                        widthAttr = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
                        cssWidth = CssLayoutUtil.parseLength(widthAttr.toString());
                    }
                }
                return cssWidth == -1.0F ? 0 : cssWidth;
            } else if (axis == View.Y_AXIS) {
                float cssHeight = CssLayoutUtil.getCssHeight(((RenderFlags) getElement().getDocument()).getStyleSheet(), this);
                if (cssHeight == -1.0F) {
                    Object heightAttr = getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT);
                    if (heightAttr != null) {
                        heightAttr = getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT);
                        cssHeight = CssLayoutUtil.parseLength(heightAttr.toString());
                    }
                }
                return cssHeight == -1.0F ? 0 : cssHeight;
            }
            return 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Min span.
     */
    public float getMinimumSpan(int axis) {
        // The minimum also equals the preferred span, which fixes the box size on both axes.
        try {
            if (axis == View.X_AXIS) {
                float cssWidth = CssLayoutUtil.getCssWidth(((RenderFlags) getElement().getDocument()).getStyleSheet(), this);
                if (cssWidth == -1.0F) {
                    Object widthAttr = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
                    if (widthAttr != null) {
                        widthAttr = getElement().getAttributes().getAttribute(HTML.Attribute.WIDTH);
                        cssWidth = CssLayoutUtil.parseLength(widthAttr.toString());
                    }
                }
                return cssWidth == -1.0F ? 0 : cssWidth;
            } else if (axis == View.Y_AXIS) {
                float cssHeight = CssLayoutUtil.getCssHeight(((RenderFlags) getElement().getDocument()).getStyleSheet(), this);
                if (cssHeight == -1.0F) {
                    Object heightAttr = getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT);
                    if (heightAttr != null) {
                        heightAttr = getElement().getAttributes().getAttribute(HTML.Attribute.HEIGHT);
                        cssHeight = CssLayoutUtil.parseLength(heightAttr.toString());
                    }
                }
                return cssHeight == -1.0F ? 0 : cssHeight;
            }
            return 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Component creation.
     */
    protected Component createComponent() {
        // The pane field is overwritten each time ComponentView asks for a new component.
        pane = new HtmlEditor(false, false, false, false);
        // With the border removed, the editor fills the box from the span methods without an extra
        // frame.
        pane.getEditorComponent().setBorder(null);
        // Only elements with a SRC attribute trigger a load; other elements get an empty editor.
        if (getElement().getAttributes().getAttribute(HTML.Attribute.SRC) != null) {
            /* Load the source later on the event thread. */
            try {
                // The task runs after the current event is handled, by which time pane is set and
                // this component has been returned to ComponentView.
                SwingUtilities.invokeLater(new ImageLoadTask(this));
            } catch (Throwable ignored) {
            }
        }
        return pane;
    }
}
