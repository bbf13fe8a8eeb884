package obnotia.administration.pdfexport;

import obnotia.administration.editors.pdfexport.PDFExportSystem;

class PDFExportTask implements Runnable
{
	private final PDFExportSystem exporter;

	PDFExportTask( PDFExportSystem exporter )
	{
		this.exporter = exporter;
	}

	public void run()
	{
		exporter.export_();
	}
}
