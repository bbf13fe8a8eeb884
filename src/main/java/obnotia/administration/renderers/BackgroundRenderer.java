/*
 * Paints the background of a Swing text View from its CSS attributes: a fill color, an optional
 * image that is placed, scaled or tiled according to repeat, position and size settings, rounded
 * corner values and an offset, faded shadow. The constructor parses the background shorthand and
 * the background-color attribute into string fields, turns the color text into backgroundColor,
 * loads the image and keeps the attribute set that the paint methods read later. paintBackground
 * and paintBackgroundRect are the painting entry points; each first checks whether the image
 * source changed and reloads it if so, then fills and draws inside clips narrowed to the box.
 * Loaded images are shared through a static cache keyed by their source text, and refresh asks the
 * view to redo its layout on the event dispatch thread.
 */
package obnotia.administration.renderers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

/**
 * Holds the parsed background state of the view passed to the constructor; the paint methods reuse
 * the cached color, image and tiled copy across calls and rebuild the image only when its source
 * changes.
 */
public class BackgroundRenderer {

    /**
     * Position-like tokens from the shorthand, joined with single spaces and trimmed; when not
     * empty, paintBackground uses them instead of the background-position attribute.
     */
    String extraTokens = "";
    /**
     * Lower-cased repeat keyword taken from the shorthand; when set, paintBackground prefers it
     * over the background-repeat attribute.
     */
    String repeatMode = "";
    String imageSize = "";
    /**
     * Raw color text gathered by parseBackground and then parseBackgroundColor; only the
     * constructor turns it into backgroundColor.
     */
    String colorText = "";
    /**
     * Image reference cut out of the shorthand, from its start marker through the closing
     * character; getBackgroundSource prefers it over the attribute values, and getImageIcon loads
     * it when no attribute supplies an image.
     */
    String imageUrl = "";
    String attachment = "";
    /**
     * The view being painted: its element decides the BODY handling, its container is the image
     * observer and the anchor for the scroll pane lookup, and its document supplies the style
     * sheet when the shorthand is parsed again.
     */
    View htmlView;
    /**
     * Assigned only at the end of the constructor, after the image load; getBackgroundSource and
     * the paint methods read it, so they must not run before construction finishes.
     */
    AttributeSet attributes;
    /**
     * Its base URL resolves relative image references in loadImageIcon.
     */
    StyleSheet styleSheet;
    /**
     * Fill color for the box; null means no fill, which happens when no color was parsed, when
     * Color rejected the components, or when one constructor branch clears it.
     */
    public Color backgroundColor;
    /**
     * Current image; the paint methods may swap its image for a scaled or pre-tiled copy, and they
     * set it to null before reloading when the source changes.
     */
    ImageIcon backgroundIcon;
    /**
     * Scaled or pre-tiled copy built while painting; a non-null value stops the small-image
     * pre-tiling from running again, and it is cleared when the source changes.
     */
    java.awt.image.BufferedImage tiledImage;
    /**
     * Source text last passed to loadImageIcon past its cache, null and prefix checks; compared by
     * reference with getBackgroundSource to detect a changed image.
     */
    Object imageKey;

    // XOR-decodes an obfuscated string literal
    private static String decodeString(String encoded) {
        // Each character is XORed with one of five fixed keys chosen by its index modulo 5, so
        // index 7 uses the third key; the result has the same length as the input, and applying
        // the method twice gives the input back.
        final char[] ca = encoded.toCharArray();
        final int length = ca.length;
        for (int i = 0; i < length; i++) {
            final char c = ca[i];
            int n;
            switch (i % 5) {
                case 0: {
                    n = 30;
                    break;
                }
                case 1: {
                    n = 27;
                    break;
                }
                case 2: {
                    n = 126;
                    break;
                }
                case 3: {
                    n = 59;
                    break;
                }
                default: {
                    n = 122;
                    break;
                }
            }
            ca[i] = (char)(c ^ n);
        }
        return new String(ca);
    }

    /**
     * Order matters: parseBackground fills colorText from the shorthand first and
     * parseBackgroundColor then overwrites it from a separate color attribute, so the dedicated
     * attribute wins. The color text is then read by one of three prefix branches or by the style
     * sheet, the image is loaded as a side effect of getImageIcon, and the attribute set is kept
     * for painting.
     */
    public BackgroundRenderer(AttributeSet a, StyleSheet ss, View v) {

        htmlView = v;
        styleSheet = ss;
        parseBackground(a, ss);
        parseBackgroundColor(a, ss);
        if (!colorText.equals("")) {
            if (colorText.startsWith(decodeString(""))) {
                // The components are the text between a five-character prefix and the final
                // character; for a value 20 characters long that is characters 5 through 18.
                final String s = colorText.substring(5, colorText.length() - 1);
                if (!s.trim().equals("") && !s.trim().equals(decodeString(""))) {
                    final StringTokenizer st = new StringTokenizer(s, "");
                    // Exactly four components are required; any other count leaves backgroundColor
                    // untouched by this branch. Each value above 1 is divided by 255, so 128
                    // becomes about 0.502, while 0.5 stays a fraction and 1 means full intensity;
                    // a token that fails to parse leaves 0 in its slot.
                    final float[] f = new float[4];
                    int i = 0;
                    if (st.countTokens() == 4) {
                        while (st.hasMoreTokens()) {
                            try {
                                f[i] = Float.parseFloat(st.nextToken().trim());
                                if (f[i] > 1.0f) {
                                    f[i] /= 255.0f;
                                }
                            }
                            catch (Throwable t) {
                                t.printStackTrace();
                            }
                            ++i;
                        }
                        try {
                            // Color rejects components outside 0 to 1, for example a negative
                            // value or one above 255; the error is printed and backgroundColor
                            // stays null.
                            backgroundColor = new Color(f[0], f[1], f[2], f[3]);
                        }
                        catch (Throwable t2) {
                            t2.printStackTrace();
                        }
                    }
                }
                // This branch returns early, so the image load and the storing of the attribute
                // set are repeated here instead of reaching the end of the constructor.
                this.getImageIcon(a);
                attributes = a;
                return;
            }
            if (colorText.startsWith(decodeString(""))) {
                // Same scheme with a four-character prefix and exactly three components, producing
                // an opaque color.
                final String s = colorText.substring(4, colorText.length() - 1);
                if (!s.trim().equals("") && !s.trim().equals(decodeString(""))) {
                    final StringTokenizer st = new StringTokenizer(s, "");
                    final float[] f = new float[3];
                    int i = 0;
                    if (st.countTokens() == 3) {
                        while (st.hasMoreTokens()) {
                            try {
                                f[i] = Float.parseFloat(st.nextToken().trim());
                                if (f[i] > 1.0f) {
                                    f[i] /= 255.0f;
                                }
                            }
                            catch (Throwable t3) {
                                t3.printStackTrace();
                            }
                            ++i;
                        }
                        try {
                            backgroundColor = new Color(f[0], f[1], f[2]);
                        }
                        catch (Throwable t4) {
                            t4.printStackTrace();
                        }
                    }
                }
                this.getImageIcon(a);
                attributes = a;
                return;
            }
            if (colorText.startsWith(decodeString(""))) {
                // This prefix clears the fill entirely, leaving only the image to paint.
                backgroundColor = null;
                this.getImageIcon(a);
                attributes = a;
                return;
            }
            // Any other text goes to the style sheet's color parser, which may return null for
            // text it does not recognise.
            backgroundColor = ss.stringToColor(colorText);
        }
        else {
            // No color text was collected, so the style sheet's own background lookup for the
            // attribute set decides the fill.
            backgroundColor = ss.getBackground(a);
        }
        this.getImageIcon(a);
        attributes = a;
    }

    /**
     * Called from the constructor and again on every paintBackground call; it resets the parsed
     * fields first so values from an earlier parse never carry into the new one. The attribute
     * under ExtendedCssProperty.BACKGROUND_URL is preferred over the standard background
     * shorthand, and nothing is parsed when neither is present.
     */
    void parseBackground(final AttributeSet a, final StyleSheet ss) {
        extraTokens = "";
        repeatMode = "";
        imageSize = "";
        colorText = "";
        imageUrl = "";
        attachment = "";
        Object attr = a.getAttribute(ExtendedCssProperty.BACKGROUND_URL);
        if (attr == null) {
            attr = a.getAttribute(CSS.Attribute.BACKGROUND);
        }
        if (attr == null) {
            return;
        }
        String s = attr.toString();
        if (s == null) {
            return;
        }
        s = attr.toString();
        // One substring is deleted from the whole value before parsing.
        s = CssLayoutUtil.replace(s, decodeString(""), "");
        // When the first marker is present, the value is cut at a closing marker found after one
        // of two start markers, or at the first marker itself if neither start marker occurs;
        // everything after the cut is ignored below.
        int idx = s.indexOf("");
        if (idx != -1) {
            idx = s.indexOf(decodeString(""));
            if (idx == -1) {
                idx = s.indexOf(decodeString(""));
            }
            if (idx != -1) {
                final int sidx = s.indexOf("", s.indexOf("", idx));
                if (sidx != -1) {
                    s = s.substring(0, sidx);
                }
            }
            else {
                idx = s.indexOf("");
                if (idx != -1) {
                    s = s.substring(0, idx);
                }
            }
        }
        // Two color-function patterns are searched in turn; each match is cut out from its start
        // through the next closing character and removed from the text, so a second match
        // overrides the first and spaces inside the function never split it into tokens below.
        idx = s.indexOf(decodeString(""));
        if (idx != -1) {
            colorText = s.substring(s.indexOf(decodeString("")), s.indexOf("", s.indexOf(decodeString(""))) + 1);
            s = CssLayoutUtil.replace(s, colorText, "");
        }
        idx = s.indexOf(decodeString(""));
        if (idx != -1) {
            colorText = s.substring(s.indexOf(decodeString("")), s.indexOf("", s.indexOf(decodeString(""))) + 1);
            s = CssLayoutUtil.replace(s, colorText, "");
        }
        // The image reference is cut out whole in the same way, so a reference containing spaces
        // is not broken apart by the space tokenizer.
        idx = s.indexOf(decodeString(""));
        if (idx != -1) {
            imageUrl = s.substring(s.indexOf(decodeString("")), s.indexOf("", s.indexOf(decodeString(""))) + 1);
            s = CssLayoutUtil.replace(s, imageUrl, "");
        }
        // Remaining tokens are split on spaces and classified in order: skipped kinds, color,
        // repeat keyword, position-like value, attachment keyword; a token matching none of these
        // is ignored.
        final StringTokenizer st = new StringTokenizer(s, " ");
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            boolean b;
            if (t.startsWith(decodeString(""))) {
                b = t.toLowerCase().startsWith(decodeString(""));
            }
            else if (t.startsWith(decodeString(""))) {
                b = t.toLowerCase().startsWith(decodeString(""));
            }
            else {
                // Before the third skip test a token is cut at its first marker, so only its
                // leading part is compared.
                idx = t.indexOf("");
                if (idx != -1) {
                    t = t.substring(0, t.indexOf(""));
                }
                b = t.toLowerCase().startsWith(decodeString(""));
            }
            // tokens of these kinds are skipped
            if (b) {
                continue;
            }
            if (t.toLowerCase().startsWith(decodeString(""))) {
                continue;
            }
            b = t.toLowerCase().startsWith("");
            // A token counts as a color when it starts with the tested prefix, or when the style
            // sheet recognises it and it has at least three characters, so a one- or two-character
            // token is never taken as a named color.
            if (b || ss.stringToColor(t) != null && t.length() >= 3) {
                colorText = t;
            }
            else {
                // Four exact keywords select the repeat mode, stored lower-cased; a later match
                // replaces an earlier one.
                b = t.toLowerCase().equals(decodeString(""));
                if (!b) {
                    b = t.toLowerCase().equals(decodeString(""));
                }
                if (!b) {
                    b = t.toLowerCase().equals(decodeString(""));
                }
                if (!b) {
                    b = t.toLowerCase().equals(decodeString(""));
                }
                if (b) {
                    repeatMode = t.toLowerCase();
                }
                else {
                    // Position-like tokens are six exact keywords, three suffixes, or any token
                    // starting with a digit; StringTokenizer never yields empty tokens, so
                    // charAt(0) is in range. Each is appended after a space, e.g. tokens 10 and 20
                    // build " 10 20", which the final trim turns into "10 20".
                    b = t.toLowerCase().equals(decodeString(""));
                    if (!b) {
                        b = t.toLowerCase().equals(decodeString(""));
                    }
                    if (!b) {
                        b = t.toLowerCase().equals(decodeString(""));
                    }
                    if (!b) {
                        b = t.toLowerCase().equals(decodeString(""));
                    }
                    if (!b) {
                        b = t.toLowerCase().equals(decodeString(""));
                    }
                    if (!b) {
                        b = t.toLowerCase().equals(decodeString(""));
                    }
                    if (!b) {
                        b = t.toLowerCase().endsWith("");
                    }
                    if (!b) {
                        b = t.toLowerCase().endsWith(decodeString(""));
                    }
                    if (!b) {
                        b = t.toLowerCase().endsWith(decodeString(""));
                    }
                    if (!b) {
                        b = Character.isDigit(t.charAt(0));
                    }
                    if (b) {
                        extraTokens = extraTokens + " " + t;
                    }
                    else {
                        // Two exact keywords are stored as the attachment, lower-cased.
                        b = t.toLowerCase().equals(decodeString(""));
                        if (b) {
                            attachment = t.toLowerCase();
                        }
                        else {
                            b = t.toLowerCase().equals(decodeString(""));
                            if (b) {
                                attachment = t.toLowerCase();
                            }
                        }
                    }
                }
            }
        }
        extraTokens = extraTokens.trim();
    }

    /**
     * Runs after parseBackground, so a background-color attribute replaces any color taken from
     * the shorthand; when the attribute is absent, colorText keeps what the shorthand gave.
     */
    void parseBackgroundColor(final AttributeSet a, final StyleSheet ss) {
        Object attr = a.getAttribute(CSS.Attribute.BACKGROUND_COLOR);
        if (attr == null) {
            return;
        }
        if (attr.toString() == null) {
            return;
        }
        colorText = attr.toString();
    }

    /**
     * Draws a shadow outside the box x, y, width, height, using the given corner array for every
     * shape. The attribute value is split into pieces whose space-separated fields give offsets,
     * blur and color, and each piece is painted as soon as it is parsed, so several pieces draw
     * several shadows. Nothing is drawn when the attribute is absent or equals the tested keyword.
     */
    public static void paintBoxShadow(final Graphics2D g2d, final AttributeSet attrs, final View view, final int x, final int y, final int width, final int height, final double[] radius) {
        if (attrs.getAttribute(decodeString("")) == null) {
            return;
        }
        final String boxShadowStr = attrs.getAttribute(decodeString("")).toString();
        boolean b = boxShadowStr.equalsIgnoreCase(decodeString(""));
        if (!b) {
            // Declared outside the loop, so a piece that sets fewer fields inherits the offsets,
            // blur and color of the previous piece.
            int horizontalOffset = 0;
            int verticalOffset = 0;
            int blurRadius = 0;
            final int spreadRadius = 0;
            Color shadowColor = Color.black;
            String colorStr = "";
            boolean inColor = false;
            final StringTokenizer valueTokens = new StringTokenizer(boxShadowStr, "");
            while (valueTokens.hasMoreTokens()) {
                String value = valueTokens.nextToken().trim();
                b = (value.toLowerCase().indexOf(decodeString("")) != -1);
                if (!b) {
                    b = (value.toLowerCase().indexOf(decodeString("")) != -1);
                }
                // a color function may contain the separator, so its parts are joined again
                if (b) {
                    colorStr = value;
                    inColor = true;
                    continue;
                }
                // Pieces are appended to colorStr until one contains the closing marker; that
                // piece completes the text, which is then parsed as a single piece below.
                if (inColor && value.indexOf("") != -1) {
                    colorStr = colorStr + "" + value;
                    inColor = false;
                    value = colorStr;
                }
                if (inColor) {
                    colorStr = colorStr + "" + value;
                    continue;
                }
                final StringTokenizer tokenizer = new StringTokenizer(value);
                // The field count picks the layout: 1 sets the horizontal offset, 2 both offsets,
                // 3 both offsets plus a blur or a color, 4 both offsets, blur and a color, 5 adds
                // a spread field that is parsed and dropped. parseLength returning -1 marks a
                // field as not a length; other counts keep the previous values.
                switch (tokenizer.countTokens()) {
                    case 1: {
                        horizontalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        break;
                    }
                    case 2: {
                        horizontalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        verticalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        break;
                    }
                    case 3: {
                        horizontalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        verticalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        final String tkn = tokenizer.nextToken();
                        // When parseLength returns -1 for the third field it is taken as the color
                        // and the blur becomes 0.
                        if ((blurRadius = (int)CssLayoutUtil.parseLength(tkn)) == -1) {
                            blurRadius = 0;
                            shadowColor = ((HTMLDocument)view.getDocument()).getStyleSheet().stringToColor(tkn);
                        }
                        break;
                    }
                    case 4: {
                        horizontalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        verticalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        blurRadius = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        final String tkn = tokenizer.nextToken();
                        if ((int)CssLayoutUtil.parseLength(tkn) == -1) {
                            shadowColor = ((HTMLDocument)view.getDocument()).getStyleSheet().stringToColor(tkn);
                        }
                        break;
                    }
                    case 5: {
                        horizontalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        verticalOffset = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        blurRadius = (int)CssLayoutUtil.parseLength(tokenizer.nextToken());
                        CssLayoutUtil.parseLength(tokenizer.nextToken());
                        // The color comes from the document's style sheet, which requires the
                        // view's document to be an HTMLDocument; an unrecognised color gives null,
                        // and the drawing below is skipped.
                        shadowColor = ((HTMLDocument)view.getDocument()).getStyleSheet().stringToColor(tokenizer.nextToken());
                        break;
                    }
                }
                final Shape clip = g2d.getClip();
                if (shadowColor != null) {
                    // The blur doubles as the spread. For a box at 10,10 of 100x50 with offsets
                    // 5,5 and blur 4, the outer shape is 11,11 of 108x58, the clip becomes that
                    // shape minus the box itself, and the solid shadow core is 19,19 of 92x42.
                    int effectiveSpreadRadius = blurRadius;
                    final RoundRectShape inner2 = new RoundRectShape(x, y, width, height, radius, radius);
                    final RoundRectShape outer2 = new RoundRectShape(x + horizontalOffset - effectiveSpreadRadius, y + verticalOffset - effectiveSpreadRadius, width + 2 * effectiveSpreadRadius, height + 2 * effectiveSpreadRadius, radius, radius);
                    final Color innerShadowColor = new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), shadowColor.getAlpha());
                    final Area areaInner = new Area(inner2);
                    final Area areaOuter = new Area(outer2);
                    // Removing the box from the clip keeps the shadow off the element's own area,
                    // whatever is drawn inside it later.
                    areaOuter.subtract(areaInner);
                    final Area areaClip = new Area(clip);
                    areaClip.intersect(areaOuter);
                    g2d.setClip(areaClip);
                    new RoundRectShape(x + horizontalOffset + effectiveSpreadRadius, y + verticalOffset + effectiveSpreadRadius, width - 2 * effectiveSpreadRadius, height - 2 * effectiveSpreadRadius, radius, radius);
                    final RoundRectShape innerShadow = new RoundRectShape(x + horizontalOffset + effectiveSpreadRadius, y + verticalOffset + effectiveSpreadRadius, width - 2 * effectiveSpreadRadius, height - 2 * effectiveSpreadRadius, radius, radius);
                    int blurRings = 0;
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2d.setClip(areaClip);
                    g2d.setColor(innerShadowColor);
                    g2d.fill(innerShadow);
                    // Once the core is filled it is removed from the clip, so the rings below only
                    // add the soft edge around it.
                    areaClip.subtract(new Area(innerShadow));
                    g2d.setClip(areaClip);
                    // Rings run from i = 0 to 3*blur-1, using 4*blur-i both as the stroke width
                    // and as the alpha divisor, so wide faint strokes come first and narrower,
                    // stronger ones last; the divisor never drops below blur+1. With blur 2 and
                    // alpha 255 the six rings have widths 8 to 3 and alphas 31, 36, 42, 51, 63,
                    // 85. A blur of 0 draws no rings.
                    for (int i = 0; i < 3 * effectiveSpreadRadius; ++i) {
                        final int alpha = shadowColor.getAlpha() / (4 * effectiveSpreadRadius - i);
                        final Color c = new Color(shadowColor.getRed(), shadowColor.getGreen(), shadowColor.getBlue(), alpha);
                        g2d.setStroke(new BasicStroke(effectiveSpreadRadius + 3 * effectiveSpreadRadius - i, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
                        g2d.setColor(c);
                        g2d.draw(innerShadow);
                    }
                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
                }
                // After every piece the stroke is reset and, when one existed, the original clip
                // is put back before the next piece is parsed.
                g2d.setStroke(new BasicStroke(1.0f));
                if (clip != null) {
                    g2d.setClip(clip);
                }
            }
        }
    }

    /**
     * Full painter: resolves the corner values, paints the shadow, fills the rounded shape with
     * backgroundColor, then places the image according to repeat, position and size, parsing the
     * shorthand again on each call. The Graphics is cast to Graphics2D and the view's document to
     * RenderFlags. Errors are printed, and the original clip shape is restored at the end.
     */
    public void paintBackground(final Graphics g, float xx, float yy, float ww, float hh, final View v) {

        final Shape origClipShape = g.getClip();
        // The source is compared by reference, so the image, including any scaled or tiled copy,
        // is rebuilt whenever getBackgroundSource returns a different object from the one last
        // stored in imageKey.
        if (imageKey != this.getBackgroundSource()) {
            tiledImage = null;
            backgroundIcon = null;
            this.getImageIcon(v.getAttributes());
        }
        try {
            final AttributeSet atts = v.getAttributes();
            int topLeftCorner = 0;
            int topRightCorner = topLeftCorner;
            int bottomRightCorner = topLeftCorner;
            int bottomLeftCorner = topLeftCorner;
            Object radiusValue = atts.getAttribute(decodeString(""));
            if (radiusValue != null) {
                final String borderRadiusStr = atts.getAttribute(decodeString("")).toString();
                final StringTokenizer borderRadiusTokens = new StringTokenizer(borderRadiusStr);
                // Corner values follow the shorthand layout: one value sets all four; two give
                // top-left with bottom-right and top-right with bottom-left; three give top-left,
                // then the shared top-right and bottom-left, then bottom-right; four are read
                // clockwise from top-left.
                switch (borderRadiusTokens.countTokens()) {
                    case 1: {
                        bottomLeftCorner = (topRightCorner = (bottomRightCorner = (topLeftCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken()))));
                        break;
                    }
                    case 2: {
                        topLeftCorner = (bottomRightCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken()));
                        topRightCorner = (bottomLeftCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken()));
                        break;
                    }
                    case 3: {
                        topLeftCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken());
                        topRightCorner = (bottomLeftCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken()));
                        bottomRightCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken());
                        break;
                    }
                    case 4: {
                        topLeftCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken());
                        topRightCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken());
                        bottomRightCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken());
                        bottomLeftCorner = (int)CssLayoutUtil.parseLength(borderRadiusTokens.nextToken());
                        break;
                    }
                }
            }
            // Four single-corner attributes are read afterwards, and each overrides the shorthand
            // for its corner.
            radiusValue = atts.getAttribute(decodeString(""));
            if (radiusValue != null) {
                topLeftCorner = (int)CssLayoutUtil.parseLength(atts.getAttribute(decodeString("")).toString());
            }
            radiusValue = atts.getAttribute(decodeString(""));
            if (radiusValue != null) {
                bottomLeftCorner = (int)CssLayoutUtil.parseLength(atts.getAttribute(decodeString("")).toString());
            }
            radiusValue = atts.getAttribute(decodeString(""));
            if (radiusValue != null) {
                topRightCorner = (int)CssLayoutUtil.parseLength(atts.getAttribute(decodeString("")).toString());
            }
            radiusValue = atts.getAttribute(decodeString(""));
            if (radiusValue != null) {
                bottomRightCorner = (int)CssLayoutUtil.parseLength(atts.getAttribute(decodeString("")).toString());
            }
            // Corners are clamped to at least 0 and, for a positive box size, to at most the
            // height and the width; e.g. a value of 80 on a 100x40 box becomes 40.
            if (topLeftCorner < 0) {
                topLeftCorner = 0;
            }
            if (topRightCorner < 0) {
                topRightCorner = 0;
            }
            if (bottomRightCorner < 0) {
                bottomRightCorner = 0;
            }
            if (bottomLeftCorner < 0) {
                bottomLeftCorner = 0;
            }
            if (hh > 0.0f) {
                if (topLeftCorner > hh) {
                    topLeftCorner = (int)hh;
                }
                if (topRightCorner > hh) {
                    topRightCorner = (int)hh;
                }
                if (bottomRightCorner > hh) {
                    bottomRightCorner = (int)hh;
                }
                if (bottomLeftCorner > hh) {
                    bottomLeftCorner = (int)hh;
                }
            }
            if (ww > 0.0f) {
                if (topLeftCorner > ww) {
                    topLeftCorner = (int)ww;
                }
                if (topRightCorner > ww) {
                    topRightCorner = (int)ww;
                }
                if (bottomRightCorner > ww) {
                    bottomRightCorner = (int)ww;
                }
                if (bottomLeftCorner > ww) {
                    bottomLeftCorner = (int)ww;
                }
            }
            // The array lists bottom-left, bottom-right, top-right, top-left; the same array is
            // passed for both radius arguments and to the shadow painter.
            final double[] rounded = { bottomLeftCorner, bottomRightCorner, topRightCorner, topLeftCorner };
            final RoundRectShape shape = new RoundRectShape((int)xx, (int)yy, (int)ww, (int)hh, rounded, rounded);

            ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The shadow is painted before the fill; its clip already excludes the box, so the
            // fill then covers only the box.
            paintBoxShadow((Graphics2D)g, atts, v, (int)xx, (int)yy, (int)ww, (int)hh, rounded);

            if (backgroundColor != null) {
                g.setColor(backgroundColor);
                ((Graphics2D)g).fill(shape);
            }
            if (backgroundIcon != null) {
                // getClipRect returns null when no clip is set, and then the image is drawn
                // without narrowing the clip.
                final Rectangle origRect = g.getClipRect();
                if (origRect != null) {
                    // A BODY element is clipped to at least the height of the JScrollPane two
                    // levels above its container, so the image covers the visible area even when
                    // the body is shorter; a 300-high body in a 500-high pane is clipped to 500.
                    // The cast requires exactly that component nesting.
                    if (this.htmlView.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BODY) {
                        g.clipRect((int)xx, (int)yy, (int)ww, (int)hh);
                    }
                    else if (this.htmlView.getContainer() != null) {
                        final int hLimit = ((JScrollPane)this.htmlView.getContainer().getParent().getParent()).getHeight();
                        if (hLimit > hh) {
                            hh = hLimit;
                        }
                        g.clipRect((int)xx, (int)yy, (int)ww, (int)hh);
                    }
                }
                try {
                    // Repeat and position come from the stored attribute set; a position missing
                    // there falls back to another attribute.
                    Object repeatObj = attributes.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);
                    Object positionObj = attributes.getAttribute(CSS.Attribute.BACKGROUND_POSITION);
                    if (positionObj == null || positionObj.toString() == null) {
                        if (attributes.getAttribute(decodeString("")) != null) {
                            positionObj = attributes.getAttribute(decodeString(""));
                        }
                    }
                    if (attributes.getAttribute(ExtendedCssProperty.BACKGROUND_URL) == null) {
                        attributes.getAttribute(CSS.Attribute.BACKGROUND);
                    }
                    // The shorthand is parsed again with the document's style sheet on every
                    // paint, and its repeat keyword and position tokens override the separate
                    // attributes.
                    parseBackground(attributes, ((RenderFlags)this.htmlView.getElement().getDocument()).getStyleSheet());
                    if (!repeatMode.equals("")) {
                        repeatObj = repeatMode;
                    }
                    if (!extraTokens.equals("")) {
                        positionObj = extraTokens;
                    }
                    String positionStr = (positionObj == null) ? "" : positionObj.toString();
                    if (positionStr == null) {
                        positionStr = "";
                    }
                    // A missing repeat value falls back to the fixed keyword tested below.
                    String repeatStr = (repeatObj == null) ? decodeString("") : repeatObj.toString();
                    if (repeatStr == null) {
                        repeatStr = decodeString("");
                    }
                    int imageWidth = backgroundIcon.getIconWidth();
                    int imageHeight = backgroundIcon.getIconHeight();
                    // Width over height, used to keep proportions when only one size is given; a
                    // 200x100 image gives 2.0, and an image with a zero dimension keeps 1.
                    float imageRatio = 1.0f;
                    if (imageWidth != 0 && imageHeight != 0) {
                        imageRatio = (float)imageWidth / imageHeight;
                    }
                    final String sizeStr = (String)attributes.getAttribute(decodeString(""));
                    if (sizeStr != null) {
                        try {
                            final StringTokenizer stk = new StringTokenizer(sizeStr);
                            // One token: a keyword keeping the natural size, a keyword fitting the
                            // width, a keyword fitting the shorter side, a number with a
                            // one-character suffix taken as that share of ww out of 100, or a
                            // length; the height follows the ratio. For a 200x100 image in a
                            // 300x150 box the width fit gives 300x150, and the shorter-side fit
                            // uses the height because 300 > 150, giving 300x150 too.
                            switch (stk.countTokens()) {
                                case 1: {
                                    final String sizeToken = stk.nextToken();
                                    if (sizeToken.equalsIgnoreCase(decodeString(""))) {
                                        // natural size is kept
                                    }
                                    else if (sizeToken.equalsIgnoreCase(decodeString(""))) {
                                        imageWidth = (int)ww;
                                        imageHeight = (int)(ww / imageRatio);
                                    }
                                    else if (sizeToken.equalsIgnoreCase(decodeString(""))) {
                                        if (ww > hh) {
                                            imageHeight = (int)hh;
                                            imageWidth = (int)(imageHeight * imageRatio);
                                        }
                                        else {
                                            imageWidth = (int)ww;
                                            imageHeight = (int)(imageWidth / imageRatio);
                                        }
                                    }
                                    else if (sizeToken.trim().endsWith("")) {
                                        // 50 with its suffix on a 400-wide box gives a width of
                                        // 200 and, for ratio 2, a height of 100.
                                        imageWidth = (int)(Float.parseFloat(sizeToken.substring(0, sizeToken.length() - 1)) * ww / 100.0f);
                                        imageHeight = (int)(imageWidth / imageRatio);
                                    }
                                    else {
                                        final float size = CssLayoutUtil.parseLength(sizeToken.trim());
                                        if (size != -1.0f) {
                                            imageWidth = (int)size;
                                            imageHeight = (int)(imageWidth / imageRatio);
                                        }
                                    }
                                    // Zero or negative sizes skip the resampling and keep the
                                    // natural image.
                                    if (imageWidth <= 0) {
                                        break;
                                    }
                                    if (imageHeight <= 0) {
                                        break;
                                    }
                                    // The image is redrawn at the new size into tiledImage and the
                                    // icon switches to it; since tiledImage is now set, the
                                    // small-image pre-tiling below does not run.
                                    tiledImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
                                    tiledImage.getGraphics().drawImage(backgroundIcon.getImage(), 0, 0, imageWidth, imageHeight, this.htmlView.getContainer());
                                    backgroundIcon.setImage(tiledImage);
                                    break;
                                }
                                case 2: {
                                    // Two tokens size each axis on its own, the width against ww
                                    // and the height against hh, without using the ratio.
                                    final String widthToken = stk.nextToken();
                                    final String heightToken = stk.nextToken();
                                    if (widthToken.trim().endsWith("")) {
                                        imageWidth = (int)(Float.parseFloat(widthToken.substring(0, widthToken.length() - 1)) * ww / 100.0f);
                                    }
                                    else {
                                        final float size2 = CssLayoutUtil.parseLength(widthToken.trim());
                                        if (size2 != -1.0f) {
                                            imageWidth = (int)size2;
                                        }
                                    }
                                    if (heightToken.trim().endsWith("")) {
                                        imageHeight = (int)(Float.parseFloat(heightToken.substring(0, heightToken.length() - 1)) * hh / 100.0f);
                                    }
                                    else {
                                        final float size3 = CssLayoutUtil.parseLength(heightToken.trim());
                                        if (size3 != -1.0f) {
                                            imageHeight = (int)size3;
                                        }
                                    }
                                    if (imageHeight <= 0) {
                                        break;
                                    }
                                    if (imageWidth <= 0) {
                                        break;
                                    }
                                    tiledImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
                                    tiledImage.getGraphics().drawImage(backgroundIcon.getImage(), 0, 0, imageWidth, imageHeight, this.htmlView.getContainer());
                                    backgroundIcon.setImage(tiledImage);
                                    break;
                                }
                            }
                        }
                        catch (Throwable t) {}
                    }
                    // Placement branches in order: full tiling for the first repeat keyword with
                    // no position, a single row, a single column, fixed anchor keywords for a
                    // non-repeated image, and finally free two-token positions.
                    if (imageHeight > 0 && imageWidth > 0) {
                        if (repeatStr.equals(decodeString("")) && positionStr.equals("")) {
                            // small images are pre-tiled into a larger one to speed up painting
                            if (imageWidth < 50 && imageHeight < 50 && tiledImage == null) {
                                final int scaleFactor = 10;
                                tiledImage = new BufferedImage(scaleFactor * imageWidth, scaleFactor * imageHeight, BufferedImage.TYPE_INT_ARGB);
                                // The loops run up to the buffer size inclusive, so eleven copies
                                // per axis are painted and the last lies past the edge; a 16x16
                                // image becomes a 160x160 buffer filled at offsets 0, 16, ... 160.
                                // The step sizes are then multiplied by ten.
                                for (int i = 0; i <= scaleFactor * imageWidth; i += imageWidth) {
                                    for (int j = 0; j <= scaleFactor * imageHeight; j += imageHeight) {
                                        backgroundIcon.paintIcon(null, tiledImage.getGraphics(), i, j);
                                    }
                                }
                                imageWidth = scaleFactor * imageWidth;
                                imageHeight = scaleFactor * imageHeight;
                                backgroundIcon.setImage(tiledImage);
                            }
                            int i = (int)xx;
                            int j = (int)yy;
                            if (positionStr != null) {
                                final StringTokenizer stk2 = new StringTokenizer(positionStr.toString());
                                if (stk2.countTokens() >= 2) {
                                    final String firstToken = stk2.nextToken();
                                    final String secondToken = stk2.nextToken();
                                    if (firstToken.indexOf("") != -1) {
                                        final String num = firstToken.substring(0, firstToken.indexOf(""));
                                        i = (int)(Integer.parseInt(num) * (ww - backgroundIcon.getIconWidth()) / 100.0f + xx);
                                    }
                                    else {
                                        try {
                                            i = (int)(xx + CssLayoutUtil.parseLength(firstToken));
                                        }
                                        catch (Throwable t2) {}
                                    }
                                    if (secondToken.indexOf("") != -1) {
                                        final String num = secondToken.substring(0, secondToken.indexOf(""));
                                        j = (int)(Integer.parseInt(num) * (hh - backgroundIcon.getIconHeight()) / 100.0f + yy);
                                    }
                                    else {
                                        try {
                                            j = (int)(yy + CssLayoutUtil.parseLength(secondToken));
                                        }
                                        catch (Throwable t3) {}
                                    }
                                }
                            }
                            // Tiles start at i, j and step by the image size until the box extent;
                            // with ww 100 and a 30-wide image the columns are at i, i+30, i+60 and
                            // i+90, the last partly cut off by the clip.
                            for (int ii = i; ii < i + ww; ii += imageWidth) {
                                for (int jj = j; jj < j + hh; jj += imageHeight) {
                                    backgroundIcon.paintIcon(null, g, ii, jj);
                                }
                            }
                        }
                        else if (repeatStr.equals(decodeString(""))) {
                            // Row mode: the row starts at the box's left edge and top, moves to
                            // the bottom for one keyword and to the vertical centre for ten
                            // others; otherwise two tokens set the start.
                            int stj = (int)yy;
                            int sti = (int)xx;
                            if (positionStr.equals(decodeString(""))) {
                                stj = (int)yy + (int)(hh - imageHeight);
                            }
                            else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                                stj = (int)yy + (int)(hh / 2.0f - imageHeight / 2);
                            }
                            else if (positionStr != null) {
                                final StringTokenizer stk2 = new StringTokenizer(positionStr.toString());
                                if (stk2.countTokens() >= 2) {
                                    final String firstToken = stk2.nextToken();
                                    final String secondToken = stk2.nextToken();
                                    if (firstToken.indexOf("") != -1) {
                                        final String num = firstToken.substring(0, firstToken.indexOf(""));
                                        // A percentage aligns that fraction of the image with the
                                        // same fraction of the box: 50 on a 200-wide box with a
                                        // 50-wide icon gives xx + 75. The number goes through
                                        // Integer.parseInt outside the inner try, so a fractional
                                        // value throws to the outer catch and the image is not
                                        // painted in this call.
                                        sti = (int)(Integer.parseInt(num) * (ww - backgroundIcon.getIconWidth()) / 100.0f + xx);
                                    }
                                    else {
                                        try {
                                            // Two edge keywords pin the start to the left or the
                                            // right side; other text is read as a length offset
                                            // from xx.
                                            if (firstToken.trim().equalsIgnoreCase(decodeString(""))) {
                                                sti = (int)xx;
                                            }
                                            else if (firstToken.trim().equalsIgnoreCase(decodeString(""))) {
                                                sti = (int)(xx + ww - imageWidth);
                                            }
                                            else {
                                                sti = (int)(xx + CssLayoutUtil.parseLength(firstToken));
                                            }
                                        }
                                        catch (Throwable t4) {}
                                    }
                                    if (secondToken.indexOf("") != -1) {
                                        final String num = secondToken.substring(0, secondToken.indexOf(""));
                                        stj = (int)(Integer.parseInt(num) * (hh - backgroundIcon.getIconHeight()) / 100.0f + yy);
                                    }
                                    else {
                                        try {
                                            if (secondToken.trim().equalsIgnoreCase(decodeString(""))) {
                                                stj = (int)yy;
                                            }
                                            else if (secondToken.trim().equalsIgnoreCase(decodeString(""))) {
                                                stj = (int)(yy + hh - imageHeight);
                                            }
                                            else {
                                                stj = (int)(yy + CssLayoutUtil.parseLength(secondToken));
                                            }
                                        }
                                        catch (Throwable t5) {}
                                    }
                                }
                            }
                            // Paints one row at height stj, starting at sti and stepping by the
                            // image width across the box width.
                            for (int jj = sti; jj < sti + ww; jj += imageWidth) {
                                backgroundIcon.paintIcon(null, g, jj, stj);
                            }
                        }
                        else if (repeatStr.equals(decodeString(""))) {
                            // Column mode mirrors row mode with the axes swapped: one keyword puts
                            // the column at the right edge, seven centre it, four others also put
                            // it on the right, and otherwise two tokens set the start.
                            int sti = (int)xx;
                            int stj = (int)yy;
                            if (positionStr.equals(decodeString(""))) {
                                sti = (int)xx + (int)(ww - imageWidth);
                            }
                            else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                                sti = (int)xx + (int)(ww / 2.0f - imageWidth / 2);
                            }
                            else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                                sti = (int)xx + (int)(ww - imageWidth);
                            }
                            else if (positionStr != null) {
                                final StringTokenizer stk2 = new StringTokenizer(positionStr.toString());
                                if (stk2.countTokens() >= 2) {
                                    final String firstToken = stk2.nextToken();
                                    final String secondToken = stk2.nextToken();
                                    if (firstToken.indexOf("") != -1) {
                                        final String num = firstToken.substring(0, firstToken.indexOf(""));
                                        sti = (int)(Integer.parseInt(num) * (ww - backgroundIcon.getIconWidth()) / 100.0f + xx);
                                    }
                                    else {
                                        try {
                                            if (firstToken.trim().equalsIgnoreCase(decodeString(""))) {
                                                sti = (int)xx;
                                            }
                                            else if (firstToken.trim().equalsIgnoreCase(decodeString(""))) {
                                                sti = (int)(xx + ww - imageWidth);
                                            }
                                            else {
                                                sti = (int)(xx + CssLayoutUtil.parseLength(firstToken));
                                            }
                                        }
                                        catch (Throwable t6) {}
                                    }
                                    if (secondToken.indexOf("") != -1) {
                                        final String num = secondToken.substring(0, secondToken.indexOf(""));
                                        stj = (int)(Integer.parseInt(num) * (hh - backgroundIcon.getIconHeight()) / 100.0f + yy);
                                    }
                                    else {
                                        try {
                                            if (secondToken.trim().equalsIgnoreCase(decodeString(""))) {
                                                stj = (int)yy;
                                            }
                                            else if (secondToken.trim().equalsIgnoreCase(decodeString(""))) {
                                                stj = (int)(yy + hh - imageHeight);
                                            }
                                            else {
                                                stj = (int)(yy + CssLayoutUtil.parseLength(secondToken));
                                            }
                                        }
                                        catch (Throwable t7) {}
                                    }
                                }
                            }
                            // Paints one column at sti, starting at stj and stepping by the image
                            // height down the box height.
                            for (int jj = stj; jj < stj + hh; jj += imageHeight) {
                                backgroundIcon.paintIcon(null, g, sti, jj);
                            }
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx, (int)yy);
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx + (int)(ww / 2.0f - imageWidth / 2), (int)yy);
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)(xx + ww - imageWidth), (int)yy);
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx, (int)yy + (int)(hh / 2.0f - imageHeight / 2));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)(xx + ww - imageWidth), (int)yy + (int)(hh / 2.0f - imageHeight / 2));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx + (int)(ww / 2.0f - imageWidth / 2), (int)yy + (int)(hh / 2.0f - imageHeight / 2));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx + (int)(ww / 2.0f - imageWidth / 2), (int)yy + (int)(hh - imageHeight));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx, (int)yy + (int)(hh - imageHeight));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx + (int)(ww - imageWidth), (int)yy + (int)(hh - imageHeight));
                        }
                        else {
                            // Any other text is read as two position tokens, as in the row and
                            // column cases; with fewer tokens the image stays at the box's
                            // top-left corner.
                            int sti = (int)xx;
                            int stj = (int)yy;
                            if (positionStr != null) {
                                final StringTokenizer stk4 = new StringTokenizer(positionStr.toString());
                                if (stk4.countTokens() >= 2) {
                                    final String firstToken2 = stk4.nextToken();
                                    final String secondToken2 = stk4.nextToken();
                                    if (firstToken2.indexOf("") != -1) {
                                        final String num2 = firstToken2.substring(0, firstToken2.indexOf(""));
                                        sti = (int)(Integer.parseInt(num2) * (ww - backgroundIcon.getIconWidth()) / 100.0f + xx);
                                    }
                                    else {
                                        try {
                                            if (firstToken2.trim().equalsIgnoreCase(decodeString(""))) {
                                                sti = (int)xx;
                                            }
                                            else if (firstToken2.trim().equalsIgnoreCase(decodeString(""))) {
                                                sti = (int)(xx + ww - imageWidth);
                                            }
                                            else {
                                                sti = (int)(xx + CssLayoutUtil.parseLength(firstToken2));
                                            }
                                        }
                                        catch (Throwable t10) {}
                                    }
                                    if (secondToken2.indexOf("") != -1) {
                                        final String num2 = secondToken2.substring(0, secondToken2.indexOf(""));
                                        stj = (int)(Integer.parseInt(num2) * (hh - backgroundIcon.getIconHeight()) / 100.0f + yy);
                                    }
                                    else {
                                        try {
                                            if (secondToken2.trim().equalsIgnoreCase(decodeString(""))) {
                                                stj = (int)yy;
                                            }
                                            else if (secondToken2.trim().equalsIgnoreCase(decodeString(""))) {
                                                stj = (int)(yy + hh - imageHeight);
                                            }
                                            else {
                                                stj = (int)(yy + CssLayoutUtil.parseLength(secondToken2));
                                            }
                                        }
                                        catch (Throwable t11) {}
                                    }
                                }
                            }
                            backgroundIcon.paintIcon(null, g, sti, stj);
                        }
                    }
                }
                catch (Throwable t13) {
                    t13.printStackTrace();
                }
                // The rectangle clip is put back here, and the full original clip shape after the
                // outer try.
                if (origRect != null) {
                    g.setClip(origRect.x, origRect.y, origRect.width, origRect.height);
                }
            }
        }
        catch (Throwable t12) {
            t12.printStackTrace();
        }
        g.setClip(origClipShape);
    }

    /**
     * Simpler painter without corner values, shadow, size setting or shorthand parsing: it fills
     * the plain rectangle and places the image using only the stored repeat and position
     * attributes. It restores the rectangle clip but not the original clip shape.
     */
    public void paintBackgroundRect(final Graphics g, float xx, float yy, float ww, float hh, final View v) {
        if (imageKey != this.getBackgroundSource()) {
            tiledImage = null;
            backgroundIcon = null;
            this.getImageIcon(v.getAttributes());
        }
        try {
            if (backgroundColor != null) {
                g.setColor(backgroundColor);
                g.fillRect((int)xx, (int)yy, (int)ww, (int)hh);
            }
            if (backgroundIcon != null) {
                final Rectangle origRect = g.getClipRect();
                if (origRect != null) {
                    if (this.htmlView.getElement().getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BODY) {
                        g.clipRect((int)xx, (int)yy, (int)ww, (int)hh);
                    }
                    else if (this.htmlView.getContainer() != null) {
                        final int hLimit = ((JScrollPane)this.htmlView.getContainer().getParent().getParent()).getHeight();
                        if (hLimit > hh) {
                            hh = hLimit;
                        }
                        g.clipRect((int)xx, (int)yy, (int)ww, (int)hh);
                    }
                }
                try {
                    final Object repeatObj = attributes.getAttribute(CSS.Attribute.BACKGROUND_REPEAT);
                    final Object positionObj = attributes.getAttribute(CSS.Attribute.BACKGROUND_POSITION);
                    String positionStr = (positionObj == null) ? "" : positionObj.toString();
                    if (positionStr == null) {
                        positionStr = "";
                    }
                    String repeatStr = (repeatObj == null) ? decodeString("") : repeatObj.toString();
                    if (repeatStr == null) {
                        repeatStr = decodeString("");
                    }
                    int imageWidth = backgroundIcon.getIconWidth();
                    int imageHeight = backgroundIcon.getIconHeight();
                    // An image with no width or height yet, e.g. one still loading or failed, is
                    // skipped.
                    if (imageHeight > 0 && imageWidth > 0) {
                        if (repeatStr.equals(decodeString(""))) {
                            // small images are pre-tiled into a larger one to speed up painting
                            if (imageWidth < 50 && imageHeight < 50 && tiledImage == null) {
                                final int scaleFactor = 10;
                                tiledImage = new BufferedImage(scaleFactor * imageWidth, scaleFactor * imageHeight, BufferedImage.TYPE_INT_ARGB);
                                for (int i = 0; i <= scaleFactor * imageWidth; i += imageWidth) {
                                    for (int j = 0; j <= scaleFactor * imageHeight; j += imageHeight) {
                                        backgroundIcon.paintIcon(null, tiledImage.getGraphics(), i, j);
                                    }
                                }
                                imageWidth = scaleFactor * imageWidth;
                                imageHeight = scaleFactor * imageHeight;
                                backgroundIcon.setImage(tiledImage);
                            }
                            final int ii = (int)xx;
                            final int jj = (int)yy;
                            for (int i = ii; i < ii + ww; i += imageWidth) {
                                for (int j = jj; j < jj + hh; j += imageHeight) {
                                    backgroundIcon.paintIcon(null, g, i, j);
                                }
                            }
                        }
                        else if (repeatStr.equals(decodeString(""))) {
                            int stj = (int)yy;
                            // Row mode here only moves the row to the bottom or to the vertical
                            // centre; the row always starts at xx.
                            if (positionStr.indexOf(decodeString("")) != -1 || positionStr.equals(decodeString(""))) {
                                stj = (int)yy + (int)(hh - imageHeight);
                            }
                            else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                                stj = (int)yy + (int)(hh / 2.0f - imageHeight / 2);
                            }
                            for (int i = (int)xx; i < (int)xx + ww; i += imageWidth) {
                                backgroundIcon.paintIcon(null, g, i, stj);
                            }
                        }
                        else if (repeatStr.equals(decodeString(""))) {
                            int sti = (int)xx;
                            // Column mode likewise only moves the column to the right or to the
                            // horizontal centre, always starting at yy.
                            if (positionStr.indexOf(decodeString("")) != -1 || positionStr.equals(decodeString(""))) {
                                sti = (int)xx + (int)(ww - imageWidth);
                            }
                            else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                                sti = (int)xx + (int)(ww / 2.0f - imageWidth / 2);
                            }
                            for (int j = (int)yy; j < (int)yy + hh; j += imageHeight) {
                                backgroundIcon.paintIcon(null, g, sti, j);
                            }
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx, (int)yy);
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx + (int)(ww / 2.0f - imageWidth / 2), (int)yy);
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)(xx + ww - imageWidth), (int)yy);
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx, (int)yy + (int)(hh / 2.0f - imageHeight / 2));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)(xx + ww - imageWidth), (int)yy + (int)(hh / 2.0f - imageHeight / 2));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx + (int)(ww / 2.0f - imageWidth / 2), (int)yy + (int)(hh / 2.0f - imageHeight / 2));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx + (int)(ww / 2.0f - imageWidth / 2), (int)yy + (int)(hh - imageHeight));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx, (int)yy + (int)(hh - imageHeight));
                        }
                        else if (positionStr.equals(decodeString("")) || positionStr.equals(decodeString("")) || positionStr.equals(decodeString(""))) {
                            backgroundIcon.paintIcon(null, g, (int)xx + (int)(ww - imageWidth), (int)yy + (int)(hh - imageHeight));
                        }
                        else {
                            int sti = (int)xx;
                            int stj = (int)yy;
                            if (positionStr != null) {
                                final StringTokenizer stk = new StringTokenizer(positionStr.toString());
                                // Unlike paintBackground, exactly two tokens are required here,
                                // and no edge keywords are checked before length parsing.
                                if (stk.countTokens() == 2) {
                                    final String firstToken = stk.nextToken();
                                    final String secondToken = stk.nextToken();
                                    if (firstToken.indexOf("") != -1) {
                                        final String num = firstToken.substring(0, firstToken.indexOf(""));
                                        sti = (int)(Integer.parseInt(num) * (ww - backgroundIcon.getIconWidth()) / 100.0f + xx);
                                    }
                                    else {
                                        try {
                                            sti = (int)(xx + CssLayoutUtil.parseLength(firstToken));
                                        }
                                        catch (Throwable t6) {}
                                    }
                                    if (secondToken.indexOf("") != -1) {
                                        final String num = secondToken.substring(0, secondToken.indexOf(""));
                                        stj = (int)(Integer.parseInt(num) * (hh - backgroundIcon.getIconHeight()) / 100.0f + yy);
                                    }
                                    else {
                                        try {
                                            stj = (int)(yy + CssLayoutUtil.parseLength(secondToken));
                                        }
                                        catch (Throwable t7) {}
                                    }
                                }
                            }
                            backgroundIcon.paintIcon(null, g, sti, stj);
                        }
                    }
                }
                catch (Throwable t9) {
                    t9.printStackTrace();
                }
                if (origRect != null) {
                    g.setClip(origRect.x, origRect.y, origRect.width, origRect.height);
                }
            }
        }
        catch (Throwable t8) {
            t8.printStackTrace();
        }
    }

    /**
     * Returns the image source used for change detection, preferring the standard background-image
     * attribute, then CssProperty.BACKGROUND_URL, then the HTML background attribute; a non-empty
     * imageUrl from the shorthand overrides them all. It reads the stored attribute set, so it
     * needs a finished constructor.
     */
    Object getBackgroundSource() {
        Object obj = attributes.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
        if (obj == null) {
            obj = attributes.getAttribute(CssProperty.BACKGROUND_URL);
        }
        if (obj == null) {
            obj = attributes.getAttribute(HTML.Attribute.BACKGROUND);
        }
        try {
            if (!imageUrl.equals("")) {
                obj = imageUrl;
            }
        }
        catch (Throwable t2) {}
        return obj;
    }

    /**
     * Resolves and loads the image; the effect that matters is the backgroundIcon field set by
     * loadImageIcon, since the constructor and the paint methods ignore the return value.
     */
    ImageIcon getImageIcon(final AttributeSet atts) {
        // A ContentView that ends neither at its element's end nor one past it gets no image, so
        // only the fragment that ends the element loads one.
        if (htmlView instanceof ContentView && htmlView.getEndOffset() != htmlView.getElement().getEndOffset() && htmlView.getEndOffset() != htmlView.getElement().getEndOffset() + 1) {
            return null;
        }
        try {
            // No image is loaded when the editor reports itself empty; a failing lookup is ignored
            // and loading goes on.
            final HtmlEditor documentOwner = CssLayoutUtil.getEditor(htmlView);
            if (documentOwner != null && documentOwner.isEmpty()) {
                return null;
            }
        }
        catch (Throwable t) {}
        // Precedence: background-image, then CssProperty.BACKGROUND_URL, then the HTML background
        // attribute, each used only when defined directly in this set rather than through a
        // resolve parent and not equal to the tested keyword; imageUrl from the shorthand comes
        // last.
        Object imgAttr = atts.getAttribute(CSS.Attribute.BACKGROUND_IMAGE);
        if (imgAttr == null) {
            imgAttr = atts.getAttribute(CssProperty.BACKGROUND_URL);
            if (imgAttr != null && imgAttr.toString() != null && !imgAttr.toString().equals(decodeString("")) && atts.isDefined(CssProperty.BACKGROUND_URL)) {
                return this.loadImageIcon(imgAttr.toString());
            }
        }
        if (imgAttr == null) {
            imgAttr = atts.getAttribute(HTML.Attribute.BACKGROUND);
        }
        if (imgAttr != null && imgAttr.toString() != null && !imgAttr.toString().equals(decodeString(""))) {
            if (atts.isDefined(CSS.Attribute.BACKGROUND_IMAGE)) {
                return this.loadImageIcon(imgAttr.toString());
            }
            if (atts.isDefined(HTML.Attribute.BACKGROUND)) {
                return this.loadImageIcon(imgAttr.toString());
            }
        }
        if (imageUrl.equals("")) {
            return null;
        }
        return this.loadImageIcon(imageUrl);
    }

    /**
     * Checks the cache first; on a hit the field gets a fresh ImageIcon around the cached image,
     * so later setImage calls with scaled or tiled copies change only this renderer's icon and not
     * the cached one. A hit returns before imageKey is updated.
     */
    ImageIcon loadImageIcon(final String s) {
        if (imageCache.get(s) != null) {
            backgroundIcon = new ImageIcon(((ImageIcon) imageCache.get(s)).getImage());
            return backgroundIcon;
        }
        if (s == null) {
            return null;
        }
        // Sources with the tested prefix are rejected before any loading.
        if (s.startsWith(decodeString(""))) {
            return null;
        }
        imageKey = s;
        // A load happens only when no icon is held; the paint methods clear the field before
        // calling in, so a changed source does reload.
        if (backgroundIcon == null) {
            try {
                // The extracted text is rejected for one prefix or when it contains both tested
                // markers, and is otherwise resolved against the style sheet's base URL. Any
                // exception, such as a malformed URL, returns null without setting backgroundIcon.
                final String url = CssLayoutUtil.extractUrl(s.toString());
                if (url.startsWith(decodeString(""))) {
                    return null;
                }
                if (url.toString().indexOf("") != -1 && url.toString().indexOf("") != -1) {
                    return null;
                }
                final URL imgURL = new URL(styleSheet.getBase(), url);
                if (imgURL != null) {
                    backgroundIcon = new ImageIcon(imgURL);
                }
            }
            catch (Throwable t) {
                return null;
            }
        }
        // The cache gets its own wrapper around the loaded image, separate from backgroundIcon,
        // for the same isolation as on a hit.
        if (backgroundIcon != null && s != null) {
            if (!imageCache.contains(s)) {
                imageCache.put(s, new ImageIcon(backgroundIcon.getImage()));
            }
        }
        return backgroundIcon;
    }

    /**
     * preferenceChanged with a null child and both flags true tells the parent that this view's
     * width and height preferences changed. Off the event dispatch thread a RepaintTask for this
     * renderer is scheduled with invokeLater instead, so the view is not called from another
     * thread.
     */
    private void updatePreference() {
        if (SwingUtilities.isEventDispatchThread()) {
            htmlView.preferenceChanged(null, true, true);
        }
        else {
            SwingUtilities.invokeLater(new RepaintTask(this));
        }
    }

    /**
     * Package-level entry that lets other classes trigger updatePreference on a given renderer.
     */
    static void refresh(final BackgroundRenderer temp) {
        temp.updatePreference();
    }

    /**
     * Shared by every instance and keyed by source text; Hashtable synchronizes its methods, and
     * nothing in this class removes entries, so each distinct source stays cached for the life of
     * the class.
     */
    static Hashtable imageCache = new Hashtable();
}
