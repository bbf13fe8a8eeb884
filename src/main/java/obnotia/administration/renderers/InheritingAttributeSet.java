/*
 * An attribute set whose lookups prefer an optional parent: getAttribute returns the parent's
 * value when it is non-null, and otherwise the set's own. The copying constructor both copies the
 * source's attributes and uses the source as parent.
 */
package obnotia.administration.renderers;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

class InheritingAttributeSet extends SimpleAttributeSet {

  AttributeSet parent;

  final private CachingStyleSheet styleContext;

  InheritingAttributeSet(CachingStyleSheet styleContext) {
    super();
    this.styleContext=styleContext;
  }

  InheritingAttributeSet(CachingStyleSheet styleContext,  final AttributeSet source) {
    super(source);
    this.styleContext=styleContext;
    parent=source;
  }

  /**
   * Setting null makes lookups use only the local attributes.
   */
  public void setParent(AttributeSet parent) {
    this.parent = parent;
  }

  public Object getAttribute(Object key) {
    Object ra=null;
    if (   parent!=null
        && (ra=parent.getAttribute(key))!=null
       ) return parent.getAttribute(key);
    return super.getAttribute(key);
  }

}
