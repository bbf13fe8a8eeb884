package obnotia.administration.renderers.pdfexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.text.BoxView;
import javax.swing.text.ParagraphView;
import javax.swing.text.View;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.ImageView;

/**
    PDF export through ExportConfig.export. The element classes' own PDF keywords are hidden
    literals, so their objects start with the bare object number; the exporter's own objects
    (pages, resources, catalog), the xref table and the trailer are plain text.
 */
class PdfExportTest {

    @TempDir
    Path dir;

    @Test
    void exportsTwoPagesWithTextTableAndImage() throws Exception {
        File png = dir.resolve("pic.png").toFile();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // The table comes last: with the hidden DTD the parser nests what follows a table into it.
        HtmlEditor editor = editor(lines(60) + "<p><img src=\"" + png.toURI() + "\"></p>"
            + "<table border=1><tr><td>cellone</td></tr></table>", null);
        SwingUtilities.invokeAndWait(() -> {
            editor.getTextComponent().setCaretPosition(0);
            editor.insertText("typed ");
        });
        waitForImage(editor);

        Pdf pdf = export(editor);

        // Every in-use xref entry points at its own object, which starts with its number (the
        // element objects' "0 obj" keywords are hidden); the chain of free entries ends at 0.
        assertTrue(pdf.s.startsWith("%PDF-"));
        int free = 0;
        Set<Long> starts = new HashSet<>();
        for (int n = 0; n < pdf.offsets.length; n++) {
            if (pdf.inUse[n]) {
                assertTrue(pdf.s.startsWith(String.valueOf(n), (int) pdf.offsets[n]), "object " + n);
                assertTrue(starts.add(pdf.offsets[n]), "object " + n);
            } else {
                free++;
            }
        }
        int chain = 0;
        for (long n = pdf.offsets[0]; n != 0; n = pdf.offsets[(int) n]) {
            assertFalse(pdf.inUse[(int) n]);
            chain++;
        }
        assertEquals(free - 1, chain);
        assertTrue(pdf.s.contains("/Size " + pdf.offsets.length + " "));

        // Two pages: the lines in order, each once; the last lines and the table's cell on page 2.
        List<Integer> pages = pdf.pages();
        assertEquals(2, pages.size());
        assertTrue(pdf.object(pdf.pagesNumber).contains("/Count 2 "));
        String first = pdf.pageText(pages.get(0));
        String second = pdf.pageText(pages.get(1));
        int split = count(first, "line");
        assertTrue(split > 30 && split < 60, "lines on page 1: " + split);
        for (int i = 1; i <= 60; i++) {
            assertEquals(i <= split ? 1 : 0, count(first, line(i)), line(i));
            assertEquals(i <= split ? 0 : 1, count(second, line(i)), line(i));
        }
        assertTrue(first.contains("typed line01") && second.contains("cellone"));

        // The image object (named in the resources) holds the image's size.
        Matcher image = Pattern.compile("/XObject << /Im(\\d+) (\\d+) 0 R >>").matcher(pdf.s);
        assertTrue(image.find());
        String imageObject = pdf.object(Integer.parseInt(image.group(2)));
        assertTrue(imageObject.contains(image.group(1) + "\n40\n30\n"), imageObject);
    }

    @Test
    void pagesEndBeforeTheFirstLineThatDoesNotFit() throws Exception {
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(300, 200);
        paper.setImageableArea(20, 20, 260, 130);
        format.setPaper(paper);
        HtmlEditor editor = editor(lines(30), format);

        Pdf pdf = export(editor);

        // The line boxes as the export laid them out (the root keeps the export's page width).
        List<Rectangle> rows = new ArrayList<>();
        int[] width = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            BoxView top = (BoxView) editor.getEditorPane().getUI().getRootView(editor.getEditorPane()).getView(0);
            width[0] = top.getWidth();
            collect(top, new Rectangle(0, 0, top.getWidth(), top.getHeight()), new ArrayList<>(), rows);
        });
        assertEquals(30, rows.size());
        double scale = format.getImageableWidth() / width[0];
        double span = format.getImageableHeight() / scale;

        List<Integer> pages = pdf.pages();
        assertTrue(pages.size() > 2, "pages: " + pages.size());
        int line = 0;
        for (int p = 0; p < pages.size(); p++) {
            String text = pdf.pageText(pages.get(p));
            double top = p == 0 ? 0 : rows.get(line).y;
            int start = line;
            while (line < 30 && text.contains(line(line + 1))) {
                Rectangle r = rows.get(line++);
                assertTrue(r.y + r.height <= top + span, "line " + line + " overflows page " + (p + 1));
            }
            assertTrue(line > start, "page " + (p + 1) + " holds no line");
            if (line < 30) {
                Rectangle next = rows.get(line);
                assertTrue(next.y + next.height > top + span, "line " + (line + 1) + " fits on page " + (p + 1));
            }
        }
        assertEquals(30, line);
    }

    @Test
    void anchorsGoOnTheirPageAndTextIsEscaped() throws Exception {
        HtmlEditor editor = editor(lines(58) + "<p><a name=\"target\">mark</a> <a href=\"#intro\">jump</a></p>"
            + "<p>a(b)c\\d</p>", null);

        Pdf pdf = export(editor);

        List<Integer> pages = pdf.pages();
        assertEquals(2, pages.size());
        String page2 = pdf.object(pages.get(1));
        assertFalse(pdf.object(pages.get(0)).contains("/Annots"));

        // Both anchors are annotations of page 2; the named one is a destination on page 2 (its
        // object number follows the name; the separators are hidden), the link keeps its target
        // without the leading '#' (the hidden prefix test takes that branch).
        Matcher annots = Pattern.compile("/Annots \\[(\\d+) 0 R (\\d+) 0 R \\]").matcher(page2);
        assertTrue(annots.find(), page2);
        assertTrue(pdf.object(Integer.parseInt(annots.group(1))).contains("target" + pages.get(1)));
        assertTrue(pdf.object(Integer.parseInt(annots.group(2))).contains("intro"));
        assertFalse(pdf.object(Integer.parseInt(annots.group(2))).contains("#intro"));
        assertTrue(pdf.object(pdf.catalogNumber).contains("/Dests << target" + pages.get(1) + "0.0 "));

        // The text operand of a run is escaped.
        assertTrue(pdf.pageText(pages.get(1)).contains("a\\(b\\)c\\\\d"));
    }

    @Test
    void textAndAnchorNamesAboveAsciiAreWrittenAsSingleBytes() throws Exception {
        HtmlEditor editor = editor("<p><a name=\"größe\">Grüße</a></p>", null);

        Pdf pdf = export(editor);

        // Read as ISO-8859-1, the text and the name come back as they were typed, and the
        // catalog's destination names the same bytes as the anchor's annotation.
        int page = pdf.pages().get(0);
        assertTrue(pdf.pageText(page).contains("Grüße"), pdf.pageText(page));
        Matcher annots = Pattern.compile("/Annots \\[(\\d+) 0 R \\]").matcher(pdf.object(page));
        assertTrue(annots.find(), pdf.object(page));
        assertTrue(pdf.object(Integer.parseInt(annots.group(1))).contains("größe" + page));
        assertTrue(pdf.object(pdf.catalogNumber).contains("/Dests << größe" + page));
    }

    @Test
    void textBesideAnImageWithoutAPictureIsKept() throws Exception {
        // an image without a source never gets a picture
        HtmlEditor editor = editor("<p>before <img alt=\"x\"> after</p>", null);

        Pdf pdf = export(editor);

        String text = pdf.pageText(pdf.pages().get(0));
        assertTrue(text.contains("before") && text.contains("after"), text);
        // the image object named in the resources is written, with empty data
        Matcher image = Pattern.compile("/XObject << /Im(\\d+) (\\d+) 0 R >>").matcher(pdf.s);
        assertTrue(image.find());
        assertTrue(pdf.object(Integer.parseInt(image.group(2))).startsWith(image.group(2)));
    }

    private static String line(int i) {
        return String.format("line%02d", i);
    }

    private static String lines(int n) {
        StringBuilder html = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            html.append("<p>").append(line(i)).append(" alpha</p>");
        }
        return html.toString();
    }

    private static int count(String text, String word) {
        return text.split(Pattern.quote(word), -1).length - 1;
    }

    private static HtmlEditor editor(String body, PageFormat format) throws Exception {
        HtmlEditor[] editor = new HtmlEditor[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new HtmlEditor();
            if (format != null) {
                editor[0].setPageFormat(format);
            }
            editor[0].setContent("<html><body>" + body + "</body></html>");
        });
        return editor[0];
    }

    /** Lays the views out and waits (at most 5 s) until the image is loaded. */
    private static void waitForImage(HtmlEditor editor) throws Exception {
        boolean[] loaded = new boolean[1];
        for (int i = 0; i < 100 && !loaded[0]; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                View root = editor.getEditorPane().getUI().getRootView(editor.getEditorPane());
                root.setSize(600, Integer.MAX_VALUE);
                List<View> views = new ArrayList<>();
                collect(root, null, views, null);
                loaded[0] = views.stream().anyMatch(v -> v instanceof ImageView && ((ImageView) v).getImage() != null);
            });
        }
        assertTrue(loaded[0]);
    }

    /** Collects the views under the given one and the allocations of the lines of paragraphs. */
    private static void collect(View view, Rectangle alloc, List<View> views, List<Rectangle> rows) {
        for (int i = 0; i < view.getViewCount(); i++) {
            Shape child = alloc == null ? null : view.getChildAllocation(i, alloc);
            if (rows != null && view instanceof ParagraphView) {
                rows.add(child.getBounds());
            } else {
                views.add(view.getView(i));
                collect(view.getView(i), child == null ? null : child.getBounds(), views, rows);
            }
        }
    }

    private static Pdf export(HtmlEditor editor) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExportConfig.export(editor, out);
        return new Pdf(out.toByteArray());
    }

    /** The exported file, read as ISO-8859-1 so that string indexes are byte offsets. */
    private static final class Pdf {
        final String s;
        final long[] offsets;
        final boolean[] inUse;
        final int xref, catalogNumber, pagesNumber;

        Pdf(byte[] bytes) {
            s = new String(bytes, StandardCharsets.ISO_8859_1);
            xref = Integer.parseInt(match(s, "startxref\n(\\d+)\n%%EOF\n$"));
            Matcher head = Pattern.compile("xref\n0 (\\d+)\n").matcher(s);
            assertTrue(head.find(xref) && head.start() == xref);
            offsets = new long[Integer.parseInt(head.group(1))];
            inUse = new boolean[offsets.length];
            for (int n = 0; n < offsets.length; n++) {
                String entry = s.substring(head.end() + 20 * n, head.end() + 20 * (n + 1));
                assertTrue(entry.matches("\\d{10} \\d{5} [nf] \n"), entry);
                offsets[n] = Long.parseLong(entry.substring(0, 10));
                inUse[n] = entry.charAt(17) == 'n';
            }
            catalogNumber = Integer.parseInt(match(s.substring(xref), "/Root (\\d+) 0 R"));
            pagesNumber = Integer.parseInt(match(object(catalogNumber), "/Pages (\\d+) 0 R"));
            assertTrue(object(pagesNumber).startsWith(pagesNumber + " 0 obj\n<< /Type /Pages "));
        }

        /** The text of object n: from its offset to the next object or the xref table. */
        String object(int n) {
            assertTrue(inUse[n], "object " + n);
            long end = xref;
            for (int m = 0; m < offsets.length; m++) {
                if (inUse[m] && offsets[m] > offsets[n] && offsets[m] < end) {
                    end = offsets[m];
                }
            }
            return s.substring((int) offsets[n], (int) end);
        }

        List<Integer> pages() {
            List<Integer> pages = refs(object(pagesNumber), "/Kids");
            for (int page : pages) {
                assertTrue(object(page).startsWith(page + " 0 obj\n<< /Type /Page "));
            }
            return pages;
        }

        /** The text of the content objects of a page. */
        String pageText(int page) {
            StringBuilder text = new StringBuilder();
            for (int n : refs(object(page), "/Contents")) {
                text.append(object(n));
            }
            return text.toString();
        }

        private static String match(String text, String regex) {
            Matcher m = Pattern.compile(regex).matcher(text);
            assertTrue(m.find(), regex);
            return m.group(1);
        }

        private static List<Integer> refs(String text, String key) {
            List<Integer> refs = new ArrayList<>();
            Matcher ref = Pattern.compile("(\\d+) 0 R").matcher(match(text, Pattern.quote(key) + " \\[([^\\]]*)\\]"));
            while (ref.find()) {
                refs.add(Integer.parseInt(ref.group(1)));
            }
            return refs;
        }
    }
}
