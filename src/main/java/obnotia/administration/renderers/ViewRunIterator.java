/*
 * Presents one view's text as an AttributedCharacterIterator for finding font runs. setView loads
 * the text into this Segment and must come before any query. Each query maps the current index to
 * a document offset, finds the child view that holds it, and answers from that child. Run
 * direction is treated as constant over the whole text.
 */
package obnotia.administration.renderers;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.GlyphView;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.text.View;

/** An attributed character iterator over the text of a view, used for finding
 ** font runs. The attributeKeys declaration indicates which attributes the
 ** methods of the iterator that provide attributes interpret and return to the
 ** caller: only the font and the run direction.
 **/

class ViewRunIterator extends Segment implements AttributedCharacterIterator {

  View view;
  /**
   * These are the keys reported by getAttributes and getAllAttributeKeys, fixed by the constructor
   * at font and run direction.
   */
  Set attributeKeys;

  final private ViewRunPainter owner;

  ViewRunIterator(ViewRunPainter owner) {
    super();
    this.owner=owner;
    attributeKeys = new HashSet();
    attributeKeys.add(TextAttribute.FONT);
    attributeKeys.add(TextAttribute.RUN_DIRECTION);
  }

  View getView() {
    return view;
  }

  void setView(View view) {
    this.view = view;
    Document doc = view.getDocument();
    int start = view.getStartOffset();
    int end = view.getEndOffset();
    try {
      // getText fills this Segment's array, offset and count in place, so the begin index is the
      // segment offset, which need not be zero.
      doc.getText(start, (end-start), this);
    } catch (BadLocationException ble) {
      throw new IllegalArgumentException(decode(""));
    }
    first();
  }

  // Walks from child view viewIndex in the direction of delta while the font stays the same
  int findFontRunEnd(int viewIndex, int delta) {
    // Walking back (delta -1) returns the start offset of the last matching view; walking forward
    // returns its end offset. Fonts are compared by reference, and two non-glyph views both yield
    // null, so they match. Example: fonts A,A,B from view 0 going forward stop at k=2 and return
    // child 1's end.
    View vi = view.getView(viewIndex);
    Font f = getFontAt(viewIndex);
    for (int k = viewIndex+delta; (k>=0) && (k<view.getViewCount()); k+=delta) {
      Font kf = getFontAt(k);
      if (kf!=f) {
        break;
      }
      vi = view.getView(k);
    }
    if (delta<0) {
      return vi.getStartOffset();
    }
    return vi.getEndOffset();
  }

  Font getFontAt(int index) {
    // Returns null for any child that is not a GlyphView, so getAttributes then omits the font.
    View vi = view.getView(index);
    if (vi instanceof GlyphView) {
      GlyphView gv = (GlyphView) vi;
      return gv.getFont();
    }
    return null;
  }

  int toDocumentOffset(int index) {
    // Example: for a view starting at 100 with segment offset 7, index 10 maps to 100+(10-7)=103,
    // and toIteratorIndex maps 103-100+7 back to 10.
    index = view.getStartOffset() + (index - getBeginIndex());
    return index;
  }

  int toIteratorIndex(int incomingOffset) {
    return (incomingOffset-view.getStartOffset()+getBeginIndex());
  }

  public int getRunStart() {
    int pos = toDocumentOffset(getIndex());
    // With no attribute given, the run is just the child view that holds the current character,
    // found with forward bias.
    int viewIndex = view.getViewIndex(pos, Position.Bias.Forward);
    View v = view.getView(viewIndex);
    int start = v.getStartOffset();
    return toIteratorIndex(start);
  }

  public int getRunStart(Attribute att) {
    int start = getBeginIndex();
    // Any attribute other than FONT, including RUN_DIRECTION, starts its run at the beginning of
    // the text.
    if (att instanceof TextAttribute) {
      int pos = toDocumentOffset(getIndex());
      int viewIndex = view.getViewIndex(pos, Position.Bias.Forward);
      if (att==TextAttribute.FONT) {
        int index = findFontRunEnd(viewIndex, -1);
        start = toIteratorIndex(index);
      }
    }
    return start;
  }

  public int getRunStart(Set set) {
    int p0 = getBeginIndex();
    Object iv[] = set.toArray();
    for (int i=0; i<iv.length; i++) {
      // Each element must be a TextAttribute. The latest start wins, so starts 4 and 9 give 9, and
      // the result is then clipped to the current index.
      p0 = Math.max(getRunStart((TextAttribute) iv[i]), p0);
    }
    return Math.min(getIndex(), p0);
  }

  public int getRunLimit() {
    int pos = toDocumentOffset(getIndex());
    int viewIndex = view.getViewIndex(pos, Position.Bias.Forward);
    View v = view.getView(viewIndex);
    int p1 = v.getEndOffset();
    return toIteratorIndex(p1);
  }

  public int getRunLimit(Attribute att) {
    // Any attribute other than FONT runs to the end of the text.
    int limit = getEndIndex();
    if (att instanceof TextAttribute) {
      int pos = toDocumentOffset(getIndex());
      int viewIndex = view.getViewIndex(pos, Position.Bias.Forward);
      if (att==TextAttribute.FONT) {
        int index = findFontRunEnd(viewIndex, 1);
        limit = toIteratorIndex(index);
      }
    }
    return limit;
  }

  public int getRunLimit(Set set) {
    int p1 = getEndIndex();
    Object iv[] = set.toArray();
    for (int i=0; i<iv.length; i++) {
      // The earliest limit wins, and the result is never before the current index.
      p1 = Math.min(getRunLimit((TextAttribute) iv[i]), p1);
    }
    return Math.max(getIndex(), p1);
  }

  public Map getAttributes() {
    Object[] keys = attributeKeys.toArray();
    // A new Hashtable is built on each call. Keys whose value is null are skipped, since a
    // Hashtable rejects null values.
    Map att = new Hashtable();
    for (int i=0; i<keys.length; i++) {
      TextAttribute key = (TextAttribute) keys[i];
      Object o = getAttribute(key);
      if (o!=null) {
        att.put(key, o);
      }
    }
    return att;
  }

  public Object getAttribute(Attribute attribute) {
    int pos = toDocumentOffset(getIndex());
    int where = view.getViewIndex(pos, Position.Bias.Forward);
    if (attribute==TextAttribute.FONT) {
      return getFontAt(where);
    }
    if (attribute!=TextAttribute.RUN_DIRECTION) {
      return null;
    }
    // Run direction is a document property, the same at every index.
    return view.getDocument().getProperty(TextAttribute.RUN_DIRECTION);
  }

  public Set getAllAttributeKeys() {
    // This returns the live set, so a caller that changes it also changes which keys getAttributes
    // reports.
    return attributeKeys;
  }

  // XOR-decodes s with a repeating five-value key
  private static String decode(String s) {
    char[] data=s.toCharArray();
    int length=data.length;
    int i=0;
    while (i<length) {
      switch (i%5) {
        case 0: {data[i]=(char) (data[i]^127);break;}
        case 1: {data[i]=(char) (data[i]^96);break;}
        case 2: {data[i]=(char) (data[i]^80);break;}
        case 3: {data[i]=(char) (data[i]^98);break;}
        default: {data[i]=(char) (data[i]^58);}
      }
      i++;
    }
    return new String(data);
  }

}
