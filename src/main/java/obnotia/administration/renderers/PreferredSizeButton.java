/*
 * A button whose maximum size equals its preferred size, so a layout that honours maximum sizes
 * does not stretch it.
 */
package obnotia.administration.renderers;

import java.awt.Dimension;

import javax.swing.JButton;

class PreferredSizeButton extends JButton{
	
	private final HtmlFormView owner;
	
	PreferredSizeButton(HtmlFormView owner,String text){
		super(text);
		this.owner=owner;
	}
	
	@Override
	public Dimension getMaximumSize(){
		return getPreferredSize();
	}

}
