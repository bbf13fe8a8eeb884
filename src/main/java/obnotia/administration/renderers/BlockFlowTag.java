/*
 * Provides an HTML tag type, plus one shared instance whose name comes from decode and which both
 * breaks the text flow and counts as a block.
 */
package obnotia.administration.renderers;

import javax.swing.text.html.HTML;

public class BlockFlowTag extends HTML.Tag
{
    /**
     * HTML.Tag takes (id, causesBreak, isBlock), so the two true values make this tag break flow
     * and act as a block; the field is public and non-final and is built when the class loads.
     */
    public static BlockFlowTag instance = new BlockFlowTag(decode(""), true, true);

    public BlockFlowTag(String id, boolean isBlock, boolean isPreformatted)
    {
        super(id, isBlock, isPreformatted);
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
            // The flag alternates a bounds check with one XOR step, so the loop works like a plain
            // for over every index; for example, index 7 uses 7 % 5 = 2 and key 44.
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
                        key = 22;
                        break;

                    case 1:
                        key = 102;
                        break;

                    case 2:
                        key = 44;
                        break;

                    case 3:
                        key = 16;
                        break;

                    default:
                        key = 63;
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
