/*
 * Wraps an ExportConfig so that its export call can run as a Runnable on another thread or
 * executor.
 */
package obnotia.administration.pdfexport;

import obnotia.administration.renderers.pdfexport.ExportConfig;

public class PDFExportTask implements Runnable
{
	private final ExportConfig exporter;

	public PDFExportTask( ExportConfig exporter )
	{
		this.exporter = exporter;
	}

	public void run()
	{
		exporter.export();
	}
}
