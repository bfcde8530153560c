/*
 * Integration tests for what follows stamping, run through the live poller that Instalacion.encola
 * starts. A layout is queued and the test polls until a PDF or a database value appears, then
 * checks the cot_registros, cotizaciones, conector_complemento, detalle_cotizacion and receptores
 * rows, the addenda elements in the XML, the PDF header, and the mail flag enviado. Folios and
 * FOLIO ERP values differ per test so that rows and repository files do not collide. A log4j
 * appender collects HiloCorreo's messages to observe a failed send.
 */
package mx.com.galnoza.mexico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Lo que sigue al timbre, con el conector corriendo: registro en la base, addendas, XML, PDF y
 * correo al cliente.
 */
public class ValidadorRespuestaTest {

    @BeforeClass
    public static void prepara() throws Exception {
        Instalacion.prepara();
    }

    /** Encola el layout y espera su PDF, que se hace después de guardar el XML; devuelve el XML. */
    private static File timbra(String empresa, String archivo, String... cambios) throws Exception {
        Instalacion.encola(empresa, archivo + ".txt", Instalacion.layout(empresa, cambios));
        final File pdf = Instalacion.repositorio(empresa, "pdf", archivo);
        // pdf.length() is 0 while the file does not exist, so the wait also covers its creation.
        Instalacion.espera("el PDF " + pdf, () -> pdf.length() > 0);
        return Instalacion.repositorio(empresa, "xml", archivo);
    }

    @Test
    public void laFacturaTimbradaQuedaEnLasCincoTablasYElReceptorSeActualiza() throws Exception {
        // The file name carries serie and folio NCRAA501, matching the changed Folio line, so
        // repositorio finds the PDF.
        timbra("nasa", "NAS900101BB2_CFD_NCRAA501_20261202", "FOLIO ERP;NAS-T501", "Folio;501", "Número de Cliente;0000009001");
        String uuid = Instalacion.consulta("nasa", "select uuid from cot_registros where cve_cotizacion = ?", "NAS-T501");
        // A 36-character UUID in upper-case hexadecimal with dashes.
        assertTrue(uuid, uuid.matches("[0-9A-F-]{36}"));
        // enviado is expected to be "N" at this point.
        assertEquals("N", Instalacion.consulta("nasa", "select enviado from cot_registros where cve_cotizacion = ?", "NAS-T501"));
        assertEquals("egreso", Instalacion.consulta("nasa", "select tipodecomprobante from cot_registros where cve_cotizacion = ?", "NAS-T501"));
        assertEquals("1", Instalacion.consulta("nasa", "select count(*) from cotizaciones where cve_cotizacion = ?", "NAS-T501"));
        assertEquals("1", Instalacion.consulta("nasa", "select count(*) from conector_complemento where cve_cotizacion = ?", "NAS-T501"));
        assertEquals("2", Instalacion.consulta("nasa", "select count(*) from detalle_cotizacion where cve_cotizacion = ?", "NAS-T501"));
        assertEquals("CLIENTE FEMSA DE PRUEBA", Instalacion.consulta("nasa", "select nombre from receptores where csc = ?", "0000009001"));

        // Same customer number with a new name: receptores must still hold one row, now carrying
        // the new name.
        timbra("nasa", "NAS900101BB2_CFD_NCRAA502_20261202", "FOLIO ERP;NAS-T502", "Folio;502", "Número de Cliente;0000009001",
                "Nombre del Cliente;CLIENTE RENOMBRADO");
        assertEquals("1", Instalacion.consulta("nasa", "select count(*) from receptores where csc = ?", "0000009001"));
        assertEquals("CLIENTE RENOMBRADO", Instalacion.consulta("nasa", "select nombre from receptores where csc = ?", "0000009001"));

        // Más conceptos de los que caben en una sola sentencia de SQL Server (2100 parámetros)
        String layout = Instalacion.layout("nasa", "FOLIO ERP;NAS-T503", "Folio;503");
        String partidas = "";
        for (int i = 1; i <= 81; i++) {
            partidas += "Partida;" + i + "\nDescripción Partida;VARILLA " + i + "\nUnidad de Medida;TON\nToneladas;1\n"
                    + "Precio Unitario;10.00\nValor Material;10.00\n";
        }
        // Everything from the first "Partida;" line onward is replaced by the 81 generated items
        // plus a closing "FIN;ARCHIVO" line.
        Instalacion.encola("nasa", "partidas.txt", layout.substring(0, layout.indexOf("Partida;")) + partidas + "FIN;ARCHIVO\n");
        // There is no PDF wait here; the test only waits until all 81 detail rows are in the base.
        Instalacion.espera("los 81 conceptos", () -> "81".equals(
                Instalacion.consulta("nasa", "select count(*) from detalle_cotizacion where cve_cotizacion = ?", "NAS-T503")));
    }

    @Test
    public void unExpedidoEnSinArrobasTambienQuedaEnCotRegistros() throws Exception {
        timbra("ahmsa", "AHM940113AA1_CFD_FPP601_20261201", "FOLIO ERP;AHM-T601", "Folio;601", "EMAIL;",
                "Expedido en;0001|PLANTA 1|AV. HARDY 1|MONCLOVA");
        assertEquals("MEXICO", Instalacion.consulta("ahmsa", "select expedidopais from cot_registros where cve_cotizacion = ?", "AHM-T601"));
        assertNull(Instalacion.consulta("ahmsa", "select expedidomunicipio from cot_registros where cve_cotizacion = ?", "AHM-T601"));
    }

    @Test
    public void lasAddendasSiguenAlReceptorYElPDFQuedaJuntoAlXML() throws Exception {
        // Each case is a customer number followed by the addenda element names expected in the
        // XML, in order. The last customer expects only the generic one.
        String[][] casos = {
            {"0000001001", "AddendaGenAHM", "addendaJohnDeere"},
            {"0000001002", "AddendaGenAHM", "Documento"},
            {"0000001003", "AddendaGenAHM", "AddendaAHM"},
            {"0000009002", "AddendaGenAHM"}};
        for (int i = 0; i < casos.length; i++) {
            // Index i gives folios 700 to 703, so each case has its own file and FOLIO ERP.
            String archivo = "AHM940113AA1_CFD_FPP70" + i + "_20261201";
            File xml = timbra("ahmsa", archivo, "FOLIO ERP;AHM-T70" + i, "Folio;70" + i, "EMAIL;", "Número de Cliente;" + casos[i][0]);
            byte[] bytes = Files.readAllBytes(xml.toPath());
            // The XML must start with the UTF-8 byte order mark EF BB BF.
            assertArrayEquals(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, Arrays.copyOf(bytes, 3));
            FileInputStream entrada = new FileInputStream(xml);
            // The three mark bytes are skipped before the stream is handed to SAXBuilder.
            entrada.skip(3);
            Element comprobante = new SAXBuilder().build(entrada).getRootElement();
            entrada.close();
            List<String> addendas = new ArrayList<String>();
            for (Object addenda : comprobante.getChild("Addenda", Namespace.getNamespace("http://www.sat.gob.mx/cfd/3")).getChildren()) {
                addendas.add(((Element) addenda).getName());
            }
            // subList(1, length) drops the customer number and leaves just the expected names.
            assertEquals(Arrays.asList(casos[i]).subList(1, casos[i].length), addendas);

            File pdf = Instalacion.repositorio("ahmsa", "pdf", archivo);
            // Read as ISO-8859-1 so any byte maps to a char, and the file has to begin with
            // "%PDF-".
            assertTrue(pdf.getPath(), new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-"));
        }
    }

    /** Junta los mensajes que HiloCorreo escribe en su log. */
    static class Bitacora extends AppenderSkeleton {
        /**
         * Synchronized, because log4j calls append from the connector's threads while the test
         * reads the list.
         */
        final List<String> mensajes = Collections.synchronizedList(new ArrayList<String>());

        protected void append(LoggingEvent evento) {
            mensajes.add(String.valueOf(evento.getMessage()));
        }

        public void close() {
        }

        public boolean requiresLayout() {
            return false;
        }

        boolean contiene(String texto) {
            // Iterating a synchronizedList needs a lock on the list itself; otherwise a concurrent
            // append could throw ConcurrentModificationException.
            synchronized (mensajes) {
                for (String mensaje : mensajes) {
                    if (mensaje.contains(texto)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Test
    public void elPDFYElCorreoSalenAunqueElScriptEscribaMuchoEnSuSalidaDeErrores() throws Exception {
        File php = new File(Instalacion.carpeta, "qrcode" + File.separator + "php" + File.separator + "php.exe");
        File real = new File(php.getParentFile(), "php-real.exe");
        assertTrue(php.renameTo(real));
        try {
            // The wrapper writes 200000 bytes of "x" to standard error before it runs the real
            // php.exe with the same arguments. The test passes only if the PDF and the mail still
            // go out, that is, if whatever launches the script keeps going while its error output
            // is this large.
            Files.write(php.toPath(), ("#!/bin/sh\nhead -c 200000 /dev/zero | tr '\\0' x >&2\nexec '" + real + "' \"$@\"\n").getBytes());
            assertTrue(php.setExecutable(true));
            Instalacion.encola("ahmsa", "ruidoso.txt", Instalacion.layout("ahmsa", "FOLIO ERP;AHM-T901", "Folio;901"));
            Instalacion.espera("enviado='S'", () -> "S".equals(
                    Instalacion.consulta("ahmsa", "select enviado from cot_registros where cve_cotizacion = ?", "AHM-T901")));
        } finally {
            // Put back in finally so the later tests use the real script again.
            assertTrue(real.renameTo(php));
        }
    }

    @Test
    public void elCorreoEnviadoSeMarcaYElQueFallaNo() throws Exception {
        Instalacion.encola("ahmsa", "enviado.txt", Instalacion.layout("ahmsa", "FOLIO ERP;AHM-T801", "Folio;801"));
        Instalacion.espera("enviado='S'", () -> "S".equals(
                Instalacion.consulta("ahmsa", "select enviado from cot_registros where cve_cotizacion = ?", "AHM-T801")));

        final Bitacora bitacora = new Bitacora();
        Logger.getLogger(HiloCorreo.class).addAppender(bitacora);
        // This document's PDF folder is derived from its own month. A plain file is created at
        // that folder's path, so the PDF cannot be written there.
        File carpetaPDF = Instalacion.repositorio("ahmsa", "pdf", "AHM940113AA1_CFD_FPP802_20260115").getParentFile();
        carpetaPDF.getParentFile().mkdirs();
        assertTrue(carpetaPDF.createNewFile());
        Instalacion.encola("ahmsa", "sinpdf.txt", Instalacion.layout("ahmsa", "FOLIO ERP;AHM-T802", "Folio;802",
                "FECHA DOCUMENTO;2026-01-15T10:00:00"));
        // Both texts are required, so an error logged for another document does not satisfy the
        // wait.
        Instalacion.espera("el error del correo", () -> bitacora.contiene("ERROR: no existe el PDF") && bitacora.contiene("FPP802"));
        // Gives the mail thread a moment after logging, so a late update of enviado would be
        // caught below.
        Thread.sleep(1000);
        assertEquals("N", Instalacion.consulta("ahmsa", "select enviado from cot_registros where cve_cotizacion = ?", "AHM-T802"));
    }
}
