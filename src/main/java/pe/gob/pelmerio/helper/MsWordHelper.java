/*
 * Pulls the plain text out of a .doc or .docx with POI's ExtractorFactory and writes each line as
 * an iText paragraph into an in-memory PDF. It then saves that PDF next to the source with the
 * extension swapped. Only text carries over, not layout or images.
 */
package pe.gob.pelmerio.helper;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.poi.extractor.ExtractorFactory;
import org.apache.poi.extractor.POITextExtractor;

/**
 * Turns a Word document (.doc or .docx) into a PDF holding its text, without Microsoft Word.
 */
public class MsWordHelper {

    protected static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(MsWordHelper.class);

    /**
     * Writes the document's text, one paragraph per line, to the same path with a .pdf extension.
     * A failure is logged and leaves no PDF.
     */
    public void openAndSaveToPDF(String fileName) {
        // "/x/carta.docx" becomes "/x/carta.pdf"; a name with no dot makes substring throw here,
        // outside the try, so the caller gets that exception.
        String pdfFile = fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf";
        try (POITextExtractor extractor = ExtractorFactory.createExtractor(new File(fileName))) {
            ByteArrayOutputStream salida = new ByteArrayOutputStream();
            Document document = new Document();
            PdfWriter.getInstance(document, salida);
            document.open();
            // Splits on \n or \r\n; an empty line becomes an empty paragraph.
            for (String linea : extractor.getText().split("\\r?\\n")) {
                document.add(new Paragraph(linea));
            }
            document.close();
            // Saved only after close, because iText finishes the PDF on close.
            FileHelper.guardarArchivo(pdfFile, salida.toByteArray());
        } catch (Exception e) {
            logger.error("MsWordHelper.openAndSaveToPDF: " + fileName + " | ERROR: " + e.getMessage());
        }
    }
}
