package obnotia.administration.renderers.conversion.dom;

import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Node;

// Writes the closing markup of DOM elements into the output buffer.
public class ParagraphPainter implements Decoder
{
	Hashtable table;
	FontLibrary context;
	StringBuffer output;
	Stack nodeStack;
	boolean pendingBreak;
	boolean inBold;
	boolean inItalic;
	boolean hidden;
	boolean debug;
	boolean inBody;
	boolean firstChild;
	boolean inCode2;
	boolean hasCaption;
	boolean inCode;
	boolean hasImage;
	boolean closed;
	boolean inCode3;
	boolean inBlock;
	boolean inList;
	String indent2;
	String lineEnd;
	String pendingWord;
	String headerText;
	String footerText;
	String defaultTail;
	String currentIndent;
	String defaultValue;
	String alignment;
	boolean hasNumber;
	String indent;
	Stack tagStack;
	String previousIndent;
	int depth;
	int column;
	int lastFontSize;
	int listLevel;
	boolean inHeading;
	boolean ignored;

	// when element ends
	public void endElement(Node node)
	{
		// shared guard flag; when set, the checks below take their alternate paths
		boolean aborted = FontLibrary.aborted;
		boolean blank = isBlankText(node);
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
				blank = ((Stack) current).isEmpty();
			}
			if (blank)
			{
				return;
			}
			this.nodeStack.pop();
			current = this.table.get(node);
		}
		Object entry = current;
		boolean matches = node.getNodeName().equals(decryptString(""));
		if (!aborted)
		{
			if (matches)
			{
				ParagraphPainter self = this;
				if (!aborted)
				{
					if (!self.hasNumber)
					{
						StringBuffer buffer = output;
						StringBuffer piece = output;
						appendTitle:
						{
							if (!aborted)
							{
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
								piece = new StringBuffer().append(decryptString("")).append(currentIndent).append(decryptString(""));
							}
						}
						buffer.append(piece.toString());
					}
					previousIndent = currentIndent;
					currentIndent = "";
					self = this;
				}
				self.lineEnd = decryptString("");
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
				output.append(decryptString(""));
				Stack stack = tagStack;
				if (!aborted)
				{
					if (stack.isEmpty())
					{
						return;
					}
					tagStack.pop();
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
				ParagraphPainter self = this;
				if (!aborted)
				{
					if (self.hasNumber)
					{
						hasNumber = false;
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
				matches = hasImage;
				if (!aborted)
				{
					if (matches)
					{
						hasImage = false;
						boolean check = this.indent2.equals("");
						if (!aborted)
						{
							if (!check)
							{
								check = this.indent2.equals(decryptString(""));
								if (!aborted)
								{
									if (!check)
									{
										pendingWord = pendingWord + decryptString("") + this.indent2 + "";
										this.indent2 = "";
									}
									check = pendingWord.equals("");
								}
							}
							else
							{
								check = pendingWord.equals("");
							}
						}
						ParagraphPainter self;
						appendWord:
						{
							if (!aborted)
							{
								if (!check)
								{
									output.append(decryptString("") + pendingWord + decryptString(""));
								}
								pendingWord = "";
								output.append(decryptString(""));
								self = this;
								if (aborted)
								{
									break appendWord;
								}
								check = self.closed;
							}
							if (!check)
							{
								return;
							}
							self = this;
						}
						String pending = self.indent2;
						ParagraphPainter target;
						appendLineEnd:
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
									break appendLineEnd;
								}
								pending = target.indent2;
							}
							if (!pending.equals(decryptString("")))
							{
								return;
							}
							this.indent2 = "";
							target = this;
						}
						target.output.append(decryptString("") + lineEnd + decryptString(""));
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
				matches = closed;
				if (!aborted)
				{
					if (matches)
					{
						closed = false;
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
				matches = this.inBlock;
				if (!aborted)
				{
					if (matches)
					{
						this.inBlock = false;
						boolean check = this.indent2.equals("");
						if (!aborted)
						{
							if (!check)
							{
								check = this.indent2.equals(decryptString(""));
								if (!aborted)
								{
									if (!check)
									{
										pendingWord = pendingWord + decryptString("") + this.indent2 + "";
										this.indent2 = "";
									}
									check = pendingWord.equals("");
								}
							}
							else
							{
								check = pendingWord.equals("");
							}
						}
						ParagraphPainter self;
						appendBlockWord:
						{
							if (!aborted)
							{
								if (!check)
								{
									output.append(decryptString("") + pendingWord + decryptString(""));
								}
								pendingWord = "";
								output.append(decryptString(""));
								self = this;
								if (aborted)
								{
									break appendBlockWord;
								}
								check = self.closed;
							}
							if (!check)
							{
								return;
							}
							self = this;
						}
						String pending = self.indent2;
						ParagraphPainter target;
						appendBlockLineEnd:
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
									break appendBlockLineEnd;
								}
								pending = target.indent2;
							}
							if (!pending.equals(decryptString("")))
							{
								return;
							}
							this.indent2 = "";
							target = this;
						}
						target.output.append(decryptString("") + lineEnd + decryptString(""));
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
				String fontName0 = (String) context.getAliases().get(listLevel + "");
				String fontName1 = (String) context.getAliases().get(lastFontSize + "");
				String lookup = fontName1;
				if (!aborted)
				{
					if (lookup == null)
					{
						fontName1 = "";
					}
					lookup = fontName0;
				}
				if (!aborted)
				{
					if (lookup == null)
					{
						fontName0 = "";
					}
					lookup = (String) context.getEncodings().get(fontName0 + "" + depth);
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
				int state = fontName1.equals(fontName0) ? 1 : 0;
				if (!aborted)
				{
					if (state == 0)
					{
						state = fontOpened;
						if (!aborted)
						{
							if (state == 0)
							{
								state = currentIndent.equals(decryptString("")) ? 1 : 0;
								if (!aborted)
								{
									if (state != 0)
									{
										state = this.debug ? 1 : 0;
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
													state = currentIndent.equals(previousIndent) ? 1 : 0;
												}
											}
											else
											{
												state = currentIndent.equals(previousIndent) ? 1 : 0;
											}
										}
									}
									else
									{
										state = currentIndent.equals(previousIndent) ? 1 : 0;
									}
								}
							}
							else
							{
								state = currentIndent.equals(previousIndent) ? 1 : 0;
							}
						}
					}
					else
					{
						state = currentIndent.equals(previousIndent) ? 1 : 0;
					}
				}
				if (!aborted)
				{
					if (state == 0)
					{
						state = currentIndent.equals(decryptString("")) ? 1 : 0;
						if (!aborted)
						{
							if (state != 0)
							{
								state = this.debug ? 1 : 0;
								if (!aborted)
								{
									if (state != 0)
									{
										state = fontName1.equals(fontName0) ? 1 : 0;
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
											state = currentIndent.equals(previousIndent) ? 1 : 0;
										}
									}
									else
									{
										state = currentIndent.equals(previousIndent) ? 1 : 0;
									}
								}
							}
							else
							{
								state = currentIndent.equals(previousIndent) ? 1 : 0;
							}
						}
					}
					else
					{
						state = currentIndent.equals(previousIndent) ? 1 : 0;
					}
				}
				if (!aborted)
				{
					if (state == 0)
					{
						state = previousIndent.equals(decryptString("")) ? 1 : 0;
						if (!aborted)
						{
							if (state != 0)
							{
								state = this.debug ? 1 : 0;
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
												state = currentIndent.equals(decryptString("")) ? 1 : 0;
												if (!aborted)
												{
													if (state != 0)
													{
														state = this.debug ? 1 : 0;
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
																	state = lastFontSize;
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
								if (state < limit)
								{
									state = this.debug ? 1 : 0;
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
										state = lastFontSize;
									}
								}
								else
								{
									state = lastFontSize;
								}
							}
							if (aborted)
							{
								break afterDepth;
							}
							limit = listLevel;
						}
						if (state < limit)
						{
							state = fontOpened;
							if (aborted)
							{
								break afterDepth;
							}
							if (state == 0)
							{
								state = currentIndent.equals(decryptString("")) ? 1 : 0;
								if (aborted)
								{
									break afterDepth;
								}
								if (state != 0)
								{
									state = this.debug ? 1 : 0;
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
											if (((ParagraphPainter) fontLookup).depth == column)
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
					state = currentIndent.equals("") ? 1 : 0;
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
						lineEnd = fontName + cFont + lineEnd;
					}
					state = hasNumber ? 1 : 0;
				}
				flushLineEnd:
				{
					if (!aborted)
					{
						if (state == 0)
						{
							state = lineEnd.equals("") ? 1 : 0;
							if (!aborted)
							{
								if (state == 0)
								{
									state = this.debug ? 1 : 0;
									if (!aborted)
									{
										if (state != 0)
										{
											output.append("" + currentIndent + decryptString("") + lineEnd + decryptString(""));
											if (!aborted)
											{
												lineEnd = "";
												state = pendingWord.equals("") ? 1 : 0;
												break flushLineEnd;
											}
										}
										state = this.debug ? 1 : 0;
									}
								}
								else
								{
									state = this.debug ? 1 : 0;
								}
							}
							if (!aborted)
							{
								if (state != 0)
								{
									output.append("" + currentIndent + decryptString(""));
								}
								lineEnd = "";
								state = pendingWord.equals("") ? 1 : 0;
							}
						}
						else
						{
							lineEnd = "";
							state = pendingWord.equals("") ? 1 : 0;
						}
					}
				}
				ParagraphPainter self;
				flushWord:
				{
					if (!aborted)
					{
						if (state == 0)
						{
							output.append("" + defaultValue + decryptString("") + pendingWord + decryptString(""));
							hidden = true;
						}
						pendingWord = "";
						self = this;
						if (aborted)
						{
							break flushWord;
						}
						state = self.currentIndent.equals(decryptString("")) ? 1 : 0;
					}
					if (state != 0)
					{
						self = this;
						if (!aborted)
						{
							if (self.debug)
							{
								lastFontSize = listLevel;
							}
							self = this;
						}
					}
					else
					{
						self = this;
					}
				}
				self.debug = false;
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
				inBody = false;
				String tail = "";
				String styleName = "";
				FontParseOptions cell = null;
				int row = 0;
				int col = 0;
				Object top = tagStack;
				readCell:
				{
					if (!aborted)
					{
						if (((Stack) top).isEmpty())
						{
							break readCell;
						}
						top = tagStack.peek();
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
					ParagraphPainter self;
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
										ParagraphPainter owner = this;
										if (!aborted)
										{
											if (owner.context.getFonts().get(styleName + decryptString("")) == null)
											{
												break applyBase;
											}
											owner = this;
										}
										owner.headerText = (String) context.getFonts().get(styleName + decryptString("")) + headerText;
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
					self.headerText = (String) context.getFonts().get(styleName + decryptString("") + decryptString("")) + headerText;
				}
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
										value = (row - 1) % 2;
									}
									if (value != 0 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString(""));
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
									if (value == 0 && context.getFonts().get(styleName + decryptString("") + decryptString("")) != null)
									{
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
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
											headerText = headerText + (String) context.getFonts().get(styleName + decryptString(""));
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
										headerText = headerText + (String) context.getFonts().get(styleName + decryptString("") + decryptString(""));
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
								headerText = headerText + (String) context.getFonts().get(styleName + decryptString(""));
							}
						}
					}
					marker = decryptString("");
				}
				String prefix = marker;
				boolean flag = tagStack.isEmpty();
				if (!aborted)
				{
					if (!flag)
					{
						headerText = headerText + ((FontParseOptions) tagStack.peek()).cellStyle;
						headerText = headerText + ((FontParseOptions) tagStack.peek()).borderStyle;
					}
					flag = hasNumber;
				}
				writeCell:
				{
					ParagraphPainter self;
					writeStyled:
					{
						if (!aborted)
						{
							if (flag)
							{
								headerText = "";
								alignment = "";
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
							flag = self.headerText.equals("");
						}
						if (!flag)
						{
							output.append(decryptString("") + prefix + tail + headerText + indent + decryptString("") + alignment + decryptString(""));
							if (!aborted)
							{
								break writeCell;
							}
						}
						self = this;
					}
					self.output.append(decryptString("") + prefix + tail + indent + " " + alignment + decryptString(""));
				}
				headerText = "";
				alignment = "";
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
				firstChild = false;
				ParagraphPainter self = this;
				if (!aborted)
				{
					if (!self.footerText.equals(""))
					{
						output.append(decryptString("") + footerText + decryptString(""));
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
				footerText = "";
				Object top = tagStack;
				if (!aborted)
				{
					if (((Stack) top).isEmpty())
					{
						return;
					}
					top = tagStack.peek();
				}
				((FontParseOptions) top).tail = defaultTail;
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
				ParagraphPainter self = this;
				if (!aborted)
				{
					if (!self.debug)
					{
						self = this;
						if (!aborted)
						{
							if (!self.pendingWord.equals(""))
							{
								String fontName = (String) context.getFonts().get(decryptString(""));
								if (!aborted)
								{
									if (fontName == null)
									{
										fontName = "";
									}
									output.append("" + defaultValue + decryptString("") + fontName + pendingWord + decryptString(""));
								}
								hidden = true;
							}
							self = this;
						}
					}
					else
					{
						self = this;
					}
				}
				self.pendingWord = "";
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
				ParagraphPainter self = this;
				if (!aborted)
				{
					if (self.hidden)
					{
						output.append(decryptString("") + defaultValue + "");
						hidden = false;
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
				Node child = node.getAttributes().getNamedItem(decryptString(""));
				ParagraphPainter self;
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
						check = self.hidden;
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
				inCode3 = false;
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
			matches = node.getNodeName().endsWith(decryptString(""));
		}
		if (matches)
		{
			inList = false;
		}
	}
}
