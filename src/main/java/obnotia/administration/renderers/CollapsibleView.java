/*
 * Shows an element as a block that switches between two states, read at construction from an
 * element attribute and written back by setCollapsed inside beginUpdate and endUpdate calls on the
 * document. While collapsed is false, the Y-axis spans all equal span, which measureSpan derives
 * from the first child, and paint clips to that height; otherwise sizes come from CssBlockView.
 * paint also stores the allocation origin and label size in public fields, then draws a light grey
 * label and a bracket in the left indent.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

public class CollapsibleView extends CssBlockView
{

    /**
     * Height in pixels reported for the Y axis while collapsed is false; it starts at 50 until
     * measureSpan sets it.
     */
    int span = 50;
    boolean collapsed = false;
    /**
     * One bold 11-point font shared by all instances for the label; its family name is decoded.
     */
    static Font labelFont = new Font(decode(""), Font.BOLD, 11);
    /**
     * Pixels added to the left inset; paint draws the bracket at indent / 3, which is 6 by integer
     * division.
     */
    short indent = 20;

    // Origin of the last painted allocation and size of the label text
    public int originX = 0;
    public int originY = 0;
    public int textWidth = 0;
    public int textHeight = 0;

    public CollapsibleView(Element element, int axis)
    {
        super(element, axis);
        // The element sets the first state: the first matching attribute value calls
        // setCollapsed(true), the second calls setCollapsed(false), and with neither the field
        // stays false without any document update.
        AttributeSet attrs = element.getAttributes();
        if (attrs.getAttribute(decode("")) != null && attrs.isDefined(decode("")) && attrs.getAttribute(decode("")).toString().equals(decode("")))
        {
            setCollapsed(true);
        } else if (attrs.getAttribute(decode("")) != null && attrs.isDefined(decode("")) && attrs.getAttribute(decode("")).toString().equals(decode("")))
        {
            setCollapsed(false);
        }
    }

    public float getMaximumSpan(int axis)
    {
        // Only the Y axis with collapsed false returns span, and all other cases defer to the
        // parent. The preferred and minimum spans follow the same rule, so all three are equal and
        // layout can neither stretch nor shrink the view.
        if (collapsed)
        {
            return super.getMaximumSpan(axis);
        } else if (axis != Y_AXIS)
        {
            return super.getMaximumSpan(axis);
        } else if (collapsed == false)
        {
            return span;
        } else
        {
            return super.getMaximumSpan(axis);
        }
    }

    public float getPreferredSpan(int axis)
    {
        if (collapsed)
        {
            return super.getPreferredSpan(axis);
        } else if (axis != Y_AXIS)
        {
            return super.getPreferredSpan(axis);
        } else if (collapsed == false)
        {
            return span;
        } else
        {
            return super.getPreferredSpan(axis);
        }
    }

    public float getMinimumSpan(int axis)
    {
        if (collapsed)
        {
            return super.getMinimumSpan(axis);
        } else if (axis != Y_AXIS)
        {
            return super.getMinimumSpan(axis);
        } else if (collapsed == false)
        {
            return span;
        } else
        {
            return super.getMinimumSpan(axis);
        }
    }

    int measureSpan(int targetSpan, int axis, int[] offsets, int[] spans)
    {
        if (collapsed)
        {
            return super.measureSpan(targetSpan, axis, offsets, spans);
        } else
        {
            // Recomputes span while not collapsed. With a MarginView first child, it is that
            // child's first view's preferred height plus the MarginView's top border; otherwise it
            // is 30. The top inset is then added, for example 40 + 4 + 6 = 50. With no children,
            // the previous span is kept and the inset is added to it again.
            if (getViewCount() > 0)
            {
                if (getView(0) instanceof MarginView)
                {
                    span = (int) getView(0).getView(0).getPreferredSpan(Y_AXIS);
                    span += ((MarginView) getView(
                            0)).getBorderTop();
                } else
                {
                    span = 30;
                }
            }
            span += getTopInset();
            return span;
        }
    }

    public short getLeftInset()
    {
        return (short) (super.getLeftInset() + indent);
    }

    public void setCollapsed(boolean isCollapsed)
    {
        // Updates the field, then records the state as an element attribute between beginUpdate
        // and endUpdate; the casts need a RenderFlags document and an
        // AbstractDocument.AbstractElement.
        collapsed = isCollapsed;
        ((RenderFlags) getDocument()).beginUpdate();

        if (isCollapsed)
        {
            ((AbstractDocument.AbstractElement) getElement()).addAttribute(decode(""), decode(""));
        } else
        {
            ((AbstractDocument.AbstractElement) getElement()).addAttribute(decode(""), decode(""));
        }

        ((RenderFlags) getDocument()).endUpdate();
    }

    public boolean isCollapsed()
    {
        return collapsed;
    }

    public void paint(Graphics g, Shape allocation)
    {
        Rectangle a;
        // A Rectangle allocation is used as is, so setting its height below also changes the
        // caller's object; other shapes give a bounds copy.
        if (allocation instanceof Rectangle)
        {
            a = (Rectangle) allocation;
        } else
        {
            a = allocation.getBounds();
        }

        // Origin of the allocation and size of the label text
        originX = a.x;
        originY = a.y;
        textWidth = g.getFontMetrics().stringWidth(decode(""));
        textHeight = g.getFontMetrics().getHeight();

        if (collapsed == false)
        {
            // While expanded, drawing is limited to span pixels by clipping to the shortened
            // rectangle and restoring the old clip afterwards; the cast requires the current clip
            // to be a Rectangle.
            a.height = span;
            Rectangle pre = (Rectangle) g.getClip();
            g.setClip(a);
            super.paint(g, a);
            g.setClip(pre);
        } else
        {
            super.paint(g, a);
        }

        //Draw label
        g.setFont(labelFont);
        g.setColor(Color.lightGray);
        // One of two labels is drawn by state, with its baseline one font line below the top edge.
        if (collapsed == true)
        {
            g.drawString(decode(""),
                         a.x, a.y + g.getFontMetrics().getHeight());
        } else
        {
            g.drawString(decode(""),
                         a.x, a.y + g.getFontMetrics().getHeight());
        }

        //Bracket
        g.drawLine(a.x + (indent / 3), a.y + g.getFontMetrics().getHeight() + 2,
                   a.x + (indent / 3), a.y + a.height);
        // The bracket is a vertical line from just under the label to the bottom of the
        // allocation, with a 5-pixel foot to the right.
        g.drawLine(a.x + (indent / 3), a.y + a.height,
                   a.x + (indent / 3) + 5, a.y + a.height);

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
                        key = 9;
                        break;

                    case 1:
                        key = 123;
                        break;

                    case 2:
                        key = 22;
                        break;

                    case 3:
                        key = 44;
                        break;

                    default:
                        key = 96;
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
