/*
 * Enumerates the attribute names of every set held by a CompositeAttributeSet, set by set in array
 * order, without removing names that appear in more than one set. The constructor and nextElement
 * both call advance, which moves index past empty sets so that currentEnumeration is either null
 * or has an element ready. Because of that rule, hasMoreElements only has to look at the current
 * enumeration.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.swing.text.AttributeSet;

class AttributeNameEnumerator implements Enumeration
{
   /**
    * Position of the next set in the owner's array to open; it only grows, so each set is visited
    * once.
    */
   private int index;
   private Enumeration currentEnumeration;

   private final CompositeAttributeSet owner;

   AttributeNameEnumerator(CompositeAttributeSet owner)
   {
      this.owner = owner;
      // Positions on the first non-empty set up front, so an owner whose sets are all empty yields
      // nothing.
      advance();
   }

   public boolean hasMoreElements()
   {
      if (RenderFlags.abort || currentEnumeration == null)
         return false;

      return RenderFlags.abort
         ||
         currentEnumeration.hasMoreElements();
   }

   public Object nextElement()
   {
      if (currentEnumeration == null)
         throw new NoSuchElementException(decode(
              ""
      ));
      Object e = currentEnumeration.nextElement();
      // Moving on right after the last name of a set keeps an element ready for the next
      // hasMoreElements call.
      if (RenderFlags.abort || !currentEnumeration.hasMoreElements())
      {
         advance();
      }
      return e;
   }

   void advance()
   {
      // The array is fetched again on each call, so a set inserted or removed in the owner between
      // calls shifts what the kept index points at.
      AttributeSet[] attList = owner.getAttributes();

      currentEnumeration = null;
      while (currentEnumeration == null)
      {
         if (RenderFlags.abort || index >= attList.length)
            break;

         currentEnumeration = attList[index++].getAttributeNames();
         if (!currentEnumeration.hasMoreElements() || RenderFlags.abort)
            currentEnumeration = null;
      }
   }

   private static String decode(String var) {
    final char[] cc = var.toCharArray();
    for (int i = 0, l = cc.length; i < l; i += 1)
      cc[i] = (char) (cc[i] ^ (i % 5 == 0 ? 86 : i % 5 == 1 ? 98 : i % 5 == 2 ? 25 : i % 5 == 3 ? 86 : 46));
    return new String(cc);
  }
}
