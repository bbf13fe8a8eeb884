/*
 * Builds small flat blue Swing buttons, labelled either with the name attribute of a text Element
 * or with a fixed text, depending on a shared static flag and on whether an element is attached.
 * Both builders replace the look-and-feel UI with BasicButtonUI, drop the border and margin, and
 * pin preferred and maximum size to the minimum size. Each build also reads and may flip static
 * state (toggled here, HtmlEditor.toggleFlag there), so one build changes what later builds do
 * across all instances.
 */
package obnotia.administration.xmlcomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import obnotia.administration.renderers.HtmlEditor;

public class ElementButton {

   public Element element;
   public String text;
   /**
    * Static, so it is shared by every instance; it is read at the start of each build and may be
    * rewritten by createButton.
    */
   public static boolean toggled = false;

   public ElementButton() {
   }

   public void setElement(Element element) {
      this.element = element;
   }

   public Element getElement() {
      return element;
   }

   public ElementButton(String text) {
      this.text = text;
   }

   public Component buildComponent() {
      // createNamedButton dereferences the element, so it is only reached when an element is
      // attached and toggled is false.
      if (toggled || element == null) return createButton(decrypt(""));
      else return createNamedButton();
   }

   public Component createNamedButton() {
      // Captures toggled at entry, so the flip below depends on the state before this build.
      boolean localCopy = toggled;
      JButton button = new JButton(decrypt("") +
                                   getElement().getAttributes().
                                   getAttribute(StyleConstants.NameAttribute).toString() +
                                   decrypt(""));
      button.setUI(new BasicButtonUI());
      button.setBorderPainted(false);
      button.setForeground(Color.blue);
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setPreferredSize(button.getMinimumSize());
      button.setMaximumSize(button.getMinimumSize());
      // HtmlEditor.toggleFlag is inverted only when toggled was set on entry.
      if (localCopy) HtmlEditor.toggleFlag = !HtmlEditor.toggleFlag;
      return button;
   }

   Component createButton(String text) {
      boolean localCopy = toggled;
      JButton button = new JButton(decrypt("") + text + decrypt(""));
      button.setUI(new BasicButtonUI());
      button.setBorderPainted(false);
      button.setForeground(Color.blue);
      button.setMargin(new Insets(0, 0, 0, 0));
      button.setPreferredSize(button.getMinimumSize());
      button.setMaximumSize(button.getMinimumSize());
      // When HtmlEditor.toggleFlag is set, toggled becomes the opposite of its entry value; e.g.
      // false on entry gives true, so the next buildComponent takes the fixed-text path.
      if (HtmlEditor.toggleFlag) toggled = !localCopy;
      return button;
   }

   /** Decodes a string literal by XOR with a repeating five-value key. */
   private static String decrypt(String input) {
       char[] cs = input.toCharArray();
       int l = cs.length;
       int k = 0;
       while (k < l) {
           int b = cs[k];
           switch (k % 5) {
           case 0: b ^= 4; break;
           case 1: b ^= 86; break;
           case 2: b ^= 15; break;
           case 3: b ^= 101; break;
           default: b ^= 86;
           }
           cs[k++] = (char) b;
       }
       return new String(cs);
   }
}
