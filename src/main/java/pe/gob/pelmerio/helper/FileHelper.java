/*
 * Saves, reads and deletes local files, and runs a two-step exchange with a folder-based OCR
 * service. solicitarServicioOCR stores an upload under a generated unique name. A later
 * verificarServicioOCR call with that name looks for the matching .pdf, returns its bytes and
 * deletes it. applySecurePDF writes an encrypted copy of a PDF. I/O errors are logged and reported
 * as false or null rather than thrown.
 */
package pe.gob.pelmerio.helper;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.UUID;

import org.apache.log4j.Logger;

public class FileHelper {

    protected static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(FileHelper.class);
    public static final String PATH_FILES = "C:/temporal/";
    public static final String PATH_OCR_IN = "O:/in/";
    public static final String PATH_OCR_OUT = "O:/out/";

    /**
     * Returns true only once the whole array is written and the stream is closed. Any exception,
     * including one from a null array, is logged and yields false. An existing file at the path is
     * overwritten.
     */
    public static boolean guardarArchivo(String fileName, byte[] archivoFisico) {
        FileOutputStream streamSalida = null;
        File file = null;
        try {
            file = new File(fileName);
            streamSalida = new FileOutputStream(file);
            streamSalida.write(archivoFisico);
            streamSalida.flush();
            streamSalida.close();
            return true;
        } catch (FileNotFoundException e) {
            logger.error("FileHelper.guardarArchivo.FileNotFoundException: " + fileName + " | ERROR: " +
                    e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            logger.error("FileHelper.guardarArchivo.IOException: " + fileName + " | ERROR: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            logger.error("FileHelper.guardarArchivo: " + fileName + " | ERROR: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. Returns null for a
     * missing file (not logged) or on any other error (logged), and closes the stream in every
     * case.
     */
    public static byte[] leerArchivo(String fileName) {
        byte[] bytes = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(fileName);
            bytes = new byte[input.available()];
            input.read(bytes);
        } catch (FileNotFoundException e) {
            bytes = null;
        } catch (Exception e) {
            bytes = null;
            logger.error("FileHelper.leerArchivo: " + fileName + " | ERROR: " + e.getMessage());
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                logger.error("FileHelper.leerArchivo: " + fileName + " | ERROR: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return bytes;
    }


    /**
     * The boolean result of delete is ignored, so a delete that does not happen goes unreported.
     */
    public static void eliminarArchivo(String fileName) {
        try {
            File file = new File(fileName);
            if (file != null) {
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            logger.error("FileHelper.eliminarArchivo: " + fileName + " | ERROR: " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Example: "docs/Mi informe.v2.doc" gives the base "Mi informe.v2.doc" with its last dot at
     * 13. Underscoring dots and spaces and cutting at 13 gives "Mi_informe_v2", so the result is
     * "Mi_informe_v2_<signed high UUID bits>.doc". A name without a dot makes substring(0, -1)
     * throw.
     */
    public static String generarNombreArchivo(String nombreArchivo) {

        nombreArchivo = obtenerNombreBase(nombreArchivo);
        int indicePunto = nombreArchivo.lastIndexOf(".");

        return nombreArchivo.replace('.', '_').replace(' ', '_').substring(0, indicePunto) + "_" +
                UUID.randomUUID().getMostSignificantBits() +
                nombreArchivo.substring(indicePunto);
    }

    /**
     * Handles both '/' and '\\' separators. When neither is present, pos is -1 and the whole name
     * is returned.
     */
    private static String obtenerNombreBase(String nombre) {
        int pos = Math.max(nombre.lastIndexOf('/'), nombre.lastIndexOf('\\'));
        return nombre.substring(pos + 1);
    }


    /**
     * The extension test ignores case. Word files are saved to the working folder and passed to
     * MsWordHelper, PDFs go only to the working folder, and other types, such as "scan.JPG", go to
     * the OCR input folder. A name without a dot throws at the extension substring.
     */
    public static String solicitarServicioOCR(String fileName, byte[] file) {

        fileName = obtenerNombreBase(fileName);
        int indicePunto = fileName.lastIndexOf(".");
        String ext = fileName.substring(indicePunto);
        String newFileName = generarNombreArchivo(fileName);

        if (ext.toUpperCase().equals(".DOC") || ext.toUpperCase().equals(".DOCX")) {
            guardarArchivo(PATH_FILES + newFileName, file);
            MsWordHelper helper = new MsWordHelper();
            helper.openAndSaveToPDF(PATH_FILES + newFileName);
        } else if (ext.toUpperCase().equals(".PDF")) {
            guardarArchivo(PATH_FILES + newFileName, file);
        } else {
            guardarArchivo(PATH_OCR_IN + newFileName, file);
        }
        return newFileName;
    }


    /**
     * Swaps the extension for .pdf and searches three places in turn: the working folder, the
     * exact name in the OCR output folder, then any .pdf there whose name ends with that name,
     * ignoring case ("X_abc.pdf" matches "abc.pdf"). The file found first is deleted after
     * reading, so a repeat call returns null.
     */
    public static byte[] verificarServicioOCR(String fileName) {

        fileName = obtenerNombreBase(fileName);
        int indicePunto = fileName.lastIndexOf(".");
        String newFileName = fileName.substring(0, indicePunto) + ".pdf";

        byte[] file = FileHelper.leerArchivo(PATH_FILES + newFileName);
        if (file != null) {
            logger.info("Verificar Servicio OCR: Archivo ENCONTRADO = " + PATH_FILES + newFileName);
            FileHelper.eliminarArchivo(PATH_FILES + newFileName);
        } else {

            file = FileHelper.leerArchivo(PATH_OCR_OUT + newFileName);

            if (file == null) {
                File f = new File(PATH_OCR_OUT);
                File[] matchingFiles =
                        f.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String name) {
                                return name.toUpperCase().endsWith(".PDF");
                            }
                        });
                String encontrado = null;
                // A null listing skips the loop, and the first match wins.
                for (int i = 0; matchingFiles != null && i < matchingFiles.length; i++) {
                    String filename = matchingFiles[i].getName();
                    if (filename.toUpperCase().endsWith(newFileName.toUpperCase())) {
                        file = FileHelper.leerArchivo(PATH_OCR_OUT + filename);
                        encontrado = filename;
                        logger.info("Verificar Servicio OCR: Archivo ENCONTRADO = " + PATH_OCR_OUT +
                                filename);
                        break;
                    }
                }
                if (file != null) {
                    FileHelper.eliminarArchivo(PATH_OCR_OUT + encontrado);
                }
            } else {
                logger.info("Verificar Servicio OCR: Archivo ENCONTRADO = " + PATH_OCR_OUT + newFileName);
                FileHelper.eliminarArchivo(PATH_OCR_OUT + newFileName);
            }
        }

        // The miss is logged with the working-folder path even though the OCR output folder was
        // also searched.
        if (file == null) {
            logger.info("Verificar Servicio OCR: Archivo NO ENCONTRADO = " + PATH_FILES + newFileName);
        }

        return file;
    }


	public static String applySecurePDF(String filename)
    {
    	String logLinea = "";
    	PdfReader reader = null;
    	FileOutputStream salida = null;
        // Computed before the try block, so a name without a dot throws here instead of returning
        // null. For example, "reporte.final.pdf" becomes "reporte.final_secure.pdf" in the same
        // folder.
        String pdfFile = filename.substring(0, filename.lastIndexOf(".")) + "_secure.pdf";
        try{
	        // logLinea is advanced after each step so the error log names the last step reached
	        // before a failure.
	        logLinea = "Inicio";
	     	reader = new PdfReader(filename);
	        logLinea = "Reader";
	        salida = new FileOutputStream(pdfFile);
	        PdfStamper stamper = new PdfStamper(reader, salida);
	        logLinea = "Stamper";
	        // no user password; everything but copying is allowed
	        stamper.setEncryption(null, "OWNER_PASSWORD".getBytes(),
	                PdfWriter.ALLOW_PRINTING | PdfWriter.ALLOW_MODIFY_CONTENTS | PdfWriter.ALLOW_MODIFY_ANNOTATIONS |
	                PdfWriter.ALLOW_FILL_IN | PdfWriter.ALLOW_SCREENREADERS | PdfWriter.ALLOW_ASSEMBLY,
	                PdfWriter.ENCRYPTION_AES_128 | PdfWriter.DO_NOT_ENCRYPT_METADATA);
	        logLinea = "Encryption";
	        stamper.close();
	     	logLinea = "Cerrar";
	        return pdfFile;
        }
        catch (Exception e)
        {
            logger.error("Error al aplicar seguridad al PDF ==> " + filename + ". Accion==> " + logLinea + ". Descripci\u00f3n del error==>" + e.getMessage());
        }
        finally
        {
            // Runs on both the success path and the failure path. A close error is only logged,
            // and the path or null already chosen is still returned.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (salida != null) {
                    salida.close();
                }
            } catch (Exception e) {
                logger.error("FileHelper.applySecurePDF: " + filename + " | ERROR: " + e.getMessage());
            }
        }
		return null;
	}
}
