/*
 * Cursor-style contract for table column and row layouts: setIndex picks one of getCount entries,
 * and the other members read or write that entry's offset, span, sizes and state.
 */
package obnotia.administration.renderers;

abstract class SpanLayout
{
    public static final int UNIT = 1;

    abstract void setOffset(int i);
    abstract int getOffset();
    abstract void setSpan(int i);
    abstract int getSpan();
    abstract int getCount();
    abstract void setIndex(int i);

    abstract float getMinimumSpan(float f);
    abstract float getPreferredSpan(float f);
    abstract float getMaximumSpan(float f);

    abstract int getState();
    abstract float getSpacing();
    abstract float getMargin();
}
