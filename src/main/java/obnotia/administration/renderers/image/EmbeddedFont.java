/*
 * Wraps a loaded Font so that glyphs and metrics come from the base font, while the family and
 * font name report the document's alias.
 */
package obnotia.administration.renderers.image;

import java.awt.Font;
import java.util.Locale;

// A font read from a document's embedded font part. It keeps the face of the font it was created from
// and answers with the name the document gives the font: the family is the alias, the font name the
// alias followed by the suffix of the style (regular, bold, italic, bold italic).
public class EmbeddedFont extends Font {

	private static final long serialVersionUID = 1L;

	private final String suffix;

	private final String alias;

	public EmbeddedFont(Font base, String suffix, String alias) {
		super(base);
		// A null suffix becomes empty, so getFontName then returns the alias alone: alias Body
		// gives Body, not Bodynull.
		this.suffix = suffix == null ? "" : suffix;
		this.alias = alias;
	}

	public String getFamily(Locale locale) {
		// Without an alias, both names fall back to the base font's own names.
		if (alias == null) {
			return super.getFamily(locale);
		}
		return alias;
	}

	public String getFontName(Locale locale) {
		if (alias == null) {
			return super.getFontName(locale);
		}
		return alias + suffix;
	}
}
