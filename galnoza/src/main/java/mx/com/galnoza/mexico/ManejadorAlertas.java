/*
 * Collects error alerts from other threads and mails them in batches. agregaAlerta queues a
 * BeanAlerta. Once a minute the run loop takes everything queued and sends a single HTML table to
 * the addresses in correos.alertas through JavaMail. setPropiedades must be called before init,
 * because init reads those parameters to build the session properties that enviarCorreo uses.
 */
package mx.com.galnoza.mexico;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mx.com.galnoza.mexico.datos.BeanAlerta;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class ManejadorAlertas extends Thread
{
    /**
     * Created by the first agregaAlerta call and null until then. Only accessed in methods
     * synchronized on this.
     */
    private ArrayList<BeanAlerta> listaAlertas;
    private static Logger log=Logger.getLogger(ManejadorAlertas.class);
    /**
     * JavaMail session settings built by init from parametros.
     */
    private Properties props;
    private Properties parametros;

    public ManejadorAlertas()
    {
        // This local variable only holds the log4j configuration. The field with the same name is
        // filled by init.
        java.util.Properties props=new java.util.Properties();
        try{
            InputStream entrada=this.getClass().getResourceAsStream("/mx/com/galnoza/mexico/log4j.properties");
            props.load(entrada);
            entrada.close();
            PropertyConfigurator.configure(props);
        }catch (IOException ex){
            java.util.logging.Logger.getLogger(ManejadorAlertas.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    public synchronized void agregaAlerta(BeanAlerta nuevaAlerta)
    {
        if (listaAlertas==null)
        {
            listaAlertas=new ArrayList<BeanAlerta>();
        }
        listaAlertas.add(nuevaAlerta);
        this.notify();
    }

    @Override
    public void run() {
        ArrayList<BeanAlerta> alertas;
        // The first pass runs immediately. Later passes send whatever has accumulated during the
        // previous minute, so alerts raised close together share one mail.
        while (true)
        {
            alertas=getAlertas();
            if (null!=alertas)
            {
                try
                {
                enviarCorreo(alertas);
                }catch (Exception e) {
                    log.error("No se pudo enviar el correo de alerta: "+e.getMessage(),e);
                }
            }
            dormirMinutos(1);

        }
    }

    /**
     * Copies and clears the list in one locked step. Alerts added during a send go into the next
     * batch, and a batch that fails is only logged. Returns null when nothing is queued, so run
     * skips sending.
     */
    private synchronized ArrayList<BeanAlerta> getAlertas() {
        ArrayList<BeanAlerta> retorno=null;
        if (listaAlertas!=null && ! listaAlertas.isEmpty())
        {
            retorno=(ArrayList<BeanAlerta>)listaAlertas.clone();
            listaAlertas.clear();
        }
        this.notify();
        return retorno;
    }

    private void dormirMinutos(int minutos)
    {
        // One minute is 60000 ms. Any interruption or other exception just ends the pause.
        try{this.sleep(minutos*60000);}catch(Exception e){};
    }

    void init() {
        props = new Properties();
        props.setProperty("mail.smtp.host", parametros.getProperty("mail.smtp.host"));
        // The port is set only when the value is non-empty, so an empty value leaves the JavaMail
        // default.
        if(!parametros.getProperty("mail.smtp.port").equals(""))
            props.setProperty("mail.smtp.port", parametros.getProperty("mail.smtp.port"));
        // A case-insensitive TLS enables STARTTLS, SSL enables SSL, and any other value leaves the
        // connection unencrypted.
        if(parametros.getProperty("capasegura") != null)
        {
            if(parametros.getProperty("capasegura").equalsIgnoreCase("TLS"))
                props.setProperty("mail.smtp.starttls.enable","true");
            if(parametros.getProperty("capasegura").equalsIgnoreCase("SSL"))
                props.setProperty("mail.smtp.ssl.enable","true");
        }
        props.setProperty("mail.smtp.user", parametros.getProperty("mail.smtp.user"));
        props.setProperty("mail.smtp.auth", parametros.getProperty("mail.smtp.auth"));
    }

    void setPropiedades(Properties propiedades) {
        this.parametros=propiedades;
    }

    private void enviarCorreo(ArrayList<BeanAlerta> alertas) throws Exception {
        Session session = Session.getInstance(props);
        // Session debug output is on only when debug is SI, case-insensitive. The default is NO.
        if(parametros.getProperty("debug","NO").equalsIgnoreCase("SI"))
           session.setDebug(true);
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(parametros.getProperty("mail.smtp.remitente"),"Alerta de errores"));
        // Addresses are separated by semicolons. Any entry that fails isValidEmailAddress is
        // skipped without a log line.
        String destinatarios[] = parametros.getProperty("correos.alertas").split(";");
        for (int i=0;i<destinatarios.length;i++)
        {
            if(isValidEmailAddress(destinatarios[i]))
            {
                try {
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(destinatarios[i],false));
                } catch (Exception e) {
                    log.error("Error al agregar destinatario de correo: " + e.getMessage(), e);
                }
            }
        }
        String asunto = "Alerta de errores en facturación";

        message.setSubject(asunto);
        // Builds an HTML table with one row per alert, in snapshot order. Values are inserted
        // directly from the getters.
        String mensaje = "Se present&oacute; al menos una incidencia al emitir un documento en el ";
        mensaje += "ambiente: " + parametros.getProperty("timbrado.ambiente") + "<br />\n";
        mensaje += "<br />\n";
        mensaje += "<table border=1>";
        //(empresa,serie,folio,mensaje)
        mensaje += "<tr><th>Empresa</th>";
        mensaje += "<th>Serie</th>";
        mensaje += "<th>Folio</th>";
        mensaje += "<th>Mensaje del problema</th></tr>\n";
        Iterator<BeanAlerta> iterator = alertas.iterator();
        while(iterator.hasNext())
        {
            BeanAlerta alerta=iterator.next();
            mensaje += "<tr><td>" + alerta.getNombre() + "</td>";
            mensaje += "<td>" + alerta.getSerie() + "</td>";
            mensaje += "<td>" + alerta.getFolio() + "</td>";
            mensaje += "<td><b>" + alerta.getMensaje() + "</b></td></tr>\n";
        }
        mensaje += "</table>";
        Charset csets = Charset.forName("ISO-8859-1");
        // Encodes and decodes as ISO-8859-1, whatever the platform charset. Accented letters stay
        // as they are, and characters outside ISO-8859-1 become '?'.
        mensaje=csets.decode(ByteBuffer.wrap(mensaje.getBytes(csets))).toString();
        MimeBodyPart texto = new MimeBodyPart();
        texto.setContent(mensaje, "text/html");
        MimeMultipart multiParte = new MimeMultipart();
        multiParte.addBodyPart(texto);
        message.setContent(multiParte);
        // An X-Priority of 1 marks the message as high priority in clients that honour this
        // header.
        message.setHeader("X-Priority", "1");
        // Sends only when at least one recipient was added. The transport protocol comes from the
        // mailer property, and the transport is closed even when connect or send fails.
        if (message.getAllRecipients() != null && message.getAllRecipients().length > 0)
        {
            Transport t = session.getTransport(parametros.getProperty("mailer"));
            try {
                t.connect(parametros.getProperty("mail.smtp.user"), parametros.getProperty("mail.smtp.contrasena"));
                t.sendMessage(message, message.getAllRecipients());
            } finally {
                t.close();
            }
        } else {
            log.warn("No se enviará un correo por que no tiene recipientes válidos");
        }
    }

    private boolean isValidEmailAddress(String emailAddress){
       String expression="^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
       Pattern pattern = Pattern.compile(expression,
               Pattern.CASE_INSENSITIVE);
       Matcher matcher = pattern.matcher(emailAddress);
       return matcher.matches();
    }

}
