/*
 * Works through the views queued on the HtmlViewFactory. It re-appends each parentless view to its
 * box, repaints the container taken from the final view, and then empties the queue.
 */
package obnotia.administration.renderers;

import java.awt.Container;
import java.util.Enumeration;

class RepaintQueueTask implements Runnable {

  private final HtmlViewFactory owner;
  
  RepaintQueueTask(HtmlViewFactory owner) {
    super();
    this.owner = owner;
  }

  public void run() {
    try {
      Enumeration e = this.owner.views.elements();
      Container container = null;
      while (e.hasMoreElements()) {
        TableBorderView view = (TableBorderView)e.nextElement();
        if (view.getParent() == null) {
          view.getBox().append(view);
        }
        container = view.getContainer();
      }
      // An empty queue also ends here, because container stays null.
      if (container == null) {
        this.owner.views.removeAllElements();
        return;
      }
      try {
        container.repaint();
      } catch (Exception ex) {}

      this.owner.views.removeAllElements();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
