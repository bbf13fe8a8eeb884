package obnotia.administration.renderers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.MinimalHTMLWriter;
import javax.swing.text.html.StyleSheet;

import obnotia.administration.renderers.cells.BaseCell;
import obnotia.administration.renderers.html.HtmlParserDelegator;

public class CustomHtmlEditorKit extends HTMLEditorKit {

	StyleSheet styleSheet;

	private ViewFactory viewFactory = new HtmlViewFactory();

	static String viewFactoryClassName = null;

	static ViewFactory viewFactoryInstance = null;

	boolean fontFlag = false;

	String label = null;

	int position = -1;

	boolean fontFamilySet = false;

	boolean fontSizeSet = false;

	boolean colorSet = false;

	HtmlEditor ownerEditor;
	
	JEditorPane editorPane;
	MutableAttributeSet inputStyle;

	/**
	 * Inserts the specified HTML fragment into an existing document. If one of
	 * the elements in the fragment does not specify a parent element, this
	 * method will assign one before attempting to insert it into the document.
	 *
	 * @param doc
	 *          the document
	 * @param pos
	 *          the position to begin inserting at
	 * @param html
	 *          the HTML file to insert
	 * @param popDepth
	 *          the number of ElementSpec.EndTagTypes to generate before
	 *          beginning the insert
	 * @param pushDepth
	 *          The number of ElementSpec.StartTagTypes with a direction of
	 *          ElementSpec.JoinNextDirection that should be generated before
	 *          inserting, but after the end tags have been generated
	 * @param insertTag
	 *          the first tag to start inserting into document
	 * @exception BadLocationException
	 *              if pos represents an invalid location in the document
	 * @exception IOException
	 *              on any I/O error
	 */
	public void insertHTML(HTMLDocument doc, int pos, String html, int popDepth, int pushDepth, HTML.Tag insertTag)
			throws BadLocationException, IOException {
		try {
			if (CssLayoutUtil.isStyled(doc))
				;
		} catch (Throwable t) {
		}
		super.insertHTML(doc, pos, html, popDepth, pushDepth, insertTag);
	}

	static Class resourceClass;

	static InputStream loadResource(String name) {
		try {
			Class cls;
			if ((cls = resourceClass) == null && !RenderFlags.suppressed) {
				resourceClass = (cls = loadClass(unscramble("")));
			}
			return cls.getResourceAsStream(name);
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * Sets the set of styles to use to render.
	 * 
	 * @param s
	 *          the style sheet
	 */
	public void setStyleSheet(StyleSheet s) {
		styleSheet = s;
	}

	/**
	 * Fetches the set of styles currently being used to render HTML elements.
	 * On first use the rules are loaded from a bundled resource.
	 *
	 * @return the style sheet
	 */
	public StyleSheet getStyleSheet() {
  		if (styleSheet == null) {
			styleSheet = new CssStyleSheet(this);
			try {
				InputStream resource = loadResource(unscramble(""));
				Reader r = new BufferedReader(new InputStreamReader(resource));
				styleSheet.loadRules(r, null);
				r.close();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return styleSheet;
	}

	/**
	 * Sets the ViewFactory class name and instantiates that class, unless a
	 * factory instance already exists.
	 */
	public static void setViewFactoryClassName(String className) {
		if (!RenderFlags.suppressed) {
			viewFactoryClassName = className;
	
			if (viewFactoryInstance != null)
				return;
		}
		try {
			viewFactoryInstance = (ViewFactory) Class.forName(!RenderFlags.suppressed ? viewFactoryClassName
					: className).newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the factory to vend View implementations for the various Elements
	 * supported by this editor kit. The factory created from the configured
	 * class name is used when present, otherwise the default factory.
	 *
	 * @return the factory
	 */
	public ViewFactory getViewFactory() {
		if (viewFactoryClassName == null || (viewFactoryInstance == null && !RenderFlags.suppressed))
			return viewFactory;
		else
			return viewFactoryInstance;
	}

	/**
	 * Writes the content in the given range of the document to the stream as
	 * HTML. HTML documents are written with AttributeFilter, other styled
	 * documents with MinimalHTMLWriter, anything else by the superclass.
	 *
	 * @param out
	 *          the stream to write to
	 * @param doc
	 *          the document being written
	 * @param pos
	 *          the location in the document to fetch the content
	 * @param len
	 *          the amount to write out
	 * @exception IOException
	 *              on any I/O error
	 * @exception BadLocationException
	 *              if the location isn't a valid location in the document to
	 *              fetch
	 */
	public void write(Writer out, Document doc, int pos, int len) throws IOException, BadLocationException {
		if (!RenderFlags.suppressed && doc instanceof HTMLDocument) {
			new AttributeFilter(out, (HTMLDocument) doc, pos, len).write();
		} else if (doc instanceof StyledDocument) {
			new MinimalHTMLWriter(out, (StyledDocument) doc, pos, len).write();
		} else
			super.write(out, doc, pos, len);
	}

	/**
	 * Fetches the input style, creating it from the style sheet on first use.
	 * 
	 * @return the attribute set
	 */
	public MutableAttributeSet getInputStyle() {
		if (!RenderFlags.suppressed)
			if (inputStyle == null) {
				inputStyle = getStyleSheet().addStyle(null, null);
			}
		return inputStyle;
	}

	/**
	 * Fetches the input attributes without composed text and refreshes the
	 * owner of the editor pane.
	 * 
	 * @return the attribute set
	 */
	public MutableAttributeSet getInputAttributes() {
		inputStyle = getInputStyle();
		inputStyle.removeAttribute(StyleConstants.ComposedTextAttribute);
		try {
			ownerEditor = CssLayoutUtil.findOwner(editorPane);
		} catch (Throwable t) {
		};
		if (label != null) {
		}
		if (position != -1) {
		}
		return inputStyle;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPosition(int i) {
		this.position = i;
	}

	/**
	 * Fetches a stream parser for parsing HTML.
	 * 
	 * @return the parser
	 */
	protected Parser getParser() {
		return new HtmlParserDelegator();
	}

	/**
	 * Fetch the input attributes for the given src
	 *
	 * @param src
	 *          the element
	 * @param dest
	 *          where the attributes copied from src are stored
	 */
	protected void createInputAttributes(Element src, MutableAttributeSet dest) {
		boolean checked = !RenderFlags.suppressed;
		dest.removeAttributes(dest);
		RenderFlags doc = (RenderFlags) src.getDocument();
		try {
			// next to a line break, carry over the attributes of the preceding character element
			Element parent = src;
			if (!checked || parent.getStartOffset() > 0) {
				if (checked) {
					parent = doc.getCharacterElement(src.getStartOffset() - 1);
				}
				if (!checked
						|| parent.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR
						|| src.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.BR) {
					if (!checked || parent.getStartOffset() > 1) {
						AttributeSet as = parent.getAttributes().copyAttributes();
						MutableAttributeSet aux = new SimpleAttributeSet();
						aux.addAttributes(as);
						aux.removeAttribute(StyleConstants.NameAttribute);
						dest.addAttributes(aux);
					}
				}
			}
		} catch (Throwable err) {
			err.printStackTrace();
		}

		BaseCell cell = (BaseCell) src.getAttributes().getAttribute(unscramble(""));
		String type = (String) src.getAttributes().getAttribute(unscramble(""));
		Object nameAttr = cell;
		if (checked) {
			if (cell == null) {
				dest.addAttributes(src.getAttributes());
				dest.removeAttribute(StyleConstants.ComposedTextAttribute);

				nameAttr = dest.getAttribute(StyleConstants.NameAttribute);
			} else {
				if (type.equals(unscramble(""))) {
					HtmlEditor.buttonTexts.put(src.getAttributes().getAttribute(HTML.Attribute.VALUE), cell.getCaption());
				}

				dest.addAttributes(src.getAttributes());
				dest.removeAttribute(StyleConstants.ComposedTextAttribute);

				nameAttr = dest.getAttribute(StyleConstants.NameAttribute);
			}
		}

		if (checked && nameAttr instanceof HTML.Tag) {
			HTML.Tag kind = (HTML.Tag) nameAttr;
			if (kind == HTML.Tag.IMG) {
				dest.removeAttribute(HTML.Attribute.SRC);
				dest.removeAttribute(HTML.Attribute.HEIGHT);
				dest.removeAttribute(HTML.Attribute.WIDTH);
				dest.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
			} else if (kind == HTML.Tag.HR || kind == HTML.Tag.BR) {
				dest.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
			} else if (kind == HTML.Tag.COMMENT) {
				dest.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
				dest.removeAttribute(HTML.Attribute.COMMENT);
			} else if (kind == HTML.Tag.INPUT) {
				dest.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
				dest.removeAttribute(HTML.Tag.INPUT);
			} else if (kind == HTML.Tag.TEXTAREA) {
				dest.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
				dest.removeAttribute(HTML.Tag.TEXTAREA);
			} else if (kind == HTML.Tag.SELECT) {
				dest.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
				dest.removeAttribute(HTML.Tag.SELECT);
			}

			if (kind instanceof HTML.UnknownTag) {
				dest.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
				dest.removeAttribute(HTML.Attribute.ENDTAG);
			}
		}

		if (checked && this.fontFamilySet) {
			dest.removeAttribute(StyleConstants.FontFamily);
			dest.removeAttribute(CSS.Attribute.FONT_FAMILY);
			this.fontFamilySet = false;
		}
		if (checked && this.fontSizeSet) {
			dest.removeAttribute(StyleConstants.FontSize);
			dest.removeAttribute(CSS.Attribute.FONT_SIZE);
			this.fontSizeSet = false;
		}
		if (checked ? this.colorSet : nameAttr instanceof HTML.Tag) {
			dest.removeAttribute(StyleConstants.Foreground);
			dest.removeAttribute(CSS.Attribute.COLOR);
			this.colorSet = false;
		}
	}

	/**
	 * Called when the kit is being installed into a JEditorPane.
	 *
	 * @param c
	 *          the JEditorPane
	 */
	public void install(JEditorPane c) {
		editorPane = c;
		super.install(c);
	}

	/**
	 * Creates the document model, combining the style sheet of the editor
	 * pane's owner (or a new one) with the style sheet of this kit.
	 *
	 * @return the model
	 */
	public Document createDefaultDocument() {
		
		StyleSheet styles = getStyleSheet();
		StyleSheet ss = (editorPane == null) ? new StyleSheet()
				: CssLayoutUtil.findOwner(editorPane) == null ? new StyleSheet() : CssLayoutUtil.findOwner(
						editorPane).getSheet();
		ss.addStyleSheet(styles);
		RenderFlags doc = new RenderFlags(ss);
		doc.putProperty(unscramble(""), new Boolean(true));
		doc.setParser(this.getParser());
		doc.setAsynchronousLoadPriority(4);
		doc.setTokenThreshold(100);
		return doc;
	}

	/* loads a class by name */

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static String unscramble(String value) {
		char[] chars = value.toCharArray();
		int i = 0;
		// each character is XORed with a repeating five-value key
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 28;
				break;
			case 1:
				key = 95;
				break;
			case 2:
				key = 108;
				break;
			case 3:
				key = 106;
				break;
			default:
				key = 3;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}

}
