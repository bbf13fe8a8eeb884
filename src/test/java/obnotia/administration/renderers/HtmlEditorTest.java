package obnotia.administration.renderers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.ComponentView;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor as the program builds it: new HtmlEditor() with its installed actions. */
class HtmlEditorTest {

  static final int CTRL = InputEvent.CTRL_DOWN_MASK;

  @TempDir
  File dir;

  @SuppressWarnings("unchecked")
  static <T> T onEdt(Callable<T> work) throws Throwable {
    Object[] out = new Object[2];
    SwingUtilities.invokeAndWait(() -> {
      try {
        out[0] = work.call();
      } catch (Throwable t) {
        out[1] = t;
      }
    });
    if (out[1] != null) throw (Throwable) out[1];
    return (T) out[0];
  }

  /** Runs the action the component's key map binds to the key, with the component as source. */
  static void key(JTextComponent target, int key, int modifiers) {
    target.getKeymap().getAction(KeyStroke.getKeyStroke(key, modifiers)).actionPerformed(new ActionEvent(target, 0, ""));
  }

  static int alignmentAt(HtmlEditor editor, int pos) {
    return StyleConstants.getAlignment(editor.getDocument().getParagraphElement(pos).getAttributes());
  }

  @Test
  void keepsTheTextOfDocumentsInTurn() throws Throwable {
    File file = new File(dir, "second.html");
    Files.write(file.toPath(), "<html><body><p>Loaded \u00e9t\u00e9</p></body></html>".getBytes(StandardCharsets.UTF_8));
    onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setContent("<html><body><p>First document</p><p>with two paragraphs</p></body></html>");
      assertTrue(editor.getHtmlText().contains("with two paragraphs"), editor.getHtmlText());
      assertEquals("First document\nwith two paragraphs", editor.getPlainText().trim());

      editor.loadURL(file.toURI().toURL()); // read as UTF-8, its address becomes the base
      assertEquals("Loaded \u00e9t\u00e9", editor.getPlainText().trim());
      assertEquals(file.toURI().toURL().toString(), editor.getBaseUrl());

      editor.setContent("<p>Third one</p>"); // a fragment is put into a body
      String third = editor.getHtmlText();
      assertTrue(third.contains("Third one") && third.contains("<body>") && !third.contains("First"), third);

      // an object element keeps its place in the text around it
      editor.setContent("<p>before<object classid=\"javax.swing.JButton\"></object>after</p><p>next</p>");
      assertEquals("beforeafter\nnext", editor.getPlainText().trim());
      assertTrue(editor.getHtmlText().contains("<object classid=\"javax.swing.JButton\">"), editor.getHtmlText());
      return null;
    });
  }

  @Test
  void alignActionsSetTheParagraphAlignment() throws Throwable {
    onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setContent("<p>one</p><p>two</p>");
      DocumentContainer pane = editor.getEditorPane();
      pane.setCaretPosition(1);
      key(pane, KeyEvent.VK_E, CTRL); // AlignCenterAction
      assertEquals(StyleConstants.ALIGN_CENTER, alignmentAt(editor, 1));
      assertTrue(editor.getHtmlText().contains("<p align=\"center\">"), editor.getHtmlText());

      // the tool bar's right alignment changes the caret's paragraph only
      editor.alignRightAction.actionPerformed(new ActionEvent(pane, 0, ""));
      assertEquals(StyleConstants.ALIGN_RIGHT, alignmentAt(editor, 1));
      assertEquals(StyleConstants.ALIGN_LEFT, alignmentAt(editor, 5));

      key(pane, KeyEvent.VK_Z, CTRL); // one undo takes the whole paragraph change back
      assertEquals(StyleConstants.ALIGN_CENTER, alignmentAt(editor, 1));

      // an action fired from a text component of no editor finds no editor and does nothing
      ActionEvent foreign = new ActionEvent(new JTextField("x"), 0, "");
      assertNull(editor.getActiveHTMLEditor(foreign, editor.alignLeftAction));
      editor.alignLeftAction.actionPerformed(foreign);
      assertEquals(StyleConstants.ALIGN_CENTER, alignmentAt(editor, 1));
      return null;
    });
  }

  @Test
  void undoAndRedoATypedInsert() throws Throwable {
    onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setContent("<p>Hello world</p>");
      DocumentContainer pane = editor.getEditorPane();
      assertFalse(editor.undoAction.isEnabled());
      pane.setCaretPosition(6);
      pane.replaceSelection("big "); // as typing does
      assertEquals("Hello big world", editor.getPlainText().trim());
      assertTrue(editor.undoAction.isEnabled() && !editor.redoAction.isEnabled());

      key(pane, KeyEvent.VK_Z, CTRL);
      assertEquals("Hello world", editor.getPlainText().trim());
      assertTrue(!editor.undoAction.isEnabled() && editor.redoAction.isEnabled());

      key(pane, KeyEvent.VK_Y, CTRL);
      assertEquals("Hello big world", editor.getPlainText().trim());

      editor.setContent("<p>next</p>"); // a new document starts a new history
      assertFalse(editor.undoAction.isEnabled() || editor.redoAction.isEnabled());
      return null;
    });
  }

  @Test
  void pasteModesPasteTheClipboard() throws Throwable {
    String[] results = onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      DocumentContainer pane = editor.getEditorPane();
      int[] modes = { 0, 1, 2, 3, 7 };
      String[] html = new String[modes.length];
      for (int i = 0; i < modes.length; i++) {
        editor.setContent("<p>start</p>");
        StringTransferable data = new StringTransferable("plain gamma");
        data.setHTMLPlusText("<p class=\"note\">html gamma</p>");
        editor.getClipboard().setContents(data, data); // headless: the editor's own clipboard
        if (modes[i] < 4) editor.setPasteMode(modes[i]); else editor.mode = modes[i];
        pane.setCaretPosition(pane.getDocument().getLength());
        key(pane, KeyEvent.VK_V, CTRL);
        html[i] = editor.getHtmlText();
      }
      return html;
    });
    // formatted (0 and any other mode): the HTML with its class
    assertTrue(results[0].contains("html gamma") && results[0].contains("class=\"note\""), results[0]);
    assertTrue(results[4].contains("html gamma") && results[4].contains("class=\"note\""), results[4]);
    // plain: the clipboard's text, in the paragraph at the caret
    assertTrue(results[1].contains("startplain gamma"), results[1]);
    // paragraphs without style: the text of the HTML, no class
    assertTrue(results[2].contains("starthtml gamma") && !results[2].contains("note"), results[2]);
    // filtered: the HTML as a paragraph of its own, without class
    assertTrue(results[3].contains("html gamma") && !results[3].contains("note") && !results[3].contains("starthtml"), results[3]);
  }

  @Test
  void sourceModeShowsAndTakesBackTheHtml() throws Throwable {
    onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setContent("<p>source text</p>");
      editor.tabs.setSelectedComponent(HtmlEditor.getSourceMode(editor));
      JTextComponent source = editor.getTextComponent();
      assertTrue(source.getText().contains("<p>") && source.getText().contains("source text"), source.getText());
      assertEquals(source.getText(), editor.getHtmlText());

      source.setText("<html><body><p>edited once</p></body></html>");
      key(source, KeyEvent.VK_F5, 0); // the editor command reads the source into the document
      assertEquals("edited once", editor.getDocument().getText(0, editor.getDocument().getLength()).trim());

      source.setText("<html><body><p>edited twice</p></body></html>");
      editor.tabs.setSelectedIndex(0); // leaving the source tab reads it as well
      assertSame(editor.getEditorPane(), editor.getTextComponent());
      assertEquals("edited twice", editor.getPlainText().trim());
      return null;
    });
  }

  @Test
  void checkBoxesReportTheirStateToTheDocument() throws Throwable {
    onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setContent("<p>box <input type=checkbox name=c checked> end</p>");
      DocumentContainer pane = editor.getEditorPane();
      pane.setSize(400, 300);
      View root = pane.getUI().getRootView(pane);
      root.setSize(400, 300);
      Map<String, View> first = new HashMap<>();
      collect(root, first);
      View input = first.get("input");
      JCheckBox box = (JCheckBox) ((ComponentView) input).getComponent();
      // the listener the editor registers on the box when it is added to the pane
      ActionListener listener = box.getActionListeners()[0];
      box.setSelected(false);
      listener.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, ""));
      assertFalse(input.getElement().getAttributes().isDefined(HTML.Attribute.CHECKED));
      box.setSelected(true);
      listener.actionPerformed(new ActionEvent(box, ActionEvent.ACTION_PERFORMED, ""));
      assertTrue(input.getElement().getAttributes().isDefined(HTML.Attribute.CHECKED));
      return null;
    });
  }

  static void collect(View view, Map<String, View> first) {
    first.putIfAbsent(view.getElement().getName(), view);
    for (int i = 0; i < view.getViewCount(); i++) collect(view.getView(i), first);
  }

  @Test
  void mixedDocumentLaysOutAndPaints() throws Throwable {
    ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pic.png"));
    Map<String, View> first = new HashMap<>();
    float[] spans = onEdt(() -> {
      HtmlEditor editor = new HtmlEditor();
      editor.setBaseUrl(dir.toURI().toURL().toString());
      // the float has no width: style values are kept as raw strings (hidden-literal branch of
      // CachingStyleSheet.addCSSAttribute), which the JDK's BlockView that DIV gets can't cast
      editor.setContent("<h1>Heading</h1><p>A paragraph</p><ul><li>one</li><li>two</li></ul>"
          + "<table border=1><tr><td>a1</td><td>b1</td></tr><tr><td>a2</td><td>b2</td></tr></table>"
          + "<img src=\"pic.png\"><hr><div style=\"float:left\">floated</div><p>end</p>");
      DocumentContainer pane = editor.getEditorPane();
      pane.setSize(600, 800);
      View root = pane.getUI().getRootView(pane);
      root.setSize(600, 800);
      BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = image.createGraphics();
      pane.paint(g);
      g.dispose();
      collect(root, first);
      assertTrue(editor.getPlainText().matches("(?s).*Heading.*two.*a1.*b2.*floated.*end.*"), editor.getPlainText());
      View img = first.get("img");
      return new float[] { root.getPreferredSpan(View.Y_AXIS), img.getPreferredSpan(View.X_AXIS), img.getPreferredSpan(View.Y_AXIS) };
    });
    assertTrue(spans[0] > 100, "laid-out height " + spans[0]);
    // the factory's own views; the image view measures the loaded picture
    assertEquals(ImageView.class, first.get("img").getClass());
    assertEquals(30f, spans[1]);
    assertEquals(20f, spans[2]);
    assertEquals(TableView.class, first.get("table").getClass());
    assertEquals(TableRowView.class, first.get("tr").getClass());
    assertEquals(StyledParagraphView.class, first.get("td").getClass());
    assertEquals(ContentView.class, first.get("content").getClass());
    // the factory's other custom branches test system properties whose names are hidden literals;
    // without them paragraphs, headings, lists, rules and DIVs get the JDK's views
    assertEquals(javax.swing.text.html.ParagraphView.class, first.get("p").getClass());
    assertEquals(javax.swing.text.html.ParagraphView.class, first.get("h1").getClass());
    assertEquals(javax.swing.text.html.ListView.class, first.get("ul").getClass());
    assertEquals(javax.swing.text.html.BlockView.class, first.get("div").getClass());
    assertEquals("HRuleView", first.get("hr").getClass().getSimpleName());
  }
}
