/*
 * Holds a plain-text string and an optional HTML string for clipboard transfer, choosing which one
 * to return by the requested flavor's MIME type. The constructor sets the text, and
 * setHTMLPlusText must run before any matching request, because those branches return html_
 * directly.
 */
package obnotia.administration.renderers;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Simple class where we associate more than one flavor to one piece of data
 */
public class StringTransferable implements Transferable, ClipboardOwner
{
  String text_=null;
	String html_=null;

  private static final DataFlavor[] stringFlavors = { DataFlavor.stringFlavor };

  public StringTransferable (String s)
  {
  	text_=s;
  }

  public void setHTMLPlusText(String html) {html_=html;}

  public Object getTransferData (DataFlavor flavor)
    throws UnsupportedFlavorException, IOException
  {
    // When the flavor equals plainTextFlavor and its MIME type matches the prefix, the HTML is
    // returned as bytes in the default charset, not as a String.
    if (flavor.equals (DataFlavor.plainTextFlavor))
    {
      if(flavor.getMimeType().startsWith(decrypt("")))
        {return html_.getBytes();}
    }
    if (flavor.equals((DataFlavor.stringFlavor)))
    {
      if(flavor.getMimeType().startsWith(decrypt("")))
        return html_;
    }
    if(flavor.getMimeType().startsWith(decrypt("")))
      return html_;
    // Any flavor that matches none of the prefixes gets the plain text.
    return text_;
  }

  public boolean isDataFlavorSupported (DataFlavor flavor)
  {
    if(flavor.getMimeType().startsWith(decrypt("")))
      return true;
    if(flavor.getMimeType().startsWith(decrypt("")))
      return true;
    return false;
  }

  public DataFlavor[] getTransferDataFlavors ()
  {
    DataFlavor[] flavors = new DataFlavor[2];
    try {
      flavors[0] = new DataFlavor(decrypt(""));
      flavors[1] = new DataFlavor(decrypt(""));
    } catch (Exception ex) {}
    return flavors;
  }

  public void lostOwnership (Clipboard clip, Transferable trans) {}

  private static String decrypt(String x)
  {
    char[] arrC = x.toCharArray();
    int n = 0;
    while (n < arrC.length) {
      int key;
      // Each character is XORed with a key chosen by its index modulo 5, so index 6 uses 87;
      // decoding the result again restores the input.
      switch (n % 5) {
        case 0:
          key = 64;
          break;
        case 1:
          key = 87;
          break;
        case 2:
          key = 19;
          break;
        case 3:
          key = 123;
          break;
        default:
          key = 33;
          break;
      }
      arrC[n] = (char) (arrC[n] ^ key);
      n++;
    }
    return new String(arrC);
  }
}
