/*
 * Rebuilds a string from StringTokenizer tokens, keeping delimiters as tokens so tag boundaries
 * can be tracked. While inside a tag, tokens that isSkippable matches are dropped, and the token
 * that closes such a tag is dropped as well; some delimiter tokens are removed both inside and
 * outside tags. The two flags change which prefixes isSkippable accepts, so they must be set
 * before parse runs, as the three-argument constructor does. The result is kept in text for
 * getText.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

/*

Text filter that drops skippable tokens found inside tags.

 */

public class TextFilter
{
   /*
    Filtered result text.
   */
   String text;
   /**
    * Off by default, which keeps the last two prefixes in isSkippable from matching.
    */
   boolean preserveSpaces = false;
   /**
    * On by default, selecting the wider first prefix group in isSkippable; when off, that group
    * shrinks to a single prefix.
    */
   boolean filtering = true;

   public TextFilter(String text)
   {
      parse(text);
   }

   public TextFilter(String str, boolean preserveSpaces, boolean filtering)
   {
      setPreserveSpaces(preserveSpaces);
      setFiltering(filtering);
      parse(str);
   }

   /*
   Parse text into a buffer, skipping certain tokens.
    */
   public void parse(String str)
   {
      StringBuffer b = new StringBuffer();
      // The true flag returns delimiters as tokens, which the tag tests below rely on.
      StringTokenizer stk = new StringTokenizer(str,decode(""),true);

      boolean inTag = false;
      boolean inSkippedZone = false;
      boolean skippedZoneEnds = false;
      String token = "";

      while (stk.hasMoreTokens())
      {
         String t = stk.nextToken();

         // Returning here leaves text as it was before this call, which is null for a new filter.
         if (RenderFlags.abort)
            return;

         if (t.equals(decode("")))
         {
            inTag = true;
         }
         else if (t.equals(decode("")))
         {
            // leaving a tag also ends a skipped zone
            if (inSkippedZone)
            {
               // Marks the closing token itself for omission in the append step below.
               skippedZoneEnds = true;
               inSkippedZone = false;
            }
            inTag = false;
         }

         if (inTag)
         {
            // Only tokens seen while inTag are tested, so matching text outside tags is kept.
            if (isSkippable(t.toLowerCase()))
            {
               inSkippedZone = true;
               token = "";
               continue;
            }

            if (t.equals(decode("")))
            {
               token = "";
               continue;
            }
         }
         else if (t.equals(decode("")))
         {
            token = "";
            continue;
         }

         // skippedZoneEnds is consumed by exactly one token, the tag closer, and then cleared.
         if (!skippedZoneEnds)
         {
            b.append(token + t);
            token = "";
         }
         skippedZoneEnds = false;
      }

      text = b.toString();
   }

   public String getText()
   {
      return text;
   }

   /**
    * Expects a lowercased token, as parse passes; matching is by prefix, so longer words beginning
    * with a listed prefix also match.
    */
   boolean isSkippable(String t)
   {
       return (filtering
               ? (
                  t.startsWith(decode(""))
                  ||
                  t.startsWith(decode(""))
                  ||
                  t.startsWith(decode(""))
                  ||
                  t.startsWith(decode(""))
                  ||
                  t.startsWith(decode(""))
                  ||
                  t.startsWith(decode(""))
                  ||
                  t.startsWith(decode(""))
                  ||
                  t.startsWith(decode(""))
                  ||
                  t.startsWith(decode(""))
               )
               : t.startsWith(decode("")))
           ||
           (
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
              ||
              t.startsWith(decode(""))
             )
           ||
           (
               preserveSpaces && (t.startsWith(decode("")) || t.startsWith(decode("")))
           );
   }

   public void setPreserveSpaces(boolean preserveSpaces)
   {
      this.preserveSpaces = preserveSpaces;
   }

   public void setFiltering(boolean filtering)
   {
      this.filtering = filtering;
   }

   private static String decode(String var) {
    final char[] cc = var.toCharArray();
    for (int i = 0, l = cc.length; i < l; i += 1)
      cc[i] = (char) (cc[i] ^ (i % 5 == 0 ? 117 : i % 5 == 1 ? 29 : i % 5 == 2 ? 32 : i % 5 == 3 ? 14 : 79));
    return new String(cc);
  }
}
