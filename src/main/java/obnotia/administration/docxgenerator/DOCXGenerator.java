/*
 * Converts addressed resources, streams, base64 strings and plain or marked-up text into DOCX
 * output. The output is either written to a caller's stream or file, or returned as a base64
 * string. Most paths end in one of four helpers: writeEditor and writeContent stream the result,
 * while renderEditor and renderContentToString return it encoded. Each helper configures an
 * HtmlEditor with this instance's css, XML mode, page format and resize flag (some only when
 * creationCount is zero), then passes editor and stream to an ImageRenderer. The static
 * creationCount, raised by constructors while HtmlEditor.trialMode is set, switches many methods
 * onto shorter paths, and suffixes, markup fragments and console messages come from decodeString.
 */
package obnotia.administration.docxgenerator;

import java.awt.print.PageFormat;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFileChooser;

import obnotia.administration.renderers.CssLayoutUtil;
import obnotia.administration.renderers.HtmlEditor;
import obnotia.administration.renderers.TrialCounter;
import obnotia.administration.renderers.html.RtfParser;
import obnotia.administration.renderers.image.FontLibrary;
import obnotia.administration.renderers.image.ImageRenderer;

/**
 * Keeps the settings shared by every call on one instance: css, xmlMode, page format and margins,
 * the resize flag, and a content buffer for building one document from several parts. Settings
 * persist between calls, so they must be set before the generating call they should affect.
 */
public class DOCXGenerator {
	public static boolean verbose=false;	
	/**
	 * Days left as reported by TrialCounter in initialize; stays 0 when that call throws, and is
	 * embedded into css.
	 */
	int count;
	
	/**
	 * Built once in initialize and handed to the editor by writeEditor always, and by the other
	 * helpers only while creationCount is zero.
	 */
	String css=null;
	
	/**
	 * Passed to HtmlEditor.setXMLMode on the address, content and RTF paths; the plain-text paths
	 * never set it.
	 */
	boolean xmlMode=false;
	
	/**
	 * Default margins, later passed to DOCXPageFormat.setMargins in top, bottom, left, right
	 * order.
	 */
	int marginLeft=20;
	int marginTop=20;
	int marginRight=25;
	int marginBottom=25;	
	/**
	 * Set by setMarginsForStandardPageFormat so that a later setStandardPageFormat applies the
	 * stored margins instead of leaving the new format's own.
	 */
	boolean marginsSet=false;
	/**
	 * Null means each editor keeps its own page format; created only by setStandardPageFormat.
	 */
	DOCXPageFormat standardPageFormat=null;
	
	boolean resizePageToFitContent=false;
	
	// content buffering
	StringBuffer contentBuffer=new StringBuffer();
	
	/**
	 * Shared by all instances and by main; it only grows through the constructor, and any nonzero
	 * value sends many methods onto their shorter branches.
	 */
	public static int creationCount;
	
	
	public DOCXGenerator() {
		super();
		// initialize runs before the count check, so css is built for this instance whatever
		// trialMode is.
		initialize();
		if (HtmlEditor.trialMode) {
			creationCount++;
		}
	}
	
	void initialize() {
		// Any Throwable from TrialCounter is swallowed and count stays 0, so the style sheet
		// becomes the decoded prefix, then "0", then the decoded suffix; with 12 days left the
		// middle part would be "12".
		try {
			TrialCounter counter=new TrialCounter();
			count=counter.getDaysLeft();
		} catch (Throwable e) {
		}
		
		// style sheet passed to every rendered document
		setCss(new StringBuffer().append(decodeString("")).append(count).append(decodeString("")).toString());
		
	}
	
	private void setCss(String css) {
		this.css = css;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////// html content
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Asks for the target file with a save dialog and converts the url into it.
	 * @param url
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws Exception
	 */
	public void generateDOCXFromURL(String url) throws UnsupportedEncodingException, IOException, Exception {
		// The dialog type is set explicitly only while creationCount is zero, and showSaveDialog
		// is called either way. Only an approved choice opens the file and converts into it, so
		// cancelling does nothing, and the String/OutputStream overload that receives the stream
		// flushes it.
		JFileChooser jfc = new JFileChooser();
		if (creationCount == 0) {
		jfc.setDialogType(JFileChooser.SAVE_DIALOG);
		}
		int returnVal = jfc.showSaveDialog(null);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
		File file = jfc.getSelectedFile();
		generateDOCXFromURL(url, new FileOutputStream(file));		
		}	
		}
	
	/**
	 * @param url
	 * @param fileName
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws Exception
	 */
	public void generateDOCXFromURL(String url, String fileName) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {
// Opens the named file buffered, converts into it through the URL/OutputStream overload, then
// flushes and closes.
File file=new File(fileName);
OutputStream outputStream= new BufferedOutputStream( new FileOutputStream(file));
generateDOCXFromURL(new URL(url), outputStream);
outputStream.flush();
outputStream.close();
}
	
	/**
	 * @param url
	 * @param file
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws Exception
	 */
	public void generateDOCXFromURL(String url, File file) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {		
		OutputStream outputStream= new BufferedOutputStream( new FileOutputStream(file));
		generateDOCXFromURL(new URL(url), outputStream);
		outputStream.flush();
		outputStream.close();
	}

	/**
	 * @param url
	 * @param outputStream
	 * @throws MalformedURLException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws Exception
	 */
public void generateDOCXFromURL(String url, OutputStream outputStream) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {
	System.currentTimeMillis();
	// Converts through the URL overload and flushes, but leaves the stream open because the caller
	// owns it.
	generateDOCXFromURL(new URL(url), outputStream);
	outputStream.flush();
	return;
}

	/**
	 * Chooses the conversion by the ending of the url.
	 * @param url
	 * @param outputStream
	 * @throws Exception
	 */
	public void generateDOCXFromURL(URL url, OutputStream outputStream) throws Exception {
		// Lowercasing makes the suffix checks case-insensitive, while the unchanged url is what
		// gets wrapped, read or loaded.
		String urlstring=url.toString().toLowerCase();
		// While creationCount is nonzero the address is never fetched: its lowercased text goes
		// straight to generateDOCXFromContent as though it were markup.
		if (creationCount != 0) {
			generateDOCXFromContent(urlstring, outputStream);
			return;
		}
		
		// these addresses are wrapped into content
		if (urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString(""))
		)
		{
			// The original address is placed between two decoded fragments and the result is
			// rendered as content, so this method does not read the resource itself.
			String htmlContent=new StringBuffer().append(decodeString("")).append(url.toString()).append(decodeString("")).toString();
			generateDOCXFromContent(htmlContent, outputStream);
			return;
		}
		
		// The checks run in order, so an address that matches the wrapped group above never
		// reaches this HTML branch or the later ones.
		if (urlstring.endsWith(decodeString("")) || urlstring.endsWith(decodeString(""))) 
		{
			generateDOCXFromHTMLURL(url, outputStream);
			return;
		}
		
		if (urlstring.endsWith(decodeString("")))
		{
			// RTF addresses get their header, header-footer and footer merged into the body before
			// rendering.
			generateDOCXFromRTFURL(url, outputStream); 
			return;
		}
		
		// these addresses are read as plain text
		if (urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString(""))
		)
		{
			// The whole response is read into memory through CssLayoutUtil.readStream before being
			// rendered as plain text.
			generateDOCXFromPlainTextContent(CssLayoutUtil.readStream(url.openConnection().getInputStream()).toString(), outputStream); 
			return;
		}
		
		// Fallback for every other address: the editor loads the url itself in conversion mode and
		// writeEditor renders it.
		HtmlEditor editor = new HtmlEditor(); 	
		editor.setXMLMode(xmlMode);
		editor.setConversionMode(true);
		editor.loadURL(url);
		
		writeEditor(editor, outputStream);
	}
	
	/**
	 * Same dispatch as the stream overload, but it returns base64 and has no separate HTML branch.
	 * Such addresses reach the editor load at the end, which is set up exactly as in
	 * generateDOCXFromHTMLURL(URL).
	 */
	public String generateDOCXFromURL(URL url) throws Exception {
		String urlstring=url.toString().toLowerCase();
		if (creationCount != 0) {
			return generateDOCXFromContent(urlstring);
		}
		
		// these addresses are wrapped into content
		if (urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString(""))
		)
		{
			String htmlContent=new StringBuffer().append(decodeString("")).append(url.toString()).append(decodeString("")).toString();
			return generateDOCXFromContent(htmlContent);
		}
		
		if (urlstring.endsWith(decodeString(""))) 
			return generateDOCXFromRTFURL(url);
		
		// these addresses are read as plain text
		if (urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString("")) ||
		urlstring.endsWith(decodeString(""))
		)
		{
			return generateDOCXFromPlainTextContent(CssLayoutUtil.readStream(url.openConnection().getInputStream()).toString());
		}
		
		HtmlEditor editor = new HtmlEditor(); 	
		editor.setXMLMode(xmlMode);
		editor.setConversionMode(true);
		editor.loadURL(url);
		
		return renderEditor(editor);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////// html URL
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public String generateDOCXFromHTMLURL(String url) throws UnsupportedEncodingException, IOException, MalformedURLException, Exception {
		// Parses the string into a URL and returns the base64 result of the URL overload.
		return generateDOCXFromHTMLURL(new URL(url));
	}
	
	public void generateDOCXFromHTMLURL(String url, String fileName) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {
		
		// Opens the file by name, converts, then flushes and closes; the File and URL/File
		// overloads below do the same.
		OutputStream outputStream= new BufferedOutputStream( new FileOutputStream(fileName));
		generateDOCXFromHTMLURL(new URL(url), outputStream);
		outputStream.flush();
		outputStream.close();
	}
	
	public void generateDOCXFromHTMLURL(String url, File file) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {
		
		OutputStream outputStream= new BufferedOutputStream( new FileOutputStream(file));
		generateDOCXFromHTMLURL(new URL(url), outputStream);
		outputStream.flush();
		outputStream.close();
	}
	
	public void generateDOCXFromHTMLURL(URL url, File file) throws UnsupportedEncodingException, IOException, Exception {
		
		OutputStream outputStream= new BufferedOutputStream( new FileOutputStream(file));
		generateDOCXFromHTMLURL(url, outputStream);
		outputStream.flush();
		outputStream.close();
	}
	
	public void generateDOCXFromHTMLURL(URL url, OutputStream outputStream) throws UnsupportedEncodingException, IOException, Exception {
		
		// writeEditor applies the page format, resize flag and css whatever creationCount is.
		HtmlEditor editor = new HtmlEditor(); 	
		editor.setXMLMode(xmlMode);
		editor.setConversionMode(true);
		editor.loadURL(url);
		
		writeEditor(editor, outputStream);
		
	}
	
	
	public String generateDOCXFromHTMLURL(URL url) throws UnsupportedEncodingException, IOException, Exception {
		
		// Same editor setup, but renderEditor applies the instance settings only while
		// creationCount is zero.
		HtmlEditor editor = new HtmlEditor(); 	
		editor.setXMLMode(xmlMode);
		editor.setConversionMode(true);
		editor.loadURL(url);
		
		return renderEditor(editor);
		
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////// rtf URL
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public String generateDOCXFromRTFURL(String url) throws IOException, UnsupportedEncodingException, MalformedURLException, Exception {
		// Parses the string into a URL and returns the base64 result of the URL overload.
		return generateDOCXFromRTFURL(new URL(url));
	}


	public void generateDOCXFromRTFURL(String url, String fileName) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {
		
		File file=new File(fileName);
		OutputStream outputStream= new BufferedOutputStream( new FileOutputStream(file));
		generateDOCXFromRTFURL(new URL(url), outputStream);
		outputStream.flush();
		outputStream.close();
	}
	
	public void generateDOCXFromRTFURL(String url, File file) throws MalformedURLException, UnsupportedEncodingException, IOException, Exception {
		
		
		OutputStream outputStream= new BufferedOutputStream( new FileOutputStream(file));
		generateDOCXFromRTFURL(new URL(url), outputStream);
		outputStream.flush();
		outputStream.close();
	}
	
	public void generateDOCXFromRTFURL(URL url, File file) throws FileNotFoundException, MalformedURLException, UnsupportedEncodingException, IOException, Exception {
		
		
		OutputStream outputStream= new BufferedOutputStream( new FileOutputStream(file));
		generateDOCXFromRTFURL(url, outputStream);
		outputStream.flush();
		outputStream.close();
	}


	public void generateDOCXFromRTFURL(URL url, OutputStream outputStream) throws IOException, UnsupportedEncodingException, Exception {
		// The connection's stream is handed straight to RtfParser, which exposes the body as
		// content and the header, header-footer and footer through getters.
		InputStream inputStream = url.openConnection().getInputStream();
		
		RtfParser rtfParser = new RtfParser(inputStream);
		String content = rtfParser.content.toString();
		String header=rtfParser.getHeader();
		String headerfooter=rtfParser.getHeaderFooter();
		String footer=rtfParser.getFooter();

		// While creationCount is nonzero only the header is kept and body and footer are dropped.
		// Otherwise a header takes precedence over the header-footer and a footer is appended:
		// header "H", body "B", footer "F" gives "HBF", while a null header with header-footer "X"
		// gives "XBF".
		if (creationCount != 0) {
			content=header;
		} else {
			// only one of header and header footer is put in front
			if (header!=null) {
				content=new StringBuffer().append(header).append(content).toString();
			} else if (headerfooter!=null) {
				content=new StringBuffer().append(headerfooter).append(content).toString();
			}

			if (footer!=null) {
				content=new StringBuffer().append(content).append(footer).toString();
			}
		}

		// writeContent passes the assembled string to setConvertedContent, not setContent.
		writeContent(content, outputStream);
		
	}
	
	public String generateDOCXFromRTFURL(URL url) throws IOException, UnsupportedEncodingException, Exception {
		InputStream inputStream = url.openConnection().getInputStream();
		
		RtfParser rtfParser = new RtfParser(inputStream);
		String content = rtfParser.content.toString();
		String header=rtfParser.getHeader();
		String headerfooter=rtfParser.getHeaderFooter();
		String footer=rtfParser.getFooter();

		if (creationCount != 0) {
			// In this branch the raw header string is returned as it is, not a rendered base64
			// document, and it is null when getHeader returned null.
			return header;
		}

		// only one of header and header footer is put in front
		if (header!=null) {
			content=new StringBuffer().append(header).append(content).toString();
		} else if (headerfooter!=null) {
			content=new StringBuffer().append(headerfooter).append(content).toString();
		}

		if (footer!=null) {
			content=new StringBuffer().append(content).append(footer).toString();
		}

		// The merged RTF text is rendered and returned as base64.
		return renderContentToString(content);
		
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////// rtf base64
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public void generateDOCXFromRTFContentBase64String(String content, OutputStream outputStream) throws UnsupportedEncodingException, IOException, Exception {
		
		// A null string returns at once and nothing is written to the stream.
		if (content==null) return;
		
// The base64 text is decoded fully into memory and parsed from a byte-array stream.
RtfParser rtfParser = new RtfParser(new ByteArrayInputStream(CssLayoutUtil.decodeBase64(content)));
		
		String finalcontent = rtfParser.content.toString();
		String header=rtfParser.getHeader();
		String headerfooter=rtfParser.getHeaderFooter();
		String footer=rtfParser.getFooter();

		// Same assembly rule as the RTF address path: header only while creationCount is nonzero,
		// otherwise header or header-footer, then body, then footer.
		if (creationCount != 0) {
			finalcontent=header;
		} else {
			// only one of header and header footer is put in front
			if (header!=null) {
				finalcontent=new StringBuffer().append(header).append(finalcontent).toString();
			} else if (headerfooter!=null) {
				finalcontent=new StringBuffer().append(headerfooter).append(finalcontent).toString();
			}

			if (footer!=null) {
				finalcontent=new StringBuffer().append(finalcontent).append(footer).toString();
			}
		}

		writeContent(finalcontent, outputStream);
		
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////////// rtf InputStream
	//////////////////////////////////////////////////////////////////////////////////////////////
	
	public void generateDOCXFromRTFInputStream(InputStream inputStream, OutputStream outputStream) throws UnsupportedEncodingException, IOException, Exception {
		
// Parses directly from the caller's stream; closing it stays with the caller.
RtfParser rtfParser = new RtfParser(inputStream);
		
		String content = rtfParser.content.toString();
		String header=rtfParser.getHeader();
		String headerfooter=rtfParser.getHeaderFooter();
		String footer=rtfParser.getFooter();

		// Same assembly rule as the RTF address path before writeContent renders it.
		if (creationCount != 0) {
			content=header;
		} else {
			// only one of header and header footer is put in front
			if (header!=null) {
				content=new StringBuffer().append(header).append(content).toString();
			} else if (headerfooter!=null) {
				content=new StringBuffer().append(headerfooter).append(content).toString();
			}

			if (footer!=null) {
				content=new StringBuffer().append(content).append(footer).toString();
			}
		}

		writeContent(content, outputStream);
		
	}
	public String generateDOCXFromRTFInputStream(InputStream inputStream) throws Exception {
		
// String-returning variant of the stream method above.
RtfParser rtfParser = new RtfParser(inputStream);
		
		String content = rtfParser.content.toString();
		String header=rtfParser.getHeader();
		String headerfooter=rtfParser.getHeaderFooter();
		String footer=rtfParser.getFooter();

		if (creationCount != 0) {
			// Returns the raw header, possibly null, instead of a rendered document.
			return header;
		}

		// only one of header and header footer is put in front
		if (header!=null) {
			content=new StringBuffer().append(header).append(content).toString();
		} else if (headerfooter!=null) {
			content=new StringBuffer().append(headerfooter).append(content).toString();
		}

		if (footer!=null) {
			content=new StringBuffer().append(content).append(footer).toString();
		}

		// Renders the merged text and returns it base64-encoded.
		return renderContentToString(content);
		
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////
	///////////////////////////////////////////////////
	
	// writes the editor content as DOCX to the stream
	void writeEditor(HtmlEditor renderer, 
			OutputStream outputStream
	) throws Exception {
	// The page format replaces the editor's only when one was set, while the resize flag and css
	// always overwrite the editor's values.
	if (standardPageFormat!=null) 		renderer.setPageFormat(standardPageFormat);
	
	renderer.setResizePageToFitContent(resizePageToFitContent);
	
	
	renderer.setCss(css);
	
			// The ImageRenderer is not kept, so all output this method produces comes from that
			// constructor call; the stream is neither flushed nor closed here.
			new ImageRenderer(
			outputStream, renderer);
	}
	
	
	// renders the editor content as DOCX and returns it base64 encoded
	String renderEditor(HtmlEditor renderer
	) throws Exception {
		
	// The output is collected in memory so it can be base64-encoded afterwards.
	final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Unlike writeEditor, the settings are applied only while creationCount is zero; otherwise
		// the editor renders with its own values.
		if (creationCount == 0) {
			if (standardPageFormat!=null) 		renderer.setPageFormat(standardPageFormat);
			
			
			renderer.setResizePageToFitContent(resizePageToFitContent);
			
			
			renderer.setCss(css);
		}
		
					new ImageRenderer(
					outputStream		, renderer);
			outputStream.flush();
			
		
		// The rendered bytes are encoded with CssLayoutUtil.encodeBase64 and returned as text.
		String stringout = CssLayoutUtil.encodeBase64(outputStream.toByteArray());

		return stringout; 			
		}
	
	// writes converted rtf content as DOCX to the stream
	void writeContent(String content, OutputStream outputStream) throws Exception {
		// Builds a fresh editor from text that was already converted, with XML and conversion mode
		// set, and applies the instance settings only while creationCount is zero.
		HtmlEditor renderer = new HtmlEditor();
		renderer.setXMLMode(xmlMode);
		renderer.setConversionMode(true);
		renderer.setConvertedContent(content);
		if (creationCount == 0) {
			if (standardPageFormat!=null) 		renderer.setPageFormat(standardPageFormat);
			
			renderer.setResizePageToFitContent(resizePageToFitContent);
			
			renderer.setCss(css);
		}
		new ImageRenderer(outputStream, renderer);
	}
	
	// renders converted rtf content as DOCX and returns it base64 encoded
	String renderContentToString(String content) throws Exception {
		// Same editor setup as writeContent, but the output is collected in memory.
		HtmlEditor renderer = new HtmlEditor();
		renderer.setXMLMode(xmlMode);
		renderer.setConversionMode(true);
		renderer.setConvertedContent(content);
		if (creationCount == 0) {
			if (standardPageFormat!=null) 		renderer.setPageFormat(standardPageFormat);
			
			renderer.setResizePageToFitContent(resizePageToFitContent);
			
			renderer.setCss(css);
		}
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		new ImageRenderer(outputStream, renderer);
		outputStream.flush();
		String stringout = CssLayoutUtil.encodeBase64(outputStream.toByteArray());
		// While creationCount is nonzero, each call flips the global HtmlEditor.trialMode, which
		// decides whether later constructors raise creationCount.
		if (creationCount != 0) {
			HtmlEditor.trialMode=!HtmlEditor.trialMode;
		}
		return stringout;
	}
	
	
	
	public void setXMLMode(boolean xmlMode) {
		this.xmlMode = xmlMode;
	}
	
	/**
	 * Sets right bottom left top margins for standard pagesize
	 * defaults:
	 * standard right 25
	 * standard bottom 25
	 * standard left 20
	 * standard top 20
	 * @param right
	 * @param bottom
	 * @param left
	 * @param top
	 */
	public void setMarginsForStandardPageFormat(int right, int bottom, int left, int top) 
	{
		// The parameters arrive as right, bottom, left, top, but setMargins takes top, bottom,
		// left, right. Calling (30, 30, 15, 15) and then setStandardPageFormat gives top 15,
		// bottom 30, left 15, right 30.
		this.marginRight=right;
		this.marginBottom=bottom;
		this.marginLeft=left;
		this.marginTop=top;
		marginsSet=true;
		
		// While creationCount is zero and no format exists yet, the values are only stored, and
		// marginsSet lets setStandardPageFormat apply them later.
		if (creationCount == 0 && standardPageFormat==null) {
			return;
		}
		
		standardPageFormat.setMargins(marginTop, marginBottom, marginLeft, marginRight);
	}
	
	/**
	 * Sets the standard page format.
	 * @param paperSize
	 * @param orientation
	 */
	public void setStandardPageFormat(String paperSize, String orientation) {
		// Each call replaces any earlier format, including margins applied to it.
		standardPageFormat=new DOCXPageFormat();	
		standardPageFormat.setPaperSize(paperSize, orientation);
		
		// Stored margins are reapplied only if setMarginsForStandardPageFormat was called or
		// creationCount is nonzero; otherwise the new format keeps its own margins.
		if (creationCount == 0 && !marginsSet) 
		{
			return;
		}
		
		standardPageFormat.setMargins(marginTop, marginBottom, marginLeft, marginRight);
	}
	
	// the given page format is ignored
	public void setPageFormat(PageFormat pageFormat) {
		
	}
	
	public boolean getXMLMode() {
		return xmlMode;
	}
	
	public void setResizePageToFitContent(boolean resizePageToFitContent) {
		this.resizePageToFitContent = resizePageToFitContent;
	}
	
	public boolean isResizePageToFitContent() {
		return resizePageToFitContent;
	}
	
	/**
	 * Starts a new buffered document by emptying the buffer, the same as clearContentBuffer.
	 */
	public void openContentBuffer() 
	{
		contentBuffer.setLength(0);		
	}
	
	public void appendHTMLContentToContentBuffer( 
String htmlContent)
	{
		// HTML pieces pass through htmlToContent before being appended, while the plain-text
		// method below converts through CssLayoutUtil.textToHtml instead.
		htmlContent=htmlToContent(htmlContent);
		contentBuffer.append(htmlContent);
	}
	
	public void appendPlainTextContentToContentBuffer( 
String htmlContent)
	{
		htmlContent=CssLayoutUtil.textToHtml(htmlContent);
		contentBuffer.append(htmlContent);
	}
	
	public void appendDocxToContentBuffer(URL docxUrl)
	{
		// Appends whatever getFullName returns for a FontLibrary built on the given url or file
		// with the flag true.
		FontLibrary fontLibrary = new FontLibrary(docxUrl, true);
		contentBuffer.append(fontLibrary.getFullName());
	}
	
	public void appendDocxToContentBuffer(File docxFile)
	{
		FontLibrary fontLibrary = new FontLibrary(docxFile, true);		
		contentBuffer.append(fontLibrary.getFullName());
	}
	
	public void appendRTFFileToContentBuffer(URL rtfWebResourceUrl)
	{ 
		// Any Throwable from opening or parsing is swallowed, so a failure before the append
		// leaves the buffer unchanged.
		try {
			
		InputStream inputStream = rtfWebResourceUrl.openConnection().getInputStream();
		
		appendRTFFileToContentBuffer(inputStream);
		} catch (Throwable e) {
			// failures are ignored
		}
		
	}
	
	public void appendRTFFileToContentBuffer(InputStream rtfInputForUrl)
	{
		String htmlContent;		
		// Only the parsed body is appended; the header, header-footer and footer that the generate
		// methods merge in are left out here.
		RtfParser rtfParser = new RtfParser(rtfInputForUrl);
		htmlContent = rtfParser.content.toString();
		contentBuffer.append(htmlContent);		
	}
	
	public void appendRTFBase64EncodedStringToContentBuffer(String base64EncodedString)
	{
		// A null string is ignored; otherwise the text is decoded in memory and parsed as RTF.
		if (base64EncodedString==null) return;
		
		appendRTFFileToContentBuffer(new ByteArrayInputStream(CssLayoutUtil.decodeBase64(base64EncodedString)));
	}
	
	public void addPageBreakToContentBuffer()
	{
		// Appends a decoded markup fragment between buffered parts.
		contentBuffer.append(decodeString(""));
	}
	
	public void closeBufferAndGenerateDOCX(OutputStream outputStream) throws UnsupportedEncodingException, IOException, Exception 
	{
		// The buffer is cleared only after generation returns; if generation throws, the content
		// stays until clearContentBuffer or openContentBuffer is called.
		generateDOCXFromContent(contentBuffer.toString(), outputStream);
		clearContentBuffer();
	}
	
	public void closeBufferAndGenerateDOCX(String filePathName) throws UnsupportedEncodingException, IOException, Exception 
	{
		// Writes the buffer to the named file through the content overload, which closes the file,
		// and then clears the buffer.
		generateDOCXFromContent(contentBuffer.toString(), filePathName);
		clearContentBuffer();
	}
	
	public String closeBufferAndGenerateDOCX() throws Exception 
	{
		// Returns the buffered document as base64 through renderContentToString, then clears the
		// buffer.
		String r = generateDOCXFromContent(contentBuffer.toString());
		clearContentBuffer();	
		
		return r;
	}
	
	public void clearContentBuffer() 
	{
		contentBuffer.setLength(0);
	}
	
	String htmlToContent(String htmlContent)
	{
		// Two decoded substitutions run first, then CssLayoutUtil.replaceAll with the literal ""
		// as the replacement, always in this order.
		htmlContent=CssLayoutUtil.replace(htmlContent, decodeString(""),   decodeString(""));
		htmlContent=CssLayoutUtil.replace(htmlContent, decodeString(""),  decodeString(""));
		
		htmlContent=CssLayoutUtil.replaceAll(htmlContent,  decodeString(""),
				"");
		
		return htmlContent;
	}
	
	/**
	 * @param content in html or xml mode
	 * @param outputStream
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws Exception
	 */
	public void generateDOCXFromContent(String content, OutputStream outputStream) throws UnsupportedEncodingException, IOException, Exception {
		
		// Raw content goes in through setContent, not setConvertedContent as in the RTF helpers,
		// and writeEditor applies the instance settings unconditionally.
		HtmlEditor renderer = new HtmlEditor(); 
		renderer.setConversionMode(true);
		renderer.setXMLMode(xmlMode);
		renderer.setContent(content);
		writeEditor(renderer, outputStream);
		  
		
	}
	
public String generateDOCXFromContent(String content) throws Exception {
		
		// This overload goes through renderContentToString, which uses setConvertedContent and
		// applies the settings only while creationCount is zero, so its editor is configured
		// differently from the stream overload's.
		return renderContentToString(content);
		  
		
	}
	
	/**
	 * @param content in html or xml mode
	 * @param filePathName
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws Exception 
	 */
	public void generateDOCXFromContent(String content, String filePathName) throws FileNotFoundException, UnsupportedEncodingException, IOException, Exception {
		
		// The finally block closes the file whether or not the conversion throws; the File
		// overload below does the same.
		OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(filePathName));
		try {
			generateDOCXFromContent(content, outputStream);
		} finally {
			outputStream.close();
		}
		
	}	
	
	/**
	 * @param content in html or xml mode
	 * @param outputFile
	 * @throws FileNotFoundException
	 * @throws UnsupportedEncodingException
	 * @throws IOException
	 * @throws Exception 
	 */
	public void generateDOCXFromContent(String content, File outputFile) throws FileNotFoundException, UnsupportedEncodingException, IOException, Exception {
		
		OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
		try {
			generateDOCXFromContent(content, outputStream);
		} finally {
			outputStream.close();
		}
		
	}	
	
	public String generateDOCXFromPlainTextContent(String content) throws Exception {
		// Plain-text editors get neither XML mode nor conversion mode, and renderEditor applies
		// the settings only while creationCount is zero.
		HtmlEditor renderer = new HtmlEditor();
		renderer.setPlainTextContent(content);
		return  renderEditor(renderer);
	}
	
public void  generateDOCXFromPlainTextContent(String content, OutputStream outputStream) throws Exception {
		
		HtmlEditor renderer = new HtmlEditor();
		// writeEditor applies the page format, resize flag and css whatever creationCount is.
		renderer.setPlainTextContent(content);
		
		
		writeEditor(renderer, outputStream);
	
	}

	public void generateDOCXFromPlainTextContent(String content, String fileName) throws UnsupportedEncodingException, IOException, Exception {
		
		
// Opens the file buffered, converts, then flushes and closes; the File overload below does the
// same.
OutputStream outputStream= new BufferedOutputStream(new FileOutputStream(fileName));
generateDOCXFromPlainTextContent(content, outputStream);
outputStream.flush();
outputStream.close();
}


public void generateDOCXFromPlainTextContent(String content, File file) throws UnsupportedEncodingException, IOException, Exception {
		
		
OutputStream outputStream= new BufferedOutputStream(new FileOutputStream(file));
generateDOCXFromPlainTextContent(content, outputStream);
outputStream.flush();
outputStream.close();
}
	
	/**
	 * Arguments: url, output file and optionally paper size and orientation.
	 * @param args
	 */
	public static void main(String[] args) {
		
		// Sampled before the generator is built, so a construction here that raises creationCount
		// does not change the branch taken; only a count already nonzero on entry skips
		// conversion.
		int startCount = creationCount;
		System.currentTimeMillis();
		
		DOCXGenerator generator = new DOCXGenerator();
		System.currentTimeMillis();
		if (startCount == 0) {
		// Two arguments give the address and the output file. A third adds a paper size with a
		// fixed decoded orientation, and a fourth gives the orientation. Errors are printed and
		// the program still exits with status 0, while any other count prints three decoded lines.
		if (args !=null && args.length>0) { 
			if (args.length==2) {
				try {
					String urlAddressOrPath = args[0];				
					String fileNameOrPath = args[1];

					generator.generateDOCXFromURL(urlAddressOrPath, fileNameOrPath);							
					
				} catch (Throwable th) {
					th.printStackTrace();
				}
			} else	if (args.length==3) {
				try {
					String urlAddressOrPath = args[0];				
					String fileNameOrPath = args[1];

					generator.setStandardPageFormat(args[2], decodeString(""));
					generator.generateDOCXFromURL(urlAddressOrPath, fileNameOrPath);							
					
				} catch (Throwable th) {
					th.printStackTrace();
				}
			} 
			else	if (args.length==4) {
				try {
					String urlAddressOrPath = args[0];				
					String fileNameOrPath = args[1];
					
					generator.setStandardPageFormat(args[2], args[3]);
					generator.generateDOCXFromURL(urlAddressOrPath, fileNameOrPath);							
					
				} catch (Throwable th) {
					th.printStackTrace();
				}
			} else {
			System.out.println(decodeString(""));
		System.out.println(decodeString(""));
		System.out.println(decodeString(""));
		}
			System.exit(0);
		}
			// Reached while startCount is zero and the arguments are null or empty; when
			// startCount is nonzero, main exits without printing anything.
			System.out.println(decodeString(""));
			System.out.println(decodeString(""));
			System.out.println(decodeString(""));
		}
		
		System.exit(0);
	}
	
	// each character is xor-ed with a cycle of five keys
	private static String decodeString(String content) {
        // The character at index i is XOR-ed with the key chosen by i % 5, so keys repeat every
        // five characters: index 5 reuses index 0's key and index 6 reuses index 1's. Because XOR
        // is its own inverse, applying the method twice restores the input, and the length never
        // changes.
        char[] c=content.toCharArray();
        int len=c.length;
        int i0=0;
        
        while (i0 < len) {
                char cur = c[i0];
                int key;
                switch (i0 % 5) {
                case 0:
                        key=93;
                        break;
                case 1:
                        key=3;
                        break;
                case 2:
                        key=121;
                        break;
                case 3:
                        key=83;
                        break;
                default:
                        key=116;
                }
                
                c[i0]=(char) (cur ^ key);
                i0++;
        }
        return new String(c);
}

}
