package obnotia.administration.renderers;

import java.awt.Rectangle;

/**
 * A circular area of an image map. The rectangle is the bounding box of the circle, so the centre is
 * at x + width / 2, y + height / 2 and the radius is width / 2.
 */
class CircleShape extends Rectangle {

    private final ImageMap owner;

    CircleShape(ImageMap owner, int centerX, int centerY, int radius) {
        super(centerX - radius, centerY - radius, 2 * radius, 2 * radius);
        this.owner = owner;
    }

    /**
     * Tells whether the point lies inside the circle.
     */
    public boolean contains(int px, int py) {
        return contains((double) px, (double) py);
    }

    public boolean contains(double px, double py) {
        double radius = width / 2.0;
        double dx = px - (x + radius);
        double dy = py - (y + height / 2.0);
        return dx * dx + dy * dy <= radius * radius;
    }
}
