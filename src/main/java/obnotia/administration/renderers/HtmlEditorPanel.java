/*
 * Wraps an HtmlEditor in an AWT container so that it can sit inside a Forms bean, and forwards
 * property setters and getters to the editor. The panel registers itself as the mouse, motion,
 * focus and key listener on the editor component and as a document listener on the editor. Apart
 * from removals, each event it receives is passed to fireCustomEvent, which sends it to the
 * nearest enclosing VBean. No events are sent, and no bean is looked up, until
 * setEventsEnabled(true) is called. Focus that arrives on the parent container is redirected to
 * the editor's text component.
 */
package obnotia.administration.renderers;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.html.StyleSheet;

import oracle.forms.ui.CustomEvent;
import oracle.forms.ui.VBean;

public class HtmlEditorPanel extends Container implements ActionListener, MouseListener,
MouseMotionListener, FocusListener, DocumentListener, KeyListener {
	/**
	 * Gate for fireCustomEvent. It is false after construction, so no custom events reach the bean
	 * before setEventsEnabled(true).
	 */
	boolean eventsEnabled;
	Applet applet;
	/**
	 * The enclosing bean. findBean resolves it on the first event sent while events are enabled,
	 * and later events reuse it.
	 */
	VBean bean;

	/**
	 * Created once in the constructor; almost every accessor below delegates to it.
	 */
	HtmlEditor editor;

	/**
	 * The enabled state lives in the editor, not in this container, so setEnabled and isEnabled
	 * both delegate to it.
	 */
	@Override
	public void setEnabled(boolean b) {
		editor.setEnabled(b);
	}

	@Override
	public boolean isEnabled() {
		return editor.isEnabled();
	}

	@Override
	public void addNotify() {
		// Once the panel is attached, it listens for focus on its parent so that focusGained can
		// pass that focus on to the editor.
		super.addNotify();
		getParent().addFocusListener(this);
	};

	@Override
	public void removeNotify() {
		// The parent may already be gone when removal is notified, hence the check before
		// unregistering.
		if (getParent()!=null) {
			getParent().removeFocusListener(this);
		}
		super.removeNotify();
	};

	public HtmlEditorPanel() {
		eventsEnabled = false;
		try {
		    // Switching to the system look and feel is best-effort; if it fails, the default look
		    // stays and the panel is still built.
		    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		    SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {}
		setLayout(new BorderLayout());

		editor = new HtmlEditor(true, true, true, true);
		try {
			// Any error from the toolbar call is ignored so that construction goes on.
			editor.getToolBar().setFloatable(false);
		} catch (Throwable t) {}
		editor.addDocumentListener(this);
		// The listeners go on the editor component itself, so they get the events from where the
		// user clicks and types.
		editor.getEditorComponent().addMouseListener(this);
		editor.getEditorComponent().addFocusListener(this);
		editor.getEditorComponent().addMouseMotionListener(this);
		editor.getEditorComponent().addKeyListener(this);
		try {
			JMenuBar menu;
			if ((menu = editor.getMenuBar())!=null) {
				// Removes one entry from the menu bar's UI action map when a menu bar exists; any
				// failure is ignored.
				SwingUtilities.getUIActionMap(editor.getMenuBar()).remove(decode("")); //$NON-NLS-1$
			}
		} catch (Throwable t) {}

		add(editor);
		System.out.println(decode("")); //$NON-NLS-1$
	}

	public void setEventsEnabled(boolean e) {
		eventsEnabled = e;
	}

	public boolean isEventsEnabled() {
		return eventsEnabled;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// Each mouse callback forwards its event under its own event name; fireCustomEvent drops
		// it unless events are enabled and a bean is found.
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void mousePressed(MouseEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void mouseExited(MouseEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Focus that lands on the parent, which addNotify registered for, is passed to the
		// editor's text component, so the panel acts as a single focus target.
		if (e.getSource()==this.getParent()) {
			System.out.println(decode("")); //$NON-NLS-1$
			requestFocus();
		}
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void focusLost(FocusEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		fireCustomEvent(decode(""), ae); //$NON-NLS-1$
	}

	@Override
	public void keyTyped(KeyEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void keyPressed(KeyEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	@Override
	public void keyReleased(KeyEvent e) {
		fireCustomEvent(decode(""), e); //$NON-NLS-1$
	}

	// Walks up the parent chain until the enclosing Forms bean is found
	void findBean() {
		// Starts with the direct parent and climbs upward. If no ancestor is a VBean, bean stays
		// null and the next enabled event tries again.
		Container cont = getParent();
		try {
			if (cont==null) {
				return;
			}
			if (cont instanceof VBean) {
				bean = (VBean) cont;
				return;
			}
			while (cont!=null) {
				cont = cont.getParent();
				if (cont instanceof VBean) {
					bean = (VBean) cont;
					return;
				}
			}
		} catch (Throwable t1) {
			// Errors during the walk are printed and swallowed so that the event callback never
			// throws.
			t1.printStackTrace();
		}
	}

	public void fireCustomEvent(String event, Object info) {
	    try {
	        // The bean is looked up only while events are enabled and it is still unknown; once
	        // found, it is cached.
	        if (bean==null && eventsEnabled) findBean();

	        // Sends only when a bean exists, events are enabled and info is not null. The payload
	        // is the event name, then a fixed string, then info.toString().
	        if (!(bean==null || !eventsEnabled) && info!=null) {
	            bean.dispatchCustomEvent(new CustomEvent(this, event+decode("")+info.toString())); //$NON-NLS-1$
	        }

	    } catch (Throwable t) {
	        // Any failure, including one raised by the bean's dispatch, is printed instead of
	        // being thrown back into the AWT event thread.
	        t.printStackTrace();
	    }
	}

	public void setText(String text) {
		// Null text is ignored and the current content is kept; setValue below passes its text on
		// without this check.
		if (editor!=null && text!=null) editor.setContent(text);
	}

	public void setReadOnly(boolean readOnly) {
		if (!(editor==null)) editor.setReadOnly(readOnly);
	}

	public void setWordWrap(boolean wrap) {
		if (!(editor==null)) editor.setWordWrap(wrap);
	}

	public void setFontName(String font) {
		if (!(editor==null)) editor.setFontName(font);
	}

	public void setFontSize(String size) {
		if (!(editor==null)) editor.setFontSize(size);
	}

	public void setForeground(String color) {
		if (!(editor==null)) editor.setForegroundColor(color);
	}

	public void setBackground(String color) {
		if (!(editor==null)) editor.setBackgroundColor(color);
	}

	public void setFontFamily(String family) {
		if (!(editor==null)) editor.setFontFamily(family);
	}

	public void setBold(boolean bold) {
		if (!(editor==null)) editor.setBold(bold);
	}

	public void setItalic(boolean italic) {
		if (!(editor==null)) editor.setItalic(italic);
	}

	public String getHtmlText() {
		// Returns an empty string instead of null when there is no editor.
		return !(editor==null)?editor.getHtmlText():""; //$NON-NLS-1$
	}

	public String getPlainText() {
		return !(editor==null)?editor.getPlainText():""; //$NON-NLS-1$
	}

	public void setFocusRequested(boolean focus) {
		// Focus is requested whatever value is passed.
		requestFocus();
	}

	public void transferFocusOut(boolean transferFocus) {
		transferFocus();
	}

	public void transferFocus() {
		if (!(editor==null)) editor.transferFocus();
	}

	public void requestFocus() {
		// Focus goes to the editor's text component rather than to this container, and the caret
		// is made visible explicitly.
		if (!(editor==null)) {
			editor.getTextComponent().grabFocus();
			editor.getTextComponent().getCaret().setVisible(true);
		}
	}

	public void setCaretVisible(boolean aFlag) {
		if (!(editor==null)) editor.setCaretVisible(aFlag);
	}

	public String getSelectedText() {
		return !(editor==null)?editor.getSelectedText():""; //$NON-NLS-1$
	}

	public void setStyleClass(String styleClass) {
		if (!(editor==null)) editor.setStyleClass(styleClass);
	}

	public void setTooltip(String tooltip) {
		if (!(editor==null)) editor.setTooltip(tooltip);
	}

	public void clear() {
		// From here on, the delegates call the editor without a null check.
		editor.clearContent();
	}

	public void insertText(String text) {
		editor.insertText(text);
	}

	public void selectAll() {
		editor.selectAllText();
	}

	public int getSelectionStart() {
		return editor.getSelectionStart();
	}

	public int getSelectionEnd() {
		return editor.getSelectionEnd();
	}

	public String getSubstring(int start, int end) {
		return editor.getSubstring(start, end);
	}

	public String getRawSubstring(int start, int end) {
		return editor.getRawSubstring(start, end);
	}

	public void setScrollable(boolean onScroll) {
	    editor.setScrollable(onScroll);
	}

	public void setEditable(boolean editable) {
	    editor.setEditable(editable);
	}

	public void setBaseUrl(String baseUrl) {
		editor.setBaseUrl(baseUrl);
	}

	public String getBaseUrl() {
		return editor.getBaseUrl();
	}

	public String getDocumentLocation() {
	   return editor.getDocumentLocation();
	}

	public void applyStyleSheet(StyleSheet style, String id) {
	    editor.applyStyleSheet(style, id);
	}

	public void setTitleText(String title) {
		editor.setTitleText(title);
	}

	public void setHeader(String header) {
		editor.setHeader(header);
	}

	public void setValue(String text) {
		editor.setContent(text);
	}

	public String getSelectedHtml() {
		return editor.getSelectedHtml();
	}

	public String getDocumentHtml() {
		return editor.getDocumentHtml();
	}

	public void refresh() {
	    editor.refresh();
	}

	public void setStatusText(String text) {
	    editor.setStatusText(text);
	}

	public HtmlEditor getEditor() {
		return editor;
	}

	public void onReady() {}


	/**
	 * Uses the same position-cycled XOR as the tag handlers, with its own five keys; index 4 takes
	 * the default branch because 4 % 5 is 4.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int len = chars.length;
		int i = 0;
		while (i < len) {
			int key;
			switch (i % 5) {
			case 0: key = 7; break;
			case 1: key = 70; break;
			case 2: key = 66; break;
			case 3: key = 21; break;
			default: key = 118; break;
			}
			chars[i] ^= key;
			i++;
		}
		return new String(chars);
	}
}
