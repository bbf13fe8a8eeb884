/*
 * Extends Swing's StyleSheet to turn CSS declarations into attribute sets with extra keys.
 * Padding, margin, width, height and background values are also stored under CssProperty and
 * ExtendedCssProperty keys. Margin and padding shorthands are split into per-side values. Values
 * containing certain decoded tokens have them removed and are also recorded under decoded string
 * keys. When the sheet belongs to an editor, linked style sheets load later on the event thread. A
 * fixed seven-step table maps between HTML font size indexes and point sizes.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * The style sheet of an editor's documents. Views drop their entries from the
 * caches (keyed by element hash code) when their element changes.
 */
public class CachingStyleSheet extends StyleSheet {
    /**
     * When set, relative background URLs resolve against it; otherwise the document base from
     * getBase() is used.
     */
    URL baseUrl = null;
    /**
     * Point sizes for HTML size indexes 1 to 7. Every lookup below returns the first entry not
     * below a given size, so the entries must stay in ascending order.
     */
    static int[] fontSizes = {8, 10, 12, 14, 18, 24, 36};

    private final HtmlEditor owner;

    /**
     * This class only creates these unsynchronized maps; it never reads, fills or clears any of
     * them.
     */
    public HashMap boxCache = new HashMap();
    public HashMap styleCache = new HashMap();
    public HashMap attributeCache = new HashMap();
    public HashMap elementCache = new HashMap();
    public HashMap ruleCache = new HashMap();
    public HashMap minimumSpans = new HashMap();
    public HashMap maximumSpans = new HashMap();
    public HashMap preferredSpans = new HashMap();

    /**
     * A null owner makes importStyleSheet load at once on the calling thread instead of deferring.
     */
    public CachingStyleSheet(HtmlEditor owner) {
        this.owner = owner;
    }

    /** The editor the sheet belongs to. */
    public static HtmlEditor getOwner(CachingStyleSheet sheet) {
        return sheet.owner;
    }

    /** Reads the rules of the style sheet at the URL into this sheet. */
    public void loadUrl(URL url) {
        // Calls the superclass directly, so it skips the deferral in importStyleSheet below and
        // loads synchronously.
        super.importStyleSheet(url);
    }

    /**
     * Linked style sheets of an editor's document load after the document;
     * its views are then told that the styles changed.
     */
    public void importStyleSheet(URL url) {
        if (owner == null) {
            super.importStyleSheet(url);
            return;
        }
        // invokeLater runs the load on the event thread after the current event is done. The task
        // receives this sheet and the URL.
        SwingUtilities.invokeLater(new StyleSheetLoadTask(this, url));
    }

    /**
     * Color.getRGB puts alpha in the top byte, so an opaque colour gives eight hex digits. For
     * example, opaque red 0xFFFF0000 gives "ffff0000", which becomes "ff0000". When the alpha byte
     * is below 0x10 the string is shorter and is returned as it is; for example, 0x000000FF gives
     * "ff".
     */
    String toHexColor(Color colorN) {
        String strColor = Integer.toHexString(colorN.getRGB());
        // drop the alpha byte
        if (strColor.length() == 8) {
            strColor = strColor.substring(2);
        }
        strColor = new StringBuffer().append("").append(strColor).toString();
        return strColor;
    }

    /**
     * Sends each declaration through an ordered chain of checks. The first branch that matches
     * stores its keys and returns. Only declarations that pass every check reach Swing's own
     * parsing through super.addCSSAttribute at the end. Reordering branches changes which keys a
     * value ends up under. For example, the single padding and margin sides are handled near the
     * top, so they never reach Swing's parser.
     */
    public void addCSSAttribute(MutableAttributeSet mutableAttributeSet, CSS.Attribute cssAttribute, String str) {
        // In an editor mode matched by the decoded prefixes, an attribute whose lower-case name
        // starts with the decoded prefix is stored verbatim and skips all other handling.
        if (HtmlEditor.editorMode.startsWith(xorDecode("")) && HtmlEditor.editorMode.startsWith(xorDecode("")) && HtmlEditor.editorMode.startsWith("")) {
            if (cssAttribute != null && cssAttribute.toString().toLowerCase().startsWith(xorDecode(""))) {
                mutableAttributeSet.addAttribute(cssAttribute, str);
                return;
            }
        }
        // A font, font size or font family value that contains the decoded token is dropped:
        // nothing at all is added to the set.
        if (cssAttribute == CSS.Attribute.FONT || cssAttribute == CSS.Attribute.FONT_SIZE || cssAttribute == CSS.Attribute.FONT_FAMILY) {
            if (str.indexOf(xorDecode("")) != -1) {
                return;
            }
        }
        // TEXT_ALIGN equal to the decoded value (ignoring case) is dropped.
        if (cssAttribute == CSS.Attribute.TEXT_ALIGN && str != null && str.equalsIgnoreCase(xorDecode(""))) {
            return;
        }
        // Each single padding or margin side is stored as raw text under both its CssProperty key
        // and its ExtendedCssProperty key. If the value contains the decoded token, a copy with
        // that token removed is also stored under a decoded string key.
        if (cssAttribute == CSS.Attribute.PADDING_RIGHT) {
            mutableAttributeSet.addAttribute(CssProperty.PADDING_RIGHT, str);
            mutableAttributeSet.addAttribute(ExtendedCssProperty.PADDING_RIGHT, str);
            if (str.indexOf(xorDecode("")) == -1) {
                return;
            }
            mutableAttributeSet.addAttribute(xorDecode(""), CssLayoutUtil.replace(str, xorDecode(""), ""));
            return;
        }
        // A WIDTH that parseLength cannot read (it returns -1) is kept only as raw text under
        // CssProperty.WIDTH. A readable length falls through to the numeric handling further down.
        if (cssAttribute == CSS.Attribute.WIDTH) {
            if (CssLayoutUtil.parseLength(str) == -1.0f) {
                mutableAttributeSet.addAttribute(CssProperty.WIDTH, str);
                return;
            }
        }
        // HEIGHT follows the same rule as WIDTH above.
        if (cssAttribute == CSS.Attribute.HEIGHT) {
            if (CssLayoutUtil.parseLength(str) == -1.0f) {
                mutableAttributeSet.addAttribute(CssProperty.HEIGHT, str);
                return;
            }
        }
        // Same dual-key storage as PADDING_RIGHT, here for the left side.
        if (cssAttribute == CSS.Attribute.PADDING_LEFT) {
            mutableAttributeSet.addAttribute(CssProperty.PADDING_LEFT, str);
            mutableAttributeSet.addAttribute(ExtendedCssProperty.PADDING_LEFT, str);
            if (str.indexOf(xorDecode("")) == -1) {
                return;
            }
            mutableAttributeSet.addAttribute(xorDecode(""), CssLayoutUtil.replace(str, xorDecode(""), ""));
            return;
        }
        // Same dual-key storage, for the top side.
        if (cssAttribute == CSS.Attribute.PADDING_TOP) {
            mutableAttributeSet.addAttribute(CssProperty.PADDING_TOP, str);
            mutableAttributeSet.addAttribute(ExtendedCssProperty.PADDING_TOP, str);
            if (str.indexOf(xorDecode("")) == -1) {
                return;
            }
            mutableAttributeSet.addAttribute(xorDecode(""), CssLayoutUtil.replace(str, xorDecode(""), ""));
            return;
        }
        // Same dual-key storage, for the bottom side.
        if (cssAttribute == CSS.Attribute.PADDING_BOTTOM) {
            mutableAttributeSet.addAttribute(CssProperty.PADDING_BOTTOM, str);
            mutableAttributeSet.addAttribute(ExtendedCssProperty.PADDING_BOTTOM, str);
            if (str.indexOf(xorDecode("")) == -1) {
                return;
            }
            mutableAttributeSet.addAttribute(xorDecode(""), CssLayoutUtil.replace(str, xorDecode(""), ""));
            return;
        }
        // Margin sides repeat the padding pattern: raw text under both keys, plus a stripped copy
        // when the token is present.
        if (cssAttribute == CSS.Attribute.MARGIN_RIGHT) {
            mutableAttributeSet.addAttribute(CssProperty.MARGIN_RIGHT, str);
            mutableAttributeSet.addAttribute(ExtendedCssProperty.MARGIN_RIGHT, str);
            if (str.indexOf(xorDecode("")) == -1) {
                return;
            }
            mutableAttributeSet.addAttribute(xorDecode(""), CssLayoutUtil.replace(str, xorDecode(""), ""));
            return;
        }
        if (cssAttribute == CSS.Attribute.MARGIN_LEFT) {
            mutableAttributeSet.addAttribute(CssProperty.MARGIN_LEFT, str);
            mutableAttributeSet.addAttribute(ExtendedCssProperty.MARGIN_LEFT, str);
            if (str.indexOf(xorDecode("")) == -1) {
                return;
            }
            mutableAttributeSet.addAttribute(xorDecode(""), CssLayoutUtil.replace(str, xorDecode(""), ""));
            return;
        }
        if (cssAttribute == CSS.Attribute.MARGIN_TOP) {
            mutableAttributeSet.addAttribute(CssProperty.MARGIN_TOP, str);
            mutableAttributeSet.addAttribute(ExtendedCssProperty.MARGIN_TOP, str);
            if (str.indexOf(xorDecode("")) == -1) {
                return;
            }
            mutableAttributeSet.addAttribute(xorDecode(""), CssLayoutUtil.replace(str, xorDecode(""), ""));
            return;
        }
        if (cssAttribute == CSS.Attribute.MARGIN_BOTTOM) {
            mutableAttributeSet.addAttribute(CssProperty.MARGIN_BOTTOM, str);
            mutableAttributeSet.addAttribute(ExtendedCssProperty.MARGIN_BOTTOM, str);
            if (str.indexOf(xorDecode("")) == -1) {
                return;
            }
            mutableAttributeSet.addAttribute(xorDecode(""), CssLayoutUtil.replace(str, xorDecode(""), ""));
            return;
        }
        // The trimmed shorthand is stored whole under CssProperty.MARGIN and then split on spaces
        // into the four ExtendedCssProperty sides. If the decoded token is present, it is removed
        // before splitting. Each side is then also stored under its lower-case name followed by a
        // decoded suffix.
        if (cssAttribute == CSS.Attribute.MARGIN) {
            String shorthand = str.trim();
            mutableAttributeSet.addAttribute(CssProperty.MARGIN, shorthand);
            boolean marked = false;
            if (shorthand.indexOf(xorDecode("")) != -1) {
                shorthand = CssLayoutUtil.replace(shorthand, xorDecode(""), "");
                marked = true;
            }
            StringTokenizer stringTokenizer = new StringTokenizer(shorthand, " ");
            ExtendedCssProperty[] extendedCssPropertyArr = {ExtendedCssProperty.MARGIN_TOP, ExtendedCssProperty.MARGIN_RIGHT,
                    ExtendedCssProperty.MARGIN_BOTTOM, ExtendedCssProperty.MARGIN_LEFT};
            int i = 0;
            // More than four values count as four. For example, "1px 2px 3px 4px 5px" uses the
            // first four values and ignores 5px.
            int count = stringTokenizer.countTokens();
            if (count > 4) {
                count = 4;
            }
            // shorthand: 1 value for all sides, 2 for vertical/horizontal, 3 for top/horizontal/bottom, 4 for each side
            while (stringTokenizer.hasMoreTokens() && i < extendedCssPropertyArr.length) {
                String nextToken = stringTokenizer.nextToken();
                // With four values, one value is taken per pass, in top, right, bottom, left
                // order, using i as the index. For example, "1px 2px 3px 4px" gives top 1px, right
                // 2px, bottom 3px and left 4px.
                if (count == 4) {
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[i], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[i].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    i++;
                } else if (count == 2) {
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[0], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[2], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    nextToken = stringTokenizer.nextToken();
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[1], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[3], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    return;
                } else if (count == 1) {
                    // With one value, all four sides get it. For example, "5px" sets top, right,
                    // bottom and left to 5px.
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[0], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[1], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[2], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[3], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    return;
                } else if (count == 3) {
                    // With three values, for example "1px 2px 3px", top gets 1px, right and left
                    // get 2px, and bottom gets 3px.
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[0], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    nextToken = stringTokenizer.nextToken();
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[1], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[3], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    nextToken = stringTokenizer.nextToken();
                    mutableAttributeSet.addAttribute(extendedCssPropertyArr[2], nextToken);
                    if (marked) {
                        mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken);
                    }
                    return;
                }
            }
            // A shorthand with no tokens adds only the whole-value CssProperty.MARGIN key.
            return;
        }
        // The value, rewritten so its url is absolute, goes under
        // ExtendedCssProperty.BACKGROUND_URL. The unchanged original goes under the CSS attribute
        // itself. Neither reaches Swing's parser.
        if (cssAttribute == CSS.Attribute.BACKGROUND) {
            String original = str;
            if (str.indexOf(xorDecode("")) != -1) {
                String urlText = CssLayoutUtil.extractUrl(str);
                if (!urlText.startsWith(xorDecode(""))) {
                    try {
                        URL url;
                        // baseUrl, when set, takes precedence over the document base.
                        if (this.baseUrl != null) {
                            url = new URL(this.baseUrl, urlText);
                        } else {
                            url = new URL(getBase(), urlText);
                        }
                        str = new StringBuffer().append(str.substring(0, str.indexOf(xorDecode("")) + 4)).append(url.toString()).append("").append(str.substring(str.indexOf("", str.indexOf(xorDecode(""))) + 1)).toString();
                    } catch (Throwable th) {
                        // an unresolvable url leaves the value unchanged
                    }
                }
            }
            // If the url could not be resolved or rewritten, both keys receive the same original
            // text.
            mutableAttributeSet.addAttribute(ExtendedCssProperty.BACKGROUND_URL, str);
            mutableAttributeSet.addAttribute(cssAttribute, original);
            return;
        }
        // Same verbatim storage as at the top of the method, here for the decoded editor mode
        // prefix.
        if (HtmlEditor.editorMode != null && HtmlEditor.editorMode.startsWith(xorDecode(""))) {
            if (cssAttribute != null && cssAttribute.toString().toLowerCase().startsWith(xorDecode(""))) {
                mutableAttributeSet.addAttribute(cssAttribute, str);
                return;
            }
        }
        if (cssAttribute == CSS.Attribute.HEIGHT) {
            // A readable height goes unchanged to Swing's parser. If the decoded token is present,
            // the parsed number is also stored as text under a decoded key.
            boolean marked = str.indexOf(xorDecode("")) != -1;
            float height = CssLayoutUtil.parseLength(str);
            if (height != -1.0f) {
                super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
                if (marked) {
                    mutableAttributeSet.addAttribute(xorDecode(""), new StringBuffer().append(height).append("").toString());
                }
                return;
            }
        }
        if (cssAttribute == CSS.Attribute.PADDING_TOP) {
            boolean marked = str.indexOf(xorDecode("")) != -1;
            float f = CssLayoutUtil.parseLength(str);
            if (f != -1.0f) {
                // For PADDING_TOP, Swing receives the text of the parsed float, not the original
                // text.
                super.addCSSAttribute(mutableAttributeSet, cssAttribute, new StringBuffer().append(f).append("").toString());
                if (marked) {
                    mutableAttributeSet.addAttribute(xorDecode(""), new StringBuffer().append(f).append("").toString());
                }
                return;
            }
        }
        if (cssAttribute == CSS.Attribute.BACKGROUND_POSITION) {
            // This branch does not return: the value continues through the later checks and may be
            // added again further down.
            super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
            if (str.indexOf(xorDecode("")) != -1) {
                mutableAttributeSet.addAttribute(xorDecode(""), str);
            }
        }
        // A WIDTH equal to the decoded keyword (ignoring case and surrounding blanks) is dropped.
        if (str.trim().equalsIgnoreCase(xorDecode("")) && cssAttribute == CSS.Attribute.WIDTH) {
            return;
        }
        if (cssAttribute == CSS.Attribute.WIDTH) {
            // Same handling as HEIGHT above: a readable width goes to Swing unchanged, and the
            // decoded-token case also stores the parsed number.
            float width = CssLayoutUtil.parseLength(str);
            if (width != -1.0f) {
                super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
                if (str.indexOf(xorDecode("")) != -1) {
                    mutableAttributeSet.addAttribute(xorDecode(""), new StringBuffer().append(width).append("").toString());
                }
                return;
            }
        }
        // In these checks, a side whose value contains one of the decoded tokens is kept as raw
        // text under its CssProperty counterpart from CssProperty.fromAttribute, and Swing's
        // parser is bypassed.
        if (str.trim().indexOf(xorDecode("")) != -1) {
            if (cssAttribute == CSS.Attribute.PADDING_BOTTOM || cssAttribute == CSS.Attribute.PADDING_TOP
                    || cssAttribute == CSS.Attribute.PADDING_RIGHT || cssAttribute == CSS.Attribute.PADDING_LEFT) {
                mutableAttributeSet.addAttribute(CssProperty.fromAttribute(cssAttribute), str);
                return;
            }
        }
        if (str.trim().equalsIgnoreCase(xorDecode(""))) {
            if (cssAttribute == CSS.Attribute.MARGIN_LEFT || cssAttribute == CSS.Attribute.MARGIN_RIGHT) {
                mutableAttributeSet.addAttribute(CssProperty.fromAttribute(cssAttribute), str);
                return;
            }
        }
        if (str.trim().indexOf("") != -1 || str.trim().indexOf(xorDecode("")) != -1) {
            if (cssAttribute == CSS.Attribute.MARGIN_LEFT || cssAttribute == CSS.Attribute.MARGIN_RIGHT
                    || cssAttribute == CSS.Attribute.MARGIN_TOP || cssAttribute == CSS.Attribute.MARGIN_BOTTOM
                    || cssAttribute == CSS.Attribute.PADDING_RIGHT || cssAttribute == CSS.Attribute.PADDING_LEFT
                    || cssAttribute == CSS.Attribute.PADDING_TOP || cssAttribute == CSS.Attribute.PADDING_BOTTOM) {
                mutableAttributeSet.addAttribute(CssProperty.fromAttribute(cssAttribute), str);
                return;
            }
        }
        if (str.trim().indexOf(xorDecode("")) != -1) {
            if (cssAttribute == CSS.Attribute.MARGIN_BOTTOM || cssAttribute == CSS.Attribute.MARGIN_TOP
                    || cssAttribute == CSS.Attribute.MARGIN_RIGHT || cssAttribute == CSS.Attribute.MARGIN_LEFT) {
                mutableAttributeSet.addAttribute(CssProperty.fromAttribute(cssAttribute), str);
                return;
            }
        }
        // Everything from here on runs inside a catch-all. Any exception, including a malformed
        // URL, abandons the declaration, but keys already added by the failing branch stay in the
        // set.
        try {
            // A value equal to a decoded keyword is replaced by a decoded substitute for
            // BACKGROUND_COLOR and COLOR before the rest of the handling.
            if (str.equalsIgnoreCase(xorDecode(""))) {
                if (cssAttribute == CSS.Attribute.BACKGROUND_COLOR) {
                    str = xorDecode("");
                } else if (cssAttribute == CSS.Attribute.COLOR) {
                    str = xorDecode("");
                }
            }
            // The list-style shorthand is split on spaces. Tokens starting with the decoded prefix
            // go to LIST_STYLE_IMAGE, tokens matching one of the decoded type names go to
            // LIST_STYLE_TYPE, and all other tokens are ignored. The shorthand itself is never
            // stored.
            if (cssAttribute == CSS.Attribute.LIST_STYLE) {
                StringTokenizer stringTokenizer2 = new StringTokenizer(str, " ");
                while (stringTokenizer2.hasMoreTokens()) {
                    String token = stringTokenizer2.nextToken();
                    if (token.toLowerCase().startsWith(xorDecode(""))) {
                        super.addCSSAttribute(mutableAttributeSet, CSS.Attribute.LIST_STYLE_IMAGE, token);
                        continue;
                    }
                    if (token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode(""))) {
                        super.addCSSAttribute(mutableAttributeSet, CSS.Attribute.LIST_STYLE_TYPE, token);
                    }
                }
                return;
            }
            // Splits like the margin shorthand, with two differences. The whole value is stored
            // under CSS.Attribute.PADDING itself, and each token is trimmed before it is stored
            // under its ExtendedCssProperty side.
            if (cssAttribute == CSS.Attribute.PADDING) {
                String shorthand = str.trim();
                mutableAttributeSet.addAttribute(cssAttribute, shorthand);
                boolean marked = false;
                if (shorthand.indexOf(xorDecode("")) != -1) {
                    shorthand = CssLayoutUtil.replace(shorthand, xorDecode(""), "");
                    marked = true;
                }
                StringTokenizer stringTokenizer3 = new StringTokenizer(shorthand, " ");
                ExtendedCssProperty[] extendedCssPropertyArr2 = {ExtendedCssProperty.PADDING_TOP, ExtendedCssProperty.PADDING_RIGHT,
                        ExtendedCssProperty.PADDING_BOTTOM, ExtendedCssProperty.PADDING_LEFT};
                int i2 = 0;
                // A shorthand with no tokens gives a count of 0, so only the whole-value key is
                // added. More than four values are capped at four, as for margins.
                int count = stringTokenizer3.countTokens();
                if (count > 4) {
                    count = 4;
                }
                while (stringTokenizer3.hasMoreTokens() && i2 < extendedCssPropertyArr2.length) {
                    String trim = stringTokenizer3.nextToken().trim();
                    if (count == 4) {
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[i2], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[i2].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        i2++;
                    } else if (count == 2) {
                        // With two values, for example "2px 6px", top and bottom get 2px; the pass
                        // then reads 6px for right and left and returns.
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[0], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[0].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[2], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[2].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        trim = stringTokenizer3.nextToken();
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[1], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[1].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[3], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[3].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        return;
                    } else if (count == 1) {
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[0], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[0].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[1], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[1].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[2], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[2].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[3], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[3].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        return;
                    } else if (count == 3) {
                        // With three values, the middle value is shared by right and left and the
                        // last goes to bottom.
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[0], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[0].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        trim = stringTokenizer3.nextToken();
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[1], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[1].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[3], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[3].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        trim = stringTokenizer3.nextToken();
                        mutableAttributeSet.addAttribute(extendedCssPropertyArr2[2], trim);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(extendedCssPropertyArr2[2].toString().toLowerCase()).append(xorDecode("")).toString(), trim);
                        }
                        return;
                    }
                }
                return;
            }
            if (cssAttribute == CSS.Attribute.PADDING) {
                String shorthand = str.trim();
                boolean marked = false;
                if (shorthand.indexOf(xorDecode("")) != -1) {
                    shorthand = CssLayoutUtil.replace(shorthand, xorDecode(""), "");
                    marked = true;
                }
                StringTokenizer stringTokenizer4 = new StringTokenizer(shorthand, " ");
                CSS.Attribute[] attributeArr = {CSS.Attribute.PADDING_TOP, CSS.Attribute.PADDING_RIGHT,
                        CSS.Attribute.PADDING_BOTTOM, CSS.Attribute.PADDING_LEFT};
                int i3 = 0;
                int count = stringTokenizer4.countTokens();
                if (count > 4) {
                    count = 4;
                }
                while (stringTokenizer4.hasMoreTokens() && i3 < attributeArr.length) {
                    String nextToken2 = stringTokenizer4.nextToken().trim();
                    if (count == 4) {
                        addCSSAttribute(mutableAttributeSet, attributeArr[i3], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[i3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        i3++;
                    } else if (count == 2) {
                        addCSSAttribute(mutableAttributeSet, attributeArr[0], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[2], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        nextToken2 = stringTokenizer4.nextToken();
                        addCSSAttribute(mutableAttributeSet, attributeArr[1], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[3], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                    } else if (count == 1) {
                        addCSSAttribute(mutableAttributeSet, attributeArr[0], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[1], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[2], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[3], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                    } else if (count == 3) {
                        addCSSAttribute(mutableAttributeSet, attributeArr[0], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        nextToken2 = stringTokenizer4.nextToken();
                        addCSSAttribute(mutableAttributeSet, attributeArr[1], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[3], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        nextToken2 = stringTokenizer4.nextToken();
                        addCSSAttribute(mutableAttributeSet, attributeArr[2], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                    }
                }
                return;
            }
            if (cssAttribute == CSS.Attribute.MARGIN) {
                String shorthand = str.trim();
                boolean marked = false;
                if (shorthand.indexOf(xorDecode("")) != -1) {
                    shorthand = CssLayoutUtil.replace(shorthand, xorDecode(""), "");
                    marked = true;
                }
                StringTokenizer stringTokenizer4 = new StringTokenizer(shorthand, " ");
                CSS.Attribute[] attributeArr = {CSS.Attribute.MARGIN_TOP, CSS.Attribute.MARGIN_RIGHT,
                        CSS.Attribute.MARGIN_BOTTOM, CSS.Attribute.MARGIN_LEFT};
                int i3 = 0;
                int count = stringTokenizer4.countTokens();
                if (count > 4) {
                    count = 4;
                }
                while (stringTokenizer4.hasMoreTokens() && i3 < attributeArr.length) {
                    String nextToken2 = stringTokenizer4.nextToken();
                    if (count == 4) {
                        addCSSAttribute(mutableAttributeSet, attributeArr[i3], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[i3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        i3++;
                    } else if (count == 2) {
                        addCSSAttribute(mutableAttributeSet, attributeArr[0], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[2], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        nextToken2 = stringTokenizer4.nextToken();
                        addCSSAttribute(mutableAttributeSet, attributeArr[1], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[3], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                    } else if (count == 1) {
                        addCSSAttribute(mutableAttributeSet, attributeArr[0], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[1], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[2], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[3], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                    } else if (count == 3) {
                        addCSSAttribute(mutableAttributeSet, attributeArr[0], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[0].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        nextToken2 = stringTokenizer4.nextToken();
                        addCSSAttribute(mutableAttributeSet, attributeArr[1], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[1].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        addCSSAttribute(mutableAttributeSet, attributeArr[3], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[3].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                        nextToken2 = stringTokenizer4.nextToken();
                        addCSSAttribute(mutableAttributeSet, attributeArr[2], nextToken2);
                        if (marked) {
                            mutableAttributeSet.addAttribute(new StringBuffer().append(attributeArr[2].toString().toLowerCase()).append(xorDecode("")).toString(), nextToken2);
                        }
                    }
                }
                return;
            }
            // If the value contains the decoded token, the token is removed. For COLOR, FONT,
            // FONT_SIZE and FONT_FAMILY, the stripped value then goes to Swing and is also kept
            // under a decoded key, and the method returns.
            if (str != null && str.indexOf(xorDecode("")) != -1) {
                str = CssLayoutUtil.replace(str, xorDecode(""), "");
                if (cssAttribute == CSS.Attribute.COLOR) {
                    // stringToColor parses the stripped text, and toHexColor turns the colour into
                    // hex without the alpha byte. That same hex string is stored under both keys.
                    super.addCSSAttribute(mutableAttributeSet, cssAttribute, toHexColor(stringToColor(str)));
                    mutableAttributeSet.addAttribute(xorDecode(""), toHexColor(stringToColor(str)));
                    return;
                }
                if (cssAttribute == CSS.Attribute.FONT) {
                    super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
                    mutableAttributeSet.addAttribute(xorDecode(""), str);
                    return;
                }
                if (cssAttribute == CSS.Attribute.FONT_SIZE) {
                    super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
                    mutableAttributeSet.addAttribute(xorDecode(""), str);
                    return;
                }
                if (cssAttribute == CSS.Attribute.FONT_FAMILY) {
                    super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
                    mutableAttributeSet.addAttribute(xorDecode(""), str);
                    return;
                }
                // BACKGROUND_POSITION, BACKGROUND_REPEAT and DISPLAY do not return here. They
                // continue to the later checks with the stripped value.
                if (cssAttribute == CSS.Attribute.BACKGROUND_POSITION) {
                    super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
                    mutableAttributeSet.addAttribute(xorDecode(""), str);
                }
                if (cssAttribute == CSS.Attribute.BACKGROUND_REPEAT) {
                    super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
                    mutableAttributeSet.addAttribute(xorDecode(""), str);
                }
                if (cssAttribute == CSS.Attribute.DISPLAY) {
                    super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
                    mutableAttributeSet.addAttribute(xorDecode(""), str);
                }
            }
            // For background values that contain the decoded token, the extracted url is replaced
            // in the string by its absolute form, resolved against baseUrl or the document base. A
            // malformed url throws into the catch-all, and the declaration is dropped.
            if (cssAttribute == CSS.Attribute.BACKGROUND_IMAGE || cssAttribute == CSS.Attribute.BACKGROUND) {
                String lowerCase = str.toLowerCase();
                if (lowerCase.indexOf(xorDecode("")) != -1) {
                    String urlText = CssLayoutUtil.extractUrl(str);
                    if (this.baseUrl != null) {
                        str = CssLayoutUtil.replace(str, urlText, new URL(this.baseUrl, urlText).toString());
                    } else {
                        URL url2 = new URL(getBase(), urlText);
                        str = CssLayoutUtil.replace(str, urlText, url2.toString());
                    }
                }
                // BACKGROUND_IMAGE ends here: it is stored only under CssProperty.BACKGROUND_URL
                // and never handed to Swing.
                if (cssAttribute == CSS.Attribute.BACKGROUND_IMAGE) {
                    mutableAttributeSet.addAttribute(CssProperty.BACKGROUND_URL, str);
                    return;
                }
            }
            // BACKGROUND_POSITION never reaches the final Swing call. At most it is stored under a
            // decoded key, and then the method returns.
            if (cssAttribute == CSS.Attribute.BACKGROUND_POSITION) {
                if (str != null && str.indexOf("") != -1) {
                    mutableAttributeSet.addAttribute(xorDecode(""), str);
                }
                return;
            }
            // The background shorthand is scanned token by token to check urls and collect extra
            // keys. Afterwards the whole value still goes to Swing below.
            if (cssAttribute == CSS.Attribute.BACKGROUND) {
                StringTokenizer stringTokenizer5 = new StringTokenizer(str, " ");
                while (stringTokenizer5.hasMoreTokens()) {
                    String token = stringTokenizer5.nextToken();
                    if (token.toLowerCase().startsWith(xorDecode("")) || token.toLowerCase().startsWith(xorDecode(""))) {
                        // a malformed url aborts the whole attribute
                        new URL(getBase(), token.substring(4, token.length() - 1));
                        continue;
                    }
                    if (token.toLowerCase().startsWith("") || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode(""))) {
                        continue;
                    }
                    if (token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().equals(xorDecode("")) || token.toLowerCase().equals(xorDecode(""))
                            || token.toLowerCase().endsWith("") || token.toLowerCase().endsWith(xorDecode(""))) {
                        // A matching token that is the last token is skipped. Otherwise it is
                        // stored together with the next token under a decoded key, and scanning
                        // stops.
                        if (!stringTokenizer5.hasMoreTokens()) {
                            continue;
                        }
                        mutableAttributeSet.addAttribute(xorDecode(""), new StringBuffer().append(token).append(" ").append(stringTokenizer5.nextToken()).toString());
                        break;
                    }
                }
            }
            // Declarations not taken by any branch above are parsed by Swing, using the value as
            // it may have been rewritten.
            super.addCSSAttribute(mutableAttributeSet, cssAttribute, str);
        } catch (Throwable th) {
            return;
        }
    }

    /**
     * Returns the 1-based index of the first table entry not below f. For example, 13 gives 4 (14
     * is the first such entry), exactly 12 gives 3, and 5 gives 1. Sizes above 36, and NaN, match
     * no entry and return -1.
     */
    public static int fontSizeIndex(float f) {
        int i = 0;
        while (i < fontSizes.length) {
            if ((f < fontSizes[i] ? -1 : f == fontSizes[i] ? 0 : 1) <= 0) {
                return i + 1;
            }
            i++;
        }
        return -1;
    }

    /**
     * Same search as fontSizeIndex, but sizes above 36 and NaN give 7, the largest index, instead
     * of -1.
     */
    public static int fontSizeSlot(float f) {
        int i = 0;
        while (i < fontSizes.length) {
            if ((f < fontSizes[i] ? -1 : f == fontSizes[i] ? 0 : 1) <= 0) {
                return i + 1;
            }
            i++;
        }
        return fontSizes.length;
    }

    /**
     * Gives the same result as fontSizeSlot for every input.
     */
    public static int fontSizeSlotCount(float f) {
        int i = 0;
        while (i < fontSizes.length) {
            if ((f < fontSizes[i] ? -1 : f == fontSizes[i] ? 0 : 1) <= 0) {
                return i + 1;
            }
            i++;
        }
        return fontSizes.length;
    }

    /**
     * Maps an HTML size attribute to points through getPointSize(int). A null value gives 0.
     */
    public float getPointSize(String str) {
        if (str == null) {
            return 0.0f;
        }
        if (str.startsWith("")) {
            // The digits after the first character are an offset added to base index 4. For
            // example, an offset of 2 gives index 6, which is 24 pt.
            return getPointSize(4 + Integer.valueOf(str.substring(1)).intValue());
        }
        if (str.startsWith("")) {
            // Here the offset is subtracted from 4. For example, an offset of 2 gives index 2,
            // which is 10 pt.
            return getPointSize(4 + -Integer.valueOf(str.substring(1)).intValue());
        }
        int size;
        try {
            // Otherwise the text is parsed as an absolute index. A failure to parse gives index 2,
            // which is 10 pt.
            size = Integer.valueOf(CssLayoutUtil.replace(str.trim(), "", "")).intValue();
        } catch (Throwable th) {
            // unparseable sizes fall back to the default index
            size = 2;
        }
        return getPointSize(size);
    }

    /**
     * Turns a 1-based index into points, clamped to the table. For example, 1 gives 8, 3 gives 12,
     * 0 or less gives 8, and 8 or more gives 36.
     */
    public float getPointSize(int i) {
        i--;
        if (i < 0) {
            return fontSizes[0];
        }
        if (i > fontSizes.length - 1) {
            return fontSizes[fontSizes.length - 1];
        }
        return fontSizes[i];
    }

    /**
     * XORs each character with a five-character key that repeats along the text, so applying it
     * twice gives back the input.
     */
    private static String xorDecode(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            chars[i] = (char) (chars[i] ^ "LfXq-".charAt(i % 5));
            i++;
        }
        return new String(chars);
    }
}
