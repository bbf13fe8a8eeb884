/*
 * Walks a DOM tree and collects formatting and reference data. In library mode the results go into
 * the maps of a FontLibrary; when built with a ResourceGroup, it only records id-to-target pairs
 * in that group. A caller calls visitNode on entering each node and endElement on leaving it;
 * visitNode pushes onto a stack that endElement pops, so the two calls must pair up. startElement
 * matches the node name against a chain of fixed tag names, sets nesting flags such as
 * inParagraph, inTable or inSection, and appends markers to the running text buffer, using
 * formatSize, formatValue and parseColor for numbers and colours. endElement clears those flags
 * and flushes the buffered text into the fonts or encodings maps under keys taken from attributes
 * seen at the start.
 */
package obnotia.administration.renderers.image;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * All parse state lives in instance fields that only the handlers themselves set or clear, so
 * state from one node carries into the handling of the next.
 */
public class ElementMatcher implements Decoder {
	/**
	 * Target of every write in library mode; it stays null when the ResourceGroup constructor is
	 * used, and startElement then returns early.
	 */
	FontLibrary library;
	/**
	 * When non-null, startElement only records id/href pairs into this group and ignores every
	 * other tag.
	 */
	ResourceGroup resources;

	int         counter1 		= 0;
	int         counter2 		= 0;

	Hashtable   values          = new Hashtable();
	/**
	 * Holds nodes that have been entered but not yet left; visitNode pushes and endElement pops,
	 * and both skip empty text nodes so the pushes and pops stay paired.
	 */
	Stack       stack           = new Stack();
	Stack       savedNodes      = new Stack();
	/**
	 * When true, relationship ids are stored under a fixed prefix joined to the id instead of the
	 * bare id.
	 */
	boolean     prefixed        = false;
	boolean     inTitle         = false;
	boolean     inEmphasis      = false;
	/**
	 * Set by the emphasis handler and read by the half-point size handler, which only appends its
	 * size while this is true.
	 */
	boolean     hidden = false;
	boolean     debug           = false;
	boolean     inBody          = false;
	boolean     inList          = false;
	boolean     inSection       = false;
	boolean     inHeading       = false;
	boolean     inCode          = false;
	boolean     inHeader        = false;
	boolean     inSpan          = false;
	boolean     inParagraph     = false;
	boolean     hasCaption      = false;
	boolean     inContent       = false;
	boolean     inTable         = false;
	boolean     inCell          = false;
	/**
	 * Raised when a swapped element starts and lowered when that element's text is flushed or its
	 * paragraph closes.
	 */
	boolean     pendingBreak    = false;
	/**
	 * Raised by one tag and cleared when that tag ends; while it is up, the attribute of a later
	 * matching node becomes library.delimiter.
	 */
	boolean     pendingLink     = false;

	StringBuffer output         = new StringBuffer();

	/**
	 * Together with keySuffix, forms the key under which a table entry's text is stored in the
	 * encodings map; both are read from attributes when the table and its inner element start.
	 */
	String      keyPrefix       = "";
	String      keySuffix       = "";
	/**
	 * Key of the current paragraph, read from an attribute at paragraph start; it is the base of
	 * every fonts key written while that paragraph is open.
	 */
	String      currentKey      = "";
	/**
	 * Optional second key for the paragraph; when set, the paragraph text is also stored under a
	 * fixed prefix joined to this value.
	 */
	String      currentSuffix   = "";
	String      savedText       = "";
	/**
	 * Holds the paragraph text while a section collects its own text; the section close puts it
	 * back into text.
	 */
	String      savedContent    = "";
	/**
	 * Collects caption entries inside a header; the header close appends it to the fonts entry and
	 * then clears it.
	 */
	String      captionText     = "";
	String      pendingTag      = "";
	/**
	 * Main running buffer that start handlers append to; end handlers store it in a map and clear
	 * it or restore it.
	 */
	String      text            = "", tempText = "";
	String      unusedColumn    = "";
	String      lastFontSize    = "";
	String      spareText       = "";
	String      listLevel       = unmask("");
	String      formatName      = "";
	String      indentLevel     = "";
	/**
	 * Extra key part from a swapped element's attribute, appended to currentKey when that
	 * element's text is stored.
	 */
	String      elementKey      = "";
	/**
	 * Holds the text gathered before a swapped element began, so the element's own text can be
	 * stored separately.
	 */
	String      swapText        = "";

	/**
	 * Library mode: resources stays null, so startElement takes the library path.
	 */
	public ElementMatcher (FontLibrary lib) {
		library = lib;
	}

	/**
	 * Resource mode: library stays null, so only the resource branch of startElement does any
	 * work.
	 */
	public ElementMatcher (ResourceGroup resources) {
		this.resources = resources;
	}

	public String getOutput () {
		return output.toString();
	}

	public void setPrefixed (boolean prefixed) {
		this.prefixed = prefixed;
	}

	/**
	 * Drops empty text nodes before pushing, matching endElement, which drops them before popping.
	 * When FontLibrary.aborted is set, the node is neither checked nor pushed, but it is still
	 * handed to startElement.
	 */
	public void visitNode (Node n) {
		if (!FontLibrary.aborted) {
			if (!isNotEmptyText(n)) {
				return;
			}
			stack.push(n);
		}
		startElement (n);
	}

	/**
	 * Each branch matches one closing tag, lowers the flag that the matching start handler raised,
	 * and stores the buffered text. Most branches return after matching, so later branches do not
	 * see the same node.
	 */
	public void endElement (Node n) {
		boolean aborted = FontLibrary.aborted;

		if (!aborted) {
			if (!isNotEmptyText(n)) {
				return;
			}

			// Guards against an end that has no visit before it; Stack.pop would otherwise throw
			// EmptyStackException.
			if (stack.isEmpty()) {
				return;
			}

			stack.pop();
		}

		// Paragraph close. The text is flushed only when the node carries the key attribute;
		// otherwise only inParagraph is lowered, and the next paragraph start clears text anyway.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (n.getAttributes().getNamedItem(unmask("")) != null) {
				if (currentKey.equals(unmask(""))) {
				}
				library.getFonts().put(currentKey, text);
				if (!aborted)
				if (!currentSuffix.equals("")) {
					library.getFonts().put
						(unmask("") + currentSuffix, text);
				}

				// Clears every per-paragraph key and buffer so the next paragraph cannot inherit
				// this one's keys or text.
				currentKey ="";
				text ="";
				currentSuffix = "";
				elementKey = "";
				swapText = "";

				pendingBreak = false;
			}
			inParagraph = false;
		}

		// Stores the text of this element under a single fixed key and lowers both inParagraph and
		// inSpan.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			library.getFonts().put(unmask(""), text);
			text = "";
			inParagraph = false;
			inSpan = false;
		}

		// Table entry close: the text gathered since the entry began is stored in encodings under
		// the key built from keyPrefix and keySuffix, then cleared. Outside a table nothing is
		// stored.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inTable) {
				if (!aborted)
				{
					String keyName = "";
					String unvaluedKey = keyPrefix+keySuffix+keyName;
					library.getEncodings().put(unvaluedKey, text);
				}
				text = "";
			}
		}

		// Table close clears the buffer and lowers inTable, which the table entry and value
		// handlers check.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inTable) {
				text = "";
				inTable = false;
			}
		}

		// Section close: text is appended to any existing fonts entry under the same key instead
		// of replacing it. For example, with a stored "ab" and a section text of "c", the entry
		// becomes "abc". The paragraph text saved at section start then comes back into text.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inSection = false;
			if (library.getFonts().get(currentKey+elementKey+unmask("")) != null) {
				String value = (String) library.getFonts().get(currentKey+elementKey+unmask("")) +
						text;

				library.getFonts().put(
					currentKey+elementKey+unmask(""),
					value);
			} else {
				library.getFonts().put(
					currentKey+elementKey+unmask(""),
					text);
			}

			savedText = "";
			text = savedContent;
			savedContent = "";

			if (!aborted)
			return;
		}

		// Header close works like section close but appends captionText, and only when it is
		// non-empty, so an empty header never creates an entry.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inHeader = false;
			if (!captionText.equals("")) {
				if (library.getFonts().get(currentKey+elementKey+unmask("")) != null) {
					String value = (String) library.getFonts().get(currentKey+elementKey+unmask("")) +
							captionText;

					library.getFonts().put(
						currentKey+elementKey+unmask(""),
						value);
				} else {
					library.getFonts().put(
						currentKey+elementKey+unmask(""),
						captionText);
				}
			}

			captionText = "";

			if (!aborted)
			return;
		}

		// These closes only lower the flag that the matching start handler raised; the nested
		// checks in startElement read these flags to decide whether size and value markers apply.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inHeading = false;

			if (!aborted)
			return;
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inCode = false;

			if (!aborted)
			return;
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inCell = false;

			if (!aborted)
			return;
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inEmphasis = false;

			if (!aborted)
			return;
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inList = false;

			if (!aborted)
			return;
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inTitle = false;

			if (!aborted)
			return;
		}

		// Swapped element close. The swap puts the element's own text into swapText and the
		// earlier text back into text. For example, with "A" before the element and "B" inside it,
		// "B" is stored under currentKey+elementKey and text is "A" again.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			String tmp = swapText;
			swapText = text;
			text = tmp;

			library.getFonts().put(currentKey+elementKey, swapText);

			swapText = "";
			elementKey = "";
			pendingBreak = false;

			if (!aborted)
			return;
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			String tmp = swapText;
			swapText = text;
			text = tmp;
			library.getFonts().put(currentKey+elementKey, swapText);

			swapText = "";
			elementKey = "";
			pendingBreak = false;

			text = tmp;

			if (!aborted)
			return;
		}

		// Runs whether or not aborted is set, so the link state is always lowered when its tag
		// ends.
		if (n.getNodeName().equals(unmask(""))) {
			pendingLink = false;
		}
	}

	/**
	 * Dispatches on node name through a chain of checks. A branch whose name matches usually
	 * returns, but if its state test fails (for example, inParagraph is false) the node falls
	 * through to later checks and finally to the pendingLink test at the end.
	 */
	public void startElement (Node n) {
		boolean aborted = FontLibrary.aborted;
		n.getNodeName();

		// Resource mode accepts a single tag that carries the id attribute and maps that id to its
		// href in the group's attribute map; all other nodes are ignored.
		if (!aborted)
		if (resources != null) {
			if (!n.getNodeName().equals(unmask(""))) {
				return;
			}

			if (n.getAttributes().getNamedItem(unmask("")) == null) {
				return;
			}

			String id = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
			String href = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
			n.getAttributes().getNamedItem(unmask("")).getNodeValue();

			if (!aborted)
			if (href != null) {
				resources.getAttributes().put(id, href);
			}

			if (!aborted)
			return;
		}

		// Without a library there is nowhere to write, so library-mode handling stops here.
		if (library == null) {
			return;
		}

		// relationship: its id, target and type
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (n.getAttributes().getNamedItem(unmask("")) == null) {
				return;
			}

			String id = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
			String target = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
			String type = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
			// With prefixed set, the id is stored under a fixed prefix so that ids from separate
			// sources do not collide in one relationships map.
			if (!aborted)
			if (target != null) {
				if (prefixed) {
					library.getRelationships().put(unmask("")+id, target);

					if (aborted)
					library.getRelationships().put(id, target);
				} else {
					library.getRelationships().put(id, target);
				}
			}

			// The three type checks are separate ifs, not else-ifs, so a type that matches several
			// of them triggers each one: setting fontName, adding to entries, and adding to
			// fallbackEntries.
			if (type != null) {
				if (type.endsWith(unmask(""))) {
					if (library != null) {
						library.fontName = id;
					}
				}
			}

			if (type != null) {
				if (type.endsWith(unmask("")) && library != null) {
					ResourceGroup grp = new ResourceGroup();
					grp.relationshipId = id;
					grp.partName = target;
					library.entries.addElement(grp);
				}
			}

			if (type != null) {
				if (type.endsWith(unmask("")) && library != null) {
					ResourceGroup grp = new ResourceGroup();
					grp.relationshipId = id;
					grp.partName = target;
					library.fallbackEntries.addElement(grp);
				}
			}

			if (!aborted)
			return;
		}

		// Paragraph start clears text and takes currentKey from an attribute. Without that
		// attribute, the method returns early and currentKey keeps its previous value.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inParagraph = true;
			text = "";

			if (n.getAttributes().getNamedItem(unmask("")) == null) {
				return;
			}

			currentKey = n.getAttributes().getNamedItem(unmask("")).getNodeValue();

			if (!aborted)
			return;
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inSpan = true;
			inParagraph = true;

			if (!aborted)
			return;
		}

		// Only inside a paragraph; the suffix read here is what the paragraph close uses for its
		// second store.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				currentSuffix = n.getAttributes().getNamedItem(unmask("")).getNodeValue();

				if (!aborted)
				return;
			}
		}

		// Table start clears text and reads keyPrefix; the inner element below supplies keySuffix,
		// but only while inTable is set.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inTable = true;
			text = "";

			if (n.getAttributes().getNamedItem(unmask("")) == null) {
				return;
			}

			keyPrefix = n.getAttributes().getNamedItem(unmask("")).getNodeValue();

			if (!aborted)
			return;
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inTable) {
				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				keySuffix = n.getAttributes().getNamedItem(unmask("")).getNodeValue();

				if (!aborted)
				return;
			}
		}

		// Maps the attribute value case-insensitively to a canonical value before appending it.
		// The first matching case wins, and a value that matches none is appended unchanged.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inTable) {
				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				String value = n.getAttributes().getNamedItem(unmask("")).getNodeValue();

				if (value.equalsIgnoreCase(unmask(""))) {
					value = unmask("");
				} else if (value.equalsIgnoreCase(unmask(""))) {
					value = unmask("");
				} else if (value.equalsIgnoreCase(unmask(""))) {
					value = unmask("");
				} else if (value.equalsIgnoreCase(unmask(""))) {
					value = unmask("");
				} else if (value.equalsIgnoreCase(unmask(""))) {
					value = unmask("");
				} else if (value.equalsIgnoreCase(unmask(""))) {
					value = unmask("");

					// the sibling elements may override the value
					NodeList children = n.getParentNode().getChildNodes();
					// Scans every child of the parent, n included, and reassigns value on each
					// match, so the last matching sibling decides the result.
					for (int i=0; i < children.getLength(); i++) {
						Node node = children.item(i);

						if (node.getNodeName().equals(unmask(""))
								&& node.getAttributes().getNamedItem(unmask("")) != null
								&& node.getAttributes().getNamedItem(unmask("")).getNodeValue().equals("")) {
							value = unmask("");
						} else if (node.getNodeName().equals(unmask(""))
								&& node.getAttributes().getNamedItem(unmask("")) != null) {
							String childValue = node.getAttributes().getNamedItem(unmask("")).getNodeValue();
							if (childValue.equals("")) {
								value = unmask("");
							}
						}
					}
				}

				// The marker is appended to text and is flushed into encodings when the table
				// entry closes.
				text += unmask("")+value+"";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inTable) {
				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				n.getAttributes().getNamedItem(unmask("")).getNodeValue();

				if (!aborted)
				return;
			}
		}

		// Maps the parent's attribute value to this node's id in the aliases map; it only stores
		// when the parent has that attribute.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (n.getAttributes().getNamedItem(unmask("")) == null) {
				return;
			}

			String id = n.getAttributes().getNamedItem(unmask("")).getNodeValue();

			Node parent = n.getParentNode();
			Node property = parent.getAttributes().getNamedItem(unmask(""));
			if (!aborted)
			if (property != null) {
				library.getAliases().put(parent.getAttributes().getNamedItem(unmask("")).getNodeValue(), id);
			}

			if (!aborted)
			return;
		}

		// This and the next three handlers append a fixed marker inside a paragraph. They skip the
		// node when its attribute matches one of two values, ignoring case.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase("")) {
						return;
					}

					if (n.getAttributes().getNamedItem(unmask("")) != null
							&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase(unmask(""))) {
						return;
					}
				}

				text += unmask("");

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase("")) {
						return;
					}

					if (n.getAttributes().getNamedItem(unmask("")) != null
							&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase(unmask(""))) {
						return;
					}
				}

				text += unmask("");

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase("")) {
						return;
					}

					if (n.getAttributes().getNamedItem(unmask("")) != null
							&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase(unmask(""))) {
						return;
					}
				}

				// This handler and the next also append nothing while inBody is set.
				if (inBody) {
					return;
				}

				text += unmask("");

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase("")) {
						return;
					}

					if (n.getAttributes().getNamedItem(unmask("")) != null
							&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase(unmask(""))) {
						return;
					}
				}

				if (inBody) {
					return;
				}

				text += unmask("");

				if (!aborted)
				return;
			}
		}

		// Appends the attribute value wrapped in a fixed marker; the two appends differ only in
		// the marker used when the value matches the tested value.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().equalsIgnoreCase(unmask(""))) {
					text += unmask("")+n.getAttributes().getNamedItem(unmask("")).getNodeValue()+"";

					if (!aborted)
					return;
				}

				text += unmask("")+n.getAttributes().getNamedItem(unmask("")).getNodeValue()+"";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inEmphasis = true;

			if (!aborted)
			return;
		}

		// Appends one of two markers, depending on the attribute value. Any other value appends
		// nothing, and so does a node without the attribute.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (inBody) {
					return;
				}

				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
					text += unmask("");

					if (!aborted)
					return;
				}

				if (!n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
					return;
				}

				text += unmask("");

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				text += unmask("")+n.getAttributes().getNamedItem(unmask("")).getNodeValue()+"";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				text += unmask("");

				if (!aborted)
				return;
			}
		}

		// Appends the attribute value if present; only inside a span, and only for a node of this
		// name with the attribute, does it also become library.delimiter.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					text += unmask("")+n.getAttributes().getNamedItem(unmask("")).getNodeValue()+"";
				}

				if (!n.getNodeName().equals(unmask("")) || !inSpan
						|| n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				library.delimiter = n.getAttributes().getNamedItem(unmask("")).getNodeValue();

				if (!aborted)
				return;
			}
		}

		// Inside emphasis, hidden is lowered when the attribute has one of three values and raised
		// otherwise, including when the attribute is missing.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inEmphasis) {
				if (n.getAttributes().getNamedItem(unmask("")) != null
						&& (n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))
							|| n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals("")
							|| n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask("")))) {
					hidden = false;

					if (!aborted)
					return;
				}

				hidden = true;

				if (!aborted)
				return;
			}
		}

		// The value is in half-points, so it is halved: "24" gives 12.0. A value that does not
		// parse is swallowed and nothing is appended.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph && hidden) {
				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				try {
					float size = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
					text += unmask("") + size / 2.0F + unmask("");
					return;
				} catch (Throwable e) {
				}

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				try {
					float size = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
					text += unmask("") + size / 2.0F + unmask("");
					return;
				} catch (Throwable e) {
				}

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) != null
						&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
					text += unmask("");

					if (!aborted)
					return;
				}

				if (n.getAttributes().getNamedItem(unmask("")) != null
						&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
					text += unmask("");

					if (!aborted)
					return;
				}

				if (n.getAttributes().getNamedItem(unmask("")) != null
						&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
					text += unmask("");

					if (!aborted)
					return;
				}

				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				if (!n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
					return;
				}

				text += unmask("");

				if (!aborted)
				return;
			}
		}

		// Up to three measures in twips, each divided by 20 to give points: "1440" gives 72.0.
		// Each parse failure is skipped on its own, so the other measures are still appended.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					try {
						float twips = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
						text += unmask("") + twips / 20.0F + unmask("");
					} catch (Throwable e) {
					}
				}

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					try {
						float twips = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
						text += unmask("") + twips / 20.0F + unmask("");
					} catch (Throwable e) {
					}
				}

				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				try {
					float twips = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
					text += unmask("") + twips / 20.0F + unmask("");
					return;
				} catch (Throwable e) {
				}

				if (!aborted)
				return;
			}
		}

		// Same twips conversion as above, but it requires only that no table is open, not that a
		// paragraph is open.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (!inTable) {
				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					try {
						float twips = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
						text += unmask("") + twips / 20.0F + unmask("");
					} catch (Throwable e) {
					}
				}

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					try {
						float twips = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
						text += unmask("") + twips / 20.0F + unmask("");
					} catch (Throwable e) {
					}
				}

				if (n.getAttributes().getNamedItem(unmask("")) == null) {
					return;
				}

				try {
					float twips = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
					text += unmask("") + twips / 20.0F + unmask("");
					return;
				} catch (Throwable e) {
				}

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inHeader = true;
			captionText = "";

			if (!aborted)
			return;
		}

		// Section start moves the paragraph text into savedContent and starts text empty, so the
		// section close can store only the section's own text.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			inSection = true;
			savedContent = text;
			savedText = "";
			text = savedText;

			if (!aborted)
			return;
		}

		// These nested flags are raised only inside their container (section, list or header) and
		// an open paragraph; they gate the value and size handlers further down.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inSection && inParagraph) {
				inHeading = true;

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				inList = true;

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inList && inParagraph) {
				inTitle = true;

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inHeader && inParagraph) {
				inCode = true;

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inSection && inParagraph) {
				inCell = true;

				if (!aborted)
				return;
			}
		}

		// Swapped element start: elementKey is reset first so that an element without the
		// attribute does not reuse the previous element's key.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inParagraph) {
				pendingBreak = true;
				elementKey = "";
				swapText = "";

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					elementKey = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
				}

				// the current text is put aside until the element ends
				swapText = text;
				text = "";

				if (!aborted)
				return;
			}
		}

		// Shading inside a section or list. The percentage is read from the attribute after its
		// first three characters and divided by 100: a tail of "25" gives 0.25.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if ((inSection || inList) && inParagraph) {
				String shade = "";
				String color = "";
				String fill = "";

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().startsWith(unmask(""))) {
						try {
							float percent = Float.parseFloat(n.getAttributes().getNamedItem(unmask(""))
								.getNodeValue().substring(3));

							shade = percent/100.0F + "";
						} catch (Throwable e) {
						}
					}
				}

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					color = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
				}

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					fill = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
				}

				// The colour comes from the color attribute, unless that attribute equals a fixed
				// value or is empty; in that case the fill attribute is used instead.
				Color namedColor = parseColor(color);

				if (color.equals(unmask(""))) {
					namedColor = parseColor(fill);
				} else if (color.equals("")) {
					namedColor = parseColor(fill);
				}

				// Output priority: a parsed colour with a shade gives its red, green and blue
				// values plus the shade, e.g. 255, 0, 0 and 0.25; otherwise a usable color value;
				// otherwise the fill value.
				if (!shade.equals("") && namedColor != null) {
					text += unmask("") +
						namedColor.getRed()   + "" +
						namedColor.getGreen() + "" +
						namedColor.getBlue()  + "" +
						shade + unmask("");
				} else if (!color.equals(unmask("")) && !color.equals("")) {
					text += unmask("") + color + "";
				} else if (!fill.equals(unmask(""))) {
					text += unmask("") + fill + "";
				}

				if (!aborted)
				return;
			}
		}

		// Same shading logic as above, applied while a header paragraph is open.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inHeader && inParagraph) {
				String shade = "";
				String color = "";
				String fill = "";

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().startsWith(unmask(""))) {
						try {
							float percent = Float.parseFloat(n.getAttributes().getNamedItem(unmask(""))
								.getNodeValue().substring(3));

							shade = percent/100.0F + "";
						} catch (Throwable e) {
						}
					}
				}

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					color = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
				}

				if (n.getAttributes().getNamedItem(unmask("")) != null) {
					fill = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
				}

				Color namedColor = parseColor(color);

				if (color.equals(unmask(""))) {
					namedColor = parseColor(fill);
				} else if (color.equals("")) {
					namedColor = parseColor(fill);
				}

				if (!shade.equals("") && namedColor != null) {
					text += unmask("") +
						namedColor.getRed()   + "" +
						namedColor.getGreen() + "" +
						namedColor.getBlue()  + "" +
						shade + unmask("");
				} else if (!color.equals(unmask("")) && !color.equals("")) {
					text += unmask("") + color + "";
				} else if (!fill.equals(unmask(""))) {
					text += unmask("") + fill + "";
				}

				if (!aborted)
				return;
			}
		}

		// Size markers come from formatSize, which returns an empty string when the measure
		// attribute is missing.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inSection && inParagraph) {
				text += unmask("") + formatSize(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inHeader && inParagraph) {
				text += unmask("") + formatSize(n) + "";

				if (!aborted)
				return;
			}
		}

		// The four value handlers below apply inside a section heading or a list title; each
		// appends formatValue(n) after its own marker.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inSection && inHeading) || (inList && inTitle)) && inParagraph) {
				text += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inSection && inHeading) || (inList && inTitle)) && inParagraph) {
				text += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inSection && inHeading) || (inList && inTitle)) && inParagraph) {
				text += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inSection && inHeading) || (inList && inTitle)) && inParagraph) {
				text += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		// Cell measures are only taken while a section cell and a paragraph are both open.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inSection && inCell && inParagraph) {
				text += unmask("") + formatSize(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inSection && inCell && inParagraph) {
				text += unmask("") + formatSize(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inSection && inCell && inParagraph) {
				text += unmask("") + formatSize(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (inSection && inCell && inParagraph) {
				text += unmask("") + formatSize(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inCode && inHeader) || (inList && inTitle)) && inParagraph) {
				text += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inCode && inHeader) || (inList && inTitle)) && inParagraph) {
				text += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inCode && inHeader) || (inList && inTitle)) && inParagraph) {
				text += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inCode && inHeader) || (inList && inTitle)) && inParagraph) {
				text += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		// Two entries built from formatValue(n) go into captionText rather than text, so they
		// reach the fonts map only when the header closes.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inCode && inHeader) || (inList && inTitle)) && inParagraph) {
				captionText += unmask("") + formatValue(n) + "";
				captionText += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			if (((inCode && inHeader) || (inList && inTitle)) && inParagraph) {
				captionText += unmask("") + formatValue(n) + "";
				captionText += unmask("") + formatValue(n) + "";

				if (!aborted)
				return;
			}
		}

		// Raises pendingLink; the tag checked next only takes effect while it is up.
		if (!aborted)
		if (n.getNodeName().equals(unmask(""))) {
			pendingLink = true;

			if (!aborted)
			return;
		}

		// Any node name other than this one ends handling here.
		if (!aborted)
		if (!n.getNodeName().equals(unmask(""))) {
			return;
		}

		if (pendingLink) {
			if (n.getAttributes().getNamedItem(unmask("")) == null) {
				return;
			}

			String keyValue = n.getAttributes().getNamedItem(unmask("")).getNodeValue();
			library.delimiter = keyValue;
		}
	}

	/**
	 * Returns Color.black for one fixed name, matched ignoring case; otherwise it hands the value
	 * to Color.decode and returns null when decode throws NumberFormatException.
	 */
	public Color parseColor(String color) {
		boolean aborted = FontLibrary.aborted;
		Color value;

		if (!aborted)
		if (color != null && color.equalsIgnoreCase(unmask(""))) {
			return Color.black;
		}

		color.length();

		String modehex;
		// When the value starts with the tested prefix, at most six characters after its first
		// character are kept: a nine-character value keeps characters 1 to 6.
		if (color.startsWith("")) {
			modehex = color.substring( 1, Math.min(color.length(), 7) );
		} else {
			modehex = color;
		}

		String hex = unmask("") + modehex;

		try {
			value = Color.decode(hex);
		} catch (NumberFormatException e) {
			value = null;
		}

		return value;
	}

	/**
	 * Builds a size string from the node's measure attributes. Any parse failure is swallowed and
	 * yields whatever value held before the failure, often the empty string.
	 */
	public String formatSize (Node n) {
		boolean aborted = FontLibrary.aborted;
		String value = "";

		if (!aborted)
		if (n.getAttributes().getNamedItem(unmask("")) == null) {
			return value;
		}

		try {
			int size;
			// When the type attribute matches, a value with the tested ending is returned as is;
			// otherwise the number is divided by 50: "2500" gives " 50.0".
			if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
				if (n.getAttributes().getNamedItem(unmask("")).getNodeValue().endsWith("")) {
					value += " "+n.getAttributes().getNamedItem(unmask("")).getNodeValue();

					if (!aborted)
					return value;
				}

				size = (int) Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
				value += " " + (size / 50.0F) + "";

				if (!aborted)
				return value;
			}

			// The cast to int truncates before conversion: "250.9" becomes 250, and 250/20 = 12.5
			// then rounds to 13, giving " 13.0" plus the unit.
			size = (int) Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());
			float twips = size;

			// A zero measure is not converted; it gives one fixed marker when the type attribute
			// matches and " 0.0" plus the unit otherwise.
			if (twips == 0.0F) {
				if (n.getAttributes().getNamedItem(unmask("")) != null
						&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
					value += unmask("");

					if (!aborted)
					return value;
				}

				value += " "+twips+unmask("");

				if (!aborted)
				return value;
			}

			value += " "+(float) Math.round(twips/20.0F)+unmask("");
		} catch ( Throwable e ) { }

		return value;
	}

	/**
	 * Builds a value string from one of six attribute tests, then an optional percentage, then an
	 * optional name. Only the first matching test adds text.
	 */
	public String formatValue (Node n) {
		boolean aborted = FontLibrary.aborted;
		String value = "";

		// the first matching attribute wins
		if (n.getAttributes().getNamedItem(unmask("")) != null
				&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
			value += unmask("");
		} else if (n.getAttributes().getNamedItem(unmask("")) != null
				&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
			value += unmask("");
		} else if (n.getAttributes().getNamedItem(unmask("")) != null
				&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
			value += unmask("");
		} else if (n.getAttributes().getNamedItem(unmask("")) != null
				&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
			value += unmask("");
		} else if (n.getAttributes().getNamedItem(unmask("")) != null
				&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
			value += unmask("");
		} else if (n.getAttributes().getNamedItem(unmask("")) != null
				&& n.getAttributes().getNamedItem(unmask("")).getNodeValue().equals(unmask(""))) {
			value += unmask("");
		}

		// A non-zero percentage is divided by 6 and clamped to 0 to 10: "30" gives 5.0, "90" gives
		// 10.0, and a negative value gives 0.0. Zero is kept as 0.0.
		if (!aborted)
		if (n.getAttributes().getNamedItem(unmask("")) != null) {
			try {
				float percentage = Float.parseFloat(n.getAttributes().getNamedItem(unmask("")).getNodeValue());

				if (percentage == 0.0F) {
					value += " "+percentage+unmask("");
				} else {
					percentage = percentage/6.0F;

					if (percentage < 0.0F)
						percentage = 0.0F;
					if (percentage > 10.0F)
						percentage = 10.0F;

					value += " "+percentage+unmask("");
				}
			} catch (Throwable e) {
			}
		}

		if (n.getAttributes().getNamedItem(unmask("")) == null) {
			return value;
		}

		String name = n.getAttributes().getNamedItem(unmask("")).getNodeValue();

		// One name value returns a fixed marker; any other name is appended after a separator.
		if (name.equals(unmask(""))) {
			value += unmask("");

			if (!aborted)
			return value;
		}

		return value + unmask("") + n.getAttributes().getNamedItem(unmask("")).getNodeValue();
	}

	/**
	 * Returns false only for a node of the tested name whose text data is empty; every other node,
	 * including non-text nodes, counts as non-empty.
	 */
	public boolean isNotEmptyText (Node node) {
		boolean aborted = FontLibrary.aborted;
		if (!aborted)
		if (node.getNodeName().equals(unmask(""))) {
			// The cast assumes that a node with this name is a DOM Text node.
			if (((Text)node).getData().equals("")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gives the mask for a position 0 to 4; the default case covers position 4 and any larger
	 * index.
	 */
	private static final int xorMask(int index) {
		switch (index) {
			case 0:
				return 0x69;
			case 1:
				return 0x1e;
			case 2:
				return 0x6c;
			case 3:
				return 0x34;
			default:
				return 0x70;
		}
	}

	// Decodes an obfuscated string literal with a five-character XOR key.
	private static String unmask(String masked) {
		char[] chars = masked.toCharArray();
		int length = chars.length;

		for (int i=0; i < length; i++) {
			// Each character is XORed with the mask for its position modulo 5, so index 7 uses the
			// mask for index 2. XOR undoes itself, so applying this twice returns the input.
			chars[i] = (char) (chars[i] ^ xorMask(i%5));
		}

		return new String(chars);
	}
}
