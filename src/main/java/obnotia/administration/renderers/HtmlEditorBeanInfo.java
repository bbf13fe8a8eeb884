/*
 * Describes a bean class, loaded by name when this class initializes, to the JavaBeans
 * introspector. Only the bean descriptor with its display name and the icon carry data. The
 * property, event and method arrays stay null and both default indices stay -1, which tells the
 * Introspector to find those features by reflection.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

import javax.swing.ImageIcon;

public class HtmlEditorBeanInfo extends SimpleBeanInfo
{
  private static final Class beanClass;
  private static BeanDescriptor beanDescriptor;
  private static PropertyDescriptor[] propertyDescriptors;
  private static EventSetDescriptor[] eventSetDescriptors;
  private static MethodDescriptor[] methodDescriptors;
  private static int defaultPropertyIndex;
  private static int defaultEventIndex;
  static Class cachedClass;

  /**
   * Each call builds a new descriptor, overwrites the static field with it and returns it.
   */
  private static BeanDescriptor createBeanDescriptor()
  {
    beanDescriptor = new BeanDescriptor(beanClass);

    beanDescriptor.setDisplayName(unscramble(""));

    return beanDescriptor;
  }

  private static PropertyDescriptor[] getPropertyDescriptorArray()
  {
    return propertyDescriptors;
  }

  private static EventSetDescriptor[] getEventSetDescriptorArray()
  {
    return eventSetDescriptors;
  }

  private static MethodDescriptor[] getMethodDescriptorArray()
  {
    return methodDescriptors;
  }

  public BeanDescriptor getBeanDescriptor() {
    return createBeanDescriptor();
  }

  public PropertyDescriptor[] getPropertyDescriptors() {
    return getPropertyDescriptorArray();
  }

  public EventSetDescriptor[] getEventSetDescriptors() {
    return getEventSetDescriptorArray();
  }

  public MethodDescriptor[] getMethodDescriptors() {
    return getMethodDescriptorArray();
  }

  public int getDefaultPropertyIndex() {
    return defaultPropertyIndex;
  }

  public int getDefaultEventIndex() {
    return defaultEventIndex;
  }

  /**
   * Ignores iconKind and loads the same resource for every kind. A missing resource or any other
   * exception while loading is swallowed, and null is returned.
   */
  public Image getIcon(int iconKind) {
    try {
      return new ImageIcon(getClass().getResource(unscramble(""))).getImage(); } catch (Exception localException) {
    }
    return null;
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked error so it can leave the static
   * initializer.
   */
  static Class loadClass(String className) { try { return Class.forName(className); }
    catch (ClassNotFoundException localClassNotFoundException) {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
    }
  }

  // XOR-decodes a scrambled literal with a five-value key
  private static String unscramble(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    int j = 0;
    // Same per-character XOR scheme as the other unscramble routines in this package, with its own
    // five key values.
    while (j < i) {
      int k;
      switch (j % 5) {
      case 0:
        k = 98;
        break;
      case 1:
        k = 13;
        break;
      case 2:
        k = 25;
        break;
      case 3:
        k = 115;
        break;
      default:
        k = 61;
      }
      arrayOfChar[j] = (char)(arrayOfChar[j] ^ k);
      j++;
    }

    return new String(arrayOfChar);
  }

  /**
   * Runs once when the class loads and resolves the bean class here; if that class cannot be
   * found, the error aborts initialization of this BeanInfo class.
   */
  static
  {
    if (cachedClass == null) {
      cachedClass = loadClass(unscramble(""));
    }
    beanClass = cachedClass;
    beanDescriptor = null;
    propertyDescriptors = null;
    eventSetDescriptors = null;
    methodDescriptors = null;
    defaultPropertyIndex = -1;
    defaultEventIndex = -1;
  }
}
