/*
 * Contract for a UI item that holds an arbitrary value and has highlight, editable and active
 * state and an image.
 */
package obnotia.common;

import java.awt.Image;

public interface ValueItem {

    public Object getValue();

    public void setValue(Object o);

    public void setHighlighted(boolean highlighted);

    public void setEditable(boolean editable);

    public void setActive(boolean enabled);

    public Image getImage();

}
