/*
 * Builds the whole outline once in the constructor, clockwise from the end of the top left curve:
 * each straight edge is followed by a cubic curve round the next corner, and closePath ends it.
 * Negative sizes become 0, which also clamps every radius to 0.
 */
package obnotia.administration.renderers;

import java.awt.geom.Path2D;

/**
 * A rectangle with rounded corners where every corner has its own horizontal and vertical radius.
 * The radius arrays hold the corners in the order bottom left, bottom right, top right, top left.
 */
class RoundRectShape extends Path2D.Double {

    // distance of the Bezier control points that approximate a quarter ellipse
    private static final double CONTROL = 0.5522847498307933;

    RoundRectShape(int x, int y, int width, int height, double[] horizontal, double[] vertical) {
        double w = Math.max(0, width);
        double h = Math.max(0, height);
        double blx = radius(horizontal, 0, w), bly = radius(vertical, 0, h);
        double brx = radius(horizontal, 1, w), bry = radius(vertical, 1, h);
        double trx = radius(horizontal, 2, w), tryy = radius(vertical, 2, h);
        double tlx = radius(horizontal, 3, w), tly = radius(vertical, 3, h);
        double right = x + w;
        double bottom = y + h;

        moveTo(x + tlx, y);
        lineTo(right - trx, y);
        curveTo(right - trx + trx * CONTROL, y, right, y + tryy - tryy * CONTROL, right, y + tryy);
        lineTo(right, bottom - bry);
        curveTo(right, bottom - bry + bry * CONTROL, right - brx + brx * CONTROL, bottom, right - brx, bottom);
        lineTo(x + blx, bottom);
        curveTo(x + blx - blx * CONTROL, bottom, x, bottom - bly + bly * CONTROL, x, bottom - bly);
        lineTo(x, y + tly);
        curveTo(x, y + tly - tly * CONTROL, x + tlx - tlx * CONTROL, y, x + tlx, y);
        closePath();
    }

    /**
     * The radius of one corner, kept between 0 and half the side it lies on.
     */
    private static double radius(double[] radii, int corner, double side) {
        if (radii == null || corner >= radii.length) {
            return 0;
        }
        // A null array or one too short gives 0, a square corner; e.g. on a side of 40 a radius of
        // 30 becomes 20 and -5 becomes 0, so the two curves on one side never overlap.
        return Math.max(0, Math.min(radii[corner], side / 2));
    }
}
