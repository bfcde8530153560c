/*
 * Builds, once per JVM, the installed connector that the integration tests run against. It points
 * user.home at a temp directory, copies the conectorAHMSA-CFDI template and a test php.exe into
 * it, loads the schema into two SQL Server test bases, starts the PAC stub and a GreenMail SMTP
 * server, and rewrites conf.properties with absolute paths and the real ports. The remaining
 * static helpers build layout text, drop layouts into a company's queue with a single running
 * poller, query a base, locate repository files and poll for a condition. prepara has to run
 * before any of them.
 */
package mx.com.galnoza.mexico;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import mx.com.galnoza.stubs.CargaDatos;
import mx.com.galnoza.stubs.DriverSQLServer;
import mx.com.galnoza.stubs.ServidorPAC;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * Instala el conector una vez por JVM en un home temporal (user.home), como lo deja
 * stubs/iniciar.sh: la plantilla conectorAHMSA-CFDI con rutas absolutas, las dos bases cargadas en
 * el SQL Server de prueba, php.exe de prueba, el PAC de prueba y GreenMail en loopback.
 */
final class Instalacion {

    /**
     * Null until prepara finishes its copy. Being non-null is also the flag that makes later
     * prepara calls return at once.
     */
    static File carpeta;
    /**
     * The single SMTP server for the JVM; ManejadorAlertasTest reads every message it has
     * received.
     */
    static GreenMail correo;
    /**
     * The poller thread that encola starts the first time it runs and leaves running for the other
     * tests.
     */
    private static ConnPoleo poleadorEnMarcha;

    /**
     * synchronized, so that test classes calling it at the same time cannot install twice.
     */
    static synchronized void prepara() throws Exception {
        if (carpeta != null) {
            return;
        }
        File casa = Files.createTempDirectory("conector").toFile();
        // Set before anything else, so that code taking paths from user.home finds the copy made
        // here.
        System.setProperty("user.home", casa.getPath());
        carpeta = new File(casa, "telnomex" + File.separator + "conectorAHMSA-CFDI");
        // Only the parent directory is created. Files.walk yields the template root first, and
        // copying it creates carpeta itself, which would fail with FileAlreadyExistsException if
        // carpeta already existed.
        carpeta.getParentFile().mkdirs();
        // Relative to the working directory, so the tests must run from the module folder.
        final Path plantilla = new File("conectorAHMSA-CFDI").toPath();
        try (Stream<Path> archivos = Files.walk(plantilla)) {
            // Files.walk visits a directory before its contents, so each target directory exists
            // before its files are copied into it.
            for (Path origen : (Iterable<Path>) archivos::iterator) {
                Files.copy(origen, carpeta.toPath().resolve(plantilla.relativize(origen).toString()));
            }
        }
        File php = new File(carpeta, "qrcode" + File.separator + "php" + File.separator + "php.exe");
        php.getParentFile().mkdirs();
        // COPY_ATTRIBUTES keeps the stub's permissions, including its executable bit.
        Files.copy(new File("../stubs/php/php.exe").toPath(), php.toPath(), StandardCopyOption.COPY_ATTRIBUTES);

        System.setProperty(DriverSQLServer.CARPETA, new File(carpeta, "bd").getPath());
        // The same schema goes into both bases; ConnPoleoTest expects the 1 and 2 passed last here
        // as the emitters' csc.
        CargaDatos.carga("bd/esquema.sql", "ahmsa_cfdi", "conector", "conector123", 1);
        CargaDatos.carga("bd/esquema.sql", "nasa_cfdi", "conector", "conector123", 2);
        // Port 0 lets the system pick a free port, and the chosen port is read back so it can be
        // written into timbrado.url.
        int puertoPAC = ServidorPAC.iniciar(0, new File(carpeta, "xslt").getPath()).getAddress().getPort();
        File archivoConf = new File(carpeta, "conf.properties");
        Properties conf = new Properties();
        conf.load(new FileInputStream(archivoConf));
        // GreenMail gets the connector's own SMTP account and password, so the connector's
        // authenticated sends are accepted.
        String cuenta = conf.getProperty("mail.smtp.user");
        correo = new GreenMail(ServerSetupTest.SMTP.dynamicPort()).withConfiguration(
                GreenMailConfiguration.aConfig().withUser(cuenta, cuenta, conf.getProperty("mail.smtp.contrasena")));
        correo.start();
        // These entries are relative in the template. Each is resolved against carpeta, created,
        // and written back as an absolute path.
        for (String clave : new String[]{"ahmsa.carpeta.queue", "nasa.carpeta.queue", "carpeta.procesadas", "ahmsa.repositorio", "nasa.repositorio"}) {
            File ruta = new File(carpeta, conf.getProperty(clave));
            ruta.mkdirs();
            conf.setProperty(clave, ruta.getPath());
        }
        // The connection entries are resolved the same way but not created.
        conf.setProperty("conexion.ahmsa", new File(carpeta, conf.getProperty("conexion.ahmsa")).getPath());
        conf.setProperty("conexion.nasa", new File(carpeta, conf.getProperty("conexion.nasa")).getPath());
        conf.setProperty("timbrado.url", "http://127.0.0.1:" + puertoPAC + "/timbrado");
        conf.setProperty("mail.smtp.port", "" + correo.getSmtp().getPort());
        // The middle entry has no "@"; ManejadorAlertasTest expects only the other two addresses
        // to receive mail.
        conf.setProperty("correos.alertas", "soporte@galnoza.com.mx;sin arroba;auditoria@galnoza.com.mx");
        FileOutputStream salida = new FileOutputStream(archivoConf);
        // Rewriting the file drops any comments it had, because Properties.store writes only keys
        // and values.
        conf.store(salida, null);
        salida.close();
    }

    /**
     * Reads the file again on every call, so it returns the values that prepara wrote.
     */
    static Properties conf() throws Exception {
        Properties conf = new Properties();
        conf.load(new FileInputStream(new File(carpeta, "conf.properties")));
        return conf;
    }

    /**
     * Each call returns a new, already initialized instance that has not been started.
     */
    static ConnPoleo poleador() throws Exception {
        ConnPoleo poleador = new ConnPoleo();
        poleador.init();
        return poleador;
    }

    /**
     * El layout de muestra de la empresa (ahmsa o nasa) con cada "etiqueta;valor" dado en lugar de
     * la línea de esa etiqueta.
     */
    static String layout(String empresa, String... cambios) throws Exception {
        // Read as ISO-8859-1 so accented labels such as "Número" survive; archivo writes with the
        // same charset.
        InputStream entrada = CargaDatos.class.getResourceAsStream("/layouts/" + empresa + ".txt");
        String texto = new String(entrada.readAllBytes(), StandardCharsets.ISO_8859_1);
        entrada.close();
        for (String cambio : cambios) {
            // The label keeps its ";". For example, "Folio;501" gives "Folio;", and every line
            // starting with "Folio;" becomes "Folio;501". A change without ";" gives an empty
            // label, which matches every line.
            String etiqueta = cambio.substring(0, cambio.indexOf(';') + 1);
            // Pattern.quote is needed because labels contain regex characters, as the dots in
            // "R.F.C.;" do. quoteReplacement keeps any "$" or "\" in the value literal. A label
            // that is not in the text leaves the text unchanged.
            texto = texto.replaceAll("(?m)^" + Pattern.quote(etiqueta) + ".*$", Matcher.quoteReplacement(cambio));
        }
        return texto;
    }

    static File archivo(String texto) throws Exception {
        File archivo = File.createTempFile("layout", ".txt");
        Files.write(archivo.toPath(), texto.getBytes(StandardCharsets.ISO_8859_1));
        return archivo;
    }

    /**
     * Deja el layout en la carpeta queue de la empresa, con el conector corriendo como lo corre Main.
     */
    static synchronized void encola(String empresa, String nombre, String texto) throws Exception {
        // Starts the poller only the first time; the thread name is one the connector also uses.
        // The method is synchronized so that two callers cannot start two pollers.
        if (poleadorEnMarcha == null) {
            poleadorEnMarcha = poleador();
            poleadorEnMarcha.setName("POOLING-Principal");
            poleadorEnMarcha.start();
        }
        File temporal = archivo(texto);
        // The queue folder is read from the rewritten conf, and the file gets the given name
        // there.
        Files.move(temporal.toPath(), new File(conf().getProperty(empresa + ".carpeta.queue"), nombre).toPath());
    }

    /** Primera columna del primer renglón de la consulta en la base (ahmsa o nasa), o null. */
    static String consulta(String empresa, String sql, Object... valores) throws Exception {
        // Opens a new connection on every call and closes it in finally, so a call leaves no
        // session behind; ConnPoleoTest's session count relies on this.
        Connection con = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1;databaseName=" + empresa + "_cfdi", "conector", "conector123");
        try {
            PreparedStatement sentencia = con.prepareStatement(sql);
            for (int i = 0; i < valores.length; i++) {
                // JDBC parameters are numbered from 1.
                sentencia.setObject(i + 1, valores[i]);
            }
            ResultSet renglones = sentencia.executeQuery();
            // Returns the value as text, for example "1" for a count. It returns null when there
            // is no row, and also when the column holds null.
            return renglones.next() ? renglones.getString(1) : null;
        } finally {
            con.close();
        }
    }

    static File repositorio(String empresa, String tipo, String archivo) throws Exception {
        // The folder is the six characters that come before the last two of the name. For archivo
        // "X_12345678" and tipo "pdf", the result is <repositorio>/123456/pdf/X_12345678.pdf.
        // Names shorter than eight characters throw.
        return new File(conf().getProperty(empresa + ".repositorio"), archivo.substring(archivo.length() - 8, archivo.length() - 2)
                + File.separator + tipo + File.separator + archivo + "." + tipo);
    }

    static void espera(String que, Callable<Boolean> condicion) throws Exception {
        // Polls every 100 ms for up to 60 s. The condition is checked before the deadline, so a
        // condition that becomes true at the last moment still passes; when time runs out the test
        // fails with que in the message. Exceptions from the condition propagate.
        long limite = System.currentTimeMillis() + 60000;
        while (!condicion.call()) {
            assertTrue("No se cumplió a tiempo: " + que, System.currentTimeMillis() < limite);
            Thread.sleep(100);
        }
    }
}
