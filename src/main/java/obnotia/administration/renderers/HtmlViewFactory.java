/*
 * Chooses the Swing view that renders each element of an HTML document, acting as the factory an
 * HTMLEditorKit calls. create reads the element's tag, turns hidden elements into placeholders,
 * then picks between two tag-to-view mappings according to two system property values and
 * PropertyRegistry. After those comes a shared mapping for tables, head elements, spans, comments,
 * unknown tags and form controls. Unknown tags are resolved through PropertyRegistry's flag and
 * string maps. Anything left unmatched goes to the inherited HTMLFactory, and any failure there
 * becomes a PlaceholderView.
 */
package obnotia.administration.renderers;

import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.InlineView;

public class HtmlViewFactory extends HTMLEditorKit.HTMLFactory {

    boolean pending = false;
    View view;
    /**
     * While this is true, isHidden reports every element as visible and CssLayoutUtil is not
     * consulted.
     */
    boolean displayed = true;
    boolean hidden = false;

    Vector views = new Vector();

    public HtmlViewFactory() {
        super();
    }

    /**
     * Returns CssLayoutUtil's verdict only when displayed is false; otherwise the answer is false.
     */
    boolean isHidden(Element el) {
        if(!displayed) 
            return CssLayoutUtil.isHidden(el);
        return false;
    }

    private void appendWrapper() {
        View currentView = view;
        if (currentView == null) {
            return;
        }
        currentView = view.getParent();

        TableBorderView wrapper = new TableBorderView(view.getElement(), view, true);
        view.append(wrapper);
    }

    /**
     * Creates a view from an element.
     *
     * @param element the element
     * @return the view
     */
    public View create(Element element) {

        // Tag identity comes from the NameAttribute; when it is not an HTML.Tag (null included),
        // every tag mapping is skipped and the element goes straight to the inherited factory at
        // the end.
        Object o = element.getAttributes().getAttribute(StyleConstants.NameAttribute);

        String osn = null;
        String osv = null;
        // A failure reading either property leaves both values null, which rules out both
        // property-dependent mappings below, so only the shared mapping and the inherited factory
        // apply.
        try {
            osn = System.getProperty(decode(""));
            osv = System.getProperty(decode(""));
        } catch (Throwable t) {
        }

        if (o instanceof HTML.Tag) {
            HTML.Tag kind = (HTML.Tag) o;

            // The hidden check runs before any tag test, so a hidden element of any kind, tables
            // and form controls included, becomes a placeholder.
            if (isHidden(element)) {
                return new PlaceholderView(element);
            }

            // FORM maps to a vertical CssBlockView here, before the property checks, whatever the
            // property values are.
            if (kind == HTML.Tag.FORM) {
                return new CssBlockView(element, View.Y_AXIS);
            } else if (kind == HTML.Tag.OBJECT || kind == HTML.Tag.APPLET) {
                // An OBJECT or APPLET whose named attribute matches the compared text, case
                // ignored, becomes an ObjectComponentView; any other one, including one lacking
                // the attribute, becomes an AppletView.
                Object prop = element.getAttributes().getAttribute(decode(""));
                if (prop != null && prop.toString().equalsIgnoreCase(decode(""))) {
                    return new ObjectComponentView(element);
                }
                return new AppletView(element);
            } else if (kind == HTML.Tag.IMG) {
                return new ImageView(element);
            }

            // The set of views used depends on the system properties read above
            if (osn != null && osv != null && !osn.startsWith(decode("")) && PropertyRegistry.enabled) {
                // Within this mapping, a tag that matches no case falls out of the chain to the
                // shared mapping below instead of returning.
                if (kind == HTML.Tag.IMPLIED) {
                    // The white-space value is cast to String; when it is absent or differs from
                    // the compared value, the implied paragraph gets CSS paragraph layout,
                    // otherwise the inherited factory's default view.
                    String ws = (String) element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if (ws == null || !ws.equals(decode(""))) {
                        return new CssParagraphView(element);
                    } else {
                        return super.create(element);
                    }

                } else if (kind == HTML.Tag.P ||
                    kind == HTML.Tag.H1 ||
                    kind == HTML.Tag.H2 ||
                    kind == HTML.Tag.H3 ||
                    kind == HTML.Tag.H4 ||
                    kind == HTML.Tag.H5 ||
                    kind == HTML.Tag.H6 ||
                    kind == HTML.Tag.DT) {
                    return new CssParagraphView(element);
                } else if (kind == HTML.Tag.BR) {
                    return new HiddenInlineView(element);
                } else if (kind == HTML.Tag.HR) {
                    return new HorizontalRuleView(element);
                } else if (kind == HTML.Tag.BODY) {
                    return new BodyBoxView(this, element, View.Y_AXIS);
                } else if (kind == HTML.Tag.CONTENT) {
                    return new ContentView(element);
                } else if (kind == HTML.Tag.HTML) {
                    return new CssBlockView(element, View.Y_AXIS);
                } else if (kind == HTML.Tag.OL || kind == HTML.Tag.UL) {
                    return new ListItemView(element);
                } else if (element.getName().equalsIgnoreCase(decode("")) ||
                    element.getName().equalsIgnoreCase(decode("")) ||
                    element.getName().equalsIgnoreCase(decode("")) ||
                    element.getName().equalsIgnoreCase(decode("")) ||
                    element.getName().equalsIgnoreCase(decode("")) ||
                    element.getName().equalsIgnoreCase(decode(""))) {
                    return new CssBlockView(element, View.Y_AXIS);
                } else if (kind == HTML.Tag.A && CssLayoutUtil.getStyleValue(element, CSS.Attribute.DISPLAY) != null && CssLayoutUtil.getStyleValue(element, CSS.Attribute.DISPLAY).toString().equalsIgnoreCase(decode(""))) {
                    return new CssParagraphView(element);
                } else if (kind == HTML.Tag.LI ||
                    kind == HTML.Tag.CENTER ||
                    kind == HTML.Tag.DL ||
                    kind == HTML.Tag.DD ||
                    kind == HTML.Tag.DIV ||
                    kind == HTML.Tag.BLOCKQUOTE ||
                    kind == HTML.Tag.PRE ||
                    kind == HTML.Tag.FORM ||
                    kind.toString().equalsIgnoreCase(decode(""))) {
                    // Among these block tags, only one that carries the named attribute with
                    // exactly the compared value gets a collapsible vertical view; all the others
                    // get a CssBlockView.
                    if (element.getAttributes().getAttribute(decode("")) != null && element.getAttributes().isDefined(decode("")) && element.getAttributes().getAttribute(decode("")).equals(decode(""))) {
                        return new CollapsibleView(element, View.Y_AXIS);
                    }
                    return new CssBlockView(element, View.Y_AXIS);
                } else if (kind.toString().equalsIgnoreCase(decode(""))) {
                    return new EditorComponentView(element);
                } else if (kind == HTML.Tag.FRAME) {
                    return new EmbeddedEditorView(element);
                } else if (kind == HTML.Tag.FRAMESET) {
                    // ROWS is tested first, so a frameset defining both rows and columns stacks
                    // vertically; one defining neither falls through to the shared mapping and
                    // then to the inherited factory.
                    if (element.getAttributes().isDefined(HTML.Attribute.ROWS)) {
                        return new FramesetView(element, View.Y_AXIS);
                    } else if (element.getAttributes().isDefined(HTML.Attribute.COLS)) {
                        return new FramesetView(element, View.X_AXIS);
                    }
                }
            } else if (osn != null && osv != null && osn.startsWith(decode(""))) {
                if (kind == HTML.Tag.IMPLIED) {
                    String ws = (String) element.getAttributes().getAttribute(CSS.Attribute.WHITE_SPACE);
                    if (ws == null || !ws.equals(decode(""))) {
                        return new MarginParagraphView(element);
                    } else {
                        return super.create(element);
                    }
                } else if (kind == HTML.Tag.P ||
                    kind == HTML.Tag.H1 ||
                    kind == HTML.Tag.H2 ||
                    kind == HTML.Tag.H3 ||
                    kind == HTML.Tag.H4 ||
                    kind == HTML.Tag.H5 ||
                    kind == HTML.Tag.H6 ||
                    kind == HTML.Tag.DT) {
                    return new MarginParagraphView(element);
                } else if (kind == HTML.Tag.FORM) {
                    return new CssBlockView(element, View.Y_AXIS);
                } else if (kind == HTML.Tag.OL || kind == HTML.Tag.UL) {
                    return new ListView(element);
                }
            }

            // Shared mapping, reached by every tag that no branch above returned a view for.
            if (kind == HTML.Tag.TABLE) {
                return new TableView(element, false);
            } else if (kind == HTML.Tag.TITLE ||
                kind == HTML.Tag.META ||
                kind == HTML.Tag.LINK ||
                kind == HTML.Tag.STYLE ||
                kind == HTML.Tag.SCRIPT ||
                kind == HTML.Tag.AREA ||
                kind == HTML.Tag.MAP ||
                kind == HTML.Tag.PARAM ||
                kind == HTML.Tag.APPLET) {
                return new PlaceholderView(element);
            } else if (kind == HTML.Tag.SPAN) {
                return new InlineView(element);
            } else if (kind == HTML.Tag.CONTENT) {
                return new ContentView(element);
            } else if (kind == HTML.Tag.COMMENT) {
                return new PlaceholderView(element);
            } else if (kind instanceof HTML.UnknownTag) {
                // Unknown tags are looked up by their string form in PropertyRegistry's flags, and
                // a tag with no entry gets only a placeholder. The stored value must be a Boolean,
                // since the next test casts it; true yields a PluginComponentView.
                Object flag = PropertyRegistry.getFlags().get(kind.toString());
                if (flag == null) {
                    return new PlaceholderView(element);
                }
                if ((Boolean) flag) {
                    return new PluginComponentView(element);
                }
                String type = (String) PropertyRegistry.getStringValues().get(kind.toString());
                // When the registry reports enabled, the string value is not examined; otherwise a
                // missing value gives a ButtonInlineView and any present value gives a vertical
                // ButtonView.
                if (PropertyRegistry.getEnabled()) {
                    return new ButtonView(element, View.Y_AXIS);
                }
                if (type == null) {
                    return new ButtonInlineView(element, 1);
                }
                if (type.equals(decode("")) || type.equals(decode(""))) {
                    return new ButtonView(element, View.Y_AXIS);
                }
                return new ButtonView(element, View.Y_AXIS);
            } else if (kind == HTML.Tag.INPUT || kind == HTML.Tag.SELECT || kind == HTML.Tag.TEXTAREA) {
                return new HtmlFormView(element);
            }
        }

      // Any Throwable from the inherited factory becomes a placeholder, so one element that cannot
      // be built does not stop the rest of the document from being laid out.
      try
      {
        return super.create(element);
      } catch (Throwable t) {
        return new PlaceholderView(element);
      }
    }

    /**
     * XORs each character with one of five keys chosen by its index modulo 5, so index 0 and index
     * 5 share a key and index 7 uses the third. Because XOR undoes itself, applying decode twice
     * returns the original input.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 56;
                    break;
            }
            // The cast back to char keeps 16 bits; every key is below 128, so only the low seven
            // bits of each character change.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

}
