package obnotia.administration.docxgenerator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DOCXGenerator. The archive's part names are hidden literals, all "": the zip refuses the
 * second part with a ZipException, so the tests read the first part, the document body that
 * DocumentWriter computed, from what was written up to there.
 */
class DOCXGeneratorTest {

    interface Generation {
        void run(ByteArrayOutputStream out) throws Exception;
    }

    /** Runs the generation and returns the body part it wrote before the zip refused the second part. */
    static String body(Generation generation) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertThrows(ZipException.class, () -> generation.run(out));
        String body = firstPart(out.toByteArray());
        assertTrue(body.contains("<w:body>") && body.endsWith("</w:document>"), body);
        return body;
    }

    /** The texts of the paragraphs of the body, one string per w:p, runs joined. */
    static String paragraphs(String body) {
        StringBuilder sb = new StringBuilder();
        Matcher p = Pattern.compile("<w:p>(.*?)</w:p>").matcher(body);
        while (p.find()) {
            Matcher t = Pattern.compile("<w:t[^>]*>([^<]*)</w:t>|<w:br/>").matcher(p.group(1));
            sb.append('[');
            while (t.find()) sb.append(t.group(1) == null ? "|" : t.group(1));
            sb.append(']');
        }
        return sb.toString();
    }

    @Test
    void mainWritesTheNamedFileAndEnds(@TempDir Path dir) throws Exception {
        Path html = dir.resolve("input.html");
        Files.writeString(html, "<html><body><p>Main input text</p></body></html>");
        File out = dir.resolve("out.docx").toFile();
        String url = html.toUri().toURL().toString();

        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), DOCXGenerator.class.getName(), url, out.getPath())
                .redirectErrorStream(true).redirectOutput(dir.resolve("log.txt").toFile()).start();
        // the editor's threads must not keep the JVM alive: main ends by itself
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "main did not end");
        assertEquals(0, process.exitValue());
        // main opened the named file; it stays empty, as the ZipException leaves the bytes in its buffer
        assertTrue(out.isFile());
        assertTrue(Files.readString(dir.resolve("log.txt")).contains("ZipException"));

        // what main computes, read through the stream overload its call ends in: the endings tested are hidden
        // literals (""), so every address takes the first branch and the address itself becomes the content
        String body = body(o -> new DOCXGenerator().generateDOCXFromURL(url, o));
        assertEquals("[" + url + "]", paragraphs(body));
    }

    @Test
    void contentPathWritesTheParagraphsOfTheHtml(@TempDir Path dir) throws Exception {
        // the parser's DTD is named by a hidden literal, so <b> is unknown to it: only the text is checked
        String body = body(o -> new DOCXGenerator().generateDOCXFromContent(
                "<html><body><p>Hello <b>bold world</b> more</p><p>Second para</p></body></html>", o));
        assertEquals("[Hello bold world more][Second para]", paragraphs(body));

        // the file overloads close their file, also when the zip refuses: the first part reaches it
        Path byName = dir.resolve("by-name.docx");
        File byFile = dir.resolve("by-file.docx").toFile();
        assertThrows(ZipException.class, () -> new DOCXGenerator().generateDOCXFromContent("<p>Named</p>", byName.toString()));
        assertThrows(ZipException.class, () -> new DOCXGenerator().generateDOCXFromContent("<p>Given</p>", byFile));
        assertEquals("[Named]", paragraphs(firstPart(Files.readAllBytes(byName))));
        assertEquals("[Given]", paragraphs(firstPart(Files.readAllBytes(byFile.toPath()))));
    }

    static String firstPart(byte[] archive) throws Exception {
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive));
        assertEquals("", zip.getNextEntry().getName());
        return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void plainTextPathKeepsTheLines() throws Exception {
        String body = body(o -> new DOCXGenerator().generateDOCXFromPlainTextContent("line one\nline two", o));
        assertEquals("[line one|line two]", paragraphs(body));
    }

    @Test
    void bufferedPathJoinsTheAppendedParts() throws Exception {
        DOCXGenerator generator = new DOCXGenerator();
        generator.openContentBuffer();
        generator.appendHTMLContentToContentBuffer("<p>stale</p>");
        generator.openContentBuffer();
        generator.appendHTMLContentToContentBuffer("<p>first chunk</p>");
        // the page break markup is a hidden literal (""): it adds nothing
        generator.addPageBreakToContentBuffer();
        generator.appendPlainTextContentToContentBuffer("second\nline");
        String body = body(o -> generator.closeBufferAndGenerateDOCX(o));
        assertEquals("[first chunk][second|line]", paragraphs(body));
    }

    @Test
    void imagesGoIntoTheArchiveWithTheirSize(@TempDir Path dir) throws Exception {
        File png = dir.resolve("pic.png").toFile();
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        String src = png.toURI().toURL().toString();
        DOCXGenerator generator = new DOCXGenerator();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertThrows(ZipException.class, () -> generator.generateDOCXFromContent(
                "<p>before <img src=\"" + src + "\" width=\"40\"> middle <img src=\"" + src + "\"> after</p>", out));

        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        // each image is added to the archive while the body is written, before the body part
        assertEquals("image1.png", zip.getNextEntry().getName());
        assertEquals("image2.png", zip.getNextEntry().getName());
        assertEquals("", zip.getNextEntry().getName());
        String body = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        assertEquals("[before  middle  after]", paragraphs(body));
        // 9525 EMU to the pixel: the given width with the height of the image's aspect, else the image's own size
        assertTrue(body.indexOf("r:embed=\"rId101\"") < body.indexOf("r:embed=\"rId102\""), body);
        assertTrue(body.contains("<wp:extent cx=\"381000\" cy=\"190500\"/>"), body);
        assertTrue(body.contains("<wp:extent cx=\"190500\" cy=\"95250\"/>"), body);
    }

    @Test
    void marginsReachThePageInTheirPlaces() throws Exception {
        // millimetres to twips: mm / 25.4 * 72 * 20
        int right = twips(10), bottom = twips(20), left = twips(30), top = twips(40);

        DOCXGenerator generator = new DOCXGenerator();
        // the paper size names are hidden literals, so the default page stays; "portrait" is no hidden name
        generator.setStandardPageFormat("A4", "portrait");
        generator.setMarginsForStandardPageFormat(10, 20, 30, 40);
        assertEquals(pgMar(top, right, bottom, left), pgMar(body(o -> generator.generateDOCXFromContent("<p>m</p>", o))));

        // margins set before the page format are applied when it is made
        DOCXGenerator before = new DOCXGenerator();
        before.setMarginsForStandardPageFormat(10, 20, 30, 40);
        before.setStandardPageFormat("A4", "portrait");
        assertEquals(pgMar(top, right, bottom, left), pgMar(body(o -> before.generateDOCXFromContent("<p>m</p>", o))));
    }

    static int twips(double mm) {
        return (int) Math.round(mm / 25.4 * 72 * 20);
    }

    static String pgMar(int top, int right, int bottom, int left) {
        return "top=" + top + " right=" + right + " bottom=" + bottom + " left=" + left;
    }

    static String pgMar(String body) {
        Matcher m = Pattern.compile("<w:pgMar w:top=\"(\\d+)\" w:right=\"(\\d+)\" w:bottom=\"(\\d+)\" w:left=\"(\\d+)\"").matcher(body);
        assertTrue(m.find(), body);
        return pgMar(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)));
    }
}
