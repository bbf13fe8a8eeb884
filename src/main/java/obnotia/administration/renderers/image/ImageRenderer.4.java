package obnotia.administration.renderers.image;
import java.io.OutputStream;

public class ImageRenderer {
    OutputStream output;
    String format = xorString("");
}
