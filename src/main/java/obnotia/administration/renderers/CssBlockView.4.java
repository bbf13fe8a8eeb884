package obnotia.administration.renderers;

import java.awt.Rectangle;
import java.util.Vector;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

/**
 * Block view that, when deferredAlign is set, moves and narrows its paragraph children so they fit
 * beside the left and right floats of earlier paragraphs.
 */
public class CssBlockView extends BlockView implements MarginView
{
  boolean compatMode = false;
  StyleSheet styleSheet;
  boolean collapsed = false;
  int bottomInset = 0;
  int extraSpace = 0;
  boolean borderPainted;
  boolean changed = false;
  int depth = 0;
  boolean deferredAlign;

  protected void layoutFloats(int lim, int[] offsets, int[] spans){
    // The flag is read once, so a change during the pass has no effect; while it is true, no child
    // is adjusted.
    boolean active = RenderFlags.active;
    CssParagraphView para = null;
    int old = -1;
    for(int i = 0; i < getViewCount()&&!active; i++){
                if(getView(i) instanceof CssParagraphView){
                  para = (CssParagraphView)getView(i);
                  placeFloats(this, i, lim, offsets, spans, para);
                }
    }
  }
 // place floats
 protected void placeFloats(View superview, int index, int lim, int[] offsets,
                            int[] spans, View target){
  boolean active = RenderFlags.active;
  // Float placement runs only when deferredAlign is set.
  if(!deferredAlign) return;
  // the first child has no preceding floats
  if(index == 0) return;
  try{
  Vector lefts = new Vector();
  Vector rights = new Vector();
  superview.getViewCount();
  View v = null;
  CssParagraphView pf = null;
  // A gap beside a float counts only if it is at least this wide.
  float minimum = target.getMinimumSpan(X_AXIS);

  for(int i  = 0; i < index&&!active; i++){
    v = superview.getView(i);
    if(v instanceof CssParagraphView){
    pf = (CssParagraphView) v;
     // collect the floats of the preceding paragraphs, moved down by each paragraph's offset
    int xOff = pf.getOffsetInParent();
    for(int k = 0; k < pf.leftFloats.size()&&!active; k++){
      Rectangle r2 = (Rectangle)pf.leftFloats.elementAt(k);
      // The shift is applied to a copy, so the rectangles stored in the paragraph keep their own
      // coordinates.
      Rectangle r3 = new Rectangle(r2.x, r2.y, r2.width, r2.height);
      r3.y += xOff;
      lefts.addElement(r3);
    }
    for(int k = 0; k < pf.rightFloats.size()&&!active; k++){
      Rectangle r2 = (Rectangle)pf.rightFloats.elementAt(k);
      Rectangle r3 = new Rectangle(r2.x, r2.y, r2.width, r2.height);
      r3.y += xOff;
      rights.addElement(r3);
    }
  }
 }
 boolean inPara = target instanceof CssParagraphView;
 if(!active){
  if(inPara){
     // The cached top margin moves from offset into span, clamped at zero: offset 30, margin 10
     // gives offset 20, span +10; offset 8 gives offset 0, span +10.
     if(offsets[index] > ((CssParagraphView)target).cachedTopMargin) {
       offsets[index] -= ((CssParagraphView)target).cachedTopMargin;
      } else {
        offsets[index] =  0;
       }
      spans[index] +=  ((CssParagraphView)target).cachedTopMargin;
      ((CssParagraphView)target).cachedTopMargin = 0;
    ((CssParagraphView)target).cachedRightMargin =  0;
  }
 }
 for(int i = 0; i < lefts.size()&&!active; i++){
   int off = 0;

    int xOff = (target instanceof CssParagraphView)?((CssParagraphView)target).getOffsetInParent():getOffset(Y_AXIS, index);
    Rectangle r2 = (Rectangle)lefts.elementAt(i);
    if(r2.x+r2.width < lim){
       float dif = lim-(r2.x+r2.width);
       int delta = (dif<minimum)?-1:(dif==minimum)?0:+1;
       if(delta >= 0){
        off = r2.y+r2.height;
         // Only floats whose bottom edge reaches the target's offset in the parent affect it.
         if(off >= xOff ){
          off = index;
           v = CssLayoutUtil.findChildAt(off, superview);
              if(v instanceof CssParagraphView){

                 int parentIndex = CssLayoutUtil.getSpanIndex(v);
                 boolean floatLeft = CssLayoutUtil.isLeftFloat(getView(index), getStyleSheet());
                 if(!floatLeft){
                  floatLeft = CssLayoutUtil.isRightFloat(getView(index), getStyleSheet());
                 }

                 // A non-floating child starts after the left float and is clipped to lim: lim
                 // 500, parent offset 0, leftWidth 120, span 450 gives offset 120, span 380,
                 // cachedRightMargin 70.
                 if(!floatLeft){
                  int leftWidth = (int)((CssParagraphView)v).floatLeftWidth;
                    if(target instanceof CssParagraphView) ((CssParagraphView)target).cachedTopMargin =  offsets[parentIndex] + leftWidth;
                    offsets[index] = offsets[parentIndex] + leftWidth;
                    if(offsets[index] + spans[index] > lim){
                       if(target instanceof CssParagraphView) ((CssParagraphView)target).cachedRightMargin =  spans[index] - (lim-offsets[index]);
                       spans[index] = lim - offsets[index];
                    }
                 }
              } else {
              boolean sizeFloat = CssLayoutUtil.isLeftFloat(getView(index), getStyleSheet());
              if(!sizeFloat){
                sizeFloat = CssLayoutUtil.isRightFloat(getView(index), getStyleSheet());
              }
              if(!sizeFloat){
                if(v != null){
                  offsets[index] = offsets[CssLayoutUtil.getSpanIndex(v)];
                }
                if(offsets[index] + spans[index] > lim){
                   spans[index] = lim - offsets[index];
                }
              }
              }
        }
    }
    }
   }
 for(int i = 0; i < rights.size()&&!active; i++){
    int off = 0;

    int xOff = (target instanceof CssParagraphView)?((CssParagraphView)target).getOffsetInParent():getOffset(Y_AXIS, index);
    Rectangle r2 = (Rectangle)rights.elementAt(i);
    if(r2.x+r2.width < lim){
    float dif = lim-(r2.x+r2.width);
    int delta = (dif<minimum)?-1:(dif==minimum)?0:+1;
    if(delta >= 0){
    off = r2.y+r2.height;
    if(off >= xOff ){
      off = index;
      v = CssLayoutUtil.findChildAt(off, superview);
        if(v instanceof CssParagraphView) {
        boolean floatRight = CssLayoutUtil.isRightFloat(getView(index), getStyleSheet());
        if(!floatRight){
          floatRight = CssLayoutUtil.isBlockFloat(getView(index), getStyleSheet());
        }
        if(!floatRight){
        int parentIndex = CssLayoutUtil.getSpanIndex(v);
        int rightWidth = (int)((CssParagraphView)superview.getView(parentIndex)).floatRightWidth;
        // The right edge stays left of the right float; without one, the child is clipped to the
        // parent's right edge.
        if(rightWidth>0&&(offsets[index] + spans[index]) > lim - rightWidth){
          spans[index] = lim - rightWidth - offsets[index];
        }
        else if(offsets[index] + spans[index] > offsets[parentIndex] + spans[parentIndex])
          spans[index] -=  offsets[index] + spans[index] - (offsets[parentIndex] + spans[parentIndex]);
       }
      } else {
      boolean sizeFloat = CssLayoutUtil.isRightFloat(getView(index), getStyleSheet());
      if(!sizeFloat){
       sizeFloat = CssLayoutUtil.isBlockFloat(getView(index), getStyleSheet());
      }
      if(!sizeFloat){
        if(v != null)
          spans[index] = spans[CssLayoutUtil.getSpanIndex(v)];
      }
      }
  }
  }
  }
 }  } catch(Exception e){
      e.printStackTrace();
   }
 }


  int getLineOffset(int from, int to, int[] offsets, int[] spans, int offset, int total){
    boolean active = RenderFlags.active;
    if(from >= offsets.length) return 0;
    // A start of -1 is treated as the first child.
    if(from == -1) from = 0;
   int off = 0;
   int shift = 0;
   int end = 0;
   // the end bound is zero, so only a negative start index adds anything here
   for(int i = from ;i<end&&!active&&i<=offsets.length&&i<=spans.length; i++)
     off += offsets[i];
   if(from == end) off = offsets[from];
   if(off + offset == total) return off;
   // An offset that would run past total yields 0.
   if(off + offset > total) return 0;
   return off;
  }

  public int getResizeWeight(int axis){
    return super.getResizeWeight(axis);
  }

  public float getAlignment(int axis){
    return super.getAlignment(axis);
  }

  /**
   * Returns the bottom edge of the last counted child plus the insets. A DIV with block or inline
   * style counts only if it also has clear, margin or padding style.
   */
  int getPreferredSpan2(int from, int nsplits, int[] offsets, int[] spans){
    boolean active = RenderFlags.active;
   int ret = 0;
   if(from >= offsets.length) return 0;
   // Asking for more children than there are offsets yields 0.
   if(nsplits > offsets.length) return 0;
   if(from == -1) from = 0;
   for(int i = from; i<nsplits&&!active&&i<=offsets.length&&i<=spans.length; i ++){
     View v = getView(i);
     if(CssLayoutUtil.isTag(v.getElement(), HTML.Tag.DIV)){
       if(CssLayoutUtil.hasBlockStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasInlineStyle(v.getAttributes(), getStyleSheet())){
         if(CssLayoutUtil.hasClearStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasMarginStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasPaddingStyle(v.getAttributes(), getStyleSheet())){

           if(CssLayoutUtil.hasClearStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasMarginStyle(v.getAttributes(), getStyleSheet())||CssLayoutUtil.hasPaddingStyle(v.getAttributes(), getStyleSheet())) {
            ret = offsets[i] + spans[i];
          }
       }
       } else {
         ret = offsets[i] + spans[i];
         }
       } else {
          ret = offsets[i] + spans[i];
         }
   }
   // bottom edge of the last counted child plus the insets, unless a larger height is resolved
    int nspan = getBottomInset() + getTopInset();
    int ourHeight = ret + nspan;
    float resolved = getResolvedHeight();
    // -1 means no resolved height. With ret 200 and insets 10 + 10, a resolved 300 gives 300, a
    // resolved 150 gives 220.
    if(resolved != -1){
      if(resolved > ourHeight){
        ret = (int)resolved;
      } else {
         ret = ourHeight;
      }
    } else {
         ret = ourHeight;
      }
   return ret;
  }

}
