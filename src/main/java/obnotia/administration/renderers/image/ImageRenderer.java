/*
 * Renders the editor's document to text through DocumentWriter and packs that text into a zip
 * archive written to a file or an output stream, together with strings built from fields and the
 * contents of a classpath resource. Each constructor stores its target and the editor context,
 * then calls writeArchive at once, so rendering and writing run during construction. writeArchive
 * calls renderToString first, then writes a fixed sequence of entries and closes the archive.
 * Every field string passes through decode when the object is initialised. addImage adds an image
 * entry and extends footer.
 */
package obnotia.administration.renderers.image;

import java.awt.Image;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.text.View;

import obnotia.administration.renderers.DocumentWriter;
import obnotia.administration.renderers.RenderFlags;
import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.ImageUtils;

public class ImageRenderer {
  /**
   * Zip target used only when file is null.
   */
  OutputStream output;

  ZipOutputStream zip;

  HtmlEditor context;

  File file;

  String contentPath = decode("");
  String stylesPath = decode("");
  String imagesPath = decode("");
  String metadataPath = decode("");

  String header = decode("");
  /**
   * Collects the resource text in writeArchive, which resets it to empty before reading.
   */
  String buffer = "";
  String trailer = decode("");

  String suffix = decode("");

  String format = decode("");

  // Decoded at construction time
  String header2 = decode("");
  /**
   * Grown by addImage with one fragment per image; writeArchive writes it with one more decoded
   * piece appended.
   */
  String footer = decode("");

  String header3 = decode("");

  Vector entries = new Vector();

  /**
   * Work begins here, so the context must already hold its editor pane; failures from opening the
   * file or writing the archive reach the caller.
   */
  public ImageRenderer(File file, HtmlEditor context) throws Exception {
    this.file = file;
    this.context = context;

    writeArchive();
  }

  public ImageRenderer(String fileName, HtmlEditor context) throws Exception {
    this.file = new File(fileName);
    this.context = context;

    writeArchive();
  }

  public ImageRenderer(OutputStream output, HtmlEditor context) throws Exception {
    this.output = output;
    this.context = context;

    writeArchive();
  }

  /**
   * Adds the size and imageID to footer, then writes the converted image as an entry named from a
   * decoded prefix plus imageID; reusing an imageID repeats an entry name, which ZipOutputStream
   * rejects with a ZipException.
   */
  public void addImage(Image image, int size, String imageID) throws Exception {
    footer += decode("") + size + decode("") + imageID + decode("");

    ZipEntry ze = new ZipEntry(decode("") + imageID);
    zip.putNextEntry(ze);
    ImageIO.write(ImageUtils.toBufferedImage(image), decode(""), zip);
    zip.closeEntry();
  }

  public String renderToString() {
    RenderFlags document = (RenderFlags) context.getEditorPane().getDocument();
    View rootView = context.getEditorPane().getUI().getRootView(context.getEditorPane());
    PageFormat pageFormat = context.getPageFormat();

    if (!FontLibrary.aborted) {
      // A context without a page format falls back to the printer's default page.
      if (pageFormat == null) {
        PrinterJob pj = PrinterJob.getPrinterJob();
        pageFormat = pj.defaultPage();
      }
      // Width is the imageable width times 1.33, truncated (468 becomes 622); the huge height
      // leaves vertical layout effectively unbounded.
      rootView.setSize((int) (pageFormat.getImageableWidth() * 1.33), 2.1474836E09F);
    }
    // A Swing document's end position sits one past its length, so this range covers the whole
    // text.
    int len = document.getEndPosition().getOffset() - 0;
    StringWriter writer = new StringWriter();
    DocumentWriter docW = new DocumentWriter(writer, document, 0, len, this);

    docW.editorPane = context.getEditorPane();

    try {
      // A write failure is only printed, so the caller gets whatever text was produced before it.
      docW.write();
    } catch (Exception e) {
      e.printStackTrace();
    }

    String res = writer.toString();
    // Drops the pane reference once writing is done.
    docW.editorPane = null;

    return res.trim();
  }

  public void writeArchive() throws Exception {
    // Read once so every check in this method sees the same value.
    boolean aborted = FontLibrary.aborted;

    if (!aborted && file == null) {
      zip = new ZipOutputStream(output);
    } else
      zip = new ZipOutputStream(new FileOutputStream(file));

    // Rendering finishes before any entry is opened.
    String content = renderToString();

    ZipEntry ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    // getBytes uses the platform default charset, as do all entries below.
    byte[] buf = content.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = contentPath.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = stylesPath.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = imagesPath.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = metadataPath.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = header.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);

    InputStream is = getClass().getResourceAsStream(decode(""));
    // readLine strips line terminators, so lines are joined with no separator.
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    buffer = "";

    while (true) {
      String line = reader.readLine();
      if (line == null) {
        reader.close();
        is.close();
        buf = buffer.getBytes();
        zip.write(buf, 0, buf.length);
        zip.closeEntry();
        break;
      }

      buffer += line;

      if (aborted) {
        break;
      }
    }

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = trailer.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = suffix.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = format.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = header2.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = (footer + decode("")).getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    ze = new ZipEntry(decode(""));
    zip.putNextEntry(ze);
    buf = header3.getBytes();
    zip.write(buf, 0, buf.length);
    zip.closeEntry();

    // Closing finishes the archive and closes the underlying stream or file.
    zip.close();
  }

  // XORs each char with a key that cycles over five values
  private static String decode(String s) {
    // XOR undoes itself, so decoding a result gives back the input; 'A' (65) at index 0 becomes
    // 65^107 = 42, '*'.
    char[] chars = s.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
        case 0:
          key = 107;
          break;
        case 1:
          key = 83;
          break;
        case 2:
          key = 86;
          break;
        case 3:
          key = 17;
          break;
        default:
          key = 39;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    return new String(chars);
  }

}
