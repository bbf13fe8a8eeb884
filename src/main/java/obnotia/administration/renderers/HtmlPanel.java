/*
 * AWT panel that fills its BorderLayout with one HtmlEditor and forwards content, style,
 * selection, loading and undo calls to it. Setters and a few getters check for a null editor
 * first, and those getters return an empty string when it is null. The other methods call the
 * editor directly. Some pairs reach the same editor method: setHtml and setText, loadDocument and
 * setUrl, getDocumentText and getPlainText.
 */
package obnotia.administration.renderers;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Panel;

import javax.swing.text.html.StyleSheet;

public class HtmlPanel extends Panel
{
  HtmlEditor editor;

  public HtmlPanel()
  {
    try
    {
      try
      {
        // Sets a JVM-wide system property before the editor exists, so the editor's construction
        // already sees it. Failures in setting it are swallowed, and the panel is built anyway.
        System.setProperty(decodeString(""), decodeString(""));
      }
      catch (NoSuchMethodError e)
      { }
    }
    catch (Exception e)
    { }
    setLayout(new BorderLayout());
    editor = new HtmlEditor();
    add(editor);
  }

  public void update(Graphics g)
  {
    // Skips the background fill that the default update does before painting.
    paint(g);
  }
  
  public void setHtml(String str)
  {
    // setHtml and setText both replace the whole content through setContent.
    if(editor != null)
      editor.setContent(str);
  }

  public void setText(String str)
  {
    if(editor != null)
      editor.setContent(str);
  }

  public void setTitle(String title)
  {
    if(editor != null)
      editor.setTitle(title);
  }

  public void setStyle(String style)
  {
    if(editor != null)
      editor.setStyleClass(style);
  }

  public void setFontName(String fontName)
  {
    if(editor != null)
      editor.setFontName(fontName);
  }

  public void setBaseUrl(String baseUrl)
  {
    if(editor != null)
      editor.setBaseUrl(baseUrl);
  }

  public void setEditable(boolean edit)
  {
    if(editor != null)
      editor.setEditable(edit);
  }

  public void setWrapping(boolean wrap)
  {
    if(editor != null)
      editor.setWordWrap(wrap);
  }

  public String getHtml()
  {
    return (editor != null)?editor.getHtmlText():"";
  }

  public String getPlainText()
  {
    return (editor != null)?editor.getPlainText():"";
  }

  public void setSpellCheck(boolean check)
  {
    if(editor != null)
      editor.setSpellCheck(check);
  }

  public String getSelection()
  {
    return (editor != null)?editor.getSelectedText():"";
  }
  
  public void setCharset(String charset)
  {
    if(editor != null)
      editor.setCharset(charset);
  }
  
  public void setCaretText(String str)
  {
    // Same editor call as insertText, but guarded against a null editor.
    if(editor != null)
      editor.insertText(str);
  }

  public void reset()
  {
    editor.clearContent();
  }

  public void insertText(String str)
  {
    editor.insertText(str);
  }

  public void undo()
  {
    editor.undo();
  }

  public int getTextLength()
  {
    return editor.getTextLength();
  }

  public int getCaretOffset()
  {
    return editor.getCaretOffset();
  }

  public String getSubstring(int from, int to)
  {
    return editor.getSubstring(from, to);
  }

  public String getHtmlRange(int from, int to)
  {
    return editor.getRawSubstring(from, to);
  }

  public void loadDocument(String url)
  {
    editor.loadURL(url);
  }

  public String getDocumentText()
  {
    return editor.getPlainText();
  }

  public String getHtmlText()
  {
    return editor.getHtmlText();
  }

  public void addStyleSheet(StyleSheet styleSheet, String id)
  {
    editor.applyStyleSheet(styleSheet, id);
  }

  public void setUrl(String url)
  {
    editor.loadURL(url);
  }

  public void setTitleText(String title)
  {
    editor.setTitleText(title);
  }

  public String getHtmlSource()
  {
    return editor.getDocumentHtml();
  }

  public String getDocumentTitle()
  {
    return editor.getDocumentTitle();
  }

  public void dispose()
  {
  }
  
  /**
   * Returns an editor instance of the panel
   */
  public HtmlEditor getEditor()
  {
    return editor;
  }

  // decodes a string with a rotating five-value XOR key
  private static String decodeString(String paramString)
  {
    // XORs each character with a key picked by its index modulo 5, so applying it twice gives back
    // the input. The flag alternates between the bounds check and one character's step.
    char[] chars = paramString.toCharArray();
    int length = chars.length;
    int index = 0;
    boolean checkEnd = true;
    while (true)
    {
      if (checkEnd)
      {
        if (index >= length)
          break;
        checkEnd = false;
        continue;
      }
      int key;
      switch (index % 5)
      {
      case 0:
        key = 24;
        break;
      case 1:
        key = 101;
        break;
      case 2:
        key = 29;
        break;
      case 3:
        key = 69;
        break;
      default:
        key = 53;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
      checkEnd = true;
    }
    return new String(chars);
  }
}
