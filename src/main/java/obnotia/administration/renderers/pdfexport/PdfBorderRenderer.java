/*
 * Produces PDF drawing text for the background fill and per-side border lines of Swing HTML views
 * such as tables, table rows, styled paragraphs and CSS blocks. renderDecorations returns bare
 * commands for any view and rectangle, while toPdfString and renderBoxOutlineAlt draw this
 * element's own view and bounds and wrap the result in a numbered stream object that carries its
 * byte length. Each method maps layout coordinates to page coordinates using scale and pageHeight
 * from PdfExportWriter.getOwner plus the inherited pageFormat. The static ExportConfig.debugFlag
 * is copied into a local at the start of each method, and toPdfColor can raise it for later calls.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Rectangle;

import javax.swing.text.AttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.CssLayoutUtil;
import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.TableRowView;
import obnotia.administration.renderers.TableView;
import obnotia.administration.renderers.CssBlockView;
import obnotia.administration.renderers.StyledParagraphView;

/**
 * Relies on fields of PdfTextElement (view, bounds, pageFormat, objectNumber), which are read but
 * not declared here. The constructor may replace bounds for paragraph views, and toPdfString and
 * renderBoxOutlineAlt then measure from that replaced rectangle, so construction has to finish
 * before either is called. renderDecorations takes its own view and rectangle and does not use
 * this.bounds at all.
 */
class PdfBorderRenderer extends PdfTextElement {
   /**
    * Package-private and mutable, so other classes in this package can change it after
    * construction. It is compared with a decode result only in the top and bottom CSS border
    * checks; the left and right checks ignore it.
    */
   String borderMode = decode("");
   /**
    * When true, every side's CSS border line uses the inset geometry, which shifts the line inward
    * by the border width instead of centring it on the box edge. It starts false and nothing in
    * this class changes it.
    */
   boolean insetBorders = false;
   /**
    * Kept only so that PdfExportWriter.getOwner(exporter) can supply scale and pageHeight for the
    * page-coordinate formulas. The superclass receives the same writer through super.
    */
   private final PdfExportWriter exporter;

   /**
    * Only views that are StyledParagraphView, with debugFlag at 0, get their bounds changed here;
    * every other view keeps the rectangle the superclass constructor stored.
    */
   PdfBorderRenderer(PdfExportWriter exporter, View view1, Rectangle bound1) {
      super(exporter, view1, bound1);
      this.exporter = exporter;
      // The flag is read once into a local. A nonzero value makes the constructor return at once,
      // before any grandparent lookup.
      int debugFlag = ExportConfig.debugFlag;
      if(debugFlag != 0 || !(view1 instanceof StyledParagraphView)) {
         return;
      }

      // the enclosing element's attributes can switch off the paragraph insets
      Object value = view1.getParent().getParent().getElement().getAttributes().getAttribute(decode(""));
      // The code walks up two view levels, so a paragraph view without a grandparent throws
      // NullPointerException out of the constructor, because nothing here catches it. A match
      // against the decode result on the grandparent element's attributes keeps the superclass
      // bounds unchanged.
      if(value != null && view1.getParent().getParent().getElement().getAttributes().getAttribute(decode("")).toString().equals(decode(""))) {
         return;
      }

      // This second test reads the grandparent view's resolved attributes rather than its
      // element's. Resolved attributes can include style-sheet values, so a setting that exists
      // only in CSS is caught here even when the element test above misses it.
      value = view1.getParent().getParent().getAttributes().getAttribute(decode(""));
      if(value != null && view1.getParent().getParent().getAttributes().getAttribute(decode("")).toString().equals(decode(""))) {
         return;
      }

      // The rectangle moves right by the left inset and down by the top inset, loses the left
      // inset from its width and only the bottom inset from its height. Example: bound
      // (10,20,200,50) with insets left 4, top 3, bottom 2 becomes (14,23,196,48).
      this.bounds = new Rectangle(bound1.x + ((StyledParagraphView)view1).getLeftInset(), bound1.y + ((StyledParagraphView)view1).getTopInset(), bound1.width - ((StyledParagraphView)view1).getLeftInset(), bound1.height - ((StyledParagraphView)view1).getBottomInset());
   }

   /**
    * Computes the decorations for the view and rectangle passed in rather than this element's own,
    * and returns them without a stream wrapper. The rectangle is first adjusted for the view's
    * type, then the optional fill colour is emitted, then the four border sides in the order top,
    * bottom, left, right. Any Throwable, including a ClassCastException or NullPointerException
    * from the attribute chains, is printed and turned into an empty string.
    */
   String renderDecorations(View view1, Rectangle bound1) {
      int debugFlag = ExportConfig.debugFlag;
      try {
         // Lookup order for the background: CSS background-color first, then the CSS background
         // shorthand, then the HTML bgcolor attribute. A later source is consulted only while the
         // earlier ones gave null, and only when debugFlag is 0.
         Object background = view1.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
         if(debugFlag == 0 && background == null) {
            background = view1.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
         }

         if(debugFlag == 0 && background == null && view1.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null) {
            // The bgcolor value is taken only when containsAttribute confirms that the element's
            // set holds this name and value pair.
            if(view1.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR, view1.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR))) {
               background = view1.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);
            }
         }

         // Every colour and line command is appended to this one string in the order it is
         // produced. Because of that, a colour emitted for one side stays in effect for the
         // following sides until another colour is appended.
         String commands = "";
         // Border widths are whole numbers here. Integer division is therefore used below wherever
         // topWidth is halved, so a top width of 3 contributes 1, not 1.5.
         int leftWidth = CssLayoutUtil.getLeftBorderWidth(view1.getAttributes(), view1.getElement());
         int topWidth = CssLayoutUtil.getTopBorderWidth(view1.getAttributes(), view1.getElement());
         int bottomWidth = CssLayoutUtil.getBottomBorderWidth(view1.getAttributes(), view1.getElement());
         int rightWidth = CssLayoutUtil.getRightBorderWidth(view1.getAttributes(), view1.getElement());
         // This colour decides below whether a fill colour is written at all. The colour actually
         // written may still come from the raw background attribute parsed through the style
         // sheet.
         Color backgroundColor = (new obnotia.administration.renderers.BackgroundRenderer(view1.getAttributes(), ((HTMLDocument)view1.getDocument()).getStyleSheet(), view1)).backgroundColor;
         // A table's rectangle is grown outward by its own borders. Example: bound
         // (100,50,300,200) with left and right 2 and top and bottom 4 becomes (98,48,304,208); y
         // moves up only half the top width, while the height grows by both widths in full.
         if(debugFlag == 0 && view1 instanceof TableView) {
            bound1 = new Rectangle(bound1.x - leftWidth, bound1.y - topWidth / 2, bound1.width + rightWidth + leftWidth, bound1.height + bottomWidth + topWidth);
         } else if(debugFlag == 0 && view1 instanceof TableRowView) {
            // A table row shrinks inside its parent view's borders, so the row's lines sit within
            // the parent's border. Each parent width above 1 is reduced by one first; widths of 0
            // or 1 stay as they are.
            int parentLeft = CssLayoutUtil.getLeftBorderWidth(view1.getParent().getAttributes(), view1.getParent().getElement());
            int parentTop = CssLayoutUtil.getTopBorderWidth(view1.getParent().getAttributes(), view1.getParent().getElement());
            int parentBottom = CssLayoutUtil.getBottomBorderWidth(view1.getParent().getAttributes(), view1.getParent().getElement());
            int parentRight = CssLayoutUtil.getRightBorderWidth(view1.getParent().getAttributes(), view1.getParent().getElement());
            if(parentLeft > 1) {
               --parentLeft;
            }

            if(parentTop > 1) {
               --parentTop;
            }

            if(parentBottom > 1) {
               --parentBottom;
            }

            if(parentRight > 1) {
               --parentRight;
            }

            // Example: bound (100,50,300,200) with all four parent widths at 3 (reduced to 2)
            // gives (102,51,296,196), with y shifted by only half the reduced top width.
            bound1 = new Rectangle(bound1.x + parentLeft, bound1.y + parentTop / 2, bound1.width - parentRight - parentLeft, bound1.height - parentBottom - parentTop);
         } else if(debugFlag == 0 && view1 instanceof StyledParagraphView) {
            // A styled paragraph is inset by the borders of its grandparent view. As in the row
            // case, each width above 1 loses one.
            int tableLeft = CssLayoutUtil.getLeftBorderWidth(view1.getParent().getParent().getAttributes(), view1.getParent().getParent().getElement());
            int tableTop = CssLayoutUtil.getTopBorderWidth(view1.getParent().getParent().getAttributes(), view1.getParent().getParent().getElement());
            int tableBottom = CssLayoutUtil.getBottomBorderWidth(view1.getParent().getParent().getAttributes(), view1.getParent().getParent().getElement());
            int tableRight = CssLayoutUtil.getRightBorderWidth(view1.getParent().getParent().getAttributes(), view1.getParent().getParent().getElement());
            if(tableLeft > 1) {
               --tableLeft;
            }

            if(tableTop > 1) {
               --tableTop;
            }

            if(tableBottom > 1) {
               --tableBottom;
            }

            if(tableRight > 1) {
               --tableRight;
            }

            // Unlike the row case, y moves by the full reduced top width. Example: all grandparent
            // widths 2 (reduced to 1) turn (100,50,300,200) into (101,51,298,198).
            bound1 = new Rectangle(bound1.x + tableLeft, bound1.y + tableTop, bound1.width - tableRight - tableLeft, bound1.height - tableBottom - tableTop);
         }

         // page coordinates, y measured from the bottom of the page
         double x = bound1.x * PdfExportWriter.getOwner(this.exporter).scale + this.pageFormat.getImageableX();
         // The imageable height cancels out, leaving y = pageHeight - (int)imageableY -
         // bound1.y*scale, which flips the y axis to grow upward. Example: scale 0.5, bound1 at
         // (40,100), imageable origin (36,36), pageHeight 842 gives x = 56 and y = 756.
         double y = this.pageFormat.getImageableHeight() + (-(int)this.pageFormat.getImageableY() + PdfExportWriter.getOwner(this.exporter).pageHeight - (this.pageFormat.getImageableHeight() + bound1.y * PdfExportWriter.getOwner(this.exporter).scale));
         int fillHeight;
         // With debugFlag 0 and no renderer colour, no fill colour is written and the height is
         // simply taken from the rectangle.
         if(debugFlag == 0 && backgroundColor == null) {
            fillHeight = bound1.height;
         } else {
            Color fillColor = backgroundColor;
            if(debugFlag == 0) {
               // The raw background attribute found above replaces the renderer colour when it can
               // be parsed. A null background would throw here, and the outer catch would turn the
               // result into an empty string.
               fillColor = ((HTMLDocument)view1.getDocument()).getStyleSheet().stringToColor(background.toString());
            }

            // If the style sheet cannot parse the text, the renderer colour is used instead, so a
            // colour is written whenever this branch runs.
            commands = commands + this.toPdfColor(fillColor == null ? backgroundColor : fillColor);
            fillHeight = bound1.height;
         }

         // This is the page-space height of the box. Bottom lines are drawn at y - boxHeight, and
         // left and right lines run from y down to that value.
         double boxHeight = fillHeight * PdfExportWriter.getOwner(this.exporter).scale;
         String heightText = boxHeight + "";
         // Borders are built only when debugFlag is 0 and the decimal text of boxHeight does not
         // contain the decode result. With a nonzero flag, the method returns just the number's
         // text.
         if(debugFlag == 0) {
            if(heightText.indexOf(decode("")) == -1) {
               // Border colour resolution: the CSS border colour first. For a TD or TH cell
               // without one, light gray is used if the element two levels up has an HTML border
               // attribute, otherwise the CSS border-color attribute; the CSS background attribute
               // is the last fallback.
               Object borderColor = CssLayoutUtil.getBorderColor(view1.getElement(), view1.getAttributes());
               if(borderColor == null && (CssLayoutUtil.isTag(view1.getElement(), HTML.Tag.TD) || CssLayoutUtil.isTag(view1.getElement(), HTML.Tag.TH))) {
                  // A cell element is expected to have two ancestor elements; one missing throws,
                  // and the outer catch then returns an empty string.
                  if(view1.getElement().getParentElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.BORDER) != null) {
                     borderColor = Color.gray.brighter();
                  } else {
                     borderColor = view1.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                  }
               }

               if(borderColor == null) {
                  borderColor = view1.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
               }

               // A Color is written as it is. A String is parsed through the style sheet, and if
               // that fails it becomes black when it matches the decode result ignoring case,
               // otherwise white. Values of any other type write no colour, yet the side-drawing
               // block below still runs.
               if(borderColor != null) {
                  if(borderColor instanceof Color) {
                     commands = commands + this.toPdfColor((Color)borderColor);
                  } else if(borderColor instanceof String) {
                     Color parsedColor = ((HTMLDocument)view1.getDocument()).getStyleSheet().stringToColor(borderColor.toString());
                     if(parsedColor != null) {
                        commands = commands + this.toPdfColor(parsedColor);
                     } else if(((String)borderColor).equalsIgnoreCase(decode(""))) {
                        commands = commands + this.toPdfColor(Color.black);
                     } else {
                        commands = commands + this.toPdfColor(Color.white);
                     }
                  }
               }

               // The four sides are handled in a fixed order. Each may append its own side colour,
               // which then also applies to any later side that has no colour of its own.
               if(borderColor != null) {
                  // A missing style is replaced by a decode result, so the equalsIgnoreCase tests
                  // below never see null.
                  String topStyle = CssLayoutUtil.getTopBorderStyle(view1.getAttributes());
                  if(topStyle == null) {
                     topStyle = decode("");
                  }

                  Color topColor = CssLayoutUtil.getTopBorderColor(view1.getElement(), view1.getAttributes());
                  // NO_COLOR is compared by identity, so only that exact sentinel object counts as
                  // "no colour"; a null side colour is skipped as well.
                  if(topColor != null && topColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(topColor);
                  }

                  // The top CSS line is drawn only when its width is positive, borderMode differs
                  // from the decode result, and the style matches neither of the two excluded
                  // decode results. Otherwise paragraphs and tables fall back to the HTML border
                  // attribute.
                  if(topWidth > 0 && !this.borderMode.equals(decode("")) && !topStyle.equalsIgnoreCase(decode("")) && !topStyle.equalsIgnoreCase(decode(""))) {
                     if(!this.insetBorders) {
                        // Width minus 0.5 is written as the line width, and the line runs along y
                        // from x to x plus the scaled rectangle width. Example: topWidth 2 with x
                        // 56, scale 0.5 and width 300 gives line width 1.5 from (56, y) to (206,
                        // y).
                        commands = commands + (topWidth - 0.5) + decode("") + "" + " " + x + " " + y + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width) + " " + y + decode("");
                     } else {
                        // The inset variant keeps the full width and lowers the line by topWidth.
                        // It also starts leftWidth to the left of x and ends leftWidth +
                        // rightWidth short of the right edge.
                        commands = commands + topWidth + decode("") + "" + " " + (x - leftWidth) + " " + (y - topWidth) + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width - leftWidth - rightWidth) + " " + (y - topWidth) + decode("");
                     }
                  } else if(view1 instanceof StyledParagraphView || view1 instanceof TableView) {
                     // fall back to the border attribute of the table
                     Object border;
                     // For a paragraph, the border attribute is read from the grandparent view's
                     // element, the same level used when adjusting the rectangle. A table reads
                     // its own HTML border first and its CSS border second.
                     if(view1 instanceof StyledParagraphView) {
                        border = view1.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = view1.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = view1.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     // A CSS border value matching the decode result cancels the fallback, but
                     // only when border is defined locally on this view or, for a paragraph, on
                     // its grandparent. The value is cast to String, so any other type throws and
                     // the whole method returns an empty string.
                     if(CssLayoutUtil.getCssValue(view1.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(view1.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(view1.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(view1 instanceof StyledParagraphView && view1.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        // The written line width is one less than the parsed length. Example:
                        // border "3" on a table draws a 2.0-wide line; a paragraph with border "5"
                        // is capped at 2 and draws 1.0. A length of 0 or less draws nothing.
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(view1 instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 2.0F;
                           }

                           commands = commands + (borderWidth - 1.0F) + decode("") + "" + " " + x + " " + y + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width) + " " + y + decode("");
                        }
                     }
                  }

                  // The bottom side repeats the top logic, with the line placed at y - boxHeight
                  // instead of y.
                  String bottomStyle = CssLayoutUtil.getBottomBorderStyle(view1.getAttributes());
                  if(bottomStyle == null) {
                     bottomStyle = decode("");
                  }

                  Color bottomColor = CssLayoutUtil.getBottomBorderColor(view1.getElement(), view1.getAttributes());
                  if(bottomColor != null && bottomColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(bottomColor);
                  }

                  if(bottomWidth > 0 && !this.borderMode.equals(decode("")) && !bottomStyle.equalsIgnoreCase(decode("")) && !bottomStyle.equalsIgnoreCase(decode(""))) {
                     if(!this.insetBorders) {
                        // Example: y 756 and boxHeight 100 put the non-inset bottom line at 656,
                        // using width bottomWidth - 0.5.
                        commands = commands + (bottomWidth - 0.5) + decode("") + "" + " " + x + " " + (y - boxHeight) + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width) + " " + (y - boxHeight) + decode("");
                     } else {
                        // The inset variant raises the line by bottomWidth from the bottom edge
                        // and writes bottomWidth - 1 as its width, one less than the inset top
                        // line uses.
                        commands = commands + (bottomWidth - 1) + decode("") + "" + " " + (x - leftWidth) + " " + (y - boxHeight + bottomWidth) + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width - leftWidth - rightWidth) + " " + (y - boxHeight + bottomWidth) + decode("");
                     }
                  } else if(view1 instanceof StyledParagraphView || view1 instanceof TableView) {
                     Object border;
                     if(view1 instanceof StyledParagraphView) {
                        border = view1.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = view1.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = view1.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(view1.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(view1.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(view1.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(view1 instanceof StyledParagraphView && view1.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(view1 instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 2.0F;
                           }

                           commands = commands + (borderWidth - 1.0F) + decode("") + "" + " " + x + " " + (y - boxHeight) + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width) + " " + (y - boxHeight) + decode("");
                        }
                     }
                  }

                  String leftStyle = CssLayoutUtil.getLeftBorderStyle(view1.getAttributes());
                  if(leftStyle == null) {
                     leftStyle = decode("");
                  }

                  Color leftColor = CssLayoutUtil.getLeftBorderColor(view1.getElement(), view1.getAttributes());
                  if(leftColor != null && leftColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(leftColor);
                  }

                  // Unlike top and bottom, the left and right checks do not consult borderMode, so
                  // the CSS lines on these sides depend only on width and style.
                  if(leftWidth > 0 && !leftStyle.equalsIgnoreCase(decode("")) && !leftStyle.equalsIgnoreCase(decode(""))) {
                     if(!this.insetBorders) {
                        // The left line is vertical at x, from y down to y - boxHeight, with width
                        // leftWidth - 0.5.
                        commands = commands + (leftWidth - 0.5) + decode("") + "" + " " + x + " " + y + decode("") + x + " " + (y - boxHeight) + decode("");
                     } else {
                        // The inset left line sits leftWidth to the left of x and is shortened by
                        // half the top width at each end, using integer halving. Example: topWidth
                        // 3 trims 1 from each end.
                        commands = commands + (leftWidth - 1) + decode("") + "" + " " + (x - leftWidth) + " " + (y - topWidth / 2) + decode("") + (x - leftWidth) + " " + (y - boxHeight + topWidth / 2) + decode("");
                     }
                  } else if(view1 instanceof StyledParagraphView || view1 instanceof TableView) {
                     Object border;
                     if(view1 instanceof StyledParagraphView) {
                        border = view1.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = view1.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = view1.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(view1.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(view1.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(view1.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(view1 instanceof StyledParagraphView && view1.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(view1 instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 2.0F;
                           }

                           // The paragraph and table fallback draws the full height at x with no
                           // shortening at the ends.
                           commands = commands + (borderWidth - 1.0F) + decode("") + "" + " " + x + " " + y + decode("") + x + " " + (y - boxHeight) + decode("");
                        }
                     }
                  }

                  String rightStyle = CssLayoutUtil.getRightBorderStyle(view1.getAttributes());
                  if(rightStyle == null) {
                     rightStyle = decode("");
                  }

                  Color rightColor = CssLayoutUtil.getRightBorderColor(view1.getElement(), view1.getAttributes());
                  if(rightColor != null && rightColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(rightColor);
                  }

                  if(rightWidth > 0 && !rightStyle.equalsIgnoreCase(decode("")) && !rightStyle.equalsIgnoreCase(decode(""))) {
                     if(!this.insetBorders) {
                        // The right edge is x plus the scaled rectangle width, the same end point
                        // used by the top and bottom lines.
                        commands = commands + (rightWidth - 0.5) + decode("") + "" + " " + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width) + " " + y + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width) + " " + (y - boxHeight) + decode("");
                     } else {
                        // The inset right line is moved rightWidth inward from the right edge and
                        // trimmed at its ends the same way as the inset left line.
                        commands = commands + rightWidth + decode("") + "" + " " + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width - rightWidth) + " " + (y - topWidth / 2) + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width - rightWidth) + " " + (y - boxHeight + topWidth / 2) + decode("");
                     }
                  } else if(view1 instanceof StyledParagraphView || view1 instanceof TableView) {
                     Object border;
                     if(view1 instanceof StyledParagraphView) {
                        border = view1.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = view1.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = view1.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(view1.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(view1.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(view1.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(view1 instanceof StyledParagraphView && view1.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(view1 instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 2.0F;
                           }

                           commands = commands + (borderWidth - 1.0F) + decode("") + "" + " " + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width) + " " + y + decode("") + (x + PdfExportWriter.getOwner(this.exporter).scale * bound1.width) + " " + (y - boxHeight) + decode("");
                        }
                     }
                  }
               }
            }

            // Whenever this block runs, the height text is replaced by the collected commands plus
            // a decode result, even when no border produced any line.
            heightText = commands + decode("");
         }

         // With debugFlag 0 this is the command string, or the boxHeight text when the marker test
         // failed. With a nonzero flag it is only the boxHeight text.
         return heightText;
      } catch (Throwable throwable) {
         // Every failure in the lookups or casts above ends here, so callers get an empty string
         // rather than an exception.
         throwable.printStackTrace();
         return "";
      }
   }

   /**
    * Builds a complete stream object for this element's own view and bounds: an optional fill
    * rectangle, an optional coloured inner rectangle, then the four border lines. Border widths
    * here are floats, halved so that lines can be centred on the box edges. Tables get extra
    * handling for insets and cell spacing.
    */
   String toPdfString() {
      int debugFlag = ExportConfig.debugFlag;
      try {
         // The object header starts with the inherited objectNumber, so each element needs a
         // distinct number for its stream to be told apart.
         String header = Integer.toString(this.objectNumber) + decode("");
         Object background = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
         if(debugFlag == 0 && background == null) {
            background = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
         }

         if(debugFlag == 0 && background == null && this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null) {
            if(this.view.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR, this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR))) {
               background = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);
            }
         }

         String commands = "";
         // Floats are used so that the halving below keeps fractions: a border of 3 becomes 1.5
         // rather than 1.
         float leftWidth = CssLayoutUtil.getLeftBorderWidth(this.view.getAttributes(), this.view.getElement());
         float topWidth = CssLayoutUtil.getTopBorderWidth(this.view.getAttributes(), this.view.getElement());
         float bottomWidth = CssLayoutUtil.getBottomBorderWidth(this.view.getAttributes(), this.view.getElement());
         float rightWidth = CssLayoutUtil.getRightBorderWidth(this.view.getAttributes(), this.view.getElement());
         // With debugFlag 0, each positive width is halved. Example: a 4-wide top border becomes
         // 2, and the top line is later drawn 2 wide at y - 1.
         if(debugFlag == 0 && bottomWidth > 0.0F) {
            bottomWidth /= 2.0F;
         }

         if(debugFlag == 0 && topWidth > 0.0F) {
            topWidth /= 2.0F;
         }

         if(debugFlag == 0 && leftWidth > 0.0F) {
            leftWidth /= 2.0F;
         }

         // The right width is halved whenever it is positive, and also whenever debugFlag is
         // nonzero, a different condition from the other three sides.
         if(debugFlag != 0 || rightWidth > 0.0F) {
            rightWidth /= 2.0F;
         }

         Color backgroundColor = (new obnotia.administration.renderers.BackgroundRenderer(this.view.getAttributes(), ((HTMLDocument)this.view.getDocument()).getStyleSheet(), this.view)).backgroundColor;
         double x = this.bounds.x * PdfExportWriter.getOwner(this.exporter).scale + this.pageFormat.getImageableX();
         // Same flip as in renderDecorations, except that imageableY is not truncated to an int
         // here.
         double y = this.pageFormat.getImageableHeight() + (-this.pageFormat.getImageableY() + PdfExportWriter.getOwner(this.exporter).pageHeight - (this.pageFormat.getImageableHeight() + this.bounds.y * PdfExportWriter.getOwner(this.exporter).scale));
         double spacing = 0.0D;
         // For tables, the top of the box drops by the scaled top inset, so the fill and the lines
         // start below the inset area.
         if(debugFlag == 0 && this.view instanceof TableView) {
            y -= ((TableView)this.view).topInset * PdfExportWriter.getOwner(this.exporter).scale;
            AttributeSet tableAttributes = this.view.getElement().getAttributes();
            // Cell spacing is parsed as a whole number. A value that is not numeric throws
            // NumberFormatException, which is swallowed and leaves spacing at 0.
            if(tableAttributes.getAttribute(HTML.Attribute.CELLSPACING) != null && tableAttributes.containsAttribute(HTML.Attribute.CELLSPACING, tableAttributes.getAttribute(HTML.Attribute.CELLSPACING))) {
               try {
                  spacing = Integer.parseInt(tableAttributes.getAttribute(HTML.Attribute.CELLSPACING).toString());
               } catch (Throwable throwable1) {
               }
            }

            // Zero or missing spacing becomes 1. Example: cellspacing "3" gives 3.0; a missing
            // attribute or "abc" gives 1.0.
            if(spacing == 0.0D) {
               spacing = 1.0D;
            }

            // A matching attribute on the element's attributes, or failing that on the view's
            // resolved attributes, forces spacing back to 0 whatever the cellspacing attribute
            // said.
            Object collapse = this.view.getElement().getAttributes().getAttribute(decode(""));
            if(collapse != null && this.view.getElement().getAttributes().getAttribute(decode("")).toString().equals(decode(""))) {
               spacing = 0.0D;
            } else {
               collapse = this.view.getAttributes().getAttribute(decode(""));
               if(collapse != null && this.view.getAttributes().getAttribute(decode("")).toString().equals(decode(""))) {
                  spacing = 0.0D;
               }
            }
         }

         // For tables this is minus the scaled top and bottom insets. It shortens the fill, and
         // subtracting it later raises the bottom line. Example: insets 2 and 2 at scale 0.5 give
         // -2.
         double heightAdjustment = 0.0D;
         // The initial value marks tables. With debugFlag 0 it is replaced by hasBackgroundStyle,
         // so with the normal flag only the style test decides whether the outer rectangle is
         // written.
         boolean fill = this.view instanceof TableView;
         if(debugFlag == 0) {
            if(fill) {
               heightAdjustment = -((TableView)this.view).bottomInset * PdfExportWriter.getOwner(this.exporter).scale - ((TableView)this.view).topInset * PdfExportWriter.getOwner(this.exporter).scale;
            }

            fill = CssLayoutUtil.hasBackgroundStyle(this.view, ((HTMLDocument)this.view.getDocument()).getStyleSheet());
         }

         if(fill) {
            // Writes x, y, width and adjusted height followed by a decode result. Example: a table
            // at x 56 and y 755 (already lowered by its inset), 300 by 200 at scale 0.5 with an
            // adjustment of -2, gives 56 755 150 98.
            commands = commands + x + " " + y + " " + (PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + decode("") + (this.bounds.height * PdfExportWriter.getOwner(this.exporter).scale + heightAdjustment) + decode("");
         }

         int fillHeight;
         // Without a renderer colour, neither a fill colour nor the inner rectangle is written.
         if(debugFlag == 0 && backgroundColor == null) {
            fillHeight = this.bounds.height;
         } else {
            Color fillColor = backgroundColor;
            if(debugFlag == 0) {
               fillColor = ((HTMLDocument)this.view.getDocument()).getStyleSheet().stringToColor(background.toString());
            }

            commands = commands + this.toPdfColor(fillColor == null ? backgroundColor : fillColor);
            // fillHeight briefly holds an indexOf result, where -1 means the decode result is
            // absent from the text of the scaled height plus spacing. With debugFlag 0 it is reset
            // to bounds.height further down.
            fillHeight = ((this.bounds.height * PdfExportWriter.getOwner(this.exporter).scale + spacing) + "").indexOf(decode(""));
            if(debugFlag == 0) {
               if(fillHeight == -1) {
                  // The inset rectangle starts one unit right of x and one below y, and loses the
                  // left, right, top and bottom widths plus one from its size.
                  if(this.insetBorders) {
                     commands = commands + decode("") + (x + 1.0D) + " " + (y - 1.0D) + " " + (PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width - leftWidth - rightWidth - 1.0D) + decode("") + (this.bounds.height * PdfExportWriter.getOwner(this.exporter).scale - topWidth - bottomWidth - 1.0D + heightAdjustment) + decode("");
                  } else {
                     // The standard rectangle starts inside the halved left and top widths.
                     // Example: halved widths of 1, x 56, y 756, a scaled size of 150 by 100 and
                     // no adjustment give a rectangle at 57.5, 754.5 of 147 by 97.
                     commands = commands + decode("") + (x + leftWidth + 0.5D) + " " + (y - topWidth - 0.5D) + " " + (PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width - rightWidth - leftWidth - 1.0D) + decode("") + (this.bounds.height * PdfExportWriter.getOwner(this.exporter).scale + heightAdjustment - bottomWidth - topWidth - 1.0D) + decode("");
                  }
               }

               fillHeight = this.bounds.height;
            }
         }

         // Cell spacing is added to both the height and the width. Example: height 200 at scale
         // 0.5 with spacing 1 gives boxHeight 101; width 300 gives boxWidth 151.
         double boxHeight = fillHeight * PdfExportWriter.getOwner(this.exporter).scale + spacing;
         double boxWidth = PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width + spacing;
         String heightText = boxHeight + "";
         if(debugFlag == 0) {
            if(heightText.indexOf(decode("")) == -1) {
               Object borderColor = CssLayoutUtil.getBorderColor(this.view.getElement(), this.view.getAttributes());
               // Unlike the other two methods, a NO_COLOR sentinel also triggers the table-cell
               // defaults here, not only null.
               if((borderColor == null || borderColor == CssLayoutUtil.NO_COLOR) && (CssLayoutUtil.isTag(this.view.getElement(), HTML.Tag.TD) || CssLayoutUtil.isTag(this.view.getElement(), HTML.Tag.TH))) {
                  if(this.view.getElement().getParentElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.BORDER) != null) {
                     borderColor = Color.gray.brighter();
                  } else {
                     borderColor = this.view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                  }
               }

               // lineOffset stays 0 throughout the method, so the non-inset lines are written
               // exactly as wide as the halved widths.
               double lineOffset = 0.0D;
               if(borderColor == null) {
                  borderColor = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
               }

               if(borderColor != null) {
                  if(borderColor instanceof Color) {
                     commands = commands + this.toPdfColor((Color)borderColor);
                  } else if(borderColor instanceof String) {
                     Color parsedColor = ((HTMLDocument)this.view.getDocument()).getStyleSheet().stringToColor(borderColor.toString());
                     if(parsedColor != null) {
                        commands = commands + this.toPdfColor(parsedColor);
                     } else if(((String)borderColor).equalsIgnoreCase(decode(""))) {
                        commands = commands + this.toPdfColor(Color.black);
                     } else {
                        commands = commands + this.toPdfColor(Color.white);
                     }
                  }
               }

               if(borderColor != null) {
                  String topStyle = CssLayoutUtil.getTopBorderStyle(this.view.getAttributes());
                  if(topStyle == null) {
                     topStyle = decode("");
                  }

                  Color topColor = CssLayoutUtil.getTopBorderColor(this.view.getElement(), this.view.getAttributes());
                  if(topColor != null && topColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(topColor);
                  }

                  // Same gate as in renderDecorations, but it works on the halved float width.
                  if(topWidth > 0.0F && !this.borderMode.equals(decode("")) && !topStyle.equalsIgnoreCase(decode("")) && !topStyle.equalsIgnoreCase(decode(""))) {
                     if(!this.insetBorders) {
                        // The top line is centred half its width below y. Example: a CSS top
                        // border of 4 halves to 2, so a 2-wide line runs at y - 1 from x to x +
                        // boxWidth.
                        commands = commands + (topWidth - lineOffset) + decode("") + "" + " " + x + " " + (y - topWidth / 2.0F) + decode("") + (x + boxWidth) + " " + (y - topWidth / 2.0F) + decode("");
                     } else {
                        // The inset top line keeps the halved width, is lowered by the full halved
                        // width, and is shortened by the halved left and right widths.
                        commands = commands + topWidth + decode("") + "" + " " + (x - leftWidth) + " " + (y - topWidth) + decode("") + (x + boxWidth - leftWidth - rightWidth) + " " + (y - topWidth) + decode("");
                     }
                  } else if(this.view instanceof StyledParagraphView || this.view instanceof TableView) {
                     // fall back to the border attribute of the table
                     Object border;
                     if(this.view instanceof StyledParagraphView) {
                        border = this.view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = this.view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(this.view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(this.view instanceof StyledParagraphView && this.view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(this.view instanceof StyledParagraphView && borderWidth > 2.0F) {
                              // In this method an oversized paragraph border (above 2) is set to
                              // 1, which leaves a line width of 0, whereas renderDecorations caps
                              // it at 2.
                              borderWidth = 1.0F;
                           }

                           // The fallback top line runs half its width past each end of the box,
                           // so a 2-wide line reaches from x - 1 to x + boxWidth + 1.
                           float lineWidth = borderWidth - 1.0F;
                           commands = commands + lineWidth + decode("") + "" + " " + (x - lineWidth / 2.0F) + " " + y + decode("") + (x + boxWidth + lineWidth / 2.0F) + " " + y + decode("");
                        }
                     }
                  }

                  String bottomStyle = CssLayoutUtil.getBottomBorderStyle(this.view.getAttributes());
                  if(bottomStyle == null) {
                     bottomStyle = decode("");
                  }

                  Color bottomColor = CssLayoutUtil.getBottomBorderColor(this.view.getElement(), this.view.getAttributes());
                  if(bottomColor != null && bottomColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(bottomColor);
                  }

                  if(bottomWidth > 0.0F && !this.borderMode.equals(decode("")) && !bottomStyle.equalsIgnoreCase(decode("")) && !bottomStyle.equalsIgnoreCase(decode(""))) {
                     if(!this.insetBorders) {
                        // Example: y 756, boxHeight 101, an adjustment of -2 and a halved bottom
                        // width of 2 put the line at 756 - 101 + 2 + 1 = 658.
                        commands = commands + (bottomWidth - lineOffset) + decode("") + "" + " " + x + " " + (y - boxHeight - heightAdjustment + bottomWidth / 2.0F) + decode("") + (x + boxWidth) + " " + (y - boxHeight - heightAdjustment + bottomWidth / 2.0F) + decode("");
                     } else {
                        // The inset bottom line rises by the halved bottom width from the adjusted
                        // bottom and is written 1 narrower than that width.
                        commands = commands + (bottomWidth - 1.0F) + decode("") + "" + " " + (x - leftWidth) + " " + (y - boxHeight + bottomWidth - heightAdjustment) + decode("") + (x + boxWidth - leftWidth - rightWidth) + " " + (y - boxHeight + bottomWidth - heightAdjustment) + decode("");
                     }
                  } else if(this.view instanceof StyledParagraphView || this.view instanceof TableView) {
                     Object border;
                     if(this.view instanceof StyledParagraphView) {
                        border = this.view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = this.view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(this.view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(this.view instanceof StyledParagraphView && this.view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(this.view instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 1.0F;
                           }

                           float lineWidth = borderWidth - 1.0F;
                           commands = commands + lineWidth + decode("") + "" + " " + (x - lineWidth / 2.0F) + " " + (y - boxHeight - heightAdjustment) + decode("") + (x + boxWidth + lineWidth / 2.0F) + " " + (y - boxHeight - heightAdjustment) + decode("");
                        }
                     }
                  }

                  String leftStyle = CssLayoutUtil.getLeftBorderStyle(this.view.getAttributes());
                  if(leftStyle == null) {
                     leftStyle = decode("");
                  }

                  Color leftColor = CssLayoutUtil.getLeftBorderColor(this.view.getElement(), this.view.getAttributes());
                  if(leftColor != null && leftColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(leftColor);
                  }

                  if(leftWidth > 0.0F && !leftStyle.equalsIgnoreCase(decode("")) && !leftStyle.equalsIgnoreCase(decode(""))) {
                     if(!this.insetBorders) {
                        // The left line is centred half its width right of x. It runs from just
                        // under the top line to just above the bottom line, so the corners are not
                        // painted twice.
                        commands = commands + (leftWidth - lineOffset) + decode("") + "" + " " + (x + leftWidth / 2.0F) + " " + (y - topWidth / 2.0F) + decode("") + (x + leftWidth / 2.0F) + " " + (y - boxHeight - heightAdjustment + bottomWidth / 2.0F) + decode("");
                     } else {
                        // The inset left line is placed leftWidth to the left of x and trimmed at
                        // each end by half the halved top width.
                        commands = commands + (leftWidth - 1.0F) + decode("") + "" + " " + (x - leftWidth) + " " + (y - topWidth / 2.0F) + decode("") + (x - leftWidth) + " " + (y - boxHeight + topWidth / 2.0F - heightAdjustment) + decode("");
                     }
                  } else if(this.view instanceof StyledParagraphView || this.view instanceof TableView) {
                     Object border;
                     if(this.view instanceof StyledParagraphView) {
                        border = this.view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = this.view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(this.view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(this.view instanceof StyledParagraphView && this.view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(this.view instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 1.0F;
                           }

                           // The left fallback is drawn at x over the full adjusted height,
                           // without the end extension that the top and bottom fallbacks use.
                           commands = commands + (borderWidth - 1.0F) + decode("") + "" + " " + x + " " + y + decode("") + x + " " + (y - boxHeight - heightAdjustment) + decode("");
                        }
                     }
                  }

                  String rightStyle = CssLayoutUtil.getRightBorderStyle(this.view.getAttributes());
                  if(rightStyle == null) {
                     rightStyle = decode("");
                  }

                  Color rightColor = CssLayoutUtil.getRightBorderColor(this.view.getElement(), this.view.getAttributes());
                  if(rightColor != null && rightColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(rightColor);
                  }

                  if(rightWidth > 0.0F && !rightStyle.equalsIgnoreCase(decode("")) && !rightStyle.equalsIgnoreCase(decode(""))) {
                     if(!this.insetBorders) {
                        // The right line is centred half its width inside x + boxWidth and has the
                        // same vertical span as the standard left line.
                        commands = commands + (rightWidth - lineOffset) + decode("") + "" + " " + (x + boxWidth - rightWidth / 2.0F) + " " + (y - topWidth / 2.0F) + decode("") + (x + boxWidth - rightWidth / 2.0F) + " " + (y - boxHeight - heightAdjustment + bottomWidth / 2.0F) + decode("");
                     } else {
                        // The inset right line sits rightWidth inside the right edge and keeps the
                        // full halved width as its line width.
                        commands = commands + rightWidth + decode("") + "" + " " + (x + boxWidth - rightWidth) + " " + (y - topWidth / 2.0F) + decode("") + (x + boxWidth - rightWidth) + " " + (y - boxHeight + topWidth / 2.0F - heightAdjustment) + decode("");
                     }
                  } else if(this.view instanceof StyledParagraphView || this.view instanceof TableView) {
                     Object border;
                     if(this.view instanceof StyledParagraphView) {
                        border = this.view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = this.view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(this.view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(this.view instanceof StyledParagraphView && this.view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(this.view instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 1.0F;
                           }

                           // The right fallback sits on x + boxWidth, so it includes the
                           // cell-spacing extra added to boxWidth.
                           commands = commands + (borderWidth - 1.0F) + decode("") + "" + " " + (x + boxWidth) + " " + y + decode("") + (x + boxWidth) + " " + (y - boxHeight - heightAdjustment) + decode("");
                        }
                     }
                  }
               }
            }

            // The closing decode result is appended even when no side produced a line.
            commands = commands + decode("");
            heightText = commands;
         }

         String body = heightText;
         // The length is the byte count of the body under the platform default charset, not its
         // character count. With only ASCII in the body the two are equal.
         String stream = header + decode("") + body.getBytes().length + decode("");
         stream = stream + decode("");
         stream = stream + body;
         stream = stream + decode("");
         // The stream is returned as one string: header, length, body, then the closing decode
         // results, in that order.
         return stream + decode("");
      } catch (Throwable throwable) {
         // As in the other methods, any failure is printed and yields an empty string, so the
         // caller gets no stream for this element.
         throwable.printStackTrace();
         return "";
      }
   }

   /**
    * Draws the same kind of box as toPdfString but rounds its origin to whole page units, does not
    * halve the widths, and ignores cell spacing and insets. The fill colour is taken straight from
    * the background attribute without alpha blending, and each border width is reduced by one
    * before use.
    */
   String renderBoxOutlineAlt() {
      int debugFlag = ExportConfig.debugFlag;
      try {
         String header = Integer.toString(this.objectNumber) + decode("");
         // Both origin values are rounded to the nearest integer. Example: x 55.6 becomes 56; y
         // follows the same page flip as the other methods and is then rounded.
         int left = (int)Math.round(this.bounds.x * PdfExportWriter.getOwner(this.exporter).scale + this.pageFormat.getImageableX());
         int top = (int)Math.round(this.pageFormat.getImageableHeight() + (-(int)this.pageFormat.getImageableY() + PdfExportWriter.getOwner(this.exporter).pageHeight - (this.pageFormat.getImageableHeight() + this.bounds.y * PdfExportWriter.getOwner(this.exporter).scale)));
         int horizontalOffset = 0;
         int verticalOffset = 0;
         if(debugFlag == 0 && this.view instanceof CssBlockView) {
            horizontalOffset = 0;
         }

         Object background = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
         if(debugFlag == 0 && background == null) {
            background = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
         }

         if(debugFlag == 0 && background == null && this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR) != null) {
            if(this.view.getElement().getAttributes().containsAttribute(HTML.Attribute.BGCOLOR, this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR))) {
               background = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BGCOLOR);
            }
         }

         String commands = "";
         int fillHeight;
         // A null background leaves fillColor null, and then no colour and no fill rectangle are
         // written. A string that cannot be parsed also gives null.
         Color fillColor = background == null ? null : ((HTMLDocument)this.view.getDocument()).getStyleSheet().stringToColor(background.toString());
         if(fillColor != null) {
            double red = fillColor.getRed() / 255.0D;
            double green = fillColor.getGreen() / 255.0D;
            double blue = fillColor.getBlue() / 255.0D;
            // The colour is written directly as channel/255 triples, twice with different decode
            // results after each, and skips the white blend that toPdfColor applies.
            commands = commands + "" + red + " " + green + " " + blue + decode("") + red + " " + green + " " + blue + decode("");
            // Each border width above zero loses one, so the fill covers most of the border.
            // Example: a border of 3 insets the fill by 2.
            int fillTop = CssLayoutUtil.getTopBorderWidth(this.view.getAttributes(), this.view.getElement());
            if(debugFlag == 0 && fillTop > 0) {
               --fillTop;
            }

            int fillBottom = CssLayoutUtil.getBottomBorderWidth(this.view.getAttributes(), this.view.getElement());
            if(debugFlag == 0 && fillBottom > 0) {
               --fillBottom;
            }

            int fillLeft = CssLayoutUtil.getLeftBorderWidth(this.view.getAttributes(), this.view.getElement());
            if(debugFlag == 0 && fillLeft > 0) {
               --fillLeft;
            }

            fillHeight = ((this.bounds.height * PdfExportWriter.getOwner(this.exporter).scale) + "").indexOf(decode(""));
            if(debugFlag == 0) {
               if(fillHeight == -1) {
                  // Example: left 56, top 756, fill insets of 2 on top, bottom and left, scale 0.5
                  // and bounds 300 by 200 give a rectangle at 58, 754 of size 148 by 98.
                  commands = commands + decode("") + (left + fillLeft) + " " + (top - fillTop) + " " + Math.round(PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width - horizontalOffset - fillLeft) + decode("") + Math.round((this.bounds.height - fillTop - fillBottom) * PdfExportWriter.getOwner(this.exporter).scale) + decode("");
               }

               fillHeight = this.bounds.height;
            }
         } else {
            // Without a parsable background, the height comes straight from the bounds.
            fillHeight = this.bounds.height;
         }

         double boxHeight = fillHeight * PdfExportWriter.getOwner(this.exporter).scale;
         String heightText = boxHeight + "";
         if(debugFlag == 0) {
            if(heightText.indexOf(decode("")) == -1) {
               Object borderColor = CssLayoutUtil.getBorderColor(this.view.getElement(), this.view.getAttributes());
               if(borderColor == null && (CssLayoutUtil.isTag(this.view.getElement(), HTML.Tag.TD) || CssLayoutUtil.isTag(this.view.getElement(), HTML.Tag.TH))) {
                  if(this.view.getElement().getParentElement().getParentElement().getAttributes().getAttribute(HTML.Attribute.BORDER) != null) {
                     borderColor = Color.gray.brighter();
                  } else {
                     borderColor = this.view.getAttributes().getAttribute(CSS.Attribute.BORDER_COLOR);
                  }
               }

               if(borderColor == null) {
                  borderColor = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND);
               }

               if(borderColor != null) {
                  if(borderColor instanceof Color) {
                     commands = commands + this.toPdfColor((Color)borderColor);
                  } else if(borderColor instanceof String) {
                     Color parsedColor = ((HTMLDocument)this.view.getDocument()).getStyleSheet().stringToColor(borderColor.toString());
                     if(parsedColor != null) {
                        commands = commands + this.toPdfColor(parsedColor);
                     } else if(((String)borderColor).equalsIgnoreCase(decode(""))) {
                        commands = commands + this.toPdfColor(Color.black);
                     } else {
                        commands = commands + this.toPdfColor(Color.white);
                     }
                  }
               }

               if(borderColor != null) {
                  // Each side reads its width inside this block, and later sides use the top and
                  // bottom values as changed here.
                  int topWidth = CssLayoutUtil.getTopBorderWidth(this.view.getAttributes(), this.view.getElement());
                  String topStyle = CssLayoutUtil.getTopBorderStyle(this.view.getAttributes());
                  if(topStyle == null) {
                     topStyle = decode("");
                  }

                  Color topColor = CssLayoutUtil.getTopBorderColor(this.view.getElement(), this.view.getAttributes());
                  if(topColor != null && topColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(topColor);
                  }

                  if(topWidth > 0 && !this.borderMode.equals(decode("")) && !topStyle.equalsIgnoreCase(decode("")) && !topStyle.equalsIgnoreCase(decode(""))) {
                     // The width is reduced by one before being written, so a 3-wide top border
                     // draws a 2-wide line along the rounded top.
                     --topWidth;
                     commands = commands + topWidth + decode("") + "" + " " + left + " " + top + decode("") + (left + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + " " + top + decode("");
                  } else if(this.view instanceof StyledParagraphView || this.view instanceof TableView) {
                     // fall back to the border attribute of the table
                     Object border;
                     if(this.view instanceof StyledParagraphView) {
                        border = this.view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = this.view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(this.view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(this.view instanceof StyledParagraphView && this.view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(this.view instanceof StyledParagraphView && borderWidth > 2.0F) {
                              // For the top fallback an oversized paragraph border becomes 1,
                              // whereas the bottom, left and right fallbacks in this method cap it
                              // at 2.
                              borderWidth = 1.0F;
                           }

                           commands = commands + (borderWidth - 1.0F) + decode("") + "" + " " + left + " " + top + decode("") + (int)Math.round(left + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + " " + top + decode("");
                        }
                     }
                  }

                  int bottomWidth = CssLayoutUtil.getBottomBorderWidth(this.view.getAttributes(), this.view.getElement());
                  String bottomStyle = CssLayoutUtil.getBottomBorderStyle(this.view.getAttributes());
                  if(bottomStyle == null) {
                     bottomStyle = decode("");
                  }

                  Color bottomColor = CssLayoutUtil.getBottomBorderColor(this.view.getElement(), this.view.getAttributes());
                  if(bottomColor != null && bottomColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(bottomColor);
                  }

                  if(bottomWidth > 0 && !this.borderMode.equals(decode("")) && !bottomStyle.equalsIgnoreCase(decode("")) && !bottomStyle.equalsIgnoreCase(decode(""))) {
                     --bottomWidth;
                     // The bottom line sits at top - boxHeight, and its right end is rounded to an
                     // integer the same way as the top line's.
                     commands = commands + bottomWidth + decode("") + "" + " " + left + " " + (top - boxHeight) + decode("") + (int)Math.round(left + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + " " + (top - boxHeight) + decode("");
                  } else if(this.view instanceof StyledParagraphView || this.view instanceof TableView) {
                     Object border;
                     if(this.view instanceof StyledParagraphView) {
                        border = this.view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = this.view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(this.view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(this.view instanceof StyledParagraphView && this.view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(this.view instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 2.0F;
                           }

                           commands = commands + (borderWidth - 1.0F) + decode("") + "" + " " + left + " " + Math.round(top - boxHeight + verticalOffset) + decode("") + (int)Math.round(left + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + " " + Math.round(top - boxHeight + verticalOffset) + decode("");
                        }
                     }
                  }

                  int leftWidth = CssLayoutUtil.getLeftBorderWidth(this.view.getAttributes(), this.view.getElement());
                  String leftStyle = CssLayoutUtil.getLeftBorderStyle(this.view.getAttributes());
                  if(leftStyle == null) {
                     leftStyle = decode("");
                  }

                  Color leftColor = CssLayoutUtil.getLeftBorderColor(this.view.getElement(), this.view.getAttributes());
                  if(leftColor != null && leftColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(leftColor);
                  }

                  if(leftWidth > 0 && !leftStyle.equalsIgnoreCase(decode("")) && !leftStyle.equalsIgnoreCase(decode(""))) {
                     // The left line overshoots by half of each reduced end width plus 0.25.
                     // Example: reduced top and bottom widths of 2, top 756 and boxHeight 100 give
                     // a span from 757.25 down to 654.75.
                     commands = commands + (leftWidth - 1) + decode("") + "" + " " + left + " " + (top + (topWidth + 0.5D) / 2.0D) + decode("") + left + " " + (top + verticalOffset + -boxHeight - (bottomWidth + 0.5D) / 2.0D) + decode("");
                  } else if(this.view instanceof StyledParagraphView || this.view instanceof TableView) {
                     Object border;
                     if(this.view instanceof StyledParagraphView) {
                        border = this.view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = this.view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(this.view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(this.view instanceof StyledParagraphView && this.view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(this.view instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 2.0F;
                           }

                           float lineWidth = borderWidth - 1.0F;
                           // The fallback span uses the fallback line width at both ends and
                           // rounds the end points, so a 1-wide line extends about 0.75 beyond the
                           // box before rounding.
                           commands = commands + lineWidth + decode("") + "" + " " + left + " " + Math.round(top + (lineWidth + 0.5D) / 2.0D) + decode("") + left + " " + Math.round(top + verticalOffset + -boxHeight - (lineWidth + 0.5D) / 2.0D) + decode("");
                        }
                     }
                  }

                  int rightWidth = CssLayoutUtil.getRightBorderWidth(this.view.getAttributes(), this.view.getElement());
                  String rightStyle = CssLayoutUtil.getRightBorderStyle(this.view.getAttributes());
                  if(rightStyle == null) {
                     rightStyle = decode("");
                  }

                  Color rightColor = CssLayoutUtil.getRightBorderColor(this.view.getElement(), this.view.getAttributes());
                  if(rightColor != null && rightColor != CssLayoutUtil.NO_COLOR) {
                     commands = commands + this.toPdfColor(rightColor);
                  }

                  if(rightWidth > 0 && !rightStyle.equalsIgnoreCase(decode("")) && !rightStyle.equalsIgnoreCase(decode(""))) {
                     // The right line sits at left plus the scaled width, with the same vertical
                     // overshoot as the left line, and is not rounded here.
                     commands = commands + (rightWidth - 1) + decode("") + "" + " " + (left + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + " " + (top + (topWidth + 0.5D) / 2.0D) + decode("") + (left + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + " " + (top + verticalOffset - boxHeight - (bottomWidth + 0.5D) / 2.0D) + decode("");
                  } else if(this.view instanceof StyledParagraphView || this.view instanceof TableView) {
                     Object border;
                     if(this.view instanceof StyledParagraphView) {
                        border = this.view.getParent().getParent().getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                     } else {
                        border = this.view.getElement().getAttributes().getAttribute(HTML.Attribute.BORDER);
                        if(border == null) {
                           border = this.view.getElement().getAttributes().getAttribute(CSS.Attribute.BORDER);
                        }
                     }

                     if(CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER) != null && ((String)CssLayoutUtil.getCssValue(this.view.getAttributes(), CSS.Attribute.BORDER)).equalsIgnoreCase(decode(""))) {
                        if(this.view.getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        } else if(this.view instanceof StyledParagraphView && this.view.getParent().getParent().getAttributes().isDefined(CSS.Attribute.BORDER)) {
                           border = null;
                        }
                     }

                     if(border != null) {
                        float borderWidth = CssLayoutUtil.parseLength(border.toString());
                        if(borderWidth > 0.0F) {
                           if(this.view instanceof StyledParagraphView && borderWidth > 2.0F) {
                              borderWidth = 2.0F;
                           }

                           float lineWidth = borderWidth - 1.0F;
                           // The fallback right line rounds both its x and its end y values,
                           // unlike the CSS right line above.
                           commands = commands + lineWidth + decode("") + "" + " " + (int)Math.round(left + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + " " + Math.round(top + (lineWidth + 0.5D) / 2.0D) + decode("") + (int)Math.round(left + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) + " " + Math.round(top + verticalOffset - boxHeight - (lineWidth + 0.5D) / 2.0D) + decode("");
                        }
                     }
                  }
               }
            }

            commands = commands + decode("");
            heightText = commands;
         }

         String body = heightText;
         // Framed the same way as toPdfString: header, default-charset byte length, body, then the
         // closing decode results.
         String stream = header + decode("") + body.getBytes().length + decode("");
         stream = stream + decode("");
         stream = stream + body;
         stream = stream + decode("");
         return stream + decode("");
      } catch (Throwable throwable) {
         throwable.printStackTrace();
         return "";
      }
   }

   /**
    * Turns a colour into text of two identical "r g b" triples, each channel between 0 and 1 with
    * a decode result after each. A null colour throws NullPointerException, and this method does
    * not catch it.
    */
   public String toPdfColor(Color color) {
      int debugFlag = ExportConfig.debugFlag;
      // blend the color over white according to its alpha
      Color white = Color.white;
      // Each channel is weighted by alpha against white. Example: (255,0,0) at alpha 128 gives red
      // 255·255 = 65025, which becomes 255; green 255·127 = 32385, which becomes 127; blue is also
      // 127.
      double red = color.getRed() * color.getAlpha() + white.getRed() * (255 - color.getAlpha());
      double green = color.getGreen() * color.getAlpha() + white.getGreen() * (255 - color.getAlpha());
      double blue = color.getBlue() * color.getAlpha() + white.getBlue() * (255 - color.getAlpha());
      // The double is truncated to an int before the division by 255, so the division is integer
      // and the result always stays in the 0 to 255 range that Color accepts.
      Color blended = new Color((int)red / 255, (int)green / 255, (int)blue / 255);
      double r = blended.getRed() / 255.0D;
      double g = blended.getGreen() / 255.0D;
      double b = blended.getBlue() / 255.0D;
      // The triple is written twice with three-decimal-free double text, such as 1.0
      // 0.4980392156862745 0.4980392156862745.
      String s = "" + r + " " + g + " " + b + decode("") + r + " " + g + " " + b + decode("");
      // While HtmlEditor.enabled is true, every call raises the shared ExportConfig.debugFlag by
      // one. Methods already running keep their local copy, but any later constructor or render
      // call then takes its nonzero-flag paths.
      if(HtmlEditor.enabled) {
         ++debugFlag;
         ExportConfig.debugFlag = debugFlag;
      }

      return s;
   }

   // XOR-decodes an obfuscated string constant
   private static String decode(String s) {
      // Works on the array that toCharArray produces, so the argument string itself is left
      // unchanged. The result has the same length as the input, and applying the transform twice
      // gives back the original text, because XOR with the same key undoes itself.
      char[] chars = s.toCharArray();
      int length = chars.length;
      int i = 0;
      while (i < length) {
         int key;
         // The key depends only on the position modulo 5, so positions 0, 5, 10 and so on share
         // one key, and the same character decodes differently at different positions.
         switch(i % 5) {
         case 0:
            key = 126;
            break;
         case 1:
            key = 48;
            break;
         case 2:
            key = 54;
            break;
         case 3:
            key = 118;
            break;
         default:
            key = 81;
            break;
         }

         chars[i] = (char)(chars[i] ^ key);
         ++i;
      }

      return new String(chars);
   }
}
