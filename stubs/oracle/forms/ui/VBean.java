/*
 * Stands in for oracle.forms.ui.VBean of Oracle Forms, a host program that can't be had here: the
 * container a bean sits in on a form. dispatchCustomEvent keeps each event it receives, in order, and
 * hands it to the listeners added with addCustomEventListener; there is no Forms logic behind it.
 */
package oracle.forms.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class VBean extends Container {

    private final List<CustomEvent> events = new ArrayList<CustomEvent>();
    private final List<Consumer<CustomEvent>> listeners = new ArrayList<Consumer<CustomEvent>>();

    /** Creates an empty container; a bean added to it fills it. */
    public VBean() {
        setLayout(new BorderLayout());
    }

    /** Receives an event from the bean inside: keeps it and hands it to the listeners. */
    public void dispatchCustomEvent(CustomEvent event) {
        List<Consumer<CustomEvent>> targets;
        synchronized (events) {
            events.add(event);
            targets = new ArrayList<Consumer<CustomEvent>>(listeners);
        }
        for (Consumer<CustomEvent> listener : targets) {
            listener.accept(event);
        }
    }

    /** The events received so far, oldest first (a copy). */
    public List<CustomEvent> getCustomEvents() {
        synchronized (events) {
            return new ArrayList<CustomEvent>(events);
        }
    }

    /** Forgets the events received so far. */
    public void clearCustomEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    /** Adds a listener that is called with each event dispatched from now on. */
    public void addCustomEventListener(Consumer<CustomEvent> listener) {
        synchronized (events) {
            listeners.add(listener);
        }
    }

    /** Removes a listener added with addCustomEventListener. */
    public void removeCustomEventListener(Consumer<CustomEvent> listener) {
        synchronized (events) {
            listeners.remove(listener);
        }
    }
}
