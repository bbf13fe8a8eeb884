/*
 * Turns the document shown in an HtmlEditor's pane into a PDF. The static export builds an
 * instance, hands it to a PDFExportTask run on the event dispatch thread, and rethrows any
 * IOException that the instance's export() kept in failure. export() holds the document's read
 * lock while layout() lays the root view out at the imageable width and collects units. fillPage()
 * then passes each page's units to a fresh PdfExportWriter, and write() walks the writers in
 * objects to build the file in memory. Object numbers come from the shared objectCount, which
 * write() extends with the resources, page tree and catalog, so write() must run last.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.GlyphView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.pdfexport.PDFExportTask;
import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.HtmlFormView;
import obnotia.administration.renderers.ImageView;
import obnotia.administration.renderers.MarginView;
import obnotia.administration.renderers.TableRowView;
import obnotia.administration.renderers.TableView;

/**
    PDF exporter of an editor: lays out the editor's views on pages of the editor's page format,
    makes one PdfExportWriter per page with the elements of the views on it, numbers the objects
    and writes the file (header, objects with their binary data, cross-reference table, trailer).
 */
public class ExportConfig {

    /** Obfuscation switches; they stay 0. */
    static int mode, controlFlag, debugFlag;

    /** Ids given to the images waited for with the media tracker. */
    static int imageCounter;

    /** Class whose resources CompressedResource reads. */
    static Class resourceClass;

    /** Font files by font key (filled by FontUtils). */
    public static Hashtable fontFiles = new Hashtable();

    /** Fonts by font key (filled by FontUtils and FontEntry). */
    public static Hashtable fonts = new Hashtable();

    /** Layout width of a point (the views are laid out at 1.33 pixels per point, as for DOCX). */
    private static final double PIXELS_PER_POINT = 1.33;

    /** Highest object number given out. */
    int objectCount;

    /** The pages (PdfExportWriter), in order. */
    ArrayList objects;

    /** Points per layout pixel. */
    double scale;

    /** Page height in points. */
    double pageHeight;

    /** Page format of the export. */
    PageFormat pageFormat;

    /** The editor's pane; also the image observer. */
    JEditorPane editor;

    /** Waits for the images to be loaded. */
    MediaTracker mediaTracker;

    /** Font family to base font name. */
    Hashtable fontTable;

    /** Font objects by font key. */
    Hashtable fontObjects;

    /** Image objects by image URL. */
    Hashtable imageCache;

    /** All font objects made by the text runs. */
    ArrayList allFontObjects;

    /** Text encoding of the text runs; null for none. */
    String encoding;

    /** Named destinations collected from the anchors. */
    String destinations;

    /** Names of the attached files. */
    String attachedFiles;

    /** Base font name of the last descendant font. */
    String baseFontName;

    /** Font key of the list marker being written. */
    String currentKey;

    /** Number of font objects made. */
    int fontCount;

    /** Baseline shift of the text being written. */
    double baselineShift;

    /** Ratio of the PDF font size to the layout font size; negative while unknown. */
    double fontScale;

    /** Font that replaces a missing font file; null for none. */
    Font fontOverride;

    /** Object numbers of the page tree. */
    private int resourcesNumber, pagesNumber, catalogNumber;

    /** Where the file goes. */
    private final OutputStream out;

    /** Error met while writing, reported by export(). */
    private IOException failure;

    /**
     * Takes the pane and page format from the editor, falling back to a new PageFormat when none
     * is set. fontScale starts at -1 so that measureWidth still derives it, and the empty
     * destinations and attachedFiles keep those entries out of the catalog until something appends
     * to them.
     */
    private ExportConfig(HtmlEditor source, OutputStream out) {
        this.out = out;
        this.editor = source.getEditorPane();
        this.pageFormat = source.getPageFormat();
        if (this.pageFormat == null) {
            this.pageFormat = new PageFormat();
        }
        this.pageHeight = this.pageFormat.getHeight();
        this.mediaTracker = new MediaTracker(this.editor);
        this.objectCount = 0;
        this.objects = new ArrayList();
        this.fontTable = new Hashtable();
        this.fontObjects = new Hashtable();
        this.imageCache = new Hashtable();
        this.allFontObjects = new ArrayList();
        this.encoding = null;
        this.destinations = "";
        this.attachedFiles = "";
        this.fontCount = 0;
        this.baselineShift = 0.0;
        this.fontScale = -1.0;
    }

    /**
        Exports the editor's document as PDF to the stream (the stream is left open).
        The export runs on the event dispatch thread.
     */
    public static void export(HtmlEditor source, OutputStream out) throws IOException {
        ExportConfig exporter = new ExportConfig(source, out);
        PDFExportTask task = new PDFExportTask(exporter);

        // On the dispatch thread the task runs in place, because invokeAndWait throws an Error
        // when it is called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(task);
            } catch (InterruptedException e) {
                // The interrupt flag is set again before wrapping, so code further up can still
                // see the interruption.
                Thread.currentThread().interrupt();
                throw new IOException(e);
            } catch (InvocationTargetException e) {
                // The IOException carries what the task itself threw, not the reflection wrapper.
                throw new IOException(e.getCause());
            }
        }

        // invokeAndWait returns only after the task has finished, so any error that export() kept
        // is already in place here.
        if (exporter.failure != null) {
            throw exporter.failure;
        }
    }

    /**
        Runs the export.
     */
    public void export() {
        Document doc = editor.getDocument();

        // The read lock stops the document from changing while its views are laid out and read;
        // the finally below releases it even when layout or writing fails.
        if (doc instanceof AbstractDocument) {
            ((AbstractDocument) doc).readLock();
        }
        try {
            ArrayList units = new ArrayList();
            // layout fills units in tree order and returns the y at which each page starts, always
            // beginning with 0, so the loop makes at least one page.
            ArrayList breaks = layout(units);

            for (int page = 0; page < breaks.size(); page++) {
                fillPage(new PdfExportWriter(this), units, breaks, page);
            }
            // write runs only after every page is filled, because it sizes its offset table from
            // the final objectCount.
            write();
        } catch (IOException e) {
            // Only an IOException is kept for the caller; other exceptions leave this method once
            // the finally has run.
            failure = e;
        } finally {
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument) doc).readUnlock();
            }
            // The views were laid out at the page width; the next paint lays them out again.
            editor.repaint();
        }
    }

    /*
        Layout and pagination.
     */

    /** A view to export: what it gets, the view and its allocation in layout coordinates. */
    private static class Unit {
        /**
         * BOX units go through addElement and are cut at page edges. RUN units are whole lines of
         * a paragraph, and PAINTED units are images or form controls; RUN and PAINTED units are
         * never split.
         */
        static final int BOX = 0, RUN = 1, PAINTED = 2;

        final int kind;
        final View view;
        final Rectangle alloc;

        Unit(int kind, View view, Rectangle alloc) {
            this.kind = kind;
            this.view = view;
            this.alloc = alloc;
        }
    }

    /**
        Lays the root view out at the page width, collects the views to export and returns the
        layout y at which each page starts.
     */
    private ArrayList layout(ArrayList units) {
        View root = editor.getUI().getRootView(editor);
        // The page width in layout pixels: an imageable width of 468 points gives 622.44,
        // truncated to 622.
        int width = (int) (pageFormat.getImageableWidth() * PIXELS_PER_POINT);

        // A height near Integer.MAX_VALUE first lets the views lay out at this width with no
        // height limit, so the preferred Y span is the full document height, which the second
        // setSize then fixes.
        root.setSize(width, 2.1474836E09F);
        int height = (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS));
        root.setSize(width, height);
        // Points per pixel, slightly above 1/1.33 because the width was truncated: 468 / 622 is
        // about 0.7524.
        scale = pageFormat.getImageableWidth() / width;

        collect(root, new Rectangle(0, 0, width, height), units);

        // A page ends before the first line that does not fit on it.
        double pageSpan = pageFormat.getImageableHeight() / scale;
        // Only runs and painted views decide where pages break; boxes such as tables may span
        // pages and are cut by fillPage instead. With a 648-point imageable height, pageSpan is
        // about 861 pixels.
        ArrayList runs = new ArrayList();
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.get(i);
            if (unit.kind != Unit.BOX) {
                runs.add(unit.alloc);
            }
        }
        // Sorting by y matters because tree order is not top-down where views stand side by side,
        // as the cells of a table row do.
        Collections.sort(runs, (a, b) -> Integer.compare(((Rectangle) a).y, ((Rectangle) b).y));

        ArrayList breaks = new ArrayList();
        breaks.add(Integer.valueOf(0));
        for (int i = 0; i < runs.size(); i++) {
            Rectangle r = (Rectangle) runs.get(i);
            int top = ((Integer) breaks.get(breaks.size() - 1)).intValue();
            // A run that starts below the current top and ends past top + pageSpan opens a new
            // page at its own y: with top 0 and pageSpan 861, a run at y 850 of height 20 gives a
            // break at 850. A run that starts exactly at the top never breaks, so a run taller
            // than a page stays whole and overflows.
            if (r.y > top && r.y + r.height > top + pageSpan) {
                breaks.add(Integer.valueOf(r.y));
            }
        }
        return breaks;
    }

    /**
        Collects the views under the given one: block boxes (borders and backgrounds), lines of
        inline views (text runs) and images or form controls that stand outside a line.
     */
    private void collect(View view, Rectangle alloc, ArrayList units) {
        // An empty allocation drops the whole subtree, children included.
        if (alloc.width <= 0 || alloc.height <= 0) {
            return;
        }

        // A child of a ParagraphView is one line; it becomes a single RUN unit, and its inline
        // children are not visited here.
        if (view.getParent() instanceof ParagraphView) {
            units.add(new Unit(Unit.RUN, view, alloc));
            return;
        }

        // Leaves other than images and form controls are dropped.
        if (view.getViewCount() == 0) {
            if (view instanceof ImageView || view instanceof HtmlFormView) {
                units.add(new Unit(Unit.PAINTED, view, alloc));
            }
            return;
        }

        // These views yield a BOX and still go on to their children below, so a table gives a box
        // for itself and one for each row, then whatever its cells contain.
        if (view instanceof MarginView || view instanceof TableView || view instanceof TableRowView) {
            units.add(new Unit(Unit.BOX, view, alloc));
        }

        for (int i = 0; i < view.getViewCount(); i++) {
            Shape child = view.getChildAllocation(i, alloc);
            // Children with no allocation are skipped.
            if (child != null) {
                collect(view.getView(i), child.getBounds(), units);
            }
        }
    }

    /**
        Adds the elements of the views on the given page to its writer. Boxes are cut to the page,
        lines and images go on the page where they start; bounds are relative to the page top.
     */
    private void fillPage(PdfExportWriter writer, ArrayList units, ArrayList breaks, int page) {
        int top = ((Integer) breaks.get(page)).intValue();
        // A page covers layout y from top up to but not including bottom; the last page has no
        // lower bound.
        int bottom = page + 1 < breaks.size() ? ((Integer) breaks.get(page + 1)).intValue() : Integer.MAX_VALUE;

        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.get(i);
            Rectangle a = unit.alloc;
            Rectangle bounds;

            if (unit.kind == Unit.BOX) {
                int y0 = Math.max(a.y, top);
                // The long sum keeps a.y + a.height from overflowing an int before the comparison
                // with bottom. A box at y 800 with height 200 gives y 800, height 50 on the page
                // [0, 850), and y 0, height 150 on the page starting at 850.
                int y1 = (int) Math.min((long) a.y + a.height, bottom);
                if (y1 <= y0) {
                    continue;
                }
                bounds = new Rectangle(a.x, y0 - top, a.width, y1 - y0);
            } else {
                // A run or painted view belongs only to the page where its top lies, even if it
                // reaches past bottom.
                if (a.y < top || a.y >= bottom) {
                    continue;
                }
                bounds = new Rectangle(a.x, a.y - top, a.width, a.height);
            }

            int count = objectCount;
            // The object count and item count taken before the add let a failure be rolled back
            // below.
            int size = writer.items.size();
            try {
                if (unit.kind == Unit.BOX) {
                    writer.addElement(unit.view, bounds);
                } else if (unit.kind == Unit.RUN) {
                    writer.addTextRun(unit.view, bounds);
                } else {
                    writer.addPaintedView(unit.view, bounds);
                }
                // hasContent is set only after the add has returned without throwing.
                writer.hasContent = true;
            } catch (Throwable t) {
                // Drop what the failed view added; its numbers stay unused.
                t.printStackTrace();
                while (writer.items.size() > size) {
                    writer.items.remove(writer.items.size() - 1);
                }
                // objectCount never moves back, so the numbers the failed view took stay taken and
                // become free entries in the cross-reference table.
                objectCount = Math.max(objectCount, count);
            }
        }
    }

    /*
        Writing.
     */

    /**
        Writes the file: header, the objects of every page (each followed by its binary data),
        the pages, the page tree, the catalog, the cross-reference table and the trailer.
     */
    private void write() throws IOException {
        resourcesNumber = ++objectCount;
        pagesNumber = ++objectCount;
        // These three numbers come after every writer's objects: if the writers used 1 to 40,
        // resources is 41, pages is 42 and catalog is 43, and offsets gets 44 slots.
        catalogNumber = ++objectCount;

        // Indexed by object number. A 0 means not written, which both the page pass and the
        // cross-reference table rely on, and slot 0 is never filled.
        long[] offsets = new long[objectCount + 1];
        // The file is built in memory so that each object's offset is simply file.size() at that
        // point; out receives nothing until the end.
        ByteArrayOutputStream file = new ByteArrayOutputStream();

        file.write("%PDF-1.4\n".getBytes("ISO-8859-1"));
        // A comment line of four bytes above 127 marks the file as binary for tools that judge by
        // the first bytes.
        file.write(new byte[] { '%', (byte) 0xE2, (byte) 0xE3, (byte) 0xCF, (byte) 0xD3, '\n' });

        for (int p = 0; p < objects.size(); p++) {
            PdfExportWriter page = (PdfExportWriter) objects.get(p);
            for (int i = 0; i < page.items.size(); i++) {
                PdfElement item = (PdfElement) page.items.get(i);
                try {
                    // ISO-8859-1 writes one byte per char for chars up to 255, so byte counts
                    // follow char counts; higher chars become '?'.
                    byte[] text = item.toPdfString().getBytes("ISO-8859-1");
                    byte[] data = dataOf(item);
                    // An empty text leaves its offset at 0, so the object is left out of the page
                    // lists and marked free.
                    if (text.length == 0) {
                        continue;
                    }
                    offsets[item.objectNumber] = file.size();
                    file.write(text);
                    // The data goes between the item's text and the closing keywords, so an item
                    // with data must end its text with the opening of its stream.
                    if (data != null) {
                        file.write(data);
                        file.write("\nendstream\nendobj\n".getBytes("ISO-8859-1"));
                    }
                } catch (Throwable t) {
                    // An item that throws before its offset is set is dropped like an empty one,
                    // and the export goes on.
                    t.printStackTrace();
                }
            }
        }

        String fonts = "";
        String images = "";
        // fonts and images gather over all pages into the one shared resources object; kids lists
        // the page objects for the page tree.
        String kids = "";
        for (int p = 0; p < objects.size(); p++) {
            PdfExportWriter page = (PdfExportWriter) objects.get(p);
            String contents = "";
            String annots = "";
            for (int i = 0; i < page.items.size(); i++) {
                PdfElement item = (PdfElement) page.items.get(i);
                // Objects skipped in the first pass are never referenced.
                if (offsets[item.objectNumber] == 0) {
                    continue;
                }
                // The first matching type wins; items of other types are written but not listed
                // here. Fonts are named /F plus their index, and images /Im plus their imageId.
                if (item instanceof PdfHtmlView) {
                    fonts += "/F" + ((PdfHtmlView) item).index + " " + item.objectNumber + " 0 R ";
                } else if (item instanceof JpegImageObject) {
                    images += "/Im" + ((JpegImageObject) item).imageId + " " + item.objectNumber + " 0 R ";
                } else if (item instanceof AnchorPdfView) {
                    annots += item.objectNumber + " 0 R ";
                } else if (isContentStream(item)) {
                    contents += item.objectNumber + " 0 R ";
                }
            }

            // page.index serves as the page object's number, so it has to lie within objectCount
            // for its offsets slot to exist.
            offsets[page.index] = file.size();
            // MediaBox is the full page in points; with the default PageFormat the doubles print
            // as 612.0 and 792.0.
            String dict = page.index + " 0 obj\n<< /Type /Page /Parent " + pagesNumber + " 0 R"
                + " /MediaBox [0 0 " + pageFormat.getWidth() + " " + pageFormat.getHeight() + "]"
                + " /Resources " + resourcesNumber + " 0 R /Contents [" + contents + "]";
            if (annots.length() > 0) {
                dict += " /Annots [" + annots + "]";
            }
            file.write((dict + " >>\nendobj\n").getBytes("ISO-8859-1"));
            kids += page.index + " 0 R ";
        }

        offsets[resourcesNumber] = file.size();
        // Every page points at this one resources object, so each page sees every font and image
        // of the document.
        file.write((resourcesNumber + " 0 obj\n<< /Font << " + fonts + ">> /XObject << " + images
            + ">> >>\nendobj\n").getBytes("ISO-8859-1"));

        offsets[pagesNumber] = file.size();
        file.write((pagesNumber + " 0 obj\n<< /Type /Pages /Kids [" + kids + "] /Count " + objects.size()
            + " >>\nendobj\n").getBytes("ISO-8859-1"));

        offsets[catalogNumber] = file.size();
        String catalog = catalogNumber + " 0 obj\n<< /Type /Catalog /Pages " + pagesNumber + " 0 R";
        // Dests and EmbeddedFiles appear only when something has appended to those strings.
        if (destinations.length() > 0) {
            catalog += " /Dests << " + destinations + " >>";
        }
        if (attachedFiles.length() > 0) {
            catalog += " /Names << /EmbeddedFiles << /Names [" + attachedFiles + "] >> >>";
        }
        file.write((catalog + " >>\nendobj\n").getBytes("ISO-8859-1"));

        // Cross-reference table; numbers without an object are free entries.
        long xref = file.size();
        // One subsection covers the numbers 0 to objectCount, the same count as the trailer's
        // /Size.
        StringBuffer table = new StringBuffer().append("xref\n0 ").append(offsets.length).append('\n');
        for (int n = 0; n < offsets.length; n++) {
            // Each line is 20 bytes: ten digits, a space, a five-digit generation, a space, the n
            // or f keyword, a space and a newline.
            if (n > 0 && offsets[n] > 0) {
                table.append(String.format("%010d 00000 n \n", offsets[n]));
            } else {
                // A free entry names the next free number, and 0 ends the chain; slot 0 is always
                // free and heads it. With offsets [0, 9, 0, 120, 0, 300], entry 0 points to 2,
                // entry 2 to 4, and entry 4 to 0.
                int next = 0;
                for (int m = n + 1; m < offsets.length; m++) {
                    if (offsets[m] == 0) {
                        next = m;
                        break;
                    }
                }
                table.append(String.format("%010d 65535 f \n", next));
            }
        }
        file.write(table.toString().getBytes("ISO-8859-1"));
        // startxref gives the byte offset at which the xref keyword begins.
        file.write((buildTrailer(this) + "startxref\n" + xref + "\n%%EOF\n").getBytes("ISO-8859-1"));

        // The stream is flushed but not closed.
        file.writeTo(out);
        out.flush();
    }

    /** Binary data an object carries after its text, or null. */
    private static byte[] dataOf(PdfElement item) {
        // The data returned here is written right after the item's text, followed by endstream and
        // endobj.
        if (item instanceof JpegImageObject) {
            return ((JpegImageObject) item).jpegBytes;
        } else if (item instanceof FontEntry) {
            return ((FontEntry) item).data;
        } else if (item instanceof StreamEntry) {
            return ((StreamEntry) item).data;
        } else if (item instanceof CompressedResource) {
            return ((CompressedResource) item).data;
        }
        return null;
    }

    /** Tells whether the object is a content stream of its page. */
    private static boolean isContentStream(PdfElement item) {
        // PdfTextElement counts only by its exact class, so a subclass becomes a content stream
        // only if it is listed itself.
        return item instanceof PdfTextRun || item instanceof PdfBorderRenderer || item instanceof TextPdfView
            || item instanceof StreamLengthObject || item.getClass() == PdfTextElement.class;
    }

    /**
        Returns the trailer dictionary of the file.
     */
    static String buildTrailer(ExportConfig owner) {
        // /Size counts slot 0 too. catalogNumber is read here, so this must be called after
        // write() has numbered the catalog.
        return "trailer\n<< /Size " + (owner.objectCount + 1) + " /Root " + owner.catalogNumber + " 0 R >>\n";
    }

    /*
        Fonts and measures.
     */

    /** Font the view is drawn with. */
    private static Font fontOf(View view) {
        if (view instanceof GlyphView) {
            // A GlyphView carries its own font; any other view asks the style sheet, which needs
            // the document to be an HTMLDocument or the cast fails.
            return ((GlyphView) view).getFont();
        }
        return ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes());
    }

    /** Metrics of a font. */
    private static FontMetrics metricsOf(View view, Font font) {
        return ((HTMLDocument) view.getDocument()).getStyleSheet().getFontMetrics(font);
    }

    /** Text of the view, without line breaks. */
    private static String textOf(View view) {
        try {
            // Takes the text of the view's offset range and removes line ends, so a run ending in
            // a newline yields its text without it; an invalid range yields an empty string.
            String text = view.getDocument().getText(view.getStartOffset(), view.getEndOffset() - view.getStartOffset());
            return text.replace("\n", "").replace("\r", "");
        } catch (BadLocationException e) {
            return "";
        }
    }

    /**
        Returns the width of the view in points. The first text measured also gives the font scale:
        the ratio between the layout width of its text and its width at the PDF font size.
     */
    double measureWidth(View view) {
        // Preferred width in pixels times scale: 100 pixels at 0.7524 give about 75.2 points.
        double width = view.getPreferredSpan(View.X_AXIS) * scale;

        // fontScale is set only once, from the first GlyphView with non-blank text and a positive
        // measured width; later calls only measure. For 16-point layout text at scale 0.7524, the
        // PDF size is about 12.04, and if that measures 74 against 75.2, fontScale is about 1.016.
        if (fontScale < 0.0 && view instanceof GlyphView) {
            String text = textOf(view);
            Font font = fontOf(view);
            int pdfWidth = metricsOf(view, font.deriveFont((float) (font.getSize2D() * scale))).stringWidth(text);
            if (text.trim().length() > 0 && pdfWidth > 0) {
                fontScale = width / pdfWidth;
            }
        }
        return width;
    }

    /**
        Returns the width of the text in the view's font at the given size.
     */
    int measureText(String text, View view, int size) {
        // Only the size changes; the family and style stay those of the view's font.
        Font font = fontOf(view).deriveFont((float) size);
        return metricsOf(view, font).stringWidth(text);
    }

    /**
        Returns the key of the font object of the view: family and style.
     */
    String fontKeyOf(View view) {
        AttributeSet attrs = view.getAttributes();
        // Bold and italic come from the view's attributes rather than from the font's style, so a
        // key reads like Serif,true,false.
        return fontOf(view).getFamily() + "," + StyleConstants.isBold(attrs) + "," + StyleConstants.isItalic(attrs);
    }

    /**
        Returns the key of the embedded font of the view: its font name.
     */
    String embeddedFontKeyOf(View view) {
        return fontNameOf(view);
    }

    /**
        Returns the name under which the view's font file is looked up.
     */
    String fontNameOf(View view) {
        // Locale.US fixes the language of the name, and a name such as Times New Roman Bold
        // becomes times-new-roman-bold.
        return fontOf(view).getFontName(Locale.US).toLowerCase().replace(' ', '-');
    }

    /**
        Returns the base font name of the view's font.
     */
    String baseFontNameOf(View view) {
        return fontOf(view).getPSName().replace(" ", "");
    }

    /**
        Returns the file of the named font, or null.
     */
    static File locateFontFile(ExportConfig owner, String name) {
        Object file = fontFiles.get(name);
        // The entry counts only if it is a File that is a regular file at call time; anything else
        // gives null.
        if (file instanceof File && ((File) file).isFile()) {
            return (File) file;
        }
        return null;
    }

    /**
        Loads a class by name.
     */
    static Class forName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The checked exception becomes an unchecked Error, so callers need no throws clause.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /*
        Text encoding.
     */

    /** Text as the glyph codes of the font, one char per glyph. */
    private static String glyphText(Font font, String text) {
        if (font == null || text.length() == 0) {
            return text;
        }
        // Uses the identity transform, no antialiasing and no fractional metrics. The result has
        // one char per glyph code, each cut to 16 bits, so its length follows the glyph vector
        // rather than the text.
        int[] codes = font.createGlyphVector(new FontRenderContext(null, false, false), text).getGlyphCodes(0,
            text.length(), null);
        char[] chars = new char[codes.length];
        for (int i = 0; i < codes.length; i++) {
            chars[i] = (char) codes[i];
        }
        return new String(chars);
    }

    /** Font loaded for the key, else the view's font (null without a view). */
    private static Font fontFor(String key, View view) {
        // Keys with no Font in the shared table fall back to the view's font, or to null when
        // there is no view.
        Object font = key == null ? null : fonts.get(key);
        if (font instanceof Font) {
            return (Font) font;
        }
        return view == null ? null : fontOf(view);
    }

    /**
        Returns the text as glyph codes of the view's embedded font.
     */
    static String encodeForView(ExportConfig owner, String text, View view) {
        // The key is the lowercase hyphenated font name, so a loaded font is used only if the
        // table was filled under that same form.
        return glyphText(fontFor(owner.fontNameOf(view), view), text);
    }

    /**
        Returns the text as glyph codes of the font of the current key (unchanged if none is loaded).
     */
    static String encodeText(ExportConfig owner, String text) {
        // With no current key, or no font under it, the text comes back unchanged.
        return glyphText(fontFor(owner.currentKey, null), text);
    }

    /**
        Escapes the bytes of a string operand: backslash, parentheses and line ends.
     */
    static byte[] encodeBytes(ExportConfig owner, byte[] bytes) {
        ByteArrayOutputStream escaped = new ByteArrayOutputStream(bytes.length + 16);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Bytes are signed, so only ASCII values match here and bytes above 127 pass through;
            // a(b) becomes a\(b\), and a newline becomes backslash n.
            if (b == '\\' || b == '(' || b == ')') {
                escaped.write('\\');
                escaped.write(b);
            } else if (b == '\n') {
                escaped.write('\\');
                escaped.write('n');
            } else if (b == '\r') {
                escaped.write('\\');
                escaped.write('r');
            } else {
                escaped.write(b);
            }
        }
        return escaped.toByteArray();
    }

    /**
        Returns the bytes as hexadecimal digits.
     */
    static String encodeAsciiBytes(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xF after the shift undoes sign extension, so the byte -1 gives FF.
            hex.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        // forDigit yields lowercase letters, hence the conversion to uppercase at the end.
        return hex.toString().toUpperCase();
    }

    /**
        Returns the text of the view as the escaped operand of a text run (PdfTextRun.encodedLength
        counts its string operands unescaped and encoded again with encodeBytes).
     */
    static String encodeElement(ExportConfig owner, Element element, View view) {
        // The text's bytes, taken in the platform's default charset, are escaped and read back
        // into a String the same way.
        return new String(encodeBytes(owner, textOf(view).getBytes()));
    }

    /**
        Returns the text of the view as the escaped operand of a text element.
     */
    static String elementText(ExportConfig owner, Element element, View view) {
        return new String(encodeBytes(owner, textOf(view).getBytes()));
    }

    /**
        Returns the character map of the document's characters: one line per character, the glyph
        code in the font of the current key (the character itself if none is loaded) and the character.
     */
    String characterMap() {
        TreeSet chars = new TreeSet();
        try {
            String text = editor.getDocument().getText(0, editor.getDocument().getLength());
            for (int i = 0; i < text.length(); i++) {
                // The sorted set keeps each char once, in code order, and drops chars below space,
                // such as newline and tab.
                if (text.charAt(i) >= ' ') {
                    chars.add(Character.valueOf(text.charAt(i)));
                }
            }
        } catch (BadLocationException e) {
            // A failed read gives an empty map.
            return "";
        }

        StringBuffer map = new StringBuffer();
        Font font = fontFor(currentKey, null);
        for (Object c : chars) {
            String s = String.valueOf(((Character) c).charValue());
            // One line per char, both sides as four hex digits: with a loaded font that maps 'A'
            // to glyph 36, the line is <0024> <0041>; with no font, it is <0041> <0041>.
            map.append(String.format("<%04X> <%04X>\n", (int) glyphText(font, s).charAt(0), (int) s.charAt(0)));
        }
        return map.toString();
    }
}
