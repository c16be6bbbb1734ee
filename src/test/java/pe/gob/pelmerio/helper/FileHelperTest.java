/*
 * Tests FileHelper's file store and OCR hand-off on real folders under PATH_FILES, PATH_OCR_IN and
 * PATH_OCR_OUT, which the class setup creates. The pdf helper builds a one-paragraph PDF in memory
 * to use as input. The tests check how files are routed by type: PDFs are kept in PATH_FILES,
 * images wait in PATH_OCR_IN until an output PDF appears in PATH_OCR_OUT, and Word files are
 * converted at once. They also cover saving, reading and deleting files, unique names, and
 * password protection of an existing PDF.
 */
package pe.gob.pelmerio.helper;

import static org.junit.Assert.*;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.BeforeClass;
import org.junit.Test;

public class FileHelperTest {

    @BeforeClass
    public static void crearCarpetas() {
        new File(FileHelper.PATH_FILES).mkdirs();
        new File(FileHelper.PATH_OCR_IN).mkdirs();
        new File(FileHelper.PATH_OCR_OUT).mkdirs();
    }

    static byte[] pdf(String texto) throws Exception {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, salida);
        document.open();
        document.add(new Paragraph(texto));
        document.close();
        return salida.toByteArray();
    }

    @Test
    public void guardaLeeYEliminaArchivo() {
        String nombre = FileHelper.PATH_FILES + "prueba.txt";
        assertTrue(FileHelper.guardarArchivo(nombre, "hola".getBytes()));
        assertArrayEquals("hola".getBytes(), FileHelper.leerArchivo(nombre));
        FileHelper.eliminarArchivo(nombre);
        // Reading a missing file gives null, not an exception.
        assertNull(FileHelper.leerArchivo(nombre));
    }

    @Test
    public void generaNombreUnicoSinRuta() {
        String nombre = FileHelper.generarNombreArchivo("C:\\docs\\mi informe.v2.pdf");
        // The folder is dropped, spaces and inner dots become underscores, and a number that may
        // be negative goes before the kept extension; two calls with the same input must differ.
        assertTrue(nombre, nombre.matches("mi_informe_v2_-?\\d+\\.pdf"));
        assertNotEquals(nombre, FileHelper.generarNombreArchivo("C:\\docs\\mi informe.v2.pdf"));
    }

    @Test
    public void entregaPdfYImagenYRecogePdf() throws Exception {
        byte[] pdf = pdf("original");
        String nombrePdf = FileHelper.solicitarServicioOCR("/docs/original.pdf", pdf);
        assertArrayEquals(pdf, FileHelper.leerArchivo(FileHelper.PATH_FILES + nombrePdf));
        assertArrayEquals(pdf, FileHelper.verificarServicioOCR(nombrePdf));
        // Picking up the PDF also removes it from PATH_FILES.
        assertNull(FileHelper.leerArchivo(FileHelper.PATH_FILES + nombrePdf));

        String nombreImagen = FileHelper.solicitarServicioOCR("foto.PNG", new byte[] {1, 2});
        assertNotNull(FileHelper.leerArchivo(FileHelper.PATH_OCR_IN + nombreImagen));
        // An image gives null until the service output exists.
        assertNull(FileHelper.verificarServicioOCR(nombreImagen));

        String base = nombreImagen.substring(0, nombreImagen.lastIndexOf("."));
        // Stands in for the OCR service writing base + ".pdf" to the output folder.
        FileHelper.guardarArchivo(FileHelper.PATH_OCR_OUT + base + ".pdf", pdf);
        assertArrayEquals(pdf, FileHelper.verificarServicioOCR(nombreImagen));
        // Picking up the output deletes it from PATH_OCR_OUT.
        assertNull(FileHelper.leerArchivo(FileHelper.PATH_OCR_OUT + base + ".pdf"));

        String otra = FileHelper.solicitarServicioOCR("scan.tif", new byte[] {3});
        // An output named "ocr_" + base + ".PDF", in upper case, must be accepted too.
        String salida = FileHelper.PATH_OCR_OUT + "ocr_" + otra.replace(".tif", ".PDF");
        FileHelper.guardarArchivo(salida, pdf);
        assertArrayEquals(pdf, FileHelper.verificarServicioOCR(otra));
        assertNull(FileHelper.leerArchivo(salida));
    }

    @Test
    public void convierteWordEnPdf() throws Exception {
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (XWPFDocument documento = new XWPFDocument()) {
            documento.createParagraph().createRun().setText("Primer parrafo");
            documento.createParagraph().createRun().setText("Segundo parrafo");
            documento.write(docx);
        }
        String nombre = FileHelper.solicitarServicioOCR("carta.docx", docx.toByteArray());
        // Reads page 1 of the PDF converted from the .docx.
        String texto = PdfTextExtractor.getTextFromPage(new PdfReader(FileHelper.verificarServicioOCR(nombre)), 1);
        assertTrue(texto, texto.contains("Primer parrafo") && texto.contains("Segundo parrafo"));

        String roto = FileHelper.solicitarServicioOCR("roto.docx", "no es Word".getBytes());
        // Content that is not Word gives null instead of an exception.
        assertNull(FileHelper.verificarServicioOCR(roto));
    }

    @Test
    public void aseguraPdf() throws Exception {
        String nombre = FileHelper.PATH_FILES + "abierto.pdf";
        FileHelper.guardarArchivo(nombre, pdf("secreto"));
        String seguro = FileHelper.applySecurePDF(nombre);
        // The protected copy inserts "_secure" before ".pdf".
        assertEquals(FileHelper.PATH_FILES + "abierto_secure.pdf", seguro);

        PdfReader sinClave = new PdfReader(seguro);
        assertTrue(sinClave.isEncrypted());
        // Without a password the file opens, but only with limited permissions.
        assertFalse(sinClave.isOpenedWithFullPermissions());
        PdfReader conClave = new PdfReader(seguro, "OWNER_PASSWORD".getBytes());
        assertTrue(conClave.isOpenedWithFullPermissions());
        // Every bit of the mask 3884 must be granted, while ALLOW_COPY must not be.
        assertEquals(3884, conClave.getPermissions() & 3884);
        assertEquals(0, conClave.getPermissions() & PdfWriter.ALLOW_COPY);

        // A missing input gives null.
        assertNull(FileHelper.applySecurePDF(FileHelper.PATH_FILES + "no_existe.pdf"));
    }
}
