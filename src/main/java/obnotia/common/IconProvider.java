package obnotia.common;

import java.awt.Image;

/**
 * Interface for objects which provide an image.
 */
public interface IconProvider {
    public Image getImage();

}
