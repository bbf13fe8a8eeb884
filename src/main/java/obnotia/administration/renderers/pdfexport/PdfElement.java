/*
 * Gives each PDF object of an export its number from one counter kept on the export's
 * ExportConfig, reached through PdfExportWriter.getOwner. Subclasses pass the writer and their
 * view and bounds to the constructor, then produce their record through toPdfString. The order in
 * which elements are built is the order of their object numbers.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.awt.print.PageFormat;

import javax.swing.text.View;

/**
    Base of the PDF objects of one page: takes the next object number of the export and keeps
    the view it renders, its bounds on the page and the page format.
 */
abstract class PdfElement {

    /** Object number (xref index). */
    int objectNumber;

    /** Rendered view; null for objects that stand for no view. */
    View view;

    /** Bounds of the view on its page, in view coordinates; may be null. */
    Rectangle bounds;

    /** Page format of the export. */
    PageFormat pageFormat;

    /** Resource number (font or image) of the run entry being written. */
    int entryId;

    /**
     * Building an element always uses up a number: each constructor call raises owner.objectCount
     * by one, even if the element is later dropped.
     */
    PdfElement(PdfExportWriter writer, View view, Rectangle bounds) {
        ExportConfig owner = PdfExportWriter.getOwner(writer);

        // Increments first, then reads, so the element gets one more than the count before it:
        // with a count of 4, this element is object 5 and the count stays at 5.
        owner.objectCount++;
        this.objectNumber = owner.objectCount;
        this.view = view;
        this.bounds = bounds;
        // Copied from the owner at construction time, so a later change to owner.pageFormat does
        // not reach elements that already exist.
        this.pageFormat = owner.pageFormat;
        this.entryId = 0;
    }

    /**
        Generates the object record: number, dictionary and stream text.
     */
    abstract String toPdfString();
}
