/*
 * Tests DBHelper against an H2 in-memory database bound under JNDI as jdbc/pelmerio. The
 * class-level setup binds it and creates table archivo once, so all tests share that table and its
 * rows. The tests cover lookup and its error for an unknown name, the TEST and CONNECTION_STRING
 * bypass of JNDI, commit and rollback closing the connection, and every cleanup overload,
 * including all-null arguments.
 */
package pe.gob.pelmerio.helper;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class DBHelperTest {

    /**
     * The same URL is reused by conectaSinJndiEnModoTest, so both paths reach one database.
     */
    static final String URL = "jdbc:h2:mem:pelmerio;DB_CLOSE_DELAY=-1";

    @BeforeClass
    public static void publicarDataSource() throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL(URL);
        InitialContext ic = new InitialContext();
        ic.createSubcontext("jdbc");
        ic.bind("jdbc/pelmerio", ds);
        try (Connection conn = ds.getConnection()) {
            conn.createStatement().execute("CREATE TABLE archivo (nombre VARCHAR(50))");
        }
    }

    /**
     * Runs on the caller's connection, so the insert joins that connection's transaction.
     */
    static void insertar(Connection conn, String nombre) throws Exception {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO archivo VALUES (?)");
        ps.setString(1, nombre);
        ps.executeUpdate();
    }

    /**
     * Uses a separate connection, so only committed rows are counted.
     */
    static int contar() throws Exception {
        try (Connection conn = new DBHelper("jdbc/pelmerio").getConnection()) {
            ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM archivo");
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void conectaPorJndi() throws Exception {
        try (Connection conn = new DBHelper("jdbc/pelmerio").getConnection()) {
            assertTrue(conn.isValid(1));
        }
        try {
            new DBHelper("jdbc/inexistente").getConnection();
            fail();
        } catch (Exception e) {
            // The error message must name the datasource that was looked up.
            assertTrue(e.getMessage(), e.getMessage().contains("datasource jdbc/inexistente"));
        }
    }

    @Test
    public void conectaSinJndiEnModoTest() throws Exception {
        // These flags are static and shared by every test; the finally resets TEST so other tests
        // go through JNDI again.
        DBHelper.TEST = true;
        DBHelper.CONNECTION_STRING = URL;
        try (Connection conn = new DBHelper("jdbc/inexistente").getConnection()) {
            assertTrue(conn.isValid(1));
        } finally {
            DBHelper.TEST = false;
        }
    }

    /**
     * The count is 1 after the commit and still 1 after the rollback, because "revertido" is
     * undone; this is the only test that inserts rows.
     */
    @Test
    public void confirmaORevierteTransaccion() throws Exception {
        DBHelper db = new DBHelper("jdbc/pelmerio");
        Connection conn = db.getConnectionAsTransaction();
        insertar(conn, "confirmado");
        db.commit(conn);
        // Both commit and rollback must close the connection they end.
        assertTrue(conn.isClosed());
        assertEquals(1, contar());

        conn = db.getConnectionAsTransaction();
        insertar(conn, "revertido");
        db.rollback(conn);
        assertTrue(conn.isClosed());
        assertEquals(1, contar());
    }

    @Test
    public void liberaRecursos() throws Exception {
        DBHelper db = new DBHelper("jdbc/pelmerio");
        Connection con = db.getConnection();
        Statement stm = con.createStatement();
        ResultSet rs = stm.executeQuery("SELECT 1");
        db.cleanup(con, stm, rs);
        assertTrue(rs.isClosed() && stm.isClosed() && con.isClosed());
        // An all-null call must not throw.
        db.cleanup(null, null, null);

        con = db.getConnection();
        stm = con.createStatement();
        rs = stm.executeQuery("SELECT 1");
        // Each single-argument overload is tried separately, in reverse order of opening.
        db.cleanup(rs);
        db.cleanup(stm);
        db.cleanup(con);
        assertTrue(rs.isClosed() && stm.isClosed() && con.isClosed());
    }
}
