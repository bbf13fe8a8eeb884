/*
 * A JLabel that keeps an arbitrary value; getValue returns whatever setValue last stored, or null
 * before any call.
 */
package obnotia.common;

import java.awt.Image;

import javax.swing.JLabel;

public class ValueLabel extends JLabel implements ValueItem {
   Object value;

   public ValueLabel(String text) {
      super(text);
   }

   @Override
   public Object getValue() {
      return value;
   }

   @Override
   public Image getImage() {
      // No image is provided.
      return null;
   }

   /**
    * Editable, active and highlighted state are ignored; these setters do nothing.
    */
   @Override
   public void setEditable(boolean editable) {
   }

   @Override
   public void setActive(boolean enabled) {
   }

   @Override
   public void setHighlighted(boolean highlighted) {
   }

   @Override
   public void setValue(Object o) {
      value = o;
   }

   public static boolean defaultFlag = false;
}
