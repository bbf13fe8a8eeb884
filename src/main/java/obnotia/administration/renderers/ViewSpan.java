/*
 * Plain holder: the constructor only copies its four arguments, and the non-final fields let code
 * in the package change them in place.
 */
package obnotia.administration.renderers;

import javax.swing.text.View;

/**
 * A floating view with the vertical extent it takes in the block and the
 * paragraph that holds it.
 */
class ViewSpan {
    View view;
    int bottom;
    int top;
    View owner;

    ViewSpan(View view, int bottom, int top, View owner) {
        this.view = view;
        this.bottom = bottom;
        this.top = top;
        this.owner = owner;
    }
}
