package obnotia.administration.renderers.image.converter;

import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Node;
import obnotia.administration.renderers.HtmlEditor;

public class ParagraphPainter implements Decoder {
	Hashtable table = new Hashtable();
	FontLibrary context;
	StringBuffer output = null;
	Stack nodeStack = new Stack();
	boolean pendingBreak = false;
	boolean inBold = false;
	boolean inItalic = false;
	boolean hidden = false;
	boolean debug = false;
	boolean inBody = false;
	boolean inList = false;
	boolean inHeading = false;
	boolean inCode = false;
	boolean inHeader = false;
	boolean inCode2 = false;
	boolean hasImage = false;
	boolean hasCaption = false;
	boolean inCode3 = true;
	boolean inBlock = false;
	boolean ignored = false;
	String indent2 = "";
	String lineEnd = "";
	String pendingWord = "";
	String headerText = "";
	String footerText = "";
	String defaultTail = "";
	String currentIndent = "";
	String defaultValue = decryptString( "" );
	String alignment = "";
	boolean hasNumber = false;
	String indent = "";
	Stack tagStack = new Stack();
	String currentTag = "";
	int depth = 0;
	int column = 0;
	int lastFontSize = 0;
	int listLevel = 0;
	int decimalCounter = 0;
	int indentLevel = 0;
	int letterCounter = 0;
	int alphaCounter = 0;
	boolean firstChild = false;
	boolean closed = false;
	boolean inTable = false;
	boolean preserveTrailing = false;
	boolean closed2 = false;
	String language = "";
	private static final char[] BASE64_ALPHABET;
	private static int[] reverseIndex;
	ZipFile zipFile;
	URL baseUrl;
	ZipInputStream zipStream;
	static final char[][] ROMAN_DIGITS;

	// Builds the reverse lookup table for the alphabet characters.
	static {
		boolean aborted = FontLibrary.aborted;
		BASE64_ALPHABET = decryptString( "" ).toCharArray();
		reverseIndex = new int[ 128 ];
		for( int i = 0; i < BASE64_ALPHABET.length; i++ ) {
			reverseIndex[ BASE64_ALPHABET[ i ] ] = i;
			if( aborted )
				break;
		}
		ROMAN_DIGITS = new char[][] {};
	}

	/**
	 * Creates a painter whose output starts with a header built from the context.
	 */
	public ParagraphPainter( FontLibrary context ) {
		boolean aborted = FontLibrary.aborted;
		this.context = context;
		String font = (String) context.getProperties().get( decryptString( "" ) );
		header: {
			if( font != null ) {
				if( context.isStandalone() ) {
					this.output = new StringBuffer( decryptString( "" ) + context.name + decryptString( "" ) + font + decryptString( "" ) );
					if( !aborted )
						break header;
				}
				this.output = new StringBuffer( decryptString( "" ) + context.name + decryptString( "" ) + font + decryptString( "" ) );
				if( !aborted )
					break header;
			}
			if( context.isStandalone() ) {
				this.output = new StringBuffer( decryptString( "" ) + context.name + decryptString( "" ) );
				if( !aborted )
					break header;
			}
			this.output = new StringBuffer( decryptString( "" ) + context.name + decryptString( "" ) );
		}
		if( HtmlEditor.invertFlag )
			FontLibrary.aborted = !aborted;
	}

	/**
	 * Creates a painter; for a separate file the output starts without the context header.
	 */
	public ParagraphPainter( FontLibrary context, boolean separateFile ) {
		boolean aborted = FontLibrary.aborted;
		this.context = context;
		String font = (String) context.getProperties().get( decryptString( "" ) );
		if( !separateFile ) {
			if( font != null ) {
				if( context.isStandalone() ) {
					this.output = new StringBuffer( decryptString( "" ) + context.name + decryptString( "" ) + font + decryptString( "" ) );
					if( !aborted )
						return;
				}
				this.output = new StringBuffer( decryptString( "" ) + context.name + decryptString( "" ) + font + decryptString( "" ) );
				if( !aborted )
					return;
			}
			if( context.isStandalone() ) {
				this.output = new StringBuffer( decryptString( "" ) + context.name + decryptString( "" ) );
				if( !aborted )
					return;
			}
			this.output = new StringBuffer( decryptString( "" ) + context.name + decryptString( "" ) );
			if( !aborted )
				return;
		}
		this.output = new StringBuffer( decryptString( "" ) );
	}

	/**
	 * Gives access to text stream of an element.
	 */
	public String getOutput() {
		return this.output.toString();
	}

	/**
	 * Pushes an accepted node on the node stack and converts it.
	 */
	public void visitNode( Node object ) {
		if( !FontLibrary.aborted ) {
			if( !isBlankText( object ) )
				return;
			nodeStack.push( object );
		}
		convertNode( object );
	}
}
