/*
 * Checks the small helpers. DataTypeHelper keeps the exact millisecond value when wrapping a Date
 * for SQL and passes null through. LogHelper writes a DEBUG entry with the component, an error
 * marker and the message, followed by stack frames. The sample report from MsExcelHelper reads
 * back with the expected rows and cell types.
 */
package pe.gob.pelmerio.helper;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.SimpleLayout;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.junit.Test;

public class HelperTest {

    @Test
    public void convierteFechasParaSql() {
        // The 123 ms fraction shows that neither conversion cuts the value down to the day.
        Date fecha = new Date(1767225600123L);
        assertEquals(fecha.getTime(), DataTypeHelper.convertirFechaParaSQL(fecha).getTime());
        assertEquals(fecha.getTime(), DataTypeHelper.convertirFechaHoraParaSQL(fecha).getTime());
        assertNull(DataTypeHelper.convertirFechaParaSQL(null));
        assertNull(DataTypeHelper.convertirFechaHoraParaSQL(null));
    }

    @Test
    public void registraLogCompleto() {
        java.io.StringWriter salida = new java.io.StringWriter();
        Logger log = Logger.getLogger("HelperTest.log");
        log.setLevel(Level.DEBUG);
        // SimpleLayout writes "LEVEL - message", which the startsWith check below relies on.
        log.addAppender(new WriterAppender(new SimpleLayout(), salida));
        LogHelper.obtenerLogCompleto(log, "Componente", new IllegalStateException("fallo"));
        String texto = salida.toString();
        assertTrue(texto, texto.startsWith("DEBUG - Componente *** ERROR *** fallo"));
        // The stack trace must reach the log, down to this test method's frame.
        assertTrue(texto, texto.contains("at pe.gob.pelmerio.helper.HelperTest.registraLogCompleto"));
    }

    @Test
    public void generaReporteExcel() throws Exception {
        // The report method logs failures instead of throwing, so a failed save would only show as
        // the read below failing.
        new File(FileHelper.PATH_FILES).mkdirs();
        new MsExcelHelper().testGenerarReporte();
        try (HSSFWorkbook libro = new HSSFWorkbook(new FileInputStream(FileHelper.PATH_FILES + "reporte.xls"))) {
            HSSFSheet hoja = libro.getSheetAt(0);
            assertEquals("Documento", hoja.getRow(0).getCell(0).getStringCellValue());
            // One header row plus three data rows.
            assertEquals(4, hoja.getPhysicalNumberOfRows());
            for (int i = 1; i < 4; i++) {
                assertEquals(CellType.STRING, hoja.getRow(i).getCell(0).getCellType());
                assertTrue(hoja.getRow(i).getCell(1).getNumericCellValue() > 0);
                assertTrue(DateUtil.isCellDateFormatted(hoja.getRow(i).getCell(2)));
            }
        }
    }
}
