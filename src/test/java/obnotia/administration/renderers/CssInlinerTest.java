/*
 * Tests CssInliner's buildInlineStyles with a style sheet set directly on the inliner. One rule
 * for .red holds two properties and one rule for .big holds a font size. Each test checks what the
 * class attribute of the x and y paragraphs becomes, in normal and in plain mode, and that the
 * unclassed z paragraph stays unchanged at the end.
 */
package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.StyleSheet;

import org.junit.jupiter.api.Test;

/**
 * inline(String) never returns while the literals are hidden: its replaceIgnoreCase searches for ""
 * and never moves on. These tests go through buildInlineStyles, which returns once a style sheet is set.
 */
class CssInlinerTest {

    /**
     * The third paragraph has no class and serves as a control that must pass through unchanged.
     */
    private static final String BODY = "<p class=\"red\">x</p><p class=\"big\">y</p><p>z</p>";

    private static String inline(boolean plain) {
        // The call runs on a separate thread and is abandoned after 5 seconds, so a call that
        // never returns fails the test instead of hanging the build.
        return assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            CssInliner inliner = new CssInliner();
            inliner.setPlainMode(plain);
            // The field is assigned directly, which works because the test shares CssInliner's
            // package.
            inliner.styleSheet = new StyleSheet();
            inliner.styleSheet.addRule(".red { color: blue; font-weight: bold } .big { font-size: 20pt }");
            return inliner.buildInlineStyles(BODY);
        });
    }

    private static String classOf(String html, String text) {
        // The text is put into the pattern unescaped, which is fine for the single letters used
        // here.
        Matcher m = Pattern.compile("<p class=\"([^\"]*)\">" + text + "</p>").matcher(html);
        assertTrue(m.find(), html);
        return m.group(1);
    }

    @Test
    void buildInlineStylesPutsEachRuleInPlaceOfItsSelector() {
        String out = inline(false);
        String red = classOf(out, "x");
        for (String part : new String[] { "color", "blue", "font-weight", "bold" })
            assertTrue(red.contains(part), red);
        // Each selector gets only its own rule: .red must not pick up the font size of .big.
        assertFalse(red.contains("font-size"), red);
        String big = classOf(out, "y");
        assertTrue(big.contains("font-size") && big.contains("20pt"), big);
        assertFalse(big.contains("blue"), big);
        assertTrue(out.endsWith("<p>z</p>"), out);
    }

    @Test
    void plainModeDropsTheSelectorsWithoutStyles() {
        String out = inline(true);
        for (String text : new String[] { "x", "y" }) {
            String cls = classOf(out, text);
            // In plain mode neither the selector names nor any style text may be left in the class
            // attribute.
            assertFalse(cls.contains("red") || cls.contains("big") || cls.contains("color") || cls.contains("font"), cls);
        }
        assertTrue(out.endsWith("<p>z</p>"), out);
    }
}
