/*
 * SAMPLE DATA for the SQL Server stand-in (DriverSQLServer): creates the schema of one company's
 * database from galnoza/bd/esquema.sql and fills it with sample rows: the emisor, the test CSD
 * (csd/prueba.cer and csd/prueba.key, password CONTRASENA_CSD), SMTP parametros, the folios of the
 * sample layouts' series and the receptores of the addenda cases. csc 1 is AHMSA, csc 2 is NASA.
 * Use: java mx.com.galnoza.stubs.CargaDatos <esquema.sql> <base> <usuario> <contrasena> <csc>
 */
package mx.com.galnoza.stubs;

import java.io.FileReader;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.h2.tools.RunScript;

/**
 * Opens a JDBC connection to a local jdbc:sqlserver URL, runs the schema script on it through H2's
 * RunScript, then adds rows through inserta, which binds its values to parameters 1..n in order
 * with setObject. Any csc other than 1 gets the second emisor and folios set. The certificate row
 * always has id 1, and its two files are read as classpath resources.
 */
public class CargaDatos {

    public static final String CONTRASENA_CSD = "12345678a";

    public static void main(String[] args) throws Exception {
        carga(args[0], args[1], args[2], args[3], Integer.parseInt(args[4]));
    }

    public static void carga(String esquema, String base, String usuario, String contrasena, int csc) throws Exception {
        Connection con = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1;databaseName=" + base, usuario, contrasena);
        FileReader script = new FileReader(esquema);
        RunScript.execute(con, script);
        script.close();
        String emisores = "insert into emisores (rfc,nombre,calle,numexterior,colonia,localidad,municipio,estado,pais,cp,contacto,correo,telefono) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        String folios = "insert into folios (csc,serie,tipocfd,e_calle,e_numexterior,e_colonia,e_localidad,e_municipio,e_estado,e_pais,e_cp) values (?,?,?,?,?,?,?,?,?,?,?)";
        if (csc == 1) {
            inserta(con, emisores, "AHM940113AA1", "EMPRESA AHMSA DE PRUEBA SA DE CV", "PROLONGACION JUAREZ", "S/N", "LA LOMA",
                    "MONCLOVA", "MONCLOVA", "COAHUILA", "MEXICO", "25770", "FACTURACION", "facturacion@ahmsa-prueba.com.mx", "8666493030");
            inserta(con, folios, 1, "FPP", 1, null, null, null, null, null, null, null, null);
            inserta(con, folios, 2, "NCR", 5, null, null, null, null, null, null, null, null);
        } else {
            inserta(con, emisores, "NAS900101BB2", "EMPRESA NASA DE PRUEBA SA DE CV", "AV. UNIVERSIDAD", "100", "CENTRO",
                    "SAN NICOLAS DE LOS GARZA", "SAN NICOLAS DE LOS GARZA", "NUEVO LEON", "MEXICO", "66400", "FACTURACION",
                    "facturacion@nasa-prueba.com.mx", "8183292000");
            inserta(con, folios, 1, "FPPAA", 1, null, null, null, null, null, null, null, null);
            inserta(con, folios, 2, "NCRAA", 5, "CARRETERA A SALTILLO KM 5", "5", "ZONA INDUSTRIAL", "SANTA CATARINA",
                    "SANTA CATARINA", "NUEVO LEON", "MEXICO", "66350");
        }
        inserta(con, "insert into certificados (id,cscemisor,certificado,llave,pass) values (?,?,?,?,?)",
                1, csc, recurso("/csd/prueba.cer"), recurso("/csd/prueba.key"), CONTRASENA_CSD);
        String parametros = "insert into parametros (cve_parm,valor) values (?,?)";
        inserta(con, parametros, 2, "SMTP");
        inserta(con, parametros, 3, "127.0.0.1");
        inserta(con, parametros, 4, "facturacion@" + base + ".com.mx");
        inserta(con, parametros, 5, "facturacion");
        inserta(con, parametros, 7, "false");
        String receptores = "insert into receptores (csc,rfc,nombre,formato,dominio,addenda) values (?,?,?,?,?,?)";
        inserta(con, receptores, "0000001001", "IJD840224QD2", "CLIENTE JOHN DEERE DE PRUEBA", "Automatica", "cliente-ijd.com.mx", "IJD");
        inserta(con, receptores, "0000001002", "FEM800101AA1", "CLIENTE FEMSA DE PRUEBA", "Manual", "cliente-femsa.com.mx", "FEMSA");
        inserta(con, receptores, "0000001003", "CAH800101AA2", "CLIENTE AHMSA DE PRUEBA", "Manual", "cliente-ahmsa.com.mx", "AHMSA");
        con.close();
    }

    private static void inserta(Connection con, String sql, Object... valores) throws Exception {
        PreparedStatement sentencia = con.prepareStatement(sql);
        for (int i = 0; i < valores.length; i++) {
            sentencia.setObject(i + 1, valores[i]);
        }
        sentencia.executeUpdate();
        sentencia.close();
    }

    private static byte[] recurso(String nombre) throws Exception {
        InputStream entrada = CargaDatos.class.getResourceAsStream(nombre);
        byte[] bytes = entrada.readAllBytes();
        entrada.close();
        return bytes;
    }
}
