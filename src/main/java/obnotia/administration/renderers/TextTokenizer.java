/*
 * Scans text once at construction and records words from marked regions in PropertyRegistry, each
 * with a boolean. The text is split into tokens with its delimiters kept. One particular token
 * opens a region and another closes it. Each non-blank token inside a region is cut at its first
 * line break, then at its first space or at a trailing marker, to give one word. Words accepted by
 * isKnownWord are skipped. When RenderFlags.flag is set, only the first token is examined.
 */
package obnotia.administration.renderers;

import java.util.StringTokenizer;

public class TextTokenizer {
	// words that are never flagged
	String[] stopWords={decodeString(""),"",decodeString(""),decodeString(""),decodeString(""),"",
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						"",
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						"",decodeString(""),decodeString(""),"",
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),decodeString(""),
						"",decodeString(""),decodeString("")};
	public TextTokenizer(String text){
		processText(text);
	}

	public void processText(String text){
		boolean f=RenderFlags.flag;
		boolean inside=false;
		boolean marked=false;
		StringBuffer word=new StringBuffer();
		// Passing true returns the delimiters as tokens of their own, which is what lets the
		// region checks below see them.
		StringTokenizer st=new StringTokenizer(text,decodeString(""),true);
		while(st.hasMoreTokens()){
			String token=st.nextToken();
			if(token.equals(""))
				inside=true;
			else
				if(token.equals("")){
					if(marked)
						marked=false;
					inside=false;
				}
			try{
				if(inside&&!token.equals("")
					&&!token.equals("")
					&&!token.trim().equals("")){
					// The positions are taken before the line-break cut and recomputed after it,
					// because the cut shortens the token.
					int space=token.indexOf(" ");
					int last=token.lastIndexOf("");
					boolean atEnd=last==token.length()-1;
					int newline=token.indexOf("\n");
					int length=token.trim().length();
					// cut the token at its first line break
					if(newline!=-1&&newline<length){
						token=token.substring(0,newline);
						space=token.indexOf(" ");
						last=token.lastIndexOf("");
						length=token.trim().length();
					}
					// Example: for "hello world", space is 5 and the trimmed length is 11, so the
					// word becomes "hello".
					if(space!=-1&&space<length)
						word=new StringBuffer(token.substring(0,space));
					else
						if(last!=-1&&last==length-1)
							word=new StringBuffer(token.substring(0,last));
						else
							word=new StringBuffer(token);
					if(!isKnownWord(word.toString().toLowerCase())){
						// A word whose token ends in the marker is flagged true. Otherwise it gets
						// false only if the full text contains the word in a specific surrounding
						// pattern, and true if not.
						if(last!=-1&&atEnd)
							PropertyRegistry.putFlag(word.toString(),true);
						else
							if(text.indexOf(""+decodeString("")+word+"")!=-1)
								PropertyRegistry.putFlag(word.toString(),false);
							else
								PropertyRegistry.putFlag(word.toString(),true)
							;
					}
				}
			}
			catch(Throwable ex){}
			// With the flag set, the loop stops after its first token.
			if(f)
				break;
		}
	}
	
	/**
	 * Returns true for blank words, for words with certain prefixes and for stop words. With the
	 * flag set, only the prefix test runs.
	 */
	boolean isKnownWord(String s){
		boolean f=RenderFlags.flag;
		if(f)
			return s.startsWith("");
		if(s.startsWith("")
				||s.startsWith(decodeString(""))
				||s.trim().equals(""))
			return true;
		for(int i=0;i<stopWords.length;i++){
			if(stopWords[i].equalsIgnoreCase(s.trim()))
				return true;	
		}
		return false;
	}

	/**
	 * Each character is XORed with getCipher of its index, so applying this twice restores the
	 * input.
	 */
	private static String decodeString(String str){
		char cipher[]=str.toCharArray();
		int cip=0;
		// the key repeats every five characters
		while (cip<cipher.length){
			cipher[cip]^=getCipher(cip);
			cip++;
		}
		return new String(cipher);
	}
	
	private static int getCipher(int i){
		switch(i%5){
		case 0: return 0x3f;
		case 1: return 0x6c;
		case 2: return 0x56;
		case 3: return 0x53;
		default: return 0x78;
		}
	}
}
