/*
 * Replaces the word under the caret in the editor pane with the event's action command and keeps
 * the character attributes found at the word's start. The word bounds come from
 * Utilities.getWordStart and getWordEnd at the caret. Depending on editorMode, the text is swapped
 * either by remove followed by insertString or by a single replace call. The saved attributes are
 * then reapplied, all while holding the pane's tree lock. Documents that are not
 * DefaultStyledDocument are left alone, and exceptions are printed.
 */
package obnotia.administration.renderers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Utilities;

class WordReplaceListener implements ActionListener {

	private final HtmlEditor owner;
	WordReplaceListener(HtmlEditor owner) {
		super();
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		String replaceString = e.getActionCommand();
		// Serializes the replacement with any other code that synchronizes on the pane's tree
		// lock.
		synchronized ( HtmlEditor.getPane(owner).getTreeLock() )
		{
			try
			{
				Document doc = HtmlEditor.getPane(owner).getDocument();
				if (!(doc instanceof DefaultStyledDocument)) return;
				DefaultStyledDocument defaultDocument = (DefaultStyledDocument) doc;

				// Example: with the caret inside a six-letter word at offsets 10 to 16, selStart
				// is 10 and selEnd is 16, so 6 characters are removed and the new text is inserted
				// at 10.
				int selStart = Utilities.getWordStart(HtmlEditor.getPane(owner),
													  HtmlEditor.getPane(owner).getCaretPosition());
				int selEnd = Utilities.getWordEnd(HtmlEditor.getPane(owner),
												  HtmlEditor.getPane(owner).getCaretPosition());
				// The attributes are read before the edit, while the original word's character
				// element still exists.
				AttributeSet attrSet = defaultDocument.
						getCharacterElement(selStart).getAttributes();

				if (
						HtmlEditor.editorMode.startsWith(xorDecode("")))
				{
					defaultDocument.remove(selStart, selEnd-selStart);
					defaultDocument.insertString(selStart, replaceString, attrSet);
				}
				else
				{
					defaultDocument.replace(selStart, selEnd-selStart, replaceString, attrSet);
				}

				Element elem = ((DefaultStyledDocument)
								HtmlEditor.getPane(owner).getDocument()).getCharacterElement(selStart);
				// The attributes are reapplied only when the saved set holds more than one
				// attribute. The true flag replaces the existing attributes from selStart to the
				// end of the character element now at selStart.
				if (attrSet.getAttributeCount() > 1)
					defaultDocument.setCharacterAttributes(selStart, elem.getEndOffset()-selStart, attrSet, true);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	// each character is XORed with a five-value repeating key
	private static String xorDecode(final String p_title)
	{
		// Uses the same XOR scheme with a separate key; its result here is compared against the
		// start of editorMode.
		char[] arr = p_title.toCharArray();
		int len = arr.length;
		int x = 0;
		while (x < len)
		{
			char c = arr[x];
			switch (x % 5)
			{
				case 0:
					c = (char) (c ^ 79);
					break;
				case 1:
					c = (char) (c ^ 65);
					break;
				case 2:
					c = (char) (c ^ 86);
					break;
				case 3:
					c = (char) (c ^ 7);
					break;
				default:
					c = (char) (c ^ 59);
					break;
			}
			arr[x] = c;
			x++;
		}
		return new String(arr);
	}

}
