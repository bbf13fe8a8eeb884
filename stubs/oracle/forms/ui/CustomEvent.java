/*
 * Stands in for oracle.forms.ui.CustomEvent of Oracle Forms, a host program that can't be had here:
 * the event a bean hands to its enclosing VBean for the form to receive. It keeps the bean that
 * sent it and the name it was built with, and gives both back.
 */
package oracle.forms.ui;

import java.util.EventObject;

public class CustomEvent extends EventObject {

    private final String name;

    /**
     * Creates an event.
     *
     * @param source  the bean that sends the event
     * @param name    the event's name (with whatever the bean puts into it)
     */
    public CustomEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    /** The name the event was built with. */
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[source=" + getSource().getClass().getName() + ", name=" + name + "]";
    }
}
