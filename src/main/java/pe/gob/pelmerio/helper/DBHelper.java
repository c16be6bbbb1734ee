/*
 * Hands out JDBC connections, either from a DataSource looked up by JNDI name or from
 * DriverManager when the static test flag is set, and closes JDBC resources. A caller uses
 * getConnection for single statements, or getConnectionAsTransaction for a unit of work that ends
 * with commit or rollback. Both commit and rollback turn auto-commit back on and close the
 * connection. After the first successful lookup, the DataSource is cached per instance. Lookup and
 * connection failures are rethrown as plain Exception with a Spanish message that includes the
 * JNDI name.
 */
package pe.gob.pelmerio.helper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class DBHelper {

    /**
     * Stays null until the first non-test getConnection call, and is then reused, so the JNDI
     * lookup runs once per instance.
     */
    private DataSource dsPelmerio = null;
    /**
     * Because it is static, setting it switches every DBHelper in the JVM to DriverManager with
     * CONNECTION_STRING and skips JNDI.
     */
    public static boolean TEST = false;
    private String dataSouceJNDI;
    public static String CONNECTION_STRING = "";


    public DBHelper(String dataSouceJNDI) {
        this.dataSouceJNDI = dataSouceJNDI;
    }

    /**
     * Even when commit throws, the finally block restores auto-commit and closes the connection,
     * so the connection cannot be used after this call.
     */
    public void commit(Connection conn) throws Exception {
        try {
            conn.commit();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            conn.setAutoCommit(true);
            conn.close();
        }
    }

    /**
     * Follows the same closing rule as commit: the connection is closed whether or not the
     * rollback succeeds.
     */
    public void rollback(Connection conn) throws Exception {
        try {
            conn.rollback();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            conn.setAutoCommit(true);
            conn.close();
        }
    }

    public Connection getConnectionAsTransaction() throws Exception {
        Connection conn = getConnection();
        conn.setAutoCommit(false);
        return conn;
    }

    public Connection getConnection() throws Exception {
        try {


            // In test mode, each call opens a fresh DriverManager connection and never touches
            // dsPelmerio.
            if (DBHelper.TEST)
            {
                return DriverManager.getConnection(CONNECTION_STRING);
            }

            if (dsPelmerio == null) {
                InitialContext ic = new InitialContext();
                dsPelmerio = (DataSource) ic.lookup(dataSouceJNDI);
            }

            return dsPelmerio.getConnection();

        } catch (NamingException ex) {
            throw new Exception("Ha ocurrido un problema tratando de ubicar el datasource " + dataSouceJNDI + ": " +
                    ex);
        } catch (SQLException ex) {
            throw new Exception("Ha ocurrido un error al tratar de obtener una conexi\u00f3n desde el datasource  " +
                    dataSouceJNDI + ": " + ex);
        }
    }

    /**
     * Closes the result set, then the statement, then the connection, skipping nulls. The first
     * close that fails throws, and the later closes are not attempted.
     */
    public void cleanup(Connection con, Statement stm, ResultSet rs) throws Exception {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException sqe) {
            throw new Exception("Ha ocurrido un error cerrando el result set:" + sqe.getMessage());
        }

        try {
            if (stm != null) {
                stm.close();
            }
        } catch (SQLException sqe) {
            throw new Exception("Ha ocurrido un error cerrando el statement:" + sqe.getMessage());
        }
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException sqe) {
            throw new Exception("Ha ocurrido un error cerrando cerrando la conexi\u00f3n con la base de datos:" +
                    sqe.getMessage());
        }
    }

    public void cleanup(ResultSet rs) throws Exception {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (SQLException sqe) {
            throw new Exception("Ha ocurrido un error cerrando el result set:" + sqe.getMessage());
        }
    }

    public void cleanup(Statement stm) throws Exception {
        try {
            if (stm != null) {
                stm.close();
            }
        } catch (SQLException sqe) {
            throw new Exception("Ha ocurrido un error cerrando el statement:" + sqe.getMessage());
        }
    }

    public void cleanup(Connection con) throws Exception {
        try {
            if (con != null) {
                con.close();
            }
        } catch (SQLException sqe) {
            throw new Exception("Ha ocurrido un error cerrando cerrando la conexi\u00f3n con la base de datos:" +
                    sqe.getMessage());
        }
    }
}
