/*
 * Resolves the element's SRC attribute against the document base, loads the result into the view's
 * pane and then activates the pane. A URL equal to the base itself is ignored, and any exception,
 * such as a missing SRC or a malformed URL, is swallowed so the task ends quietly.
 */
package obnotia.administration.renderers;

import java.net.URL;

import javax.swing.text.html.HTML;

/*
Task that opens the view's SRC url in its pane
*/
@SuppressWarnings("deprecation")
class ImageLoadTask implements Runnable
{
   private final HtmlComponentView view;

   ImageLoadTask(HtmlComponentView v)
   {
      view = v;
   }

   public void run()
   {
      try
      {
         URL u = new URL(((RenderFlags)view.getElement()
                                   .getDocument()).getBase(), view.getElement()
                                                                  .getAttributes().getAttribute(HTML.Attribute.SRC)
                                                                  .toString());
         if (u == null || u.toString().equals(((RenderFlags)view.getElement()
                                                      .getDocument()).getBase()
                                                                     .toString()))
            return;

         view.pane
            .loadURL(u);
         view.pane
            .setActive(true);
      }
      catch (Throwable t)
      {
      }
   }
}
