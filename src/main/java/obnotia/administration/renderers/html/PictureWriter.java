/*
 * Gathers a picture's hex text and writes it to the parser's output as markup with a base64
 * payload. Control values set size, percentage scale and a compressed flag; key tokens mark that
 * data is present and set the parser's pending flag. emitText appends each chunk of text to
 * hexData; when the paragraph closes, emitStyle turns the hex into bytes, decompresses if flagged,
 * encodes as base64 and appends the markup with the scaled size. Nothing is written if no data
 * marker was seen or decompression throws.
 */
package obnotia.administration.renderers.html;

import java.io.ByteArrayInputStream;

import javax.swing.text.AttributeSet;

import obnotia.administration.renderers.CssLayoutUtil;

class PictureWriter extends ParagraphRenderer implements ElementCloser {
  private final RtfParser context;
  
	PictureWriter(RtfParser context) {
		super(context);
    this.context = context;
		
		// -1 means no size was given; the matching size string then stays empty.
		width = -1;
		height = -1;
		hasData = false;
		compressed = false;
		// 100 percent leaves the size unchanged.
		scaleX = 100;
		scaleY = 100;
		
		hexData = new StringBuffer();
	}

	int width;
	int height;
	boolean hasData;
	boolean compressed;
	int scaleX;
	int scaleY;
	
	public boolean acceptControlValue(String name, int value) {
		// value / 20 is integer division before the 1.33 factor: 1450 gives 72, times 1.33 is
		// 95.76, cast to 95.
		if (name.equals(decodeString3(""))) { width = (int)(value / 20 * 1.33); return true; }
		if (name.equals(decodeString3(""))) { height = (int)(value / 20 * 1.33); return true; }
		if (name.equals(decodeString3(""))) { scaleX = value; return true; }
		if (name.equals(decodeString3(""))) { scaleY = value; return true; }
		// No early return here, so this control is also passed on to the parent handler.
		if (name.equals(decodeString3(""))) { hasData = true; compressed = true; }
		return super.acceptControlValue(name, value);
	}

	public boolean handleKey(String token) {
		// Both branches set pending; once the parser is active and pending, tokens only reach the
		// parent handler.
		if (!context.active) {
			if (token.equals(decodeString3(""))) { hasData = true; }
			if (token.equals(decodeString3(""))) { hasData = true; }
			if (token.equals(decodeString3(""))) { hasData = true; }
			if (token.equals(decodeString3(""))) { hasData = true; }
			context.pending = true;
			return super.handleKey(token);
		}
		else if (!context.pending) {
			if (token.equals(decodeString3(""))) { hasData = true; }
			if (token.equals(decodeString3(""))) { hasData = true; }
			if (token.equals(decodeString3(""))) { hasData = true; }
			if (token.equals(decodeString3(""))) { hasData = true; }
			context.pending = true;
		}
		return super.handleKey(token);
	}

	StringBuffer hexData;

	public void emitText(String s, AttributeSet style) {
		getTextAttributes();
		// Trimming drops surrounding whitespace so the hex digits stay paired.
		hexData.append(s.trim());
	}

	/**
	 * Each two hex digits become one byte: "4F" gives 4 * 16 + 15 = 79.
	 */
	public byte[] hexToBytes(String hex) {
		int len = hex.length();
		byte[] data = new byte[len/2];
		
		for (int i=0; i<len; i+=2)
			data[i/2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i+1), 16));
			
		return data;
	}

	public void emitStyle(AttributeSet attributes, AttributeSet externalSpec) {
		

		if (hasData) {
		  String blob = "";
				if (compressed) {
					try {
            // Counted before the attempt, so failed decompressions are counted too.
            RtfParser.decompressCount++;
						obnotia.administration.renderers.compression.stream.Decompressor decompressor = new obnotia.administration.renderers.compression.stream.Decompressor();
						blob = CssLayoutUtil.encodeBase64(decompressor.decompress(new ByteArrayInputStream(hexToBytes(hexData.toString()))));
					} catch (Throwable t) { return; }
				}
				else blob = CssLayoutUtil.encodeBase64(hexToBytes(hexData.toString()));

	      // Scale is a percentage of the converted size: width 200 with scaleX 50 gives 100.
	      String scaleXString = ""; if (width != -1) scaleXString = decodeString3("")+(width * scaleX / 100)+"";     
	      String scaleYString = ""; if (height != -1) scaleYString = decodeString3("")+(height * scaleY / 100)+"";     
	      String styleString = decodeString3("");
	      if (compressed) styleString = decodeString3("");
	      
	      String picture = decodeString3("")+styleString+decodeString3("");
	      picture += blob+decodeString3("");
	      picture += scaleXString+" "+scaleYString+"";
			
			context.output.append(picture);
		}
	}

	/**
	 * Line breaks inside picture data produce no output.
	 */
	public void emitLineBreak() {}
	/**
	 * Closing the paragraph is what emits the collected picture.
	 */
	protected void closeParagraph() { emitStyle(getParagraphAttributes(), getTextAttributes()); }
	
	private final static int symbols[] = {0x1a, 0x23, 0x34, 0x58, 0x06};

	// Reverses the XOR encoding of string literals with a repeating five-value key.
	private static String decodeString3(String source) {
		char s[] = source.toCharArray();
    int size = s.length;
    int counter = 0;
		while (counter < size) {
      s[counter] = (char) (s[counter] ^ symbols[counter % 5]);
      counter++;
		}
		return new String(s);
	}
}
