/*
 * Writes an exception's message and full stack trace as one debug entry on the given logger,
 * prefixed by the component name.
 */
package pe.gob.pelmerio.helper;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public class LogHelper {

    public static void obtenerLogCompleto(Logger log, String componente, Exception ex) {
        try {
		    StringWriter errors = new StringWriter();
		    ex.printStackTrace(new PrintWriter(errors));
		    log.debug(componente + " *** ERROR *** " + ex.getMessage() + " |\n| " + errors.toString());
        }
        catch(Exception exAny) {
            log.debug(componente + " *** ERROR *** " + exAny.getMessage() + " |\n| " + "ERROR AL OBTENER LOG COMPLETO");
        }
    }
}
