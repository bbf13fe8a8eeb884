package obnotia.administration.renderers.image;

class FontParseOptions {
    boolean embedSubset;
    boolean compressed;
    boolean vertical;
    boolean kerning;
    boolean antialias;
    boolean hinting;
    String language;
    String script;
    int weight;
    int style;
    int flags;
    String charset;
    String locale;
    private final AttributeParser parser;

    FontParseOptions(AttributeParser parser) {
	this.parser = parser;
	this.embedSubset = false;
	this.compressed = false;
	this.vertical = false;
	this.kerning = false;
	this.antialias = false;
	this.hinting = false;
	this.language = "";
	this.script = "";
	this.weight = 0;
	this.style = 0;
	this.flags = 0;
	this.charset = "";
	this.locale = "";
    }
}
