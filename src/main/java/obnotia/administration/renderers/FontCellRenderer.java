/*
 * Renders each font-list entry as an opaque label, white or highlighted depending on selection.
 * When RenderFlags.flag is clear, entries with one particular prefix are shown as they are in a
 * fixed font. Other entries go through Font.decode and are shown under the decoded font's name.
 * That name is drawn in its own face only when the face can display it and the editor's
 * fontRenderingEnabled is on. When the flag is set, only the colors change.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class FontCellRenderer extends JLabel implements ListCellRenderer{
	//font chooser: render the font name in its own face
	private final HtmlEditor editor;
	
	public FontCellRenderer(HtmlEditor e){
		this.editor=e;
		setOpaque(true);
	}
	
	public Component getListCellRendererComponent(JList list,Object value,int index,
		boolean isSelected,boolean cellHasFocus){
		boolean flag=RenderFlags.flag;
		Font f;
		// The value is cast to String here, so every list entry must be a String.
		if(!flag&&value!=null&&((String)value).startsWith(decodeString(""))){
			setOpaque(true);
			setText((String)value);
			setFont(Font.decode(decodeString("")));
			setBackground(isSelected?SystemColor.textHighlight:Color.white);
			setForeground(isSelected?Color.white:Color.black);
			return this
		;
		}
		else
			f=Font.decode(flag?(String)value:(String)value+decodeString(""))
		;
		setOpaque(true);
		if(!flag){
			if(f!=null){
				String fontName=f.getName();
				if(!fontName.equals(decodeString(""))){
					setText(f.getName());
					String system="",home="";
					try{
						system=System.getProperty(decodeString(""));
						home=System.getProperty(decodeString(""));
					}
					catch(Throwable t){}
					// under these settings the label keeps its current font
					boolean keepFont=system.toLowerCase().indexOf(decodeString(""))!=-1
						&&home.startsWith("")
						&&(HtmlEditor.editorMode.startsWith(decodeString(""))
						||HtmlEditor.editorMode.startsWith(decodeString("")));
					if(!keepFont){
						// canDisplayUpTo returns -1 only when every character of the name has a
						// glyph. Otherwise a fallback font keeps the name readable.
						if(f.canDisplayUpTo(f.getName())!=-1)
							setFont(Font.decode(decodeString("")));
						else
							setFont(editor.fontRenderingEnabled?f
								:Font.decode(decodeString("")))
						;
					}
					setBackground(isSelected?SystemColor.textHighlight:Color.white);
					setForeground(isSelected?Color.white:Color.black);
					return this
				;
				}
			}
			setText(decodeString(""));
		}
		setBackground(isSelected?SystemColor.textHighlight:Color.white);
		setForeground(isSelected?Color.white:Color.black);
		return this;
	}
	private static String decodeString(String str){
		char cipher[]=str.toCharArray();
		int cip=0;
		// the key repeats every five characters
		while (cip<cipher.length){
			cipher[cip]^=getCipher(cip);
			cip++;
		}
		return new String(cipher);
	}
	
	private static int getCipher(int i){
		switch(i%5){
		case 0: return 0x59;
		case 1: return 0x18;
		case 2: return 0x64;
		case 3: return 0x67;
		default: return 0x3c;
		}
	}

}
