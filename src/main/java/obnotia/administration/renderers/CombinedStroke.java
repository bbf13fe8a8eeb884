package obnotia.administration.renderers;

import java.awt.Shape;
import java.awt.Stroke;

/*
Stroke that strokes the shape with the first stroke, then the result with the second
 */
class CombinedStroke implements Stroke
{
   private Stroke first;
   private Stroke second;

   public CombinedStroke(Stroke first, Stroke second)
   {
      this.first = first;
      this.second = second;
   }

   public Shape createStrokedShape(Shape shape)
   {
      return second.createStrokedShape(first.createStrokedShape(shape));
   }
}
