package obnotia.administration.renderers;

/**
 * Key of a CSS attribute the JDK's CSS class does not know. The style
 * converter writes such attributes into the style like CSS attributes.
 */
public class CustomCssAttribute {
}
