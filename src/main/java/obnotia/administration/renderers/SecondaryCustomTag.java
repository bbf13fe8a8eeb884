/*
 * A package-private HTML tag named by a decoded string that neither breaks the flow nor is a
 * block, since HTML.Tag takes (id, causesBreak, isBlock); CustomTag.secondaryTag holds an
 * instance.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

class SecondaryCustomTag extends HTML.Tag
{

    public SecondaryCustomTag()
    {
        super(decode(""), false, false);
    }


    // XORs each character with a repeating five-value key
    private static String decode(String encode)
    {
        char[] chars = encode.toCharArray();

        int length = chars.length;
        int index = 0;

        boolean checkEnd = true;
        // Alternates a bounds check with one XOR step, so each index is changed exactly once, in
        // order.
        while (true)
        {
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
                // Keys repeat every five places, so index 8 gives 8 % 5 = 3 and key 93.
                switch (index % 5)
                {
                    case 0:
                        key = 30;
                        break;

                    case 1:
                        key = 76;
                        break;

                    case 2:
                        key = 1;
                        break;

                    case 3:
                        key = 93;
                        break;

                    default:
                        key = 82;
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

        // toCharArray gives a copy, so the argument string is left unchanged and a new string is
        // returned.
        return new String(chars);
    }

}
