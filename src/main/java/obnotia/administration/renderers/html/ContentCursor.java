/*
 * Steps through a DTD content model of the Swing HTML parser one element at a time. Each immutable
 * cursor pairs the part at hand with the cursor to resume after it, so the rest chain acts as a
 * stack of continuations. A caller starts on the whole model, replaces the cursor with each
 * advance result, and asks isSatisfied at the end.
 */
package obnotia.administration.renderers.html;

import javax.swing.text.html.parser.ContentModel;
import javax.swing.text.html.parser.Element;

/**
 * A position inside an element's content model: which part of the model comes
 * next and what follows once that part is done. A cursor is not changed;
 * advance returns the cursor after an element, or null when the element may
 * not come here.
 */
final class ContentCursor {

    /** The model part at this position. */
    private final ContentModel part;

    /** The position after this part, null at the end of the model. */
    private final ContentCursor rest;

    /**
     * For a sequence (',') the index of the current member; for an all-of
     * group ('&') the bit set of members already seen; for '+' non-zero once
     * the part occurred.
     */
    private final long state;

    /**
     * A fresh cursor covers the whole model, with nothing to resume after it and no state.
     */
    ContentCursor(ContentModel model) {
        this(model, null, 0);
    }

    private ContentCursor(ContentModel part, ContentCursor rest, long state) {
        this.part = part;
        this.rest = rest;
        this.state = state;
    }

    /** The element that must come next, or null when there is a choice. */
    Element element() {
        switch (part.type) {
        case '*':
        case '?':
        case '|':
        case '&':
            return null;
        case ',':
            return member(state).first();
        default:
            return part.first();
        }
    }

    /** The model at the current position (the sequence member for ','). */
    ContentModel model() {
        return part.type == ',' ? member(state) : part;
    }

    /** True when the content may end here. */
    boolean isSatisfied() {
        switch (part.type) {
        case '+':
            // A state of 0 means the '+' has not matched yet, so the content may end here only if
            // the '+' content may be empty.
            if (state == 0 && !part.empty()) {
                return false;
            }
            return restSatisfied();
        case '*':
        case '?':
            return restSatisfied();
        case '|':
            // No alternative has been picked at this position, so the content may end only if one
            // of the alternatives may be empty.
            for (ContentModel m = (ContentModel) part.content; m != null; m = m.next) {
                if (m.empty()) {
                    return restSatisfied();
                }
            }
            return false;
        case '&': {
            int i = 0;
            for (ContentModel m = (ContentModel) part.content; m != null; m = m.next, i++) {
                // Example: with three members and state 0b101, only the middle member is checked.
                if ((state & (1L << i)) == 0 && !m.empty()) {
                    return false;
                }
            }
            return restSatisfied();
        }
        case ',': {
            for (ContentModel m = member(state); m != null; m = m.next) {
                if (!m.empty()) {
                    return false;
                }
            }
            return restSatisfied();
        }
        default:
            return false;
        }
    }

    /** The cursor after the element, or null when it is not allowed here. */
    ContentCursor advance(Element token) {
        switch (part.type) {
        case '+':
            if (part.first(token)) {
                // The cursor named again loops back to this '+' marked as seen, so later matches
                // repeat it and a non-match passes on to rest.
                ContentCursor again = new ContentCursor(part, rest, state + 1);
                return new ContentCursor((ContentModel) part.content, again, 0).advance(token);
            }
            if (state != 0) {
                return rest == null ? null : rest.advance(token);
            }
            return null;
        case '*':
            if (part.first(token)) {
                // Resuming at this same cursor lets the content repeat any number of times.
                return new ContentCursor((ContentModel) part.content, this, 0).advance(token);
            }
            return rest == null ? null : rest.advance(token);
        case '?':
            if (part.first(token)) {
                // Resuming at rest rather than here allows the content at most once.
                return new ContentCursor((ContentModel) part.content, rest, 0).advance(token);
            }
            return rest == null ? null : rest.advance(token);
        case '|':
            for (ContentModel m = (ContentModel) part.content; m != null; m = m.next) {
                // The first alternative that can start with the token wins; later alternatives are
                // never tried, even when that choice then returns null.
                if (m.first(token)) {
                    return new ContentCursor(m, rest, 0).advance(token);
                }
            }
            return null;
        case ',': {
            ContentModel m = member(state);
            // An emptiable member is entered even when the token cannot start it, and its own
            // advance passes the token on. Example for (A?, B) with token B: A? fails and passes
            // to member 1, where B matches. The last member resumes at rest directly, so state
            // never runs past the member count.
            if (m.first(token) || m.empty()) {
                ContentCursor after = m.next == null ? rest : new ContentCursor(part, rest, state + 1);
                return new ContentCursor(m, after, 0).advance(token);
            }
            return null;
        }
        case '&': {
            boolean done = true;
            int i = 0;
            for (ContentModel m = (ContentModel) part.content; m != null; m = m.next, i++) {
                if ((state & (1L << i)) != 0) {
                    continue;
                }
                if (m.first(token)) {
                    // The member's bit is set in the resumed cursor, so each member matches at
                    // most once.
                    ContentCursor after = new ContentCursor(part, rest, state | (1L << i));
                    return new ContentCursor(m, after, 0).advance(token);
                }
                if (!m.empty()) {
                    done = false;
                }
            }
            if (done) {
                return rest == null ? null : rest.advance(token);
            }
            return null;
        }
        default:
            // a single element: it must be the token
            if (part.content == token) {
                // Only at the end of the outer model does a matched element with its own model
                // open a cursor into that model; otherwise the match moves to rest, which is null
                // at the end.
                if (rest == null && token.content != null) {
                    return new ContentCursor(token.content);
                }
                return rest;
            }
            return null;
        }
    }

    private boolean restSatisfied() {
        // A null rest is the end of the model, where the content may always end.
        return rest == null || rest.isSatisfied();
    }

    /** The index-th member of this group. */
    private ContentModel member(long index) {
        ContentModel m = (ContentModel) part.content;
        for (long i = 0; i < index; i++) {
            m = m.next;
        }
        return m;
    }
}
