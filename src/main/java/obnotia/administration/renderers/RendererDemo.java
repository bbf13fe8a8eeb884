/*
 * Starts a window hosting an active HtmlEditor. main tries the system look and feel first and, if
 * that fails, keeps the default one; it then places the editor in a BorderLayout content pane,
 * sizes the frame to 1100 by 800 at position 100,100 and shows it.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.UIManager;

@SuppressWarnings("deprecation")
public class RendererDemo
{
   public static void noOp(String[] args)
   {
   }

   public static void main(String[] args)
   {
      try
      {
         UIManager.setLookAndFeel(
            UIManager.getSystemLookAndFeelClassName());
      }
      catch (Exception e)
      {
      }

      JFrame f = new JFrame();
      f.setBackground(Color.white);
      f.setTitle(decode(""));
      HtmlEditor h = new HtmlEditor();
      h.setActive(true);

      f.getContentPane().setLayout(new BorderLayout());
      f.getContentPane().add(decode(""), h);
      f.setSize(1100, 800);
      f.setLocation(100, 100);

      f.show();
      // Set after show, so closing the window ends the whole process rather than only hiding it.
      f.setDefaultCloseOperation(
         JFrame.EXIT_ON_CLOSE
      );
   }

   private static String decode(String var) {
    final char[] cc = var.toCharArray();
    for (int i = 0, l = cc.length; i < l; i += 1)
      cc[i] = (char) (cc[i] ^ (i % 5 == 0 ? 56 : i % 5 == 1 ? 27 : i % 5 == 2 ? 114 : i % 5 == 3 ? 67 : 24));
    return new String(cc);
  }
}
