/*
 * Checks alert mail end to end through the shared GreenMail server. One test drives a standalone
 * ManejadorAlertas directly. The other queues an invalid layout for the running poller, wakes the
 * poller's alert thread, and then looks for the mail. Messages are told apart by text unique to
 * each test, because GreenMail keeps every message received in the JVM and GreenMail stores one
 * copy per recipient, which is why the waits expect exactly two copies.
 */
package mx.com.galnoza.mexico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mx.com.galnoza.mexico.datos.BeanAlerta;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Las alertas llegan por SMTP (GreenMail) como una tabla HTML.
 */
public class ManejadorAlertasTest {

    @BeforeClass
    public static void prepara() throws Exception {
        Instalacion.prepara();
    }

    /** Las copias recibidas (una por destinatario) cuyo cuerpo contiene el texto. */
    private static List<MimeMessage> recibidos(String texto) throws Exception {
        List<MimeMessage> recibidos = new ArrayList<MimeMessage>();
        for (MimeMessage mensaje : Instalacion.correo.getReceivedMessages()) {
            if (cuerpo(mensaje).contains(texto)) {
                recibidos.add(mensaje);
            }
        }
        return recibidos;
    }

    private static String cuerpo(MimeMessage mensaje) throws Exception {
        // Assumes a multipart message whose first part is HTML text; any other shape throws
        // ClassCastException.
        return (String) ((MimeMultipart) mensaje.getContent()).getBodyPart(0).getContent();
    }

    @Test
    public void unaAlertaLlegaComoTablaHTMLSoloALosCorreosValidos() throws Exception {
        // A standalone alerter, separate from the one inside the running poller. Its properties
        // must be set before init, and the alert is queued before start.
        ManejadorAlertas alertador = new ManejadorAlertas();
        alertador.setPropiedades(Instalacion.conf());
        alertador.init();
        BeanAlerta alerta = new BeanAlerta();
        alerta.setNombre("EMPRESA AHMSA DE PRUEBA SA DE CV");
        alerta.setSerie("FPP");
        alerta.setFolio("901");
        alerta.setMensaje("El PAC rechazó el documento");
        alertador.agregaAlerta(alerta);
        alertador.start();
        // Two copies, because conf lists three alert addresses and one of them has no "@".
        Instalacion.espera("la alerta", () -> recibidos("<td>901</td>").size() == 2);

        MimeMessage mensaje = recibidos("<td>901</td>").get(0);
        assertEquals("Alerta de errores en facturación", mensaje.getSubject());
        List<String> destinatarios = new ArrayList<String>();
        for (Address destinatario : mensaje.getAllRecipients()) {
            destinatarios.add(destinatario.toString());
        }
        // The entry without "@" is left out, and the other two keep their order from conf.
        assertEquals(Arrays.asList("soporte@galnoza.com.mx", "auditoria@galnoza.com.mx"), destinatarios);
        String cuerpo = cuerpo(mensaje);
        assertTrue(cuerpo, cuerpo.contains("ambiente: PRUEBAS"));
        assertTrue(cuerpo, cuerpo.contains("<tr><td>EMPRESA AHMSA DE PRUEBA SA DE CV</td><td>FPP</td><td>901</td><td><b>El PAC rechazó el documento</b></td></tr>"));
    }

    @Test
    public void unLayoutInvalidoLevantaSuAlertaYSaleDeLaCola() throws Exception {
        Instalacion.encola("ahmsa", "invalido.txt", Instalacion.layout("ahmsa", "FOLIO ERP;AHM-T902", "R.F.C.;RFC-MALO"));
        final File enCola = new File(Instalacion.conf().getProperty("ahmsa.carpeta.queue"), "invalido.txt");
        Instalacion.espera("que el layout salga de la cola", () -> !enCola.exists());
        File[] procesadas = new File(Instalacion.conf().getProperty("carpeta.procesadas")).listFiles();
        // The processed layout ends up inside a subfolder of carpeta.procesadas, not directly in
        // it.
        assertTrue(new File(procesadas[0], "invalido.txt").isFile());

        // El manejador de alertas de ConnPoleo duerme un minuto entre envíos; se le despierta.
        for (Thread hilo : Thread.getAllStackTraces().keySet()) {
            if (hilo.getName().equals("Manejador de alertas")) {
                hilo.interrupt();
            }
        }
        Instalacion.espera("la alerta del layout", () -> recibidos("AHM-T902").size() == 2);
        // Serie and folio come from the sample layout, since only FOLIO ERP and R.F.C. were
        // changed.
        assertTrue(cuerpo(recibidos("AHM-T902").get(0)).contains("<td>FPP</td><td>123</td><td><b>El documento AHM-T902 de la empresa AHMSA tiene un RFC incorrecto: RFC-MALO</b></td>"));
        // null here means either that no row exists or that it has no uuid: the rejected layout
        // was never stamped.
        assertEquals(null, Instalacion.consulta("ahmsa", "select uuid from cot_registros where cve_cotizacion = ?", "AHM-T902"));
    }
}
