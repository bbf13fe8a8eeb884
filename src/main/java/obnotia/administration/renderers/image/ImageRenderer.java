package obnotia.administration.renderers.image;

import java.io.File;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;
import obnotia.administration.renderers.HtmlEditor;

public class ImageRenderer {
    OutputStream output;
    ZipOutputStream zip;
    HtmlEditor context;
    File file;

    String contentPath = xorString("");
    String stylesPath = xorString("");
    String imagesPath = xorString("");
    String metadataPath = xorString("");
}
