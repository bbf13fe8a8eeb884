/*
 * Serves as a file-chooser accessory showing a thumbnail of the selected file. It listens to the
 * chooser's property changes, records or clears the file on two property names, drops the cached
 * icon and rebuilds it when showing. updatePreview gives the component 200x200 for filenames with
 * one of three suffixes, or zero size otherwise, and scales wider images down. paintComponent
 * centres the icon and rebuilds it first when it is missing.
 */
package obnotia.administration.renderers.preview;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.border.TitledBorder;

import obnotia.administration.renderers.HtmlEditor;

public class ImagePreview extends JComponent implements PropertyChangeListener {

	ImageIcon icon = null;
	File file = null;
	JFileChooser chooser;
	// shared state that works together with HtmlEditor.toggle
	public static int counter;

	public ImagePreview(JFileChooser fc) {
		super();
		fc.addPropertyChangeListener(this);

		// Registering as a listener before the chooser field is set is harmless here, because
		// propertyChange only updates while the component is showing.
		setBorder(new TitledBorder(unscramble("")));

		this.chooser = fc;
		if (counter != 0) {
			HtmlEditor.toggle = !HtmlEditor.toggle;
		}
	}

	public void updatePreview() {
		if (file == null) {
			icon = null;
			this.setPreferredSize(new Dimension(0, 0));
			this.revalidate();
			chooser.doLayout();
			return;
		}

		String filename = file.getPath();

		// Check filename to see if it should have a preview
		if (filename.toLowerCase().endsWith(unscramble("")) || file.getPath().endsWith(unscramble("")) || (file.getPath().endsWith(unscramble("")))) {
			this.setPreferredSize(new Dimension(200, 200));
			this.revalidate();
			chooser.doLayout();
		} else {
			this.setPreferredSize(new Dimension(0, 0));
			this.revalidate();
			chooser.doLayout();
			return;
		}

		ImageIcon tmpIcon = new ImageIcon(file.getPath());
		if (tmpIcon != null) {
			// The limit is the preferred width minus 10, so 190 at 200: a 400x300 image is scaled
			// to 190 wide, and height -1 keeps the aspect ratio at 142.
			if (tmpIcon.getIconWidth() > this.getPreferredSize().width - 10) {
				icon = new ImageIcon(tmpIcon.getImage().getScaledInstance(this.getPreferredSize().width - 10, -1, Image.SCALE_DEFAULT));
			} else { // no need to miniaturize
				icon = tmpIcon;
			}
		}
		if (HtmlEditor.toggle) {
			counter++;
		}
	}

	public void propertyChange(PropertyChangeEvent e) {
		boolean update = false;
		String prop = e.getPropertyName();

		// The first property name clears the file; the second takes the event's new value, which
		// must be a File.
		if (unscramble("").equals(prop)) {
			file = null;
			update = true;
		} else if (unscramble("").equals(prop)) {
			file = (File) e.getNewValue();
			update = true;
		}

		//Update the preview accordingly.
		if (update) {
			icon = null;
			// When the component is hidden the icon stays null, and the next paintComponent call
			// rebuilds it.
			if (isShowing()) {
				updatePreview();
				repaint();
			}
		}
	}

	protected void paintComponent(Graphics g) {
		if (icon == null) {
			updatePreview();
		}

		if (icon == null) {
			return;
		}
		// For example, a 190-wide icon in a 200-wide component gives x = 5; x is clamped to at
		// least 5 and y to at least 0.
		int x = getWidth() / 2 - icon.getIconWidth() / 2;
		int y = getHeight() / 2 - icon.getIconHeight() / 2;
		if (y < 0) {
			y = 0;
		}

		if (x < 5) {
			x = 5;
		}

		icon.paintIcon(this, g, x, y);
	}

	private static String unscramble(String key) {
		char[] chars = key.toCharArray();
		int len = chars.length;
		int i = 0;
		while (i < len) {
			// Same repeating five-value XOR as the cell classes, with its own key.
			chars[i] = (char) (chars[i] ^ (char) switch (i % 5) {
			case 0:
				yield 122;
			case 1:
				yield 64;
			case 2:
				yield 92;
			case 3:
				yield 70;
			default:
				yield 54;
			}
			);
			i++;
		}
		return new String(chars);
	}
}
