/*
 * Holds a font library read from a zip archive or URL. The loading constructors run an
 * ArchiveXmlLoader and then a ZipXmlLoader over the same source, and both are handed this
 * instance. The name getters scan the primary or fallback entry list for the first ResourceGroup
 * whose page type matches and build a name, optionally prefixed by a size and the delimiter.
 * getPrimaryName and getSecondaryName consult fallbackAllowed, while the two-argument constructors
 * and getFullName use fallbackEnabled.
 */
package obnotia.administration.renderers.image;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class FontLibrary {
	Hashtable relationships = new Hashtable();
	/**
	 * The primary entry list, scanned by getPrimaryName and getFallbackName. Elements are cast to
	 * ResourceGroup, so any other type here throws ClassCastException during a lookup.
	 */
	Vector entries = new Vector();
	/**
	 * The fallback entry list, scanned by getSecondaryName and getAlternateName.
	 */
	Vector fallbackEntries = new Vector();
	Hashtable fonts = new Hashtable();
	public String fontName = null;
    /**
     * Placed between the size and the entry name in every sized name the getters build.
     */
    public String delimiter = decodeString("");
	/**
	 * Of the eight size fields, only primarySize and secondarySize are read in this class.
	 */
	public float primarySize;
	public float secondarySize;
	public float tertiarySize;
	public float quaternarySize;
	public float quinarySize;
	public float senarySize;
	public float septenarySize;
	public float octonarySize;
	
	public boolean fallbackAllowed = false;
	
	/**
	 * Entries with a null page type are skipped rather than throwing. The first entry whose type
	 * matches wins, and later matches are never reached.
	 */
	public String getPrimaryName() {
	    for (int i = 0; i < entries.size(); i++) {
	      ResourceGroup entry = (ResourceGroup) entries.elementAt(i);

	      if (entry.pageType == null)
	        continue;

	      if (!entry.pageType.equals(decodeString("")))
	        continue;

	      // A float is concatenated in its float form, so a primarySize of 12 appears as 12.0.
	      // Zero or a negative size, including the default, returns the bare entry name.
	      if (primarySize > 0) {
	        return
	          decodeString("")
	          + primarySize
	          + decodeString("") + this.delimiter + decodeString("")
	          + entry.name
	          + decodeString("");
	      } else {
	        return entry.name;
	      }
	    }
	    
	    // When no entry matches, the result is null unless fallbackAllowed is set, in which case a
	    // fixed default is returned.
	    if (!fallbackAllowed) {
	    	return null;
	    }
	    
	    return decodeString("");
	  }

	  /**
	   * Works like getPrimaryName, but over fallbackEntries and using secondarySize.
	   */
	  public String getSecondaryName() {
	    for (int i = 0; i < this.fallbackEntries.size(); i++) {
	      ResourceGroup entry = (ResourceGroup) this.fallbackEntries.elementAt(i);

	      if (entry.pageType == null)
	        continue;

	      if (!entry.pageType.equals(decodeString("")))
	        continue;

	      if (secondarySize > 0) {
	        return
	          decodeString("")
	          + secondarySize
	          + decodeString("") + this.delimiter + decodeString("")
	          + entry.name
	          + decodeString("");
	      } else {
	        return entry.name;
	      }
	    }
	    
	    if (!fallbackAllowed) {
	    	return null;
	    }
	    
	    return decodeString("");
	  }

	  /**
	   * Works like getPrimaryName, but returns null when nothing matches, whatever the fallback
	   * flags are.
	   */
	  public String getFallbackName() {
	    for (int i = 0; i < entries.size(); i++) {
	      ResourceGroup entry = (ResourceGroup) entries.elementAt(i);

	      if (entry.pageType == null)
	        continue;

	      if (!entry.pageType.equals(decodeString("")))
	        continue;

	      if (primarySize > 0) {
	        return
	          decodeString("")
	          + primarySize
	          + decodeString("") + this.delimiter + decodeString("")
	          + entry.name
	          + decodeString("");
	      } else {
	        return entry.name;
	      }
	    }

	    return null;
	  }

	  /**
	   * Unlike getSecondaryName, this always adds the size prefix, even when secondarySize is
	   * zero, which puts 0.0 into the name.
	   */
	  public String getAlternateName() {
	    for (int i = 0; i < fallbackEntries.size(); i++) {
	      ResourceGroup entry = (ResourceGroup) fallbackEntries.elementAt(i);

	      if (entry.pageType == null)
	        continue;

	      if (entry.pageType.equals(decodeString("")))
	        return
	          decodeString("")
	          + secondarySize
	          + decodeString("") + this.delimiter + decodeString("")
	          + entry.name
	          + decodeString("");
	      else
	        continue;
	    }

	    return null;
	  }

	public Hashtable getRelationships()
	{
	    return relationships;
	}

	public Hashtable getFonts()
	{
		return fonts;
	}

	public Hashtable getEncodings()
	{
		return encodings;
	}

	/**
	 * Field initializers, including this one placed after its getter, all run before any
	 * constructor body. The loaders started from the constructors therefore see every table
	 * already created.
	 */
	Hashtable encodings = new Hashtable();

	public Hashtable getAliases()
  {
    return aliases;
  }

  Hashtable aliases = new Hashtable();

	/**
	 * The order is fixed: the archive pass runs first, then the ZipXmlLoader pass over the same
	 * file.
	 */
	public FontLibrary(File document)
	{
		ArchiveXmlLoader libraries = new ArchiveXmlLoader(this);
		libraries.loadZipFile(document);
		ZipXmlLoader resources = new ZipXmlLoader(this);
		resources.loadFromFile(document);
	}

	/**
	 * The flag is set before loading, so it already holds while both loaders run.
	 */
	public FontLibrary(File document, boolean fallbackFonts)
	{
		setFallbackEnabled(fallbackFonts);
		ArchiveXmlLoader libraries = new ArchiveXmlLoader(this);
		libraries.loadZipFile(document);
		ZipXmlLoader resources = new ZipXmlLoader(this);
		resources.loadFromFile(document);
	}

	/**
	 * Loads nothing and ignores the group, so the lists and tables keep their empty initial state.
	 */
	public FontLibrary(ResourceGroup group)
	{
	}

	public FontLibrary(URL document)
	{
		ArchiveXmlLoader libraries = new ArchiveXmlLoader(this);
		libraries.loadZipUrl(document);
		ZipXmlLoader resources = new ZipXmlLoader(this);
		resources.load(document);
	}

	public FontLibrary(URL document, boolean fallbackFonts)
	{
		setFallbackEnabled(fallbackFonts);
		ArchiveXmlLoader libraries = new ArchiveXmlLoader(this);
		libraries.loadZipUrl(document);
		ZipXmlLoader resources = new ZipXmlLoader(this);
		resources.load(document);
	}

  /**
   * This initializer runs before any constructor body, so a setFallbackEnabled call inside a
   * constructor is not reset by it.
   */
  boolean fallbackEnabled = false;

  public void setFallbackEnabled(boolean flag) {
    fallbackEnabled = flag;
  }

  public boolean isFallbackEnabled() {
    return fallbackEnabled;
  }

  /**
   * Loads from a string location, applies the loader's removals, and then writes the prefix to
   * xmlPath in the charset named by a decoded constant. Any failure while writing is printed and
   * swallowed, so construction still completes.
   */
  public FontLibrary(String document, String xmlPath) {
    new ArchiveXmlLoader(this).loadUrl(document);
    ZipXmlLoader resources = new ZipXmlLoader(this);
    resources.loadFromUrl(document);
    resources.applyRemovals();

    try {
      FileOutputStream output = new FileOutputStream(xmlPath);
      output.write(prefix.getBytes(decodeString("")));
      output.close();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  String prefix = "";

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

	/**
	 * Null until appendSuffix is first called. getFullName tests for null to pick its form.
	 */
	String suffix;

	/**
	 * Returns one of three forms: the prefix plus a separator and the suffix when a suffix exists,
	 * or otherwise the prefix plus one of two fixed endings chosen by fallbackEnabled.
	 */
	public String getFullName()
	{
		if (suffix != null)
		{
			return prefix + decodeString("") + suffix;
		}
		if (isFallbackEnabled())
		{
			return prefix + decodeString("");
		}

		return prefix + decodeString("");
	}

  /**
   * The first call stores the value and later calls concatenate, so a then b gives ab. A null
   * passed first leaves suffix null, but a null passed later appends the text null.
   */
  public void appendSuffix(String suffix)
  {
    if (this.suffix == null)
    {
      this.suffix = suffix;
      return;
    }
    this.suffix += suffix;
  }

  public static void main(String[] args)
  {
  }

  /**
   * A static flag that FontUtils copies once at the start of each loop method. A change made after
   * a call starts is not seen by that call.
   */
  public static boolean aborted = false;

  // XORs every character with a five-value rolling key
  private static String decodeString(String s)
  {
    // Works on the array from toCharArray, so the input string is unchanged. Applying the method
    // twice restores the input, because XOR with the same key cancels out.
    char[] chars = s.toCharArray();
    int i = 0;
    while (i < chars.length)
    {
      int key;
      switch (i % 5)
      {
        case 0:
          key = 62;
          break;
        case 1:
          key = 48;
          break;
        case 2:
          key = 86;
          break;
        case 3:
          key = 35;
          break;
        default:
          key = 33;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    return new String(chars);
  }

}
