/*
 * Adapts a cell to a Swing component. A JButton gets this cell as its action and mouse listener
 * plus a label. Any other component is treated as a Container: a ValueItem is loaded by class
 * name, added to it and, when enabled, followed by a borderless icon button. If building that
 * inner component throws, a ValueLabel holding the stored value replaces it. Text lives in value
 * until an inner component exists; after that, reads go to the component's value.
 */
package obnotia.administration.renderers.cells;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import obnotia.administration.renderers.HtmlEditor;
import obnotia.common.ValueItem;
import obnotia.common.ValueLabel;

public class ButtonCell extends BaseCell implements ActionListener, MouseListener {
	public ButtonCell() {
	}

	/**
	 * Shared by all instances and resolved only on the first setComponent call that reaches the
	 * non-button branch.
	 */
	static Class componentClass;
	/**
	 * Loaded lazily from a class resource and then reused by every instance.
	 */
	static ImageIcon icon;
	Component innerComponent;
	String value;
	HtmlEditor editor;

	/**
	 * value is kept even when an inner component exists, so a fallback ValueLabel can be filled
	 * from it.
	 */
	public void setText(String v) {
		value = v;
		if (innerComponent != null) {
			((ValueItem) innerComponent).setValue(v);
		}
	}

	public String getText() {
		if (innerComponent != null) {
			return (String) ((ValueItem) innerComponent).getValue();
		} else {
			return value;
		}
	}

	public String getCaption() {
		if (innerComponent != null) {
			return (String) ((ValueItem) innerComponent).getValue();
		} else {
			return value;
		}
	}

	public void actionPerformed(ActionEvent e) {
	}

	public Component getComponent() {
		return component;
	}

	/**
	 * Unlike setComponent, this reuses an inner component created earlier; if there is none,
	 * setEnabled on null throws and the catch below installs a ValueLabel.
	 */
	public void bindComponent(Component c) {
		if (c instanceof JButton) {
			JButton butt = (JButton) c;
			butt.addActionListener(this);
			butt.addMouseListener(this);
			butt.setText(unscramble2(""));
		} else {
			try {
				((Container) c).add(innerComponent, unscramble2(""));
				innerComponent.setEnabled(enabled);
				if (enabled) {
					// A failure here only loses the icon button; the inner component already added
					// stays in place.
					try {
						if (icon == null) {
							icon = new ImageIcon(getClass().getResource(unscramble2("")));
						}
						JButton but = new JButton();
						but.setBorder(null);
						but.setContentAreaFilled(false);
						but.setFocusPainted(false);
						but.setToolTipText(unscramble2(""));
						((Container) c).add(but, unscramble2(""));
						but.addMouseListener(this);
					} catch (Throwable t) {
					}
				}
			} catch (Throwable t) {
				// Reached for any Throwable from the block above, including failed class loading,
				// instantiation or casts.
				innerComponent = new ValueLabel(unscramble2(""));
				((ValueItem) innerComponent).setValue(value);
			}
		}
		component = c;
	}

	public void setComponent(Component c) {
		if (c instanceof JButton) {
			JButton butt = (JButton) c;
			butt.addActionListener(this);
			butt.addMouseListener(this);
			butt.setText(unscramble2(""));
		} else {
			try {
				if (componentClass == null) {
					// Class.forName runs once per class loader lifetime; later calls reuse the
					// cached Class.
					componentClass = Class.forName(unscramble2(""));
				}

				// The loaded class needs an accessible no-argument constructor and must implement
				// ValueItem, or the catch below takes over.
				innerComponent = (Component) componentClass.newInstance();
				((ValueItem) innerComponent).setHighlighted(false);
				((ValueItem) innerComponent).setEditable(false);
				((ValueItem) innerComponent).setActive(false);
				((ValueItem) innerComponent).setValue(value);
				((Container) c).add(innerComponent, unscramble2(""));
				innerComponent.setEnabled(enabled);
				if (enabled) {
					try {
						if (icon == null) {
							icon = new ImageIcon(getClass().getResource(unscramble2("")));
						}
						JButton but = new JButton();
						but.setBorder(null);
						but.setContentAreaFilled(false);
						but.setFocusPainted(false);
						but.setToolTipText(unscramble2(""));
						((Container) c).add(but, unscramble2(""));
						but.addMouseListener(this);
					} catch (Throwable t) {
					}
				}
			} catch (Throwable t) {
				innerComponent = new ValueLabel(unscramble2(""));
				((ValueItem) innerComponent).setValue(value);
			}
		}
		component = c;
		// Feeds the counter that BaseCell.hasAttribute checks before flipping HtmlEditor.toggle.
		if (HtmlEditor.toggle)
			BaseCell.counter++;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public boolean hasAttribute() {
		// getText must not be null here; with no inner component and no value set, this call
		// throws.
		boolean result = getText().equals(unscramble2(""));
		if (result)
			return true;
		return super.hasAttribute();
	}

	public void setEditor(HtmlEditor editor) {
		this.editor = editor;
	}

	private static String unscramble2(String key) {
		char[] chars = key.toCharArray();
		int len = chars.length;
		int i = 0;
		while (i < len) {
			// Same repeating five-value XOR as in BaseCell, with a different key.
			chars[i] = (char) (chars[i] ^ (char) switch (i % 5) {
			case 0:
				yield 117;
			case 1:
				yield 6;
			case 2:
				yield 1;
			case 3:
				yield 64;
			default:
				yield 24;
			}
			);
			i++;
		}
		return new String(chars);
	}
}
