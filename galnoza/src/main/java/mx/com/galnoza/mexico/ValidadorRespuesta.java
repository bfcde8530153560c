/*
 * Handles the outcome of emitting a CFDI document through the InterfaceManejadorRespuesta
 * callbacks. On success it inserts the records through DBAccess, applies addenda, writes the
 * comprobante XML under a month folder of a repository directory, builds a PDF by writing a
 * temporary PHP script and running a bundled PHP interpreter on it, and queues an email on a
 * background thread. On failure it logs a message and hands an alert to a ManejadorAlertas. The
 * Properties, the alert handler and the email thread are supplied by package-level calls that must
 * come before the handlers that read them.
 */
package mx.com.galnoza.mexico;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;
import java.util.logging.Level;

import mx.com.galnoza.addendas.Addendador;
import mx.com.galnoza.mexico.datos.BeanAlerta;
import mx.com.telnomex.kernel.InterfaceManejadorRespuesta;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ValidadorRespuesta implements InterfaceManejadorRespuesta {

    /**
     * Shared by all instances; it only uses the configuration loaded from the classpath after the
     * constructor has run.
     */
    private static Logger log = Logger.getLogger(ValidadorRespuesta.class);
    /**
     * Read by DBAccess, guardarXML, crearPDF and crearArchivoPHP, so setPropiedades must be called
     * before manejarExitosamente or those steps fail on a null reference.
     */
    private Properties propiedades;
    /**
     * Must be set through setManejadorDeAlertas before manejarSinExito runs, since it is
     * dereferenced there without a check.
     */
    private ManejadorAlertas alertador;
    /**
     * Created and started by creaHiloCorreos; evaluaCorreo dereferences it whenever a document
     * carries an email address.
     */
    private HiloCorreo hiloCorreos;

    public ValidadorRespuesta() {
        try {
            Properties props = new Properties();
            // The log4j configuration is loaded from a classpath resource, not from a file on
            // disk.
            InputStream entrada = this.getClass().getResourceAsStream("/mx/com/galnoza/mexico/log4j.properties");
            props.load(entrada);
            entrada.close();
            PropertyConfigurator.configure(props);
        } catch (IOException ex) {
            // The IOException goes to java.util.logging because log4j has not been configured when
            // loading fails.
            java.util.logging.Logger.getLogger(ValidadorRespuesta.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void manejarExitosamente(BeanCFDI bcfdi) {

        //Guardar en BD
        DBAccess dbAccess = new DBAccess();
        // DBAccess receives the same Properties object as this handler, so both read the same
        // settings.
        dbAccess.setPropiedades(propiedades);
        // This insert is not wrapped in a try, so an exception here propagates and skips the
        // addenda, XML, PDF and email steps.
        dbAccess.insertarRegistros(bcfdi);

        //Evaluar si se requiere una addenda y aplicarla
        try {
            // Each of the next three steps has its own catch, so a failed addenda, XML write or
            // PDF still lets the following steps and the email check run.
            evaluarAddenda(bcfdi);
        } catch (Exception e) {
            log.warn("Se presentó un error al crear una addenda: " + e.getMessage(), e);
        }

        //GuardarXML
        try {
            guardarXML(bcfdi);
        } catch (Exception e) {
            log.error("Error al guardar el archivo XML en disco: " + e.getMessage(), e);
        }

        //Crear PDF
        try {
            crearPDF(bcfdi);
        } catch (Exception e) {
            log.error("Se presentó un error al guardar el PDF en disco: " + e.getMessage(), e);
        }

        //Validar envío de correo
        evaluaCorreo(bcfdi);


    }

    @Override
    public void manejarSinExito(BeanCFDI bcfdi) {
        ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
        String nombre = bcfdi.getEmpresa().getEmisor().getNombre();
        String serie = bcfdi.getBeanComprobante().getSerie();
        String folio = bcfdi.getBeanComprobante().getFolio();

        // The emitter name, serie, folio and the CFDI's own log text are joined into one message,
        // which is both logged and stored in the alert.
        String mensaje = "Se presentó un error al emitir un documento de " + nombre + "(" + serie + " " + folio + ")" + bcfdi.getLog();
        log.error(mensaje);

        BeanAlerta alerta = new BeanAlerta();
        alerta.setNombre(nombre);
        alerta.setSerie(serie);
        alerta.setFolio(folio);
        alerta.setMensaje(mensaje);

        // Queues the alert; what happens to it afterwards is decided by the ManejadorAlertas.
        alertador.agregaAlerta(alerta);
    }

    @Override
    public void manejarCancelacion(BeanCFDI bcfdi, Document respuesta) {
        // Cancellations are rejected outright, so any caller that reaches this method receives an
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    void setPropiedades(Properties p) {
        this.propiedades = p;
    }

    private void guardarXML(BeanCFDI bcfdi) throws Exception {
        ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();

        String repositorioString;
        //Repositorio según la compañía
        if ("ahmsa".equalsIgnoreCase(complemento.getCia())) {
            repositorioString = propiedades.getProperty("ahmsa.repositorio");
        } else {
            repositorioString = propiedades.getProperty("nasa.repositorio");
        }
        File repoFile = new File(repositorioString);
        String repositorio = repoFile.getAbsolutePath();
        Element comprobante = bcfdi.getComprobante();

        //Creación de la ruta
        String fechaCarpeta = bcfdi.getBeanComprobante().getFecha().substring(0, 7).replace("-", "");
        String strCarpetaXML = repositorio + File.separatorChar + fechaCarpeta + File.separatorChar + "xml";
        File fileCarpetaXML = new File(strCarpetaXML);
        //Se crea la ruta completa en caso de que no exista para evitar un error al guardar el archivo.
        if (!fileCarpetaXML.exists()) {
            // mkdirs also creates missing parents, so the repository, month and xml folders can
            // all be absent beforehand.
            fileCarpetaXML.mkdirs();
        }

        //Creación del nombre del arhcivo
        String nombreArchivo = bcfdi.getEmpresa().getEmisor().getRfc() + "_CFD_" + bcfdi.getBeanComprobante().getSerie() + bcfdi.getBeanComprobante().getFolio() + "_" + bcfdi.getBeanComprobante().getFecha().replace("-", "").substring(0, 8) + ".xml";

        //Archivo completo a guardar
        String nombreArchivoXML = strCarpetaXML + File.separatorChar + nombreArchivo;
        FileOutputStream file = new FileOutputStream(nombreArchivoXML);
        try {
            byte[] bom = new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
            // Three fixed bytes are written before the XML content, ahead of anything the
            // outputter produces.
            file.write(bom);
            XMLOutputter out = new XMLOutputter();
            // The raw format adds no indentation or line breaks, so the element's text is written
            // without extra whitespace.
            out.setFormat(Format.getRawFormat());
            out.output(new Document(comprobante), file);
            file.flush();
        } finally {
            // Closed in finally so a failed write does not leave the file handle open.
            file.close();
        }



    }

    private void crearPDF(BeanCFDI bcfdi) throws Exception {
        ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();

        String repositorioString;
        //Repositorio según la compañía
        if ("ahmsa".equalsIgnoreCase(complemento.getCia())) {
            repositorioString = propiedades.getProperty("ahmsa.repositorio");
        } else {
            repositorioString = propiedades.getProperty("nasa.repositorio");
        }
        File repoFile = new File(repositorioString);
        String repositorio = repoFile.getAbsolutePath();

        //Creación de la ruta
        String fechaCarpeta = bcfdi.getBeanComprobante().getFecha().substring(0, 7).replace("-", "");
        String strCarpetaPDF = repositorio + File.separatorChar + fechaCarpeta + File.separatorChar + "pdf";
        File fileCarpetaPDF = new File(strCarpetaPDF);
        //Se crea la ruta completa en caso de que no exista para evitar errores al guardar
        if (!fileCarpetaPDF.exists()) {
            fileCarpetaPDF.mkdirs();
        }

        //Creación del nombre del archivo
        String nombreArchivo = bcfdi.getEmpresa().getEmisor().getRfc() + "_CFD_" + bcfdi.getBeanComprobante().getSerie() + bcfdi.getBeanComprobante().getFolio() + "_" + bcfdi.getBeanComprobante().getFecha().replace("-", "").substring(0, 8) + ".pdf";

        //Archivo completo a guardar.
        String nombreArchivoPDF = strCarpetaPDF + File.separatorChar + nombreArchivo;
        
        //Directorio del conector dentro del home del usuario
        String directorioActual= System.getProperty("user.home") + File.separator + "telnomex" + File.separator + "conectorAHMSA-CFDI";
        
        //Creación del archivo PHP
        String nombreArchivoPHP= directorioActual + File.separatorChar + "qrcode" + File.separatorChar + bcfdi.getUUID() + ".php";
        // The script must exist on disk before the interpreter below is started, because it is
        // passed to it as the file to run.
        crearArchivoPHP(nombreArchivoPDF, nombreArchivoPHP,bcfdi);
        
        //Generar el pdf
        String comando = "\"" + directorioActual + File.separatorChar + "qrcode" + File.separatorChar + "php" + File.separatorChar + "php\" -d output_buffering=0 \"" + nombreArchivoPHP + "\"";
        String ejecutablePHP = directorioActual+File.separatorChar + "qrcode" + File.separatorChar+ "php" + File.separatorChar + "php.exe";
        
        try {
            ProcessBuilder pb = new ProcessBuilder(ejecutablePHP, "-d", "output_buffering=0", nombreArchivoPHP);
            // The error stream joins the output, and both are read to the end before waiting, so
            // the script never blocks on a full pipe.
            pb.redirectErrorStream(true);
            Process p = pb.start();
            String salidaCMD = convertStreamToString(p.getInputStream());
            // The whole output was already read by convertStreamToString, so waitFor returns once
            // the process exits.
            p.waitFor();
            // Success is judged by the output text, not by the exit code: any "ERROR" or
            // "WARNING", in any letter case, counts as a failure.
            if(salidaCMD.toUpperCase().contains("ERROR") || salidaCMD.toUpperCase().contains("WARNING")){
                throw new Exception(salidaCMD);
            }
            File f = new File(nombreArchivoPHP);
            // The temporary PHP file is deleted only on success; on failure it stays so the logged
            // command can be rerun by hand.
            f.delete();
        } catch (Exception ex) {
            log.error("Error al crear PDF: " + ex.getMessage(), ex);
            log.info("Para hacer el PDF ejecute desde cmd.exe el siguiente comando:\n       " + comando + "\n       y posteriormente elimine el archivo " + nombreArchivoPHP);
            // Rethrown after logging, so manejarExitosamente also logs the failure under its own
            // message.
            throw ex;
        }


    }

    
    private String convertStreamToString(InputStream is) throws IOException {
        // A null stream yields an empty string rather than an exception.
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(is, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                // Only the underlying stream is closed, in finally, so it is released even if a
                // read fails.
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }

    //Escapa un valor para usarlo dentro de una cadena PHP entre comillas simples
    private static String escaparPHP(Object valor) {
        String texto = String.valueOf(valor);
        // Backslashes are doubled first so that the backslashes added before quotes are not
        // doubled again; it's becomes it\'s and a\b becomes a\\b. A null value becomes the text
        // "null" through String.valueOf.
        return texto.replace("\\", "\\\\").replace("'", "\\'");
    }

    private void crearArchivoPHP(String nombreArchivoPDF,String nombreArchivoPHP, BeanCFDI bcfdi) throws Exception {
 
        BeanComprobante beanComprobante = bcfdi.getBeanComprobante();
        ComplementoEncabezado complemento = (ComplementoEncabezado) beanComprobante.getBeanDatosComplementarios();
        File f = new File(nombreArchivoPHP);
        //Valores
        String contenidoArchivo = "<?php\n$cve_cotizacion = '"
                + escaparPHP(complemento.getFolioERP())
                + "';"
                + "$nombre_archivo = '"
                + escaparPHP(nombreArchivoPDF)
                + "';"
                + "$ambiente = '"
                + escaparPHP(bcfdi.getEmpresa().getPropiedades().getProperty("timbrado.ambiente"))
                + "';"
                +"chdir ('"+escaparPHP(f.getParent())+"');";

        //Conexión
        if (bcfdi.getEmpresa().getEmisor().getCsc() == 1) {
            contenidoArchivo += "$servidor = '" + escaparPHP(propiedades.getProperty("ahmsa.bd.servidor")) + "';";
            contenidoArchivo += "$usuario = '" + escaparPHP(propiedades.getProperty("ahmsa.bd.usuario")) + "';";
            contenidoArchivo += "$contrasena = '" + escaparPHP(propiedades.getProperty("ahmsa.bd.pwd")) + "';";
            contenidoArchivo += "$base='" + escaparPHP(propiedades.getProperty("ahmsa.bd.base")) + "';";
        } else {
            contenidoArchivo += "$servidor = '" + escaparPHP(propiedades.getProperty("nasa.bd.servidor")) + "';";
            contenidoArchivo += "$usuario = '" + escaparPHP(propiedades.getProperty("nasa.bd.usuario")) + "';";
            contenidoArchivo += "$contrasena = '" + escaparPHP(propiedades.getProperty("nasa.bd.pwd")) + "';";
            contenidoArchivo += "$base='" + escaparPHP(propiedades.getProperty("nasa.bd.base")) + "';";
        }

        
        //Emisor
        contenidoArchivo += "$rfcemisor='"
                + escaparPHP(bcfdi.getEmpresa().getEmisor().getRfc())
                + "';"
                + "$cscemisor="
                + bcfdi.getEmpresa().getEmisor().getCsc()
                + ";";

        //Recuperar registros de la cotización.
        contenidoArchivo += "$conexion = mssql_connect($servidor,$usuario,$contrasena);"
                + "if($conexion===false)die(\"ERROR: Error conectando con la base de datos: \\n\".mssql_get_last_message());"
                + "mssql_select_db($base);"
                + "$result_factura = mssql_query(\"select * from cot_registros where cve_cotizacion = '\".str_replace(\"'\", \"''\", $cve_cotizacion).\"'\");"
                + "$row_factura = mssql_fetch_assoc($result_factura);"
                + "mssql_free_result($result_factura);";

        //Archivo a mostrar dependiendo de la serie.
        if (bcfdi.getEmpresa().getEmisor().getCsc() == 1) {
            // The serie of the fetched row picks the drawing script; any serie not listed falls to
            // the default case and uses the same script as the first listed invoice serie.
            contenidoArchivo += "switch($row_factura['serie']){case'FVD': require 'dibujar_facturavd.php';break;case'NCA':case'NCR':case'FAN':case'NAF':require'dibujar_notadecargo.php';break;case'FPP':default:require 'dibujar_factura.php';break;}";
        } else {
            contenidoArchivo += "switch($row_factura['serie']){case'NCAAA':case'NCAEA':case'NCACA':case'NCABA':require'dibujar_notacargo_nasa.php';break;case'NCRAA':case'NCREA':case'NCRCA':case'NCRBA':require'dibujar_notacredito_nasa.php';break;case'FPPAA':case'FPPEA':case'FPPCA':case'FPPBA':default:require'dibujar_factura_nasa.php';break;}";
        }

        // $pdf is never assigned in this script, so the required drawing script must define it
        // before Output writes the file at $nombre_archivo.
        contenidoArchivo += "mssql_close($conexion);$pdf->Output($nombre_archivo);";

        contenidoArchivo += "?>";
        //Escribir el archivo en un archivo temporal.
        FileOutputStream fos = new FileOutputStream(f);
        try {
            // getBytes uses the platform default charset, so non-ASCII values are written in that
            // encoding.
            fos.write(contenidoArchivo.getBytes());
        } finally {
            fos.close();
        }

    }

    private void evaluarAddenda(BeanCFDI bcfdi) throws Exception {
        Addendador addendador = new Addendador();
        // The generic addenda is applied to every document, before the receiver is looked up.
        addendador.generaAddendaGenerica(bcfdi);        
        BeanReceptor receptor = null;
        
        try{
            // A failed lookup is ignored and leaves receptor null, so only the generic addenda is
            // applied.
            receptor = DBAccess.getReceptor(bcfdi);
        }catch(Exception e){
            //No hacer nada
        }
        
        if (receptor != null) {
            // The format is compared ignoring case, but the addenda code must match exactly, so a
            // code in other letter case adds nothing.
            if ("Automatica".equalsIgnoreCase(receptor.getFormato())) {
                if ("IJD".equals(receptor.getAddenda())) {
                    addendador.generaAddendaJohnDeere(bcfdi);
                }
            }
            // Both Manual checks are separate ifs, and each code matches only one of them, so at
            // most one extra addenda is added.
            if ("Manual".equalsIgnoreCase(receptor.getFormato())) {
                if ("FEMSA".equals(receptor.getAddenda())) {
                    addendador.generaAddendaFemsa(bcfdi);
                }
                if ("AHMSA".equals(receptor.getAddenda())) {
                    addendador.generaAddendaAHMSA(bcfdi);
                }
            }
        }
    }

    void setManejadorDeAlertas(ManejadorAlertas alertador) {
        this.alertador = alertador;
    }

    void creaHiloCorreos() {
        // Must run before the first successful document with an email address, or evaluaCorreo
        // fails on a null thread.
        hiloCorreos = new HiloCorreo();
        hiloCorreos.setName("Enviador de correos");
        hiloCorreos.start();
    }

    private void evaluaCorreo(BeanCFDI bcfdi) {
        ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
        String correo = complemento.getEmail();
        // A null or empty email skips queuing; a string of only spaces is not empty and is still
        // queued.
        if(correo!=null && !correo.isEmpty())
            hiloCorreos.agregarCorreo(bcfdi);
        
    }
}
