package obnotia.administration.renderers.pdfexport;

import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.text.View;

import obnotia.administration.renderers.ImageView;

/**
    PDF resource object (i.e., it may be referenced from other resources as indirect link).
 */

class PdfExportWriter {
    /** Xref index. */
    int index;

    /** Resolved data. */
    ArrayList items;

    /** Numbers of the latest font and image resources. */
    int fontNumber, imageNumber;

    /** Whether content was written. */
    boolean hasContent;

    /** Roman numeral symbols per decimal place: [0] is the unit, [1] is the five. */
    char digitTable[][];

    /** Root block object. */
    EndObject rootBlock;

    /** Export source. */
    private final ExportConfig owner;

    PdfExportWriter(ExportConfig src) {

        this.owner = src;
        this.hasContent = false;
        this.fontNumber = 0;
        this.imageNumber = 0;
        this.items = new ArrayList();
        this.digitTable = new char[][]{};
        this.owner.objectCount++;
        this.index = this.owner.objectCount;
        this.owner.objects.add(this);

        // Add end-of-page object.
        this.rootBlock = new EndObject(this);
        this.items.add(this.rootBlock);
    }

    /**
        Appends an object to this container.
     */
    public void add(Object o) {
        this.items.add(o);
    }

    /*
        Add graphical elements.
     */
    public void addElement(View view, Rectangle bounds) {
        this.add(new PdfBorderRenderer(this, view, bounds));
    }

    public void addAnnotation(View view, Rectangle bounds) {
        PdfBorderRenderer pdf = new PdfBorderRenderer(this, view, bounds);
        pdf.borderMode = xorDecode("");
        this.add(pdf);
    }

    public void addHyperlink(View view, Rectangle bounds) {
        PdfBorderRenderer pdf = new PdfBorderRenderer(this, view, bounds);
        pdf.borderMode = xorDecode("");
        this.add(pdf);
    }

    /*
        Add text/image element.
     */
    public void addPaintedView(View view, Rectangle bounds) {
        if (view instanceof ImageView) {

            // Add as raw image.
            this.add(new JpegImageObject(this, view, bounds) );
        } else {
            this.add(new PdfHtmlView(this, view, bounds) );
        }

        // Add content.
        this.add(new PdfTextElement(this, view, bounds) );
    }

    /**
        Get resource number.
        @return Int resource number.
     */
    public int newObjectNumber() {
        CompressedResource number = new CompressedResource(this);
        this.add(number);
        return number.objectNumber;
    }

    /**
        Get page number.
        @return Int page number.
    */
    public int newPageNumber() {
        ReferenceObject dummy = new ReferenceObject(this);
        this.add(dummy);
        return dummy.objectNumber;
    }

    /**
        Creates reference to the given value as indirect reference.
        @return Int object number.
        @param value The value.
    */
    public int newResourceNumber(int value) {
        ValueObject o = new ValueObject(this, value);
        this.add(o);
        return o.objectNumber;
    }

    /**
        Adds one of two element kinds, chosen by the flag.
     */
    public void addConditionalView(View view, Rectangle bounds, boolean emptyValue) {

        addEmptyValue: {
            if (emptyValue) {
                this.add(new StreamLengthObject(this, view, bounds) );
                break addEmptyValue;
            }

            // Add content.
            this.add(new TextPdfView(this, view, bounds) );
        }
    }

    /**
        Adds a text run element for the view.
     */
    public void addTextRun(View view, Rectangle bounds) {

        // Add content.
        this.add(new PdfTextRun(this, view, bounds) );
    }

    /**
        Converts a number to lower-case letters, 1 being "a".
        @param value number to convert.
     */
    String toLetters(int value) {

        if (value > 26) {
            return new StringBuffer().append(toLetters(value / 26)).append(toLetters(value % 26)).toString();
        }

        return String.valueOf((char) ('a' + value - 1));
    }

    /**
        Converts a number to Roman numeral symbols, starting at the given decimal place.
        @param stage decimal place.
        @param value number to convert.
     */
    String toRoman(int stage, int value) {
        return (value < 10
        ? romanDigit(stage, value)
        : new StringBuffer().append(toRoman(stage + 1, value / 10)).append(romanDigit(stage, value % 10)).toString()
        );
    }

    /**
        Converts a single digit to Roman numeral symbols.
        @param stage decimal place.
        @param value digit.
     */
    String romanDigit(int stage, int value) {

        String roman = "";

        // Nine: unit of this place followed by the unit of the next place.
        if (value == 9) {
            roman += digitTable[stage][0];
            roman += digitTable[stage + 1][0];
            return roman;
        }

        // Four: unit followed by five.
        if (value == 4) {
            roman += digitTable[stage][0];
            roman += digitTable[stage][1];
            return roman;
        }

        if (value >= 5) {
            roman += digitTable[stage][1];
            value -= 5;
        }

        for (int i = 0; i < value; i++) {
            roman += digitTable[stage][0];
        }

        return roman;
    }

    /**
        Returns the export configuration of the given writer.
     */
    static ExportConfig getOwner(PdfExportWriter writer) {
        return writer.owner;
    }

  private static String xorDecode(String code) {
    char chars[] = code.toCharArray();
    int length = chars.length;
    int i = 0;
    while (i < length) {
      chars[i] = (char) (((i % 5) == 0 ? 0x19
                                       : (i % 5) == 1 ? 0x5D
                                                      : (i % 5) == 2 ? 0x6C
                                                                     : (i % 5) == 3 ? 0x7A
                                                                                    : 0x23) ^ (int) chars[i]);
      i++;
    }
    return new String(chars);
  }
}
