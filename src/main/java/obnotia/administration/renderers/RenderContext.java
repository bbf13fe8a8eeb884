package obnotia.administration.renderers;

/**
 * The context an ElementRecord (the record of the elements added to and
 * removed from one parent during a structure change) belongs to.
 */
class RenderContext {
}
