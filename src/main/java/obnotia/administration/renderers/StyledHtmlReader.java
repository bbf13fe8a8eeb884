/*
 * Converts parsed HTML into element specs in the inherited parse buffer and then writes them into
 * the RenderFlags document. The constructors register this package's tag actions, and registerTags
 * adds more from PropertyRegistry. The start, simple and end tag hooks then rewrite attributes
 * (class styles, text direction, image sizes, resolved URLs) before passing control to the
 * superclass. Text inside a style element is sent to the stylesheet, and comments seen after body
 * or html closes are stored in a document property. flushBuffer drains the buffer into the
 * document at insertOffset, optionally cleaning up its tail first through normalizeBuffer.
 */
package obnotia.administration.renderers;

import java.awt.font.TextAttribute;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * A subclass of HTMLReader that allows a style attribute to be
 * attached to the current element being parsed.
 */
public class StyledHtmlReader extends HTMLDocument.HTMLReader {

	// ----- member variables ------------------------------------------
	int blockIndent;
	/**
	 * Count of specs that normalizeBuffer skips at the start of the buffer, added to blockIndent,
	 * before it looks for a trailing newline run.
	 */
	int leadingCount;
	/**
	 * Document offset where flushBuffer inserts the next batch; after each flush it moves forward
	 * by however much the document grew.
	 */
	int insertOffset;
	/**
	 * Number of completed flushes; normalizeBuffer trims a lone trailing newline only while this
	 * is still zero.
	 */
	int flushedCount;
	/**
	 * When negative, normalizeBuffer removes up to this many trailing end-tag specs, e.g. -2
	 * removes at most two.
	 */
	int breakState;
	boolean bodyStarted;
	/**
	 * Together with inBlock, stops the first-flush newline trimming in normalizeBuffer; together
	 * with pendingTag, it makes flushBuffer insert rather than create.
	 */
	boolean hasPendingContent;
	boolean inBlock;
	boolean inList;
	boolean inTable;
	boolean inCell;
	/**
	 * When non-null, a forced flush normalizes the buffer and flushBuffer never uses create.
	 */
	javax.swing.text.html.HTML.Tag pendingTag;
	/**
	 * Becomes true only when registerTags runs its registry loop to the end.
	 */
	boolean initialized;
	/**
	 * Cleared by both addContent and addSpecialElement.
	 */
	boolean contentPending;
	boolean specialPending;
	javax.swing.text.AttributeSet defaultStyle;
	/**
	 * True while an implied or P paragraph opened by blockOpen is still open; blockClose clears it
	 * when that paragraph closes.
	 */
	boolean afterBlock;
	/**
	 * Attributes of the enclosing PRE, copied into each implied paragraph opened inside it;
	 * cleared when PRE closes.
	 */
	javax.swing.text.AttributeSet preStyle;
	/**
	 * Tag most recently opened by blockOpen; a UL or OL opened right after an LI uses it to flush
	 * content first.
	 */
	javax.swing.text.html.HTML.Tag listTag;
	/**
	 * Tag most recently closed by blockClose, checked on the next close to decide whether to call
	 * flushPendingBreak.
	 */
	javax.swing.text.html.HTML.Tag blockTag;
	boolean styleLinked;
	/**
	 * When set and no paragraph is open, an H1 or DIV start tag appends an implied-paragraph start
	 * spec.
	 */
	boolean pendingImplied;
	private final RenderFlags doc;
	/**
	 * Set once body or html closes; from then on handleComment stores comments in a document
	 * property instead of passing them to the superclass.
	 */
	boolean keepComments;
	/**
	 * Copy of the previous simple tag's attributes, used by handleSimpleTag to fill in a missing
	 * width or height from its CSS size.
	 */
	javax.swing.text.AttributeSet lastTagAttributes;
	javax.swing.text.html.HTML.Tag lastSimpleTag;
	/**
	 * Length of the whole array last given to addContent, not of the slice added.
	 */
	int lastContentLength;
	boolean inStyle;
	boolean inComment;
	/**
	 * While set, blockOpen adds extra attributes; every addSpecialElement call clears it.
	 */
	boolean inImage;


	public StyledHtmlReader(RenderFlags htmldoc, int base) {
		// Qualified superclass call needed because HTMLReader is an inner class of HTMLDocument;
		// this passes offset base and no pop or push depth or insert tag.
		htmldoc.super(base, 0, 0, null);
		doc = htmldoc;
		initialized = false;
		afterBlock = false;
		preStyle = null;
		listTag = null;
		blockTag = null;
		styleLinked = false;
		pendingImplied = false;
		keepComments = false;
		lastContentLength = 0;
		inStyle = false;
		inComment = false;
		inImage = false;

		// registerTag stores actions in a map keyed by tag, so each entry here replaces the stock
		// action for that tag.
		registerTag(javax.swing.text.html.HTML.Tag.A, new InlineTagHandler(this));
		registerTag(javax.swing.text.html.HTML.Tag.U, new UnderlineTagAction(this));
		registerTag(javax.swing.text.html.HTML.Tag.B, new FontStyleTagHandler(this));
		registerTag(javax.swing.text.html.HTML.Tag.I, new ItalicTagAction(this));
		registerTag(javax.swing.text.html.HTML.Tag.S, new StrikeTagAction(this));
		registerTag(javax.swing.text.html.HTML.Tag.SPAN, new SpanTagAction(this));
		registerTag(javax.swing.text.html.HTML.Tag.FONT, new FontTagAction(this));


		registerTag(javax.swing.text.html.HTML.Tag.PARAM, new javax.swing.text.html.HTMLDocument.HTMLReader.SpecialAction());
		// registerTags later registers OBJECT again, and that later action replaces this one.
		registerTag(javax.swing.text.html.HTML.Tag.OBJECT, new SpecialTagHandler(this));
		registerTag(CustomTag.defaultTag, new javax.swing.text.html.HTMLDocument.HTMLReader.CharacterAction());
		registerTag(CustomTag.secondaryTag, new javax.swing.text.html.HTMLDocument.HTMLReader.CharacterAction());

		// Runs last so that its registrations take precedence over the ones above.
		registerTags();
	}

	/**
	 * Used for inserting at a position: the extra arguments go to the superclass as pop depth,
	 * push depth and insert tag. Only FONT and A are always overridden; everything else is
	 * registered only when flowFlag is off.
	 */
	public StyledHtmlReader(RenderFlags htmldoc, int base, int blockIndentIn, int pos, javax.swing.text.html.HTML.Tag inPre) {
		htmldoc.super(base, blockIndentIn, pos, inPre);
		doc = htmldoc;
		initialized = false;
		afterBlock = false;
		preStyle = null;
		listTag = null;
		blockTag = null;
		styleLinked = false;
		pendingImplied = false;
		keepComments = false;
		lastContentLength = 0;
		inStyle = false;
		inComment = false;
		inImage = false;

		registerTag(javax.swing.text.html.HTML.Tag.FONT, new FontTagAction(this));
		registerTag(javax.swing.text.html.HTML.Tag.A, new InlineTagHandler(this));

		if (!RenderFlags.flowFlag) {
			if (HtmlEditor.underlineTagEnabled) {
				registerTag(javax.swing.text.html.HTML.Tag.U, new UnderlineTagAction(this));
			}
			registerTag(javax.swing.text.html.HTML.Tag.B, new FontStyleTagHandler(this));
			registerTag(javax.swing.text.html.HTML.Tag.I, new ItalicTagAction(this));
			registerTag(javax.swing.text.html.HTML.Tag.S, new StrikeTagAction(this));
			registerTag(javax.swing.text.html.HTML.Tag.SPAN, new SpanTagAction(this));

			registerTag(javax.swing.text.html.HTML.Tag.PARAM, new javax.swing.text.html.HTMLDocument.HTMLReader.SpecialAction());
			registerTag(javax.swing.text.html.HTML.Tag.OBJECT, new SpecialTagHandler(this));
			registerTag(CustomTag.defaultTag, new javax.swing.text.html.HTMLDocument.HTMLReader.CharacterAction());
			registerTag(CustomTag.secondaryTag, new javax.swing.text.html.HTMLDocument.HTMLReader.CharacterAction());

			registerTags();
		}
	}

	void registerTags() {
		boolean z = RenderFlags.flowFlag;

		// Each unknown tag is keyed by its decoded name and given the stock block handling.
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new BlockAction());
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new BlockAction());
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new BlockAction());
		registerTag(new BlockBreakTag(this, decodeText("")), new BlockAction());
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new BlockAction());
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new BlockAction());
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new BlockAction());

		registerTag(new BlockTag(this, decodeText("")), new BlockAction());
		registerTag(new BlockLevelTag(this, decodeText("")), new BlockAction());

		// Registry entries are written here, before the loop below reads the registry.
		PropertyRegistry.putFlag(decodeText(""), false);
		PropertyRegistry.putStringValue(decodeText(""), decodeText(""));
		PropertyRegistry.putFlag(decodeText(""), false);
		PropertyRegistry.putStringValue(decodeText(""), decodeText(""));

		registerTag(javax.swing.text.html.HTML.Tag.OBJECT, new DelegatingTagAction(this));

		// These unknown tags get span-style inline handling instead of block handling.
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new SpanTagAction(this));
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new SpanTagAction(this));
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new SpanTagAction(this));
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new SpanTagAction(this));
		registerTag(new javax.swing.text.html.HTML.UnknownTag(decodeText("")), new SpanTagAction(this));


		// register any other tags based upon properties set for them.
		Hashtable<String,Boolean> flagSet = PropertyRegistry.getFlags();
		Enumeration<String> flagsKeys = flagSet.keys();
		while (flagsKeys.hasMoreElements()) {
			String propName = flagsKeys.nextElement();
			boolean isFlag = flagSet.get(propName);
			// With flowFlag set, the method returns before registering anything from the registry,
			// so initialized stays false.
			if (z) {
				return;
			}
			if (propName.equalsIgnoreCase(decodeText(""))) {
				continue;
			}
			// A true flag gives the property's tag special (non-content) handling. Otherwise the
			// action depends on the registry's enabled state and on the property's string value.
			if (isFlag) {
				registerTag(new ConfigurableTag(this, propName, false, false), new SpecialAction());
			} else {
				String pv = (String) PropertyRegistry.getStringValues().get(propName);
				boolean enabled = PropertyRegistry.getEnabled();
				// A property that is disabled while the registry is enabled gets BlockTagHandler,
				// whatever its string value.
				if (enabled && PropertyRegistry.isDisabled(propName)) {
					registerTag(new ConfigurableTag(this, propName, false, false), new BlockTagHandler(this));
				} else if (pv == null) {
					registerTag(new ConfigurableTag(this, propName, false, false), new BlockTagAction(this));
				} else if (pv.equals(decodeText(""))) {
					registerTag(new ConfigurableTag(this, propName, false, false), new BlockTagHandler(this));
				} else if (pv.equals(decodeText(""))) {
					registerTag(new ConfigurableTag(this, propName, false, false), new BlockTagAction(this));
				}
			}
			if (z) {
				break;
			}
		}
		initialized = true;
	}

	/**
	 * Adds one space through addContent, so lastContentLength becomes 1 and both pending flags are
	 * cleared.
	 */
	void addSpace() {
		char[] spc = new char[1];
		spc[0] = ' ';
		addContent(spc, 0, 1);
	}


	/**
	 * Public pass-through to the protected superclass method, so code outside HTMLReader can
	 * register actions on this reader.
	 */
	public void registerTag(javax.swing.text.html.HTML.Tag tag, HTMLDocument.HTMLReader.TagAction a) {
		super.registerTag(tag, a);
	}


	/**
	 * Works in three phases: drop trailing end tags as allowed by breakState; on the first flush,
	 * drop a lone trailing newline; and when inBlock is set, make sure the last content spec ends
	 * with a newline.
	 */
	private void normalizeBuffer() {

		final boolean z = RenderFlags.flowFlag;
		int maxOffs = parseBuffer.size();
		// Each pass removes one trailing EndTagType spec and moves i toward zero; the loop stops
		// at the first spec that is not an end tag.
		if (breakState < 0) {
			int i = breakState;
			do {
				if (i < 0 ) {
					if (maxOffs < 0) {
						break;
					}
					DefaultStyledDocument.ElementSpec last =
							parseBuffer.elementAt(maxOffs - 1);
					if (last.getType() != DefaultStyledDocument.ElementSpec.EndTagType) {
						break;
					}
					parseBuffer.removeElementAt(--maxOffs);
					i++;
					if (z) {
						break;
					}
				} else {
					break;
				}
			} while (!z);
		}
		// Example: with no leading skip, the buffer [content "a", content "\n", end, end] has a
		// content run of 2 followed only by end tags, and its last content is a single newline, so
		// everything from index 1 on is removed, leaving just "a".
		if (flushedCount == 0 && !(hasPendingContent && inBlock)) {

			// Skip over any initial implied content.
			int pos = 0;
			// The first spec is skipped as well when it is content and there is leading implied
			// content to skip.
			if (leadingCount > 0 &&
					(parseBuffer.elementAt(0).getType() ==
					DefaultStyledDocument.ElementSpec.ContentType)) {
				pos++;
			}
			pos += leadingCount + blockIndent;

			int nlStart = pos;
			int nlIndex = 0;
			while (pos < maxOffs && parseBuffer.elementAt(pos).getType() ==
					DefaultStyledDocument.ElementSpec.ContentType) {
				pos++;
				nlIndex++;
				if (z) {
					break;
				}
			}
			// A run of a single content spec is left alone, so a buffer holding only a newline
			// keeps it.
			if (nlIndex > 1) {

				while (pos < maxOffs && parseBuffer.elementAt(pos).getType() == DefaultStyledDocument.ElementSpec.EndTagType) {
					pos++;
					if (z) {
						break;
					}
				}
				if (pos == maxOffs) {
					char[] text = parseBuffer.elementAt(nlStart + nlIndex - 1).getArray();
					if ((text.length == 1) && (text[0] == RenderFlags.getNewlineChars()[0])) {
						// Remove the newline stored in the buffer
						int end = nlStart + nlIndex - 1;
						while (maxOffs > end) {
							parseBuffer.removeElementAt(--maxOffs);
							if (z) {
								return;
							}
						}
					}
				}
			}
		}
		if (!inBlock) {
			return;
		} else {
			maxOffs = parseBuffer.size() - 1;
		}
		// Scans backward for the last content spec only; if its final character is not '\n', a
		// newline spec is inserted right after it, before any trailing end tags.
		for (int i = maxOffs; i >= 0; i--) {
			DefaultStyledDocument.ElementSpec spec = parseBuffer.elementAt(i);
			if (spec.getType() == DefaultStyledDocument.ElementSpec.ContentType) {
				char[] chars = spec.getArray();
				if (chars[spec.getLength() - 1] != '\n') {
					SimpleAttributeSet attrs = new SimpleAttributeSet();
					attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
					parseBuffer.insertElementAt
							(new DefaultStyledDocument.ElementSpec
									(attrs, DefaultStyledDocument.ElementSpec.ContentType,
											RenderFlags.getNewlineChars(), 0, 1), i + 1);
					if (z) {
						break;
					}
				}

				break;
			}
			if (z) {
				break;
			}
		}
	}

	/**
	 * Adds end tags to the parse buffer up to the body element for an
	 * insertion at the given position.
	 */
	private void padBlockStart(int pos) {
		// Depth is counted from the character before pos. If body is not found there but is found
		// at pos itself, the depth comes from elementDepth instead and a join-next start spec is
		// added after the end tags. A missing body raises an exception that the outer catch
		// prints, so nothing is added in that case.
		final boolean z = RenderFlags.flowFlag;

		try {
			int depth = findAttributeDepth(HTML.Tag.BODY, Math.max(0, pos - 1));
			boolean appendEOL = false;
			System.out.println(decodeText("") + depth);
			if (depth == -1 && pos > 0) {
				depth = findAttributeDepth(HTML.Tag.BODY, pos);
				System.out.println(decodeText("") + depth);
				if (depth != -1) {
					depth = elementDepth(pos - 1) - 1;
					appendEOL = true;
				}
			}
			if (depth == -1) {
				throw new RuntimeException(decodeText(""));
			}
			DefaultStyledDocument.ElementSpec spec;
			if (depth == -1) {
				return;
			}
			try {
				// Keeps the inserted text on a new line: a newline spec is added when the
				// preceding character is not already a newline.
				if (!appendEOL && pos > 0 &&
						(!doc.getText(pos - 1, 1).equals("\n"))) {
					SimpleAttributeSet attrs = new SimpleAttributeSet();
					attrs.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
					spec = new DefaultStyledDocument.ElementSpec(attrs,
							DefaultStyledDocument.ElementSpec.
									ContentType, RenderFlags.getNewlineChars(), 0, 1);
					parseBuffer.addElement(spec);
				}
			}
			catch (BadLocationException ble) {
			}
			// Emits one EndTagType spec per level; for example, depth 3 closes three elements
			// before the inserted specs begin.
			do {
				int n = depth--;
				if (n > 0) {
					parseBuffer.addElement
							(new DefaultStyledDocument.ElementSpec
									(null, DefaultStyledDocument.ElementSpec.EndTagType));
					if (z) {
						return;
					}
				} else {
					break;
				}
			} while (!z);
			if (appendEOL) {
				spec = new DefaultStyledDocument.ElementSpec
						(null, DefaultStyledDocument.ElementSpec.StartTagType);
				spec.setDirection(DefaultStyledDocument.ElementSpec.JoinNextDirection);
				parseBuffer.addElement(spec);
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return element depth for character position pos;
	 *
	 * @param pos character position from which depth is to be determined
	 */
	private int elementDepth(int pos) {
		// Counts the branch levels walked from the root down to the leaf at pos. For example,
		// root, then paragraph, then leaf gives 2.
		Element elem = doc.getDefaultRootElement();
		int count = 0;
		while (!elem.isLeaf()) {
			count++;
			int index = elem.getElementIndex(pos);
			elem = elem.getElement(index);
			if (RenderFlags.flowFlag) {
				break;
			}
		}
		return count;
	}

	/**
	 * Returns the depth of the desired attribute (name) from the character
	 * position pos.
	 *
	 * @param name attribute name to locate in element tree
	 * @param pos  character position for which attribute depth required
	 */
	private int findAttributeDepth(Object name, int pos) {
		final boolean z = RenderFlags.flowFlag;
		// Starts from the parent of the character's leaf and compares NameAttribute by reference,
		// so name must be the exact object stored, such as an HTML.Tag constant. Example: text in
		// a P inside BODY gives 1 when searching for BODY, and -1 if no ancestor matches.
		Element ele = doc.getCharacterElement(pos).getParentElement();
		int depth = 0;
		System.out.println(decodeText("") + ele.getName());
		while (ele != null &&
				ele.getAttributes().getAttribute(StyleConstants.NameAttribute) != name) {
			depth++;
			ele = ele.getParentElement();
			if (z) {
				break;
			}
			if (ele != null) {
				System.out.println(decodeText("") + ele.getName());
			} else {
				System.out.println(decodeText("") + (Object)null);
			}
		}
		if (ele == null) {
			return -1;
		}
		else {
			return depth;
		}
	}

	/**
	 * Returns the depth of the nearest element with the given name from
	 * the character position pos.
	 *
	 * @param name element name to locate in element tree
	 * @param pos  character position for which the depth is required
	 */
	private int findNamedDepth(String name, int pos) {
		final boolean z = RenderFlags.flowFlag;
		// Same walk as findAttributeDepth, but matches Element.getName case-insensitively instead
		// of by reference.
		Element ele = doc.getCharacterElement(pos).getParentElement();
		int depth = 0;
		System.out.println(decodeText("") + ele.getName());
		while (ele != null && !ele.getName().equalsIgnoreCase(name)) {
			depth++;
			ele = ele.getParentElement();
			if (z) {
				break;
			}
			if (ele != null) {
				System.out.println(decodeText("") + ele.getName());
			} else {
				System.out.println(decodeText("") + (Object)null);
			}
		}
		return ((ele == null) ? -1 : depth);
	}

	public HTMLDocument.HTMLReader.BlockAction createBlockAction() {
		return new HTMLDocument.HTMLReader.BlockAction();
	}

	/**
	 * The IMPLIED marker is removed so the copied start spec is not treated as implied. The
	 * zero-length addContent calls on both sides let the superclass handle paragraph state around
	 * the start spec.
	 */
	protected void addElementWithAttributes(javax.swing.text.html.HTML.Tag tag, MutableAttributeSet attributes) {
		if (attributes.isDefined(IMPLIED)) {
			attributes.removeAttribute(IMPLIED);
		}
		attributes.addAttribute(StyleConstants.NameAttribute, tag);

		addContent(new char[]{}, 0, 0, true);

		DefaultStyledDocument.ElementSpec startSpec =
				new DefaultStyledDocument.ElementSpec
						(attributes.copyAttributes(), DefaultStyledDocument.ElementSpec.StartTagType);
		parseBuffer.addElement(startSpec);
		addContent(new char[]{}, 0, 0, true);
	}

	protected void addEndElement(javax.swing.text.html.HTML.Tag tag) {
		addContent(new char[]{}, 0, 0, true);
		// If the last spec is a start tag, the element would close empty, so a single space is
		// added first to give it content.
		DefaultStyledDocument.ElementSpec spec = (parseBuffer.size() > 0) ? parseBuffer.lastElement() : null;
		if (spec != null && spec.getType() == DefaultStyledDocument.ElementSpec.StartTagType) {
			char[] spc = new char[1];
			spc[0] = ' ';
			addContent(spc, 0, 1);
		}
		spec = new DefaultStyledDocument.ElementSpec(null, DefaultStyledDocument.ElementSpec.EndTagType);
		parseBuffer.addElement(spec);

		addContent(new char[]{}, 0, 0, true);
	}

	protected void blockOpen(javax.swing.text.html.HTML.Tag t, MutableAttributeSet attr) {
		// Implied paragraphs inside a PRE inherit its attributes, which keeps preformatted styling
		// on bare text.
		if (t == javax.swing.text.html.HTML.Tag.IMPLIED && preStyle != null) {
			attr.addAttributes(preStyle);
		}
		if (t == javax.swing.text.html.HTML.Tag.PRE) {
			preStyle = attr.copyAttributes();
		}

		if (doc.fontFamily != null) {
			attr.addAttribute(CSS.Attribute.FONT_FAMILY, doc.fontFamily);
		}

		if (inImage) {
			attr.addAttribute(decodeText(""), decodeText(""));
			attr.addAttribute(decodeText(""), decodeText(""));
			attr.addAttribute("", "");
			attr.addAttribute("", "");
		}

		// A nested list opened directly inside an LI, with no paragraph open, is preceded by a
		// zero-length addContent.
		if (!afterBlock && ((t == javax.swing.text.html.HTML.Tag.UL || t == javax.swing.text.html.HTML.Tag.OL)
				&& listTag == javax.swing.text.html.HTML.Tag.LI)) {
			addContent(new char[]{}, 0, 0, true);
		}

		super.blockOpen(t, attr);
		// listTag records every tag opened here; afterBlock becomes true only for implied and P
		// paragraphs.
		if (((t == javax.swing.text.html.HTML.Tag.IMPLIED) || (t == javax.swing.text.html.HTML.Tag.P))) {
			listTag = t;
			afterBlock = true;
		}
		else {
			afterBlock = false;
			listTag = t;
		}
	}

	protected void blockClose(javax.swing.text.html.HTML.Tag t) {
		if (t == javax.swing.text.html.HTML.Tag.PRE) {
			preStyle = null;
		}

		// In one editor mode, a block whose last spec is still its own start tag gets an empty
		// implied paragraph. The nested blockClose does not repeat this, because blockOpen has
		// just set afterBlock.
		if (HtmlEditor.editorMode.startsWith(decodeText(""))) {
			DefaultStyledDocument.ElementSpec spec =
					(parseBuffer.size() > 0) ?
							parseBuffer.lastElement() :
							null;
			if (spec != null
					&& spec.getType() == DefaultStyledDocument.ElementSpec.StartTagType
					&& !afterBlock) {
				// close an empty block with an implied paragraph
				SimpleAttributeSet attr = new SimpleAttributeSet();
				attr.addAttribute(StyleConstants.NameAttribute, javax.swing.text.html.HTML.Tag.IMPLIED);
				blockOpen(HTML.Tag.IMPLIED, attr);
				blockClose(HTML.Tag.IMPLIED);
			}
		}
		// Closing a DIV, BODY, TD or LI straight after a DIV or TABLE close adds a break through
		// flushPendingBreak.
		if ((t == javax.swing.text.html.HTML.Tag.DIV || t == javax.swing.text.html.HTML.Tag.BODY || t == javax.swing.text.html.HTML.Tag.TD ||
				t == javax.swing.text.html.HTML.Tag.LI) &&
				(blockTag == javax.swing.text.html.HTML.Tag.DIV || blockTag == javax.swing.text.html.HTML.Tag.TABLE)) {
			flushPendingBreak();
		}
		super.blockClose(t);
		if ((t == javax.swing.text.html.HTML.Tag.IMPLIED) || (t == javax.swing.text.html.HTML.Tag.P)) {
			afterBlock = false;
		}
		blockTag = t;
	}

	void flushPendingBreak() {
		// Both the document's blockBreaks and the editor-wide switch must be on; the break is a
		// zero-length addContent.
		if (doc.blockBreaks) {
			if (HtmlEditor.blockBreaksEnabled) {
				addContent(new char[]{}, 0, 0, true);
			}
		}
	}

	public void handleEndTag(javax.swing.text.html.HTML.Tag t, int pos) {
		// Unknown tags whose name contains the marker are dropped when hideMarkup is set, so their
		// end never reaches the superclass.
		if (t instanceof javax.swing.text.html.HTML.UnknownTag && t.toString().indexOf("") != -1) {
			if (doc.hideMarkup) {
				return;
			}
		}
		if (t == javax.swing.text.html.HTML.Tag.STYLE) {
			inStyle = false;
		}
		// From the end of body or html onward, comments are kept as a document property; see
		// handleComment.
		if (t == javax.swing.text.html.HTML.Tag.BODY) {
			keepComments = true;
		}
		else if (t == javax.swing.text.html.HTML.Tag.HTML) {
			keepComments = true;
		}
		if( t == javax.swing.text.html.HTML.Tag.COMMENT ) {
			 inComment = false;
		}
		super.handleEndTag(t, pos);
	}

	/**
	 * Linear scan that compares each key's toString case-insensitively and returns the first
	 * match's value, or null if none matches. With flowFlag set, it returns the first key's name
	 * instead.
	 */
	Object getAttributeIgnoreCase(javax.swing.text.AttributeSet set, String name) {
		final boolean z = RenderFlags.flowFlag;
		Enumeration<?> e = set.getAttributeNames();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			String val = key.toString();
			if (z) {
				return val;
			}
			if (val.equalsIgnoreCase(name)) {
				return set.getAttribute(key);
			}
			if (z) {
				return null;
			}
		}
		return null;
	}

	private void importStylesheet(javax.swing.text.AttributeSet attr) {

		// Every link's attributes are recorded on the document, even links that are not imported
		// below.
		doc.linkAttributes.addElement(attr.copyAttributes());
		// A missing type falls back to a default, and only one type continues to the import.
		String type = (String)attr.getAttribute(javax.swing.text.html.HTML.Attribute.TYPE);
		if (type == null) {
			type = decodeText("");
		}
		if (!type.equals(decodeText(""))) {
			return;
		}


		String rel = (String)attr.getAttribute(javax.swing.text.html.HTML.Attribute.REL);
		String title = (String)attr.getAttribute(javax.swing.text.html.HTML.Attribute.TITLE);
		String alt = (String)getAttributeIgnoreCase(attr, decodeText(""));
		if (alt == null) {
			alt = decodeText("");
		} else {
			alt = alt.toLowerCase();
		}
		if (rel == null) {
			return;
		}
		rel = rel.toLowerCase();
		// The stylesheet is imported only when the lowercased alternate attribute contains one of
		// two markers and rel matches.
		if (alt.indexOf(decodeText("")) != -1 ||
				alt.indexOf(decodeText("")) != -1) {
			if (rel.equals(decodeText(""))) {
				String href = (String)attr.getAttribute(javax.swing.text.html.HTML.Attribute.HREF);
				if (href != null) {

					URL url = null;
					try {

						// A relative href is resolved against the document's baseUrl if set,
						// otherwise against getBase(). If that is malformed, href is tried as an
						// absolute URL, and when both fail nothing is imported.
						URL baseURL = doc.baseUrl;
						if (baseURL != null) {
							url = new URL(doc.baseUrl, href);
						}
						else {
							url =
									new URL(doc.getBase(), href);
						}
					}
					catch (MalformedURLException e) {
						try {

							url = new URL(href);
						}
						catch (MalformedURLException e2) {
							url = null;
						}
					}
					if (url != null) {
						doc.getStyleSheet().importStyleSheet(url);
					}
				}
			}
		}
	}

	public StyleSheet getStyleSheet() {
		return doc.getStyleSheet();
	}

	public void handleSimpleTag(javax.swing.text.html.HTML.Tag t, MutableAttributeSet attr, int pos) {
		// Class and tag styles are merged into the attributes before any filtering, so even
		// dropped tags have their attributes changed.
		if (doc.classStyles != null) {
			applyClassStyle(t, attr);
		}

		if (t instanceof javax.swing.text.html.HTML.UnknownTag && t.toString().indexOf("") != -1 &&
				doc.hideMarkup) {
			return;
		}

		if (t instanceof javax.swing.text.html.HTML.UnknownTag &&
				t.toString().equalsIgnoreCase( decodeText("") ) &&
				doc.hideMarkup) {
			return;
		}

		if (t.toString().equalsIgnoreCase(decodeText(""))) {
			return;
		}

		// Each AREA is added to the image map opened by the most recent MAP start tag.
		if ((t == javax.swing.text.html.HTML.Tag.AREA) && (doc.currentMap != null)) {
			doc.currentMap.addAttributeSet((MutableAttributeSet)attr.copyAttributes());
		}


		// include style sheet if link tag found.
		if (t == javax.swing.text.html.HTML.Tag.LINK) {
			importStylesheet(attr);
			return;
		}

		// take missing width and height from the CSS size of the previous tag
		if (t != null &&
				t.toString().equalsIgnoreCase(decodeText("")) &&
				lastTagAttributes != null && lastSimpleTag.toString().equalsIgnoreCase(decodeText(""))) {
			AttributeSet lastAttr = lastTagAttributes;
			Object w = attr.getAttribute(javax.swing.text.html.HTML.Attribute.WIDTH);
			if (w == null && lastAttr.getAttribute(CSS.Attribute.WIDTH) != null &&
					lastAttr.containsAttribute(CSS.Attribute.WIDTH, lastAttr.getAttribute(CSS.Attribute.WIDTH))) {
				try {
					attr.addAttribute(javax.swing.text.html.HTML.Attribute.WIDTH, "" + Math.round(CssLayoutUtil.parseLength(lastAttr.getAttribute(CSS.Attribute.WIDTH).toString())));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}

			Object h = attr.getAttribute(javax.swing.text.html.HTML.Attribute.HEIGHT);
			if (h == null && lastAttr.getAttribute(CSS.Attribute.HEIGHT) != null &&
					lastAttr.containsAttribute(CSS.Attribute.HEIGHT, lastAttr.getAttribute(CSS.Attribute.HEIGHT))) {
				try {
					attr.addAttribute(javax.swing.text.html.HTML.Attribute.HEIGHT, "" + Math.round(CssLayoutUtil.parseLength(lastAttr.getAttribute(CSS.Attribute.HEIGHT).toString())));
				}
				catch (Throwable e) {
					e.printStackTrace();
				}
			}

		}

		// resolve the src attribute against the base URL
		if (t != null && t.toString().equalsIgnoreCase(decodeText(""))
				&& doc.baseUrl != null
				&& attr.getAttribute(javax.swing.text.html.HTML.Attribute.SRC) != null) {
			String src = attr.getAttribute(javax.swing.text.html.HTML.Attribute.SRC).toString();
			try {
				URL u = new URL(doc.baseUrl, src);
				attr.addAttribute(javax.swing.text.html.HTML.Attribute.SRC, u.toString());
			}
			catch (Throwable e) {
			}
		}

		if (t instanceof javax.swing.text.html.HTML.UnknownTag && t.toString().indexOf("") != -1 &&
				doc.hideMarkup) {
			return;
		}

		super.handleSimpleTag(t, attr, pos);

		// Saved after the superclass call so the next simple tag can read this tag's final
		// attributes.
		lastTagAttributes = attr.copyAttributes();
		lastSimpleTag = t;
	}

	public void handleText(char[] data, int pos) {

		final boolean z = RenderFlags.flowFlag;
		// Text inside a style element becomes a stylesheet rule and is not added as document
		// content.
		if (!z && inStyle) {
			String text = new String(data);
			doc.getStyleSheet().addRule(text);
		} else if (z || ! z) {
			// Text inside a comment is dropped when hideMarkup is set.
			if (!z && inComment) {
				if (!z && doc.hideMarkup) {
					return;
				}
			}
			super.handleText(data, pos);
		}
	}

	private void addComment(String comment) {
		final boolean z = RenderFlags.flowFlag;
		// Comments go into a Vector stored as a document property, created on first use. If the
		// property already holds something that is not a Vector, the comment is dropped.
		Object prop = doc.getProperty(decodeText(""));
		if(z || prop != null) {
			if(!z && !(prop instanceof Vector)) {
				return;
			}
		} else {
			prop = new Vector<Object>();
			doc.putProperty(decodeText(""), prop);
		}
		// Three substrings are stripped from the comment text before it is stored.
		comment = CssLayoutUtil.replace(comment, decodeText(""), "");
		comment = CssLayoutUtil.replace(comment, decodeText(""),"");
		comment = CssLayoutUtil.replace(comment, decodeText(""),"");

		((Vector) prop).addElement(comment);

	}

	public void handleComment(char[] data, int pos) {
		if (doc.hideMarkup) {
			return;
		}
		// Before body or html closes, comments take the superclass path; after that they go to the
		// document property.
		if (keepComments) {
			addComment(new String(data));
		}
		else {
			super.handleComment(data, pos);
		}
	}

	/**
	 * Builds the style string from the class entry in doc.classStyles, puts the tag-name entry in
	 * front of it, and then appends the inline STYLE attribute. Inline declarations therefore come
	 * last. A tag without a class attribute is left untouched, even if a tag-name style exists.
	 */
	void applyClassStyle(javax.swing.text.html.HTML.Tag t, MutableAttributeSet attr) {

		// Get the class-specific style if provided
		String clazzAttr = (String)attr.getAttribute(javax.swing.text.html.HTML.Attribute.CLASS);
		if (clazzAttr == null) {
			return;
		}
		String style = "";
		String clazz = clazzAttr;

		Object propStyle = null;

		if (doc.classStyles.get("" + clazz) != null) {
			style = (String)doc.classStyles.get("" + clazz);
			int styleStart;
			int styleEnd;
			// A wrapped entry keeps only the text between its first and last delimiter.
			if (style.startsWith(decodeText(""))) {
				styleStart = style.indexOf("") + 1;
				styleEnd = style.lastIndexOf("");
				style = style.substring(styleStart, styleEnd);
			}
		}


		String tagName = t.toString().toLowerCase();
		propStyle = doc.classStyles.get(tagName);
		if( propStyle != null) {
			String tagStyle = (String)doc.classStyles.get(tagName);
			int styleStart;
			int styleEnd;

			if (tagStyle.startsWith(decodeText(""))) {
				styleStart = tagStyle.indexOf("") + 1;
				styleEnd = tagStyle.lastIndexOf("");
				tagStyle = tagStyle.substring(styleStart, styleEnd);
			}
			// the tag style goes before the class style
			style = tagStyle + "" + style;
		}
		// With no inline style, the merged (possibly empty) string becomes the STYLE attribute.
		propStyle = attr.getAttribute(javax.swing.text.html.HTML.Attribute.STYLE);
		if (propStyle != null) {
			String styleAttr = (String)attr.getAttribute(javax.swing.text.html.HTML.Attribute.STYLE);
				if (style.endsWith("") || style.equals("")) {
					style += styleAttr;
					attr.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, style);
				} else if (style.startsWith(decodeText(""))) {
					String reducedStyle = "";
					int styleStart = style.indexOf("");
					int stylEnd = style.lastIndexOf("");

					reducedStyle = style.substring(styleStart + 1, stylEnd);
					reducedStyle += "" + styleAttr;
					attr.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, reducedStyle);
				} else {
					style += "" + styleAttr;
					attr.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, style);
				}
				return;
		}
		attr.addAttribute(javax.swing.text.html.HTML.Attribute.STYLE, style);
	}

	public void handleStartTag(javax.swing.text.html.HTML.Tag t, MutableAttributeSet attr, int pos) {
		if (doc.classStyles != null) {
			applyClassStyle(t, attr);
		}

		// check the text direction
		Object dirVal = attr.getAttribute(HTML.Attribute.DIR);
		// A dir value, or an attribute of another name, is mapped to TextAttribute.RUN_DIRECTION;
		// since the LTR checks run after the RTL ones, an LTR match overwrites an earlier RTL one.
		if (dirVal != null) {
			if (attr.getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase(decodeText(""))) {
				attr.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
			}
		}
		dirVal = attr.getAttribute(decodeText(""));

		if (dirVal != null) {
			if (attr.getAttribute(decodeText("")).toString().equalsIgnoreCase(decodeText(""))) {
				attr.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
			}
		}
		dirVal = attr.getAttribute(HTML.Attribute.DIR);

		if (dirVal != null) {
			if (attr.getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase(decodeText(""))) {
				attr.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
			}
		}
		dirVal = attr.getAttribute(decodeText(""));

		if (dirVal != null
				&& dirVal.toString().equalsIgnoreCase(decodeText(""))) {
			attr.addAttribute(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
		}

		if( t instanceof HTML.UnknownTag && t.toString().indexOf("") != -1 &&
				 doc.hideMarkup) {
				return;
			}

		// Opens a new image map that later AREA tags add to; it is stored under the string form of
		// the NAME attribute, which is "null" when NAME is missing.
		if (t == javax.swing.text.html.HTML.Tag.MAP) {
			doc.currentMap = new ImageMap(doc, attr);
			doc.imageMaps.put("" + attr.getAttribute(javax.swing.text.html.HTML.Attribute.NAME), doc.currentMap);

		}
		// Flags are set before the superclass call so the element's text is already routed by
		// handleText.
		if (t == javax.swing.text.html.HTML.Tag.STYLE) {
			inStyle = true;
		}
		if (t == javax.swing.text.html.HTML.Tag.COMMENT) {
			inComment = true;
		}
		super.handleStartTag(t, attr, pos);
		if (t == javax.swing.text.html.HTML.Tag.H1 || t == javax.swing.text.html.HTML.Tag.DIV) {
			// An H1 or DIV met while pendingImplied is set and no paragraph is open gets an
			// implied-paragraph start spec appended directly to the buffer.
			if (!afterBlock && pendingImplied) {
				SimpleAttributeSet attrs = new SimpleAttributeSet();
				attrs.addAttribute(StyleConstants.NameAttribute, javax.swing.text.html.HTML.Tag.IMPLIED);
				DefaultStyledDocument.ElementSpec spec =
						new DefaultStyledDocument.ElementSpec(attrs,
								DefaultStyledDocument.ElementSpec.StartTagType);
				parseBuffer.addElement(spec);

			}
		}

	}


	/**
	 * Records the length of the added characters before passing them on.
	 */
	protected void addContent(char[] data, int offs, int length, boolean generateImpliedPIfNecessary) {
		// Records the whole array's length, not the slice's: addContent(buf, 2, 3) on a
		// 10-character buf records 10.
		if (data != null) {
			lastContentLength = data.length;
		}
		contentPending = false;
		specialPending = false;
		super.addContent(data, offs, length, generateImpliedPIfNecessary);
	}

	/**
	 * Add special non-starting tag (non HTML.Tag.CONTENT) to parse buffer.
	 */
	protected void addSpecialElement(javax.swing.text.html.HTML.Tag tag, MutableAttributeSet attr) {
		final boolean z = RenderFlags.flowFlag;
		contentPending = false;
		specialPending = false;
		if (tag != javax.swing.text.html.HTML.Tag.SCRIPT && tag == javax.swing.text.html.HTML.Tag.COMMENT) {
		}
		// The image's own attributes are pushed onto the character style for the superclass call,
		// so the image element carries them, and are popped afterward.
		if (tag == javax.swing.text.html.HTML.Tag.IMG) {
			pushCharacterStyle();
			charAttr.addAttributes(attr.copyAttributes());
		}
		super.addSpecialElement(tag, attr);
		if (z) {
			return;
		}
		if (tag == javax.swing.text.html.HTML.Tag.IMG) {
			popCharacterStyle();
		}
		inImage = false;
	}

	public void clearParseBuffer() {
		try {
			this.parseBuffer.removeAllElements();
		}
		catch (Throwable e) {
		}
	}

	/**
	 * Returns a fresh array snapshot; later changes to the buffer do not change it, though the
	 * specs themselves are shared.
	 */
	public DefaultStyledDocument.ElementSpec[] getParseSpecs() {
		DefaultStyledDocument.ElementSpec[] spec = new DefaultStyledDocument.ElementSpec[parseBuffer.size()];
		parseBuffer.copyInto(spec);

		return spec;
	}

	public void flushBuffer(boolean force) throws BadLocationException {
		final boolean z = RenderFlags.flowFlag;
		int oldLen = doc.getLength();
		int n = parseBuffer.size();

		// Cleanup runs only on a forced flush while a tag or content is pending and the buffer is
		// not empty.
		if (force) {
			if (pendingTag != null || hasPendingContent) {
				if (n > 0) {
					normalizeBuffer();
					n = parseBuffer.size();
				}
			}
		}
		DefaultStyledDocument.ElementSpec[] spec = new DefaultStyledDocument.ElementSpec[n];
		if (!z) {
			parseBuffer.copyInto(spec);

			// An empty document with nothing pending is built in one step with create, which
			// replaces its whole structure; otherwise the specs are inserted at insertOffset.
			if (oldLen == 0 &&
					(pendingTag == null && !hasPendingContent)) {
				doc.create(spec);
			}
			else {
				doc.insert(insertOffset, spec);
			}
		} else {
			doc.insert(insertOffset, spec);
		}
		parseBuffer.removeAllElements();
		// Example: insertOffset 40, with the document growing from 100 to 130 characters, moves to
		// 70, so the next flush lands right after this one.
		this.insertOffset += doc.getLength() - oldLen;
		flushedCount++;
	}

	public void addSpec(DefaultStyledDocument.ElementSpec spec) {
		try {
			this.parseBuffer.addElement(spec);
		}
		catch (Throwable e) {
		}
	}

	// ----- access for the tag actions --------------------------------

	static RenderFlags getDocument(StyledHtmlReader reader) {
		// Static accessors give tag-action classes in this package access to the reader's document
		// and protected state; the buffer returned below is the live one, so specs added through
		// it go out on the next flush.
		return reader.doc;
	}

	static MutableAttributeSet getCharAttr(StyledHtmlReader reader) {
		return reader.charAttr;
	}

	static void pushCharStyle(StyledHtmlReader reader) {
		reader.pushCharacterStyle();
	}

	static void popCharStyle(StyledHtmlReader reader) {
		reader.popCharacterStyle();
	}

	static Vector<DefaultStyledDocument.ElementSpec> getParseBuffer(StyledHtmlReader reader) {
		return reader.parseBuffer;
	}

  // ----- string constants ------------------------------------------

  private static String decodeText(String text) {
    // XORs each character with a key chosen by index modulo 5, cycling through 50, 107, 35, 83 and
    // 126; for example, index 7 uses 35. Applying the method twice returns the input, since XOR
    // undoes itself. The z flag alternates between the bounds check and the transform step.
    char[] chars = text.toCharArray();
    int length = chars.length;
    int i = 0;
    boolean z = true;
    while (true) {
      if (z) {
        if (i >= length) {
          return new String(chars);
        }
        z = false;
        continue;
      }
      chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? 50 : i % 5 == 1 ? 107 : i % 5 == 2 ? 35 : i % 5 == 3 ? 83 : 126));
      ++i;
      z = length != 0;
    }
  }
}
