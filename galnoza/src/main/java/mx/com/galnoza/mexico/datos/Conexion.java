/*
 * Wraps one JDBC connection. The connection data are fixed in the constructor, conectar opens the
 * connection into the public con field, ejecutarSQL runs queries on it and desconectar closes it.
 * Nothing opens it implicitly, so conectar must be called first.
 */
package mx.com.galnoza.mexico.datos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

/**
 * Conexión a la base de datos de una empresa.
 */
public class Conexion {

    public static final int SQLSERVER = 1;

    private String servidor;
    private String base;
    private String usuario;
    private String pwd;
    private int tipo;
    /**
     * Abierta por conectar; DBAccess prepara sus sentencias sobre ella.
     */
    public Connection con;

    public Conexion(String servidor, String base, String usuario, String pwd, int tipo) {
        this.servidor = servidor;
        this.base = base;
        this.usuario = usuario;
        this.pwd = pwd;
        this.tipo = tipo;
    }

    /**
     * Only tipo SQLSERVER (1) is accepted; any other value throws before a connection is
     * attempted. The URL is built from servidor and base, and the user and password are passed
     * separately.
     */
    public void conectar() throws Exception {
        if (tipo == SQLSERVER) {
            con = DriverManager.getConnection("jdbc:sqlserver://" + servidor + ";databaseName=" + base, usuario, pwd);
        } else {
            throw new Exception("Tipo de base de datos no soportado: " + tipo);
        }
    }

    /**
     * con stays null until conectar succeeds, so calling this first throws NullPointerException.
     */
    public void desconectar() throws Exception {
        con.close();
    }

    /**
     * Each call creates a new Statement, and the ResultSet can only be read while con stays open.
     */
    public ResultSet ejecutarSQL(String sql) throws Exception {
        return con.createStatement().executeQuery(sql);
    }
}
