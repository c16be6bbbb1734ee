/*
 * Sets up an in-memory H2 database published under JNDI, creates table solicitud, then in one
 * transaction hands each command-line file to FileHelper.solicitarServicioOCR and inserts the
 * generated name with today's date. Any failure logs the error, rolls back every insert and ends
 * the run. After the commit it asks for each recorded name's PDF, skips names whose output is not
 * ready, saves the PDF under PATH_FILES and prints the path of a protected copy.
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.InitialContext;

import org.apache.log4j.Logger;
import org.h2.jdbcx.JdbcDataSource;

import pe.gob.pelmerio.helper.DBHelper;
import pe.gob.pelmerio.helper.DataTypeHelper;
import pe.gob.pelmerio.helper.FileHelper;
import pe.gob.pelmerio.helper.LogHelper;

/**
 * Hands each file over for PDF / OCR, records it in one transaction, and secures the PDFs
 * that are already there.
 */
public class Ejemplo {

    protected static Logger logger = Logger.getLogger(Ejemplo.class);

    public static void main(String[] args) throws Exception {
        // The application server's part: an H2 DataSource published by JNDI (simple-jndi).
        System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
        // Shared mode lets contexts created later, such as the lookup DBHelper makes for
        // jdbc/pelmerio, see the binding made here.
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        JdbcDataSource ds = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes, so the
        // table survives the cleanup below.
        ds.setURL("jdbc:h2:mem:ejemplo;DB_CLOSE_DELAY=-1");
        InitialContext ic = new InitialContext();
        ic.createSubcontext("jdbc");
        ic.bind("jdbc/pelmerio", ds);

        DBHelper db = new DBHelper("jdbc/pelmerio");
        Connection conn = db.getConnection();
        conn.createStatement().execute("CREATE TABLE solicitud (nombre VARCHAR(200), fecha DATE)");
        db.cleanup(conn);

        List<String> nombres = new ArrayList<>();
        conn = db.getConnectionAsTransaction();
        try {
            PreparedStatement ps = conn.prepareStatement("INSERT INTO solicitud (nombre, fecha) VALUES (?, ?)");
            for (String archivo : args) {
                // The generated unique name is recorded, not the input path.
                String nombre = FileHelper.solicitarServicioOCR(archivo, Files.readAllBytes(Paths.get(archivo)));
                ps.setString(1, nombre);
                ps.setDate(2, DataTypeHelper.convertirFechaParaSQL(new Date()));
                ps.executeUpdate();
                nombres.add(nombre);
            }
            db.commit(conn);
        } catch (Exception e) {
            LogHelper.obtenerLogCompleto(logger, "Ejemplo", e);
            db.rollback(conn);
            // Returning here also skips the PDF loop, since no rows were kept.
            return;
        }

        for (String nombre : nombres) {
            // Null means the output is not there yet; a returned PDF is taken out of the service
            // folders, so it is written back below.
            byte[] pdf = FileHelper.verificarServicioOCR(nombre);
            if (pdf == null) {
                System.out.println("En espera del servicio OCR: " + nombre);
                continue;
            }
            // For example, "informe_5.docx" becomes PATH_FILES + "informe_5.pdf".
            String archivoPdf = FileHelper.PATH_FILES + nombre.substring(0, nombre.lastIndexOf(".")) + ".pdf";
            FileHelper.guardarArchivo(archivoPdf, pdf);
            System.out.println("PDF seguro: " + FileHelper.applySecurePDF(archivoPdf));
        }
    }
}
