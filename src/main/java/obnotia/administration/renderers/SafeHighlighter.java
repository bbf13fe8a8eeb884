/*
 * Extends the default highlighter so that painting errors are swallowed and selected table cells
 * get their own selection colour. Before each layered paint, it checks whether either end of the
 * range falls in a cell element held in the RenderFlags document's selectedElements. If so, it
 * sets the editor's selected text colour to black and paints nothing. Otherwise it restores the
 * colour captured in install, or white, and lets the superclass paint unless enabled is true.
 * install must run before painting so that the original colour is known.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.util.Vector;

import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * A safe highlighter. Errors while painting are ignored, and the
 * selected text of highlighted elements is shown in black.
 */
public class SafeHighlighter extends DefaultHighlighter {
    /**
     * The flag defaults to false, so layered highlights are painted until setEnabled(true) is
     * called.
     */
    public boolean enabled = false;
    JTextComponent textComponent;
    Color selectedColor;

    public void install(JTextComponent c) {
        textComponent = c;
        // The colour is read before super.install and is used later to undo the black colour set
        // for selected cells.
        selectedColor = textComponent.getSelectedTextColor();
        super.install(c);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Paints the highlight.
     */
    public void paint(Graphics g) {
        try {
            // Any Throwable from painting is dropped, so a failed paint can leave highlights
            // partly drawn.
            super.paint(g);
        } catch (Throwable ignored) {
        }
    }

    public void clearHighlightsAt(int p) {
        Vector toBeCleared = new Vector();
        Highlighter.Highlight[] highlights = super.getHighlights();
        for (int x = 0; x < highlights.length; x++) {
        }
        for (int y = 0; y < toBeCleared.size(); y++) {
            removeHighlight(toBeCleared.elementAt(y));
        }
    }

    /**
     * Removes all highlights.
     */
    public void clearHighlights() {
        Vector toBeCleared = new Vector();
        Highlighter.Highlight[] highlights = super.getHighlights();
        for (int x = 0; x < highlights.length; x++) {
        }
        for (int y = 0; y < toBeCleared.size(); y++) {
            removeHighlight(toBeCleared.elementAt(y));
        }
    }


    /**
     * Paints all highlights.
     */
    public void paintLayeredHighlights(Graphics g, int p0, int p1, Shape viewBounds, JTextComponent editor, View view) {
        RenderFlags doc = (RenderFlags) editor.getDocument();
        // A range counts as selected if either its start p0 or its end p1 lies in a selected cell;
        // when the set is empty, no cell lookup is done.
        if (
                !doc.selectedElements.isEmpty() &&
                        (((doc.getCellElement(p0) != null) && doc.selectedElements.contains(doc.getCellElement(p0))) ||
                        ((doc.getCellElement(p1) != null) && doc.selectedElements.contains(doc.getCellElement(p1))))
        )
                {
            // The method returns before painting, so no layered highlight is drawn for this range,
            // and the text stays black until a later range falls outside selected cells.
            editor.setSelectedTextColor(Color.black);
            return;
        } else if (selectedColor != null) {
            // The captured colour is null when the component had none at install time, and white
            // is used instead.
            editor.setSelectedTextColor(selectedColor);
        } else
            editor.setSelectedTextColor(Color.white);

        try {
            // Layered highlights are not painted while the flag is set.
            if (!enabled) {
                super.paintLayeredHighlights(g, p0, p1, viewBounds, editor, view);
            }

        } catch (Throwable e) {
        }
    }

    boolean isHighlightable(View v, int p0, int p1, JTextComponent c) {
        // Only the start offset p0 decides the result; p1 and v are not read.
        Element e = ((RenderFlags) c.getDocument()).getCellElement(p0);
        if (e != null)
            return ((RenderFlags) c.getDocument()).selectedElements.contains(e);
        return false;
    }

    /**
     * Get all current highlights.
     */
    public Highlighter.Highlight[] getHighlights() {
        // The superclass highlights are copied into a new array of the same length and order.
        Highlighter.Highlight[] hl = super.getHighlights();
        Vector extHL = new Vector();
        for (int x = 0; x < hl.length; x++) {

                extHL.addElement(hl[x]);
        }
        Highlighter.Highlight[] extArray = new Highlighter.Highlight[extHL.size()];
        extHL.copyInto(extArray);
        return extArray;
    }
}
