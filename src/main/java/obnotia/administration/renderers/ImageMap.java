/*
 * Keeps an HTML image map as two index-aligned lists, one of area attribute sets and one of
 * geometric shapes (Polygon, Rectangle or CircleShape), plus a copy of the map's own attributes.
 * addArea goes from a shape to SHAPE and COORDS attributes, while addAttributeSet and
 * rebuildShapes go the other way, parsing COORDS text with parseCoords into shapes. paintShapes
 * draws every stored shape in XOR mode inside the given bounds and records those bounds as offset,
 * which findShapeAt then uses to map a point back onto the untranslated shapes. Removal, lookup
 * and update all find an area by the shape's index, so both lists must stay the same length and
 * order. Many branches depend on the static RenderFlags.flowFlag, and the paths described below
 * assume it is false unless stated.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 * Shape coordinates are stored relative to the image; painting and hit testing shift them by the
 * image bounds only for the length of the call and then shift them back.
 */
class ImageMap {

    /**
     * Compared by identity in paintShapes; the shape held here is outlined in red, and all others
     * in black.
     */
    Shape selectedShape;
    /**
     * Unchanging copy of the map tag's attributes; getName and toString read its NAME entry.
     */
    AttributeSet attributes;
    /**
     * Area attribute sets; the entry at index i describes the shape at index i of shapes.
     */
    Vector attributeSets;
    /**
     * Parallel to attributeSets; rebuildShapes stores null where an area's coordinates could not
     * be turned into a shape.
     */
    Vector shapes;
    /**
     * Bounds from the last paintShapes call; it starts as a zero rectangle, so a hit test made
     * before any painting compares against untranslated coordinates.
     */
    Rectangle offset;
    /**
     * When the selected shape is a polygon, true draws it as an open polyline instead of a closed
     * polygon.
     */
    boolean drawOutline;

    /**
     * Supplies outlineStroke, which is set on the Graphics2D only while a shape is drawn.
     */
    private final RenderFlags renderContext;

    /**
     * The new circle gets this map as its owner; it is not added to shapes until addArea is called
     * with it.
     */
    public CircleShape createCircle(int x, int y, int radius) {
        return new CircleShape(this, x, y, radius);
    }

    /**
     * copyAttributes takes a snapshot, so later changes to the caller's set do not alter the map's
     * name or other tag attributes.
     */
    ImageMap(RenderFlags context, MutableAttributeSet attr) {
        renderContext = context;
        attributeSets = new Vector();
        shapes = new Vector();
        offset = new Rectangle(0, 0, 0, 0);
        attributes = attr.copyAttributes();
    }

    /**
     * Returns null when the map tag had no NAME attribute.
     */
    public String getName() {
        return (String) attributes.getAttribute(HTML.Attribute.NAME);
    }

    /**
     * rebuildShapes clears shapes and parses them again from the attribute sets, so adding one set
     * also re-creates the existing shape objects and breaks identity with any shape a caller still
     * holds.
     */
    public void addAttributeSet(MutableAttributeSet attr) {
        attributeSets.addElement(attr);
        rebuildShapes();
    }

    /**
     * Both lists lose the same index so they stay aligned. indexOf uses equals, so a Rectangle
     * equal in value to an earlier one matches the earlier one; an unknown shape gives -1 and
     * Vector.remove throws ArrayIndexOutOfBoundsException.
     */
    public void removeArea(Shape shape) {
        int index = shapes.indexOf(shape);
        shapes.remove(index);
        attributeSets.remove(index);
    }

    /**
     * An unknown shape gives index -1, and elementAt then throws ArrayIndexOutOfBoundsException.
     */
    public AttributeSet getAreaAttributes(Shape shape) {
        int index = shapes.indexOf(shape);
        return (AttributeSet) attributeSets.elementAt(index);
    }

    /**
     * Copies the link settings from attr onto the existing area set of shape, leaving SHAPE and
     * COORDS untouched. HREF is always overwritten; TARGET and ALT are set when the link has them
     * and removed otherwise, so values from an earlier update do not remain.
     */
    public void updateArea(Shape shape, MutableAttributeSet attr) {
        // A null attr leaves the area unchanged.
        if(attr == null) {
            return;
        }
        // Staging set that holds only the link values found in attr; it stays empty when attr
        // carries no link.
        SimpleAttributeSet linkAttributes = new SimpleAttributeSet();

        AttributeSet anchor = attr;
        // Leaving this block early skips all copying, so the staged HREF, TARGET and ALT stay
        // absent.
        copyLink: {
            if(!RenderFlags.flowFlag) {
                if(anchor == null) {
                    break copyLink;
                }
                // Link attributes are not stored on attr directly but as a nested set under the
                // HTML.Tag.A key.
                anchor = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            }
            Object value = anchor;
            if(!RenderFlags.flowFlag) {
                if(value == null) {
                    // No nested link set means there is nothing to copy.
                    break copyLink;
                }
                // HREF is staged as soon as a link exists, even when its value is missing, while
                // TARGET and ALT are staged only when present.
                linkAttributes.addAttribute(HTML.Attribute.HREF,
                        anchor.getAttribute(HTML.Attribute.HREF));
                value = anchor.getAttribute(HTML.Attribute.TARGET);
            }
            if(!RenderFlags.flowFlag) {
                if(value != null) {
                    linkAttributes.addAttribute(HTML.Attribute.TARGET,
                            anchor.getAttribute(HTML.Attribute.TARGET));
                }
                value = anchor.getAttribute(HTML.Attribute.ALT);
            }
            if(value != null) {
                linkAttributes.addAttribute(HTML.Attribute.ALT, anchor
                        .getAttribute(HTML.Attribute.ALT));
            }
        }

        // The shape must already be in shapes; an unknown shape gives -1, and elementAt throws
        // before anything is changed.
        int index = shapes.indexOf(shape);
        MutableAttributeSet areaAttributes = (MutableAttributeSet) attributeSets
                .elementAt(index);
        // Written in every case, so an area updated from attributes without a link takes the
        // staged HREF lookup result, which is null.
        areaAttributes.addAttribute(HTML.Attribute.HREF, linkAttributes
                .getAttribute(HTML.Attribute.HREF));

        // A staged TARGET replaces the old one; without it the area's TARGET is removed rather
        // than kept from before.
        if(!RenderFlags.flowFlag) {
            if(linkAttributes.getAttribute(HTML.Attribute.TARGET) != null) {
                areaAttributes.addAttribute(HTML.Attribute.TARGET, linkAttributes
                        .getAttribute(HTML.Attribute.TARGET));
                if(RenderFlags.flowFlag) {
                    areaAttributes.removeAttribute(HTML.Attribute.TARGET);
                }
            } else {
                areaAttributes.removeAttribute(HTML.Attribute.TARGET);
            }
        } else {
            linkAttributes.removeAttribute(HTML.Attribute.TARGET);
        }

        // If ALT was staged it is written and the method ends; otherwise the removal below targets
        // the area set, clearing any older ALT.
        MutableAttributeSet altHolder = linkAttributes;
        if(!RenderFlags.flowFlag) {
            if(linkAttributes.getAttribute(HTML.Attribute.ALT) != null) {
                areaAttributes.addAttribute(HTML.Attribute.ALT, linkAttributes
                        .getAttribute(HTML.Attribute.ALT));
                if(!RenderFlags.flowFlag) {
                    return;
                }
            }
            altHolder = areaAttributes;
        }
        altHolder.removeAttribute(HTML.Attribute.ALT);
    }

    /**
     * Builds a fresh area set from the link inside attr, like updateArea, then records the shape's
     * geometry as SHAPE and COORDS and appends set and shape at the same index. A shape that is
     * none of the three known types is appended with only the link attributes.
     */
    public void addArea(Shape shape, MutableAttributeSet attr) {
        // Unlike updateArea, attr is not checked for null, so a null attr goes straight to the
        // nested link lookup.
        SimpleAttributeSet areaAttributes = new SimpleAttributeSet();
        AttributeSet anchor = attr;
        copyLink: {
            if(!RenderFlags.flowFlag) {
                if(anchor == null) {
                    break copyLink;
                }
                anchor = (AttributeSet) attr.getAttribute(HTML.Tag.A);
            }
            Object value = anchor;
            if(!RenderFlags.flowFlag) {
                if(value == null) {
                    break copyLink;
                }
                areaAttributes.addAttribute(HTML.Attribute.HREF,
                        anchor.getAttribute(HTML.Attribute.HREF));
                value = anchor.getAttribute(HTML.Attribute.TARGET);
            }
            if(!RenderFlags.flowFlag) {
                if(value != null) {
                    areaAttributes.addAttribute(HTML.Attribute.TARGET,
                            anchor.getAttribute(HTML.Attribute.TARGET));
                }
                value = anchor.getAttribute(HTML.Attribute.ALT);
            }
            if(value != null) {
                areaAttributes.addAttribute(HTML.Attribute.ALT,
                        anchor.getAttribute(HTML.Attribute.ALT));
            }
        }

        // The type tests run in order Polygon, then CircleShape, then Rectangle; CircleShape comes
        // before Rectangle so that circles take the circle encoding.
        boolean matches = shape instanceof Polygon;
        if(!RenderFlags.flowFlag) {
            if(matches) {
                areaAttributes.addAttribute(HTML.Attribute.SHAPE, decodeString(""));
                String s = "";
                Polygon polygon = (Polygon) shape;
                // Joins the vertices as x then y for each point, with a separator literal only
                // between points; a triangle (0,0), (10,0), (5,8) becomes the values 0 0 10 0 5 8
                // in that order.
                int j = 0;
                while(true) {
                    if(j >= polygon.npoints) {
                        areaAttributes.addAttribute(HTML.Attribute.COORDS, s);
                        break;
                    }
                    if(RenderFlags.flowFlag) {
                        break;
                    }
                    if(j > 0) {
                        s = (new StringBuffer()).append(s).append("").toString();
                    }
                    s = (new StringBuffer()).append(s).append(polygon.xpoints[j])
                            .append("").append(polygon.ypoints[j]).toString();
                    j++;
                    if(RenderFlags.flowFlag) {
                        areaAttributes.addAttribute(HTML.Attribute.COORDS, s);
                        break;
                    }
                }
                if(!RenderFlags.flowFlag) {
                    // Polygons return here with both lists appended together, keeping them
                    // index-aligned.
                    attributeSets.addElement(areaAttributes);
                    shapes.addElement(shape);
                    return;
                }
            }
            matches = shape instanceof CircleShape;
        }

        Shape rectangleShape;
        rectangleArea: {
            if(!RenderFlags.flowFlag) {
                if(matches) {
                    areaAttributes.addAttribute(HTML.Attribute.SHAPE, decodeString(""));
                    Rectangle rectangle = (Rectangle) shape;
                    // A circle is stored as centre and radius taken from its bounding box with
                    // integer division; bounds x=10, y=20, width=30 give centre (25, 35) and
                    // radius 15. The height is not used.
                    String circleCoords = (new StringBuffer()).append(rectangle.x + rectangle.width / 2).append(
                            "").append(rectangle.y + rectangle.height / 2).append("").append(
                            rectangle.width / 2).toString();
                    areaAttributes.addAttribute(HTML.Attribute.COORDS, circleCoords);
                    if(!RenderFlags.flowFlag) {
                        attributeSets.addElement(areaAttributes);
                        shapes.addElement(shape);
                        return;
                    }
                }
                rectangleShape = shape;
                if(RenderFlags.flowFlag) {
                    break rectangleArea;
                }
                matches = rectangleShape instanceof Rectangle;
            }
            // An unrecognised shape type keeps only its link attributes and has no SHAPE or COORDS
            // entry.
            if(!matches) {
                attributeSets.addElement(areaAttributes);
                shapes.addElement(shape);
                return;
            }
            areaAttributes.addAttribute(HTML.Attribute.SHAPE, decodeString(""));
            rectangleShape = shape;
        }
        Rectangle bounds = (Rectangle) rectangleShape;
        // A rectangle is stored as its left, top, right and bottom edges; x=5, y=5, width=10,
        // height=20 gives 5, 5, 15, 25, which rebuildShapes turns back into the same rectangle by
        // subtracting the corners.
        String rectangleCoords = (new StringBuffer()).append(bounds.x).append("").append(bounds.y)
                .append("").append(bounds.x + bounds.width).append("").append(
                        bounds.y + bounds.height).toString();
        areaAttributes.addAttribute(HTML.Attribute.COORDS, rectangleCoords);
        attributeSets.addElement(areaAttributes);
        shapes.addElement(shape);
    }

    /**
     * Serialises the map as text: an opening part with the map NAME, then for the area at index j
     * its SHAPE and HREF, any ALT and TARGET, and its coordinates in the same layout addArea
     * writes, then a closing literal.
     */
    public String toString() {
        String s = (new StringBuffer()).append(decodeString("")).append(
                attributes.getAttribute(HTML.Attribute.NAME)).append(decodeString("")).toString();
        int j = 0;
        while(true) {
            int position = j;
            areas: while(true) {
                if(position < attributeSets.size()) {
                    // Reads the area set by j while the bound check uses position; the two are
                    // equal when an area starts.
                    AttributeSet attr = (AttributeSet) attributeSets.elementAt(j);
                    s = (new StringBuffer()).append(s).append(decodeString("")).append(
                            attr.getAttribute(HTML.Attribute.SHAPE)).append(decodeString("")).append(
                            attr.getAttribute(HTML.Attribute.HREF)).append(decodeString("")).toString();
                    if(RenderFlags.flowFlag) {
                        return s;
                    }
                    Object entry = shapes;
                    shapeCoords: {
                        if(!RenderFlags.flowFlag) {
                            // With fewer shapes than attribute sets, the area's ALT, TARGET and
                            // coordinates are left out.
                            if(((Vector) entry).size() <= j) {
                                break shapeCoords;
                            }
                            entry = shapes.elementAt(j);
                        }
                        Shape shape = (Shape) entry;
                        Object value = attr.getAttribute(HTML.Attribute.ALT);
                        if(!RenderFlags.flowFlag) {
                            if(value != null) {
                                s = (new StringBuffer()).append(s).append(decodeString("")).append(
                                        attr.getAttribute(HTML.Attribute.ALT).toString()).append(
                                        decodeString("")).toString();
                            }
                            value = attr.getAttribute(HTML.Attribute.TARGET);
                        }
                        if(value != null) {
                            s = (new StringBuffer()).append(s).append(decodeString("")).append(
                                    attr.getAttribute(HTML.Attribute.TARGET).toString()).append(
                                    decodeString("")).toString();
                        }
                        // Coordinates start from a literal prefix and are then appended in the
                        // polygon, circle or rectangle form chosen by the shape's type.
                        String coords = decodeString("");
                        boolean matches = shape instanceof Polygon;
                        coordsDone: {
                            if(!RenderFlags.flowFlag) {
                                if(matches) {
                                    Polygon polygon = (Polygon) shape;
                                    int k1 = 0;
                                    while(k1 < polygon.npoints) {
                                        position = k1;
                                        if(RenderFlags.flowFlag) {
                                            continue areas;
                                        }
                                        if(position > 0) {
                                            coords = (new StringBuffer()).append(coords).append("").toString();
                                        }
                                        coords = (new StringBuffer()).append(coords).append(polygon.xpoints[k1])
                                                .append("").append(polygon.ypoints[k1]).toString();
                                        k1++;
                                        if(RenderFlags.flowFlag) {
                                            break;
                                        }
                                    }
                                    if(!RenderFlags.flowFlag) {
                                        break coordsDone;
                                    }
                                }
                                // Like addArea, circles are tested before rectangles and are
                                // written as centre x, centre y and radius.
                                matches = shape instanceof CircleShape;
                            }
                            Shape rectangleShape;
                            rectangleCoords: {
                                if(!RenderFlags.flowFlag) {
                                    if(matches) {
                                        Rectangle rectangle = (Rectangle) shape;
                                        coords = (new StringBuffer()).append(coords).append(
                                                rectangle.x + rectangle.width / 2).append("").append(
                                                rectangle.y + rectangle.height / 2).append("").append(
                                                rectangle.width / 2).toString();
                                        if(!RenderFlags.flowFlag) {
                                            break coordsDone;
                                        }
                                    }
                                    rectangleShape = shape;
                                    if(RenderFlags.flowFlag) {
                                        break rectangleCoords;
                                    }
                                    matches = rectangleShape instanceof Rectangle;
                                }
                                if(!matches) {
                                    // A shape of unknown type, or a null placeholder, adds only
                                    // the prefix and suffix with no numbers.
                                    break coordsDone;
                                }
                                rectangleShape = shape;
                            }
                            Rectangle rectangle = (Rectangle) rectangleShape;
                            coords = (new StringBuffer()).append(coords).append(rectangle.x).append("")
                                    .append(rectangle.y).append("").append(rectangle.x + rectangle.width)
                                    .append("").append(rectangle.y + rectangle.height).toString();
                        }
                        String area = (new StringBuffer()).append(coords).append("").toString();
                        s = (new StringBuffer()).append(s).append(area).append(decodeString("")).toString();
                    }
                    j++;
                    if(!RenderFlags.flowFlag) {
                        break;
                    }
                }
                // The closing literal is appended once after the area loop ends.
                s = (new StringBuffer()).append(s).append(decodeString("")).toString();
                return s;
            }
        }
    }

    /**
     * Throws away the current shapes and re-creates them from the SHAPE and COORDS entries of the
     * attribute sets, walking them by index j. Each SHAPE name is compared, ignoring case, against
     * three literals in turn to build a Polygon, a Rectangle or a CircleShape.
     */
    public void rebuildShapes() {
        // Clearing first means the size check below can tell whether area j produced a shape,
        // since shapes then has exactly j entries before area j.
        shapes.removeAllElements();
        int j = 0;
        while(true) {
            int position = j;
            areas: while(true) {
                if(position < attributeSets.size()) {
                    AttributeSet attr = (AttributeSet) attributeSets.elementAt(j);
                    Object shapeName = attr.getAttribute(HTML.Attribute.SHAPE);
                    // COORDS may be absent or unparsable, and in that case the area falls through
                    // to the null placeholder.
                    Object coords = attr.getAttribute(HTML.Attribute.COORDS);
                    if(!RenderFlags.flowFlag) {
                        buildShape: {
                            if(coords != null) {
                                int[] values = parseCoords(coords);
                                if(values == null) {
                                    break buildShape;
                                }
                                Object name = shapeName;
                                if(!RenderFlags.flowFlag) {
                                    if(name != null) {
                                        name = shapeName.toString();
                                        if(!RenderFlags.flowFlag) {
                                            if(((String) name).equalsIgnoreCase(decodeString(""))) {
                                                // Pairs of values make the vertices, so six values
                                                // give three points; with an odd count the arrays
                                                // are sized for the rounded-down number of pairs.
                                                int k = values.length / 2;
                                                int[] xs = new int[k];
                                                int[] ys = new int[k];
                                                int xCount = 0;
                                                int yCount = 0;
                                                int i2 = 0;
                                                // even entries are x values, odd entries y values
                                                while(i2 < values.length) {
                                                    position = i2 % 2;
                                                    if(RenderFlags.flowFlag) {
                                                        continue areas;
                                                    }
                                                    if(position == 0) {
                                                        xs[xCount] = values[i2];
                                                        xCount++;
                                                        if(RenderFlags.flowFlag) {
                                                            ys[yCount] = values[i2];
                                                            yCount++;
                                                        }
                                                    } else {
                                                        ys[yCount] = values[i2];
                                                        yCount++;
                                                    }
                                                    i2++;
                                                    if(RenderFlags.flowFlag) {
                                                        break;
                                                    }
                                                }
                                                // The polygon uses all k points from the separated x
                                                // and y arrays.
                                                Polygon polygon = new Polygon(xs, ys, k);
                                                shapes.addElement(polygon);
                                                if(!RenderFlags.flowFlag) {
                                                    break buildShape;
                                                }
                                            }
                                            name = shapeName;
                                        }
                                    } else {
                                        name = shapeName;
                                    }
                                }
                                if(!RenderFlags.flowFlag) {
                                    if(name != null) {
                                        name = shapeName.toString();
                                        if(!RenderFlags.flowFlag) {
                                            if(((String) name).equalsIgnoreCase(decodeString(""))) {
                                                // Needs at least four values, taken as two corner
                                                // points; 5, 5, 15, 25 gives a rectangle at (5, 5)
                                                // with width 10 and height 20. Fewer values throw
                                                // ArrayIndexOutOfBoundsException.
                                                Rectangle rectangle = new Rectangle(values[0], values[1],
                                                        values[2] - values[0], values[3] - values[1]);
                                                shapes.addElement(rectangle);
                                                if(!RenderFlags.flowFlag) {
                                                    break buildShape;
                                                }
                                            }
                                            name = shapeName;
                                        }
                                    } else {
                                        name = shapeName;
                                    }
                                }
                                if(!RenderFlags.flowFlag) {
                                    // With no SHAPE name, no shape is built and the area gets the
                                    // null placeholder.
                                    if(name == null) {
                                        break buildShape;
                                    }
                                    name = shapeName;
                                }
                                if(name.toString().equalsIgnoreCase(decodeString(""))) {
                                    // Needs at least three values, read as centre x, centre y and
                                    // radius, the order addArea writes for circles.
                                    CircleShape circle = new CircleShape(this, values[0], values[1], values[2]);
                                    shapes.addElement(circle);
                                }
                            }
                        }
                        // an area without a shape keeps its place, so that shapes match the attribute sets
                        if(shapes.size() <= j) {
                            // Appends null only when this area added nothing, so shapes.size()
                            // stays j+1 after area j.
                            shapes.addElement(null);
                        }
                        j++;
                    }
                    if(!RenderFlags.flowFlag) {
                        break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns the first stored shape, in list order, that contains the point (x, y) given in
     * painted coordinates, or null. Polygons and rectangles are shifted by offset for the test and
     * shifted back on both hit and miss, so their stored coordinates are unchanged when the method
     * returns.
     */
    public Shape findShapeAt(int x, int y) {
        int j = 0;
        while(j < shapes.size()) {
            // Entries can be null placeholders from rebuildShapes, and the null check in the
            // contains test below rules them out.
            Shape shape = (Shape) shapes.elementAt(j);
            boolean matches = shape instanceof Polygon;
            // shapes are stored untranslated, so move them by the offset before testing
            hitTest: {
                if(!RenderFlags.flowFlag) {
                    if(matches) {
                        ((Polygon) shape).translate(offset.x, offset.y);
                        if(!RenderFlags.flowFlag) {
                            // Polygons are tested right after their shift and skip the rectangle
                            // branch.
                            matches = shape.contains(x, y);
                            break hitTest;
                        }
                    }
                    matches = shape instanceof Rectangle;
                }
                if(!RenderFlags.flowFlag) {
                    if(matches) {
                        ((Rectangle) shape).translate(offset.x, offset.y);
                    }
                    // A null entry never matches, so placeholders cannot be returned.
                    matches = shape != null && shape.contains(x, y);
                }
            }
            if(!RenderFlags.flowFlag) {
                // On a hit the shift is undone before returning, because the returned object is
                // the stored shape itself.
                if(matches) {
                    boolean typeMatches = shape instanceof Polygon;
                    if(!RenderFlags.flowFlag) {
                        if(typeMatches) {
                            ((Polygon) shape).translate(-offset.x, -offset.y);
                            if(!RenderFlags.flowFlag) {
                                return shape;
                            }
                        }
                        if(RenderFlags.flowFlag) {
                            return shape;
                        }
                        typeMatches = shape instanceof Rectangle;
                    }
                    if(typeMatches) {
                        ((Rectangle) shape).translate(-offset.x, -offset.y);
                    }
                    return shape;
                }
                matches = shape instanceof Polygon;
            }
            // On a miss the same reverse shift restores the shape before moving on to the next
            // index.
            restore: {
                if(!RenderFlags.flowFlag) {
                    if(matches) {
                        ((Polygon) shape).translate(-offset.x, -offset.y);
                        if(!RenderFlags.flowFlag) {
                            break restore;
                        }
                    }
                    if(RenderFlags.flowFlag) {
                        ((Rectangle) shape).translate(-offset.x, -offset.y);
                        break restore;
                    }
                    matches = shape instanceof Rectangle;
                }
                if(matches) {
                    ((Rectangle) shape).translate(-offset.x, -offset.y);
                }
            }
            j++;
            if(RenderFlags.flowFlag) {
                break;
            }
        }

        // Reached when no shape contains the point, including when shapes is empty.
        return null;
    }

    /**
     * Records bounds as offset for later hit tests, then draws every non-null shape shifted into
     * bounds. Drawing uses XOR mode against white, so drawing the same outline again at the same
     * place erases it. graphics must be a Graphics2D, because the stroke is saved, replaced and
     * restored through that cast.
     */
    public void paintShapes(Graphics graphics, Rectangle bounds, Rectangle clip) {
        // Stores the caller's Rectangle itself, not a copy, so later changes to that object also
        // move findShapeAt's hit area.
        offset = bounds;
        int i1 = 0;
        while(i1 < shapes.size()) {
            Shape shape = (Shape) shapes.elementAt(i1);
            Shape current = shape;
            paint: {
                if(!RenderFlags.flowFlag) {
                    if(current != null) {
                        current = shape;
                        if(!RenderFlags.flowFlag) {
                            if(current instanceof Polygon) {
                                Polygon polygon = (Polygon) shape;
                                // Point count is read before translating; translate only shifts
                                // the points and keeps their number.
                                int pointCount = polygon.npoints;
                                // Translating the stored polygon in place avoids a copy; it is
                                // shifted back once its outline and handles are drawn.
                                polygon.translate(bounds.x, bounds.y);
                                int[] xpoints = polygon.xpoints;
                                int[] ypoints = polygon.ypoints;
                                // The stroke is saved so the caller's graphics state is restored
                                // after the outline is drawn with outlineStroke.
                                Stroke stroke = ((Graphics2D) graphics).getStroke();
                                ((Graphics2D) graphics).setStroke(renderContext.outlineStroke);
                                graphics.setXORMode(Color.white);
                                outline: {
                                    if(!RenderFlags.flowFlag) {
                                        if(polygon == selectedShape) {
                                            graphics.setColor(Color.red);
                                            if(!RenderFlags.flowFlag) {
                                                if(drawOutline) {
                                                    // An open polyline leaves the edge between the last
                                                    // and first vertex undrawn.
                                                    graphics.drawPolyline(polygon.xpoints, polygon.ypoints,
                                                            polygon.npoints);
                                                    if(!RenderFlags.flowFlag) {
                                                        break outline;
                                                    }
                                                }
                                                graphics.drawPolygon(polygon);
                                            }
                                            if(RenderFlags.flowFlag) {
                                                graphics.setColor(Color.black);
                                                graphics.drawPolygon(polygon);
                                            }
                                        } else {
                                            graphics.setColor(Color.black);
                                            graphics.drawPolygon(polygon);
                                        }
                                    } else {
                                        graphics.drawPolygon(polygon);
                                    }
                                }
                                int l1 = 0;
                                while(true) {
                                    if(l1 < pointCount) {
                                        // Each vertex gets a 4 by 4 handle square centred on it; a
                                        // vertex at (10, 10) gives a square from 8 to 12 on both
                                        // axes.
                                        graphics.drawRect(xpoints[l1] - 2, ypoints[l1] - 2, 4, 4);
                                        l1++;
                                        if(!RenderFlags.flowFlag) {
                                            if(!RenderFlags.flowFlag) {
                                                continue;
                                            }
                                            graphics.setPaintMode();
                                            polygon.translate(-bounds.x, -bounds.y);
                                            ((Graphics2D) graphics).setStroke(stroke);
                                        }
                                    } else {
                                        // Once all handles are drawn, paint mode, the polygon's
                                        // position and the saved stroke are restored in that
                                        // order.
                                        graphics.setPaintMode();
                                        polygon.translate(-bounds.x, -bounds.y);
                                        ((Graphics2D) graphics).setStroke(stroke);
                                    }
                                    if(RenderFlags.flowFlag) {
                                        break;
                                    }
                                    break paint;
                                }
                            }
                            current = shape;
                        }
                    } else {
                        current = shape;
                    }
                }
                if(!RenderFlags.flowFlag) {
                    if(current != null) {
                        current = shape;
                        if(!RenderFlags.flowFlag) {
                            if(current instanceof CircleShape) {
                                Stroke stroke = ((Graphics2D) graphics).getStroke();
                                ((Graphics2D) graphics).setStroke(renderContext.outlineStroke);
                                graphics.setXORMode(Color.white);
                                // The circle's geometry is taken from its bounding rectangle,
                                // which is shifted into bounds only for drawing.
                                Rectangle circleBounds = (Rectangle) shape;
                                circleColor: {
                                    if(!RenderFlags.flowFlag) {
                                        if(circleBounds != selectedShape) {
                                            graphics.setColor(Color.black);
                                            break circleColor;
                                        }
                                        graphics.setColor(Color.red);
                                    }
                                    if(RenderFlags.flowFlag) {
                                        graphics.setColor(Color.black);
                                    }
                                }
                                circleBounds.translate(bounds.x, bounds.y);
                                // The oval fills the bounding box, so with equal width and height
                                // it is a circle of radius width/2.
                                graphics.drawOval(circleBounds.x, circleBounds.y, circleBounds.width, circleBounds.height);
                                int[] corner = new int[2];
                                corner[0] = circleBounds.x;
                                corner[1] = circleBounds.y;
                                int width = circleBounds.width;
                                int height = circleBounds.height;
                                // Handle squares sit on the four corners of the bounding box
                                // rather than on the circle itself.
                                graphics.drawRect(corner[0] - 2, corner[1] - 2, 4, 4);
                                graphics.drawRect((corner[0] - 2) + width, corner[1] - 2, 4, 4);
                                graphics.drawRect((corner[0] - 2) + width, (corner[1] - 2) + height, 4, 4);
                                graphics.drawRect(corner[0] - 2, (corner[1] - 2) + height, 4, 4);
                                // Shift back before leaving so stored coordinates stay relative to
                                // the image.
                                circleBounds.translate(-bounds.x, -bounds.y);
                                graphics.setPaintMode();
                                ((Graphics2D) graphics).setStroke(stroke);
                                if(!RenderFlags.flowFlag) {
                                    break paint;
                                }
                            }
                            current = shape;
                        }
                    } else {
                        current = shape;
                    }
                }
                if(!RenderFlags.flowFlag) {
                    // Null placeholders are skipped without drawing.
                    if(current == null) {
                        break paint;
                    }
                    current = shape;
                }

                if(current instanceof Rectangle) {
                    Stroke stroke = ((Graphics2D) graphics).getStroke();
                    ((Graphics2D) graphics).setStroke(renderContext.outlineStroke);
                    graphics.setXORMode(Color.white);
                    Rectangle rectangle = (Rectangle) shape;
                    // Same colour rule as polygons: red for the selected shape, black otherwise.
                    rectangleColor: {
                        if(!RenderFlags.flowFlag) {
                            if(rectangle != selectedShape) {
                                graphics.setColor(Color.black);
                                break rectangleColor;
                            }
                            graphics.setColor(Color.red);
                        }
                        if(RenderFlags.flowFlag) {
                            graphics.setColor(Color.black);
                        }
                    }
                    rectangle.translate(bounds.x, bounds.y);
                    graphics.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
                    int[] corner = new int[2];
                    corner[0] = rectangle.x;
                    corner[1] = rectangle.y;
                    int width = rectangle.width;
                    int height = rectangle.height;
                    // Four corner handles, each a 4 by 4 square centred on a corner; a rectangle
                    // at (0, 0) of size 10 by 20 gets handles centred on (0,0), (10,0), (10,20)
                    // and (0,20).
                    graphics.drawRect(corner[0] - 2, corner[1] - 2, 4, 4);
                    graphics.drawRect((corner[0] - 2) + width, corner[1] - 2, 4, 4);
                    graphics.drawRect((corner[0] - 2) + width, (corner[1] - 2) + height, 4, 4);
                    graphics.drawRect(corner[0] - 2, (corner[1] - 2) + height, 4, 4);
                    // Restores the stored rectangle, the paint mode and the stroke before the next
                    // shape.
                    rectangle.translate(-bounds.x, -bounds.y);
                    graphics.setPaintMode();
                    ((Graphics2D) graphics).setStroke(stroke);
                }
            }
            i1++;
            if(RenderFlags.flowFlag) {
                break;
            }
        }
    }

    /**
     * Turns COORDS text into an int array, or returns null for null input, a value that is not a
     * String, or any token that is not an integer. Tokens are split on a delimiter literal and
     * parsed in order, and the array is trimmed to the number of values read.
     */
    int[] parseCoords(Object value) {
        Object checked = value;
        if(!RenderFlags.flowFlag) {
            if(checked == null) {
                return null;
            }
            checked = value;
        }

        if(checked instanceof String) {
            // The delimiter string lists every character that separates tokens, as StringTokenizer
            // treats each one as a separator on its own.
            StringTokenizer tokenizer = new StringTokenizer((String) value, decodeString(""));
            int[] values = null;
            int count = 0;
            int state;
            while(true) {
                if(tokenizer.hasMoreElements()) {
                    String s = tokenizer.nextToken();
                    state = s.endsWith("") ? 1 : 0;
                    if(RenderFlags.flowFlag) {
                        break;
                    }
                    // a token carrying the suffix is stored negated
                    int sign;
                    if(!RenderFlags.flowFlag) {
                        if(state != 0) {
                            sign = -1;
                            // The suffix is dropped before parsing, and the sign multiplies the
                            // parsed number.
                            s = s.substring(0, s.length() - 1);
                            if(RenderFlags.flowFlag) {
                                state = 1;
                                sign = state;
                            }
                        } else {
                            state = 1;
                            sign = state;
                        }
                    } else {
                        sign = state;
                    }
                    try {
                        // Any token that does not parse makes the whole value unusable; the catch
                        // below returns null, not a partial array.
                        int number = Integer.parseInt(s);
                        int[] current = values;
                        store: {
                            grow: {
                                if(!RenderFlags.flowFlag) {
                                    if(current != null) {
                                        break grow;
                                    }
                                    // Storage starts at four ints, enough for one rectangle, on
                                    // the first number.
                                    current = new int[4];
                                }
                                values = current;
                                if(!RenderFlags.flowFlag) {
                                    break store;
                                }
                            }
                            int size = count;
                            int length = values.length;
                            int[] grown;
                            if(!RenderFlags.flowFlag) {
                                // A full array doubles its size; six values grow it from 4 to 8 on
                                // the fifth value and are then trimmed to 6.
                                if(size == length) {
                                    size = values.length;
                                    length = 2;
                                    grown = new int[size * length];
                                    System.arraycopy(values, 0, grown, 0, values.length);
                                    values = grown;
                                }
                            } else {
                                grown = new int[size * length];
                                System.arraycopy(values, 0, grown, 0, values.length);
                                values = grown;
                            }
                        }
                        // count holds the number of values stored and is the next free slot.
                        values[count++] = number * sign;
                    } catch(NumberFormatException _ex) {
                        return null;
                    }
                    if(!RenderFlags.flowFlag) {
                        continue;
                    }
                }
                state = count;
                break;
            }
            if(!RenderFlags.flowFlag) {
                // No tokens means no array was ever allocated, so the result is null.
                if(state <= 0) {
                    return values;
                }
                state = count;
            }
            if(!RenderFlags.flowFlag) {
                // An array that is exactly full is returned without copying.
                if(state == values.length) {
                    return values;
                }
                state = count;
            }
            // Trims spare capacity so callers can use values.length as the number of coordinates.
            int[] trimmed = new int[state];
            System.arraycopy(values, 0, trimmed, 0, count);
            values = trimmed;
            return values;
        }
        return null;
    }

    // XORs every character with a repeating five-character key
    private static String decodeString(String s) {
        char[] c = s.toCharArray();
        int i = 0;
        while (i < c.length) {
            // XOR with the same key character at the same position undoes itself, so one call
            // reverses another.
            c[i] = (char) (c[i] ^ "#=:Dk".charAt(i % 5));
            i++;
        }

        return new String(c);
    }

}
