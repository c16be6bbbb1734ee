/*
 * Converts a java.util.Date into java.sql.Date or java.sql.Time by copying its millisecond
 * timestamp, and returns null for a null input.
 */
package pe.gob.pelmerio.helper;

import java.sql.Date;
import java.sql.Time;

public class DataTypeHelper {

    public static Date convertirFechaParaSQL(java.util.Date fecha) {
        if (fecha == null) {
            return null;
        }

        return new java.sql.Date(fecha.getTime());
    }

    public static Time convertirFechaHoraParaSQL(java.util.Date fecha) {
        if (fecha == null) {
            return null;
        }

        return new java.sql.Time(fecha.getTime());
    }
}
