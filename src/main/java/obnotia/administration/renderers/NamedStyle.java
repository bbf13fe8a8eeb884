/*
 * A Style backed by a plain attribute set. Its name is set by the name constructor and left null
 * by the parent-copying one. Change listeners are accepted but dropped, so no change events are
 * ever sent.
 */
package obnotia.administration.renderers;

import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;

class NamedStyle extends SimpleAttributeSet implements Style {

  String name;
  final private CachingStyleSheet styleContext;

  NamedStyle(CachingStyleSheet styleContext, AttributeSet parent) {
    super(parent);
    this.styleContext=styleContext;
  }

  NamedStyle(CachingStyleSheet styleContext, String name) {
    super();
    this.styleContext=styleContext;
    this.name=name;
  }

  public String getName() {
    return name;
  }

  public void addChangeListener(ChangeListener changeListener) {
  }

  public void removeChangeListener(ChangeListener changeListener) {
  }

}
