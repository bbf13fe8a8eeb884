/*
 * An empty attribute set carrying a public, mutable position that callers set and read directly.
 * The position starts at zero.
 */
package obnotia.administration.renderers;

import javax.swing.text.SimpleAttributeSet;

class PositionedAttributeSet extends SimpleAttributeSet {

  public int position;
  final private CachingStyleSheet styleContext;

  PositionedAttributeSet(CachingStyleSheet styleContext) {
    super();
    this.styleContext=styleContext;
  }
}
