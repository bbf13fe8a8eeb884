/*
 * Builds the PDF object record for one Swing HTML view. The record holds a content stream that may
 * fill a background, then sets the text colour, may draw an underline, and then draws either the
 * view's image or its text. Page position comes from the view bounds, the page format and the
 * owning export configuration's scale and page height. Font size is shrunk one point at a time
 * until a measured width fits a limit. The font and image resource numbers are copied from the
 * writer when the element is created, and any failure yields an empty record.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.CssLayoutUtil;
import obnotia.administration.renderers.ImageView;

/** PDF PDF_TextElement record. **/

class PdfTextElement extends PdfElement {

    /** Font and image resource numbers used by the element. */
    int fontNumber, imageNumber;

    /** Rendering context. */
    private final PdfExportWriter exporter;
    
    /**
        Creates the element for the given view and bounds.
    */
    PdfTextElement(PdfExportWriter writer, View tree, Rectangle bounds) {
        // The record relies on objectNumber, view, bounds and pageFormat, which come from
        // PdfElement.
        super(writer, tree, bounds);
        // Kept so that every later lookup of scale, pageHeight and editor goes through
        // PdfExportWriter.getOwner on this writer.
        this.exporter = writer;

        this.fontNumber = 0;
        this.imageNumber = 0;
        // These are int copies, so if the writer's counters change after construction, this
        // element still refers to the font and image numbers that were current when it was
        // created.
        fontNumber = writer.fontNumber;
        imageNumber = writer.imageNumber;
    }

    /** 
        Generate object record.
    */
    String toPdfString() {

        // Any exception or error while building the record is caught below, so callers get an
        // empty string instead of a thrown failure.
        try {
                String record = new StringBuffer().append(Integer.toString(this.objectNumber)).append(xorDecode("")).toString();

                // Calculate font size.
                Font font = ((HTMLDocument)(this.view.getDocument())).getStyleSheet().getFont (this.view.getAttributes() );
                // The limit is the width measured with the unscaled font, multiplied by scale. The
                // scaled font measured against it must fit within it.
                double hardLimit = ((HTMLDocument)(this.view.getDocument())).getStyleSheet().getFontMetrics (font).stringWidth(xorDecode("")) * PdfExportWriter.getOwner(this.exporter).scale;
                Font baseFont = font.deriveFont( (float)(font.getSize() * PdfExportWriter.getOwner(this.exporter).scale) );
                int baseWidth = ((HTMLDocument)(this.view.getDocument())).getStyleSheet().getFontMetrics (baseFont).stringWidth(xorDecode(""));
                int baseSize = (int)(((HTMLDocument)(this.view.getDocument())).getStyleSheet().getFont(this.view.getAttributes() ).getSize() * PdfExportWriter.getOwner(this.exporter).scale);

                // For example, a 12-point font at scale 0.5 gives baseSize (int)(6.0) = 6 and a
                // 6-point baseFont.
                int fontSize = baseSize;
                // Each pass derives a font one point smaller and measures it again, stopping once
                // the width no longer exceeds the limit.
                while (baseWidth > hardLimit) {
                    baseFont = baseFont.deriveFont( (float)(baseFont.getSize() - 1) );
                    baseWidth = ((HTMLDocument)(this.view.getDocument())).getStyleSheet().getFontMetrics (baseFont).stringWidth(xorDecode(""));
                }
                // The shrunk size is taken first, and then capped below so the result never
                // exceeds baseSize.
                fontSize = baseFont.getSize();

                // Never go above the unshrunk size.
                if (baseSize < baseFont.getSize()) {
                    fontSize = baseSize;
                }

                double scale = PdfExportWriter.getOwner(this.exporter).scale;

                // The indent is computed, but the box starts at the view's own x.
                int indent = CssLayoutUtil.indentOf(this.view);
                indent = this.bounds.x;

                // Calculate lower left corner.
                double baselineX = indent * PdfExportWriter.getOwner(this.exporter).scale + this.pageFormat.getImageableX();
                // This reduces to pageHeight - (int)imageableY - bounds.y * scale, which turns
                // Swing's top-down y into PDF's bottom-up y. For example, 842 - 36 - 100 * 0.5 =
                // 756.
                int baselineY = (int)(this.pageFormat.getImageableHeight() + (-(int)this.pageFormat.getImageableY() + PdfExportWriter.getOwner(this.exporter).pageHeight
                    - (this.pageFormat.getImageableHeight() + this.bounds.y * PdfExportWriter.getOwner(this.exporter).scale)));

                // Shift down by the scaled line height.
                int paragraphSize = (int)(((HTMLDocument)(this.view.getDocument())).getStyleSheet().getFontMetrics (
                    ((HTMLDocument)(this.view.getDocument())).getStyleSheet().getFont(this.view.getAttributes() ) )
                      .getHeight() * PdfExportWriter.getOwner(this.exporter).scale);
                // Continuing the example, a font height of 14 at scale 0.5 gives paragraphSize 7,
                // so the baseline becomes 749.
                baselineY = baselineY - paragraphSize;

                // Background drawing.
                String decorationCode = "";

                // Write vector contents.
                String drawingCode = "";

                // Write pixel map image.
                if (this.view instanceof ImageView) {

                    // The editor is passed as the ImageObserver. The image's lower edge is placed
                    // at baselineY + paragraphSize - height * scale, so the top of the image lines
                    // up with the top of the line.
                    Image img = ((ImageView)this.view).getImage();
                    drawingCode += (new StringBuffer().append(xorDecode("")).append(img.getWidth(PdfExportWriter.getOwner(this.exporter).editor) * PdfExportWriter.getOwner(this.exporter).scale).append(xorDecode("")).append(img.getHeight(PdfExportWriter.getOwner(this.exporter).editor) * PdfExportWriter.getOwner(this.exporter).scale) .append(" ")
                        .append(baselineX).append(" ")
                        .append((int)(
                            baselineY - img.getHeight(PdfExportWriter.getOwner(this.exporter).editor) * PdfExportWriter.getOwner(this.exporter).scale  + paragraphSize    ))
                                    .append(xorDecode("")).append(this.imageNumber).append(xorDecode("")).toString());
                }

                // This is the exact complement of the image branch, so a view gets either an image
                // draw or a text draw, never both.
                if (!(this.view instanceof ImageView)) {

                    // Write text.
                    drawingCode += (
                      new StringBuffer().append(xorDecode("")).append(baselineX).append(" ").append(baselineY)
                        .append(xorDecode("")).append(this.fontNumber).append(" ").append(fontSize).append(xorDecode("")).append("")
                        .append(ExportConfig.elementText(PdfExportWriter.getOwner(this.exporter), this.view.getElement(), this.view))
                        .append(xorDecode("")).append(xorDecode("")).toString()  
                    );
                }

                // Background fill.
                Color bgColor;

                // A fill is written only when the attribute is non-null and isDefined reports it
                // on the view's own attribute set.
                Object bgValue = this.view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
                if ((bgValue != null) && this.view.getAttributes().isDefined(CSS.Attribute.BACKGROUND_COLOR)) {
                    bgColor = ((HTMLDocument)(this.view.getDocument())).getStyleSheet().stringToColor(bgValue.toString());

                    // Components are scaled to the 0..1 range that PDF colour operators expect, so
                    // 255 becomes 1.0 and 128 becomes about 0.502.
                    double r = bgColor.getRed() / 255.0;
                    double g = bgColor.getGreen() / 255.0;
                    double b = bgColor.getBlue() / 255.0;

                    // Write background color.
                    decorationCode += (
                      new StringBuffer().append(decorationCode).append("").append(r).append(" ").append(g).append(" ").append(b) .append(xorDecode("")).append(r).append(" ").append(g).append(" ").append(b) .append(xorDecode("")).toString()
                    ).substring(decorationCode.length());

                    // Fill background.
                    decorationCode += (new StringBuffer().append(xorDecode("")).append(baselineX).append(" ").append(baselineY + paragraphSize)
                        .append(" ").append(PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width) .append(xorDecode(""))
                        .append(this.bounds.height * PdfExportWriter.getOwner(this.exporter).scale) .append(xorDecode("")).toString());
                }

                // Text color.
                bgColor = ((HTMLDocument)(this.view.getElement().getDocument())).getForeground(this.view.getAttributes());

                // The foreground colour uses the same 0..1 conversion. textColor begins with
                // decorationCode, so the background fill comes before the text colour in the
                // stream.
                double r = bgColor.getRed() / 255.0;
                double g = bgColor.getGreen() / 255.0;
                double b = bgColor.getBlue() / 255.0;
                String textColor = new StringBuffer().append(decorationCode).append("").append(r).append(" ").append(g).append(" ").append(b)
                    .append(xorDecode("")).append(r).append(" ").append(g).append(" ").append(b)
                    .append(xorDecode("")).toString();

                // Only the underline attribute from StyleConstants is checked; no other text
                // decoration is drawn.
                boolean isUnderlined = StyleConstants.isUnderline(this.view.getAttributes() );

                // Underline.
                String lines = "";

                if (isUnderlined) {
                    // The line runs 2 units below the baseline and spans the scaled bounds width.
                    // Its end x is truncated to an int, while its start x keeps its fraction.
                    lines += (
                      new StringBuffer().append(xorDecode("")).append(baselineX).append(" ").append(baselineY - 2) .append(xorDecode("")).append((int) (baselineX + PdfExportWriter.getOwner(this.exporter).scale * this.bounds.width)) .append(" ").append(baselineY - 2).append(xorDecode("")).toString()
                    );
                }

                // Stream order is colours and fill, then the underline, then the image or text.
                // The length written next is the byte count from getBytes(), which uses the
                // default charset, not the character count.
                String inner = textColor + lines + drawingCode;

                // Write stream size.
                record += (
                  new StringBuffer().append(xorDecode("")).append(inner.getBytes().length)
                    .append(xorDecode("")).toString()
                );

                // Write stream start.
                record += (
                  new StringBuffer().append(xorDecode("")).append(inner)
                    .append(xorDecode("")).toString()
                );

                // Write stream end.
                record += (
                  new StringBuffer().append(xorDecode("")).toString()
                );

                return record;
                
        } catch (Throwable t) {
            // Failures are printed to standard error and turned into an empty record instead of
            // being thrown.
            t.printStackTrace();
            return "";
        }
    }
    
  /**
   * Each character is XORed with one of five constants, chosen by its index modulo 5. For example,
   * index 7 gives 7 % 5 = 2, which selects 0x4F.
   */
  private static String xorDecode(String code) {
    char chars[] = code.toCharArray();
    int length = chars.length;
    int i = 0;
    while (i < length) {
      chars[i] = (char) (((i % 5) == 0 ? 0x0B
                                       : (i % 5) == 1 ? 0x48
                                                      : (i % 5) == 2 ? 0x4F
                                                                     : (i % 5) == 3 ? 0x66
                                                                                    : 0x25) ^ (int) chars[i]);
      i++;
    }
    return new String(chars);
  }
}
