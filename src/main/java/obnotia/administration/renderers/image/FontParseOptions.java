/*
 * Option holder tied to an AttributeParser, with first/last row and column flags, banding
 * switches, row and column counters and style strings. Flags start false, counters start at zero,
 * and strings start empty rather than null, so callers can concatenate them without null checks.
 */
package obnotia.administration.renderers.image;

class FontParseOptions {
    boolean firstRow;
    boolean lastRow;
    boolean firstColumn;
    boolean lastColumn;
    boolean noRowBanding;
    boolean noColumnBanding;
    String tail;
    String styleName;
    int row;
    int column;
    int rowCount;
    String cellStyle;
    String borderStyle;
    private final AttributeParser parser;

    FontParseOptions(AttributeParser parser) {
	this.parser = parser;
	this.firstRow = false;
	this.lastRow = false;
	this.firstColumn = false;
	this.lastColumn = false;
	this.noRowBanding = false;
	this.noColumnBanding = false;
	this.tail = "";
	this.styleName = "";
	this.row = 0;
	this.column = 0;
	this.rowCount = 0;
	this.cellStyle = "";
	this.borderStyle = "";
    }
}
