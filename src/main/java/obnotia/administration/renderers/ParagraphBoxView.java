/*
 * Lays out and paints one horizontal row of an HTML paragraph in a Swing text view tree; the
 * parent CssParagraphView supplies both the row's attributes and its justification setting. Before
 * BoxView's own layout runs, layout reorders the children so left-floating images come first and
 * right-floating ones last, and for justified text it splits children into fragments at each
 * space. layoutMajorAxis then widens the gaps after those spaces, while layoutMinorAxis aligns
 * children on a shared baseline and lifts floats above the line. isFloatLeft and isFloatRight
 * answer false unless the parent's needsLayout flag is set, and layout, size requirements and
 * painting all consult them. Vertical requirements give floated or positioned children only one
 * pixel above and below the baseline and record their height in blockSpan, which sibling rows read
 * back through the float-gap helpers.
 */
package obnotia.administration.renderers;

import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

public class ParagraphBoxView extends BoxView
{
   /**
    * Set by getAlignment from the parent paragraph's justification value each time the X-axis
    * alignment is asked for.
    */
   int alignMode;
   /**
    * Set only through setLeftOffset; kept as a short to match the inset setters.
    */
   short leftOffset;
   /**
    * Set through setRightOffset; layoutMajorAxis subtracts it when it places right floats, and
    * getRightFloatGap reads it on sibling rows.
    */
   short rightOffset;
   /**
    * These four hold the same arrays that BoxView passed to the last completed major and minor
    * layout, assigned by reference at the end of layoutMajorAxis and layoutMinorAxis.
    */
   int majorOffsets[];
   int minorOffsets[];
   int majorSpans[];
   int minorSpans[];
   boolean isWrapping;
   /**
    * Overwritten on every getAttributes call with the parent's attributes, or null when the row is
    * detached.
    */
   AttributeSet cachedAttributes;

   int pendingSpan;
   int pendingCount;
   /**
    * Right edge used to place right floats in layoutMajorAxis, and the width that a floated image
    * must stay below in isFloatLeft and isFloatRight.
    */
   int availableWidth;
   /**
    * Height of the last floating or positioned child seen by baselineRequirements;
    * getFloatGapBefore adds it up across the rows that come before this one.
    */
   int blockSpan;
   /**
    * Span of the last child that is not a right float, rewritten by both requirement passes.
    */
   int lastInlineSpan;
   /**
    * Reset to 0 at the start of each requirements pass; baselineRequirements raises the ascent to
    * their sum.
    */
   int reservedTop;
   int reservedBottom;
   /**
    * Reused by paint for every child so that no rectangle is allocated per child.
    */
   Rectangle childBounds;
   /**
    * Bounds from the most recent paint call, copied field by field; paintFloatingChild takes its y
    * from here.
    */
   Rectangle allocation;
   int layoutCounter;
   /**
    * Set by moveFloatsToFront to the tallest floated image it found.
    */
   View tallestView;
   int leftFloatWidth;
   int rightFloatWidth;
   boolean hasFloats;
   boolean hasImages;
   /**
    * Scratch lists filled by placeFloats on every pass, emptied at its start, and joined in left,
    * inline, right order to rebuild the children.
    */
   Vector leftFloats;
   Vector rightFloats;
   Vector inlineViews;

   /**
    * Uses X_AXIS as the major axis, so children run left to right and the Y axis is handled by the
    * baseline code. The offset and span arrays start empty until the first layout.
    */
   ParagraphBoxView(Element element) {
      super(element, X_AXIS);
      this.leftOffset = 0;
      this.rightOffset = 0;
      this.majorOffsets = new int[0];
      this.minorOffsets = new int[0];
      this.majorSpans = new int[0];
      this.minorSpans = new int[0];
      this.isWrapping = false;
      this.cachedAttributes = null;
      this.pendingSpan = 0;
      this.pendingCount = 0;
      this.availableWidth = 0;
      this.allocation = new Rectangle();
      this.layoutCounter = 0;
      this.leftFloatWidth = 0;
      this.rightFloatWidth = 0;
      this.hasFloats = false;
      this.hasImages = false;
      this.leftFloats = new Vector();
      this.rightFloats = new Vector();
      this.inlineViews = new Vector();
   }

   /**
    * The x argument is used as a document position to find the child. When that child is a
    * PluginComponentView beginning exactly at that position, the row reports the strongest break
    * weight so a line can be broken just before an embedded component. Every other case uses
    * BoxView's rule.
    */
   public int getBreakWeight(int axis, float x, float visX) {
      int viewIndex = this.getViewIndex((int) x, Position.Bias.Forward);
      if (viewIndex != -1 && axis == X_AXIS && this.getView(viewIndex) instanceof PluginComponentView
            && x == this.getView(viewIndex).getStartOffset()) {
         return ExcellentBreakWeight;
      } else {
         return super.getBreakWeight(axis, x, visX);
      }
   }

   public void setSize(float width, float height) {
      super.setSize(width, height);
   }

   /**
    * Both branches split at spaces; only the last row of a paragraph that holds more than one
    * child also reorders its floats first. Both steps must run before super.layout, because
    * layoutMajorAxis and layoutMinorAxis measure the children that these steps reorder and split.
    */
   public void layout(int width, int height) {
      if (this.isLastChild()) {
         if (this.getViewCount() > 1) {
            this.placeFloats();
         }

         this.breakLinesAtSpaces();
      } else {
         this.breakLinesAtSpaces();
      }

      super.layout(width, height);
   }

   /**
    * Left empty so that attaching the row to a parent does not fill it from its element; its
    * children arrive only through replace, insert and append.
    */
   protected void loadChildren(ViewFactory f) {
   }

   public short getTopInset() {
      return super.getTopInset();
   }

   /**
    * Turns a CSS line-height on the parent into extra space below the row. The base height is the
    * preferred value from blockRequirements, which leaves out images and out-of-flow children. Any
    * exception during parsing or arithmetic falls back to BoxView's bottom inset.
    */
   public short getBottomInset() {
      AttributeSet attr = this.getAttributes();

      try {
         if (attr.getAttribute(CSS.Attribute.LINE_HEIGHT) != null && attr.isDefined(CSS.Attribute.LINE_HEIGHT)
               && attr.containsAttribute(CSS.Attribute.LINE_HEIGHT, attr.getAttribute(CSS.Attribute.LINE_HEIGHT))) {
            Object attribute = attr.getAttribute(CSS.Attribute.LINE_HEIGHT);
            if (attribute != null) {
               // This call has side effects: it resets reservedTop and reservedBottom and rewrites
               // lastInlineSpan.
               SizeRequirements convertedLineHeight = this.calculateRequirements(Y_AXIS, null);
               double lineHeight = 0.0D;
               if (!attribute.toString().equalsIgnoreCase(decryptString(""))) {
                  lineHeight = CssLayoutUtil.parseLength(attribute.toString());
               }

               if (attribute.toString().indexOf(decryptString("")) == -1
                     && attribute.toString().indexOf(decryptString("")) == -1) {
                  if (attribute.toString().indexOf("") != -1) {
                     try {
                        String value = attribute.toString();
                        // The number before the marker is read as a percentage of the base height
                        // less 5, and the inset is that scaled height minus the base. For example,
                        // 150 with a base of 20 gives 15 * 1.5 = 22.5, then 22.5 - 20 = 2.5, which
                        // the short cast truncates to 2.
                        float percent = Float.parseFloat(value.substring(0, value.indexOf("")).trim()) / 100.0F;
                        float scaled = (convertedLineHeight == null ? 0 : convertedLineHeight.preferred - 5) * percent;
                        return (short) (scaled - (convertedLineHeight == null ? 0 : convertedLineHeight.preferred));
                     } catch (Throwable ignored) {
                        return super.getBottomInset();
                     }
                  }

                  if (lineHeight > 0.0D) {
                     // A plain multiplier adds the part of the line height above one line. For
                     // example, 1.5 with a base of 20 gives 20 * 0.5 = 10.
                     return (short) ((convertedLineHeight == null ? 0 : convertedLineHeight.preferred) * (lineHeight - 1.0D));
                  }
                  return super.getBottomInset();
               }

               // The line height is clamped to at least the base height, so the return below fires
               // only when it is strictly larger and the row holds no non-floating image. For
               // example, 30 against 20 adds 10 to the bottom inset.
               if (lineHeight <= (double) convertedLineHeight.preferred) {
                  lineHeight = (double) convertedLineHeight.preferred;
               }

               if (lineHeight > 0.0D && !this.hasImages && lineHeight > (double) convertedLineHeight.preferred) {
                  return (short) (super.getBottomInset()
                        + (convertedLineHeight == null ? 0 : -convertedLineHeight.preferred) + lineHeight);
               }
            }
         }
      } catch (Throwable ignored) {
      }

      return super.getBottomInset();
   }

   public void setLeftOffset(short left) {
      this.leftOffset = left;
   }

   public void setRightOffset(short right) {
      this.rightOffset = right;
   }

   /**
    * The row has no left inset, whatever setInsets was given. So paint starts children at the
    * allocation's x, and justification counts only the parent's left inset.
    */
   public short getLeftInset() {
      return 0;
   }

   /**
    * Resolves a CSS length to pixels. An absolute length from CssLayoutUtil.parseLength is
    * returned at once, and -1 means the value was not one. Otherwise a width value is looked up on
    * the element and then on the parent's attributes, first under a second key and then under
    * CssProperty.WIDTH, and it is interpreted by unit.
    */
   public float parseLength(String lenValue) {
      float retval = CssLayoutUtil.parseLength(lenValue);
      if (retval != -1.0F) {
         return retval;
      }

      AttributeSet specifiedSize = this.getElement().getAttributes();
      String value = (String) specifiedSize.getAttribute(decryptString(""));
      AttributeSet defaultSize = this.getAttributes();
      if (value == null) {
         value = (String) defaultSize.getAttribute(decryptString(""));
      }

      if (value == null) {
         value = (String) specifiedSize.getAttribute(CssProperty.WIDTH);
      }

      if (value == null) {
         value = (String) defaultSize.getAttribute(CssProperty.WIDTH);
      }

      // Unit handling below runs only when a value was found and one of the four keys is defined
      // on either attribute set.
      boolean widthDefined = value != null;
      boolean pctWidthDefined = false;
      if (specifiedSize.isDefined(decryptString(""))) {
         pctWidthDefined = true;
      } else if (defaultSize.isDefined(decryptString(""))) {
         pctWidthDefined = true;
      } else if (defaultSize.isDefined(CssProperty.WIDTH)) {
         pctWidthDefined = true;
      } else if (specifiedSize.isDefined(CssProperty.WIDTH)) {
         pctWidthDefined = true;
      }

      if (widthDefined & pctWidthDefined) {
         float fontWidthVal;
         // Font-relative widths multiply the style sheet's font size for the parent's attributes
         // by the relative factor. For example, a factor of 2 with a 12pt font gives 24.
         if (value != null && value.indexOf(decryptString("")) != -1 && value.indexOf(decryptString("")) == -1) {
            fontWidthVal = CssLayoutUtil.parseRelativeLength(value);
            if (fontWidthVal != -1.0F) {
               if (!value.equals(decryptString(""))) {
                  return (int) (((HTMLDocument) this.getElement().getDocument()).getStyleSheet()
                        .getFont(this.getAttributes()).getSize2D() * fontWidthVal);
               }
            } else if (value.equals(decryptString(""))) {
               return (int) (((HTMLDocument) this.getElement().getDocument()).getStyleSheet()
                     .getFont(this.getAttributes()).getSize2D() * fontWidthVal);
            }

            return retval;
         }

         // This unit is measured against the root view's font rather than the paragraph's. It
         // needs the host JEditorPane, so a detached row falls back to the -1 result.
         if (value != null && value.indexOf(decryptString("")) != -1) {
            fontWidthVal = CssLayoutUtil.parseRelativeLength(value);
            if (fontWidthVal != -1.0F && this.getContainer() != null) {
               View rootView = ((JEditorPane) this.getContainer()).getUI()
                     .getRootView((JEditorPane) this.getContainer());
               return (int) (((HTMLDocument) this.getElement().getDocument()).getStyleSheet()
                     .getFont(rootView.getAttributes()).getSize2D() * fontWidthVal);
            }

            return retval;
         }

         if (value == null) {
            return retval;
         }

         if (value.indexOf("") != -1) {
            if (this != null) {
               return -1.0F;
            }

            try {
               fontWidthVal = Float.parseFloat(value.substring(0, value.indexOf("")));
               if (fontWidthVal == -1.0F) {
                  return retval;
               }

               if (this.getParent() instanceof CssBlockView) {
                  float currWidth = ((CssBlockView) this.getParent()).getResolvedWidth();
                  if (currWidth == -1.0F) {
                     currWidth = ((CssBlockView) this.getParent()).getWidth();
                  }

                  if (this.getParent().getElement().getName().equals(decryptString(""))) {
                     currWidth = ((CssBlockView) this.getParent()).getPreferredSpan(0);
                  }

                  currWidth = currWidth * fontWidthVal / 100.0F;
                  if (currWidth > 0.0F) {
                     CssLayoutUtil.isWidthConstrained(this);
                  }
                  CssLayoutUtil.isWidthConstrained(this.getParent());
                  if (currWidth < 0.0F) {
                     return -1.0F;
                  }
                  return currWidth;
               }

               if (!(this.getParent() instanceof BoxView)) {
                  return retval;
               }

               return (int) (((BoxView) this.getParent()).getWidth() * fontWidthVal / 100.0F);
            } catch (Throwable ignored) {
               return retval;
            }
         }
      }

      return retval;
   }

   /**
    * Only the first row of a paragraph reports a width. It reads WIDTH from the parent's
    * attributes, or from the first child when the parent has none, and converts it with
    * parseLength. A parse of 120.7 becomes 120, a -1 stays -1, and a failed parse leaves 0; the
    * span getters add the value only when it is positive.
    */
   public short getSpecifiedWidth() {
      short retval = 0;
      if (this.isFirstChild()) {
         int prefRowCount = this.getViewCount();
         Object prefColSize = this.getAttributes().getAttribute(CssProperty.WIDTH);
         if (prefColSize == null && prefRowCount > 0) {
            prefColSize = this.getView(0).getAttributes().getAttribute(CssProperty.WIDTH);
         }

         if (prefColSize != null) {
            try {
               retval = (short) (int) this.parseLength(prefColSize.toString());
            } catch (Throwable ignored) {
            }
         }
      }

      return retval;
   }

   public short getRightInset() {
      return super.getRightInset();
   }

   public void setInsets(short top, short left, short bottom, short right) {
      super.setInsets(top, left, bottom, right);
   }

   public void changedUpdate(DocumentEvent changes, Shape a, ViewFactory f) {
      super.changedUpdate(changes, a, f);
   }

   /**
    * The row has no attributes of its own and shows its parent's. So every attribute lookup here
    * reads the paragraph's style, and detached rows get null.
    */
   public AttributeSet getAttributes() {
      this.cachedAttributes = this.getParent() == null ? null : this.getParent().getAttributes();
      return this.cachedAttributes;
   }

   /**
    * Resolves horizontal alignment from 0.0 for left to 1.0 for right; other axes use BoxView's
    * value. The lookup order is explicit alignment attributes, then the direction attributes, then
    * the grandparent's text-align, then the host component's orientation. Any exception gives 0.0,
    * and that includes a ClassCastException when the parent is not a CssParagraphView.
    */
   public float getAlignment(int axis) {
      try {
         if (axis != X_AXIS) {
            return super.getAlignment(axis);
         }

         AttributeSet attr = this.getAttributes();
         Object value;
         this.alignMode = (int) ((CssParagraphView) this.getParent()).getJustificationValue();
         // Only when some alignment attribute is present does the parent's justification constant
         // decide the result; justified text aligns like left text.
         if (attr.getAttribute(CSS.Attribute.TEXT_ALIGN) == null && attr.getAttribute(HTML.Attribute.ALIGN) == null
               && attr.getAttribute(StyleConstants.Alignment) == null) {
            value = attr.getAttribute(HTML.Attribute.DIR);
         } else {
            switch (this.alignMode) {
            case StyleConstants.ALIGN_LEFT:
               return 0.0F;
            case StyleConstants.ALIGN_CENTER:
               return 0.5F;
            case StyleConstants.ALIGN_RIGHT:
               return 1.0F;
            case StyleConstants.ALIGN_JUSTIFIED:
               return 0.0F;
            default:
               value = attr.getAttribute(HTML.Attribute.DIR);
               break;
            }
         }

         // A direction attribute equal to the compared value puts the row on the right edge.
         if (value != null && attr.getAttribute(HTML.Attribute.DIR).toString().equalsIgnoreCase(decryptString(""))) {
            return 1.0F;
         }

         value = attr.getAttribute(decryptString(""));
         if (value != null && attr.getAttribute(decryptString("")).toString().equalsIgnoreCase(decryptString(""))) {
            return 1.0F;
         }

         // Falls back to the text-align of the block that contains the paragraph, mapping its
         // three compared values to 0.5, 0.0 and 1.0.
         if (this.getParent().getParent() != null) {
            Object parentAlign = this.getParent().getParent().getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
            if (parentAlign != null && parentAlign.toString().equalsIgnoreCase(decryptString(""))) {
               return 0.5F;
            } else if (parentAlign != null && parentAlign.toString().equalsIgnoreCase(decryptString(""))) {
               return 0.0F;
            } else if (parentAlign != null && parentAlign.toString().equalsIgnoreCase(decryptString(""))) {
               return 1.0F;
            }
         }

         // With no host component the row aligns left; otherwise a right-to-left component
         // orientation aligns it right.
         Container container = this.getContainer();
         if (container == null) {
            return 0.0F;
         }
         return this.getContainer().getComponentOrientation() == ComponentOrientation.RIGHT_TO_LEFT ? 1.0F : 0.0F;
      } catch (Throwable ignored) {
         return 0.0F;
      }
   }

   /**
    * Keeps BoxView's horizontal position for a leaf child but stretches the caret shape to the
    * row's full height. For example, a row at y=40 with height 18 and a glyph box at y=44 with
    * height 12 gives y=40, height 18. Non-leaf children keep BoxView's shape. A null allocation
    * gives an empty rectangle at the origin.
    */
   public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
      if (a == null) {
         return new Rectangle(0, 0, 0, 0);
      }

      Rectangle alloc = a.getBounds();
      View v = this.getViewAtPosition(pos, alloc);
      if (v != null && !v.getElement().isLeaf()) {
         return super.modelToView(pos, a, b);
      }

      alloc = a.getBounds();
      int oh = alloc.height;
      int oy = alloc.y;
      Shape r = super.modelToView(pos, a, b);
      // When BoxView finds no shape, the row's own bounds are returned, with the same y and
      // height.
      if (r != null) {
         alloc = r.getBounds();
      }

      alloc.height = oh;
      alloc.y = oy;
      return alloc;
   }

   /**
    * The range comes from the children, not the element, because the row holds fragments that can
    * cover only part of an element. An empty row yields Integer.MAX_VALUE here and 0 from
    * getEndOffset, so getViewIndexAtPosition matches no position.
    */
   public int getStartOffset() {
      int retValue = Integer.MAX_VALUE;
      int max = this.getViewCount();

      for (int i = 0; i < max; ++i) {
         View v = this.getView(i);
         if (v != null) {
            retValue = Math.min(retValue, v.getStartOffset());
         }
      }

      return retValue;
   }

   public int getEndOffset() {
      int retValue = 0;
      int max = this.getViewCount();

      for (int i = 0; i < max; ++i) {
         View v = this.getView(i);
         if (v != null) {
            retValue = Math.max(retValue, v.getEndOffset());
         }
      }

      return retValue;
   }

   // For justified paragraphs, splits the children at every space so the gaps can be stretched.
   private void breakLinesAtSpaces() {
      // Needs an attached row whose parent is a CssParagraphView; the cast throws otherwise.
      // Paragraphs that have a single row are never split.
      if (this.getAttributes() == null) {
         return;
      }

      if (((CssParagraphView) this.getParent()).getJustificationValue() != StyleConstants.ALIGN_JUSTIFIED) {
         return;
      }

      if (this.getParent() != null && this.getParent().getViewCount() == 1) {
         return;
      }

      // Reads the text that the children cover. If the read fails the text stays empty, and the
      // space count below ends the method.
      int start = this.getStartOffset();
      int end = this.getEndOffset();
      String text = "";

      try {
         text = this.getDocument().getText(start, end - start);
      } catch (Exception ignored) {
      }

      if (countSpaces(text) < 1) {
         return;
      }

      // Break points are absolute document offsets of each plain space. A single index walks them
      // in step with the children, which come in document order.
      int[] breaks = spaceBreakOffsets(text, start);
      int breakIndex = 0;

      for (int i = 0; i < this.getViewCount(); ++i) {
         View child = this.getView(i);
         int p0 = child.getStartOffset();
         int p1 = child.getEndOffset();
         // A child that spans a break is replaced by two fragments split at it. The second
         // fragment lands at index i + 1, so the next pass checks it against the next break. For
         // example, a child 10 to 20 with spaces at 13 and 17 becomes 10 to 13, 13 to 17 and 17 to
         // 20. createFragment returning the child itself means it cannot split, and then nothing
         // is replaced.
         if (p0 < breaks[breakIndex] && p1 > breaks[breakIndex]) {
            View first = child.createFragment(p0, breaks[breakIndex]);
            View second = child.createFragment(breaks[breakIndex], p1);
            View[] frag = new View[] { first, second };
            if (first != child && second != child) {
               this.replace(i, 1, frag);
            }

            ++breakIndex;
            if (breakIndex >= breaks.length) {
               return;
            }
         } else if (p0 == breaks[breakIndex] || p1 == breaks[breakIndex]) {
            ++breakIndex;
            if (breakIndex >= breaks.length) {
               return;
            }
         }
      }
   }

   private void breakFragmentsAtSpaces() {
      if (this.getAttributes() == null) {
         return;
      }

      if (((CssParagraphView) this.getParent()).getJustificationValue() != StyleConstants.ALIGN_JUSTIFIED) {
         return;
      }

      int start = this.getStartOffset();
      int end = this.getEndOffset();
      String text = "";

      try {
         text = this.getDocument().getText(start, end - start);
      } catch (Exception ignored) {
      }

      if (countSpaces(text) < 1) {
         return;
      }

      int[] breaks = spaceBreakOffsets(text, start);
      int breakIndex = 0;
      this.getViewCount();

      for (int i = 0; i < this.getViewCount(); ++i) {
         View child = this.getView(i);
         int p0 = child.getStartOffset();
         int p1 = child.getEndOffset();

         try {
            if (p1 - p0 == 1 && this.getDocument().getText(p0, p1 - p0).equals(" ")) {
               ++breakIndex;
               continue;
            }
         } catch (Throwable ignored) {
         }

         if (p0 >= breaks[breakIndex]) {
            continue;
         }

         if (p1 > breaks[breakIndex]) {
            View first = child.createFragment(p0, breaks[breakIndex]);
            View second = child.createFragment(breaks[breakIndex], p1);
            View[] frag = new View[] { first, second };
            if (first != child && second != child) {
               this.replace(i, 1, frag);
            }

            ++breakIndex;
            if (breakIndex >= breaks.length) {
               break;
            }
         }
      }

      this.getViewCount();
   }

   /**
    * Counts only the ASCII space character 32; tabs and other whitespace are not counted.
    */
   private static int countSpaces(String str) {
      int offs = 0;

      for (int off = str.indexOf(32); off >= 0; off = str.indexOf(32, off + 1)) {
         ++offs;
      }

      return offs;
   }

   /**
    * Returns the absolute offset of each space. For example, text "a b c" starting at 100 gives
    * [101, 103].
    */
   private static int[] spaceBreakOffsets(String text, int start) {
      int[] offsets = new int[countSpaces(text)];
      int idx = 0;

      for (int offset = text.indexOf(32); offset >= 0; offset = text.indexOf(32, offset + 1)) {
         offsets[idx++] = offset + start;
      }

      return offsets;
   }

   int sumPrecedingSpans(int i, int[] spans) {
      int retval = 0;

      for (int j = i - 1; j >= 0; --j) {
         View prevView = this.getView(j);
         if (prevView != null && prevView.getElement().getAttributes().getAttribute(CustomTag.defaultTag) != null
               && prevView != null && prevView.getElement().getAttributes().getAttribute(CustomTag.secondaryTag) != null) {
            return retval;
         }

         if (prevView == null || prevView.getElement().getAttributes().getAttribute(CustomTag.defaultTag) == null) {
            return retval;
         }

         retval += spans[j];
      }

      return retval;
   }

   /**
    * Follows BoxView's sizing: every child starts at its preferred width, and all of them are
    * scaled by one factor in [-1, 1], which is the shortfall divided by the room left to grow or
    * shrink. For example, a target of 300 against preferred widths totalling 250 and maximums
    * totalling 350 gives a factor of 50 / 100 = 0.5. Any exception is swallowed, and the arrays
    * are still recorded at the end.
    */
   protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
      try {
         long min = 0L;
         long max = 0L;
         long total = 0L;
         int n = this.getViewCount();
         float[] minSpans = new float[n];
         float[] maxSpans = new float[n];

         for (int i = 0; i < n; ++i) {
            View v = this.getView(i);
            spans[i] = (int) v.getPreferredSpan(axis);
            total += (long) spans[i];
            minSpans[i] = v.getMinimumSpan(axis);
            maxSpans[i] = v.getMaximumSpan(axis);
            min = (long) (min + minSpans[i]);
            max = (long) (max + maxSpans[i]);
         }

         long diff = targetSpan - total;
         float factor = 0.0F;
         if (diff != 0L) {
            float range = diff > 0L ? (float) (max - total) : (float) (total - min);
            if (range == 0.0F) {
               factor = 0.0F;
            } else {
               factor = Math.max(Math.min((float) diff / range, 1.0F), -1.0F);
            }
         }

         int totalOffset = 0;
         int rightFloatOffset = 0;

         for (int i = 0; i < n; ++i) {
            View section = this.getView(i);
            offsets[i] = totalOffset;
            // A ContentView is given a rectangle built from the Y offset and span of the previous
            // minor layout, and its offset is then shifted right by its left margin.
            if (section instanceof ContentView) {
               ((ContentView) section).setAllocation(new Rectangle(offsets[i], this.getOffset(1, i), spans[i], this.getSpan(1, i)));
               offsets[i] += ((ContentView) section).getLeftMargin();
            }

            int available;
            if (factor > 0.0F) {
               available = (int) maxSpans[i] - spans[i];
            } else {
               available = spans[i] - (int) minSpans[i];
            }

            // Rounds half away from zero. A child with preferred 100, maximum 140 and factor 0.5
            // gains (0.5 * 40) + 0.5, which truncates to 20.
            float adjust = factor * available;
            if (adjust < 0.0F) {
               adjust -= 0.5F;
            } else {
               adjust += 0.5F;
            }
            spans[i] += (int) adjust;
            totalOffset = (int) Math.min((long) totalOffset + spans[i], Integer.MAX_VALUE);
            // Right floats are stacked leftward from availableWidth less rightOffset. With 500 and
            // 10, a 50-wide float goes to 440 and a following 40-wide float goes to 400.
            if (this.isFloatRight(section)) {
               offsets[i] = this.availableWidth - spans[i] - rightFloatOffset - this.rightOffset;
               rightFloatOffset += spans[i];
            }

            // A positioned MarginView with a fixed x ignores flow order and uses its own left
            // position.
            if (section instanceof MarginView && ((MarginView) section).isPositioned() && CssLayoutUtil.hasFixedX(section)) {
               offsets[i] = ((MarginView) section).getLeftPosition();
            }
         }

         boolean justify = ((CssParagraphView) this.getParent()).getJustificationValue() == StyleConstants.ALIGN_JUSTIFIED;
         // Justification applies only to the X axis and only to rows that are neither alone nor
         // last in their paragraph; a row holding a HiddenInlineView is also skipped. The returns
         // below leave majorOffsets and majorSpans as they were.
         if (justify) {
            if (this.getAttributes() == null) {
               return;
            }

            if (axis != 0) {
               return;
            }

            int spanLen = offsets.length;
            int usedSpan = 0;

            for (int i = 0; i < spanLen; ++i) {
               usedSpan += spans[i];
               if (this.getView(i) instanceof HiddenInlineView) {
                  return;
               }
            }

            if (this.getParent().getViewCount() == 1) {
               return;
            }

            if (this.isLastChildOfParent()) {
               return;
            }

            int start = this.getStartOffset();
            int len = this.getEndOffset() - start;
            String text = "";

            try {
               text = this.getElement().getDocument().getText(start, len);
            } catch (Exception ex) {
               ex.printStackTrace();
            }

            // The number of stretchable gaps is the number of spaces less one, and it is never
            // negative.
            int stretchSlots = countSpaces(text) - 1;
            if (stretchSlots < 0) {
               stretchSlots = 0;
            }

            int leftInsets = this.getLeftInset() + ((CssParagraphView) this.getParent()).getLeftInset();
            int rightInsets = this.getRightInset() + ((CssParagraphView) this.getParent()).getRightInset();
            if (rightInsets < 0) {
               rightInsets = 0;
            }

            int extraSpace = 0;
            // Extra space is handed out only when the parent's flow span plus the specified width
            // fills the parent exactly, which marks a full line. The extra is what is left of the
            // parent width after children, insets and the specified width.
            if (((CssParagraphView) this.getParent()).getFlowSpan(CssLayoutUtil.indexInParent(this)) + this.getSpecifiedWidth() == ((BoxView) this.getParent()).getWidth()) {
               extraSpace = ((BoxView) this.getParent()).getWidth() - usedSpan - leftInsets - rightInsets - this.getSpecifiedWidth();
            }

            // The row at index 1 of its paragraph gives up the first-line indent out of its extra
            // space.
            if (CssLayoutUtil.indexInParent(this) == 1) {
               extraSpace -= (int) StyleConstants.getFirstLineIndent(this.getAttributes());
            }

            int[] slots = this.distributeSpan(extraSpace, stretchSlots);
            int spaceIndex = 0;
            int offsetAdjust = 0;

            // offsetAdjust carries every earlier widening forward, so every child after a widened
            // gap shifts right. A child holding a space gets the next slot, and the child before
            // it is made wider to fill the gap. The last child is never widened this way.
            for (int k = 1; k < spanLen; ++k) {
               View v = this.getView(k);
               offsets[k] += offsetAdjust;
               if (this.containsSpace(v) && k != spanLen - 1) {
                  if (spaceIndex < slots.length) {
                     offsets[k] += slots[spaceIndex];
                     spans[k - 1] += slots[spaceIndex];
                     offsetAdjust += slots[spaceIndex];
                  }
                  ++spaceIndex;
               }
            }
         }
      } catch (Throwable ignored) {
      }

      this.majorOffsets = offsets;
      this.majorSpans = spans;
   }

   /**
    * Splits total into slots nearly equal parts and gives the remainder one unit at a time from
    * the front. For example, 7 over 3 gives [3, 2, 2]. Zero slots give an empty array. A negative
    * total has a remainder that is not positive, so -7 over 3 gives [-2, -2, -2].
    */
   protected int[] distributeSpan(int total, int slots) {
      int[] spans = new int[slots];
      if (slots == 0) {
         return spans;
      } else {
         int span = total / slots;
         int extra = total % slots;

         for (int i = 0; i < slots; ++i) {
            spans[i] = span;
            if (extra > 0) {
               ++spans[i];
               --extra;
            }
         }

         return spans;
      }
   }

   /**
    * True when the child's text holds a plain space; a failed text read counts as no space.
    */
   protected boolean containsSpace(View v) {
      int start = v.getStartOffset();
      int len = v.getEndOffset() - start;

      try {
         String text = v.getDocument().getText(start, len);
         return text.indexOf(32) >= 0;
      } catch (Exception ignored) {
         return false;
      }
   }

   /**
    * Starts from baselineLayout and then overrides three cases. A positioned MarginView with a
    * fixed y takes its own top position. Floats are moved up by the whole row height; for example,
    * a float at offset 0 in a 20-high row goes to -20.
    */
   protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
      this.baselineLayout(targetSpan, axis, offsets, spans);

      for (int i = 0; i < this.getViewCount(); ++i) {
         View v = this.getView(i);
         if (v instanceof MarginView && ((MarginView) v).isPositioned() && CssLayoutUtil.hasFixedY(v)) {
            offsets[i] = ((MarginView) v).getTopPosition();
         } else if (this.isFloatLeft(v)) {
            offsets[i] -= targetSpan;
         } else if (this.isFloatRight(v)) {
            offsets[i] -= targetSpan;
         }
      }

      this.minorOffsets = offsets;
      this.minorSpans = spans;
   }

   /**
    * Lines up baselines. The row's baseline sits at targetSpan times the row's Y alignment, and
    * each child is placed so its own ascent ends there. For example, a target of 30 with alignment
    * 0.8 gives 24, and a child 12 high with alignment 0.75 has ascent 9, so its offset is 15.
    * Spans stay at the preferred size.
    */
   protected void baselineLayout(int targetSpan, int axis, int[] offsets, int[] spans) {
      int totalAscent = (int) (targetSpan * this.getAlignment(axis));
      int n = this.getViewCount();

      for (int i = 0; i < n; ++i) {
         View v = this.getView(i);
         float align = v.getAlignment(axis);
         // Floats get alignment 0 so that they hang from the top rather than sitting on the
         // baseline.
         if (this.isFloatLeft(v) || this.isFloatRight(v)) {
            align = 0.0F;
         }

         int span = (int) v.getPreferredSpan(axis);
         int ascent = (int) (span * align);
         int marginBelow = 0;
         // On the vertical axis a margin view's start margin adds to its ascent, and its end
         // margin is added to the final offset.
         if (v instanceof MarginView && axis == 1) {
            int marginAbove = ((MarginView) v).computeMarginStart();
            marginBelow = ((MarginView) v).computeMarginEnd();
            ascent += marginAbove;
         }

         // A child that can shrink to fit, or one that is shorter than the row and can grow, is
         // aligned to the row's baseline as a whole. Its ascent is set to totalAscent, so its
         // offset is just its bottom margin.
         if (span > targetSpan) {
            if ((int) v.getMinimumSpan(axis) < span) {
               ascent = totalAscent;
            } else if (v.getResizeWeight(axis) > 0) {
               v.getMaximumSpan(axis);
            }
         } else if (span < targetSpan) {
            if ((int) v.getMaximumSpan(axis) > span) {
               ascent = totalAscent;
            }
         }

         offsets[i] = totalAscent - ascent + marginBelow;
         spans[i] = span;
      }
   }

   protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements r) {
      return this.baselineRequirements(axis, r);
   }

   /**
    * Used by getBottomInset to get the line's base height; it shares blockRequirements' side
    * effects on reservedTop, reservedBottom and lastInlineSpan.
    */
   protected SizeRequirements calculateRequirements(int axis, SizeRequirements r) {
      return this.blockRequirements(axis, r);
   }

   /**
    * Sums the minimum, preferred and maximum widths of all non-null children. A ContentView's left
    * margin is taken out of each sum because layoutMajorAxis adds it to the offset instead. For
    * example, children 40 and 60, where the second is a ContentView with margin 5, give a
    * preferred width of 95.
    */
   protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
      float min = 0.0F;
      float pref = 0.0F;
      float max = 0.0F;
      int n = this.getViewCount();

      for (int i = 0; i < n; ++i) {
         View v = this.getView(i);
         if (v != null) {
            min += v.getMinimumSpan(axis);
            pref += v.getPreferredSpan(axis);
            max += v.getMaximumSpan(axis);
            if (v instanceof ContentView) {
               min -= (float) ((MarginView) v).getLeftMargin();
               pref -= (float) ((MarginView) v).getLeftMargin();
               max -= (float) ((MarginView) v).getLeftMargin();
            }
         }
      }

      if (r == null) {
         r = new SizeRequirements();
      }

      r.alignment = 0.5F;
      r.minimum = (int) min;
      r.preferred = (int) pref;
      r.maximum = (int) max;
      return r;
   }

    boolean isFirstChild()
    {
        View parent = getParent();
        if(parent == null)
            return false;
        if(parent.getView(0) == this)
            return true;
        else
            return false;
    }

    boolean isLastChildOfParent()
    {
        View parent = getParent();
        if(parent == null)
            return false;
        if(parent.getView(parent.getViewCount() - 1) == this)
            return true;
        else
            return false;
    }

    /**
     * Same test as isLastChildOfParent but without the detached check; layout relies on it, so the
     * row needs a parent by then.
     */
    boolean isLastChild()
    {
        View parent = getParent();
        if(parent.getView(parent.getViewCount() - 1) == this)
            return true;
        else
            return false;
    }

    /**
     * For each row before this one in the paragraph, adds the height of its first floating child
     * and takes away its preferred height. Every child of the parent must be a ParagraphBoxView
     * for the cast to hold.
     */
    float getLeadingFloatWidth()
    {
        CssParagraphView parent = (CssParagraphView)getParent();
        int count = parent.getViewCount();
        parent.getOffset(1, parent.indexOfView(this));
        float floatTotal = 0.0F;
        float prefTotal = 0.0F;
        for(int index = 0; index < count; index++)
        {
            ParagraphBoxView paragraphboxview = (ParagraphBoxView)parent.getView(index);
            float inlineSpan = paragraphboxview.getFirstInlineSpan();
            if(paragraphboxview != this)
            {
                floatTotal += inlineSpan;
                prefTotal += paragraphboxview.getPreferredSpan(1);
            }
            if(paragraphboxview == this)
                break;
        }

        return floatTotal - prefTotal;
    }

    /**
     * Adds getFloatGapBefore across every CssParagraphView that sits beside this row's paragraph.
     * For paragraphs that do not hold this row, that covers all of their rows.
     */
    float getTotalFloatSpan()
    {
        View container = ((CssParagraphView)getParent()).getParent();
        int count = container.getViewCount();
        float total = 0.0F;
        for(int index = 0; index < count; index++)
        {
            View view = container.getView(index);
            if(view instanceof CssParagraphView)
                total += getFloatGapBefore((CssParagraphView)view);
        }

        return total;
    }

    /**
     * Sums each earlier row's blockSpan minus its preferred height, stopping at this row. For
     * example, rows with blockSpan 80 and height 20, then 0 and 18, give 80 - 38 = 42.
     */
    float getFloatGapBefore(CssParagraphView paragraph)
    {
        int count = paragraph.getViewCount();
        float floatTotal = 0.0F;
        int prefTotal = 0;
        for(int index = 0; index < count; index++)
        {
            ParagraphBoxView row = (ParagraphBoxView)paragraph.getView(index);
            if(row == this)
                break;
            floatTotal += ((float)row.blockSpan);
            prefTotal = (int)(prefTotal + row.getPreferredSpan(1));
        }

        return floatTotal - prefTotal;
    }

    /**
     * Out-of-range indices return 0 instead of indexing past BoxView's arrays. layoutMajorAxis
     * reads minor-axis values that may not have been laid out yet.
     */
    public int getSpan(int axis, int childIndex)
    {
        if(childIndex > getViewCount() - 1 || childIndex < 0)
            return 0;
        else
            return super.getSpan(axis, childIndex);
    }

    // Height of the first floating child, or 0 when there is none.
    float getFirstInlineSpan()
    {
        int count = getViewCount();
        for(int index = 0; index < count; index++)
        {
            View view = getView(index);
            if(isFloatLeft(view) || isFloatRight(view))
                return view.getPreferredSpan(1);
        }

        return 0.0F;
    }

    /**
     * Vertical line size from children's ascents and descents. For example, a child 20 high at 0.8
     * (16 up, 4 down) and one 10 high at 0.5 (5 and 5) give preferred 21 and alignment 16/21.
     */
    protected SizeRequirements baselineRequirements(int axis, SizeRequirements r)
    {
        int maxDescent = 0;
        int maxAscent = 0;
        int totalWeight = 0;
        int count = getViewCount();
        reservedTop = 0;
        reservedBottom = 0;
        for(int index = 0; index < count; index++)
        {
            View view = getView(index);
            int span = (int)view.getPreferredSpan(axis);
            try
            {
                if(axis == 1)
                {
                    int start = view.getStartOffset();
                    int end = view.getEndOffset();
                    // A child that is only a newline adds no height unless it is the first child,
                    // so a trailing line break does not make the line taller.
                    if(end == start + 1)
                    {
                        String s = view.getElement().getDocument().getText(start, end - start);
                        if(s != null && s.equals("\n") && index > 0)
                            span = 0;
                    }
                }
            }
            catch(Throwable ignored) { }
            int ascent = (int)(view.getAlignment(axis) * span);
            int descent = span - ascent;
            boolean floatRight = isFloatRight(view);
            if(!floatRight)
                lastInlineSpan = span;
            // floating and positioned children reserve only a minimal height in the line
            if(view instanceof ImageView && axis == 1 && (isFloatLeft(view) || floatRight))
            {
                // The float's true height is kept in blockSpan while the line reserves only one
                // pixel each way. A left float also clears lastInlineSpan.
                blockSpan = span;
                if(!floatRight)
                    lastInlineSpan = 0;
                descent = 1;
                ascent = 1;
            } else if(view instanceof ImageView && axis == 1 && ((ImageView)view).isFloating())
            {
                blockSpan = span;
                descent = 1;
                ascent = 1;
            } else if(view instanceof ContentView && axis == 1 && ((ContentView)view).isPositioned())
            {
                blockSpan = span;
                descent = 1;
                ascent = 1;
            }
            // Margins count only toward the ascent and descent used for line height, not toward
            // the recorded spans.
            if(view instanceof MarginView)
            {
                ascent += ((MarginView)view).computeMarginStart();
                descent += ((MarginView)view).computeMarginEnd();
            }
            maxDescent = Math.max(descent, maxDescent);
            maxAscent = Math.max(ascent, maxAscent);
            totalWeight += view.getResizeWeight(axis);
        }

        if(maxAscent < reservedTop + reservedBottom)
            maxAscent = reservedTop + reservedBottom;
        if(r == null)
            r = new SizeRequirements();
        r.preferred = maxDescent + maxAscent;
        // Any child with a resize weight lets the row stretch from 0 to Integer.MAX_VALUE;
        // otherwise the row's size is fixed at its preferred height.
        if(totalWeight != 0)
        {
            r.maximum = Integer.MAX_VALUE;
            r.minimum = 0;
        } else
        {
            r.maximum = r.preferred;
            r.minimum = r.preferred;
        }
        // A zero-height row uses centred alignment rather than dividing by zero.
        if(r.preferred > 0)
            r.alignment = ((float)maxAscent) / r.preferred;
        else
            r.alignment = 0.5F;
        return r;
    }

    /**
     * Same sizing as baselineRequirements, but with no special float or margin handling. Because
     * images on Y and out-of-flow children are skipped, the base height in getBottomInset reflects
     * text only.
     */
    protected SizeRequirements blockRequirements(int axis, SizeRequirements r)
    {
        int maxDescent = 0;
        int maxAscent = 0;
        int totalWeight = 0;
        int count = getViewCount();
        reservedTop = 0;
        reservedBottom = 0;
        for(int index = 0; index < count; index++)
        {
            View view = getView(index);
            int span = (int)view.getPreferredSpan(axis);
            // images on the vertical axis and out-of-flow children are left out
            if(view instanceof ImageView && axis == 1
                    || CssLayoutUtil.isOutOfFlow(view, ((HTMLDocument)view.getElement().getDocument()).getStyleSheet()))
                continue;
            try
            {
                if(axis == 1)
                {
                    int start = view.getStartOffset();
                    int end = view.getEndOffset();
                    if(end == start + 1)
                    {
                        String s = view.getElement().getDocument().getText(start, end - start);
                        if(s != null && s.equals("\n") && index > 0)
                            span = 0;
                    }
                }
            }
            catch(Throwable ignored) { }
            int ascent = (int)(view.getAlignment(axis) * span);
            int descent = span - ascent;
            if(!isFloatRight(view))
                lastInlineSpan = span;
            maxDescent = Math.max(descent, maxDescent);
            maxAscent = Math.max(ascent, maxAscent);
            totalWeight += view.getResizeWeight(axis);
        }

        if(r == null)
            r = new SizeRequirements();
        r.preferred = maxDescent + maxAscent;
        if(totalWeight != 0)
        {
            r.maximum = Integer.MAX_VALUE;
            r.minimum = 0;
        } else
        {
            r.maximum = r.preferred;
            r.minimum = r.preferred;
        }
        if(r.preferred > 0)
            r.alignment = ((float)maxAscent) / r.preferred;
        else
            r.alignment = 0.5F;
        return r;
    }

    /**
     * The three span getters give 0 when an ancestor is hidden, and on the X axis they add a
     * positive specified width. For example, children of 200 with a specified width of 50 report
     * 250.
     */
    public float getMinimumSpan(int axis)
    {
        if(!isVisible())
            return 0.0F;
        float span = super.getMinimumSpan(axis);
        if(axis == 0 && getLeftInset() < 0)
            return span - getLeftInset();
        if(axis == 0 && getSpecifiedWidth() > 0)
            return span + getSpecifiedWidth();
        return span;
    }

    public float getMaximumSpan(int axis)
    {
        if(!isVisible())
            return 0.0F;
        float span = super.getMaximumSpan(axis);
        if(axis == 0 && getLeftInset() < 0)
            return span - getLeftInset();
        if(axis == 0 && getSpecifiedWidth() > 0)
            return span + getSpecifiedWidth();
        return span;
    }

    public float getPreferredSpan(int axis)
    {
        if(!isVisible())
            return 0.0F;
        float span = super.getPreferredSpan(axis);
        if(axis == 0 && getLeftInset() < 0)
            return span - getLeftInset();
        if(axis == 0 && getSpecifiedWidth() > 0)
            return span + getSpecifiedWidth();
        return span;
    }

    /**
     * Hit-tests each child's rectangle with strict inequalities, so points on an edge match
     * nothing. The second test compares x with offsets that are not shifted by the allocation's x.
     * On a hit, childAllocation narrows the rectangle to that child; otherwise BoxView's search
     * runs.
     */
    protected View getViewAtPoint(int x, int y, Rectangle rectangle)
    {
        int found = -1;
        for(int j = 0; j < getViewCount(); j++)
        {
            int width = getSpan(0, j);
            int height = getSpan(1, j);
            int xOffset = getOffset(0, j);
            int yOffset = getOffset(1, j);
            if(x > rectangle.x + xOffset && x < rectangle.x + xOffset + width && y > rectangle.y + yOffset && y < rectangle.y + yOffset + height)
            {
                found = j;
                break;
            }
            if(x > xOffset && x < xOffset + width && y > rectangle.y + yOffset && y < rectangle.y + yOffset + height)
            {
                found = j;
                break;
            }
        }

        if(found != -1)
        {
            childAllocation(found, rectangle);
            return getView(found);
        } else
        {
            return super.getViewAtPoint(x, y, rectangle);
        }
    }

    /**
     * Positions outside the children's combined range give -1. The search runs from the last
     * child, so a later child wins when ranges overlap.
     */
    protected int getViewIndexAtPosition(int i)
    {
        if(i < getStartOffset() || i >= getEndOffset())
        {
            return -1;
        } else
        {
            for(int j = getViewCount() - 1; j >= 0; j--)
            {
                View view = getView(j);
                if(i >= view.getStartOffset() && i < view.getEndOffset())
                    return j;
            }

            return -1;
        }
    }

    /**
     * Visible unless an ancestor is hidden; a detached row counts as visible.
     */
    public boolean isVisible()
    {
        View parent = getParent();
        if(parent == null)
            return true;
        else
            return parent.isVisible();
    }

    /**
     * Stores the allocation before the visibility check, so the stored allocation is updated even
     * when nothing is painted. The shape must be a Rectangle for these casts.
     */
    public void paint(Graphics g, Shape shape)
    {
        Shape clip = g.getClip();
        allocation.x = ((Rectangle)shape).x;
        allocation.y = ((Rectangle)shape).y;
        allocation.width = ((Rectangle)shape).width;
        allocation.height = ((Rectangle)shape).height;
        if(!isVisible())
            return;
        Rectangle rectangle = shape instanceof Rectangle ? (Rectangle)shape : shape.getBounds();
        int count = getViewCount();
        int x = rectangle.x + getLeftInset();
        int y = rectangle.y + getTopInset();
        Rectangle clipBounds = g.getClipBounds();
        if(childBounds == null)
            childBounds = new Rectangle();
        for(int index = 0; index < count; index++)
        {
            childBounds.x = x + getOffset(0, index);
            childBounds.y = y + getOffset(1, index);
            View view = getView(index);
            // Floats are drawn at their preferred size rather than the span from layout.
            if(isFloatRight(view) || isFloatLeft(view))
            {
                childBounds.width = (int)view.getPreferredSpan(0);
                childBounds.height = (int)view.getPreferredSpan(1);
            } else
            {
                childBounds.width = getSpan(0, index);
                childBounds.height = getSpan(1, index);
            }
            // Positioned margin views are painted without the clip test, at their allocation with
            // any fixed coordinate replaced; other children are painted only when they meet the
            // clip.
            if(view instanceof MarginView && ((MarginView)view).isPositioned())
            {
                Rectangle childAllocation = (Rectangle)getChildAllocation(index, shape);
                if(CssLayoutUtil.hasFixedX(view))
                    childAllocation.x = ((MarginView)view).getLeftPosition();
                if(CssLayoutUtil.hasFixedY(view))
                    childAllocation.y = ((MarginView)view).getTopPosition();
                paintChild(g, childAllocation, index);
            } else
            if(childBounds != null && childBounds.intersects(clipBounds))
            {
                paintChild(g, childBounds, index);
            }
        }

        // On a paragraph's last row, when the host editor shows paragraph marks, a mark is drawn
        // at the row's right edge, 5 pixels above its bottom.
        if(isLastChildOfParent() && shouldPaintEndMark())
            g.drawString("", ((Rectangle)shape).x + ((Rectangle)shape).width, ((Rectangle)shape).y + ((Rectangle)shape).height - 5);
        g.setClip(clip);
    }

    /**
     * A right float's x is mirrored inside the paragraph's paint bounds: x becomes paintBounds.x +
     * width - alloc.x, so 10 + 400 - 50 = 360. Both kinds of float take their y from the row's
     * last painted allocation. A matching text decoration draws a line in the foreground colour
     * along the child's top. Any error stops the drawing quietly.
     */
    protected void paintFloatingChild(Graphics g, Rectangle alloc, int index)
    {
        try
        {
            View view = getView(index);
            View paragraph = view.getParent().getParent();
            if(isFloatRight(view))
            {
                ((BoxView)paragraph).getWidth();
                int width = ((BoxView)paragraph).getWidth();
                alloc.x = ((CssParagraphView)paragraph).paintBounds.x + width - alloc.x;
                alloc.y = allocation.y;
            } else
            if(isFloatLeft(view))
                alloc.y = allocation.y;
            view.paint(g, alloc);
            if(view.getAttributes() == null)
                return;
            if(view.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION) == null)
                return;
            if(view.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString().equalsIgnoreCase(decryptString("")))
            {
                Rectangle childAllocation = (Rectangle)getChildAllocation(index, alloc);
                g.setColor(StyleConstants.getForeground(view.getAttributes()));
                g.drawLine(alloc.x, childAllocation.y - getOffset(1, index), alloc.x + childAllocation.width, childAllocation.y - getOffset(1, index));
            }
        }
        catch(Throwable ignored) { }
    }

    /**
     * True when the element has no text-align, or when its text-align equals the compared value.
     */
    boolean isTextAlignDefault(AbstractDocument.AbstractElement abstractelement)
    {
        Object obj = abstractelement.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        if(obj == null)
            return true;
        obj = abstractelement.getAttributes().getAttribute(CSS.Attribute.TEXT_ALIGN);
        if(obj.toString().equalsIgnoreCase(decryptString("")))
            return true;
        else
            return false;
    }

    public int getOffset(int axis, int childIndex)
    {
        if(childIndex > getViewCount() - 1 || childIndex < 0)
            return 0;
        else
            return super.getOffset(axis, childIndex);
    }

    /**
     * Scans the sibling rows whose rightOffset is not 0 and works out span minus rightOffset. The
     * first such sibling sets the gap, and a later one replaces it when its span is larger than
     * the current gap. For example, spans 300 and 350 with offsets 40 and 60 give 260, then 290.
     * With no such sibling, or on error, i is returned.
     */
    int getRightFloatGap(int i)
    {
        try
        {
            View parent = getParent();
            ((BoxView)parent).getWidth();
            int gap = 0;
            for(int index = 0; index < parent.getViewCount(); index++)
            {
                View view = parent.getView(index);
                int span = ((CssParagraphView)parent).getSpan(0, index);
                if(view instanceof ParagraphBoxView && view != this)
                {
                    if(gap == 0 && ((ParagraphBoxView)view).rightOffset != 0)
                        gap = span - ((ParagraphBoxView)view).rightOffset;
                    else
                    if(gap < span && ((ParagraphBoxView)view).rightOffset != 0)
                        gap = span - ((ParagraphBoxView)view).rightOffset;
                }
            }

            if(gap != 0)
                return gap;
            return i;
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
        return i;
    }

    /**
     * False when no editor hosts this view; otherwise the editor's paragraph-mark setting decides.
     */
    boolean shouldPaintEndMark()
    {
        HtmlEditor host = CssLayoutUtil.getEditor(this);
        if(host == null)
            return false;
        return CssLayoutUtil.getEditor(this).showsParagraphMarks();
    }

    /**
     * A right float is pinned to the right edge of the paragraph's paint bounds: its x becomes
     * bounds.width minus its width, so 400 - 80 = 320. Other children, a detached row and any
     * error use BoxView's allocation.
     */
    public Shape getFloatChildAllocation(int i, Shape shape)
    {
        try
        {
            View view = getView(i);
            if(isFloatRight(view))
            {
                Rectangle childAllocation = (Rectangle)super.getChildAllocation(i, shape);
                if(getParent() == null)
                    return childAllocation;
                Rectangle bounds = ((CssParagraphView)getParent()).paintBounds;
                if(bounds != null)
                    childAllocation.x = bounds.width - childAllocation.width;
                return childAllocation;
            }
            return super.getChildAllocation(i, shape);
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
            return super.getChildAllocation(i, shape);
        }
    }

    public int getFloatLeftWidth()
    {
        return leftFloatWidth;
    }

    public int getFloatRightWidth()
    {
        return rightFloatWidth;
    }

    // Reorders the children so left floats come first and right floats last.
    View placeFloats()
    {
        // Runs only while the parent paragraph is flagged for layout, because the float tests also
        // answer false otherwise.
        if(!((CssParagraphView)getParent()).needsLayout)
            return null;
        try {
            leftFloats.removeAllElements();
            rightFloats.removeAllElements();
        } catch (Throwable ignored) {
            return null;
        }

        try {
            inlineViews.removeAllElements();
            boolean found = false;
            int count = getViewCount();
            rightFloatWidth = 0;
            leftFloatWidth = 0;

            // Each child goes into exactly one list. A non-floating IMG sets hasImages, which
            // later stops getBottomInset from adding line-height space. The hasFloats flags are
            // set here but never cleared.
            for(int index = 0; index < count; ++index) {
               View view = this.getView(index);
               if(this.isFloatLeft(view)) {
                  found = true;
                  this.leftFloats.add(view);
                  this.leftFloatWidth += (int)view.getPreferredSpan(0);
                  this.hasFloats = true;
                  ((CssParagraphView)this.getParent()).hasFloats = true;
               } else if(this.isFloatRight(view)) {
                  found = true;
                  this.rightFloats.add(view);
                  this.rightFloatWidth += (int)view.getPreferredSpan(0);
                  this.hasFloats = true;
                  ((CssParagraphView)this.getParent()).hasFloats = true;
               } else {
                  if(CssLayoutUtil.isTag(view.getElement(), HTML.Tag.IMG)) {
                     this.hasImages = true;
                  }
                  this.inlineViews.add(view);
               }
            }

            if(!found) {
                return null;
            }

            this.hasFloats = true;
            View[] ordered = new View[count];
            Vector vector = new Vector();
            vector.addAll(this.leftFloats);
            vector.addAll(this.inlineViews);
            vector.addAll(this.rightFloats);
            // The order is left floats, then inline children, then right floats, each group in its
            // original order. For example, [text, leftImg, rightImg, text2] becomes [leftImg,
            // text, text2, rightImg].
            vector.copyInto(ordered);
            boolean changed = false;

            // The children are replaced only when some view would change position, so a row that
            // is already in order is left as it is. The method returns null on every path.
            for(int index = 0; index < count; ++index) {
               if(CssLayoutUtil.indexInParent(ordered[index]) != index) {
                  changed = true;
               }
            }

            if(!changed) {
                return null;
            }

            this.replace(0, count, ordered);
            ((CssParagraphView)this.getParent()).hasFloats = true;
            return null;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Moves left-floating ImageView children to the front in their original order and adds up
     * their widths; right floats are appended at the end. Returns the floated image with the
     * greatest preferred height, which is also stored in tallestView.
     */
    View moveFloatsToFront()
    {
        leftFloatWidth = 0;
        rightFloatWidth = 0;
        View tallest = null;
        int insertIndex = 0;
        int count = getViewCount();
        for(int index = 0; index < count; index++)
        {
            View view = getView(index);
            if(view instanceof ImageView)
            {
                if(isFloatLeft(view))
                {
                    if(index != insertIndex)
                    {
                        remove(index);
                        insert(insertIndex, view);
                        insertIndex++;
                        leftFloatWidth += (int)view.getPreferredSpan(0);
                    } else
                    {
                        leftFloatWidth += (int)view.getPreferredSpan(0);
                        insertIndex++;
                    }
                    if(tallest == null || tallest.getPreferredSpan(1) < view.getPreferredSpan(1))
                    {
                        tallest = view;
                        tallestView = view;
                    }
                    ((CssParagraphView)getParent()).hasFloats = true;
                } else
                if(isFloatRight(view))
                {
                    append(view);
                    remove(index);
                    if(tallest == null || tallest.getPreferredSpan(1) < view.getPreferredSpan(1))
                    {
                        tallest = view;
                        tallestView = view;
                    }
                    ((CssParagraphView)getParent()).hasFloats = true;
                }
            }
        }

        return tallest;
    }

    /**
     * True when every child from index i onward is a right float; an index at or past the end
     * gives true.
     */
    public boolean areFloatsFrom(int i)
    {
        int count = getViewCount();
        for(int index = i; index < count; index++)
            if(!isFloatRight(getView(index)))
                return false;

        return true;
    }

    /**
     * Rejects in order: a row with one child, a parent not flagged for layout, and a non-IMG
     * child. It also rejects an image at least as wide as the paragraph's container, or one that
     * leaves less than the next paragraph's minimum width. For example, a 300 container and a 120
     * image leave 180, so a next minimum of 200 rejects it. Errors in these width checks are
     * ignored.
     */
    public boolean isFloatLeft(View view)
    {
        if(getViewCount() == 1)
            return false;
        if(!((CssParagraphView)getParent()).needsLayout)
            return false;
        if(!CssLayoutUtil.hasTag(view.getElement().getAttributes(), HTML.Tag.IMG))
            return false;
        float f = view.getPreferredSpan(0);
        try
        {
            BoxView grandParent = (BoxView)getParent().getParent();
            CssLayoutUtil.getViewAt(CssLayoutUtil.indexInParent(getParent()), grandParent);
            float width = grandParent.getWidth();
            if(f >= width)
               return false;
            if(grandParent.getViewCount() - 1 > CssLayoutUtil.indexInParent(getParent()))
            {
                float remaining = grandParent.getWidth() - f;
                float nextMinimum = grandParent.getView(CssLayoutUtil.indexInParent(getParent()) + 1).getMinimumSpan(0);
                if(remaining < nextMinimum)
                    return false;
            }
        }
        catch(Throwable ignored) { }
        // In a paragraph with several rows, an image at least as wide as availableWidth cannot
        // float.
        if(f >= (float)availableWidth && getParent().getViewCount() > 1)
            return false;
        // The style sheet's float rule decides first; after that the HTML align attribute, or the
        // CSS float attribute when align is absent, is compared.
        if(CssLayoutUtil.isFloatLeft(view, ((HTMLDocument)getElement().getDocument()).getStyleSheet()))
            return true;
        try
        {
            AttributeSet attributeset = view.getElement().getAttributes();
            Object obj = attributeset.getAttribute(HTML.Attribute.ALIGN);
            attributeset.getAttribute(StyleConstants.NameAttribute);
            boolean fromCss = false;
            if(obj == null && view.getAttributes().getAttribute(CSS.Attribute.FLOAT) != null)
            {
                obj = view.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();
                fromCss = true;
            }
            if(obj != null && ((String)obj).equalsIgnoreCase(decryptString("")) && attributeset.containsAttribute(HTML.Attribute.ALIGN, decryptString("")))
                return true;
            if(obj != null && fromCss && obj.equals(decryptString("")))
                return true;
        }
        catch(Throwable ignored)
        {
            return false;
        }
        return false;
    }

    /**
     * Mirrors isFloatLeft step for step on the right-hand side, including the width checks that
     * reject an image too wide to float. The difference is that an error in the attribute
     * comparison prints its stack trace before it answers false.
     */
    public boolean isFloatRight(View view)
    {
        if(getViewCount() == 1)
            return false;
        if(!((CssParagraphView)getParent()).needsLayout)
            return false;
        if(!CssLayoutUtil.hasTag(view.getElement().getAttributes(), HTML.Tag.IMG))
            return false;
        float f = view.getPreferredSpan(0);
        try
        {
            BoxView grandParent = (BoxView)getParent().getParent();
            CssLayoutUtil.getViewAt(CssLayoutUtil.indexInParent(getParent()), grandParent);
            float width = grandParent.getWidth();
            if(f >= width)
               return false;
            if(grandParent.getViewCount() - 1 > CssLayoutUtil.indexInParent(getParent()))
            {
                float remaining = grandParent.getWidth() - f;
                float nextMinimum = grandParent.getView(CssLayoutUtil.indexInParent(getParent()) + 1).getMinimumSpan(0);
                if(remaining < nextMinimum)
                    return false;
            }
        }
        catch(Throwable ignored) { }
        if(f >= (float)availableWidth && getParent().getViewCount() > 1)
            return false;
        if(CssLayoutUtil.isFloatRight(view, ((HTMLDocument)getElement().getDocument()).getStyleSheet()))
            return true;
        try
        {
            AttributeSet attributeset = view.getElement().getAttributes();
            Object obj = attributeset.getAttribute(HTML.Attribute.ALIGN);
            attributeset.getAttribute(StyleConstants.NameAttribute);
            boolean fromCss = false;
            if(obj == null && view.getAttributes().getAttribute(CSS.Attribute.FLOAT) != null)
            {
                obj = view.getAttributes().getAttribute(CSS.Attribute.FLOAT).toString();
                fromCss = true;
            }
            if(obj != null && ((String)obj).equalsIgnoreCase(decryptString("")) && attributeset.containsAttribute(HTML.Attribute.ALIGN, decryptString("")))
                return true;
            if(obj != null && fromCss && obj.equals(decryptString("")))
                return true;
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5. Applying it twice gives back
     * the input.
     */
    private static String decryptString(String obfs) {
        char[] input = obfs.toCharArray();
        int length = input.length;
        int i = 0;
        while (i < length) {
            input[i] = (char) (input[i] ^ (i % 5 == 0 ? 3
                    : i % 5 == 1 ? 73 : i % 5 == 2 ? 61 : i % 5 == 3 ? 95
                            : 98));
            ++i;
        }
        return new String(input);
    }

}
