/*
 * Builds a fixed four-row sheet in memory with POI's .xls model, choosing each cell's setter by
 * the Java type of its value. The workbook is then serialised to bytes and saved through
 * FileHelper.guardarArchivo. HelperTest reads the file back to check rows and cell types.
 */
package pe.gob.pelmerio.helper;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Builds Excel (.xls) reports with Apache POI.
 */
public class MsExcelHelper {

    protected static org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(MsExcelHelper.class);

    /**
     * Writes a sample report with text, number and date cells to PATH_FILES + "reporte.xls".
     * A failure is logged, not thrown.
     */
    public void testGenerarReporte() {
        String fileName = FileHelper.PATH_FILES + "reporte.xls";
        // Row 0 holds header strings; each later row is String, Integer, Date, the order the type
        // checks below expect.
        Object[][] filas = {
            {"Documento", "Paginas", "Fecha"},
            {"Resolucion 001", 3, new GregorianCalendar(2026, Calendar.JANUARY, 15).getTime()},
            {"Oficio 045", 1, new GregorianCalendar(2026, Calendar.MARCH, 2).getTime()},
            {"Informe 112", 12, new GregorianCalendar(2026, Calendar.JUNE, 30).getTime()}
        };
        try (HSSFWorkbook libro = new HSSFWorkbook()) {
            HSSFSheet hoja = libro.createSheet("Reporte");
            // A single style is created once and reused, instead of adding a new style to the
            // workbook for every date cell.
            HSSFCellStyle estiloFecha = libro.createCellStyle();
            estiloFecha.setDataFormat(libro.createDataFormat().getFormat("dd/mm/yyyy"));
            for (int i = 0; i < filas.length; i++) {
                HSSFRow fila = hoja.createRow(i);
                for (int j = 0; j < filas[i].length; j++) {
                    Object valor = filas[i][j];
                    HSSFCell celda = fila.createCell(j);
                    if (valor instanceof Integer) {
                        // The Integer is widened to a double, since Excel stores all numbers that
                        // way.
                        celda.setCellValue((Integer) valor);
                    } else if (valor instanceof java.util.Date) {
                        celda.setCellValue((java.util.Date) valor);
                        // Without this format the date would show as a plain serial number.
                        celda.setCellStyle(estiloFecha);
                    } else {
                        // Any type other than Integer or Date is cast to String, so another type
                        // throws ClassCastException, which the catch below logs.
                        celda.setCellValue((String) valor);
                    }
                }
            }
            ByteArrayOutputStream salida = new ByteArrayOutputStream();
            libro.write(salida);
            // The success line is logged only when the save reports true.
            if (FileHelper.guardarArchivo(fileName, salida.toByteArray())) {
                logger.info("MsExcelHelper.testGenerarReporte: reporte generado = " + fileName);
            }
        } catch (Exception e) {
            logger.error("MsExcelHelper.testGenerarReporte: " + fileName + " | ERROR: " + e.getMessage());
        }
    }
}
