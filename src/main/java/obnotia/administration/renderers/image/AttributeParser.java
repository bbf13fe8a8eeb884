/*
 * Converts a document DOM into markup text held in one StringBuffer, output. The caller hands each
 * node to visitNode on the way down and to endElement on the way up, in nested order, then reads
 * getOutput. visitNode pushes the node, skipping empty text, and calls convertNode. convertNode
 * writes opening markup or gathers style text into pendingStyle, paragraphStyle, cellStyle,
 * tableStyle and the current table record. endElement pops the node and writes the gathered
 * opening and closing markup. Tables keep one FontParseOptions record each on tableStack, which
 * counts rows and columns. Pictures come from a ZipFile set by loadArchive, or from a zip read
 * from loadUrl's URL, and are appended as base64. Every method reads the static
 * FontLibrary.aborted flag to choose its branches.
 */
package obnotia.administration.renderers.image;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import obnotia.administration.renderers.HtmlEditor;

// Converts the DOM of a document part into HTML: convertNode writes the opening markup, endElement the closing markup.
public class AttributeParser implements Decoder {
	/**
	 * Maps each table element to the record pushed for it in convertNode.
	 */
	Hashtable tableRecords = new Hashtable();
	FontLibrary context;
	/**
	 * Stays null until a constructor gives it its first header text. All markup is appended here.
	 */
	StringBuffer output = null;
	/**
	 * Holds the nodes visitNode accepted. endElement pops one for each node that is not empty
	 * text, so the pushes and pops stay balanced.
	 */
	Stack nodeStack = new Stack();
	boolean pendingBreak = false;
	boolean inBold = false;
	boolean inItalic = false;
	boolean inlineOpen = false;
	boolean inParagraphProperties = false;
	boolean inCellProperties = false;
	boolean inFallback = false;
	boolean inHeading = false;
	boolean inCode = false;
	boolean inHeader = false;
	boolean inCode2 = false;
	boolean inPicture = false;
	boolean hasCaption = false;
	/**
	 * Stays true until the first section-properties element ends. While it holds, header and
	 * footer references mark their groups through markGroup.
	 */
	boolean inFirstSection = true;
	boolean inShape = false;
	boolean ignored = false;
	String floatAlignment = "";
	String paragraphStyle = "";
	String pendingStyle = "";
	String cellStyle = "";
	String tableStyle = "";
	String innerBorderStyle = "";
	String paragraphTag = "";
	String inlineTag = decryptString( "" );
	String cellSpans = "";
	/**
	 * Set by a cell that continues a vertical merge. While it holds, text, tabs, breaks, pictures,
	 * the paragraph opening and the cell's own markup are all left out. It is cleared again in
	 * endElement.
	 */
	boolean continuesMerge = false;
	String verticalAlign = "";
	/**
	 * One record per open table. Nested tables stack, so peek always gives the innermost table.
	 */
	Stack tableStack = new Stack();
	String previousParagraphTag = "";
	/**
	 * depth is the list level of the current paragraph. column is copied from depth when a
	 * paragraph starts, so during the properties it still holds the previous paragraph's level for
	 * comparison.
	 */
	int depth = 0;
	int column = 0;
	/**
	 * The numbering instance of the previous list paragraph and of the current one. endElement
	 * compares them to decide whether a new list opens.
	 */
	int previousNumberingId = 0;
	int numberingId = 0;
	/**
	 * Running numbers for footnote and endnote marks. They never reset within one converter.
	 */
	int footnoteCounter = 0;
	int indentLevel = 0;
	int endnoteCounter = 0;
	int alphaCounter = 0;
	boolean inTableProperties = false;
	boolean floatingDrawing = false;
	boolean inTable = false;
	boolean preserveTrailing = false;
	boolean closed2 = false;
	String language = "";
	/**
	 * The 64 symbols encodeBase64 indexes by 6-bit values.
	 */
	private static final char[] BASE64_ALPHABET;
	/**
	 * Reverse table indexed by character code, filled from BASE64_ALPHABET in the static block.
	 */
	private static int[] reverseIndex;
	/**
	 * Source of picture entries when the document was read from a local archive. appendImage tries
	 * it before baseUrl.
	 */
	ZipFile archive;
	URL baseUrl;
	/**
	 * The stream most recently opened by appendUrlEntry. It is closed in that method's finally
	 * block.
	 */
	ZipInputStream zipStream;
	// numeral symbols per decimal place: [place][0] is the unit, [place][1] the five
	static final char[][] ROMAN_DIGITS;

	// Builds the reverse lookup table for the alphabet characters.
	static {
		boolean aborted = FontLibrary.aborted;
		BASE64_ALPHABET = decryptString( "" ).toCharArray();
		reverseIndex = new int[ 128 ];
		// Every alphabet character must have a code below 128 to fit the 128-entry table. The loop
		// stops after the first entry if the shared flag was set when the class loaded.
		for( int i = 0; i < BASE64_ALPHABET.length; i++ ) {
			reverseIndex[ BASE64_ALPHABET[ i ] ] = i;
			if( aborted )
				break;
		}
		ROMAN_DIGITS = new char[][] {};
	}

	/**
	 * Creates a converter whose output starts with a header built from the context.
	 */
	public AttributeParser( FontLibrary context ) {
		// The opening of output depends on two things: whether context.getFonts() has an entry
		// under one key, and whether context.isFallbackEnabled(). That gives four header forms,
		// and the font value is inserted only in the two forms that have it.
		boolean aborted = FontLibrary.aborted;
		this.context = context;
		String font = (String) context.getFonts().get( decryptString( "" ) );
		// Each assignment leaves the labelled block at once while the flag is clear. When it is
		// set, control falls through and the last assignment reached is the one that stays.
		header: {
			if( font != null ) {
				if( context.isFallbackEnabled() ) {
					this.output = new StringBuffer( decryptString( "" ) + context.delimiter + decryptString( "" ) + font + decryptString( "" ) );
					if( !aborted )
						break header;
				}
				this.output = new StringBuffer( decryptString( "" ) + context.delimiter + decryptString( "" ) + font + decryptString( "" ) );
				if( !aborted )
					break header;
			}
			if( context.isFallbackEnabled() ) {
				this.output = new StringBuffer( decryptString( "" ) + context.delimiter + decryptString( "" ) );
				if( !aborted )
					break header;
			}
			this.output = new StringBuffer( decryptString( "" ) + context.delimiter + decryptString( "" ) );
		}
		// FontLibrary.aborted is static, so flipping it here changes the branches taken by every
		// converter and every static helper from then on.
		if( HtmlEditor.invertFlag )
			FontLibrary.aborted = !aborted;
	}

	/**
	 * Creates a converter; for a separate file the output starts without the context header.
	 */
	public AttributeParser( FontLibrary context, boolean separateFile ) {
		// Builds the same four header forms as the other constructor when separateFile is false. A
		// separate file gets only the single start string from the last line.
		boolean aborted = FontLibrary.aborted;
		this.context = context;
		String font = (String) context.getFonts().get( decryptString( "" ) );
		if( !separateFile ) {
			if( font != null ) {
				if( context.isFallbackEnabled() ) {
					this.output = new StringBuffer( decryptString( "" ) + context.delimiter + decryptString( "" ) + font + decryptString( "" ) );
					if( !aborted )
						return;
				}
				this.output = new StringBuffer( decryptString( "" ) + context.delimiter + decryptString( "" ) + font + decryptString( "" ) );
				if( !aborted )
					return;
			}
			if( context.isFallbackEnabled() ) {
				this.output = new StringBuffer( decryptString( "" ) + context.delimiter + decryptString( "" ) );
				if( !aborted )
					return;
			}
			this.output = new StringBuffer( decryptString( "" ) + context.delimiter + decryptString( "" ) );
			if( !aborted )
				return;
		}
		// Also reached after the header branches when the shared flag is set, and then it replaces
		// the header.
		this.output = new StringBuffer( decryptString( "" ) );
	}

	/**
	 * Gives access to text stream of an element.
	 */
	public String getOutput() {
		// Gives a copy of what has been written so far. Call it after the last endElement, because
		// paragraph and cell openings are only written when their property elements end.
		return this.output.toString();
	}

	/**
	 * Pushes an accepted node on the node stack and converts it.
	 */
	public void visitNode( Node object ) {
		// While the flag is clear, text nodes with empty data are dropped before the push and the
		// conversion, which is the same test endElement uses. With the flag set, the node goes
		// straight to convertNode without being pushed.
		if( !FontLibrary.aborted ) {
			if( !isNotEmptyText( object ) )
				return;
			nodeStack.push( object );
		}
		convertNode( object );
	}

	// Writes the closing markup of DOM elements into the output buffer.
	// when element ends
	public void endElement(Node node)
	{
		// shared guard flag; when set, the checks below take their alternate paths
		boolean aborted = FontLibrary.aborted;
		// Here the check is false only for a text node with empty data. Such a node returns at
		// once, matching visitNode, which never pushed it.
		boolean blank = isNotEmptyText(node);
		Object current;
		popNode:
		{
			if (!aborted)
			{
				if (!blank)
				{
					return;
				}
				current = this.nodeStack;
				if (aborted)
				{
					break popNode;
				}
				// An empty stack ends the call without popping, so an endElement with no matching
				// visitNode does not throw EmptyStackException.
				blank = ((Stack) current).isEmpty();
			}
			if (blank)
			{
				return;
			}
			this.nodeStack.pop();
			current = this.tableRecords.get(node);
		}
		Object entry = current;
		// End of a paragraph. Unless the paragraph sits in a merged continuation cell, the closing
		// markup for paragraphTag is appended.
		boolean matches = node.getNodeName().equals(decryptString(""));
		if (!aborted)
		{
			if (matches)
			{
				AttributeParser self = this;
				if (!aborted)
				{
					if (!self.continuesMerge)
					{
						StringBuffer buffer = output;
						StringBuffer piece = output;
						appendTitle:
						{
							if (!aborted)
							{
								// Looks back at the last two characters to choose extra markup
								// when a line ends right after a tag. This relies on output
								// already holding at least two characters.
								if (buffer.charAt(piece.length() - 1) == '\n')
								{
									buffer = output;
									piece = output;
									if (aborted)
									{
										break appendTitle;
									}
									if (buffer.charAt(piece.length() - 2) == '>')
									{
										output.append(decryptString(""));
									}
								}
								buffer = output;
								piece = new StringBuffer().append(decryptString("")).append(paragraphTag).append(decryptString(""));
							}
						}
						buffer.append(piece.toString());
					}
					// previousParagraphTag lets the next paragraph see whether a list is still
					// running. openPlainParagraph and the end of paragraph properties both compare
					// against it. paragraphTag is cleared so a later element cannot reuse it.
					previousParagraphTag = paragraphTag;
					paragraphTag = "";
					self = this;
				}
				// The paragraph's gathered style is dropped, so it cannot spill into the next
				// paragraph.
				self.paragraphStyle = decryptString("");
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		closeInline:
		{
			appendClose:
			{
				matched:
				{
					if (!aborted)
					{
						if (matches)
						{
							break matched;
						}
						matches = node.getNodeName().equals(decryptString(""));
					}
					if (aborted)
					{
						break closeInline;
					}
					if (!matches)
					{
						break appendClose;
					}
				}
				// Two element names share this closing. The second is tested only after the first
				// fails.
				output.append(decryptString(""));
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// End of a table: its closing is appended and the record pushed in convertNode is
				// popped. The isEmpty guard protects against an unbalanced end.
				output.append(decryptString(""));
				Stack stack = tableStack;
				if (!aborted)
				{
					if (stack.isEmpty())
					{
						return;
					}
					tableStack.pop();
				}
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				output.append(decryptString(""));
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// While continuesMerge is set, the flag is cleared and nothing is appended. This
				// matches the cell markup that the end of cell properties also left out for a
				// continuation cell. Otherwise the closing markup is appended.
				AttributeParser self = this;
				if (!aborted)
				{
					if (self.continuesMerge)
					{
						continuesMerge = false;
						if (!aborted)
						{
							return;
						}
					}
					self = this;
				}
				self.output.append(decryptString(""));
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// Only the flag is reset. The inline markup for bold was already closed with its
				// run.
				inBold = false;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				inItalic = false;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// End of a picture element. It takes effect only if convertNode set inPicture,
				// which it does only outside fallback content and merged cells.
				matches = inPicture;
				if (!aborted)
				{
					if (matches)
					{
						inPicture = false;
						boolean check = this.floatAlignment.equals("");
						if (!aborted)
						{
							if (!check)
							{
								check = this.floatAlignment.equals(decryptString(""));
								if (!aborted)
								{
									if (!check)
									{
										// A float alignment that is neither empty nor the one
										// excluded value moves into pendingStyle and is used up.
										// The check on the next lines then sees the new
										// pendingStyle.
										pendingStyle = pendingStyle + decryptString("") + this.floatAlignment + "";
										this.floatAlignment = "";
									}
									check = pendingStyle.equals("");
								}
							}
							else
							{
								check = pendingStyle.equals("");
							}
						}
						AttributeParser self;
						appendPendingStyle:
						{
							if (!aborted)
							{
								if (!check)
								{
									// pendingStyle holds the size gathered from the extent element
									// plus any alignment. It wraps the picture in styled markup
									// only when non-empty, and it is cleared either way.
									output.append(decryptString("") + pendingStyle + decryptString(""));
								}
								pendingStyle = "";
								output.append(decryptString(""));
								self = this;
								if (aborted)
								{
									break appendPendingStyle;
								}
								check = self.floatingDrawing;
							}
							if (!check)
							{
								return;
							}
							self = this;
						}
						// For a floating drawing whose alignment equals one particular value, that
						// alignment is used up and the paragraph style is written again after the
						// picture.
						String pending = self.floatAlignment;
						AttributeParser target;
						appendParagraphStyle:
						{
							if (!aborted)
							{
								if (pending == null)
								{
									return;
								}
								target = this;
								if (aborted)
								{
									break appendParagraphStyle;
								}
								pending = target.floatAlignment;
							}
							if (!pending.equals(decryptString("")))
							{
								return;
							}
							this.floatAlignment = "";
							target = this;
						}
						target.output.append(decryptString("") + paragraphStyle + decryptString(""));
						if (!aborted)
						{
							return;
						}
					}
					matches = node.getNodeName().equals(decryptString(""));
				}
			}
			else
			{
				matches = node.getNodeName().equals(decryptString(""));
			}
		}
		if (!aborted)
		{
			if (matches)
			{
				// Only the floatingDrawing flag is cleared. Its alignment is handled when the
				// picture or shape inside it ends.
				matches = floatingDrawing;
				if (!aborted)
				{
					if (matches)
					{
						floatingDrawing = false;
						if (!aborted)
						{
							return;
						}
					}
					matches = node.getNodeName().equals(decryptString(""));
				}
			}
			else
			{
				matches = node.getNodeName().equals(decryptString(""));
			}
		}
		if (!aborted)
		{
			if (matches)
			{
				// End of a vector shape. It takes the same steps as the end of a picture, using
				// inShape in place of inPicture.
				matches = this.inShape;
				if (!aborted)
				{
					if (matches)
					{
						this.inShape = false;
						boolean check = this.floatAlignment.equals("");
						if (!aborted)
						{
							if (!check)
							{
								check = this.floatAlignment.equals(decryptString(""));
								if (!aborted)
								{
									if (!check)
									{
										pendingStyle = pendingStyle + decryptString("") + this.floatAlignment + "";
										this.floatAlignment = "";
									}
									check = pendingStyle.equals("");
								}
							}
							else
							{
								check = pendingStyle.equals("");
							}
						}
						AttributeParser self;
						appendShapePendingStyle:
						{
							if (!aborted)
							{
								if (!check)
								{
									output.append(decryptString("") + pendingStyle + decryptString(""));
								}
								pendingStyle = "";
								output.append(decryptString(""));
								self = this;
								if (aborted)
								{
									break appendShapePendingStyle;
								}
								check = self.floatingDrawing;
							}
							if (!check)
							{
								return;
							}
							self = this;
						}
						String pending = self.floatAlignment;
						AttributeParser target;
						appendShapeParagraphStyle:
						{
							if (!aborted)
							{
								if (pending == null)
								{
									return;
								}
								target = this;
								if (aborted)
								{
									break appendShapeParagraphStyle;
								}
								pending = target.floatAlignment;
							}
							if (!pending.equals(decryptString("")))
							{
								return;
							}
							this.floatAlignment = "";
							target = this;
						}
						target.output.append(decryptString("") + paragraphStyle + decryptString(""));
						if (!aborted)
						{
							return;
						}
					}
					matches = node.getNodeName().equals(decryptString(""));
				}
			}
			else
			{
				matches = node.getNodeName().equals(decryptString(""));
			}
		}
		if (!aborted)
		{
			if (matches)
			{
				int fontOpened = 0;
				// End of paragraph properties, where the paragraph's opening is written. Numbering
				// ids become abstract ids through context.getAliases(), and a missing id becomes
				// an empty string. The level's encoding is then read from context.getEncodings()
				// under the abstract id followed by the depth. For example, abstract id "5" at
				// depth 1 gives the key "51".
				String abstractId = (String) context.getAliases().get(numberingId + "");
				String previousAbstractId = (String) context.getAliases().get(previousNumberingId + "");
				String lookup = previousAbstractId;
				if (!aborted)
				{
					if (lookup == null)
					{
						previousAbstractId = "";
					}
					lookup = abstractId;
				}
				if (!aborted)
				{
					if (lookup == null)
					{
						abstractId = "";
					}
					// encodingAttr is a fixed prefix plus the encoding when the level has one, and
					// a fixed fallback string when it does not.
					lookup = (String) context.getEncodings().get(abstractId + "" + depth);
				}
				String encoding = lookup;
				String encodingCheck = encoding;
				String encodingAttr;
				if (!aborted)
				{
					if (encodingCheck != null)
					{
						encodingAttr = decryptString("") + encoding;
						if (aborted)
						{
							encodingCheck = decryptString("");
							encodingAttr = encodingCheck;
						}
					}
					else
					{
						encodingCheck = decryptString("");
						encodingAttr = encodingCheck;
					}
				}
				else
				{
					encodingAttr = encodingCheck;
				}
				// A change of abstract list is detected here. When the tag is the list one and
				// properties are open, an extra string is appended if the level equals the
				// previous paragraph's level. fontOpened stays 0 here, so later steps may still
				// open a list.
				int state = previousAbstractId.equals(abstractId) ? 1 : 0;
				if (!aborted)
				{
					if (state == 0)
					{
						state = fontOpened;
						if (!aborted)
						{
							if (state == 0)
							{
								state = paragraphTag.equals(decryptString("")) ? 1 : 0;
								if (!aborted)
								{
									if (state != 0)
									{
										state = this.inParagraphProperties ? 1 : 0;
										if (!aborted)
										{
											if (state != 0)
											{
												state = depth;
												if (!aborted)
												{
													if (state == column)
													{
														output.append(decryptString(""));
													}
													state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
												}
											}
											else
											{
												state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
											}
										}
									}
									else
									{
										state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
									}
								}
							}
							else
							{
								state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
							}
						}
					}
					else
					{
						state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
					}
				}
				// When the tag differs from the previous paragraph's and a new abstract list
				// starts, a list opening is written. It is built from two font entries of
				// context.getFonts() (missing ones become empty) plus encodingAttr. fontOpened is
				// then set so no later step opens a second one.
				if (!aborted)
				{
					if (state == 0)
					{
						state = paragraphTag.equals(decryptString("")) ? 1 : 0;
						if (!aborted)
						{
							if (state != 0)
							{
								state = this.inParagraphProperties ? 1 : 0;
								if (!aborted)
								{
									if (state != 0)
									{
										state = previousAbstractId.equals(abstractId) ? 1 : 0;
										if (!aborted)
										{
											if (state == 0)
											{
												String fontName = (String) context.getFonts().get(decryptString(""));
												String attr = encodingAttr;
												openFont:
												{
													if (!aborted)
													{
														if (attr != null)
														{
															String cFontLookup = fontName;
															if (!aborted)
															{
																if (cFontLookup == null)
																{
																	fontName = "";
																}
																cFontLookup = (String) context.getFonts().get(decryptString(""));
															}
															String cFont = cFontLookup;
															withEncoding:
															{
																withoutExtra:
																{
																	if (!aborted)
																	{
																		if (cFont == null)
																		{
																			break withoutExtra;
																		}
																		output.append(decryptString("") + fontName + cFont + encodingAttr + decryptString(""));
																	}
																	if (!aborted)
																	{
																		break withEncoding;
																	}
																}
																output.append(decryptString("") + fontName + encodingAttr + decryptString(""));
															}
															if (!aborted)
															{
																break openFont;
															}
														}
														attr = fontName;
													}
													if (attr != null)
													{
														output.append(decryptString("") + fontName + decryptString(""));
														if (aborted)
														{
															output.append(decryptString(""));
														}
													}
													else
													{
														output.append(decryptString(""));
													}
												}
												fontOpened = 1;
											}
											state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
										}
									}
									else
									{
										state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
									}
								}
							}
							else
							{
								state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
							}
						}
					}
					else
					{
						state = paragraphTag.equals(previousParagraphTag) ? 1 : 0;
					}
				}
				// When the previous paragraph was a list item and this one is not, the list is
				// closed. depth resets to 0, and a closing string is appended unless inHeading is
				// set.
				if (!aborted)
				{
					if (state == 0)
					{
						state = previousParagraphTag.equals(decryptString("")) ? 1 : 0;
						if (!aborted)
						{
							if (state != 0)
							{
								state = this.inParagraphProperties ? 1 : 0;
								if (!aborted)
								{
									if (state != 0)
									{
										depth = 0;
										state = inHeading ? 1 : 0;
										if (!aborted)
										{
											if (state == 0)
											{
												output.append(decryptString(""));
											}
											state = depth;
										}
									}
									else
									{
										state = depth;
									}
								}
							}
							else
							{
								state = depth;
							}
						}
					}
					else
					{
						state = depth;
					}
				}
				// Compares the new depth with column, the previous paragraph's level. Going deeper
				// opens a nested list with the same font markup, unless one was already opened
				// above.
				int limit = column;
				afterDepth:
				{
					afterFonts:
					{
						compareListLevel:
						{
							afterColumn:
							{
								if (!aborted)
								{
									if (state > limit)
									{
										state = fontOpened;
										if (!aborted)
										{
											if (state == 0)
											{
												state = paragraphTag.equals(decryptString("")) ? 1 : 0;
												if (!aborted)
												{
													if (state != 0)
													{
														state = this.inParagraphProperties ? 1 : 0;
														if (!aborted)
														{
															if (state != 0)
															{
																String fontName = (String) context.getFonts().get(decryptString(""));
																String attr = encodingAttr;
																openDeeperFont:
																{
																	if (!aborted)
																	{
																		if (attr != null)
																		{
																			String cFontLookup = fontName;
																			if (!aborted)
																			{
																				if (cFontLookup == null)
																				{
																					fontName = "";
																				}
																				cFontLookup = (String) context.getFonts().get(decryptString(""));
																			}
																			String cFont = cFontLookup;
																			deeperWithEncoding:
																			{
																				deeperWithoutExtra:
																				{
																					if (!aborted)
																					{
																						if (cFont == null)
																						{
																							break deeperWithoutExtra;
																						}
																						output.append(decryptString("") + fontName + cFont + encodingAttr + decryptString(""));
																					}
																					if (!aborted)
																					{
																						break deeperWithEncoding;
																					}
																				}
																				output.append(decryptString("") + fontName + encodingAttr + decryptString(""));
																			}
																			if (!aborted)
																			{
																				break openDeeperFont;
																			}
																		}
																		attr = (String) context.getFonts().get(decryptString(""));
																	}
																	String cFontLookup = attr;
																	String cFont = cFontLookup;
																	if (!aborted)
																	{
																		if (cFont != null)
																		{
																			String baseFont = fontName;
																			if (!aborted)
																			{
																				if (baseFont == null)
																				{
																					baseFont = "";
																					fontName = baseFont;
																				}
																			}
																			else
																			{
																				fontName = baseFont;
																			}
																			output.append(decryptString("") + fontName + cFontLookup + decryptString(""));
																			if (!aborted)
																			{
																				break openDeeperFont;
																			}
																		}
																		cFont = fontName;
																	}
																	if (cFont != null)
																	{
																		output.append(decryptString("") + fontName + decryptString(""));
																		if (aborted)
																		{
																			output.append(decryptString(""));
																		}
																	}
																	else
																	{
																		output.append(decryptString(""));
																	}
																}
																fontOpened = 1;
																if (!aborted)
																{
																	state = previousNumberingId;
																	break afterColumn;
																}
															}
															state = depth;
														}
													}
													else
													{
														state = depth;
													}
												}
											}
											else
											{
												state = depth;
											}
										}
									}
									else
									{
										state = depth;
									}
									limit = column;
								}
								if (aborted)
								{
									break compareListLevel;
								}
								// Going shallower appends one closing for each level left. For
								// example, depth 1 after column 3 appends two.
								if (state < limit)
								{
									state = this.inParagraphProperties ? 1 : 0;
									if (!aborted)
									{
										if (state != 0)
										{
											int level = depth;
											do
											{
												if (level >= column)
												{
													break;
												}
												output.append(decryptString(""));
												level++;
												if (aborted)
												{
													break afterFonts;
												}
											}
											while (!aborted);
										}
										state = previousNumberingId;
									}
								}
								else
								{
									state = previousNumberingId;
								}
							}
							if (aborted)
							{
								break afterDepth;
							}
							limit = numberingId;
						}
						// A numbering id above the previous one opens a new list too. The opening
						// is prefixed with an extra string when the level did not change, and only
						// if no list was opened above.
						if (state < limit)
						{
							state = fontOpened;
							if (aborted)
							{
								break afterDepth;
							}
							if (state == 0)
							{
								state = paragraphTag.equals(decryptString("")) ? 1 : 0;
								if (aborted)
								{
									break afterDepth;
								}
								if (state != 0)
								{
									state = this.inParagraphProperties ? 1 : 0;
									if (aborted)
									{
										break afterDepth;
									}
									if (state != 0)
									{
										int step = 1;
										Object fontLookup = this;
										if (!aborted)
										{
											if (((AttributeParser) fontLookup).depth == column)
											{
												output.append(decryptString(""));
											}
											fontLookup = context.getFonts().get(decryptString(""));
										}
										String fontName = (String) fontLookup;
										String attr = encodingAttr;
										if (!aborted)
										{
											if (attr != null)
											{
												String cFontLookup = (String) context.getFonts().get(decryptString(""));
												String cFont = fontName;
												if (!aborted)
												{
													if (cFont == null)
													{
														fontName = "";
													}
													cFont = cFontLookup;
												}
												listFontAppended:
												{
													if (cFont != null)
													{
														output.append(decryptString("") + fontName + cFontLookup + encodingAttr + decryptString(""));
														if (!aborted)
														{
															break listFontAppended;
														}
													}
													output.append(decryptString("") + fontName + encodingAttr + decryptString(""));
												}
												if (!aborted)
												{
													break afterFonts;
												}
											}
											attr = (String) context.getFonts().get(decryptString(""));
										}
										String cFontLookup = attr;
										String cFont = fontName;
										if (!aborted)
										{
											if (cFont == null)
											{
												fontName = "";
											}
											cFont = cFontLookup;
										}
										if (!aborted)
										{
											if (cFont != null)
											{
												output.append(decryptString("") + fontName + cFontLookup + decryptString(""));
												if (!aborted)
												{
													break afterFonts;
												}
											}
											cFont = fontName;
										}
										if (cFont != null)
										{
											output.append(decryptString("") + fontName + decryptString(""));
											if (aborted)
											{
												output.append(decryptString(""));
											}
										}
										else
										{
											output.append(decryptString(""));
										}
									}
								}
							}
						}
					}
					// A paragraph with an empty tag gets two default font entries (missing ones
					// become empty) placed before its own style, so its own declarations come
					// later.
					state = paragraphTag.equals("") ? 1 : 0;
				}
				if (!aborted)
				{
					if (state != 0)
					{
						String fontName = (String) context.getFonts().get(decryptString(""));
						String cFontLookup = fontName;
						if (!aborted)
						{
							if (cFontLookup == null)
							{
								fontName = "";
							}
							cFontLookup = (String) context.getFonts().get(decryptString(""));
						}
						String cFont = cFontLookup;
						String cFontValue = cFont;
						if (!aborted)
						{
							if (cFontValue == null)
							{
								cFontValue = "";
								cFont = cFontValue;
							}
						}
						else
						{
							cFont = cFontValue;
						}
						paragraphStyle = fontName + cFont + paragraphStyle;
					}
					// In a merged continuation cell the paragraph opening is skipped and its style
					// dropped. Otherwise the tag is written with paragraphStyle when that is
					// non-empty, or bare. Both only happen while the properties flag is set.
					state = continuesMerge ? 1 : 0;
				}
				flushParagraphStyle:
				{
					if (!aborted)
					{
						if (state == 0)
						{
							state = paragraphStyle.equals("") ? 1 : 0;
							if (!aborted)
							{
								if (state == 0)
								{
									state = this.inParagraphProperties ? 1 : 0;
									if (!aborted)
									{
										if (state != 0)
										{
											output.append("" + paragraphTag + decryptString("") + paragraphStyle + decryptString(""));
											if (!aborted)
											{
												paragraphStyle = "";
												state = pendingStyle.equals("") ? 1 : 0;
												break flushParagraphStyle;
											}
										}
										state = this.inParagraphProperties ? 1 : 0;
									}
								}
								else
								{
									state = this.inParagraphProperties ? 1 : 0;
								}
							}
							if (!aborted)
							{
								if (state != 0)
								{
									output.append("" + paragraphTag + decryptString(""));
								}
								paragraphStyle = "";
								state = pendingStyle.equals("") ? 1 : 0;
							}
						}
						else
						{
							paragraphStyle = "";
							state = pendingStyle.equals("") ? 1 : 0;
						}
					}
				}
				AttributeParser self;
				flushPendingStyle:
				{
					if (!aborted)
					{
						if (state == 0)
						{
							// Run styles gathered inside paragraph properties open an inline
							// element here. inlineOpen records this so the end of the run closes
							// it.
							output.append("" + inlineTag + decryptString("") + pendingStyle + decryptString(""));
							inlineOpen = true;
						}
						pendingStyle = "";
						self = this;
						if (aborted)
						{
							break flushPendingStyle;
						}
						state = self.paragraphTag.equals(decryptString("")) ? 1 : 0;
					}
					if (state != 0)
					{
						self = this;
						if (!aborted)
						{
							// previousNumberingId advances only for list paragraphs. An ordinary
							// paragraph between two list paragraphs therefore does not reset the
							// numbering comparison.
							if (self.inParagraphProperties)
							{
								previousNumberingId = numberingId;
							}
							self = this;
						}
					}
					else
					{
						self = this;
					}
				}
				// Clearing the flag stops convertNode from sending later children to
				// convertParagraphProperty.
				self.inParagraphProperties = false;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// End of cell properties, where the cell's opening is built. The innermost table
				// record supplies tail (the inner borders), the table style name, and the 1-based
				// row and column. With no table record, these stay empty or 0.
				inCellProperties = false;
				String tail = "";
				String styleName = "";
				FontParseOptions cell = null;
				int row = 0;
				int col = 0;
				Object top = tableStack;
				readCell:
				{
					if (!aborted)
					{
						if (((Stack) top).isEmpty())
						{
							break readCell;
						}
						top = tableStack.peek();
					}
					cell = (FontParseOptions) top;
					tail = cell.tail;
					styleName = cell.styleName;
					row = cell.row;
					col = cell.column;
				}
				boolean check = styleName.equals("");
				applyStyle:
				{
					AttributeParser self;
					applyConditional:
					{
						Object lookup;
						readConditional:
						{
							if (!aborted)
							{
								applyBase:
								{
									if (!check)
									{
										AttributeParser owner = this;
										if (!aborted)
										{
											// A table-wide entry for the style name is placed
											// before the cell's own style, so the cell's borders
											// and shading come later and override it. A second,
											// longer-keyed entry is also placed before it when
											// present.
											if (owner.context.getFonts().get(styleName + decryptString("")) == null)
											{
												break applyBase;
											}
											owner = this;
										}
										owner.cellStyle = (String) context.getFonts().get(styleName + decryptString("")) + cellStyle;
									}
								}
								lookup = styleName;
								if (aborted)
								{
									break readConditional;
								}
								check = ((String) lookup).equals("");
							}
							if (check)
							{
								break applyStyle;
							}
							self = this;
							if (aborted)
							{
								break applyConditional;
							}
							lookup = self.context.getFonts().get(styleName + decryptString("") + decryptString(""));
						}
						if (lookup == null)
						{
							break applyStyle;
						}
						self = this;
					}
					self.cellStyle = (String) context.getFonts().get(styleName + decryptString("") + decryptString("")) + cellStyle;
				}
				// Banding adds style-entry text for alternate rows and columns. It applies only
				// when the table has a style name and its look bits do not switch banding off.
				// Each band is tried under two key forms.
				FontParseOptions cellRef = cell;
				bandRowOdd:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (!cellRef.noRowBanding)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break bandRowOdd;
										}
										// For example, row 2 gives (2 - 1) % 2 = 1, so it takes
										// this first pair of row entries. Rows 1, 3 and so on give
										// 0 and take the pair tested further down.
										value = (row - 1) % 2;
									}
									if (value != 0 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				bandRowOddPlain:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (!cellRef.noRowBanding)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break bandRowOddPlain;
										}
										value = (row - 1) % 2;
									}
									if (value != 0 && context.getFonts().get(styleName + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				bandColumnOdd:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (!cellRef.noColumnBanding)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break bandColumnOdd;
										}
										value = (col - 1) % 2;
									}
									if (value != 0 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				bandColumnOddPlain:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (!cellRef.noColumnBanding)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break bandColumnOddPlain;
										}
										value = (col - 1) % 2;
									}
									if (value != 0 && context.getFonts().get(styleName + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				bandRowEven:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (!cellRef.noRowBanding)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break bandRowEven;
										}
										value = (row - 1) % 2;
									}
									// The value == 0 branch: rows 1, 3 and so on. The column
									// blocks on either side apply the same parity rule to col.
									if (value == 0 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				bandRowEvenPlain:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (!cellRef.noRowBanding)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break bandRowEvenPlain;
										}
										value = (row - 1) % 2;
									}
									if (value == 0 && context.getFonts().get(styleName + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				bandColumnEven:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (!cellRef.noColumnBanding)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break bandColumnEven;
										}
										value = (col - 1) % 2;
									}
									if (value == 0 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				bandColumnEvenPlain:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (!cellRef.noColumnBanding)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break bandColumnEvenPlain;
										}
										value = (col - 1) % 2;
									}
									if (value == 0 && context.getFonts().get(styleName + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				// The first-column, first-row and last-row entries need both the record's look bit
				// and the matching position: col == 1, row == 1, or row equal to the rowCount
				// counted in convertNode.
				firstColumnStyle:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (cellRef.firstColumn)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break firstColumnStyle;
										}
										value = col;
									}
									if (value == 1 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				firstColumnPlain:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (cellRef.firstColumn)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break firstColumnPlain;
										}
										value = col;
									}
									if (value == 1 && context.getFonts().get(styleName + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				firstRowStyle:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (cellRef.firstRow)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break firstRowStyle;
										}
										value = row;
									}
									if (value == 1 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				firstRowPlain:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (cellRef.firstRow)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break firstRowPlain;
										}
										value = row;
									}
									if (value == 1 && context.getFonts().get(styleName + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				lastRowStyle:
				{
					if (!aborted)
					{
						if (cellRef != null)
						{
							cellRef = cell;
							if (!aborted)
							{
								if (cellRef.lastRow)
								{
									int value = styleName.equals("") ? 1 : 0;
									if (!aborted)
									{
										if (value != 0)
										{
											cellRef = cell;
											break lastRowStyle;
										}
										value = row;
									}
									if (value == cell.rowCount && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
									}
									cellRef = cell;
								}
								else
								{
									cellRef = cell;
								}
							}
						}
						else
						{
							cellRef = cell;
						}
					}
				}
				int value;
				lastRowPlain:
				{
					if (!aborted)
					{
						if (cellRef == null)
						{
							value = styleName.equals("") ? 1 : 0;
							break lastRowPlain;
						}
						cellRef = cell;
					}
					value = cellRef.lastRow ? 1 : 0;
					if (!aborted)
					{
						if (value != 0)
						{
							value = styleName.equals("") ? 1 : 0;
							if (!aborted)
							{
								if (value == 0)
								{
									value = row;
									if (!aborted)
									{
										if (value == cell.rowCount && context.getFonts().get(styleName + decryptString("")) != null)
										{
											cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString(""));
										}
										value = styleName.equals("") ? 1 : 0;
									}
								}
								else
								{
									value = styleName.equals("") ? 1 : 0;
								}
							}
						}
						else
						{
							value = styleName.equals("") ? 1 : 0;
						}
					}
				}
				String marker;
				pickMarker:
				{
					cornerStyle:
					{
						if (!aborted)
						{
							// Cell 1,1 of a table with a style name also gets a corner entry under
							// two key forms. This does not depend on the look bits.
							if (value == 0)
							{
								value = col;
								if (aborted)
								{
									break cornerStyle;
								}
								if (value == 1)
								{
									value = row;
									if (aborted)
									{
										break cornerStyle;
									}
									if (value == 1 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
									}
								}
							}
							marker = styleName;
							if (aborted)
							{
								break pickMarker;
							}
							value = marker.equals("") ? 1 : 0;
						}
					}
					cornerPlain:
					{
						if (value == 0)
						{
							int left = col;
							int right = 1;
							if (!aborted)
							{
								if (left != right)
								{
									break cornerPlain;
								}
								left = row;
								right = 1;
							}
							if (left == right && context.getFonts().get(styleName + decryptString("")) != null)
							{
								cellStyle = cellStyle + (String) context.getFonts().get(styleName + decryptString(""));
							}
						}
					}
					marker = decryptString("");
				}
				String prefix = marker;
				boolean flag = tableStack.isEmpty();
				if (!aborted)
				{
					if (!flag)
					{
						// The table's default cell margins and shading, kept on the record, come
						// last, so every cell of the table carries them.
						cellStyle = cellStyle + ((FontParseOptions) tableStack.peek()).cellStyle;
						cellStyle = cellStyle + ((FontParseOptions) tableStack.peek()).borderStyle;
					}
					flag = continuesMerge;
				}
				writeCell:
				{
					AttributeParser self;
					writeStyled:
					{
						if (!aborted)
						{
							// A continuation cell writes nothing, and its gathered style and spans
							// are thrown away.
							if (flag)
							{
								cellStyle = "";
								cellSpans = "";
								if (!aborted)
								{
									break writeCell;
								}
							}
							self = this;
							if (aborted)
							{
								break writeStyled;
							}
							flag = self.cellStyle.equals("");
						}
						if (!flag)
						{
							// Written in this order: the fixed prefix, the record's tail,
							// cellStyle, verticalAlign, then cellSpans. A cell with no style uses
							// the shorter form below.
							output.append(decryptString("") + prefix + tail + cellStyle + verticalAlign + decryptString("") + cellSpans + decryptString(""));
							if (!aborted)
							{
								break writeCell;
							}
						}
						self = this;
					}
					self.output.append(decryptString("") + prefix + tail + verticalAlign + " " + cellSpans + decryptString(""));
				}
				cellStyle = "";
				cellSpans = "";
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// End of table properties. The table opening is written here, with tableStyle when
				// it has any. Property elements come before the rows, so the opening comes before
				// any cell.
				inTableProperties = false;
				AttributeParser self = this;
				if (!aborted)
				{
					if (!self.tableStyle.equals(""))
					{
						output.append(decryptString("") + tableStyle + decryptString(""));
						if (aborted)
						{
							self = this;
							self.output.append(decryptString(""));
						}
					}
					else
					{
						self = this;
						self.output.append(decryptString(""));
					}
				}
				else
				{
					self.output.append(decryptString(""));
				}
				tableStyle = "";
				Object top = tableStack;
				if (!aborted)
				{
					if (((Stack) top).isEmpty())
					{
						return;
					}
					// The inner borders gathered in convertNode become the record's tail, and
					// every cell of this table then prepends it.
					top = tableStack.peek();
				}
				((FontParseOptions) top).tail = innerBorderStyle;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				this.inCode = false;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				inCode2 = false;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				hasCaption = false;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// End of run properties. Outside paragraph properties, a non-empty pendingStyle
				// opens an inline element, prefixed by one font entry (missing becomes empty). Run
				// properties inside paragraph properties are left to the end of the paragraph
				// properties. pendingStyle is cleared in both cases.
				AttributeParser self = this;
				if (!aborted)
				{
					if (!self.inParagraphProperties)
					{
						self = this;
						if (!aborted)
						{
							if (!self.pendingStyle.equals(""))
							{
								String fontName = (String) context.getFonts().get(decryptString(""));
								if (!aborted)
								{
									if (fontName == null)
									{
										fontName = "";
									}
									output.append("" + inlineTag + decryptString("") + fontName + pendingStyle + decryptString(""));
								}
								inlineOpen = true;
							}
							self = this;
						}
					}
					else
					{
						self = this;
					}
				}
				self.pendingStyle = "";
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// End of a run: closes the inline element only if one was opened, so runs without
				// style add no stray closing markup.
				AttributeParser self = this;
				if (!aborted)
				{
					if (self.inlineOpen)
					{
						output.append(decryptString("") + inlineTag + "");
						inlineOpen = false;
					}
					self = this;
				}
				self.pendingBreak = false;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// An element whose attribute equals one value adds nothing. Otherwise it appends a
				// closing string, but only while an inline element is open.
				Node child = node.getAttributes().getNamedItem(decryptString(""));
				AttributeParser self;
				checkOpen:
				{
					boolean check;
					checkValue:
					{
						readAttribute:
						{
							if (!aborted)
							{
								if (child == null)
								{
									break readAttribute;
								}
								child = node.getAttributes().getNamedItem(decryptString(""));
							}
							check = child.getNodeValue().equals(decryptString(""));
							if (aborted)
							{
								break checkValue;
							}
							if (check && !aborted)
							{
								return;
							}
						}
						self = this;
						if (aborted)
						{
							break checkOpen;
						}
						check = self.inlineOpen;
					}
					if (!check)
					{
						return;
					}
					self = this;
				}
				self.output.append(decryptString(""));
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				// Later sections no longer mark header and footer groups.
				inFirstSection = false;
				if (!aborted)
				{
					return;
				}
			}
			matches = node.getNodeName().equals(decryptString(""));
		}
		if (!aborted)
		{
			if (matches)
			{
				ignored = false;
				if (!aborted)
				{
					return;
				}
			}
			// Names are matched by their ending only, so any prefix closes the fallback content
			// that convertNode opened with the same test.
			matches = node.getNodeName().endsWith(decryptString(""));
		}
		if (matches)
		{
			inFallback = false;
		}
	}

	/**
	 * Converts the start of a node: writes the opening markup of paragraphs, rows, links and notes,
	 * collects the styles of the property elements into the pending buffers that endElement writes
	 * (runs in pendingStyle, paragraphs in paragraphStyle, cells in cellStyle, tables in tableStyle and on
	 * the table record), pushes a record per table and copies text and images.
	 */
	public void convertNode( Node node ) {
		String name = node.getNodeName();
		Node parent = node.getParentNode();
		// The root has no parent, so its parent name is empty and none of the parent-name branches
		// match it.
		String parentName = parent == null ? "" : parent.getNodeName();

		// text: only the text of a text element is shown
		if( name.equals( decryptString( "" ) ) ) {
			// Text is copied only from text nodes whose parent is the text element, and never in
			// merged continuation cells or fallback content. stripMarkup rewrites the characters
			// that would break the markup.
			if( continuesMerge || inFallback || !parentName.equals( decryptString( "" ) ) )
				return;
			output.append( stripMarkup( ( (Text) node ).getData() ) );
			return;
		}

		// paragraph; its opening tag is written when its properties end
		if( name.equals( decryptString( "" ) ) ) {
			// column takes depth before the numbering children can change it, so it keeps the
			// previous paragraph's list level. A paragraph whose first child element is not its
			// properties element has no properties end, so its opening is written right away.
			paragraphTag = decryptString( "" );
			column = depth;
			Node first = firstElement( node );
			if( first == null || !first.getNodeName().equals( decryptString( "" ) ) )
				openPlainParagraph();
			return;
		}

		// paragraph properties
		if( name.equals( decryptString( "" ) ) ) {
			inParagraphProperties = true;
			return;
		}

		// numbering of the paragraph: a list item at level 0 unless a level follows
		if( name.equals( decryptString( "" ) ) ) {
			// Numbering marks the paragraph as a list item at level 0. A following level element
			// may raise the depth.
			paragraphTag = decryptString( "" );
			depth = 0;
			return;
		}

		// list level
		if( name.equals( decryptString( "" ) ) ) {
			// A missing or unreadable level keeps the current depth.
			depth = intValue( attributeValue( node, decryptString( "" ) ), depth );
			return;
		}

		// numbering instance; 0 takes the numbering away
		if( name.equals( decryptString( "" ) ) ) {
			// A missing or unreadable id keeps the previous one. Id 0 turns the paragraph back
			// into an ordinary one.
			numberingId = intValue( attributeValue( node, decryptString( "" ) ), numberingId );
			if( numberingId == 0 )
				paragraphTag = decryptString( "" );
			return;
		}

		// run
		if( name.equals( decryptString( "" ) ) ) {
			// Clears styles left by the previous run. This matters most when a run had properties
			// but no end that used them up.
			pendingStyle = "";
			return;
		}

		// table: a record for the cells, with the number of rows for the last-row style
		if( name.equals( decryptString( "" ) ) ) {
			// Counts the direct row children, so the last-row style can test row == rowCount.
			// Nested rows are not counted.
			FontParseOptions record = new FontParseOptions( this );
			for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) {
				if( child.getNodeName().equals( decryptString( "" ) ) )
					record.rowCount++;
			}
			tableStack.push( record );
			tableRecords.put( node, record );
			tableStyle = "";
			innerBorderStyle = "";
			return;
		}

		// table properties
		if( name.equals( decryptString( "" ) ) ) {
			inTableProperties = true;
			return;
		}

		// table row
		if( name.equals( decryptString( "" ) ) ) {
			if( !tableStack.isEmpty() ) {
				FontParseOptions record = (FontParseOptions) tableStack.peek();
				// row starts at 0 on a new record, so the first row is numbered 1. Resetting
				// column means the first cell of every row gets column 1.
				record.row++;
				record.column = 0;
			}
			output.append( decryptString( "" ) );
			return;
		}

		// table cell
		if( name.equals( decryptString( "" ) ) ) {
			if( !tableStack.isEmpty() )
				( (FontParseOptions) tableStack.peek() ).column++;
			cellStyle = "";
			cellSpans = "";
			verticalAlign = "";
			return;
		}

		// cell properties
		if( name.equals( decryptString( "" ) ) ) {
			inCellProperties = true;
			return;
		}

		// run properties: the style of the span that opens when they end
		if( parentName.equals( decryptString( "" ) ) ) {
			// Parent-name tests come before the name tests below. Any child of run properties is
			// therefore sent to convertRunProperty even if its own name matches a later branch.
			convertRunProperty( node, name );
			return;
		}

		// cell borders
		if( parentName.equals( decryptString( "" ) ) ) {
			// sideOf keeps the part of the name after its colon, so an element named x:top adds a
			// rule for top.
			cellStyle += decryptString( "" ) + sideOf( name ) + decryptString( "" ) + borderStyleOf( node ) + decryptString( "" );
			return;
		}

		// table borders: the outer ones frame the table, the inner ones every cell
		if( parentName.equals( decryptString( "" ) ) ) {
			if( name.equals( decryptString( "" ) ) ) {
				// The two inside-border kinds each append a rule built twice from the same border
				// style. The result becomes the record's tail when the table properties end.
				innerBorderStyle += decryptString( "" ) + borderStyleOf( node ) + decryptString( "" ) + borderStyleOf( node ) + decryptString( "" );
				return;
			}
			if( name.equals( decryptString( "" ) ) ) {
				innerBorderStyle += decryptString( "" ) + borderStyleOf( node ) + decryptString( "" ) + borderStyleOf( node ) + decryptString( "" );
				return;
			}
			tableStyle += decryptString( "" ) + sideOf( name ) + decryptString( "" ) + borderStyleOf( node ) + decryptString( "" );
			return;
		}

		// default cell margins of the table
		if( parentName.equals( decryptString( "" ) ) ) {
			// Margins go on the record, not on cellStyle, so they apply to every cell of the
			// table. Without an open table they are dropped.
			if( !tableStack.isEmpty() )
				( (FontParseOptions) tableStack.peek() ).cellStyle += decryptString( "" ) + sideOf( name ) + decryptString( "" ) + readSizeAttribute( node ) + decryptString( "" );
			return;
		}

		// paragraph borders
		if( parentName.equals( decryptString( "" ) ) ) {
			paragraphStyle += decryptString( "" ) + sideOf( name ) + decryptString( "" ) + borderStyleOf( node ) + decryptString( "" );
			return;
		}

		// These three branches need their properties flag as well as the parent name. Children of
		// the same parent outside those elements are not converted.
		if( inCellProperties && parentName.equals( decryptString( "" ) ) ) {
			convertCellProperty( node, name );
			return;
		}

		if( inTableProperties && parentName.equals( decryptString( "" ) ) ) {
			convertTableProperty( node, name );
			return;
		}

		if( inParagraphProperties && parentName.equals( decryptString( "" ) ) ) {
			convertParagraphProperty( node, name );
			return;
		}

		// floating drawing
		if( name.equals( decryptString( "" ) ) ) {
			floatingDrawing = true;
			floatAlignment = "";
			return;
		}

		// size of a drawing, in EMU
		if( name.equals( decryptString( "" ) ) ) {
			// There are 12700 EMU in a point, so a width of 914400 becomes 72.0. A missing
			// attribute becomes 0.0 through floatValue.
			float width = floatValue( attributeValue( node, decryptString( "" ) ) ) / 12700.0F;
			float height = floatValue( attributeValue( node, decryptString( "" ) ) ) / 12700.0F;
			pendingStyle += decryptString( "" ) + width + decryptString( "" ) + height + decryptString( "" );
			return;
		}

		// horizontal alignment of a floating drawing
		if( name.equals( decryptString( "" ) ) ) {
			// The alignment is taken only from the expected parent and is trimmed. endElement
			// later decides whether it styles the picture or is written after it.
			if( parentName.equals( decryptString( "" ) ) )
				floatAlignment = node.getTextContent().trim();
			return;
		}

		// picture of a drawing
		if( name.equals( decryptString( "" ) ) ) {
			// Pictures inside fallback content or merged continuation cells are skipped, so a
			// picture with fallback content is embedded only once.
			if( !inFallback && !continuesMerge )
				inPicture = true;
			return;
		}

		// picture data of a drawing
		if( name.equals( decryptString( "" ) ) ) {
			if( inPicture )
				appendImage( attributeValue( node, decryptString( "" ) ) );
			return;
		}

		// shape of a vector picture; its style holds the size
		if( name.equals( decryptString( "" ) ) ) {
			if( inFallback || continuesMerge )
				return;
			inShape = true;
			String style = attributeValue( node, decryptString( "" ) );
			// The shape's style attribute is added to pendingStyle unchanged and written around
			// the image when the shape ends.
			if( style != null )
				pendingStyle += style + decryptString( "" );
			return;
		}

		// picture data of a vector picture
		if( name.equals( decryptString( "" ) ) ) {
			if( inShape )
				appendImage( attributeValue( node, decryptString( "" ) ) );
			return;
		}

		// tab
		if( name.equals( decryptString( "" ) ) ) {
			if( !continuesMerge && !inFallback )
				output.append( decryptString( "" ) );
			return;
		}

		// line or page break
		if( name.equals( decryptString( "" ) ) ) {
			if( continuesMerge || inFallback )
				return;
			String type = attributeValue( node, decryptString( "" ) );
			// One break type gets its own markup. Every other type, and a missing type, gets the
			// plain break.
			if( type != null && type.equals( decryptString( "" ) ) ) {
				output.append( decryptString( "" ) );
				return;
			}
			output.append( decryptString( "" ) );
			return;
		}

		// hyperlink: to a relationship target or to a bookmark
		if( name.equals( decryptString( "" ) ) ) {
			String href = null;
			String id = attributeValue( node, decryptString( "" ) );
			// An id takes precedence over an anchor. If neither gives a target, the link is
			// written with an empty href.
			if( id != null )
				href = (String) context.getRelationships().get( id );
			String anchor = attributeValue( node, decryptString( "" ) );
			if( href == null && anchor != null )
				href = decryptString( "" ) + anchor;
			output.append( decryptString( "" ) + ( href == null ? "" : href ) + decryptString( "" ) );
			return;
		}

		// bookmark
		if( name.equals( decryptString( "" ) ) ) {
			String anchor = attributeValue( node, decryptString( "" ) );
			output.append( decryptString( "" ) + ( anchor == null ? "" : anchor ) + decryptString( "" ) );
			return;
		}

		// footnote reference in the text and mark in the footnote; numbered in order
		if( name.equals( decryptString( "" ) ) || name.equals( decryptString( "" ) ) ) {
			// Each occurrence of either element takes the next number from the same counter. The
			// reference and the mark inside the note therefore receive consecutive numbers.
			footnoteCounter++;
			output.append( decryptString( "" ) + footnoteCounter + decryptString( "" ) + footnoteCounter + decryptString( "" ) );
			return;
		}

		// endnote reference in the text and mark in the endnote; numbered in roman numerals
		if( name.equals( decryptString( "" ) ) || name.equals( decryptString( "" ) ) ) {
			endnoteCounter++;
			// The anchor uses the decimal counter, and the visible mark uses toRoman of it.
			output.append( decryptString( "" ) + endnoteCounter + decryptString( "" ) + toRoman( endnoteCounter ) + decryptString( "" ) );
			return;
		}

		// header and footer of the first section: the kind of page each relationship serves
		if( name.equals( decryptString( "" ) ) ) {
			// context.entries holds the header groups and context.fallbackEntries the footer
			// groups. Only references in the first section set their page type.
			if( inFirstSection )
				markGroup( context.entries, node );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( inFirstSection )
				markGroup( context.fallbackEntries, node );
			return;
		}

		// fallback content repeats the content before it
		if( name.endsWith( decryptString( "" ) ) )
			inFallback = true;
	}

	// a style of run properties
	private void convertRunProperty( Node node, String name ) {
		String value = attributeValue( node, decryptString( "" ) );
		if( name.equals( decryptString( "" ) ) ) {
			// A named style is placed before the other run styles, so explicit run properties that
			// come later override it.
			String style = value == null ? null : (String) context.getFonts().get( value );
			if( style != null )
				pendingStyle = style + pendingStyle;
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			// isOn treats a missing value as on, so a bare bold element turns bold on.
			inBold = isOn( value );
			if( inBold )
				pendingStyle += decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			inItalic = isOn( value );
			if( inItalic )
				pendingStyle += decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( value != null && !value.equals( decryptString( "" ) ) )
				pendingStyle += decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( isOn( value ) )
				pendingStyle += decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			// The size is given in half-points: a value of 24 becomes 12.0.
			if( value != null )
				pendingStyle += decryptString( "" ) + floatValue( value ) / 2.0F + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			// One particular value (the automatic one) adds nothing. Any other value goes through
			// cssColor, and text that is not a colour is written unchanged.
			if( value != null && !value.equals( decryptString( "" ) ) )
				pendingStyle += decryptString( "" ) + cssColor( value ) + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( value != null && !value.equals( decryptString( "" ) ) )
				pendingStyle += decryptString( "" ) + value + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			String fill = attributeValue( node, decryptString( "" ) );
			if( fill != null && !fill.equals( decryptString( "" ) ) )
				pendingStyle += decryptString( "" ) + cssColor( fill ) + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			// The font family is read from its own attribute, not from the shared value attribute.
			String family = attributeValue( node, decryptString( "" ) );
			if( family != null )
				pendingStyle += decryptString( "" ) + family + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( value == null )
				return;
			// Only two values add a rule. Others add nothing.
			if( value.equals( decryptString( "" ) ) )
				pendingStyle += decryptString( "" );
			else if( value.equals( decryptString( "" ) ) )
				pendingStyle += decryptString( "" );
		}
	}

	// a style of paragraph properties
	private void convertParagraphProperty( Node node, String name ) {
		String value = attributeValue( node, decryptString( "" ) );
		if( name.equals( decryptString( "" ) ) ) {
			// A paragraph style entry is appended after earlier declarations, unlike run styles,
			// which are prepended.
			String style = value == null ? null : (String) context.getFonts().get( value );
			if( style != null )
				paragraphStyle += style;
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( value != null )
				paragraphStyle += decryptString( "" ) + alignmentOf( value ) + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			String left = attributeValue( node, decryptString( "" ) );
			String right = attributeValue( node, decryptString( "" ) );
			String firstLine = attributeValue( node, decryptString( "" ) );
			String hanging = attributeValue( node, decryptString( "" ) );
			// Indents are given in twentieths of a point: 720 becomes 36.0. firstLine takes
			// precedence over hanging. A hanging value of 360 gives a first-line indent of -18.0.
			if( left != null )
				paragraphStyle += decryptString( "" ) + floatValue( left ) / 20.0F + decryptString( "" );
			if( right != null )
				paragraphStyle += decryptString( "" ) + floatValue( right ) / 20.0F + decryptString( "" );
			if( firstLine != null )
				paragraphStyle += decryptString( "" ) + floatValue( firstLine ) / 20.0F + decryptString( "" );
			else if( hanging != null )
				paragraphStyle += decryptString( "" ) + -floatValue( hanging ) / 20.0F + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			String before = attributeValue( node, decryptString( "" ) );
			String after = attributeValue( node, decryptString( "" ) );
			String line = attributeValue( node, decryptString( "" ) );
			if( before != null )
				paragraphStyle += decryptString( "" ) + floatValue( before ) / 20.0F + decryptString( "" );
			if( after != null )
				paragraphStyle += decryptString( "" ) + floatValue( after ) / 20.0F + decryptString( "" );
			// Line spacing is divided by 240, so 240 gives 1.0 and 360 gives 1.5.
			if( line != null )
				paragraphStyle += decryptString( "" ) + floatValue( line ) / 240.0F + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			String fill = attributeValue( node, decryptString( "" ) );
			if( fill != null && !fill.equals( decryptString( "" ) ) )
				paragraphStyle += decryptString( "" ) + cssColor( fill ) + decryptString( "" );
		}
	}

	// a style or attribute of cell properties; a cell that continues a vertical merge is left out
	private void convertCellProperty( Node node, String name ) {
		String value = attributeValue( node, decryptString( "" ) );
		if( name.equals( decryptString( "" ) ) ) {
			// readSizeAttribute turns the width and its type into text, and the cell style gets
			// it.
			cellStyle += decryptString( "" ) + readSizeAttribute( node ) + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( value != null )
				cellSpans += decryptString( "" ) + value + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			// A vertical-merge element without the restart value, including one with no value,
			// marks the cell as a continuation. endElement then writes nothing for it.
			if( value == null || !value.equals( decryptString( "" ) ) ) {
				continuesMerge = true;
				return;
			}
			// The grandparent of the merge element is the cell itself. A span of only one row adds
			// no attribute.
			int rows = mergedRows( node.getParentNode().getParentNode() );
			if( rows > 1 )
				cellSpans += decryptString( "" ) + rows + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			String fill = attributeValue( node, decryptString( "" ) );
			if( fill != null && !fill.equals( decryptString( "" ) ) )
				cellStyle += decryptString( "" ) + cssColor( fill ) + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( value == null )
				return;
			// One vertical-alignment value is renamed before it is written. All others pass
			// through.
			if( value.equals( decryptString( "" ) ) )
				value = decryptString( "" );
			verticalAlign = decryptString( "" ) + value + decryptString( "" );
		}
	}

	// a style of table properties, or a field of the table record
	private void convertTableProperty( Node node, String name ) {
		// Property elements outside any table find no record. Only the ones that write to
		// tableStyle still take effect.
		FontParseOptions record = tableStack.isEmpty() ? null : (FontParseOptions) tableStack.peek();
		String value = attributeValue( node, decryptString( "" ) );
		if( name.equals( decryptString( "" ) ) ) {
			if( record != null && value != null )
				record.styleName = value;
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			tableStyle += decryptString( "" ) + readSizeAttribute( node ) + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			if( value != null )
				tableStyle += decryptString( "" ) + alignmentOf( value ) + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			String fill = attributeValue( node, decryptString( "" ) );
			if( record != null && fill != null && !fill.equals( decryptString( "" ) ) )
				record.borderStyle += decryptString( "" ) + cssColor( fill ) + decryptString( "" );
			return;
		}
		if( name.equals( decryptString( "" ) ) ) {
			// which parts of the table style apply, as bits of a hexadecimal value
			if( record == null || value == null )
				return;
			int look;
			try {
				// For example, a look of 04A0 is 0x04A0. That sets firstRow (0x20), firstColumn
				// (0x80) and noColumnBanding (0x400), and clears lastRow, lastColumn and
				// noRowBanding. Text that is not hex leaves the record as it was.
				look = Integer.parseInt( value, 16 );
			} catch( NumberFormatException error ) {
				return;
			}
			record.firstRow = ( look & 0x0020 ) != 0;
			record.lastRow = ( look & 0x0040 ) != 0;
			record.firstColumn = ( look & 0x0080 ) != 0;
			record.lastColumn = ( look & 0x0100 ) != 0;
			record.noRowBanding = ( look & 0x0200 ) != 0;
			record.noColumnBanding = ( look & 0x0400 ) != 0;
		}
	}

	// a paragraph without properties: ends an open list and opens with the default style at once
	private void openPlainParagraph() {
		// When the previous paragraph was a list item, the list is closed before this paragraph:
		// depth resets and one closing is written per previous level. For example, column 2 adds
		// two after the main closing.
		if( previousParagraphTag.equals( decryptString( "" ) ) ) {
			depth = 0;
			if( !inHeading )
				output.append( decryptString( "" ) );
			for( int level = 0; level < column; level++ )
				output.append( decryptString( "" ) );
		}
		// A continuation cell still closes the list but writes no paragraph opening.
		if( continuesMerge )
			return;
		String base = (String) context.getFonts().get( decryptString( "" ) );
		String normal = (String) context.getFonts().get( decryptString( "" ) );
		// Two default entries go before the gathered style. When all three are empty, the bare tag
		// is written.
		paragraphStyle = ( base == null ? "" : base ) + ( normal == null ? "" : normal ) + paragraphStyle;
		if( paragraphStyle.equals( "" ) )
			output.append( "" + paragraphTag + decryptString( "" ) );
		else
			output.append( "" + paragraphTag + decryptString( "" ) + paragraphStyle + decryptString( "" ) );
		paragraphStyle = "";
	}

	// appends the picture a relationship points at, from the archive or from the document's URL
	private void appendImage( String id ) {
		if( id == null || continuesMerge || inFallback )
			return;
		// Both picture kinds pass a relationship id. An id with no relationship target appends
		// nothing.
		String target = (String) context.getRelationships().get( id );
		if( target == null )
			return;
		// The archive is tried first. With neither an archive nor a URL set, no image is written.
		if( archive != null )
			appendZipEntry( target );
		else if( baseUrl != null )
			appendUrlEntry( target );
	}

	// gives the header or footer group of a reference the kind of page it serves
	private static void markGroup( Vector groups, Node reference ) {
		String id = attributeValue( reference, decryptString( "" ) );
		String type = attributeValue( reference, decryptString( "" ) );
		if( id == null )
			return;
		// Every group with the matching relationship id is updated, and a missing type attribute
		// stores null as the page type.
		for( int i = 0; i < groups.size(); i++ ) {
			ResourceGroup group = (ResourceGroup) groups.elementAt( i );
			if( id.equals( group.relationshipId ) )
				group.pageType = type;
		}
	}

	// number of rows a vertically merged cell spans: its own row and every following row whose cell at
	// the same grid column continues the merge
	private int mergedRows( Node cell ) {
		// A cell without a row counts as spanning one row.
		if( cell == null || cell.getParentNode() == null )
			return 1;
		int start = gridColumnOf( cell );
		int rows = 1;
		// For example, a restart in row 2 followed by continuation cells in rows 3 and 4 and a
		// restart in row 5 gives 3. The walk stops at a restart, at a row without a cell at that
		// grid column, or at a cell without a merge element.
		for( Node row = cell.getParentNode().getNextSibling(); row != null; row = row.getNextSibling() ) {
			if( !row.getNodeName().equals( decryptString( "" ) ) )
				continue;
			Node other = cellAt( row, start );
			Node merge = other == null ? null : cellProperty( other, decryptString( "" ) );
			if( merge == null )
				break;
			String value = attributeValue( merge, decryptString( "" ) );
			if( value != null && value.equals( decryptString( "" ) ) )
				break;
			rows++;
		}
		return rows;
	}

	// grid column a cell starts at
	private int gridColumnOf( Node cell ) {
		// Adds the spans of the earlier cells in the row. A cell after cells spanning 2 and 1
		// starts at grid column 3. Columns start at 0.
		int start = 0;
		for( Node other = cell.getPreviousSibling(); other != null; other = other.getPreviousSibling() ) {
			if( other.getNodeName().equals( decryptString( "" ) ) )
				start += spanOf( other );
		}
		return start;
	}

	// the cell of a row that starts at a grid column
	private Node cellAt( Node row, int start ) {
		int at = 0;
		// Returns null when a wide cell covers the column without starting there. For example,
		// with start 1 and a first cell spanning 2, at jumps to 2 and no cell is returned.
		for( Node cell = row.getFirstChild(); cell != null; cell = cell.getNextSibling() ) {
			if( !cell.getNodeName().equals( decryptString( "" ) ) )
				continue;
			if( at == start )
				return cell;
			at += spanOf( cell );
			if( at > start )
				return null;
		}
		return null;
	}

	// number of grid columns a cell spans
	private int spanOf( Node cell ) {
		Node span = cellProperty( cell, decryptString( "" ) );
		// A missing span element or an unreadable value counts as 1.
		return span == null ? 1 : intValue( attributeValue( span, decryptString( "" ) ), 1 );
	}

	// a child of the properties of a cell
	private static Node cellProperty( Node cell, String name ) {
		Node properties = childNamed( cell, decryptString( "" ) );
		return properties == null ? null : childNamed( properties, name );
	}

	private static Node childNamed( Node node, String name ) {
		for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) {
			if( child.getNodeName().equals( name ) )
				return child;
		}
		return null;
	}

	private static Node firstElement( Node node ) {
		for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() ) {
			if( child.getNodeType() == Node.ELEMENT_NODE )
				return child;
		}
		return null;
	}

	// value of an attribute, or null
	private static String attributeValue( Node node, String name ) {
		NamedNodeMap attributes = node.getAttributes();
		// Nodes other than elements give null attributes, so the method returns null for them
		// instead of throwing.
		if( attributes == null )
			return null;
		Node attribute = attributes.getNamedItem( name );
		return attribute == null ? null : attribute.getNodeValue();
	}

	// the side an element of a border or margin list stands for: its name without the prefix
	private static String sideOf( String name ) {
		// A name without a colon gives indexOf -1, so the whole name is kept.
		return name.substring( name.indexOf( ':' ) + 1 );
	}

	// a toggle property is on unless its value turns it off
	private static boolean isOn( String value ) {
		// Off only for one of three explicit values. Every other value, including a missing one,
		// counts as on.
		return value == null || !( value.equals( decryptString( "" ) ) || value.equals( decryptString( "" ) ) || value.equals( decryptString( "" ) ) );
	}

	// the CSS alignment for a justification value
	private static String alignmentOf( String value ) {
		if( value.equals( decryptString( "" ) ) )
			return decryptString( "" );
		if( value.equals( decryptString( "" ) ) )
			return decryptString( "" );
		if( value.equals( decryptString( "" ) ) )
			return decryptString( "" );
		// Values without a mapping are written unchanged.
		return value;
	}

	// a colour value as CSS; a value that is no colour is kept as it is
	private String cssColor( String value ) {
		Color color = parseColor( value );
		if( color == null )
			return value;
		// The colour is written from its red, green and blue parts in decimal.
		return decryptString( "" ) + color.getRed() + decryptString( "" ) + color.getGreen() + decryptString( "" ) + color.getBlue() + decryptString( "" );
	}

	/**
	 * The value is trimmed before parsing. A missing or unreadable value gives the fallback.
	 */
	private static int intValue( String value, int otherwise ) {
		if( value == null )
			return otherwise;
		try {
			return Integer.parseInt( value.trim() );
		} catch( NumberFormatException error ) {
			return otherwise;
		}
	}

	/**
	 * A missing or unreadable value gives 0.0, so the size and spacing styles that use it print
	 * 0.0 instead of failing.
	 */
	private static float floatValue( String value ) {
		if( value == null )
			return 0.0F;
		try {
			return Float.parseFloat( value.trim() );
		} catch( NumberFormatException error ) {
			return 0.0F;
		}
	}

   /**
    * value must not be null, since its length is read on every path.
    */
   public Color parseColor(String value) {
      boolean aborted = FontLibrary.aborted;
      String checked = value;
      int check;
      if (!aborted) {
         if (checked != null) {
            // One named value, matched ignoring case, gives black without parsing.
            check = value.equalsIgnoreCase(decryptString("")) ? 1 : 0;
            if (!aborted) {
               if (check != 0) {
                  return Color.black;
               }
               checked = value;
               check = checked.length();
            }
         } else {
            checked = value;
            check = checked.length();
         }
      } else {
         check = checked.length();
      }

      String source = value;
      String digits;
      if (!aborted) {
         if (source.startsWith("")) {
            // When the prefix test passes, the first character is dropped and at most six of the
            // following characters are kept. Longer values are cut to their first seven
            // characters.
            digits = value.substring(1, Math.min(value.length(), 7));
            if (aborted) {
               source = value;
               digits = source;
            }
         } else {
            source = value;
            digits = source;
         }
      } else {
         digits = source;
      }

      Color color;

      try {
         // Color.decode parses the digits after a fixed prefix. Text it cannot read gives null,
         // and cssColor then writes the raw value.
         color = Color.decode(decryptString("") + digits);
      } catch (NumberFormatException error) {
         color = null;
      }

      return color;
   }

   public String appendUrlEntry(String entryName) {
      boolean aborted = FontLibrary.aborted;
      String name;

      try {
         // The URL is opened again on each call and its zip is scanned from the start until the
         // entry is found.
         zipStream = new ZipInputStream(this.baseUrl.openConnection().getInputStream());
         ZipEntry nextEntry;
         while ((nextEntry = zipStream.getNextEntry()) != null) {
            if (nextEntry != null) {
               ZipEntry entry = nextEntry;
               if (!aborted) {
                  name = entry.getName();
                  if (aborted) {
                     return name;
                  }

                  // Entry names are compared after a fixed folder prefix is put before the
                  // relationship target.
                  if (!name.equals(decryptString("") + entryName)) {
                     continue;
                  }

                  entry = nextEntry;
               }

               if (entry != null) {
                  try {
                     InputStream stream = this.zipStream;
                     ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                     byte[] buffer = new byte[1000];
                     int reading = 1;

                     while (true) {
                        copy: {
                           if (reading != 0) {
                              // ZipInputStream.available gives 0 once the current entry is used
                              // up. Reading goes on in pieces of at most 1000 bytes until then.
                              int available = stream.available();
                              if (aborted) {
                                 break;
                              }

                              int pending = available;
                              if (!aborted) {
                                 if (pending == 0) {
                                    break copy;
                                 }
                                 pending = 0;
                              }

                              int count = pending;
                              if (!aborted) {
                                 if (available >= buffer.length) {
                                    count = stream.read(buffer, 0, buffer.length);
                                    if (aborted) {
                                       count = available;
                                       stream.read(buffer, 0, count);
                                    }
                                 } else {
                                    count = stream.read(buffer, 0, available);
                                 }
                              }

                              if (count > 0) {
                                 bytestream.write(buffer, 0, count);
                              }
                              if (!aborted) {
                                 continue;
                              }
                           }
                        }

                        bytestream.flush();
                        break;
                     }

                     String prefix = decryptString("");
                     // The copied bytes are written base64-encoded after fixed markup. A read
                     // error prints its stack trace and adds nothing.
                     this.output.append(decryptString("") + prefix + encodeBase64(bytestream.toByteArray()) + "");
                  } catch (Throwable error) {
                     error.printStackTrace();
                  }
               }

               // Only the first matching entry is copied. Later entries are never read.
               break;
            }
         }
      } catch (Throwable error) {
         error.printStackTrace();
      } finally {
         // Closing happens in every case, and a failure to close is ignored.
         if (zipStream != null) {
            try {
               zipStream.close();
            } catch (IOException error) {
            }
         }
      }

      name = "";
      return name;
   }

   public String appendZipEntry(String entryName) {
      boolean aborted = FontLibrary.aborted;
      // Looks up the entry under the same folder prefix that appendUrlEntry uses. A missing entry
      // adds nothing.
      ZipEntry entry = archive.getEntry(decryptString("") + entryName);
      if (entry != null) {
         try {
            InputStream input = archive.getInputStream(entry);
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            byte[] buf = new byte[1000];
            int go = 1;

            while (true) {
               if (go != 0) {
                  // A full 1000-byte read leaves go unchanged and loops again. A shorter read sets
                  // go to what was available minus what was read, so the loop ends once a read
                  // takes all that was reported.
                  int available = input.available();
                  int count = 0;
                  if (aborted) {
                     break;
                  }

                  int remaining = available;
                  chunk: {
                     if (!aborted) {
                        if (remaining >= buf.length) {
                           count = input.read(buf, 0, buf.length);
                           if (!aborted) {
                              break chunk;
                           }
                        }

                        count = input.read(buf, 0, available);
                        remaining -= count;
                     }

                     go = remaining;
                  }

                  bytestream.write(buf, 0, count);
                  if (!aborted) {
                     continue;
                  }
               }

               bytestream.flush();
               input.close();
               break;
            }

            // chosen by the ending of the entry name
            String typeForExtension = decryptString("");
            // The media type is picked from the lower-cased file ending. Four endings are tested
            // in turn, and a name matching none keeps the default.
            boolean matches = entryName.toString().toLowerCase().endsWith(decryptString(""));
            select: {
               if (!aborted) {
                  if (matches) {
                     typeForExtension = decryptString("");
                     if (!aborted) {
                        break select;
                     }
                  }

                  matches = entryName.toString().toLowerCase().endsWith(decryptString(""));
               }

               if (!aborted) {
                  if (matches) {
                     typeForExtension = decryptString("");
                     if (!aborted) {
                        break select;
                     }
                  }

                  matches = entryName.toString().toLowerCase().endsWith(decryptString(""));
               }

               String lowerName;
               if (!aborted) {
                  if (matches) {
                     typeForExtension = decryptString("");
                     if (!aborted) {
                        break select;
                     }
                  }

                  lowerName = entryName.toString().toLowerCase();
                  if (aborted) {
                     typeForExtension = lowerName;
                     break select;
                  }

                  matches = lowerName.endsWith(decryptString(""));
               }

               if (matches) {
                  lowerName = decryptString("");
                  typeForExtension = lowerName;
               }
            }

            // Any exception while reading or encoding is swallowed, and output is left without the
            // picture.
            this.output.append(decryptString("") + typeForExtension + encodeBase64(bytestream.toByteArray()) + "");
            return "";
         } catch (Throwable error) {
         }
      }

      return "";
   }

   public static String stripMarkup(String text) {
      // Four passes in a row, each working on the result of the one before.
      String result = replaceAll(text, "", decryptString(""));
      result = replaceAll(result, "", decryptString(""));
      result = replaceAll(result, "", decryptString(""));
      result = replaceAll(result, decryptString(""), decryptString(""));
      return result;
   }

   public static String replaceAll(String text, String search, String replacement) {
      boolean aborted = FontLibrary.aborted;
      String result = search;
      if (!aborted) {
         unchanged: {
            // Replacing text with itself, or searching for an empty string, returns the text
            // unchanged.
            if (!result.equals(replacement)) {
               int start = search.equals("") ? 1 : 0;
               if (!aborted) {
                  if (start != 0) {
                     break unchanged;
                  }
                  start = 0;
               }

               int from = start;
               String current = text;
               String value;
               while (from != -1) {
                  value = current;
                  if (aborted) {
                     return value;
                  }

                  // exact match first, then the lower- and upper-case forms of the search text
                  int found = value.indexOf(search, from);
                  int position = found;
                  int missing = -1;
                  if (!aborted) {
                     if (position == missing) {
                        found = current.indexOf(search.toLowerCase(), from);
                     }
                     position = found;
                     missing = -1;
                  }

                  next: {
                     replace: {
                        notFound: {
                           if (!aborted) {
                              if (position == missing) {
                                 found = current.indexOf(search.toUpperCase(), from);
                              }
                              position = found;
                              if (aborted) {
                                 break notFound;
                              }
                              missing = -1;
                           }

                           if (position != missing) {
                              break replace;
                           }
                           position = -1;
                        }

                        from = position;
                        if (!aborted) {
                           break next;
                        }
                     }

                     // For example, replacing "ab" with "x" in "ab AB" finds "ab" at 0 and gives
                     // "x AB", with from = 1. The exact and lower-case forms then miss, and the
                     // upper-case form finds "AB" at 2, giving "x x". Mixed case such as "Ab" is
                     // never found.
                     String head = current.substring(0, found);
                     String tail = current.substring(found + search.length());
                     String joined = head + replacement + tail;
                     // The search restarts after the inserted replacement, so a replacement that
                     // contains the search text cannot cause an endless loop.
                     from = head.length() + replacement.length();
                     current = joined;
                  }

                  if (aborted) {
                     break;
                  }
               }

               value = current;
               return value;
            }
         }

         result = text;
      }

      return result;
   }

   public static String encodeBase64(byte[] data) {
      boolean aborted = FontLibrary.aborted;
      int length = data.length;
      // Every group of up to three bytes becomes four characters. For example, 4 bytes give (4 +
      // 2) / 3 * 4 = 8 characters.
      char[] encoded = new char[(length + 2) / 3 * 4];
      int out = 0;
      int in = 0;
      int second;
      int bound;

      while (true) {
         if (in < length) {
            byte first = data[in++];
            second = in;
            if (!aborted) {
               bound = length;
               if (aborted) {
                  break;
               }
               // Bytes past the end count as 0. The padding step below then overwrites their
               // characters.
               second = second < bound ? (int) data[in++] : 0;
            }

            int secondByte = second;
            int third = in;
            if (!aborted) {
               third = third < length ? (int) data[in++] : 0;
            }

            int thirdByte = third;
            // Bytes are signed in Java. The masks & 255 and & 63 keep only the wanted bits, so
            // negative bytes encode correctly.
            encoded[out++] = BASE64_ALPHABET[first >> 2 & 63];
            encoded[out++] = BASE64_ALPHABET[(first << 4 | (secondByte & 255) >> 4) & 63];
            encoded[out++] = BASE64_ALPHABET[(secondByte << 2 | (thirdByte & 255) >> 6) & 63];
            encoded[out++] = BASE64_ALPHABET[thirdByte & 63];
            if (!aborted) {
               continue;
            }
         }

         second = length;
         bound = 3;
         break;
      }

      // pad an incomplete last group with '='
      switch (second % bound) {
         // Case 1 falls through into case 2, so one leftover byte gets two '=' and two leftover
         // bytes get one. For example, 4 bytes leave 4 % 3 = 1 and end in "==".
         case 1:
            encoded[--out] = '=';
         case 2:
            encoded[--out] = '=';
            break;
         default:
            break;
      }

      return new String(encoded);
   }

   public void loadArchive(ZipFile file) {
      // Set before converting. While set, appendImage reads pictures from this archive and not
      // from the URL.
      this.archive = file;
   }

   public void loadUrl(URL url) {
      // Only used when no archive was set.
      this.baseUrl = url;
   }

   public String readSizeAttribute(Node node) {
      boolean aborted = FontLibrary.aborted;
      String result = "";
      // Without the type attribute, the result is empty and the caller writes its markup around an
      // empty size.
      Node attribute = node.getAttributes().getNamedItem(decryptString(""));
      if (!aborted) {
         if (attribute == null) {
            return result;
         }

         try {
            attribute = node.getAttributes().getNamedItem(decryptString(""));
         } catch (Throwable error) {
            return result;
         }
      }

      try {
         int value;
         if (!aborted) {
            if (attribute != null) {
               // For one type, a value that passes the suffix test is copied as written. Otherwise
               // the value is parsed and divided by 50, so 2500 becomes 50.0.
               value = node.getAttributes().getNamedItem(decryptString("")).getNodeValue()
                     .equals(decryptString("")) ? 1 : 0;
               if (!aborted) {
                  if (value != 0) {
                     int points = node.getAttributes().getNamedItem(decryptString("")).getNodeValue().endsWith("")
                           ? 1 : 0;
                     if (!aborted) {
                        if (points != 0) {
                           result = result + " " + node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
                           if (!aborted) {
                              return result;
                           }
                        }

                        points = (int) Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                              .getNodeValue());
                     }

                     // points holds the parsed value cut to an int, so the division keeps only
                     // whole input units.
                     result = result + " " + (points / 50.0F) + "";
                     if (!aborted) {
                        return result;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
                  value = (int) Float.parseFloat(attribute.getNodeValue());
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               value = (int) Float.parseFloat(attribute.getNodeValue());
            }
         } else {
            value = (int) Float.parseFloat(attribute.getNodeValue());
         }

         // The value is cut to an int before any test, so 0.9 counts as zero.
         float size = value;
         int level = size > 0.0F ? 1 : size == 0.0F ? 0 : -1;
         signCheck: {
            if (!aborted) {
               if (level == 0) {
                  Node other = node.getAttributes().getNamedItem(decryptString(""));
                  if (!aborted) {
                     if (other == null) {
                        level = size > 0.0F ? 1 : size == 0.0F ? 0 : -1;
                        break signCheck;
                     }

                     other = node.getAttributes().getNamedItem(decryptString(""));
                  }

                  // A zero size with a particular type of one other attribute gives a fixed result
                  // and nothing more.
                  level = other.getNodeValue().equals(decryptString("")) ? 1 : 0;
                  if (!aborted) {
                     if (level != 0) {
                        result = result + decryptString("");
                        if (!aborted) {
                           return result;
                        }
                     }

                     level = size > 0.0F ? 1 : size == 0.0F ? 0 : -1;
                  }
               } else {
                  level = size > 0.0F ? 1 : size == 0.0F ? 0 : -1;
               }
            }
         }

         if (!aborted) {
            if (level == 0) {
               result = result + " " + size + decryptString("");
               if (!aborted) {
                  return result;
               }
            }

            // Other sizes are divided by 20 and rounded: 1440 gives 72 and is written as 72.0. Any
            // parse error leaves whatever text was built so far.
            level = Math.round(size / 20.0F);
         }

         result = result + " " + (float) level + decryptString("");
      } catch (Throwable error) {
         // an unreadable value leaves what was built so far
      }

      return result;
   }

   public String borderStyleOf(Node node) {
      boolean aborted = FontLibrary.aborted;
      String result = "";
      Node attribute = node.getAttributes().getNamedItem(decryptString(""));
      styles: {
         if (!aborted) {
            // Up to six style values are tried in turn. The first that matches adds its rule and
            // skips the rest.
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                     if (!aborted) {
                        attribute = node.getAttributes().getNamedItem(decryptString(""));
                        break styles;
                     }
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }

         if (!aborted) {
            if (attribute != null) {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
               if (!aborted) {
                  if (attribute.getNodeValue().equals(decryptString(""))) {
                     result = result + decryptString("");
                  }

                  attribute = node.getAttributes().getNamedItem(decryptString(""));
               }
            } else {
               attribute = node.getAttributes().getNamedItem(decryptString(""));
            }
         }
      }

      if (!aborted) {
         sizeCheck: {
            if (attribute != null) {
               try {
                  float parsed = Float.parseFloat(node.getAttributes().getNamedItem(decryptString(""))
                        .getNodeValue());
                  float dividend = parsed;
                  float divisor = 0.0F;
                  if (!aborted) {
                     if (dividend == divisor) {
                        result = result + " " + parsed + decryptString("");
                        if (!aborted) {
                           break sizeCheck;
                        }
                     }

                     dividend = parsed;
                     divisor = 8.0F;
                  }

                  // scale down and keep the value within 0..10
                  float scaled = dividend / divisor;
                  // The size is read in eighths and clamped to 0..10: 12 gives 1.5, and 100 gives
                  // 12.5, which becomes 10.0. A size of exactly 0 is written as 0.0 without
                  // scaling.
                  int comparison = scaled < 0.0F ? -1 : scaled == 0.0F ? 0 : 1;
                  clamp: {
                     float bounded;
                     if (!aborted) {
                        if (comparison < 0) {
                           scaled = 0.0F;
                        }

                        bounded = scaled;
                        if (aborted) {
                           scaled = bounded;
                           break clamp;
                        }

                        comparison = bounded > 10.0F ? 1 : bounded == 10.0F ? 0 : -1;
                     }

                     if (comparison > 0) {
                        bounded = 10.0F;
                        scaled = bounded;
                     }
                  }

                  result = result + " " + scaled + decryptString("");
               } catch (Throwable error) {
               }
            }
         }

         // The colour attribute comes last. Without it, the style and size are returned alone.
         attribute = node.getAttributes().getNamedItem(decryptString(""));
      }

      if (!aborted) {
         if (attribute == null) {
            return result;
         }

         attribute = node.getAttributes().getNamedItem(decryptString(""));
      }

      String nodeValue = attribute.getNodeValue();
      if (!aborted) {
         // One colour value adds a fixed rule. Any other value is added after a fixed prefix, as
         // it stands.
         if (nodeValue.equals(decryptString(""))) {
            result = result + decryptString("");
            if (!aborted) {
               return result;
            }
         }

         nodeValue = result + decryptString("")
               + node.getAttributes().getNamedItem(decryptString("")).getNodeValue();
      }

      result = nodeValue;
      return result;
   }

   public boolean isNotEmptyText(Node node) {
      boolean aborted = FontLibrary.aborted;
      // False only for a text-named node whose data is empty. Every other node gives true while
      // the flag is clear.
      boolean result = node.getNodeName().equals(decryptString(""));
      if (!aborted) {
         if (result) {
            result = ((Text) node).getData().equals("");
            if (aborted) {
               return result;
            }

            if (result) {
               return false;
            }
         }

         result = true;
      }

      return result;
   }

   public static String toRoman(int number) {
      // The place index starts at 0 for units.
      return appendRoman(0, number);
   }

   public static String appendRoman(int place, int number) {
      int first = number;
      int second = 10;
      if (!FontLibrary.aborted) {
         if (first >= second) {
            // Numbers of 10 or more are split so the higher digits come first. For example, 14
            // becomes appendRoman(1, 1) followed by formatPair(0, 4).
            return appendRoman(place + 1, number / 10) + formatPair(place, number % 10);
         }

         first = place;
         second = number;
      }

      return formatPair(first, second);
   }

   public static String formatPair(int place, int digit) {
      boolean aborted = FontLibrary.aborted;
      String numeral = "";
      int left = digit;
      int right = 9;
      if (!aborted) {
         // 9 becomes the unit of this place followed by the unit of the next place. 4 becomes the
         // unit followed by this place's five.
         if (left == right) {
            String partial = numeral + ROMAN_DIGITS[place][0];
            return partial + ROMAN_DIGITS[place + 1][0];
         }

         left = digit;
         right = 4;
      }

      fives: {
         if (!aborted) {
            if (left == right) {
               String partial = numeral + ROMAN_DIGITS[place][0];
               return partial + ROMAN_DIGITS[place][1];
            }

            left = digit;
            if (aborted) {
               break fives;
            }

            right = 5;
         }

         // From 5 to 8, the five comes first and the digit drops by 5. The loop below then adds
         // that many units, so 7 gives a five and two units, and 0 gives an empty string.
         if (left >= right) {
            numeral = numeral + ROMAN_DIGITS[place][1];
            digit -= 5;
         }

         left = 0;
      }

      int count = left;
      String partial;
      while (count < digit) {
         partial = numeral + ROMAN_DIGITS[place][0];
         if (aborted) {
            return partial;
         }

         numeral = partial;
         count++;
         if (aborted) {
            break;
         }
      }

      partial = numeral;
      return partial;
   }

   // XOR-decodes the class's encoded string literals with a five-value key cycle
   private static String decryptString(String value) {
      // toCharArray gives a new array, so the argument string is never changed.
      char[] chars = value.toCharArray();
      int length = chars.length;
      int index = 0;
      int checkEnd = 1;

      while (true) {
         if (checkEnd != 0) {
            if (index >= length) {
               return new String(chars);
            }

            checkEnd = 0;
            continue;
         }

         char[] target = chars;
         int position = index;
         while (true) {
            char current = target[position];
            int key;
            switch (index % 5) {
               case 0:
                  key = 25;
                  break;
               case 1:
                  key = 76;
                  break;
               case 2:
                  key = 112;
                  break;
               case 3:
                  key = 69;
                  break;
               default:
                  key = 116;
                  break;
            }

            target[position] = (char) (current ^ key);
            index++;
            if (length != 0) {
               checkEnd = 1;
               break;
            }

            target = chars;
            position = length;
         }
      }
   }
}
