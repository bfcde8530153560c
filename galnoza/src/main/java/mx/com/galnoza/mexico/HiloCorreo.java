/*
 * Runs as a background thread that sends invoice mails one at a time through a PHP script. Callers
 * queue BeanCFDI requests with agregarCorreo, and the run loop takes the first queued request
 * every 30 ms. For each request it writes a PHP script with the file paths and database settings,
 * runs it with a bundled php.exe and judges success from the script's text output. Only on success
 * is the record marked as sent through DBAccess. The request list is shared between threads and is
 * only touched inside methods synchronized on this.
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class HiloCorreo extends Thread{
    private static Logger log=Logger.getLogger(HiloCorreo.class);

    /**
     * Pending requests in arrival order. An entry stays here while its mail is being sent and is
     * removed afterwards by removerCorreoDeLista.
     */
    private ArrayList<BeanCFDI> oNCorreos;

    public HiloCorreo()
    {
        // If the log4j resource cannot be loaded, the error goes to java.util.logging and
        // construction still goes on to create the empty list.
        try{
            java.util.Properties props=new java.util.Properties();
            InputStream entrada=this.getClass().getResourceAsStream("/mx/com/galnoza/mexico/log4j.properties");
            props.load(entrada);
            entrada.close();
            PropertyConfigurator.configure(props);
        }catch(Exception ex){
            java.util.logging.Logger.getLogger(HiloCorreo.class.getName()).log(Level.SEVERE, null, ex);
        }
        oNCorreos=new ArrayList<BeanCFDI>();
    }
    @Override
    public void run() {
        // Never ends. Each pass handles at most one request, so a request waits behind every one
        // queued before it. An exception in a pass is logged and the loop continues.
        while(true)
        {
            try
            {
                dormir(30);
                BeanCFDI oNCorreo=obtenSiguienteCorreo();
                if (null!=oNCorreo)
                {
                    try
                    {
                       // The record is marked as sent only when enviarCorreo returns true, and
                       // actualizaRegistro logs its own database failures.
                       if(enviarCorreo(oNCorreo))
                           actualizaRegistro(oNCorreo);
                    }catch (Exception e) {
                        log.info("Hubo un error al enviar el correo; el mensaje fue: "+e.getMessage(),e);
                    }
                    // Reached whether the send succeeded, returned false or threw, so each request
                    // is tried once and then dropped from the queue.
                    removerCorreoDeLista(oNCorreo);
                }
            }catch (Exception ex)
            {
                log.info(ex.getMessage());
            }
        }
    }

    /**
     * The value is passed straight to sleep, which takes milliseconds. An interrupt only prints
     * its message and ends the pause early.
     */
    private void dormir(int milisegundos)
    {
        try
        {
            this.sleep(milisegundos);
        } catch (InterruptedException ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Appends at the end, so mails are sent in the order they were added.
     */
    public synchronized void agregarCorreo(BeanCFDI request) {
        oNCorreos.add(request);
        this.notify();
    }

   
   /**
    * Synchronized on this, so agregarCorreo callers block for as long as the PHP process runs.
    * Returns false when the mailer could not run or printed ERROR or WARNING, so the mail is not
    * marked as sent.
    */
   private synchronized boolean enviarCorreo(BeanCFDI oNCorreo) throws Exception
   {
       crearArchivoPHP(oNCorreo);
       // Must build the same script path that crearArchivoPHP writes: the qrcode folder under the
       // base directory in user.home, with the name correo_<UUID>.php.
       String directorioActual=System.getProperty("user.home")+File.separator+"telnomex"+File.separator+"conectorAHMSA-CFDI";
       String nombreArchivoPHP=directorioActual+File.separatorChar+"qrcode"+File.separatorChar+"correo_"+oNCorreo.getUUID()+".php";
       String ejecutablePHP = directorioActual+File.separatorChar+"qrcode"+File.separatorChar+"php"+File.separatorChar+"php.exe";
       try
       {
           // Ejecuta el script PHP generado, que es quien envía el correo
           ProcessBuilder pb = new ProcessBuilder(ejecutablePHP,"-d","output_buffering=0",nombreArchivoPHP);
           // The error stream joins the output, and both are read to the end before waiting, so
           // the script never blocks on a full pipe.
           pb.redirectErrorStream(true);
           Process p = pb.start();
	   String salidaCMD=convertStreamToString(p.getInputStream());    
           // Waits only after the output has been fully read. The exit code is not checked, so
           // success is decided from the text alone.
           p.waitFor();
           log.info(salidaCMD);
           File f = new File(nombreArchivoPHP);
           // Deleted once the process ends and before the output is checked, so the script is
           // removed even when the output reports a failure.
           f.delete();
           // Upper-casing also catches "Error" and "Warning", so a PHP warning line counts as a
           // failure. The throw is caught just below, and the method returns false.
           if(salidaCMD.toUpperCase().contains("ERROR") || salidaCMD.toUpperCase().contains("WARNING"))
           {
               throw new Exception(salidaCMD);
           }

        }catch (Exception ex)
        {
            log.error("Error al enviar por correo: "+ex.getMessage(),ex);
            return false;
        }
       return true;
   }

    /**
     * Returns the first entry without removing it, or null when the list is empty.
     */
    private synchronized BeanCFDI obtenSiguienteCorreo() {
        BeanCFDI ret=null;
        Iterator<BeanCFDI> i=oNCorreos.iterator();
        if(i.hasNext())
            ret=i.next();
        notify();
        return ret;
    }

    /**
     * Removes every entry for which equals matches the sent one, so duplicates added through
     * agregarCorreo leave together after a single send.
     */
    private synchronized void removerCorreoDeLista(BeanCFDI oNCorreo) {
        Iterator<BeanCFDI> i=oNCorreos.iterator();
        while(i.hasNext())
        {
            BeanCFDI c=i.next();
            if(c.equals(oNCorreo))
                i.remove();
        }
        this.notify();
    }
    private void actualizaRegistro(BeanCFDI oNCorreo)
    {
        // A new DBAccess is built for each call and configured with the properties of the
        // request's company.
        DBAccess acceso=new DBAccess();
        acceso.setPropiedades(oNCorreo.getEmpresa().getPropiedades());
        try
        {
           acceso.actualizaCorreoEnviado(oNCorreo);
        } catch (Exception e)
        {
            log.warn("No se pudo actualizar el registro de correo enviado: "+e.getMessage(),e);
        }
    }

    // Escapa un valor para usarlo dentro de una cadena PHP entre comillas simples
    private static String escaparPHP(Object valor)
    {
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before a quote would be doubled again. For example O'Neil becomes O\'Neil and
        // C:\dir becomes C:\\dir. A null value becomes the text null.
        return String.valueOf(valor).replace("\\", "\\\\").replace("'", "\\'");
    }

    private void crearArchivoPHP(BeanCFDI oNCorreo) throws Exception
    {
        BeanComprobante beanComprobante=oNCorreo.getBeanComprobante();
        // A data object of any other type throws ClassCastException. It propagates out of
        // enviarCorreo and is logged by run.
        ComplementoEncabezado complemento=(ComplementoEncabezado)beanComprobante.getBeanDatosComplementarios();
        Properties propiedades=oNCorreo.getEmpresa().getPropiedades();

        String directorioActual=System.getProperty("user.home")+File.separator+"telnomex"+File.separator+"conectorAHMSA-CFDI";
        String nombreArchivoPHP=directorioActual+File.separatorChar+"qrcode"+File.separatorChar+"correo_"+oNCorreo.getUUID()+".php";
        // The repository key is chosen by a case-insensitive match of getCia against one code, and
        // any other value selects the second key. getAbsolutePath resolves a relative path against
        // the working directory.
        String repositorioString=("ahmsa".equalsIgnoreCase(complemento.getCia()))?propiedades.getProperty("ahmsa.repositorio"):propiedades.getProperty("nasa.repositorio");
        File repoFile=new File(repositorioString );
        String repositorio=repoFile.getAbsolutePath();
        
        // A fecha of the form yyyy-MM-dd... gives the month folder yyyyMM.
        String fechaCarpeta = oNCorreo.getBeanComprobante().getFecha().substring(0, 7).replace("-", "");
            
        String strCarpetaPDF = repositorio + File.separatorChar + fechaCarpeta + File.separatorChar + "pdf";
        String strCarpetaXML = repositorio + File.separatorChar + fechaCarpeta + File.separatorChar + "xml";

        // For example, serie A, folio 15 and a fecha starting yyyy-MM-dd give
        // <RFC>_CFD_A15_yyyyMMdd. The same base name is used for the .pdf and the .xml files.
        String nombreArchivo = oNCorreo.getEmpresa().getEmisor().getRfc() + "_CFD_" +
                    oNCorreo.getBeanComprobante().getSerie() +
                    oNCorreo.getBeanComprobante().getFolio() + "_" +
                    oNCorreo.getBeanComprobante().getFecha().replace("-", "").substring(0, 8);
        String nombreArchivoPDF = strCarpetaPDF + File.separatorChar + nombreArchivo + ".pdf";
        String nombreArchivoXML = strCarpetaXML + File.separatorChar + nombreArchivo + ".xml";

        File f = new File(nombreArchivoPHP);
        // Every value sits in a single-quoted PHP string passed through escaparPHP, so quotes and
        // backslashes stay literal. The chdir to the script's own folder makes the later include
        // of enviarcfd.php resolve there.
        String contenidoArchivo = "<?php\n" +
                    "$cve_cotizacion = '" + escaparPHP(complemento.getFolioERP()) + "';" +
                    "$ambiente = '" + escaparPHP(oNCorreo.getEmpresa().getPropiedades().getProperty("timbrado.ambiente")) + "';" +
                    "$nombreEmpresa = '" + escaparPHP(oNCorreo.getEmpresa().getEmisor().getNombre()) + "';" +
                    "$elpdf = '" + escaparPHP(nombreArchivoPDF) + "';" +
                    "$elxml = '" + escaparPHP(nombreArchivoXML) + "';" +
                    "chdir ('" + escaparPHP(f.getParent()) + "');";

        // A csc of exactly 1 selects the first set of database properties and its message
        // template, and any other value selects the second. The csc is also written below as an
        // unquoted PHP number.
        if (oNCorreo.getEmpresa().getEmisor().getCsc()==1)
        {
            contenidoArchivo += "$servidor = '" + escaparPHP(propiedades.getProperty("ahmsa.bd.servidor")) + "';";
            contenidoArchivo += "$usuario = '" + escaparPHP(propiedades.getProperty("ahmsa.bd.usuario")) + "';";
            contenidoArchivo += "$contrasena = '" + escaparPHP(propiedades.getProperty("ahmsa.bd.pwd")) + "';";
            contenidoArchivo += "$base='" + escaparPHP(propiedades.getProperty("ahmsa.bd.base")) + "';";
            contenidoArchivo += "$archivoMensaje='mensajeAHMSA.html';";
        } else {
            contenidoArchivo += "$servidor = '" + escaparPHP(propiedades.getProperty("nasa.bd.servidor")) + "';";
            contenidoArchivo += "$usuario = '" + escaparPHP(propiedades.getProperty("nasa.bd.usuario")) + "';";
            contenidoArchivo += "$contrasena = '" + escaparPHP(propiedades.getProperty("nasa.bd.pwd")) + "';";
            contenidoArchivo += "$base='" + escaparPHP(propiedades.getProperty("nasa.bd.base")) + "';";
            contenidoArchivo += "$archivoMensaje='mensajeNASA.html';";
        }
        // On a failed connection the script prints a message starting with "ERROR:", which
        // enviarCorreo's output check turns into a false result.
        contenidoArchivo += "$rfcemisor='" + escaparPHP(oNCorreo.getEmpresa().getEmisor().getRfc()) + "';" +
                    "$cscemisor=" + oNCorreo.getEmpresa().getEmisor().getCsc() + ";" +
                    "$conexion = mssql_connect($servidor,$usuario,$contrasena);" +
                    "if($conexion===false)die(\"ERROR: Error conectando con la base de datos: \".mssql_get_last_message());" +
                    "mssql_select_db($base);";

           contenidoArchivo += "include'enviarcfd.php';";
        contenidoArchivo += "mssql_close($conexion);";

                contenidoArchivo += "?>";

        FileOutputStream fos=new FileOutputStream(f);
        try
        {
            // getBytes without an argument encodes with the platform default charset.
            fos.write(contenidoArchivo.getBytes());
        } finally {
            fos.close();
        }

    }


    /**
     * Decodes the stream as UTF-8 in chunks of up to 1024 characters until end of stream, then
     * closes the stream. A null stream gives an empty string.
     */
    private String convertStreamToString(InputStream is) throws IOException {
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
            is.close();
        }
        return writer.toString();
    } else {
        return "";
    }
}
}
