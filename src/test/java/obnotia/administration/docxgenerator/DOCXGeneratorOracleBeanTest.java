package obnotia.administration.docxgenerator;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forms bean around DOCXGenerator: what is appended to its buffer is what gets written. */
class DOCXGeneratorOracleBeanTest {

    @TempDir
    Path dir;

    @Test
    void bufferedContentReachesTheFile() throws Exception {
        // The constructor adds its label under a hidden BorderLayout constraint, which the layout
        // refuses: the bean as written can't be made. The test places the label without it.
        assertThrows(IllegalArgumentException.class, DOCXGeneratorOracleBean::new);
        DOCXGeneratorOracleBean bean = new DOCXGeneratorOracleBean() {
            @Override
            public void add(Component comp, Object constraints) {
                super.add(comp);
            }
        };
        bean.setOpenGeneratedFileInDOCXViewer(false);

        // The part names are hidden, so the writer refuses the second part as a duplicate: the
        // generation fails, and the bean says so with null, but the first part is in the file.
        StringBuilder filler = new StringBuilder();
        Random random = new Random(7);
        for (int i = 0; i < 2000; i++) {
            filler.append(Long.toString(random.nextLong() & Long.MAX_VALUE, 36)).append(' ');
        }
        bean.openContentBuffer();
        bean.appendHTMLContentToContentBuffer("<p>Quartz meadow</p>");
        bean.addPageBreakToContentBuffer();
        bean.appendPlainTextContentToContentBuffer(filler.toString());

        Path file = dir.resolve("out.docx");
        assertNull(bean.closeBufferAndGenerateDOCXSynchronously(file.toString()));

        String body = DOCXGeneratorTest.firstPart(Files.readAllBytes(file));
        assertTrue(body.contains("<w:t xml:space=\"preserve\">Quartz meadow</w:t>"), body);
        assertTrue(body.contains(filler.substring(0, filler.indexOf(" "))), body);
    }
}
