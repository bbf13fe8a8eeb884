/*
 * Reads XML parts out of a zip archive, either streamed from a URL or opened as a file, and also
 * parses XML held in a string. Each parsed DOM goes to a DomTreeWalker whose ElementMatcher is
 * bound to the library or to one resource group. The document field is shared state: every parse
 * overwrites it and the apply call right after walks it, so each parse and apply must stay paired.
 * Entry names are compared with strings rebuilt by unmaskString, joined with names taken from the
 * library's relationships and resource groups. Errors are caught and printed rather than thrown.
 */
package obnotia.administration.renderers.image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class ArchiveXmlLoader {

	/**
	 * Last parsed DOM; applyEntry, applyConfig and applyConfigFlagged all walk whatever this holds
	 * at call time.
	 */
	Document document;
	/**
	 * Stays null when the no-argument constructor is used, and then the font part and resource
	 * group steps are skipped.
	 */
	FontLibrary library; 
	/**
	 * Read by LoaderZipStream.close; while false and the library is not aborted, close calls on
	 * the stream are ignored.
	 */
	boolean keepOpen = false;

	/**
	 * Created on the first parseXmlText call and then reused by every instance.
	 */
	static DocumentBuilder sharedBuilder;
	/**
	 * Built once when the class loads, with external entities turned off.
	 */
	static DocumentBuilderFactory builderFactory = newBuilderFactory();
	static DtdEntityResolver entityResolver = new DtdEntityResolver();
	
	public ArchiveXmlLoader() {
	}
	
	public ArchiveXmlLoader(FontLibrary library) {
		this.library = library;
	}

	/**
	 * If a feature is not supported, the exception is printed and the factory is still returned,
	 * with XInclude turned off.
	 */
	private static DocumentBuilderFactory newBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException exc) {
			exc.printStackTrace();
		}
		factory.setXIncludeAware(false);
		return factory;
	}

	/**
	 * Any failure, a malformed URL included, is printed and swallowed.
	 */
	public void loadUrl(String str) {
		try {
			URL url;
			url = new URL(str);
			loadZipUrl(url);
		} catch (Throwable exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Entries are handled in archive order. getNextEntry limits the stream to the current entry's
	 * bytes, so a matching entry is parsed straight from the zip stream.
	 */
	public void loadZipUrl(URL url) {

		String path;
		
		DocumentBuilderFactory factory = newBuilderFactory();

		ZipEntry zipEntry;
		keepOpen = false;

		try {
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new DtdEntityResolver());

			// The stream is wrapped in LoaderZipStream so that the parser closing it after one
			// part leaves the later entries readable.
			InputStream raw = url.openConnection().getInputStream();
			ZipInputStream in;
			in = new LoaderZipStream(this, raw);
			
			while ((zipEntry = in.getNextEntry()) != null) {

				path = zipEntry.getName();

				if (path != null) {
					if (path.equals(unmaskString(""))) {
						document = builder.parse(in);
						applyConfig();
						// Once an entry has matched, the remaining name checks are skipped.
						continue;
					}
				}

				// This part alone is applied with the prefixed matcher.
				if (path != null) {
					if (path.equals(unmaskString(""))) {
						document = builder.parse(in);
						applyConfigFlagged();
						continue;
					}
				}

				if (path != null) {
					if (path.equals(unmaskString(""))) {
						document = builder.parse(in);
						applyConfig();
						continue;
					}
				}

				if (path != null) {
					if (path.equals(unmaskString(""))) {
						document = builder.parse(in);
						applyConfig();
						continue;
					}
				}

				// The name is an unmasked prefix plus the relationship target for fontName. If no
				// target exists, the text "null" is appended and the comparison simply fails.
				if (path != null && library != null) {
					if (library.fontName != null) {
						path = zipEntry.getName();
					if (path.equals(unmaskString(
							"")
							+ (String) library.getRelationships().get(
									library.fontName))) {
						document = builder.parse(in);
						applyConfig();
						continue;
					}
					}
				}

				if (path != null && library != null) {
					// Primary entries are checked first, then fallback entries. Each group whose
					// built name matches has the entry applied with a matcher bound to that group.
					for (int index = 0; index < library.entries.size(); index++) {
						ResourceGroup group = (ResourceGroup) library.entries
								.elementAt(index);
						if (path.equals(unmaskString("")
								+ group.partName + unmaskString(""))) {
							document = builder.parse(in);
							applyEntry(group);
						}
					}             
					for (int index = 0; index < library.fallbackEntries.size(); index++) {
						ResourceGroup group = (ResourceGroup) library.fallbackEntries
								.elementAt(index);
						if (path.equals(unmaskString("")
								+ group.partName + unmaskString(""))) {
							document = builder.parse(in);
							applyEntry(group);
						}
					}
				}

			}
			
		} catch (SAXParseException exc) {
			exc.printStackTrace();
		} catch (SAXException exc) {
			exc.getException();
		} catch (ParserConfigurationException exc) {
			exc.printStackTrace();
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Entries are looked up by name, so the order is fixed here and not by the archive: four fixed
	 * parts, then the font part. Each later parse replaces document.
	 */
	public void loadZipFile(File archiveFile) {
		
		DocumentBuilderFactory factory = newBuilderFactory();

		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setEntityResolver(new DtdEntityResolver());
			ZipFile archive = new ZipFile(archiveFile);

			ZipEntry zipEntry = archive.getEntry(unmaskString(""));
			if (zipEntry != null) {
				InputStream raw = archive.getInputStream(zipEntry);
				document = builder.parse(raw);
				raw.close();
				applyConfig();
			}

			zipEntry = archive.getEntry(unmaskString(""));
			if (zipEntry != null) {
				InputStream raw = archive.getInputStream(zipEntry);
				document = builder.parse(raw);
				raw.close();
				applyConfigFlagged();
			}

			zipEntry = archive.getEntry(unmaskString(""));
			if (zipEntry != null) {
				InputStream raw = archive.getInputStream(zipEntry);
				document = builder.parse(raw);
				raw.close();
				applyConfig();
			}

			zipEntry = archive.getEntry(unmaskString(""));
			if (zipEntry != null) {
				InputStream raw = archive.getInputStream(zipEntry);
				document = builder.parse(raw);
				raw.close();
				applyConfig();
			}

			if (library != null) {
			if (library.fontName != null) {
				String fontHref = unmaskString("")
						+ (String) library.getRelationships().get(library.fontName);
				zipEntry = archive.getEntry(fontHref);
				if (zipEntry != null) {
					InputStream raw = archive.getInputStream(zipEntry);
					document = builder.parse(raw);
					raw.close();
					applyConfig();
				}
			}
			}

			archive.close();

		} catch (SAXParseException exc) {
			exc.printStackTrace();
		} catch (SAXException exc) {
			exc.getException();
		} catch (ParserConfigurationException exc) {
			exc.printStackTrace();
		} catch (IOException exc) {
			exc.printStackTrace();
		}
	}
	
	/**
	 * An unmasked header line and a newline are placed before the text. The whole parse is skipped
	 * when FontLibrary.aborted is set, and no apply step follows it.
	 */
	public void parseXmlText(String str)
	{
		String description = unmaskString("");
		
		str = description + "\n" + str;
		
		try {
			if(!FontLibrary.aborted) {
				if(sharedBuilder == null) {
					sharedBuilder = builderFactory.newDocumentBuilder();
					sharedBuilder.setEntityResolver(entityResolver);
					sharedBuilder.setErrorHandler(new XmlErrorHandler());
				}
				// Wrapping the string in a StringReader parses it as characters, so no byte
				// encoding has to be detected.
				document = sharedBuilder.parse(new InputSource(new StringReader(str)));
			}		
		} catch (Throwable exc) {
			// Any failure, from building the parser or from parsing, is shown to the user in an
			// error dialog with its message.
			javax.swing.JOptionPane.showMessageDialog(
					null, unmaskString("") +
					exc.getMessage(), unmaskString("")
			, JOptionPane.ERROR_MESSAGE);
		}
		
		
	}

	public void applyEntry(ResourceGroup group) 
	{
		try {
			DomTreeWalker walker = new DomTreeWalker(document);
			walker.setHandler(new ElementMatcher(group));
			walker.visit(document.getDocumentElement());

		} catch (Throwable exc) {
			exc.printStackTrace();
		}
	}

	public void applyConfig()
	{
		try {
				DomTreeWalker walker = new DomTreeWalker(document);
				walker.setHandler(new ElementMatcher(library));
				walker.visit(document.getDocumentElement());
		} catch (Throwable exc) {
			exc.printStackTrace();
		}
	}

	/**
	 * Works like applyConfig, except that the matcher is switched to prefixed mode before the
	 * walk.
	 */
	public void applyConfigFlagged() 
	{
		try {
				DomTreeWalker walker = new DomTreeWalker(document);
				ElementMatcher matcher = new ElementMatcher(library);
				matcher.setPrefixed(true);
				walker.setHandler(matcher);
				walker.visit(document.getDocumentElement());
		} catch (Throwable exc) {
			exc.printStackTrace();
		}
	}

	public static void main(String[] args) 
	{
	}

	/**
	 * Each character is XORed with one of five constants picked by its index mod 5. Index 7 gives
	 * 7 % 5 = 2, so 0b100101 (37) is used, while indexes 0, 5 and 10 use 0b1011011. Because XOR
	 * undoes itself, running the result through again restores the input.
	 */
	private static String unmaskString(String str) {
		char[] workar = str.toCharArray();
		int length = workar.length;
		int index = 0;
		// set once a character has been unmasked and the end should be checked
		boolean advance = true;
		
		for(;;)
		{
			if(advance)
			{
				if(index >= length)
				{
					return new String(workar);
				}
				advance = false;
				continue;
			}
			char[] locks = workar;
			int index2 = index;
			for(;;)
			{
				char ch = locks[index2];
				int part;
				switch(index % 5)
				{
				case 4:
					part = 0b1110;
					break;
				case 3:
					part = 0b1101110;
					break;
				case 2:
					part = 0b100101;
					break;
				case 1:
					part = 0b1001001;
					break;
				default:
					part = 0b1011011;
				}
				locks[index2] = (char)(ch ^ part);
				index++;
				// The inner loop is entered only while index is below length, so length is nonzero
				// here. Each pass therefore handles one character and then goes back to the end
				// check.
				if(length != 0)
				{
					advance = true;
					break;
				}
				locks = workar;
				index2 = length;
			}
		}
	}
}
