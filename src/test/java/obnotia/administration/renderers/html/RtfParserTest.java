/*
 * Checks RtfParser on RTF held in strings: body text order, header and footer groups kept apart
 * from the body, escapes, code pages and Unicode characters, and the RTF path of DOCXGenerator.
 * Input strings become bytes as ISO-8859-1 so each char turns into one byte, as RTF expects.
 * Results are read from the parser's content buffer and from its header and footer getters.
 */
package obnotia.administration.renderers.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

import obnotia.administration.docxgenerator.DOCXGenerator;

/**
 * RTF reading. The markup the writers put around the text is made of hidden literals (""),
 * so the HTML holds the text with the bare style values between; the tests look at the text only.
 */
class RtfParserTest {

    /**
     * A shared sample with font and color tables, an info group, a header, bold colored words, and
     * a two-item numbered list whose numbers come from pntext groups.
     */
    static final String RTF = "{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}{\\colortbl;\\red255\\green0\\blue0;}"
            + "{\\info{\\title Hidden title}}"
            + "{\\header\\pard Page head text\\par}"
            + "\\pard First paragraph with {\\b\\cf1 bold words} inside.\\par"
            + "\\pard Second paragraph here.\\par"
            + "\\pard{\\pntext 1.\\tab}{\\*\\pn\\pnlvlbody\\pndec\\pnstart1{\\pntxta .}}List item one\\par"
            + "{\\pntext 2.\\tab}List item two\\par"
            + "\\pard After the list\\par}";

    static RtfParser parse(String rtf) {
        return new RtfParser(new ByteArrayInputStream(rtf.getBytes(StandardCharsets.ISO_8859_1)));
    }

    /** Asserts that the texts stand in the HTML in this order. */
    static void assertInOrder(String html, String... texts) {
        // Each search starts after the end of the previous match, so a text that is repeated must
        // appear again later.
        int at = 0;
        for (String text : texts) {
            int found = html.indexOf(text, at);
            assertTrue(found >= 0, "'" + text + "' missing after " + at + " in " + html);
            at = found + text.length();
        }
    }

    @Test
    void documentReadsAsHtmlWithItsTextAndHeader() {
        RtfParser parser = parse(RTF);
        String html = parser.content.toString();
        assertInOrder(html, "First paragraph with ", "bold words", " inside.", "Second paragraph here.",
                "List item one", "List item two", "After the list");
        // the head tables, the info group and the header are not body text
        assertFalse(html.contains("Arial;") || html.contains("Hidden title") || html.contains("Page head text"), html);

        assertTrue(parser.getHeader().contains("Page head text"), parser.getHeader());
        assertFalse(parser.getHeader().contains("First paragraph"), parser.getHeader());
        // Only a plain header group is present, so the other two slots stay null.
        assertNull(parser.getHeaderFooter());
        assertNull(parser.getFooter());
    }

    @Test
    void documentWithoutHeaderHasNone() {
        RtfParser parser = parse("{\\rtf1\\ansi Only body\\par}");
        assertTrue(parser.content.toString().contains("Only body"));
        assertNull(parser.getHeader());
        assertNull(parser.getHeaderFooter());
        assertNull(parser.getFooter());
    }

    @Test
    void headersAndFootersGoToTheirPlaces() {
        // headerl and footerr fill the other-header and footer slots, headerf is not kept because
        // headerl came first, and the plain header slot stays empty.
        RtfParser parser = parse("{\\rtf1\\ansi {\\headerl Left head}{\\headerf First head}{\\footerr Right foot} Body\\par}");
        // the first of the other headers is kept
        assertTrue(parser.getHeaderFooter().contains("Left head"), parser.getHeaderFooter());
        assertFalse(parser.getHeaderFooter().contains("First head"));
        assertTrue(parser.getFooter().contains("Right foot"), parser.getFooter());
        assertNull(parser.getHeader());
        assertFalse(parser.content.toString().contains("head") || parser.content.toString().contains("foot"));
    }

    @Test
    void escapesCodePagesAndUnicodeBecomeCharacters() {
        // \'e9 in the ANSI code page, \ansicpg1251 for Cyrillic, a unicode word with its fallback character skipped
        // (one by default, as many as uc says), escaped braces and backslash, symbol words
        String html = parse("{\\rtf1\\ansi caf\\'e9 \\u8364?x {\\uc2\\u937 ab}c \\{\\}\\\\ \\emdash\\bullet "
                + "{\\*\\unknowndestination dropped}end\\par}").content.toString();
        assertInOrder(html, "caf\u00e9 ", "\u20acx ", "\u03a9", "c {}\\ ", "\u2014", "\u2022", "end");
        assertFalse(html.contains("?") || html.contains("ab") || html.contains("dropped"), html);

        String cyrillic = parse("{\\rtf1\\ansi\\ansicpg1251 \\'cf\\'f0\\'e8\\par}").content.toString();
        // With ansicpg1251, the three hex escapes are decoded through that code page rather than
        // Latin-1.
        assertTrue(cyrillic.contains("\u041f\u0440\u0438"), cyrillic);
    }

    @Test
    void rtfPathOfTheGeneratorWritesTheParagraphs() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // the archive's part names are hidden literals (""): the zip refuses the second part
        assertThrows(ZipException.class, () -> new DOCXGenerator().generateDOCXFromRTFInputStream(
                new ByteArrayInputStream(RTF.getBytes(StandardCharsets.ISO_8859_1)), out));
        // The generator throws part way, but the first entry already written to the stream can
        // still be read back and holds the body.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        zip.getNextEntry();
        String body = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        // the header is put in front of the content
        assertInOrder(body, "Page head text", "First paragraph with ", "bold words", "Second paragraph here.",
                "List item one", "After the list");
        // Splitting with limit -1 keeps trailing empty pieces, so the pieces minus one count the
        // occurrences; exactly one shows the header went in front without the body being repeated.
        assertEquals(1, body.split("First paragraph with ", -1).length - 1);
    }
}
