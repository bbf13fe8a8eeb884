/*
 * Gives PageFormat geometry from stored paper size, margins, orientation name and unit name rather
 * than from a Paper object. The setters replace these fields, and setPaperSize loads preset sizes
 * with 25/20 margins when the name matches. Every getter converts through toPoints, which turns
 * millimetres or centimetres into inches and then multiplies by 72. getHeight and getWidth swap
 * the axes only for LANDSCAPE.
 */
package obnotia.administration.docxgenerator;

import java.awt.print.PageFormat;

public class DOCXPageFormat extends PageFormat {
	/**
	 * Defaults of 215.9 x 279.4 equal 8.5 x 11 inches when units selects millimetres.
	 */
	double paperWidth = 215.9;
	double paperHeight = 279.4;
	double topMargin = 0;
	double bottomMargin = 0;
	double leftMargin = 0;
	double rightMargin = 0;
	String orientationName = xorString("");
	String units = xorString("");

	public void setFormat(double width, double height, double top, double bottom, double left, double right, String orientation, String unitName) {
		paperWidth = width;
		paperHeight = height;
		topMargin = top;
		bottomMargin = bottom;
		leftMargin = left;
		rightMargin = right;
		units = unitName;
		orientationName = orientation;
	}

	public void setMargins(double top, double bottom, double left, double right) {
		topMargin = top;
		bottomMargin = bottom;
		leftMargin = left;
		rightMargin = right;
	}

	public void setUnits(String s) {
		this.units = s;
	}

	public void setPaperSize(String paperSize, String orientation) {
		// A null name, or one that matches no preset, leaves size, margins and units unchanged;
		// orientationName is still replaced, even with null, which getOrientation would then
		// dereference.
		if (     paperSize != null        && paperSize.equalsIgnoreCase(xorString(""))) {
			paperWidth = 210;
			paperHeight = 297;
			// Every preset sets 25 top/bottom and 20 left/right margins, in the same unit as its
			// size.
			topMargin = 25;
			bottomMargin = 25;
			leftMargin = 20;
			rightMargin = 20;
			units = xorString("");
		}
		else if (     paperSize != null        && paperSize.equalsIgnoreCase(xorString(""))) {
			paperWidth = 215.9;
			paperHeight = 279.4;
			topMargin = 25;
			bottomMargin = 25;
			leftMargin = 20;
			rightMargin = 20;
			units = xorString("");
		}
		else if (     paperSize != null        && paperSize.equalsIgnoreCase(xorString(""))) {
			paperWidth = 297;
			paperHeight = 420;
			topMargin = 25;
			bottomMargin = 25;
			leftMargin = 20;
			rightMargin = 20;
			units = xorString("");
		}
		else if (     paperSize != null        && paperSize.equalsIgnoreCase(xorString(""))) {
			paperWidth = 420;
			paperHeight = 594;
			topMargin = 25;
			bottomMargin = 25;
			leftMargin = 20;
			rightMargin = 20;
			units = xorString("");
		}
		else if (     paperSize != null        && paperSize.equalsIgnoreCase(xorString(""))) {
			paperWidth = 594;
			paperHeight = 841;
			topMargin = 25;
			bottomMargin = 25;
			leftMargin = 20;
			rightMargin = 20;
			units = xorString("");
		}
		else if (     paperSize != null        && paperSize.equalsIgnoreCase(xorString(""))) {
			paperWidth = 841;
			paperHeight = 1189;
			topMargin = 25;
			bottomMargin = 25;
			leftMargin = 20;
			rightMargin = 20;
			units = xorString("");
		}
		this.orientationName = orientation;
	}

	public  double getHeight() {
		// Only LANDSCAPE swaps the axes; REVERSE_LANDSCAPE keeps the portrait dimensions.
		if (getOrientation() == PageFormat.LANDSCAPE        ) return toPoints(paperWidth);
		return toPoints(paperHeight);
	}

	public  double getWidth() {
		if (getOrientation() == PageFormat.LANDSCAPE        ) return toPoints(paperHeight);
		return toPoints(paperWidth);
	}

	public  double getImageableHeight() {
		// Example with millimetre units: height 297 and margins of 25 give (297 - 50) / 25.4 * 72
		// ≈ 700.2 points.
		return getHeight() - toPoints(bottomMargin) - toPoints(topMargin);
	}

	public  double getImageableWidth() {
		return getWidth() - toPoints(rightMargin) - toPoints(leftMargin);
	}

	public  double getImageableX() {
		return toPoints(leftMargin);
	}

	public  double getImageableY() {
		return toPoints(topMargin);
	}

	public  int getOrientation() {
		if (orientationName.equalsIgnoreCase(xorString("")        )) return PageFormat.LANDSCAPE;
		if (orientationName.equalsIgnoreCase(xorString("")        )) return PageFormat.PORTRAIT;
		if (orientationName.equalsIgnoreCase(xorString("")        )) return PageFormat.REVERSE_LANDSCAPE;
		// Any name that fails all three checks defaults to PORTRAIT.
		return PageFormat.PORTRAIT;
	}

	double toPoints(double val) {
		double realValue = 1.0        ;
		// 0.0393... is 1/25.4 (millimetres to inches) and 0.3937... is 1/2.54 (centimetres to
		// inches); any other unit name leaves the value as inches.
		if (units.equalsIgnoreCase(xorString("")        )        ) realValue = 0.03937007874015748        ;
		else if (units.equalsIgnoreCase(xorString("")        )        ) realValue = 0.3937007874015748        ;
		// Example: 210 mm gives 210 * 0.03937 * 72 ≈ 595.3 points.
		return val * realValue * 72;
	}

	// XOR-decodes an obfuscated string literal with a five-value repeating key
	private static String xorString( String s )
	{
		char[] characters = s.toCharArray();
		int length = characters.length;
		int i = 0;
		while ( i < length )
		{
			characters[ i ] ^= i % 5 == 0 ? 108 : i % 5 == 1 ? 18 : i % 5 == 2 ? 59 : i % 5 == 3 ? 14 : 90;
			i++;
		}
		return new String( characters );
	}
}
