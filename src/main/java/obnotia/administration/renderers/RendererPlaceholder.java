/*
 * Empty package-private class with no fields, constructors or methods of its own.
 */
package obnotia.administration.renderers;

class RendererPlaceholder
{
}
