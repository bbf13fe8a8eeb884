/*
 * Registers an image with a fresh MediaTracker under the next shared imageId and blocks until
 * loading ends, so it needs a background thread.
 */
package obnotia.administration.renderers;

import java.awt.Image;
import java.awt.MediaTracker;

class TrackImageTask implements Runnable {
  private final ImageView owner;
  private final Image image;
  
  TrackImageTask(ImageView owner, Image image) {
    super();
    this.owner = owner;
    this.image = image;
  }
  public void run() {
    try {
      ImageView.imageId++;
      // Replaces the static tracker that every ImageView shares.
      ImageView.mediaTracker = new MediaTracker(this.owner.getContainer());
      ImageView.mediaTracker.addImage(this.image, ImageView.imageId);
      this.owner.trackingStarted = true;
      ImageView.mediaTracker.checkAll(true);
      ImageView.mediaTracker.waitForAll();
    } catch (Throwable t) {}
  }
}
