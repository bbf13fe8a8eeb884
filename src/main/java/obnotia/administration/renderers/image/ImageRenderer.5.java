package obnotia.administration.renderers.image;
import java.io.OutputStream;

public class ImageRenderer {
    OutputStream output;
    // Decoded at construction time
    String header = xorString("");
    String footer = xorString("");
}
