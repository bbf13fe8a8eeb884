/*
 * Shows each list entry through editor.localize and colors the opaque label by selection.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class LocalizedCellRenderer extends JLabel implements ListCellRenderer{
	//shows the localized text of each list entry
	private final HtmlEditor editor;
	
	public LocalizedCellRenderer(HtmlEditor e){
		this.editor=e;
		setOpaque(true);
	}
	public Component getListCellRendererComponent(JList list,Object value,int index,
		boolean isSelected,boolean cellHasFocus){
		// The value is cast before localizing, so entries must be Strings.
		setText(editor.localize((String)value));
		setBackground(isSelected?SystemColor.textHighlight:Color.white);
		setForeground(isSelected?Color.white:Color.black);
		return this
	;
	}
}
