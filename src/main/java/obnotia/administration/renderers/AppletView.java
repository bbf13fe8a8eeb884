/*
 * Shows a picture in place of an applet or object element. The constructor picks the image from
 * the element's data URL, its tag or its classid, loads it from a URL or a classpath resource, and
 * wraps it in an icon. parseSize reads the WIDTH and HEIGHT attributes, at construction and on
 * each updateSize. paint draws one of three things, then selection handles: the loading icon while
 * the image decodes, the centered image once it is loaded, or the icon and the alternate view when
 * there is no image.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * A view that shows an image in place of an applet or object element.
 */
public class AppletView extends ImageView
{
    /**
     * Built from image in the constructor and returned by getIcon.
     */
    ImageIcon icon;

    Image image;

    /**
     * Constructor.
     * 
     * @param elem
     *            the element to display
     */
    public AppletView(Element elem)
    {
        super(elem);
		// The first match wins: a resolvable data URL, then an APPLET tag, then two
		// case-insensitive classid matches, then a fallback resource. Every throwable is
		// swallowed, so a failure leaves image, icon or sizes unset instead of stopping
		// construction.
		try
		{
			if ((getDataUrl() != null))
			{
				image = loadImage(getDataUrl());
			}
			else if ((this.getElement().getAttributes().getAttribute
				(StyleConstants.NameAttribute).equals(HTML.Tag.APPLET)))
			{
				image = loadResource(decodeString(""));
			}
			else if (getClassId() != null && getClassId().equalsIgnoreCase(decodeString("")))
			{
				image = loadResource(decodeString(""));
			}
			else if (getClassId() != null && getClassId().equalsIgnoreCase(decodeString("")))
			{
				image = loadResource(decodeString(""));
			}
			else
			{
				image = loadResource(decodeString(""));
			}
			icon = (new ImageIcon(image));
			updateSize();
			viewWidth = (parseSize(HTML.Attribute.WIDTH, -1));
			viewHeight = (parseSize(HTML.Attribute.HEIGHT, -1));
		}
		catch (Throwable e)
		{
		}
    }
   
    public String getClassId()
    {
        // Null when CLASSID is absent, otherwise its string form.
        return ((getElement().getAttributes().getAttribute(HTML.Attribute.CLASSID) == null) ? null : getElement().getAttributes().getAttribute(HTML.Attribute.CLASSID).toString());
    }

    public URL getDataUrl()
    {
        String param = (String) getElement().getAttributes().getAttribute(decodeString(""));
        
        if (param == null)
            return null;
        
        URL base = ((HTMLDocument) getDocument()).getBase();
        try
        {
            // A relative value resolves against the document base; with a null base it must be
            // absolute, or the MalformedURLException makes this return null.
            return new URL(base, param);
        } catch (MalformedURLException e)
        {
            return null;
        }
    }
    
    /**
     * Loads the image for this view. Returns null in case this was unsuccessful.
     * This will preload the image with <code>MediaTracker</code> to ensure
     * the image can be rendered.
     */
    private Image loadImage(URL url)
    {
    	Image img = null;
    	if (url != null)
		{
			// Toolkit.getImage returns at once and may still be decoding the image.
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			img = toolkit.getImage(url);
			if (img != null && loadsSynchronously())
			{
				// ImageIcon.setImage waits on a MediaTracker until the image loads. This local
				// icon exists only for that wait, and it hides the field of the same name.
				ImageIcon icon = new ImageIcon();
				icon.setImage(img);
			}
		}
    	return img;
    }
      
    public Image getDisplayedImage()
    {
      return image;
    }
    
    public Icon getIcon()
    {
      return icon;
    }
    
    /**
     * Loads an image from a classpath resource. Returns null if it cannot be read.
     */
    private Image loadResource(String resourceName)
    {
        Image img = null;
        try
        {
            
            InputStream is = getClass().getResourceAsStream(resourceName);
            if (is == null)
	          {
	            // With a null stream the message is printed, and the read below then throws, which
	            // the catch turns into a null result.
	            System.err.println(decodeString(""));
	          }
	          byte[] bytes = is.readAllBytes();
	          img = Toolkit.getDefaultToolkit().createImage(bytes);
        } 
        catch (Exception e)
        {
           e.printStackTrace();
        }
        return img;
    }

    /**
     * Paints the image or icon of this view, with resize handles when selected.
     */
    public void paint(Graphics g, Shape allocation)
    {
        if (allocation == null)
            return;
        if (g == null)
            return;
        // Taken before any drawing so finally can restore the caller's clip.
        Rectangle oldRect = g.getClipBounds();
        lastAllocation.x = (((Rectangle) allocation).x);
        lastAllocation.y = (((Rectangle) allocation).y);
        lastAllocation.width = (((Rectangle) allocation).width);
        lastAllocation.height = (((Rectangle) allocation).height);
        try
        {
            updateImage();

            Rectangle alloc = (allocation instanceof Rectangle) ? (Rectangle) allocation : allocation.getBounds();
            
            Image img = getDisplayedImage();
            Rectangle clip = g.getClipBounds();
                        
            drawBounds.setBounds(alloc);

            paintSelected(g, allocation);
            
            paintFrame(g, alloc);

            // Clips to the area inside the insets only when a clip exists. For example, alloc
            // 10,10,100,50 with every inset 2 gives 12,12,96,46.
            if (clip != null)
                g.clipRect(alloc.x + leftInset, alloc.y + topInset, alloc.width - leftInset - rightInset, alloc.height - topInset - bottomInset);
            
            if (img != null && !isImageLoaded(img))
            {
                // img is non-null here, so the loading icon is always the one chosen.
                Icon icon = img != null ? getLoadingIcon() : getIcon();
                if (icon != null)
                    icon.paintIcon(getContainer(), g, alloc.x + leftInset, alloc.y + topInset);
            }
            else if (img != null)
            {
                int drawWidth = img.getWidth(imageObserver);
                int drawHeight = img.getHeight(imageObserver);

                // Drawn at its natural size and centered. For example, alloc.x 10, width 100,
                // leftInset 2 and image width 40 give x = 10 + 2 + 50 - 20 = 42.
                g.drawImage(img, alloc.x + leftInset + (alloc.width / 2) - (drawWidth / 2), alloc.y + topInset + (alloc.height / 2) - (drawHeight / 2), drawWidth, drawHeight, imageObserver);
            }
            else
            {
                Icon icon = getIcon();
                if (icon != null)
                    icon.paintIcon(getContainer(), g, alloc.x + leftInset, alloc.y + topInset);

                // The alternate view gets the inset area minus the 38 pixels on the left. It is
                // skipped when flag bit 4 is set, unless viewWidth exceeds 38.
                View view = getAltView();
                // the alternate view is painted beside the 38 pixel icon
                if (view != null && ((flags & 4) == 0 || viewWidth > 38))
                    view.paint(g, new Rectangle(alloc.x + leftInset + 38, alloc.y + topInset, alloc.width - leftInset - rightInset - 38, alloc.height - topInset - bottomInset));
            }

            if (clip != null)
                g.setClip(clip.x, clip.y, clip.width, clip.height);

            if (isSelected())
            {
              // XOR with white means drawing the same marks twice erases them. The outline lies
              // one pixel outside the allocation, and eight 6x6 handles sit at the corners and
              // edge midpoints; a width of 100 puts the top middle handle at x + 47.
              g.setXORMode(Color.white);
              Rectangle rect = (Rectangle) allocation;
              g.setColor(Color.black);
              g.drawRect(rect.x - 1, rect.y - 1, rect.width + 1, rect.height + 1);
              g.fillRect( rect.x + rect.width/2 - 3, rect.y + rect.height - 3 - 3, 6, 6);
              g.fillRect( rect.x + rect.width - 3 - 3, rect.y + rect.height/2 - 3, 6, 6);
              g.fillRect( rect.x + rect.width - 3 - 3, rect.y + rect.height - 3 - 3, 6, 6);
              g.fillRect( rect.x - 1, rect.y + rect.height/2 - 3, 6, 6);
              g.fillRect( rect.x + rect.width/2 - 3, rect.y - 1, 6, 6);
              g.fillRect( rect.x + rect.width - 3 - 3, rect.y - 1, 6, 6);
              g.fillRect( rect.x - 1, rect.y - 1, 6, 6);
              g.fillRect( rect.x - 1, rect.y + rect.height - 3 - 3, 6, 6);
              g.setPaintMode();
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            // Runs even after a swallowed exception.
            if (oldRect != null)
                g.setClip(oldRect.getBounds().x, oldRect.getBounds().y, oldRect.getBounds().width, oldRect.getBounds().height);
        }
    }

    int parseSize(HTML.Attribute key, int defaultValue)
    {
        // Returns defaultValue when the attribute is undefined or its value won't parse.
        int v = defaultValue;
        AttributeSet attr = getElement().getAttributes();
        if (attr.isDefined(key))
        {
        String val = attr.getAttribute(key).toString();
        try
        {
            if (val != null)
            {
                // With a parent, the digits before the last character are a percentage of the
                // container's width or height: 50 against 400 pixels gives 200. With no container
                // the factor is -1, so 50 gives -50 / 100 = 0.
                if ((val.endsWith("")))
                {
                    if ((getParent() != null))
                    {
                        if (key == HTML.Attribute.WIDTH)
                        {
                            return Integer.parseInt(val.substring(0, val.length() - 1)) * ((getContainer() == null) ? -1 : getContainer().getWidth()) / 100;
                        }
                        if (key == HTML.Attribute.HEIGHT)
                        {
                            return Integer.parseInt(val.substring(0, val.length() - 1)) * ((getContainer() == null) ? -1 : getContainer().getHeight()) / 100;
                        }
                        return Integer.parseInt(val.substring(0, val.length() - 1)) * -1 / 100;
                    }
                }
            }
        }
        catch (Exception e1)
        {
            // A failure here is only printed, and the plain parse below then tries the full value.
            e1.printStackTrace();
        }
        if (val != null)
        {
            try
            {
                // Negative values clamp to 0, for example -5 gives 0.
                v = Math.max(0, Integer.parseInt(val));
            } 
            catch (NumberFormatException nfe)
            {
            }
        }
        }
        return v;
    }
    
    /**
     * Ensures that the image icon and sizes for the image are up-to-date. 
     */
    protected void updateSize()
    {
      // The attribute sizes replace whatever super set, and are -1 when absent.
      super.updateSize();
      viewWidth = (parseSize(HTML.Attribute.WIDTH, -1));
      viewHeight = (parseSize(HTML.Attribute.HEIGHT, -1));
    }
    
    // decodes a string with a rotating five-value XOR key
    private static String decodeString(String str)
    {
        // XORs each character with the key for its index modulo 5, so decoding the result again
        // gives back the input. checkEnd alternates between the bounds test and a one-character
        // step.
        char[] string = str.toCharArray();
        int len = string.length;
        int i = 0;
        boolean checkEnd = true;
        while (true)
        {
            if (checkEnd)
            {
                if (i >= len)
                    return new String(string);
                checkEnd = false;
                continue;
            }
            int key;
            switch (i % 5)
            {
            case 0:
                key = 45;
                break;

            case 1:
                key = 52;
                break;

            case 2:
                key = 117;
                break;

            case 3:
                key = 120;
                break;

            default:
                key = 40;
                break;
            }
            string[i] = (char) (string[i] ^ key);
            i++;
            checkEnd = true;
        }
    }
}
