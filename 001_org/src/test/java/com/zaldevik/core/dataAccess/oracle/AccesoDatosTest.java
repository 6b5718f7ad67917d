/*
 * Tests the Oracle and MySQL data-access factories, query helpers and sequence helper against a
 * live database. A @BeforeAll step rebuilds the schema and binds a DataSource, after which each
 * test gets its connection by JNDI name through a factory. The data test works inside a try block
 * and ends with rollback and closeCnx in finally.
 */
package com.zaldevik.core.dataAccess.oracle;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zaldevik.core.dataAccess.Exceptions.DataNotExistException;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.dataAccess.mysql.MysqlDataAccessFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mariadb.jdbc.MariaDbDataSource;

/**
 * Data access on MariaDB in Oracle mode (.ci/run starts it and creates the database and its user),
 * reached through a DataSource bound in JNDI as an application server would.
 */
class AccesoDatosTest {

    /**
     * The system property named here overrides the default URL. The sessionVariables part puts
     * every connection made from it in Oracle SQL mode, which the VARCHAR2, NUMBER and procedure
     * syntax below relies on.
     */
    static final String URL = System.getProperty("zaldevik.bd.url",
            "jdbc:mariadb://localhost:3306/zaldevik?user=zaldevik&password=zaldevik&sessionVariables=sql_mode=ORACLE");

    @BeforeAll
    static void esquema() throws Exception {
        try (Connection c = DriverManager.getConnection(URL); Statement s = c.createStatement()) {
            // Every object is dropped before it is created, so each run starts from a fresh schema
            // and an empty personas table.
            for (String sql : new String[] {
                    "DROP TABLE IF EXISTS V$nls_Parameters",
                    "CREATE TABLE V$nls_Parameters (Parameter VARCHAR2(30), Value VARCHAR2(30))",
                    "INSERT INTO V$nls_Parameters VALUES ('NLS_DATE_FORMAT', 'DD/MM/YYYY'), ('NLS_LANGUAGE', 'SPANISH')",
                    "DROP TABLE IF EXISTS personas",
                    "CREATE TABLE personas (id NUMBER(10) PRIMARY KEY, nombre VARCHAR2(50), alta DATE)",
                    "DROP SEQUENCE IF EXISTS seq_personas",
                    "CREATE SEQUENCE seq_personas START WITH 100",
                    "DROP PROCEDURE IF EXISTS p_saluda",
                    "CREATE PROCEDURE p_saluda(nombre IN VARCHAR2, saludo OUT VARCHAR2) AS BEGIN saludo := 'Hola ' || nombre; END" }) {
                s.execute(sql);
            }
        }
        new InitialContext().rebind("jdbc/zaldevik", new MariaDbDataSource(URL));
    }

    private static Connection conectar() throws Exception {
        OracleDataAccessFactory f = new OracleDataAccessFactory();
        // The test JNDI context ignores its environment, so only the name jdbc/zaldevik decides
        // which DataSource comes back.
        f.setFuenteDatos("localhost", "7001", "jdbc/zaldevik");
        return f.conectar();
    }

    @Test
    void factoriasConectan() throws Exception {
        MysqlDataAccessFactory mysql = new MysqlDataAccessFactory();
        mysql.setFuenteDatos("localhost", "7001", "jdbc/zaldevik");
        try (Connection a = conectar(); Connection b = mysql.conectar()) {
            assertNotNull(a);
            assertNotNull(b);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, b.getTransactionIsolation());
        }
        // un servidor que no responde: el error llega al llamador, no una conexion nula
        new InitialContext().rebind("jdbc/caida", new MariaDbDataSource("jdbc:mariadb://127.0.0.1:1/zaldevik"));
        mysql.setFuenteDatos("localhost", "7001", "jdbc/caida");
        assertThrows(SQLException.class, mysql::conectar);
    }

    @Test
    void consultasActualizacionesYProcedimientos() throws Exception {
        Connection c = conectar();
        OracleObjectDataAccess oda = (OracleObjectDataAccess) new OracleDataAccessFactory().getObjectDataAccess();
        oda.setConexion(c);
        try {
            assertEquals(1, oda.insert("INSERT INTO personas VALUES (?, ?, ?)", new Vector<Object>(Arrays.asList(1, "Ana", null))));
            assertEquals(1, oda.insert("INSERT INTO personas VALUES (2, 'Luis', NULL)"));
            // find returns every column of every row as one flat list of strings, keeping SQL NULL
            // as null: two rows of three columns give six entries.
            assertEquals(Arrays.asList("1", "Ana", null, "2", "Luis", null), oda.find("SELECT * FROM personas ORDER BY id"));
            assertEquals(2, oda.update("UPDATE personas SET alta = SYSDATE"));
            // A query that matches no row must raise DataNotExistException rather than return an
            // empty list.
            assertThrows(DataNotExistException.class,
                    () -> oda.find("SELECT nombre FROM personas WHERE id = ?", new Vector<Object>(Arrays.asList(9))));
            // Only the IN value is passed, and the second ? is the OUT parameter that
            // ejecutaProcedimientoSalida returns: "Hola " joined with "Luis".
            assertEquals("Hola Luis", oda.ejecutaProcedimientoSalida("{call p_saluda(?,?)}", new Vector<Object>(Arrays.asList("Luis"))));

            try (Statement s = c.createStatement()) {
                ResultSet rs = s.executeQuery("SELECT id, nombre FROM personas ORDER BY id");
                // With true, row 0 holds the column labels, so the data rows start at index 1 and
                // filas[2] is the second person.
                Object[] filas = UtilidadesBD.dameArray2DFromQuery(rs, true);
                assertArrayEquals(new Object[] {"id", "nombre"}, (Object[]) filas[0]);
                assertArrayEquals(new Object[] {"2", "Luis"}, (Object[]) filas[2]);
                // The query runs again because re-executing the statement closes the previous
                // ResultSet, and a forward-only one could not be reread anyway.
                rs = s.executeQuery("SELECT id, nombre FROM personas ORDER BY id");
                // Rows are keyed by the string value of column 1, and each row maps column names
                // to that row's values.
                Hashtable porId = UtilidadesBD.dameHashDeHash(rs, 1);
                assertEquals("Ana", ((Hashtable) porId.get("1")).get("nombre"));
            }
            // Only the step is asserted, not the absolute value: two consecutive calls differ by
            // one.
            long siguiente = UtilidadesBD.obtenerProximoValor("seq_personas", c);
            assertEquals(siguiente + 1, UtilidadesBD.obtenerProximoValor("seq_personas", c));

            assertEquals(2, oda.delete("DELETE FROM personas"));
        } finally {
            oda.rollback();
            oda.closeCnx();
        }
    }

    @Test
    void sentenciaQueNoSePreparaDaErrorDataAccess() throws Exception {
        Connection c = conectar();
        // The connection is closed before use, so preparing any statement fails, and every
        // operation must report that as ErrorDataAccess.
        c.close();
        OracleObjectDataAccess oda = new OracleObjectDataAccess(c);
        Vector<Object> v = new Vector<Object>(Arrays.asList("Luis"));
        assertThrows(ErrorDataAccess.class, () -> oda.find("SELECT * FROM personas"));
        assertThrows(ErrorDataAccess.class, () -> oda.insert("INSERT INTO personas VALUES (3, 'Eva', NULL)"));
        assertThrows(ErrorDataAccess.class, () -> oda.update("UPDATE personas SET nombre = 'Eva'"));
        assertThrows(ErrorDataAccess.class, () -> oda.delete("DELETE FROM personas"));
        assertThrows(ErrorDataAccess.class, () -> oda.ejecutaProcedimiento("{call p_saluda(?,?)}", v));
        assertThrows(ErrorDataAccess.class, () -> oda.ejecutaProcedimientoSalida("{call p_saluda(?,?)}", v));
    }
}
