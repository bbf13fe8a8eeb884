package obnotia.administration.renderers.image;
import java.io.OutputStream;

public class ImageRenderer {
    OutputStream output;
    String header = xorString("");
    String buffer = "";
    String trailer = xorString("");
}
