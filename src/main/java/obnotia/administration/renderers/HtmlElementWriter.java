/*
 * Serializes the elements of an HTMLDocument, or the part of it that overlaps an offset range, as
 * HTML text through tag-writing methods inherited from AttributeFilter. write walks the elements
 * in iterator order and keeps a stack of open branch elements, so end tags come out when the walk
 * leaves a subtree. writeElement and writeChildren instead recurse down through an element's
 * children. emptyTag handles cell-backed inputs, unknown tags and void elements itself, and
 * writeEmbeddedTags and writeAttributesWithStyle adjust how attributes are written.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Stack;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTML.Attribute;
import javax.swing.text.html.HTML.Tag;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.cells.BaseCell;

public class HtmlElementWriter extends AttributeFilter
{
    /**
     * Holds the branch elements whose start tag has been written but whose end tag has not,
     * innermost on top; leaves are never pushed.
     */
    Stack elementStack = new Stack();
    /**
     * rangeStart and rangeEnd record the half-open range from pos to pos + len, so pos 10 and len
     * 5 give 10 to 15.
     */
    int rangeStart = 0;
    int rangeEnd = 0;

    public HtmlElementWriter(Writer out, HTMLDocument doc)
    {
        // Covers the whole document, from offset 0 to its length.
        this(out, doc, 0, doc.getLength());
    }

    public HtmlElementWriter(Writer out, HTMLDocument doc, int pos, int len)
    {
        super(out, doc, pos, len);
        rangeStart = pos;
        rangeEnd = pos + len;
    }

    public void write()
      throws IOException, BadLocationException
    {
        ElementIterator it = getElementIterator();
        Element next;
        Element prev = null;
        
        // Line length is reset and wrapping turned off before anything is written, so tags come
        // out without inserted line breaks.
        setCurrentLineLength(0);
        setCanWrapLines(false);        
        
        for (next = null; (next = it.next()) != null; ) 
        {
          if (inRange(next)){
                Element prevNext = next;
                if (prev != null) {
                    Element prevParent = prev.getParentElement();
                    Element nextParent = next.getParentElement();
                    // A leaf sibling of prev leaves the stack untouched, because leaves are never
                    // pushed; only a branch prev with no in-range children is still on top.
                    if (prevParent == nextParent) {
                          // a following sibling closes the previous element if it is still open
                          if (elementStack.peek() == prev){
                            elementStack.pop();
                            endTag(prev);
                          }
                    } else {
                          // stepping out: close the open elements down to the new parent
                          while (!elementStack.empty() && elementStack.peek() != nextParent){
                            endTag((Element) elementStack.pop());
                          }
                    }
                }
                // Branches are pushed before their start tag is written, so the matching endTag
                // can come later when the walk leaves them.
                if (prevNext.isLeaf()){
                  emptyTag(next);
                } else{
                  elementStack.push(next);                            
                  startTag(next);
                }
                prev = next;
            }
        }
        // Embedded tags are closed before the final end tags, so they nest inside the outermost
        // elements that are still open.
        closeOutUnwantedEmbeddedTags(null);
        
        // close the elements that are still open
        while (!elementStack.empty()){
          Element stackEl = (Element) elementStack.pop();
          endTag(stackEl);
        }
    }

    /**
     * Textarea and select are written as a start tag followed at once by an end tag, and their
     * child elements are never visited; other branches recurse depth-first. The casts need
     * AbstractElement instances.
     */
    public void writeElement(Element elem)
      throws IOException, BadLocationException
    {
        setCanWrapLines(false);
        if (matchNameAttribute(elem.getAttributes(), Tag.TEXTAREA)){
          startTag(elem);
          endTag(elem);
          return;
        }
      if (matchNameAttribute(elem.getAttributes(), Tag.SELECT)) {
        startTag(elem);
        endTag(elem);
        return;
      } 
      if (((AbstractDocument.AbstractElement) elem).isLeaf()){
        emptyTag(elem);
        return;
      } 
      startTag(elem);
      for (int i = 0, n = ((AbstractDocument.AbstractElement) elem).getElementCount(); i < n; i++) 
        writeElement((AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) elem).getElement(i));
        
      endTag(elem);
    }

    /**
     * Writes only the children of elem, without its own tags, unless elem is a leaf, in which case
     * the leaf itself is written as an empty tag.
     */
    public void writeChildren(Element elem)
      throws IOException, BadLocationException
    {
        setCanWrapLines(false);
        if (((AbstractDocument.AbstractElement) elem).isLeaf()) 
        {
            emptyTag(elem);
            return;
        }
        for (int i = 0, n = ((AbstractDocument.AbstractElement) elem).getElementCount(); i < n; i++)
            writeElement((AbstractDocument.AbstractElement) ((AbstractDocument.AbstractElement) elem).getElement(i));
    }

    // html, body and head elements are never written
    protected boolean inRange(Element elem)
    {
      boolean result = false;
        if (matchNameAttribute(elem.getAttributes(), Tag.HTML) || matchNameAttribute(elem.getAttributes(), Tag.BODY) || matchNameAttribute(elem.getAttributes(), Tag.HEAD))
            return false;
        // An element counts as in range if it starts inside the range, or if the range start falls
        // inside it. With range 10 to 20, an element at 5 to 12 counts because 10 lies in 5 to 12,
        // while one at 20 to 25 does not.
        if (elem.getStartOffset() >= getStartOffset() && elem.getStartOffset() < getEndOffset())
          result = true;
        else if (getStartOffset() >= elem.getStartOffset() && getStartOffset() < elem.getEndOffset())
          result = true;
        return result;
    }
    
    /**
     * True means emptyTag writes an unknown tag as self-closing. A true registry flag for the name
     * decides at once; otherwise any same-named sibling whose ENDTAG matches the unscrambled value
     * gives false. Any exception, such as a missing or non-AbstractElement parent, also gives
     * false.
     */
    public boolean isRemovableTag(Element elem){
      try {
        AttributeSet a = elem.getAttributes();
        String elemName = elem.getName();
        if (PropertyRegistry.hasFlag(elemName) && PropertyRegistry.getFlag(elemName)){
          return true;
        }
        for (Enumeration enumet = ((AbstractDocument.AbstractElement) elem.getParentElement()).children(); enumet.hasMoreElements();){
          AbstractDocument.AbstractElement next = (AbstractDocument.AbstractElement) enumet.nextElement();
          if (elemName.equals(next.getName()) && next.containsAttribute(Attribute.ENDTAG, unscrambleText(""))){
            return false;
          }
        }
        
        return true;
        
      } catch (Throwable exc){
      }
      return false;
    }
    
    
    protected void emptyTag(Element element)
      throws BadLocationException, IOException
    {
        AttributeSet a = element.getAttributes();
        AttributeSet a1 = a;
        String className = (String) element.getAttributes().getAttribute(Attribute.CLASS);
        String value = (String) element.getAttributes().getAttribute(Attribute.VALUE);
        // An input with the matching class that carries a BaseCell is replaced by the cell's text,
        // and its text is recorded in HtmlEditor.buttonTexts keyed by the element's VALUE
        // attribute.
        if (className != null && className.equals(unscrambleText("")) && matchNameAttribute(a1, Tag.INPUT)) {
            BaseCell cell = (BaseCell) a1.getAttribute(unscrambleText(""));
            if (cell != null) {
                String cellKey = (String) element.getAttributes().getAttribute(unscrambleText(""));
                HtmlEditor.buttonTexts.put(element.getAttributes().getAttribute(Attribute.VALUE), cell.getText());
                // Embedded tags are closed and reopened for the element's attributes before its
                // own output in each branch, so surrounding character formatting stays in step.
                closeOutUnwantedEmbeddedTags(a1);
                writeEmbeddedTags(a1);
                write(cell.getText());
                return;
            }
        }
        HTML.Tag tag = (HTML.Tag) a.getAttribute(StyleConstants.NameAttribute);
        if(tag instanceof javax.swing.text.html.HTML.UnknownTag && a.getAttribute(Attribute.ENDTAG) == null) {
            boolean removeTag = isRemovableTag(element);
            if (removeTag){
              closeOutUnwantedEmbeddedTags(a);
              writeEmbeddedTags(a);
              write('<');
              write(element.getName());
              writeAttributes(a);
              write(' ');
              write('/');
              write('>');
              return;
            }
        }
        // Void elements are written on a fresh indented line in self-closing form; all other
        // leaves fall through to the inherited emptyTag.
        if((matchNameAttribute(element.getAttributes(), Tag.IMG) || matchNameAttribute(element.getAttributes(), Tag.BR) || matchNameAttribute(element.getAttributes(), Tag.HR) || matchNameAttribute(element.getAttributes(), Tag.LINK) || matchNameAttribute(element.getAttributes(), Tag.META) || matchNameAttribute(element.getAttributes(), Tag.INPUT) || matchNameAttribute(element.getAttributes(), Tag.PARAM) || matchNameAttribute(element.getAttributes(), Tag.BASE))){
          indent();
          writeLineSeparator();
          closeOutUnwantedEmbeddedTags(a);
          writeEmbeddedTags(a);
          write('<');
          write(element.getName());
          writeAttributes(a);
          write(' ');
          write('/');
          write('>');
          return;
        }
        
        super.emptyTag(element);
    }
          
  public void writeEmbeddedTags(AttributeSet attributes)
            throws IOException
  {
     AttributeSet span = (AttributeSet)attributes.getAttribute(Tag.SPAN);
     // A SPAN that carries an end-tag marker is removed from the set before writing. This needs
     // the set to be mutable and the document to implement RenderFlags, and the change is
     // bracketed by beginUpdate and endUpdate.
     if (span != null && span.getAttribute(Attribute.ENDTAG) != null){
       ((RenderFlags) getDocument()).beginUpdate();
       ((MutableAttributeSet) attributes).removeAttribute(Tag.SPAN);
       ((RenderFlags) getDocument()).endUpdate();
     }
   super.writeEmbeddedTags(attributes);
  }
          

  public void writeAttributesWithStyle(AttributeSet attr) 
      throws IOException
  {
     AttributeSet as = attr;
     // When styled attributes are in use, CSS attributes are folded into one STYLE attribute and
     // written directly; tag keys, StyleConstants keys and ENDTAG are skipped. Otherwise the
     // original set goes to the inherited writeAttributes unchanged.
     if (HtmlEditor.usesStyledAttributes()) {
         as = new SimpleAttributeSet();
         collectStyleAttributes(attr, (MutableAttributeSet)as);
         for (Enumeration en = as.getAttributeNames(); en.hasMoreElements();) {
             Object key = en.nextElement();
             if (key instanceof Tag || key instanceof StyleConstants || (key == HTML.Attribute.ENDTAG))
                 continue;
             write(" " + key + unscrambleText("") + as.getAttribute(key) + "");
         }
         return;
     }
     super.writeAttributes(as);
 }

 private static void collectStyleAttributes(AttributeSet attr, MutableAttributeSet as)
 {
     String style = "";
     // Non-CSS attributes are copied as they are, and each CSS attribute is appended as name and
     // value to a single style string.
     for (Enumeration names = attr.getAttributeNames(); names.hasMoreElements();) {
         Object name = names.nextElement();
         if (!(name instanceof CSS.Attribute))
             as.addAttribute(name, attr.getAttribute(name));
         else {
           // an explicit align attribute takes precedence over text-align
           if (name == CSS.Attribute.TEXT_ALIGN && attr.getAttribute(HTML.Attribute.ALIGN) != null)
             continue;
           style += name + "" + attr.getAttribute(name) + "";
         }
     }
     // STYLE is added only when some CSS attribute text was collected, so a set with no CSS
     // attributes gets no empty style.
     if (style.length() > 0)
         as.addAttribute(Attribute.STYLE, style);
 }
 
 
 // decodes a string encoded with a rotating XOR key
 private static String unscrambleText(String input) {
   char[] scrambled = input.toCharArray();
   int len = scrambled.length;
   boolean flag = true;
   for (int i = 0; flag ? i < len : true; i++) {
       char toDecode;
       // The key cycles through five values by index mod 5; index 8 gives 8 % 5 = 3 and is XORed
       // with 22.
       switch (i % 5) {
           case 0: toDecode = 100; break;
           case 1: toDecode = 121; break;
           case 2: toDecode = 59; break;
           case 3: toDecode = 22; break;
           default: toDecode = 25; break;
       }
       scrambled[i] ^= toDecode;
       flag = true;
           }
   return new String(scrambled);
 }

}
