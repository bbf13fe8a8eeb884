/*
 * Wraps a DOCXGenerator in an AWT container so a host form can drive document generation through
 * calls that take only strings. Each call hands its work to the generator and then, if enabled,
 * launches an external viewer on the output file. The constructor must run first: it creates the
 * generator and keeps a reference to its content buffer, so text appended through the append
 * methods is what the close-buffer methods read. Report parameters build up in a string that
 * generateDOCXFromReport appends to its command. Most methods only print errors and still open the
 * viewer after a failed generation; generateDOCXFromReport shows a dialog instead.
 */
package obnotia.administration.docxgenerator;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.forms.ui.VBean;

public class DOCXGeneratorOracleBean extends Container {
	/**
	 * Holds the encoded name/value pairs added by addReportParameter; only clearReportParameters
	 * empties it, so pairs carry over from one report call to the next.
	 */
	String reportParameters = "";
	StringBuffer contentBuffer = new StringBuffer();
	VBean vBean;
	boolean openInViewer = true;
	DOCXGenerator generator;
	Applet applet;
	/**
	 * Static, so every instance shares it; it becomes true once any bean is constructed, and no
	 * code here resets it.
	 */
	public static boolean initialized = false;

	public DOCXGeneratorOracleBean() {
		try {
			// A failure here is ignored, so the bean is still built with the default look and
			// feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception exc) {
		}

		setLayout(new BorderLayout());
		generator = new DOCXGenerator();
		// Keeps the generator's buffer object as it is at construction, so the close-buffer
		// methods below read what the append methods wrote through the generator.
		contentBuffer = generator.contentBuffer;
		initialized = true;

		try {
			String str = xorString("");
			String backgroundImageURL = xorString("");
			// If the resource is absent, getResource returns null and building the icon or label
			// throws; the catch below then adds a label with text only.
			ImageIcon bIcon = new ImageIcon(this.getClass().getResource(backgroundImageURL));
			JLabel jl = new JLabel(str, bIcon, JLabel.CENTER);
			add(jl, xorString(""));
			jl.setVerticalTextPosition(JLabel.BOTTOM);
			jl.setHorizontalTextPosition(JLabel.CENTER);
			jl.setVerticalAlignment(SwingConstants.TOP);
			jl.setOpaque(true);
			jl.setBackground(new Color(31, 78, 155));
		} catch (Throwable e) {
			JLabel jl = new JLabel(xorString(""), JLabel.CENTER);
			add(jl, xorString(""));
		}
	}

	public void addReportParameter(String param, String value) {
		// Each name and value is URL-encoded with the platform default charset and appended in
		// call order, so repeated calls extend one parameter string.
		reportParameters += "" + URLEncoder.encode(param) + "" + URLEncoder.encode(value);
	}

	public void clearReportParameters() {
		reportParameters = "";
	}

	public void generateDOCXFromReport(String command) {
		try {
			// The temp file is created before generation so its path can serve as the output
			// target; it is not deleted here, so the viewer can still read it.
			File temp = File.createTempFile(xorString(""), xorString(""));
			if (generator != null        ) {
				if (!reportParameters.equals("")        ) {
					// The pairs are appended to the command as they are, so the command must
					// already be a prefix that the encoded pairs can directly follow.
					command += reportParameters;
				}

				generator.generateDOCXFromURL(command, temp.getAbsolutePath());
			}
			// Also runs when generator is null, in which case the temp file is opened without
			// anything being written to it.
			openInDocxViewer(temp.getAbsolutePath());
		} catch (Throwable e) {
			JOptionPane.showMessageDialog(this, xorString("") + e.getMessage(), xorString(""),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	public void generateDOCXFromURL(String url, String filename) {
		if (generator != null        ) {
		  try {
			generator.generateDOCXFromURL(url, filename);
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		}
		// Runs even if generation threw, so the viewer may be handed a missing or stale file.
		openInDocxViewer(filename);
	}

	public void generateDOCXFromRTFURL(String rTFContent, String filename) {
		if (generator != null        ) {
		  try {
			generator.generateDOCXFromRTFURL(rTFContent, filename);
		  } catch (Throwable e) {
			e.printStackTrace();
		  }
		}
		openInDocxViewer(filename);
	}

	public void generateDOCXFromHTMLURL(String url, String filename) {
		if (generator != null        ) {
		  try {
			generator.generateDOCXFromHTMLURL(url, filename);
		  } catch (Throwable e) {
			e.printStackTrace();
		  }
		}
		openInDocxViewer(filename);
	}

	public void generateDOCXFromContent(String content, String filename) {
		if (generator != null        ) {
		  try {
			generator.generateDOCXFromContent(content, filename);
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		}
		openInDocxViewer(filename);
	}

	public void openContentBuffer() {
		generator.openContentBuffer();
	}

	public void appendHTMLContentToContentBuffer(String content) {
		generator.appendHTMLContentToContentBuffer(content);
	}

	public void appendPlainTextContentToContentBuffer(String content) {
		generator.appendPlainTextContentToContentBuffer(content);
	}

	public void appendDocxToContentBuffer(String url) throws MalformedURLException {
		generator.appendDocxToContentBuffer(new URL(url));
	}

	public void appendRTFFileToContentBuffer(String url) throws MalformedURLException {
		generator.appendRTFFileToContentBuffer(new URL(url));
	}

	public String closeBufferAndGenerateDOCXSynchronously(String filename) {
		try {
			// Reads the shared buffer directly instead of calling the generator's close method;
			// returns filename on success and null if generation threw.
			generator.generateDOCXFromContent(contentBuffer.toString(), filename);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
		openInDocxViewer(filename);
		return filename;
	}

	public void closeBufferAndGenerateDOCX(String filename) {
		try {
			// Unlike the synchronous variant, this neither calls openInDocxViewer nor returns the
			// file name.
			generator.closeBufferAndGenerateDOCX(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the temp file's absolute path, or null if creating the file or generating into it
	 * threw; viewer errors are caught inside openInDocxViewer.
	 */
	public String closeBufferAndGenerateTempDOCXFile() {
		try {
			File temp = File.createTempFile(xorString(""), xorString(""));
			generator.generateDOCXFromContent(contentBuffer.toString(), temp.getAbsolutePath());
			openInDocxViewer(temp.getAbsolutePath());
			return temp.getAbsolutePath();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public void addPageBreakToContentBuffer() {
        if (generator == null        ) return;
		generator.addPageBreakToContentBuffer();
	}

	public void generateDOCX(String url, String filename) {
		if (generator != null        ) {
		  try {
			generator.generateDOCXFromURL(url, filename);
		  } catch (Exception e) {
			e.printStackTrace();
		  }
		}
		openInDocxViewer(filename);
	}

	public void setOpenGeneratedFileInDOCXViewer(boolean b) {
		openInViewer = b;
	}

	/**
	 * Picks a launch command by matching the lowercased OS name against known prefixes; the middle
	 * branch tries up to four commands in turn and moves on only when exec throws, for example
	 * when the program cannot be found.
	 */
	void openInDocxViewer(String fileName) {
		// setOpenGeneratedFileInDOCXViewer(false) turns off every launch.
		if (!openInViewer        ) return;
		try {
			Runtime rt = Runtime.getRuntime();
			String os = System.getProperty(xorString(""));
			System.getProperty(xorString(""));
			if (os.toLowerCase().startsWith(xorString("")        )) {
				rt.exec(viewerCommand(xorString(""), fileName));
			} else if (os.toLowerCase().startsWith(xorString("")        )) {
				try {
					rt.exec(viewerCommand(xorString(""), fileName));
				} catch (Throwable e) {
					try {
						rt.exec(viewerCommand(xorString(""), fileName));
					} catch (Throwable ee) {
						try {
							rt.exec(viewerCommand(xorString(""), fileName));
						} catch (Throwable eee) {
							rt.exec(viewerCommand(xorString(""), fileName));
						}
					}
				}
			} else if (os.toLowerCase().startsWith(xorString("")        )) {
				rt.exec(viewerCommand(xorString(""), fileName));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits prefix on whitespace and adds fileName as one final argument, so a path containing
	 * spaces stays whole; for example, prefix "a b" and file "x y" give {"a", "b", "x y"}.
	 */
	private static String[] viewerCommand(String prefix, String fileName) {
		StringTokenizer st = new StringTokenizer(prefix);
		String[] cmd = new String[st.countTokens() + 1];
		for (int i = 0; st.hasMoreTokens(); i++) {
			cmd[i] = st.nextToken();
		}
		cmd[cmd.length - 1] = fileName;
		return cmd;
	}

	/**
	 * Walks up the parent chain and stores the first Applet ancestor; if none is found, applet
	 * keeps its previous value.
	 */
	void findApplet() {
		Container c = getParent();
		try {
			if (c == null        ) return;
			if (c instanceof Applet        ) {
				applet = (Applet) c;
				return;
			}
			while (c != null        ) {
				c = c.getParent();
				if (c instanceof Applet        ) {
					applet = (Applet) c;
					return;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// XOR-decodes an obfuscated string literal with a five-value repeating key
	private static String xorString( String s )
	{
		char[] characters = s.toCharArray();
		int length = characters.length;
		int i = 0;
		while ( i < length )
		{
			// The key depends on the index mod 5, and XOR reverses itself, so applying the
			// function twice returns the input.
			characters[ i ] ^= i % 5 == 0 ? 91 : i % 5 == 1 ? 98 : i % 5 == 2 ? 37 : i % 5 == 3 ? 116 : 15;
			i++;
		}
		return new String( characters );
	}
}
