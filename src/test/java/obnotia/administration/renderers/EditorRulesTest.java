package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;

/**
 * The rules the editor's jobs rest on: CSS lengths, text helpers, the document's update lock, the
 * element writer, an object's parameters and a plug-in view's span.
 */
class EditorRulesTest {

  @Test
  void parseLengthReadsAbsoluteUnitsOnly() {
    assertEquals(12f, CssLayoutUtil.parseLength("12"));
    assertEquals(12f, CssLayoutUtil.parseLength(" 12PX "));
    assertEquals(10.5f, CssLayoutUtil.parseLength("10.5pt"));
    assertEquals(72f, CssLayoutUtil.parseLength("1in"));
    assertEquals(72f, CssLayoutUtil.parseLength("2.54cm"), 0.01f);
    assertEquals(28.35f, CssLayoutUtil.parseLength("10mm"), 0.01f);
    assertEquals(24f, CssLayoutUtil.parseLength("2pc"));
    for (String none : new String[] { "auto", "50%", "2em", "px", "", "12px solid", null }) {
      assertEquals(-1f, CssLayoutUtil.parseLength(none), "" + none);
    }
  }

  @Test
  void textHelpers() throws Throwable {
    assertEquals("a&lt;b &amp; &quot;c&quot;<br>\nd<br>\ne", CssLayoutUtil.textToHtml("a<b & \"c\"\r\nd\ne"));
    // plain text content goes through it: each line break becomes a BR. (Entity references stay
    // text in the editor: the parser's DTD, which defines them, is loaded by a hidden name.)
    String html = HtmlEditorTest.onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setPlainTextContent("first line\nsecond line");
      return editor.getHtmlText();
    });
    assertTrue(html.matches("(?s).*first line\\s*<br>\\s*second line.*"), html);

    assertEquals("a-b-c", CssLayoutUtil.replace("a.b.c", ".", "-"));
    assertEquals("abc", CssLayoutUtil.replace("abc", "", "x"));
    assertEquals("ac", CssLayoutUtil.replace("abc", "b", null));
    assertEquals("a#b#", CssLayoutUtil.replaceAll("a1b22", "\\d+", "#"));

    byte[] bytes = new byte[256];
    for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
    String encoded = CssLayoutUtil.encodeBase64(bytes);
    assertEquals("TWFu", CssLayoutUtil.encodeBase64("Man".getBytes("US-ASCII")));
    String wrapped = encoded.substring(0, 76) + "\r\n" + encoded.substring(76);
    assertArrayEquals(bytes, CssLayoutUtil.decodeBase64(wrapped));
  }

  @Test
  void updateLockPairsAndToleratesStrayEnds() throws Throwable {
    RenderFlags doc = HtmlEditorTest.onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setContent("<p>text</p>");
      return editor.getDocument();
    });
    AbstractDocument.AbstractElement paragraph = (AbstractDocument.AbstractElement) doc.getParagraphElement(1);

    doc.endUpdate(); // a stray end (as HtmlFormView issues first) does nothing
    doc.beginUpdate();
    doc.beginUpdate();
    paragraph.addAttribute(HTML.Attribute.ID, "one");
    doc.endUpdate();
    doc.endUpdate();
    assertEquals("one", paragraph.getAttributes().getAttribute(HTML.Attribute.ID));

    // inside a document notification the writer keeps its lock: no "mutate in notification" error
    AtomicReference<Boolean> lockedAfter = new AtomicReference<>();
    Thread reader = new Thread(() -> doc.render(() -> { }));
    doc.addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        doc.beginUpdate();
        paragraph.addAttribute(HTML.Attribute.ID, "two");
        doc.endUpdate();
        doc.endUpdate();
        reader.start(); // a reader must wait for the insert to end
        try {
          reader.join(300);
        } catch (InterruptedException ex) {
        }
        lockedAfter.set(reader.isAlive());
      }

      public void removeUpdate(DocumentEvent e) {
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
    doc.insertString(1, "x", null);
    assertEquals(Boolean.TRUE, lockedAfter.get());
    reader.join(5000);
    assertEquals("two", paragraph.getAttributes().getAttribute(HTML.Attribute.ID));

    // all locks are released: another thread can write
    Thread other = new Thread(() -> doc.setParagraphAttributes(1, 0, new SimpleAttributeSet(), false));
    other.start();
    other.join(5000);
    assertFalse(other.isAlive(), "document still locked");
    assertEquals("txext", doc.getText(0, doc.getLength()).trim());
  }

  @Test
  void elementWriterClosesEachBlockBeforeTheNext() throws Throwable {
    String html = HtmlEditorTest.onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setContent("<p>one</p><p>two</p><p>three</p>");
      StringWriter out = new StringWriter();
      new HtmlElementWriter(out, editor.getDocument()).write();
      return out.toString();
    });
    assertEquals("<p>one</p><p>two</p><p>three</p>", html.replaceAll("\\s+", ""));
  }

  @Test
  void objectParametersSkipReadOnlyProperties() {
    // an object's height attribute matches the button's read-only "height", which comes before "text"
    SimpleAttributeSet parameters = new SimpleAttributeSet();
    parameters.addAttribute(HTML.Attribute.HEIGHT, "40");
    parameters.addAttribute(HTML.Attribute.TEXT, "Press");
    JButton button = new JButton();
    ObjectComponentView.applyAttributes(button, parameters);
    assertEquals("Press", button.getText());
  }

  @Test
  void pluginViewAsksForItsButtonsPreferredSpan() throws Throwable {
    float[] spans = HtmlEditorTest.onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setContent("<p>x</p>");
      // a tag with no registered bean gets a button, which has not been laid out yet
      PluginComponentView view = new PluginComponentView(editor.getDocument().getParagraphElement(0));
      view.createComponent();
      return new float[] { view.getPreferredSpan(View.X_AXIS), view.getPreferredSpan(View.Y_AXIS) };
    });
    assertTrue(spans[0] > 0 && spans[1] > 0, spans[0] + " x " + spans[1]);
  }
}
