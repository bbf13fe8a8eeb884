package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.Style;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Converts CSS rules found in style blocks into inline styles.
 */
public class CssInliner {

    StringBuffer text; // html blob
    StringBuffer lowerText; // lower case html blob used for matching
    StyleSheet styleSheet; // parser for the current style block
    Hashtable rules = new Hashtable(); // style rules by selector
    StringBuffer styleBuffer;
    boolean plainMode = false;

    // Default constructor.
    public CssInliner() {
    }

    /**
     * Convert CSS rules to inline CSS styles.
     */
    public String inline(String content) {
        if (CssLayoutUtil.useStringReplace()) {
            text = new StringBuffer(content);
            lowerText = new StringBuffer(content.toLowerCase());
            return CssLayoutUtil.replace(CssLayoutUtil.replace(CssLayoutUtil.replace(CssLayoutUtil.replace(
                    CssLayoutUtil.replace(CssLayoutUtil.replace(CssLayoutUtil.replace(CssLayoutUtil.replace(
                    inlineStyleBlocks(content), decrypt(""), ""), decrypt(""), ""), decrypt(""), ""), decrypt(""), ""),
                    decrypt(""), decrypt("")), decrypt(""), decrypt("")), decrypt(""), ""), decrypt(""), "");
        }
        try {
            text = new StringBuffer(content); // make a StringBuffer from the html blob
            lowerText = new StringBuffer(content.toLowerCase());  // make a lower case StringBuffer from the html blob.
            inlineStyleSheet();
            normalizeStyles();
            collapseRules();
            trimRules();
            if (plainMode) text = replaceMarkers();
        } catch (Throwable exception) {
            // do nothing but print the stack trace
            exception.printStackTrace();
        }
        return text.toString();
    }

    void normalizeStyles() {
        replaceIgnoreCase(text,decrypt(""),"");
        replaceIgnoreCase(text,decrypt(""),"");
    }

    void applyReplacements() {
        replaceIgnoreCase(text,decrypt(""),decrypt(""));
        replaceIgnoreCase(text,decrypt(""),decrypt(""));
    }

    void collapseRules() {
        replaceIgnoreCase(text,decrypt(""),"");
        replaceIgnoreCase(text,decrypt(""),"");
    }

    void trimRules() {
        replaceIgnoreCase(text,decrypt(""),"");
        replaceIgnoreCase(text,decrypt(""),"");
    }

    /**
     * Replace occurrances of <code>src</code> with <code>dst</code> in
     * <code>text</code>.  Matching is case-insensitive.
     */
    void replaceIgnoreCase(StringBuffer text,String src,String dst) {
        if (CssLayoutUtil.useStringReplace()) {
            String r = CssLayoutUtil.replace(text.toString(), src, dst);
            this.text = new StringBuffer(r);
            lowerText = new StringBuffer(r.toLowerCase());
            return;
        }
        int index=0;
        StringBuffer lb = lowerText;
        // each search starts again from the beginning of the buffer
        while (index != -1) {
            int found = lb.indexOf(src, index);
            if (found == -1) { found = lb.indexOf(src.toLowerCase(), index); }
            if (found == -1) { found = lb.indexOf(src.toUpperCase(), index); }
            if (found != -1) {
                lb.replace(found, found + src.length(), dst);
                text.replace(found, found + src.length(), dst);
            } else {
                index=-1;
            }
        }
    }

    /**
     * Replace occurrances of <code>src</code> with <code>dst</code> in
     * <code>text</code> where <code>src</code> is followed by one of the
     * given strings, or everywhere when none are given.
     */
    void replaceUnlessFollowed(StringBuffer text,String src,String dst,String[] exceptions) {
        if (CssLayoutUtil.useStringReplace()) {
            String r = CssLayoutUtil.replaceUnlessFollowed(text.toString(), src, dst, exceptions);
            this.text = new StringBuffer(r);
            lowerText = new StringBuffer(r.toLowerCase());
            return;
        }
        int index=0;
        StringBuffer lb = lowerText;
        while (index != -1) {
            int found = lb.indexOf(src, index);
            if (found == -1) { found = lb.indexOf(src.toLowerCase(), index); }
            if (found == -1) { found = lb.indexOf(src.toUpperCase(), index); }
            if (found == -1) {
                index = -1;
                continue;
            }
            if (exceptions != null) {
                boolean exists = false;
                for (int x = 0; x < exceptions.length; x++) {
                    if (found + src.length() + exceptions[x].length() <= lb.length()) {
                        String substr = lb.substring(found + src.length(), found + src.length() + exceptions[x].length());
                        if (substr.equals(exceptions[x])) {
                            exists = true;
                            break;
                        }
                    }
                }
                if (!exists) {
                    // continue right after this occurrance
                    index = found + 1;
                    continue;
                }
            }
            lb.replace(found, found + src.length(), dst);
            text.replace(found, found + src.length(), dst);
            index=found+src.length();
        }

    }

    /**
     * Inline all style blocks within the given content.  This method will set
     * the value of <code>styleSheet</code> to contain the last styles parsed.
     */
    String inlineStyleBlocks(String content) {
        try {
            int styleFrom = content.indexOf(decrypt(""));
            int styleTo = content.indexOf(decrypt(""));
            if (styleFrom == -1 || styleTo == -1) return content;
            while (styleFrom != -1) {
                // parse individual style blocks with JDK stylesheet parser.
                String css = content.substring(styleFrom, styleTo + 8);
                styleSheet = new StyleSheet();
                styleSheet.addRule(css);
                content = buildInlineStyles(content);
                // get the next inline block.
                styleFrom = content.indexOf(decrypt(""), styleTo);
                styleTo = content.indexOf(decrypt(""), styleFrom);
            }
        } catch (Throwable thrown) {
            thrown.printStackTrace();
        }
        // return what we got
        return content;

    }

    /**
     * Inline the style blocks found in <code>text</code>.
     */
    void inlineStyleSheet() {
        if (CssLayoutUtil.useStringReplace()) {
            String t = inlineStyleBlocks(text.toString());
            text = new StringBuffer(t);
            return;
        }
        try {
            int styleFrom = text.indexOf(decrypt(""));
            int styleTo = text.indexOf(decrypt(""));
            if (styleFrom == -1 || styleTo == -1) return;
            while (styleFrom != -1) {
                // parse individual style blocks with JDK stylesheet parser.
                String css = text.substring(styleFrom, styleTo + 8);
                styleSheet = new StyleSheet();
                styleSheet.addRule(css);
                // collect the styles in the JDK stylesheet.
                collectStyles();
                // get the next inline block.
                styleFrom = text.indexOf(decrypt(""), styleTo);
                styleTo = text.indexOf(decrypt(""), styleFrom);
            }
        } catch (Throwable thrown) {
            thrown.printStackTrace();
        }
    }

    /**
     * Collect the parsed styles into the rules table and apply them to the
     * given content.
     */
    public String buildInlineStyles(String content) {
        Vector styleNames = new Vector();
        Enumeration names = styleSheet.getStyleNames();
        Style style;
        String styleDefaults = "";
        styleBuffer = new StringBuffer();
        // get any generic defaults if available.
        appendStyleAttributes("", styleSheet.getStyle(""), false);
        styleDefaults = styleBuffer.toString();
        styleDefaults = (styleDefaults == null ? "" : (styleDefaults + ""));
        // iterate through each top-level style rule applied in the stylesheet.
        while (names.hasMoreElements()) {
            String styleName = (String)names.nextElement();
            // create a string buffer for collection.
            styleBuffer = new StringBuffer();
            // get the style that correlates to the name of the style.
            style = styleSheet.getStyle(styleName);
            appendStyleAttributes(styleName, style, false);
            String styles = decrypt("") + styleDefaults + styleBuffer.toString() + "";
            if(styleName.indexOf("")!=-1) {
                styleName = styleName.substring(styleName.indexOf("") + 1);
            }
            rules.put(styleName, styles);
            boolean containsInvalidSelectors = (styleName.equals(decrypt("")));
            if(!containsInvalidSelectors) styleNames.addElement(styleName);
        }
        return applyStyles(content);

    }

    /**
     * Collect styles that were just parsed to a style rules collection.
     */
    public Vector collectStyles() {
        Vector styleNames = new Vector();
        Enumeration names = styleSheet.getStyleNames();
        Style style;
        String styleName;
        String styleDefaults = "";
        styleBuffer = new StringBuffer();
        // get any generic defaults if available.
        appendStyleAttributes("", styleSheet.getStyle(""), false);
        styleDefaults = styleBuffer.toString();
        styleDefaults = (styleDefaults == null ? "" : (styleDefaults + ""));
        // iterate through each top-level style rule applied in the stylesheet.
        while (names.hasMoreElements()) {
            styleName = (String)names.nextElement();
            // create a string buffer for collection.
            styleBuffer = new StringBuffer();
            // get the style that correlates to the name of the style.
            style = styleSheet.getStyle(styleName);
            appendStyleAttributes(styleName, style, false);
            String styles = decrypt("") + styleDefaults + styleBuffer.toString() + "";
            if(styleName.indexOf("")!=-1) {
                styleName = styleName.substring(styleName.indexOf("") + 1);
            }
            rules.put(styleName, styles);
            boolean containsInvalidSelectors = (styleName.equals(decrypt("")));
            if(!containsInvalidSelectors) { styleNames.addElement(styleName); }
        }
        applyStyleRules();
        return styleNames;
    }

    /**
     * Apply the collected style rules to <code>text</code>.
     */
    void applyStyleRules() {
        Enumeration selectors = this.rules.keys();
        StringBuffer lb = new StringBuffer(text.toString().toLowerCase());
            while (selectors.hasMoreElements()) {
                String key = (String)selectors.nextElement();
                String value = (String)this.rules.get(key);
                if(plainMode)  {
                    replaceIgnoreCase(text, decrypt("")  + key ,"");
                    replaceIgnoreCase(text, decrypt(""),"");
                }   else {
                    replaceUnlessFollowed(text, decrypt("") + key, value, new String[]{" ", ""});
                    replaceUnlessFollowed(text, "" + key, "" + key + " " + value, new String[]{" ", ""});
                    replaceIgnoreCase(text,decrypt(""),decrypt(""));
                    replaceUnlessFollowed(text, decrypt("") + key, value, new String[]{" ", "", ""});

		    replaceIgnoreCase(text, decrypt(""), "");
                }
            }

    }

    /**
     * Apply the collected style rules to the given body and return the result.
     */
    String applyStyles(String body) {
        Enumeration selectors = this.rules.keys();
        StringBuffer lb = new StringBuffer(body.toString().toLowerCase());
        while(selectors.hasMoreElements()) {
            String key = (String)selectors.nextElement();
            String value = (String)this.rules.get(key);
if(plainMode) {
    body=CssLayoutUtil.replace(body,decrypt("") +  key , "");
    body=CssLayoutUtil.replace(body,decrypt(""),"");
} else {
    body=CssLayoutUtil.replace(CssLayoutUtil.replaceUnlessFollowed(CssLayoutUtil.replace(CssLayoutUtil.replaceUnlessFollowed(CssLayoutUtil.replaceUnlessFollowed(body, decrypt("") + key,value,new String[] {" ",""}),""+key,""+key+" " +value,new String[]{" ",""}),decrypt(""),decrypt("")),decrypt("")+key,value,new String[]{" ","",""}),decrypt(""),"");
}
        }
    return body;
    }

    boolean appendStyleAttributes(String styleName, Style style, boolean append) {
        boolean appended = false;
        if(style == null) { return false; }
        Enumeration names = style.getAttributeNames();
        if(names == null) { return appended; }
        while (names.hasMoreElements()) {
            Object name = names.nextElement();
            // only CSS attributes are collected
            if(!(name instanceof CSS.Attribute)) { continue; }
            String value = style.getAttribute(name).toString();
            if(value != null) {
                if(!append) { append = true; }
                // separate from any attribute appended before
                if(appended) { append(""); } else { appended = true; }
                append(name.toString());
                append(decrypt(""));
                append(value);
            }
        }
        return appended;
    }

    /**
     * Convenience method to append a string value to styleBuffer after it has
     * been initialized by a style name lookup.
     */
    void append(String value) { styleBuffer.append(value); }

    /**
     * Convinience method to set the parse mode.
     */
    public void setPlainMode(boolean plainMode) { this.plainMode = plainMode; }

    public static void main(String args[]) {
        new CssInliner().inline(decrypt(""));
    }

    public StringBuffer replaceMarkers () {
        StringBuffer lb = text;
        int start = 0;
        String otag = decrypt("");
        String ctag = "";
        String tag = "";
        int openpos = lb.indexOf(decrypt(""));
        if(openpos!=-1) {
            otag = decrypt("");
            ctag = "";
        }
        // each search starts again from the beginning of the buffer
        while(start!=-1) {
            openpos=lb.indexOf(otag, start);
            if(openpos==-1) openpos=lb.indexOf(otag.toLowerCase(), start);
            if(openpos==-1) openpos=lb.indexOf(otag.toUpperCase(), start);
            if(openpos!=-1) {
                int end = lb.indexOf(ctag, openpos + 8);
                lb.replace(openpos,end+1,tag);
            } else {
                start=-1;
            }
        }
        return lb;
    }

    private static String decrypt(String x) {
        char[] arrC = x.toCharArray();
        int n = 0;
        while (n < arrC.length) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 101;
                    break;
            }
            arrC[n] = (char) (arrC[n] ^ key);
            n++;
        }
        return new String(arrC);
    }
}
