/*
 * A CssBlockView whose component is a Swing JButton labelled with a string that decode restores by
 * XOR, and which otherwise paints as the parent block view does. createComponent makes the button,
 * and drawing goes through CssBlockView.paint.
 */
package obnotia.administration.renderers;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.Element;

public class ButtonView extends CssBlockView
{
    public ButtonView(Element element, int axis)
    {
        super(element, axis);
    }


    protected Component createComponent()
    {
        // Each call makes a new button, and its label does not depend on the element or its
        // attributes.
        getElement().getAttributes();
        return new JButton(decode(""));
    }

    public void paint(Graphics g, Shape allocation)
    {
        Rectangle a;
        // The allocation is turned into a Rectangle, reused when it already is one and otherwise
        // copied from getBounds, but the original shape is what gets passed on.
        if (allocation instanceof Rectangle)
        {
            a = (Rectangle) allocation;
        } else
        {
            a = allocation.getBounds();
        }
        super.paint(g, allocation);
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
            // Alternates a bounds check with one XOR step, visiting each index once; keys repeat
            // every five places, so index 6 uses 6 % 5 = 1 and key 125.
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
                        key = 42;
                        break;

                    case 1:
                        key = 125;
                        break;

                    case 2:
                        key = 58;
                        break;

                    case 3:
                        key = 8;
                        break;

                    default:
                        key = 6;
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
