/*
 * Turns one line-like view of an HTML document into a single PDF content-stream object. The
 * constructor walks the view's children and registers image, form-snapshot, link and font objects
 * with the export writer. It records in elementIds one resource number per child, in child order.
 * toPdfString later walks the same children again: it calls textRun for backgrounds and
 * decorations, draws a list marker when needed, and calls elementContent for each child's text or
 * image, then prefixes the object header with the byte count from encodedLength. Shared state
 * (encoding, scale, page height, font and image caches, object counter) lives on the object
 * returned by PdfExportWriter.getOwner.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import obnotia.administration.renderers.CssLayoutUtil;
import obnotia.administration.renderers.ImageView;
import obnotia.administration.renderers.HtmlFormView;
import obnotia.administration.renderers.MarginView;
import obnotia.administration.renderers.RenderFlags;
import obnotia.administration.renderers.HorizontalRuleView;
import obnotia.administration.renderers.ParagraphBoxView;

/**
 * Represents a run of text/inline content in HTML documents.
 */
class PdfTextRun extends PdfTextElement
{
	/**
	 * Integer resource numbers, one per child view, added in child order by the constructor;
	 * toPdfString reads them by child index, so both loops must visit the same children in the
	 * same order.
	 */
	ArrayList elementIds;
	/**
	 * Element of the last text child written by elementContent; image and form children leave it
	 * unchanged.
	 */
	Element currentElement;
	/**
	 * The writer passed to the constructor, kept so that later calls can reach the shared owner
	 * state through PdfExportWriter.getOwner.
	 */
	private final PdfExportWriter exporter;
	
	/**
	 * Counts the bytes of a content string the way the header's length field needs them. The
	 * tokenizer returns delimiters as tokens, and a marker token opens a span whose text is
	 * buffered in pendingText. A closing token encodes that text through the owner's encoding and
	 * adds the encoded size. Tokens outside a span are counted by their raw bytes.
	 */
	int encodedLength(String string)
	{
		int length = 0;
		try {
			StringTokenizer stringTokenizer = new StringTokenizer(string, decryptString(""), true);
			boolean spaceOpened = false;
			String lastToken = "";
			String pendingText = "";
			while (stringTokenizer.hasMoreTokens())
			{
				String token = stringTokenizer.nextToken();
				// The first marker seen while no span is open adds its own bytes, opens a span and
				// clears any leftover buffered text.
				if (token.equals("") && !spaceOpened)
				{
					length += "".getBytes(decryptString("")).length;
					spaceOpened = true;
					pendingText = "";
					lastToken = token;
					continue;
				}
				boolean flush;
				// Whether a token closes the span depends on the token itself and on how the
				// trimmed previous token ends; both arms lead to the same flush.
				if (token.equals("") && !lastToken.trim().endsWith(""))
					flush = true;
				else
					flush = token.equals("") && lastToken.trim().endsWith(decryptString(""));
				if (flush)
				{
					spaceOpened = false;
					// embed the text as needed
					byte[] bytes;
					// For one particular encoding the buffered text first goes through
					// ExportConfig.encodeForView with this run's view; any other non-null encoding
					// name is passed straight to getBytes.
					if (PdfExportWriter.getOwner(exporter).encoding != null
					    && PdfExportWriter.getOwner(exporter).encoding.equalsIgnoreCase(decryptString("")))
					{
						pendingText = ExportConfig.encodeForView(PdfExportWriter.getOwner(exporter), pendingText, view);
						bytes = pendingText.getBytes(decryptString(""));
					}
					else
						bytes = pendingText.getBytes(PdfExportWriter.getOwner(exporter).encoding);
					// The count uses the size after ExportConfig.encodeBytes, not the raw
					// character count, so a span adds the length of its encoded form plus the
					// closing token's bytes.
					length += ExportConfig.encodeBytes(PdfExportWriter.getOwner(exporter), bytes).length;
					pendingText = "";
					length += token.getBytes(decryptString("")).length;
				}
				else
				{
					// Inside an open span each token is buffered with a literal suffix appended;
					// outside a span only the token's own bytes are counted.
					String text = new StringBuffer().append(token).append("").toString();
					if (spaceOpened)
					{
						// Drops the last character of the buffered piece when it ends one way but
						// not another, before it joins pendingText.
						if (text.endsWith("") && !text.endsWith(decryptString("")))
							text = text.substring(0, text.length() - 1);
						pendingText = new StringBuffer().append(pendingText).append(text).toString();
					}
					else
						length += token.getBytes(decryptString("")).length;
				}
				lastToken = token;
			}
		} catch (Throwable exc) {}
		return length;
	}
	
	/** Creates a new instance of PdfTextRun */
	PdfTextRun(PdfExportWriter writer, View view, Rectangle rect)
	{
		// The superclass keeps the view, bounds and page format that toPdfString and the helper
		// methods read later.
		super(writer, view, rect);
		this.elementIds = new ArrayList();
		this.currentElement = null;
		this.exporter = writer;
		// The owner's object counter is lowered here and raised again after the loop, where this
		// run takes the counter as its objectNumber. The number therefore reflects every object
		// created for the children in between; if nothing changes the counter, it ends equal to
		// its starting value.
		PdfExportWriter.getOwner(writer).objectCount--;
		// Running horizontal position of the current child within the run, the sum of the measured
		// widths of earlier children. For example, with widths 40 and 25, a link on the third
		// child is placed 65 past the run's start.
		int runOffset = 0;
		for (int i = 0; i < view.getViewCount(); i++) {
			View childView = view.getView(i);
			// Each child's allocation is derived from the run's rectangle and is what the image
			// and font objects below are built with.
			Rectangle rectangle = (Rectangle) view.getChildAllocation(i, rect);
			if (childView instanceof ImageView && ((ImageView) childView).getImage() != null) {
				// the image size is queried here but not used
				int imageWidth = (int) (((ImageView) childView).getImage()
					.getWidth(PdfExportWriter.getOwner(writer).editor) * PdfExportWriter.getOwner(writer).scale);
				if (imageWidth != 0)
					((ImageView) childView).getImage().getHeight(PdfExportWriter.getOwner(writer).editor);
			}
			// Form views whose type is defined only record the writer's current image number and
			// skip everything else, including link handling and the width sum.
			if (childView instanceof HtmlFormView && ((HtmlFormView) childView).isTypeDefined()) {
				elementIds.add(new Integer(writer.imageNumber));
				continue;
			}
			AttributeSet attrs = childView.getElement().getAttributes();
			// Only anchors with an HREF or a NAME attribute produce a link object; other children
			// go straight to width accumulation.
			if (attrs.getAttribute(HTML.Tag.A) != null) {
				AttributeSet anchorAttrs = (AttributeSet) attrs.getAttribute(HTML.Tag.A);
				if (anchorAttrs.getAttribute(HTML.Attribute.HREF) != null
				    || anchorAttrs.getAttribute(HTML.Attribute.NAME) != null) {
					Object linkClass = anchorAttrs.getAttribute(HTML.Attribute.CLASS);
					// A CLASS attribute matching one particular value marks an external link. That
					// case adds the anchor followed by a terminator, a URL entry and a stream
					// entry, in that order.
					if (linkClass != null
					    && linkClass.toString().equalsIgnoreCase(decryptString(""))
					    && anchorAttrs.isDefined(HTML.Attribute.CLASS)
					    && anchorAttrs.containsAttribute(HTML.Attribute.CLASS,
									     anchorAttrs.getAttribute(HTML.Attribute.CLASS))) {
						// If HREF is absent or new URL rejects it, the exception is printed before
						// any entry is added, and the loop moves on to the next step for this
						// child.
						try {
							String href = anchorAttrs.getAttribute(HTML.Attribute.HREF).toString();
							URL url = new URL(href);
							Rectangle targetBounds = new Rectangle(rectangle);
							AnchorPdfView anchor = new AnchorPdfView(writer, childView, targetBounds);
							double anchorX;
							// Link x is the run's left edge in page units plus the imageable left
							// margin, plus the paragraph's left inset for ParagraphBoxView. For
							// example, x 100, scale 0.5, margin 36 and inset 10 give 50 + 36 + 5 =
							// 91.
							if (view instanceof ParagraphBoxView)
								anchorX = rect.x * PdfExportWriter.getOwner(writer).scale + pageFormat.getImageableX()
									+ ((ParagraphBoxView) view).getLeftInset() * PdfExportWriter.getOwner(writer).scale;
							else
								anchorX = rect.x * PdfExportWriter.getOwner(writer).scale + pageFormat.getImageableX();
							// Adding runOffset moves the link from the run's start to the start of
							// this child.
							anchor.offset = anchorX + runOffset;
							writer.add(anchor);
							writer.add(new TerminatorEntry(writer));
							writer.add(new UrlEntry(writer, url, decryptString("")));
							writer.add(new StreamEntry(writer, url));
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
					} else {
						// Every other anchor gets only the link object, with the same x
						// computation and no URL or stream entries.
						Rectangle targetBounds = new Rectangle(rectangle);
						AnchorPdfView anchor = new AnchorPdfView(writer, childView, targetBounds);
						double anchorX;
						if (view instanceof ParagraphBoxView)
							anchorX = rect.x * PdfExportWriter.getOwner(writer).scale + pageFormat.getImageableX()
								+ ((ParagraphBoxView) view).getLeftInset() * PdfExportWriter.getOwner(writer).scale;
						else
							anchorX = rect.x * PdfExportWriter.getOwner(writer).scale + pageFormat.getImageableX();
						anchor.offset = anchorX + runOffset;
						writer.add(anchor);
					}
				}
			}
			// Width is added after link handling, so a child's link uses only the widths of the
			// children before it; the int cast drops fractions at each step.
			runOffset = (int) ((float) runOffset + (float) PdfExportWriter.getOwner(writer).measureWidth(childView));
			// Images are shared through the owner's imageCache keyed by URL. The first use of a
			// URL creates and caches a JpegImageObject, and later uses reuse its imageId.
			if (childView instanceof ImageView) {
				URL imageUrl = ((ImageView) childView).getImageUrl();
				if (imageUrl != null && !PdfExportWriter.getOwner(writer).imageCache.containsKey(imageUrl)) {
					JpegImageObject entry = new JpegImageObject(writer, childView, rectangle);
					writer.add(entry);
					PdfExportWriter.getOwner(writer).imageCache.put(imageUrl, entry);
					elementIds.add(new Integer(entry.imageId));
				} else if (imageUrl == null) {
					JpegImageObject entry = new JpegImageObject(writer, childView, rectangle);
					writer.add(entry);
					try {
						PdfExportWriter.getOwner(writer).imageCache.put(entry, entry);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
					elementIds.add(new Integer(entry.imageId));
				} else
					elementIds.add(new Integer(((JpegImageObject)
								    PdfExportWriter.getOwner(writer).imageCache.get(imageUrl)).imageId));
				continue;
			}
			// Forms that yield a snapshot are written as an image object, and the writer's image
			// number after the add is recorded for the child.
			if (childView instanceof HtmlFormView && ((HtmlFormView) childView).createSnapshot() != null) {
				JpegWriterImageObject formEntry = new JpegWriterImageObject(writer, childView, rectangle);
				writer.add(formEntry);
				elementIds.add(new Integer(writer.imageNumber));
				continue;
			}
			// For one particular encoding all text shares a single font object stored under a
			// fixed key. The first text child creates it together with a first block and its
			// ViewEntry, and every later child reuses its index.
			if (PdfExportWriter.getOwner(writer).encoding != null
			    && PdfExportWriter.getOwner(writer).encoding.equalsIgnoreCase(decryptString(""))) {
				if (PdfExportWriter.getOwner(writer).fontObjects.get(decryptString("")) == null) {
					PdfHtmlView pdfView = new PdfHtmlView(writer, childView, rectangle);
					writer.add(pdfView);
					// Records the writer's font number as it stands after the new font object was
					// added.
					elementIds.add(new Integer(writer.fontNumber));
					BlockPdfView firstBlock = new BlockPdfView(writer, childView, rectangle);
					writer.add(firstBlock);
					pdfView.children.addElement(firstBlock);
					firstBlock.blockInfo = new ViewEntry(writer, view, rect);
					writer.add(firstBlock.blockInfo);
					PdfExportWriter.getOwner(writer).fontObjects.put(decryptString(""), pdfView);
					PdfExportWriter.getOwner(writer).allFontObjects.add(pdfView);
				} else {
					elementIds.add(new Integer(((PdfHtmlView)
								    PdfExportWriter.getOwner(writer).fontObjects.get(decryptString(""))).index));
					// Reuse also sets the writer's current font number to the cached object's
					// index.
					writer.fontNumber = ((PdfHtmlView)
							  PdfExportWriter.getOwner(writer).fontObjects.get(decryptString(""))).index;
				}
				continue;
			}
			// For three other encodings the fonts are embedded: each distinct key from
			// embeddedFontKeyOf gets one font object with a font file entry whose CountEntry holds
			// the file's byte length.
			String fontKey;
			if (PdfExportWriter.getOwner(writer).encoding != null
			    && (PdfExportWriter.getOwner(writer).encoding.equalsIgnoreCase(decryptString(""))
				|| PdfExportWriter.getOwner(writer).encoding.equalsIgnoreCase(decryptString(""))
				|| PdfExportWriter.getOwner(writer).encoding.equalsIgnoreCase(decryptString("")))) {
				fontKey = PdfExportWriter.getOwner(writer).embeddedFontKeyOf(childView);
				if (PdfExportWriter.getOwner(writer).fontObjects.get(fontKey) == null) {
					PdfHtmlView pdfView = new PdfHtmlView(writer, childView, rectangle);
					writer.add(pdfView);
					elementIds.add(new Integer(writer.fontNumber));
					// One of those encodings also adds a ContentPdfView line object and a block
					// whose ReferenceEntry owns the font file; the other hangs the ReferenceEntry
					// directly on the font object.
					if (PdfExportWriter.getOwner(writer).encoding.equalsIgnoreCase(decryptString(""))) {
						try {
							pdfView.parentLine = new ContentPdfView(writer, childView, rectangle);
							writer.add(pdfView.parentLine);
							BlockPdfView firstBlock = new BlockPdfView(writer, childView, rectangle);
							writer.add(firstBlock);
							pdfView.children.addElement(firstBlock);
							firstBlock.blockInfo = new ReferenceEntry(writer, childView, rect);
							writer.add(firstBlock.blockInfo);
							((ReferenceEntry) firstBlock.blockInfo).fontFile = new FontEntry(writer, childView, rect);
							writer.add(((ReferenceEntry) firstBlock.blockInfo).fontFile);
							((ReferenceEntry) firstBlock.blockInfo).fontFile.lengthObject = new CountEntry(writer, childView, rect);
							((ReferenceEntry) firstBlock.blockInfo).fontFile.lengthObject.count
								= ((ReferenceEntry) firstBlock.blockInfo).fontFile.data.length;
							writer.add(((ReferenceEntry) firstBlock.blockInfo).fontFile.lengthObject);
							// The second put under the same key replaces the first, so the map
							// ends holding the PdfHtmlView that the reuse branch casts.
							PdfExportWriter.getOwner(writer).fontObjects.put(fontKey,
								((ReferenceEntry) firstBlock.blockInfo).fontFile);
							PdfExportWriter.getOwner(writer).fontObjects.put(fontKey, pdfView);
						} catch (Throwable throwable) {
							throwable.printStackTrace();
						}
					} else {
						pdfView.parentBlock = new ReferenceEntry(writer, childView, rect);
						writer.add(pdfView.parentBlock);
						pdfView.parentBlock.fontFile = new FontEntry(writer, childView, rect);
						writer.add(pdfView.parentBlock.fontFile);
						pdfView.parentBlock.fontFile.lengthObject = new CountEntry(writer, childView, rect);
						pdfView.parentBlock.fontFile.lengthObject.count = pdfView.parentBlock.fontFile.data.length;
						writer.add(pdfView.parentBlock.fontFile.lengthObject);
						PdfExportWriter.getOwner(writer).fontObjects.put(fontKey, pdfView.parentBlock.fontFile);
						PdfExportWriter.getOwner(writer).fontObjects.put(fontKey, pdfView);
					}
					PdfExportWriter.getOwner(writer).allFontObjects.add(pdfView);
				} else {
					elementIds.add(new Integer(((PdfHtmlView)
								    PdfExportWriter.getOwner(writer).fontObjects.get(fontKey)).index));
					writer.fontNumber = ((PdfHtmlView)
							  PdfExportWriter.getOwner(writer).fontObjects.get(fontKey)).index;
				}
				continue;
			}
			// Default path: fonts are keyed by fontKeyOf, with a single PdfHtmlView per key and no
			// embedded file.
			fontKey = PdfExportWriter.getOwner(writer).fontKeyOf(childView);
			if (PdfExportWriter.getOwner(writer).fontObjects.get(fontKey) == null) {
				PdfHtmlView pdfView = new PdfHtmlView(writer, childView, rectangle);
				writer.add(pdfView);
				elementIds.add(new Integer(writer.fontNumber));
				PdfExportWriter.getOwner(writer).fontObjects.put(fontKey, pdfView);
				PdfExportWriter.getOwner(writer).allFontObjects.add(pdfView);
			} else {
				elementIds.add(new Integer(((PdfHtmlView)
							    PdfExportWriter.getOwner(writer).fontObjects.get(fontKey)).index));
				writer.fontNumber = ((PdfHtmlView)
						  PdfExportWriter.getOwner(writer).fontObjects.get(fontKey)).index;
			}
		}
		PdfExportWriter.getOwner(writer).objectCount++;
		// Taken after all children are processed, so the number is the counter's value once every
		// child object exists.
		objectNumber = PdfExportWriter.getOwner(writer).objectCount;
	}
	
	/**
	 * Builds the complete object text for this run: the object header, a length field computed by
	 * encodedLength over the content, then the content. The content holds per-child background and
	 * decoration operators, an optional list marker, and a positioning operator followed by each
	 * child's text or image. Returns an empty string if anything throws.
	 */
	String toPdfString() {
		try {
			double effectiveX;
			// Left edge of the run on the page, using the same formula as the link positions in
			// the constructor.
			if (this.view instanceof ParagraphBoxView)
				effectiveX = this.bounds.x * PdfExportWriter.getOwner(exporter).scale + pageFormat.getImageableX()
					+ ((ParagraphBoxView) this.view).getLeftInset() * PdfExportWriter.getOwner(exporter).scale;
			else
				effectiveX = this.bounds.x * PdfExportWriter.getOwner(exporter).scale + pageFormat.getImageableX();
			Object pdfEnabled = PdfExportWriter.getOwner(exporter).editor.
					getDocument().getProperty(decryptString(""));
			// When that document property is Boolean.TRUE the line moves 5 units left, but only if
			// it stays positive: for example 41 becomes 36, while 4 is left as it is.
			if (pdfEnabled != null && pdfEnabled.equals(Boolean.TRUE) && effectiveX > 5.0)
				effectiveX -= 5.0;
			// Flips the view's top-down y into PDF's bottom-up space: the expression reduces to
			// pageHeight - imageableY - bounds.y × scale. For example, 842 - 36 - 100 × 0.5 = 756.
			int y = (int) (pageFormat.getImageableHeight()
				       + (-(int) pageFormat.getImageableY()
					  + PdfExportWriter.getOwner(exporter).pageHeight
					  - (pageFormat.getImageableHeight()
					     + this.bounds.y * PdfExportWriter.getOwner(exporter).scale)));
			// Collapsed block-level margin views keep their unflipped scaled y.
			if (this.view instanceof MarginView && ((MarginView) this.view).isCollapsed()
			    && CssLayoutUtil.isBlockBox(this.view))
				y = (int) (this.bounds.y * PdfExportWriter.getOwner(exporter).scale);
			Font font;
			// The line's font comes from the first child only, so a view with no children throws
			// here and the method returns an empty string.
			if (this.view.getView(0) instanceof LabelView)
				font = ((LabelView) this.view.getView(0)).getFont();
			else
				font = ((HTMLDocument) this.view.getDocument()).getStyleSheet()
					.getFont(this.view.getView(0).getAttributes());
			FontMetrics metrics = ((HTMLDocument) this.view.getDocument()).getStyleSheet().getFontMetrics(font);
			// fontSize is the scaled line height and adjustedY the baseline, one scaled maximum
			// ascent below the flipped top. For example, 756 - 12 × 0.5 gives 750.
			final int fontSize = (int) (metrics.getHeight() * PdfExportWriter.getOwner(exporter).scale);
			final int adjustedY = y - (int) (metrics.getMaxAscent() * PdfExportWriter.getOwner(exporter).scale);
			String objectHeader = new StringBuffer().append(Integer.toString(objectNumber)).append(decryptString("")).toString();
			double lineWidth = 0.0;
			String currentLine = "";
			// Right alignment may come from text-align or from the align attribute; list mode
			// needs a list item together with one particular encoding.
			boolean alignedRight = CssLayoutUtil.isTextAlignedRight(this.view) || CssLayoutUtil.isAlignedRight(this.view);
			boolean isListElement = CssLayoutUtil.isListItem(this.view)
				&& PdfExportWriter.getOwner(exporter).encoding != null
				&& PdfExportWriter.getOwner(exporter).encoding.equalsIgnoreCase(decryptString(""));
			double runsWidth = 0.0;
			// A pre-pass sums the widths of the visible children so that right-aligned runs can
			// start at the right edge minus the total. It uses the same skip rules as the drawing
			// pass, so both passes cover the same children.
			if (alignedRight || isListElement) {
				for (int i = 0; i < this.view.getViewCount(); i++) {
					View childView = this.view.getView(i);
					// images without a visible size are skipped
					if (childView instanceof ImageView
					    && (((ImageView) childView).getImage() == null
						|| (int) (((ImageView) childView).getImage().getWidth(PdfExportWriter.getOwner(exporter).editor)
						       * PdfExportWriter.getOwner(exporter).scale) == 0
						|| (int) (((ImageView) childView).getImage().getHeight(PdfExportWriter.getOwner(exporter).editor)
							  * PdfExportWriter.getOwner(exporter).scale) == 0))
						continue;
					if (childView instanceof HorizontalRuleView)
						continue;
					try {
						Rectangle alloc = (Rectangle) this.view.getChildAllocation(i, this.bounds);
						runsWidth += (float) PdfExportWriter.getOwner(exporter).measureWidth(childView);
					} catch (Throwable throwable) {
						throwable.printStackTrace();
					}
				}
			}
			// First drawing pass: textRun emits backgrounds and decorations for each visible
			// child, with x chosen by alignment mode and advanced by lineWidth.
			for (int i = 0; i < this.view.getViewCount(); i++) {
				View childView = this.view.getView(i);
				if (childView instanceof ImageView
				    && (((ImageView) childView).getImage() == null
					|| (int) (((ImageView) childView).getImage().getWidth(PdfExportWriter.getOwner(exporter).editor)
					       * PdfExportWriter.getOwner(exporter).scale) == 0
					|| (int) (((ImageView) childView).getImage().getHeight(PdfExportWriter.getOwner(exporter).editor)
						  * PdfExportWriter.getOwner(exporter).scale) == 0))
					continue;
				if (childView instanceof HorizontalRuleView)
					continue;
				try {
					Rectangle textAllocation = (Rectangle) this.view.getChildAllocation(i, this.bounds);
					if (textAllocation == null)
						textAllocation = new Rectangle(0, 0, 0, 0);
					float width = (float) PdfExportWriter.getOwner(exporter).measureWidth(childView);
					textAllocation.width = (int) width;
					// Right-aligned x is the right edge minus the total width plus what has been
					// drawn so far. For example, bounds x 100 and width 400 at scale 0.5,
					// runsWidth 120 and margin 36 give 166 for the first child.
					if (alignedRight)
						currentLine = new StringBuffer().append(currentLine).append(textRun(childView,
							this.bounds.x * PdfExportWriter.getOwner(exporter).scale
							+ this.bounds.width * PdfExportWriter.getOwner(exporter).scale
							- runsWidth + pageFormat.getImageableX() + lineWidth,
							adjustedY, width, textAllocation, adjustedY + fontSize)).toString();
					else if (isListElement)
						currentLine = new StringBuffer().append(currentLine).append(textRun(childView,
							textAllocation.x * PdfExportWriter.getOwner(exporter).scale + pageFormat.getImageableX(),
							adjustedY, width, textAllocation, adjustedY + fontSize)).toString();
					else
						currentLine = new StringBuffer().append(currentLine).append(textRun(childView,
							effectiveX + lineWidth, adjustedY, width, textAllocation, adjustedY + fontSize)).toString();
					lineWidth += width;
					// a tab in the text switches to placing every run at its own position
					if (!isListElement)
						isListElement = childView.getDocument().getText(childView.getStartOffset(),
							childView.getEndOffset() - childView.getStartOffset()).indexOf("\t") != -1;
				} catch (Throwable throwable) {
					throwable.printStackTrace();
				}
			}
			// After the pass, a right-aligned line's start is recomputed from the width actually
			// drawn, and ParagraphBoxView also subtracts its specified width.
			if (alignedRight) {
				if (this.view instanceof ParagraphBoxView)
					effectiveX = this.bounds.x * PdfExportWriter.getOwner(exporter).scale
						+ this.bounds.width * PdfExportWriter.getOwner(exporter).scale
						- lineWidth + pageFormat.getImageableX()
						- ((ParagraphBoxView) this.view).getSpecifiedWidth() * PdfExportWriter.getOwner(exporter).scale;
				else
					effectiveX = this.bounds.x * PdfExportWriter.getOwner(exporter).scale
						+ this.bounds.width * PdfExportWriter.getOwner(exporter).scale
						- lineWidth + pageFormat.getImageableX();
			}
			// list marker
			try {
				// The document must be a RenderFlags; otherwise the cast throws, the exception is
				// printed and no marker is drawn, while the rest of the line is still written.
				Element targetElement = this.view.getElement();
				RenderFlags document = (RenderFlags) targetElement.getDocument();
				Element listNode = document.getListElement(targetElement.getStartOffset());
				Element listItemNode = document.getListItemElement(targetElement.getStartOffset());
				// Fixed space in page units that a right-aligned line gives up for its marker.
				final int markerSize = 20;
				if (listItemNode != null) {
					boolean alignAttributeRight = CssLayoutUtil.isAlignedRight(this.view);
					if (alignAttributeRight)
						effectiveX -= markerSize;
					View listView = CssLayoutUtil.findView(listNode, (JEditorPane) this.view.getContainer());
					View listItemView = CssLayoutUtil.findView(listItemNode, (JEditorPane) this.view.getContainer());
					// only the first line of a list item gets a marker
					if (listItemNode.getStartOffset() == this.view.getStartOffset()) {
						Object styleType = listView.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE);
						// One list-style-type value suppresses the marker entirely.
						if (styleType == null || !styleType.toString().equalsIgnoreCase(decryptString(""))) {
							String listType;
							// listType defaults by whether the list view has a style type. The
							// list element's own CSS value then overrides it, and failing that the
							// run view's value does.
							if (styleType == null)
								listType = decryptString("");
							else
								listType = decryptString("");
							if (listNode.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
								listType = listNode.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
							else if (this.view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
								listType = this.view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
							// The marker text starts empty and is chosen by list type, encoding
							// and whether CssLayoutUtil.hidesListMarker reports the item's marker
							// as hidden.
							String index = "";
							if (listType.equalsIgnoreCase(decryptString(""))
							    && PdfExportWriter.getOwner(exporter).encoding != null
							    && PdfExportWriter.getOwner(exporter).encoding.equalsIgnoreCase(decryptString("")))
								index = "";
							else if (listType.equalsIgnoreCase(decryptString(""))
								 && PdfExportWriter.getOwner(exporter).encoding != null
								 && PdfExportWriter.getOwner(exporter).encoding.equalsIgnoreCase(decryptString("")))
								index = "";
							else if (listType.equalsIgnoreCase(decryptString("")))
								index = "";
							else if (listItemView != null
								 && CssLayoutUtil.hidesListMarker(listItemView, document.getStyleSheet()))
								index = "";
							// The item number is baseCount plus the count of preceding siblings
							// whose name matches a fixed tag name. For example, the third of three
							// matching items gets 1 + 2 = 3.
							int baseCount = 1;
							int currentIndex = 0;
							for (int i = 0; i < listNode.getElementCount(); i++)
							{
								Element e = listNode.getElement(i);
								if (e == listItemNode)
									break;
								if (e.getName().equals(decryptString("")))
									currentIndex++;
							}
							if (CssLayoutUtil.isTag(listNode, HTML.Tag.OL) || listType.equalsIgnoreCase(decryptString("")))
							{
								// A START attribute replaces the base count, so START 5 on the
								// third item gives 7; an unparsable value is ignored and 1 stays.
								final String start = (String) listNode.getAttributes().getAttribute(HTML.Attribute.START);
								try {
									if (start != null)
										baseCount = Integer.parseInt(start);
								} catch (Throwable t) {}
								index = new StringBuffer().append(baseCount + currentIndex).append("").toString();
								// Right-aligned markers get the literal as a prefix, others as a
								// suffix.
								if (alignAttributeRight)
									index = new StringBuffer().append("").append(index).toString();
								else
									index = new StringBuffer().append(index).append("").toString();
							}
							// A style type on the list element wins over one on the run view. Each
							// style maps the number to letters through toLetters, to roman
							// numerals through toRoman, or to decimal, with some styles
							// upper-cased after padding.
							String numberStyle = "";
							if (listNode.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
							{
								numberStyle = listNode.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
								if (numberStyle.equals(decryptString("")))
								{
									index = exporter.toLetters(baseCount + currentIndex);
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
								}
								else if (numberStyle.equals(decryptString("")))
								{
									index = exporter.toLetters(baseCount + currentIndex);
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
									index = index.toUpperCase();
								}
								else if (numberStyle.equals(decryptString("")))
								{
									index = exporter.toRoman(0, baseCount + currentIndex);
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
								}
								else if (numberStyle.equals(decryptString("")))
								{
									index = exporter.toRoman(0, baseCount + currentIndex);
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
									index = index.toUpperCase();
								}
								else if (numberStyle.equals(decryptString("")))
								{
									index = new StringBuffer().append(baseCount + currentIndex).append("").toString();
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
								}
							}
							else if (this.view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE) != null)
							{
								numberStyle = this.view.getAttributes().getAttribute(CSS.Attribute.LIST_STYLE_TYPE).toString();
								if (numberStyle.equals(decryptString("")))
								{
									index = exporter.toLetters(baseCount + currentIndex);
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
								}
								else if (numberStyle.equals(decryptString("")))
								{
									index = exporter.toLetters(baseCount + currentIndex);
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
									index = index.toUpperCase();
								}
								else if (numberStyle.equals(decryptString("")))
								{
									index = exporter.toRoman(0, baseCount + currentIndex);
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
								}
								else if (numberStyle.equals(decryptString("")))
								{
									index = exporter.toRoman(0, baseCount + currentIndex);
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
									index = index.toUpperCase();
								}
								else if (numberStyle.equals(decryptString("")))
								{
									index = new StringBuffer().append(baseCount + currentIndex).append("").toString();
									if (alignAttributeRight)
										index = new StringBuffer().append("").append(index).toString();
									else
										index = new StringBuffer().append(index).append("").toString();
								}
							}
							// Marker width is measured at size 10. Some styles use the width of
							// one literal times the marker's length, the others add 5 as padding.
							int markerWidth = PdfExportWriter.getOwner(exporter).measureText(index, this.view, 10);
							if (numberStyle != null && numberStyle.equals(decryptString("")))
								markerWidth = PdfExportWriter.getOwner(exporter).measureText("", this.view, 10) * index.length();
							else if (numberStyle != null && numberStyle.equals(decryptString("")))
								markerWidth = PdfExportWriter.getOwner(exporter).measureText("", this.view, 10) * index.length();
							else if (numberStyle != null && numberStyle.equals(decryptString("")))
								markerWidth += 5;
							else if (numberStyle != null && numberStyle.equals(decryptString("")))
								markerWidth += 5;
							else if (numberStyle == null || !numberStyle.equals(decryptString("")))
								markerWidth += 5;
							else
								markerWidth = PdfExportWriter.getOwner(exporter).measureText("", this.view, 10) * index.length();
							// Scaled point size of the run's font, written as the size operand
							// when the marker is shown as text.
							double indent = ((HTMLDocument) this.view.getDocument()).getStyleSheet()
								.getFont(this.view.getAttributes()).getSize() * PdfExportWriter.getOwner(exporter).scale;
							// The marker ends where the text starts. For example, effectiveX 91
							// with a width of 17 puts it at 74; a right-aligned marker goes past
							// the right edge instead.
							double markerX = effectiveX - markerWidth;
							if (alignAttributeRight)
								markerX = this.bounds.x * PdfExportWriter.getOwner(exporter).scale
									+ this.bounds.width * PdfExportWriter.getOwner(exporter).scale
									+ pageFormat.getImageableX() + markerWidth - markerSize;
							if (listType.equals(decryptString("")))
							{
								// drawn list symbol
								int bulletSize = 3;
								// Draws the symbol as a shape 3 units in size at markerX, with its
								// y raised by that size from the baseline.
								currentLine = new StringBuffer().append(currentLine).append(bulletSize).append(decryptString(""))
									.append((int) markerX).append(" ").append(adjustedY + bulletSize).append(decryptString(""))
									.append((int) (markerX + bulletSize)).append(" ").append(adjustedY + bulletSize)
									.append(decryptString("")).toString();
								currentLine = new StringBuffer().append(currentLine).append(decryptString("")).toString();
							}
							else
							{
								if (listType.equals(decryptString("")))
								{
									// The marker font is the first child's resource, falling back
									// to the writer's current font number when no ids exist. The
									// owner's currentKey is set to the matching embedded font key.
									int markerEntry = exporter.fontNumber;
									if (!elementIds.isEmpty())
									{
										markerEntry = (Integer) elementIds.get(0);
										if (this.view.getView(0) != null)
											PdfExportWriter.getOwner(exporter).currentKey
												= PdfExportWriter.getOwner(exporter).embeddedFontKeyOf(this.view.getView(0));
										else
											PdfExportWriter.getOwner(exporter).currentKey
												= PdfExportWriter.getOwner(exporter).embeddedFontKeyOf(this.view);
									}
									currentLine = new StringBuffer().append(currentLine).append(decryptString(""))
										.append((int) markerX).append(" ").append(adjustedY).append(decryptString(""))
										.append(markerEntry).append(" ").append((int) indent).append(decryptString("")).toString();
								}
								else
								{
									StringBuffer buffer = new StringBuffer().append(currentLine).append(decryptString(""))
										.append((int) markerX).append(" ").append(adjustedY).append(decryptString(""));
									int markerEntry;
									if (elementIds != null && elementIds.size() > 0)
										markerEntry = (Integer) elementIds.get(0);
									else
										markerEntry = exporter.fontNumber;
									currentLine = buffer.append(markerEntry).append(" ").append((int) indent)
										.append(decryptString("")).toString();
								}
								// For one particular encoding the marker text goes through
								// ExportConfig.encodeText, then its bytes through
								// encodeAsciiBytes; if the second step fails, the first step's
								// result is written.
								if (PdfExportWriter.getOwner(exporter).encoding != null
								    && PdfExportWriter.getOwner(exporter).encoding.equalsIgnoreCase(decryptString("")))
								{
									index = ExportConfig.encodeText(PdfExportWriter.getOwner(exporter), index);
									try {
										index = ExportConfig.encodeAsciiBytes(index.getBytes(decryptString("")));
									} catch (Exception ex) {}
									currentLine = new StringBuffer().append(currentLine).append("").append(index)
										.append(decryptString("")).toString();
								}
								else
									currentLine = new StringBuffer().append(currentLine).append("").append(index)
										.append(decryptString("")).toString();
								currentLine = new StringBuffer().append(currentLine).append(decryptString("")).toString();
							}
						}
					}
				}
			}
			catch (Throwable throwable) {
				throwable.printStackTrace();
			}
			// Outside list mode a single positioning operator at effectiveX and the baseline
			// serves the whole line; list mode instead positions each child separately inside the
			// loop below.
			if (!isListElement)
				currentLine = new StringBuffer().append(currentLine).append(decryptString("")).append(effectiveX)
					.append(" ").append(adjustedY).append(decryptString("")).toString();
			// Running width of the content already written, so each child starts right after the
			// previous one.
			float textWidth = 0.0F;
			for (int i = 0; i < this.view.getViewCount(); i++)
			{
				View childView = this.view.getView(i);
				if (childView instanceof ImageView
				    && (((ImageView) childView).getImage() == null
					|| (int) (((ImageView) childView).getImage().getWidth(PdfExportWriter.getOwner(exporter).editor)
					       * PdfExportWriter.getOwner(exporter).scale) == 0
					|| (int) (((ImageView) childView).getImage().getHeight(PdfExportWriter.getOwner(exporter).editor)
						  * PdfExportWriter.getOwner(exporter).scale) == 0))
					continue;
				// Form views with a defined type get no text or image here, mirroring their early
				// exit in the constructor.
				if (childView instanceof HtmlFormView && ((HtmlFormView) childView).isTypeDefined())
					continue;
				Rectangle textAllocation = (Rectangle) this.view.getChildAllocation(i, this.bounds);
				// inline positioning of each run
				if (isListElement)
					currentLine = new StringBuffer().append(currentLine).append(decryptString(""))
						.append(textAllocation.x * PdfExportWriter.getOwner(exporter).scale + pageFormat.getImageableX())
						.append(" ").append(adjustedY).append(decryptString("")).toString();
				float width = (float) PdfExportWriter.getOwner(exporter).measureWidth(childView);
				// elementContent reads entryId and imageNumber, so both are set from the child's
				// recorded id before each call; the index matches because the constructor recorded
				// exactly one id per child.
				entryId = (Integer) elementIds.get(i);
				imageNumber = (Integer) elementIds.get(i);
				// Collapsed margin views are skipped only after the ids are read, so they still
				// keep the index alignment.
				if (childView instanceof MarginView && ((MarginView) childView).isCollapsed())
					continue;
				// In list mode a child moves to its own x only when that lies past the running
				// position. For example, with effectiveX 91 and textWidth 40, an x of 120 is used,
				// while 110 falls back to 131 so runs do not overlap.
				if (isListElement
				    && textAllocation.x * PdfExportWriter.getOwner(exporter).scale + pageFormat.getImageableX()
				       > effectiveX + textWidth)
					currentLine = new StringBuffer().append(currentLine).append(elementContent(childView, textAllocation,
						textAllocation.x * PdfExportWriter.getOwner(exporter).scale + pageFormat.getImageableX())).toString();
				else
					currentLine = new StringBuffer().append(currentLine)
						.append(elementContent(childView, textAllocation, effectiveX + textWidth)).toString();
				// Images advance by their declared width and form components by their component
				// width, both scaled; other children use the measured width.
				if (childView instanceof ImageView)
					textWidth += (int) (((ImageView) childView).declaredWidth * PdfExportWriter.getOwner(exporter).scale);
				else if (childView instanceof HtmlFormView && ((HtmlFormView) childView).getComponent() != null)
					textWidth += (int) (((HtmlFormView) childView).getComponent().getWidth()
								    * PdfExportWriter.getOwner(exporter).scale);
				else
					textWidth += width;
				if (isListElement)
					currentLine = new StringBuffer().append(currentLine).append(decryptString("")).toString();
			}
			if (!isListElement)
				currentLine = new StringBuffer().append(currentLine).append(decryptString("")).toString();
			// The length field counts the content plus a literal suffix through encodedLength, so
			// it must be computed from the final currentLine.
			String header = new StringBuffer().append(objectHeader).append(decryptString(""))
				.append(encodedLength(new StringBuffer().append(currentLine).append("").toString()))
				.append(decryptString("")).toString();
			header = new StringBuffer().append(header).append(decryptString("")).toString();
			String result = new StringBuffer().append(header).append(currentLine).toString();
			result = new StringBuffer().append(result).append(decryptString("")).toString();
			return new StringBuffer().append(result).append(decryptString("")).toString();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Emits everything drawn behind or over a child's text: a background fill, the fill and stroke
	 * color, and underline, decoration and strike-through lines. It draws no text itself. x is the
	 * left edge, y the baseline and width the child's measured width.
	 */
	String textRun(View view, double x, int y, double width,
		       Rectangle allocation, int lineBottom) {
		try {
			String elementContent = "";
			Font baseFont;
			if (view instanceof LabelView)
				baseFont = ((LabelView) view).getFont();
			else
				baseFont = ((HTMLDocument) view.getDocument()).getStyleSheet().getFont(view.getAttributes());
			PdfExportWriter.getOwner(exporter).measureWidth(view);
			// Ascent and descent come from the font scaled to page units, so the decoration
			// offsets below are in the same units as x and y.
			Font font = baseFont.deriveFont((float) (baseFont.getSize2D() * PdfExportWriter.getOwner(exporter).scale));
			PdfExportWriter.getOwner(exporter).measureWidth(view);
			FontMetrics metrics = ((HTMLDocument) view.getDocument()).getStyleSheet().getFontMetrics(font);
			int ascent = metrics.getAscent();
			int descent = metrics.getDescent();
			boolean imgNull = false;
			// Callers skip images with a null or zero-size image before calling, so only visible
			// images reach this point.
			if (view instanceof ImageView) {
				if ((int) (((ImageView) view).getImage().getWidth(PdfExportWriter.getOwner(exporter).editor)
					   * PdfExportWriter.getOwner(exporter).scale) == 0
				    || (int) (((ImageView) view).getImage().getHeight(PdfExportWriter.getOwner(exporter).editor)
					      * PdfExportWriter.getOwner(exporter).scale) == 0)
					imgNull = true;
				if (!imgNull)
					((ImageView) view).getImage();
			}
			// The background is drawn only when the child defines background-color itself, not
			// when it is merely resolved from a parent.
			Object bkgAttr = view.getAttributes().getAttribute(CSS.Attribute.BACKGROUND_COLOR);
			if (bkgAttr != null
			    && view.getAttributes().isDefined(CSS.Attribute.BACKGROUND_COLOR)
			    && view.getAttributes().containsAttribute(CSS.Attribute.BACKGROUND_COLOR, bkgAttr)) {
				final Color bkgColor = ((HTMLDocument) view.getDocument()).getStyleSheet()
					.stringToColor(bkgAttr.toString());
				// PDF color operands run from 0 to 1, so each 0–255 component is divided by 255;
				// for example 128 becomes about 0.502.
				double R = bkgColor.getRed() / 255.0;
				double G = bkgColor.getGreen() / 255.0;
				double B = bkgColor.getBlue() / 255.0;
				elementContent = new StringBuffer().append(elementContent).append("").append(R).append(" ")
					.append(G).append(" ").append(B).append(decryptString("")).append(R).append(" ").append(G)
					.append(" ").append(B).append(decryptString("")).toString();
				// The fill rectangle spans from descent below the baseline to ascent above it. For
				// example, y 750, descent 3 and ascent 9 give a rectangle from 747 with height 12.
				elementContent = new StringBuffer().append(elementContent).append(decryptString("")).append(x)
					.append(" ").append(y - descent).append(" ").append(width).append(" ")
					.append(descent + ascent).append(decryptString("")).toString();
			}
			// Setting the element color
			Color c = ((HTMLDocument) view.getElement().getDocument()).getForeground(view.getAttributes());
			if (c == null)
				c = Color.black;
			double R = c.getRed() / 255.0;
			double G = c.getGreen() / 255.0;
			double B = c.getBlue() / 255.0;
			elementContent = new StringBuffer().append(elementContent).append("").append(R).append(" ").append(G)
				.append(" ").append(B).append(decryptString("")).append(R).append(" ").append(G).append(" ")
				.append(B).append(decryptString("")).toString();
			if (StyleConstants.isUnderline(view.getAttributes()))
			{
				elementContent = new StringBuffer().append(elementContent).append(decryptString("")).append(x)
					.append(" ").append(y - 1).append(decryptString("")).append((int) (x + width)).append(" ")
					.append(y - 1).append(decryptString("")).toString();
			}
			boolean textDecorated = false;
			if (view.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION) != null)
				textDecorated = view.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString()
					.equalsIgnoreCase(decryptString(""));
			if (textDecorated)
			{
				elementContent = new StringBuffer().append(elementContent).append(decryptString("")).append(x)
					.append(" ").append(y + ascent - 2).append(decryptString("")).append((int) (x + width))
					.append(" ").append(y + ascent - 2).append(decryptString("")).toString();
			}
			// Strike-through sits near half the ascent with integer division. For example, ascent
			// 9 gives 9 / 2 - 2, which is y + 2.
			boolean textStruck = false;
			if (view.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION) != null)
				textStruck = view.getAttributes().getAttribute(CSS.Attribute.TEXT_DECORATION).toString()
					.equalsIgnoreCase(decryptString(""));
			//Strikethrough
			if (textStruck || StyleConstants.isStrikeThrough(view.getAttributes()))
				elementContent = new StringBuffer().append(elementContent).append(decryptString("")).append(x)
					.append(" ").append(y + ascent / 2 - 2).append(decryptString("")).append((int) (x + width))
					.append(" ").append(y + ascent / 2 - 2).append(decryptString("")).toString();
			elementContent = new StringBuffer().append(elementContent).append("").toString();
			return new StringBuffer().append("").append(elementContent).toString();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Produces the drawing for one child at horizontal position offset. Images and form snapshots
	 * are placed as image objects numbered by imageNumber, then the text position moves past them.
	 * Text is shown with font entryId, the scaled size, a rise and the owner's baselineShift, and
	 * the whole result is prefixed by the foreground color.
	 */
	String elementContent(View elementView, Rectangle allocation, double offset) {
		try {
			Rectangle rectangle = allocation;
			if (rectangle == null)
				rectangle = new Rectangle(0, 0, 0, 0);
			AttributeSet elementAttributes = elementView.getAttributes();
			double size;
			if (elementView instanceof LabelView)
				size = ((LabelView) elementView).getFont().getSize2D();
			else
				size = ((HTMLDocument) elementView.getDocument()).getStyleSheet().getFont(elementAttributes).getSize2D();
			// Size is in page units. For one encoding it is further multiplied by the owner's
			// fontScale once that is known, and a null encoding only triggers a measurement.
			size *= PdfExportWriter.getOwner(exporter).scale;
			if (PdfExportWriter.getOwner(exporter).encoding != null
			    && PdfExportWriter.getOwner(exporter).encoding.equalsIgnoreCase(decryptString(""))) {
				// measuring determines the font scale when it is not known yet
				if (PdfExportWriter.getOwner(exporter).fontScale < 0.0)
					PdfExportWriter.getOwner(exporter).measureWidth(elementView);
				if (PdfExportWriter.getOwner(exporter).fontScale > 0.0)
					size *= PdfExportWriter.getOwner(exporter).fontScale;
			} else if (PdfExportWriter.getOwner(exporter).encoding == null)
				PdfExportWriter.getOwner(exporter).measureWidth(elementView);
			int elementIndex = CssLayoutUtil.indexInParent(elementView);
			// Same top-down to bottom-up flip as in toPdfString, without truncating imageableY,
			// then lowered by the scaled maximum ascent to reach the baseline.
			double adjustedY
				= pageFormat.getImageableHeight()
				  + (-pageFormat.getImageableY()
				     + PdfExportWriter.getOwner(exporter).pageHeight
				     - (pageFormat.getImageableHeight()
					+ rectangle.y * PdfExportWriter.getOwner(exporter).scale));
			Font font;
			if (elementView instanceof LabelView)
				font = ((LabelView) elementView).getFont();
			else
				font = ((HTMLDocument) elementView.getDocument()).getStyleSheet().getFont(elementAttributes);
			FontMetrics fMetrics = ((HTMLDocument) elementView.getDocument()).getStyleSheet().getFontMetrics(font);
			adjustedY -= fMetrics.getMaxAscent() * PdfExportWriter.getOwner(exporter).scale;
			String elementContent = "";
			String text;
			// Floating images are placed at their own rectangle's x, framed ones at offset with
			// their preferred size, and others at offset with their declared width, raised by the
			// maximum ascent so the image sits on the baseline.
			if (elementView instanceof ImageView) {
				((ImageView) elementView).getImage();
				String imageCommand = new StringBuffer().append(elementContent).append(decryptString("")).toString();
				if (CssLayoutUtil.isFloatingImage(elementView))
					imageCommand = new StringBuffer().append(imageCommand).append(decryptString(""))
						.append(elementView.getPreferredSpan(View.X_AXIS) * PdfExportWriter.getOwner(exporter).scale)
						.append(decryptString(""))
						.append(elementView.getPreferredSpan(View.Y_AXIS) * PdfExportWriter.getOwner(exporter).scale)
						.append(" ")
						.append(rectangle.x * PdfExportWriter.getOwner(exporter).scale + pageFormat.getImageableX())
						.append(" ")
						.append(adjustedY - elementView.getPreferredSpan(View.Y_AXIS) * PdfExportWriter.getOwner(exporter).scale)
						.append(decryptString("")).append(imageNumber).append(decryptString("")).toString();
				else if (CssLayoutUtil.isFramed(elementView))
					imageCommand = new StringBuffer().append(imageCommand).append(decryptString(""))
						.append(elementView.getPreferredSpan(View.X_AXIS) * PdfExportWriter.getOwner(exporter).scale)
						.append(decryptString(""))
						.append(elementView.getPreferredSpan(View.Y_AXIS) * PdfExportWriter.getOwner(exporter).scale)
						.append(" ").append(offset).append(" ")
						.append(adjustedY - elementView.getPreferredSpan(View.Y_AXIS) * PdfExportWriter.getOwner(exporter).scale)
						.append(decryptString("")).append(imageNumber).append(decryptString("")).toString();
				else
					imageCommand = new StringBuffer().append(imageCommand).append(decryptString(""))
						.append(((ImageView) elementView).declaredWidth * PdfExportWriter.getOwner(exporter).scale)
						.append(decryptString(""))
						.append(elementView.getPreferredSpan(View.Y_AXIS) * PdfExportWriter.getOwner(exporter).scale)
						.append(" ").append(offset).append(" ")
						.append(adjustedY - elementView.getPreferredSpan(View.Y_AXIS) * PdfExportWriter.getOwner(exporter).scale
							+ fMetrics.getMaxAscent() * PdfExportWriter.getOwner(exporter).scale)
						.append(decryptString("")).append(imageNumber).append(decryptString("")).toString();
				// After an image the text position moves right by its scaled declared width. For
				// example, offset 91 and width 100 at scale 0.5 give 141.
				elementContent = new StringBuffer().append(imageCommand).append(decryptString(""))
					.append(offset + ((ImageView) elementView).declaredWidth * PdfExportWriter.getOwner(exporter).scale)
					.append(" ").append(adjustedY).append(decryptString("")).toString();
				text = "";
			} else if (elementView instanceof HtmlFormView && ((HtmlFormView) elementView).createSnapshot() != null) {
				// The form snapshot's size in the editor as observer, scaled, gives both the
				// placement box and the advance afterward.
				Image formImage = ((HtmlFormView) elementView).createSnapshot();
				String formCommand = new StringBuffer().append(elementContent).append(decryptString("")).toString();
				formCommand = new StringBuffer().append(formCommand).append(decryptString(""))
					.append(formImage.getWidth(PdfExportWriter.getOwner(exporter).editor) * PdfExportWriter.getOwner(exporter).scale)
					.append(decryptString(""))
					.append(formImage.getHeight(PdfExportWriter.getOwner(exporter).editor) * PdfExportWriter.getOwner(exporter).scale)
					.append(" ").append(offset).append(" ")
					.append(adjustedY - formImage.getHeight(PdfExportWriter.getOwner(exporter).editor) * PdfExportWriter.getOwner(exporter).scale
						+ fMetrics.getMaxAscent() * PdfExportWriter.getOwner(exporter).scale)
					.append(decryptString("")).append(imageNumber).append(decryptString("")).toString();
				elementContent = new StringBuffer().append(formCommand).append(decryptString(""))
					.append(offset + formImage.getWidth(PdfExportWriter.getOwner(exporter).editor) * PdfExportWriter.getOwner(exporter).scale)
					.append(" ").append(adjustedY).append(decryptString("")).toString();
				text = "";
			} else {
				// Text is encoded through ExportConfig.encodeElement for the whole element, and
				// that element is remembered in currentElement.
				text = ExportConfig.encodeElement(PdfExportWriter.getOwner(exporter), elementView.getElement(), elementView);
				currentElement = elementView.getElement();
				if (elementIndex > 0)
					PdfExportWriter.getOwner(exporter).measureWidth(elementView.getParent().getView(elementIndex - 1));
				boolean raised = false;
				// Either of two vertical-align values raises text by 3; subscript lowers it by 3
				// and wins when both apply.
				if (elementAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN) != null)
					raised = elementAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString()
						.equalsIgnoreCase(decryptString(""))
						|| elementAttributes.getAttribute(CSS.Attribute.VERTICAL_ALIGN).toString()
						.equalsIgnoreCase(decryptString(""));
				boolean subscript = StyleConstants.isSubscript(elementAttributes);
				int superscript = 0;
				if (raised)
					superscript = 3;
				if (subscript)
					superscript = -3;
				// For this encoding the shift always ends as -0.03 × size, whatever the font
				// family; for example size 6 gives -0.18. Other encodings keep whatever shift the
				// owner already holds.
				if (PdfExportWriter.getOwner(exporter).encoding != null
				    && PdfExportWriter.getOwner(exporter).encoding.equalsIgnoreCase(decryptString("")))
				{
					if (font.getFamily().equalsIgnoreCase(decryptString(""))
					    || font.getFamily().equalsIgnoreCase(decryptString("")))
					{
						PdfExportWriter.getOwner(exporter).baselineShift = -0.03;
						PdfExportWriter.getOwner(exporter).baselineShift = PdfExportWriter.getOwner(exporter).baselineShift * size;
					}
					else
						PdfExportWriter.getOwner(exporter).baselineShift = 0.0;
					PdfExportWriter.getOwner(exporter).baselineShift = -0.03;
					PdfExportWriter.getOwner(exporter).baselineShift = PdfExportWriter.getOwner(exporter).baselineShift * size;
				}
				// Builds the text operators: font entryId at the scaled size, the rise, the
				// baseline shift, then the encoded text.
				elementContent = new StringBuffer().append(decryptString("")).append(entryId).append(" ").append(size)
					.append(decryptString("")).append(superscript).append(decryptString(""))
					.append(PdfExportWriter.getOwner(exporter).baselineShift).append(decryptString("")).append("")
					.append(text).append(decryptString("")).append("").toString();
				if (StyleConstants.isUnderline(elementAttributes))
				{
					String underlineText = "";
					for (int i = 0; i < text.length(); i++)
						underlineText = new StringBuffer().append(underlineText).append("").toString();
				}
				// The text has already been placed inside elementContent, so it is cleared to keep
				// the color prefix below from writing it a second time.
				text = "";
			}
			// The foreground color is set as both fill and stroke before the content, falling back
			// to black.
			Color c = ((HTMLDocument) elementView.getElement().getDocument()).getForeground(elementAttributes);
			if (c == null)
				c = Color.black;
			double R = c.getRed() / 255.0;
			double G = c.getGreen() / 255.0;
			double B = c.getBlue() / 255.0;
			String colored = new StringBuffer().append(text).append("").append(R).append(" ").append(G).append(" ")
				.append(B).append(decryptString("")).append(R).append(" ").append(G).append(" ").append(B)
				.append(decryptString("")).toString();
			colored = new StringBuffer().append(colored).append(elementContent).toString();
			return new StringBuffer().append("").append(colored).toString();
		} catch (Throwable throwable) {
			throwable.printStackTrace();
			return "";
		}
	}
	
    /**
     * Each character is XORed with one of five key characters, chosen by its index modulo 5.
     * Applying the method to its own output gives back the input, and empty input gives an empty
     * string.
     */
    private static String decryptString(String encoded) 
    {
	final char[] chars = encoded.toCharArray();
	for (int i = 0; i < chars.length; i++)
		chars[i] ^= (i % 5 == 0) ? '?'
		    : (i % 5 == 1) ? '7'
			: (i % 5 == 2) ? 'u'
			    : (i % 5 == 3) ? 'R' : 'L';
	return new String(chars);
    }
}
