/*
 * STAND-IN for SQL Server and its JDBC driver, which can't run here. A JDBC driver for
 * jdbc:sqlserver: URLs that hands each databaseName on to an H2 database (MSSQLServer mode) in the
 * folder named by the system property stubs.sqlserver.carpeta, passing the user and password on.
 * It runs the one T-SQL batch form the connector sends, "update ... IF @@ROWCOUNT=0 insert ...",
 * as the update and then, when the update touched no row, the insert with the parameters that
 * follow. Like SQL Server, it refuses a statement with more than 2100 parameters. It registers
 * itself through META-INF/services, so it must come before mssql-jdbc on the classpath.
 */
package mx.com.galnoza.stubs;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriverSQLServer implements Driver {

    public static final String CARPETA = "stubs.sqlserver.carpeta";
    private static final Pattern LOTE = Pattern.compile("(?is)(.*?)\\s*IF\\s+@@ROWCOUNT\\s*=\\s*0\\s*(.*)");
    /** Los parámetros que SQL Server acepta en una petición. */
    private static final int MAXIMO_PARAMETROS = 2100;

    static {
        try {
            DriverManager.registerDriver(new DriverSQLServer());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:sqlserver:");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String base = null;
        for (String parte : url.split(";")) {
            if (parte.toLowerCase().startsWith("databasename=")) {
                base = parte.substring("databasename=".length());
            }
        }
        if (base == null || base.isEmpty()) {
            throw new SQLException("La URL no nombra databaseName: " + url);
        }
        File archivo = new File(System.getProperty(CARPETA, "bd"), base);
        final Connection h2 = DriverManager.getConnection("jdbc:h2:" + archivo.getAbsolutePath() + ";MODE=MSSQLServer", info);
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Connection.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
                        if (metodo.getName().equals("prepareStatement") && args.length == 1) {
                            Matcher lote = LOTE.matcher((String) args[0]);
                            if (lote.matches()) {
                                return actualizaOInserta(h2, lote.group(1), lote.group(2));
                            }
                            PreparedStatement sentencia = (PreparedStatement) delega(h2, metodo, args);
                            if (sentencia.getParameterMetaData().getParameterCount() > MAXIMO_PARAMETROS) {
                                sentencia.close();
                                throw new SQLException("La petición tiene demasiados parámetros; el servidor acepta " + MAXIMO_PARAMETROS);
                            }
                            return sentencia;
                        }
                        return delega(h2, metodo, args);
                    }
                });
    }

    /**
     * Guarda los parámetros que recibe y, al ejecutarse, corre la actualización con los primeros y,
     * si no tocó ningún renglón, la inserción con los que siguen.
     */
    private static PreparedStatement actualizaOInserta(final Connection h2, final String actualizacion, final String insercion) {
        final List<Object[]> parametros = new ArrayList<Object[]>();
        return (PreparedStatement) Proxy.newProxyInstance(DriverSQLServer.class.getClassLoader(), new Class<?>[]{PreparedStatement.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method metodo, Object[] args) throws Throwable {
                        if (metodo.getName().startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer) {
                            parametros.add(new Object[]{metodo, args});
                            return null;
                        }
                        if (metodo.getName().equals("execute") || metodo.getName().equals("executeUpdate")) {
                            PreparedStatement update = h2.prepareStatement(actualizacion);
                            int enUpdate = update.getParameterMetaData().getParameterCount();
                            int filas = ejecuta(update, parametros, 0, enUpdate);
                            if (filas == 0) {
                                PreparedStatement insert = h2.prepareStatement(insercion);
                                filas = ejecuta(insert, parametros, enUpdate, insert.getParameterMetaData().getParameterCount());
                            }
                            return metodo.getName().equals("execute") ? (Object) false : (Object) filas;
                        }
                        if (metodo.getName().equals("close")) {
                            return null;
                        }
                        throw new SQLFeatureNotSupportedException(metodo.getName());
                    }
                });
    }

    private static int ejecuta(PreparedStatement sentencia, List<Object[]> parametros, int desde, int cuantos) throws Throwable {
        for (Object[] parametro : parametros) {
            Object[] args = ((Object[]) parametro[1]).clone();
            int indice = (Integer) args[0] - desde;
            if (indice >= 1 && indice <= cuantos) {
                args[0] = indice;
                delega(sentencia, (Method) parametro[0], args);
            }
        }
        int filas = sentencia.executeUpdate();
        sentencia.close();
        return filas;
    }

    private static Object delega(Object destino, Method metodo, Object[] args) throws Throwable {
        try {
            return metodo.invoke(destino, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
