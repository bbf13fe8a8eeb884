/*
 * Paints an HTML inline text run over a solid red background filling its whole allocation, with
 * the text drawn on top by InlineView. Its attributes come from the view attributes of the owning
 * HTMLDocument's style sheet. createButton builds a JButton whose label is produced by
 * unscrambleLabel.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.JButton;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.InlineView;
import javax.swing.text.html.StyleSheet;

public class ButtonInlineView extends InlineView
{
    public ButtonInlineView(Element elem, int strategy)
    {
        super(elem);
    }

    /**
     * The button label comes only from unscrambleLabel, so every button made here gets the same
     * text.
     */
    protected Component createButton()
    {
        AttributeSet set = getElement().getAttributes();

        return new JButton(unscrambleLabel(""));
    }

	public void paint(Graphics g, Shape allocation)
	{
		// Rectangle allocations are used as they are; any other Shape is reduced to its bounding
		// box before filling.
		Rectangle alloc;
		if (allocation instanceof Rectangle) {
			alloc = (Rectangle)allocation;
		}
		else {
			alloc = allocation.getBounds();
		}
		// The fill must come before super.paint, or the red rectangle would cover the text
		// InlineView draws.
		g.setColor(Color.red);
		g.fillRect(alloc.x, alloc.y, alloc.width, alloc.height);
		super.paint(g, allocation);
	}
	
	protected StyleSheet getStyleSheet()
	{
		// The cast needs the view to belong to an HTMLDocument; any other document type throws
		// ClassCastException here.
		HTMLDocument doc = (HTMLDocument)getDocument();
		return doc.getStyleSheet();
	}
	
	/**
	 * Attributes are looked up again from the style sheet on every call rather than being cached
	 * on the view.
	 */
	public AttributeSet getAttributes()
	{
		AttributeSet set = null;
		if (set == null)
			set = getStyleSheet().getViewAttributes(this);
		return set;
	}
	
    // decodes a string encoded with a rotating XOR key
    private static String unscrambleLabel(String input) {
      char[] scrambled = input.toCharArray();
      int len = scrambled.length;
      boolean flag = true;
      for (int i = 0; flag ? i < len : true; i++) {
          char toDecode;
          // The key position is the character index mod 5, so the pattern repeats every five
          // characters; index 7, for example, gives 7 % 5 = 2 and is XORed with 45.
          switch (i % 5) {
              case 0: toDecode = 87; break;
              case 1: toDecode = 92; break;
              case 2: toDecode = 45; break;
              case 3: toDecode = 118; break;
              default: toDecode = 22; break;
          }
          scrambled[i] ^= toDecode;
          flag = true;
              }
      return new String(scrambled);
    }


}
