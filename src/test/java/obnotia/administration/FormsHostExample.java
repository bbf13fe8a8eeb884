package obnotia.administration;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import obnotia.administration.docxgenerator.DOCXGeneratorOracleBean;
import obnotia.administration.renderers.HtmlEditorPanel;
import oracle.forms.ui.VBean;

/**
 * Does the host's part for the two Forms beans, and no more: each bean sits in a VBean stand-in
 * in a frame, and the public methods are called by name as a form would call them. Needs a
 * display (run it under xvfb-run when there is none).
 */
public class FormsHostExample {

    public static void main(String[] args) throws Exception {
        VBean editorBean = new VBean();
        VBean docxBean = new VBean();
        editorBean.addCustomEventListener(event -> System.out.println("  CustomEvent from "
                + event.getSource().getClass().getSimpleName() + ": " + shorten(event.getName())));
        HtmlEditorPanel[] editor = new HtmlEditorPanel[1];
        JFrame[] frame = new JFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0] = new HtmlEditorPanel();
            editorBean.add(editor[0]);
            frame[0] = new JFrame("Forms host example");
            frame[0].getContentPane().setLayout(new GridLayout(1, 2));
            frame[0].getContentPane().add(editorBean);
            frame[0].getContentPane().add(docxBean);
            frame[0].setSize(900, 500);
            frame[0].setVisible(true);
        });

        System.out.println("== HtmlEditorPanel: set text, format, read the HTML back");
        String[] html = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            editor[0].setText("<html><body><p>Invoice 4711 for Harbour Supplies</p></body></html>");
            editor[0].selectAll();
            editor[0].setBold(true);
            html[0] = editor[0].getHtmlText();
        });
        System.out.println(html[0]);

        System.out.println("== a key typed into the editor, events off, then on");
        JComponent pane = editor[0].getEditor().getEditorComponent();
        SwingUtilities.invokeAndWait(() -> type(pane, '!'));
        System.out.println("  events received with events off: " + editorBean.getCustomEvents().size());
        SwingUtilities.invokeAndWait(() -> {
            editor[0].setEventsEnabled(true);
            type(pane, '?');
        });
        System.out.println("  events received with events on: " + editorBean.getCustomEvents().size());

        System.out.println("== DOCXGeneratorOracleBean: append HTML and a page break, generate a DOCX");
        DOCXGeneratorOracleBean[] docx = new DOCXGeneratorOracleBean[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                docx[0] = new DOCXGeneratorOracleBean();
            } catch (RuntimeException e) {
                System.out.println("  the bean's constructor stops: " + e + " (its label's layout constraint"
                        + " is a hidden literal); carrying on with the label placed without it");
                docx[0] = new DOCXGeneratorOracleBean() {
                    @Override
                    public void add(Component comp, Object constraints) {
                        super.add(comp);
                    }
                };
            }
            docxBean.add(docx[0]);
            docxBean.validate();
        });
        File file = new File(System.getProperty("java.io.tmpdir"), "forms-host-example.docx");
        docx[0].setOpenGeneratedFileInDOCXViewer(false);
        docx[0].openContentBuffer();
        // a fragment: the tags of a whole document (as getHtmlText gives) would stay in the buffer,
        // their replacements being hidden literals, and end the content at its </html>
        docx[0].appendHTMLContentToContentBuffer("<p>Invoice 4711 for Harbour Supplies</p>");
        docx[0].addPageBreakToContentBuffer();
        // The part names are hidden literals, so the second part is refused as a duplicate and the
        // bean answers null; the writer closes its file all the same, and the first part, with a
        // long appended text (random order numbers), reaches the disk.
        StringBuilder orders = new StringBuilder("Order numbers:");
        Random random = new Random(4711);
        for (int i = 0; i < 2000; i++) {
            orders.append(i % 8 == 0 ? '\n' : ' ').append(Long.toString(random.nextLong() & Long.MAX_VALUE, 36));
        }
        docx[0].appendPlainTextContentToContentBuffer(orders.toString());
        String written = docx[0].closeBufferAndGenerateDOCXSynchronously(file.getPath());
        System.out.println("  written: " + written + " (" + file.length() + " bytes)");
        System.out.println("  text runs in its first part: " + textRuns(file));
        System.out.println("  closeBufferAndGenerateTempDOCXFile: " + docx[0].closeBufferAndGenerateTempDOCXFile()
                + " (the temp file's prefix is a hidden literal)");

        System.out.println("== CustomEvents the editor's VBean received: " + editorBean.getCustomEvents().size());
        SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        System.exit(0);
    }

    private static void type(JComponent pane, char c) {
        pane.dispatchEvent(new KeyEvent(pane, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                KeyEvent.VK_UNDEFINED, c));
    }

    private static String shorten(String text) {
        return text.length() > 110 ? text.substring(0, 110) + "..." : text;
    }

    /** The first three text runs of the archive's first part, as far as it reached the file. */
    private static String textRuns(File file) throws Exception {
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            if (zip.getNextEntry() == null) {
                return "none (nothing reached the file)";
            }
            byte[] buffer = new byte[4096];
            for (int n; (n = zip.read(buffer)) > 0;) {
                part.write(buffer, 0, n);
            }
        } catch (EOFException end) {
            // the archive stops where the output buffer was last emptied
        }
        Matcher run = Pattern.compile("<w:t[^>]*>([^<]*)</w:t>").matcher(part.toString("UTF-8"));
        StringBuilder runs = new StringBuilder();
        for (int i = 0; i < 3 && run.find(); i++) {
            runs.append("\n    ").append(shorten(run.group(1)));
        }
        return runs.toString();
    }
}
