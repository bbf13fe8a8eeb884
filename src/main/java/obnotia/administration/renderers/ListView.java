/*
 * Paints an HTML list as a vertical BlockView, drawing each child's marker through the style
 * sheet's ListPainter before the child itself. paint refreshes the painter from the attributes.
 * paintChild then places each marker at the child's left or right edge, chosen by the DIR
 * attribute, at a height from computeBulletY, which centres it on the first row of the child's
 * first MarginParagraphView.
 */
package obnotia.administration.renderers;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;

import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.BlockView;
import javax.swing.text.html.HTML;
import javax.swing.text.html.StyleSheet;

public class ListView extends BlockView
{
    /**
     * Set by setPropertiesFromAttributes, which paint calls first; paintChild uses it with no null
     * check.
     */
    private StyleSheet.ListPainter painter;

    public ListView(javax.swing.text.Element element)
    {
        super(element, BlockView.Y_AXIS);
    }

    public float getAlignment(int axis)
    {

        // Both axes centre at 0.5; any other value throws, with the axis number appended to the
        // decoded message.
        switch (axis)
        {

            case View.Y_AXIS:

                return (float) 0.5;

            case View.X_AXIS:

                return (float) 0.5;

            default:

                throw new IllegalArgumentException(decode("") + axis);

        }

    }

    public void paint(Graphics g, Shape allocation)
    {

        // Refreshing attributes on every paint keeps painter matching the current style before
        // super.paint calls paintChild for each child.
        setPropertiesFromAttributes();

        super.paint(g, allocation);

    }

    protected void paintChild(Graphics g, Rectangle alloc, int index)
    {

        Object type, dir;
        int bulletY;

        // The first case is a UL whose TYPE is missing or equals the decoded value. Its marker is
        // drawn with antialiasing on, and the hint is then set to the default value. The cast
        // needs g to be a Graphics2D.
        if (
                ((type =
                        getElement().getAttributes().getAttribute(
                                HTML.Attribute.TYPE)) == null ||
                        type.equals(decode("")))
                        &&
                        getElement().getAttributes().getAttribute(
                                StyleConstants.NameAttribute) == HTML.Tag.UL
                )
        {
            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                              RenderingHints.VALUE_ANTIALIAS_ON);

            // A DIR value matching the decoded one, ignoring case, puts the marker's x at the
            // right edge, and any other value puts it at the left; with x 10 and width 200, that
            // is 210 or 10.
            if ((dir = getElement().getAttributes().getAttribute(
                    HTML.Attribute.DIR)) != null && dir.toString().equalsIgnoreCase(decode("")))
            {
                bulletY = this.computeBulletY(index, alloc);

                painter.paint(g, alloc.x + alloc.width, bulletY, alloc.width,
                              alloc.height, this, index);
            } else
            {
                bulletY = this.computeBulletY(index, alloc);

                painter.paint(g, alloc.x, bulletY, alloc.width,
                              alloc.height, this, index);
            }

            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                              RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        } else if ((dir = getElement().getAttributes().getAttribute(
                HTML.Attribute.DIR)) != null && dir.toString().equalsIgnoreCase(decode("")))
        {
            // Other lists choose the edge the same way without touching rendering hints.
            bulletY = computeBulletY(index, alloc);

            painter.paint(g, alloc.x + alloc.width, bulletY, alloc.width,
                          alloc.height, this, index);
        } else
        {

            bulletY = computeBulletY(index, alloc);

            painter.paint(g, alloc.x, bulletY, alloc.width,
                          alloc.height, this, index);

        }

        // The child is painted after its marker, so it draws over the marker where they overlap.
        super.paintChild(g, alloc, index);

    }

    int computeBulletY(int index, Rectangle alloc)
    {

        // Starts at the top of the child's allocation and stays there unless the child's first
        // view is a MarginParagraphView with at least one row.
        int bulletY = alloc.y;
        View v = this.getView(index);
        // The marker height is taken from the ascent of a fixed plain 12-point font, not from the
        // list's own font.
        Font f = new Font(decode(""), Font.PLAIN, 12);
        int fontSize = 0;


        if (f != null)
        {
            fontSize = Toolkit.getDefaultToolkit().getFontMetrics(f).getAscent();
        }

        if (v.getViewCount() > 0 && v.getView(0) instanceof MarginParagraphView)
        {
            ((MarginParagraphView) v.getView(0)).getTopMargin();
            View paragraph = v.getView(0);

            // Allocations nest: the paragraph's box sits within alloc, and its first row sits
            // within that box; both must be Rectangles for the casts.
            Rectangle childAlloc = (Rectangle) v.getChildAllocation(0, alloc);

            if (paragraph.getViewCount() > 0)
            {
                View firstRow = paragraph.getView(0);

                Rectangle innerAlloc = (Rectangle) paragraph.getChildAllocation(0, childAlloc);

                paragraph.getElement().getAttributes().getAttribute(
                        StyleConstants.NameAttribute);
                // A row taller than the ascent centres the marker on it, capped at the child's
                // bottom; row y 100, height 30 and ascent 12 give 100 + 15 − 6 = 109. A shorter
                // row puts the marker at its top.
                if (innerAlloc.height > fontSize)
                {

                    bulletY = Math.min(innerAlloc.y +
                                       ((innerAlloc.height) / 2) - (fontSize / 2), alloc.y + alloc.height);
                } else
                {
                    bulletY = innerAlloc.y;
                }
            }
        }

        return bulletY;
    }


    protected void setPropertiesFromAttributes()
    {
        super.setPropertiesFromAttributes();
        // Fetches a ListPainter for this view's resolved attributes from the style sheet.
        painter = getStyleSheet().getListPainter(getAttributes());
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
                        key = 65;
                        break;

                    case 1:
                        key = 74;
                        break;

                    case 2:
                        key = 42;
                        break;

                    case 3:
                        key = 5;
                        break;

                    default:
                        key = 44;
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
