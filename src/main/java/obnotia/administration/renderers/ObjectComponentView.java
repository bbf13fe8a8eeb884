package obnotia.administration.renderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Shape;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.html.HTML;

public class ObjectComponentView extends ComponentView {

	/**
	 * Construct a new view of the given element.
	 *
	 * @param elem the element to create a view for
	 */
	public ObjectComponentView(Element elem) {
		super(elem);
	}

	/**
	 * Creates the component associated with this object declaration.
	 * The class named by the classid attribute is instantiated and,
	 * if it is a component, the element's attributes are set on it.
	 *
	 * @return the component
	 */
	protected Component createComponent() {
		Element elem = getElement();
		AttributeSet attr = elem.getAttributes();
		String classId = (String) attr.getAttribute(HTML.Attribute.CLASSID);
		try {
			Class klass = Class.forName(classId, false, ObjectComponentView.class.getClassLoader());
			if (Component.class.isAssignableFrom(klass)) {
				Object bean = klass.newInstance();
				Component c = (Component) bean;
				applyAttributes(c, attr);
				return c;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return createErrorLabel();
	}

	/**
	 * Creates the label shown when no component could be created.
	 */
	Component createErrorLabel() {
		Component c = new JLabel(decodeString(""));
		c.setForeground(Color.red);
		return c;
	}

	/**
	 * Loads the class on the documents class loader.
	 */
	private Class findClass(String name) throws ClassNotFoundException {
		ClassLoader loader = getDocument().getClass().getClassLoader();
		if (loader != null) {
			return loader.loadClass(name);
		}
		return Class.forName(name);
	}
	
	/**
	 * Sets the string attributes matching bean properties of the component.
	 */
	public static void applyAttributes(Component component, AttributeSet attr) {
        Class beanClass = component.getClass();
        BeanInfo beanInfo = null;
        try {
            beanInfo = Introspector.getBeanInfo(beanClass);
        } catch(IntrospectionException ex) {
            System.err.println(decodeString("") + ex);
            return;
        }

        PropertyDescriptor props [] = beanInfo.getPropertyDescriptors();
        for(int i = 0; i < props.length; i++) {
            String name = props[i].getName();
			Object value = attr.getAttribute(name);
			Enumeration allAttributes = attr.getAttributeNames();
			while(allAttributes.hasMoreElements()) {
				Object attribute = allAttributes.nextElement();
				if(attribute.toString().equalsIgnoreCase(props[i].getName())) {
					value = attr.getAttribute(attribute);
					break;
				}
			}
			if(!(value instanceof String)) {
				continue;
			}
			String s = (String) value;
            Method writeMethod = props[i].getWriteMethod();
            if(writeMethod == null) {
                continue;
            }
            Class argTypes[] = writeMethod.getParameterTypes();
            if(argTypes.length != 1) {
                continue;
            }
            String args[] = {s};
            try {
                writeMethod.invoke(component, args);
            } catch(Exception ex) {
                System.err.println(decodeString(""));
            }
        }
    }

	/**
	 * Determines the next position in the model to display when
	 * pressing an arrow key. Moving east or south from within the element
	 * goes to its end offset; moving west or north goes to just before its
	 * start offset; otherwise the end offset is returned.
	 *
	 * @param pos the position to start from
	 * @param b the bias of the position
	 * @param a the allocated region to render into
	 * @param direction the direction from the current position
	 * @param bias the bias array
	 * @return the location in the view to represent the motion
	 */
	public int getNextVisualPositionFrom(int pos, Position.Bias b, Shape a, int direction, Position.Bias[] bias) throws BadLocationException {
		if ((pos >= getElement().getStartOffset()) && (direction == SwingConstants.EAST || direction == SwingConstants.SOUTH)) {
			return getElement().getEndOffset();
		} else if ((pos <= getElement().getEndOffset()) && (direction == SwingConstants.WEST || direction == SwingConstants.NORTH)) {
			return getElement().getStartOffset() - 1;
		} else {
			return getElement().getEndOffset();
		}
	}

	// Decodes an XOR-masked string constant.
	private static String decodeString(String s) {char[] th = s.toCharArray();for ( int d = 0 , r = 1 ; r != 0 ? d < th . length : true ; th [ d ] = ( char ) ( th [ d ] ^ ( ( d % 5 ) == 0 ? 18 : ( d % 5 ) == 1 ? 66 : ( d % 5 ) == 2 ? 9 : ( d % 5 ) == 3 ? 44 : 125 ) ) , d++ , r = 1 ) ; return new String ( th ) ; }
}
