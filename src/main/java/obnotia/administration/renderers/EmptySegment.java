/*
 * A Segment holding no text. It is built only through the package constructor, which discards the
 * placeholder it is given.
 */
package obnotia.administration.renderers;

import javax.swing.text.Segment;

class EmptySegment extends Segment {

  private EmptySegment() {
    super();
  }

  EmptySegment(RendererPlaceholder root) {
    this();
  }

}
