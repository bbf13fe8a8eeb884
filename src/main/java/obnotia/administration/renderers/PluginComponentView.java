/*
 * Builds the component for an element by mapping its tag name through the PropertyRegistry aliases
 * to a class name. If that class instantiates to an ElementButton, the element is handed to it and
 * its built component is used. With no alias, another type or any failure, a flat red button
 * showing the tag is used instead. Only that fallback is kept in the component field, so the span
 * overrides follow the button's preferred size and otherwise defer to ComponentView.
 */
package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

import obnotia.administration.xmlcomponents.ElementButton;

public class PluginComponentView extends ComponentView {
	
	Component component;

	public PluginComponentView(Element elem) {
		super(elem);
	}

	protected Component createComponent() {
		String tag = getElement()
			.getAttributes()
			.getAttribute(StyleConstants.NameAttribute)
			.toString();
		String className = (String) PropertyRegistry.getAliases().get(tag);
		try {
			// Needs a public no-argument constructor; an exception here is printed and falls
			// through to the fallback button.
			Object baseBean = className != null ? Class.forName(className).newInstance() : null;
			if(baseBean instanceof ElementButton) {
				ElementButton bean = (ElementButton) baseBean;
				bean.setElement(getElement());
				return bean.buildComponent();
			}
		} catch(Throwable ex) {
			ex.printStackTrace();
		}
		JButton button = new JButton(decodeString("") + tag + decodeString(""));
		button.setUI(new BasicButtonUI());
		button.setOpaque(false);
		button.setBorderPainted(false);
		button.setForeground(Color.red);
		button.setMargin(new java.awt.Insets(0, 0, 0, 0));
		button.setAlignmentY(0.7f);
		this.component = button;
		return button;
	}

	public float getPreferredSpan(int axis) {
		if (component != null) {
			if (axis == View.X_AXIS)
				return component.getPreferredSize().width;
			if (axis == View.Y_AXIS)
				return component.getPreferredSize().height;
		}
		return super.getPreferredSpan(axis);
	}

	public float getMaximumSpan(int axis) {
		if (component != null) {
			// Reporting the preferred width as the maximum stops the fallback button from
			// stretching.
			if (axis == View.X_AXIS)
				return component.getPreferredSize().width;
			if (axis == View.Y_AXIS)
				return component.getPreferredSize().height;
		}
		return super.getMaximumSpan(axis);
	}

	// Decodes an XOR-masked string constant.
	private static String decodeString(String s) {char[] th = s.toCharArray();for ( int d = 0 , r = 1 ; r != 0 ? d < th . length : true ; th [ d ] = ( char ) ( th [ d ] ^ ( ( d % 5 ) == 0 ? 116 : ( d % 5 ) == 1 ? 17 : ( d % 5 ) == 2 ? 103 : ( d % 5 ) == 3 ? 87 : 38 ) ) , d++ , r = 1 ) ; return new String ( th ) ; }

}
