/*
 * Defines an HTML tag named by a decoded string, and holds one shared instance of it and one of
 * SecondaryCustomTag, both made when the class loads.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class CustomTag extends HTML.Tag
{

    /**
     * Public, non-final and typed as HTML.Tag, so any caller can read or replace either shared
     * tag.
     */
    public static HTML.Tag defaultTag = new CustomTag();
    public static HTML.Tag secondaryTag = new SecondaryCustomTag();

    public CustomTag()
    {
        // HTML.Tag takes (id, causesBreak, isBlock), so this tag neither breaks the flow nor is a
        // block.
        super(decode(""), false, false);
    }

    // XORs each character with a repeating five-value key
    private static String decode(String encode)
    {
        char[] chars = encode.toCharArray();

        int length = chars.length;
        int index = 0;

        boolean checkEnd = true;
        while (true)
        {
            // Alternates a bounds check with one XOR step, visiting each index once; index 4 uses
            // the default key 120, and index 5 starts over at 86.
            if (checkEnd)
            {
                if (index >= length) break;
                checkEnd = false;
                continue;
            }

            char[] target = chars;
            int pos = index;
            while (true)
            {
                int key;
                char c = target[pos];
                switch (index % 5)
                {
                    case 0:
                        key = 86;
                        break;

                    case 1:
                        key = 65;
                        break;

                    case 2:
                        key = 2;
                        break;

                    case 3:
                        key = 64;
                        break;

                    default:
                        key = 120;
                        break;
                }
                target[pos] = (char) (c ^ key);
                index++;
                if (length != 0)
                {
                    checkEnd = true;
                    break;
                }
                target = chars;
                pos = length;
            }
        }

        return new String(chars);
    }


}
