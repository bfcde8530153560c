/*
 * Polls one or two queue folders for text layout files made of "label;value" lines. It turns each
 * file into a CFDI comprobante bean and hands it to a TelnoMexManager for processing. init must
 * run before the thread starts. It loads conf.properties, fills in database connection keys from
 * two XML files, and builds the two companies (csc 1 and 2) that parsing looks up. run visits the
 * folders in turn and parses the first file listed with creaBeanCFDI, which calls procesaEtiqueta
 * once per line. It then checks the result with validaBean and moves the file to a monthly
 * processed folder, unless the manager refuses it. creaBeanCFDI and procesaEtiqueta share the tax
 * and line-item fields below, so one instance can parse only one file at a time.
 */
package mx.com.galnoza.mexico;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import mx.com.galnoza.mexico.datos.BeanAlerta;
import mx.com.galnoza.mexico.datos.Conexion;
import mx.com.telnomex.kernel.TelnoMexManager;
import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BEmisor;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BFolios;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorDomicilioFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Runs the polling loop on its own thread. The constructor only configures logging, so callers
 * must call init before start, or run and creaBeanCFDI find propiedades and arEmp still null.
 */
public class ConnPoleo extends Thread {

    /**
     * Shared by every instance. It only writes to the configured appenders after the constructor
     * has passed the classpath log4j.properties to PropertyConfigurator.
     */
    private static Logger log = Logger.getLogger(ConnPoleo.class);
    /**
     * Filled by init from conf.properties, then extended by obtenerDatosDeConexion with the
     * per-company database keys. run, borrarDeQueue and creaEmpresa all read it later, so it must
     * not be replaced once the thread is running.
     */
    private Properties propiedades;
    /**
     * Holds the companies that init builds with csc 1 and csc 2. creaBeanCFDI picks the emitter
     * from it and procesaEtiqueta picks series data from it, both by those csc numbers.
     */
    private ArregloEmpresas arEmp;

    public ConnPoleo() {
        // The log4j configuration lives in the classpath resource and is applied before any other
        // method logs. A failure to read it is reported through java.util.logging, since log4j is
        // not set up at that point.
        try {
            Properties props = new Properties();
            InputStream entrada = getClass().getResourceAsStream("/mx/com/galnoza/mexico/log4j.properties");
            props.load(entrada);
            entrada.close();
            PropertyConfigurator.configure(props);
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ConnPoleo.class.getName()).log(Level.SEVERE,null,ex);
        }
    }

    @Override
    public void run() {
        Properties props = new Properties();
        props.setProperty("standalone", "no");

        TelnoMexManager listener = new TelnoMexManager(props);
        listener.setLog4JProperties("/mx/com/galnoza/mexico/log4j.properties");
        // The XSLT folder is the xslt directory inside the same per-user configuration directory
        // that init reads conf.properties from.
        listener.setCarpetaXSLT(
                System.getProperties().getProperty("user.home")
                + File.separatorChar + "telnomex"
                + File.separatorChar + "conectorAHMSA-CFDI" 
                + File.separatorChar + "xslt");
        // The manager runs at most two processes at once. When registraNuevoProceso returns false,
        // the loop below leaves the file in its folder and retries it after a one-second pause.
        listener.setMAX_PROCESOS_CONCURRENTES(2);
        listener.setEmpresas(arEmp);
        ValidadorRespuesta validadorRespuesta = new ValidadorRespuesta();
        validadorRespuesta.setPropiedades(propiedades);
        ManejadorAlertas alertador = new ManejadorAlertas();
        alertador.setName("Manejador de alertas");
        alertador.setPropiedades(propiedades);
        alertador.init();
        alertador.start();
        validadorRespuesta.setManejadorDeAlertas(alertador);
        validadorRespuesta.creaHiloCorreos();
        listener.setManejadorDeEventos(validadorRespuesta);
        listener.init();

        // Each queue folder comes from its own configuration key. An unset key gives an empty
        // path, which the isDirectory checks below reject with only a log line.
        String carpetaQueue = propiedades.getProperty("ahmsa.carpeta.queue", "");
        String carpetaNasaQueue = propiedades.getProperty("nasa.carpeta.queue", "");

        log.info("Las capetas queue son: "+carpetaQueue+" y "+carpetaNasaQueue);
        // Holds only the folders that exist right now, in a fixed order: the first company's
        // folder, then the second's. A folder created after start-up is never added.
        ArrayList<String> carpetasQueue = new ArrayList<String>();
        if(new java.io.File(carpetaQueue).isDirectory()){
            carpetasQueue.add(carpetaQueue);
        }else{
            log.info("La carpeta "+carpetaQueue+" no es válida o no existe");
        }
        if(new java.io.File(carpetaNasaQueue).isDirectory()){
            carpetasQueue.add(carpetaNasaQueue);
        }else{
            log.info("La carpeta "+carpetaNasaQueue+" no es válida o no existe");
        }
        String nombreArchivo = "";
        // Starting at -1 makes the first pass of the loop pick index 0.
        int indice = -1;
        // Revisa las carpetas de entrada por turnos, un archivo a la vez
        while (true) {
            dormir(10);
            // With two folders the index runs 0, 1, 0, 1…; with one folder it stays at 0. So a
            // busy folder cannot starve the other, because each turn handles at most one file.
            indice = (indice + 1) % carpetasQueue.size();
            File queue = new File(carpetasQueue.get(indice));
            // Only list()[0] is taken per turn. File.list gives no ordering guarantee, so files in
            // one folder are not necessarily handled in name or arrival order.
            String[] list = queue.list();
            if (list.length > 0) {
                nombreArchivo = queue.getAbsolutePath() + File.separatorChar + list[0];
                BeanCFDI creaBeanCFDI = null;
                try {
                    // A read or parse failure leaves the bean null. validaBean then rejects it, so
                    // the file is moved out of the queue without raising an alert.
                    creaBeanCFDI = creaBeanCFDI(nombreArchivo);
                } catch (Exception e) {
                    log.error("No se pudo leer el archivo " + nombreArchivo+": "+e.getMessage(),e);
                }
                if (validaBean(creaBeanCFDI)) {
                    // An accepted file is moved out of the queue straight away, so the next visit
                    // to this folder does not register it a second time.
                    if (listener.registraNuevoProceso(creaBeanCFDI)) {
                        try {
                            borrarDeQueue(nombreArchivo);
                        } catch (Exception e) {
                            log.error("Se presentó un error al borrar de queue: " + e.getMessage(), e);
                        }
                    } else {
                        // A refused registration leaves the file in place, so the same file is
                        // offered again on this folder's next turn.
                        dormir(1000);
                    }
                } else {
                    // An alert can only be built from a bean that was parsed. Its message is the
                    // log text that validaBean set when it rejected the document.
                    if (creaBeanCFDI != null) {
                        BeanAlerta alerta = new BeanAlerta();
                        alerta.setFolio(creaBeanCFDI.getBeanComprobante().getFolio());
                        alerta.setMensaje(creaBeanCFDI.getLog());
                        alerta.setNombre(creaBeanCFDI.getEmpresa().getEmisor().getNombre());
                        alerta.setSerie(creaBeanCFDI.getBeanComprobante().getSerie());
                        alertador.agregaAlerta(alerta);
                    }
                    // Rejected files are moved like accepted ones, so a duplicate or a bad RFC
                    // does not block its folder forever.
                    try {
                        borrarDeQueue(nombreArchivo);
                    } catch (Exception e) {
                        log.error("Se presentó un error al borrar de queue: " + e.getMessage(), e);
                    }
                }
            }else{
                // An empty folder adds a one-second pause before the turn passes to the next
                // folder.
                dormir(1000);
            }
        }
    }
    /**
     * These fields are shared between creaBeanCFDI and procesaEtiqueta. creaBeanCFDI creates fresh
     * impuestos, traslado and retencion objects for each file. Tax lines write into traslado and
     * retencion, and conceptoTemporal holds the line item that the latest "Partida" label opened.
     */
    private BeanComprobanteImpuestosTraslado traslado;
    private BeanComprobanteImpuestosRetencion retencion;
    private BeanComprobanteConcepto conceptoTemporal;
    private BeanComprobanteImpuestos impuestos;

    /**
     * Builds a comprobante with defaults, then feeds every "label;value" line of the file to
     * procesaEtiqueta. After all lines are read it picks the company from the CIA value, copies
     * that company's emitter data, and sets the total and tax totals. The company choice waits
     * until the end because CIA can appear on any line. I/O errors are thrown to run.
     */
    public BeanCFDI creaBeanCFDI(String archivoLayout) throws Exception {
        BeanCFDI retorno = new BeanCFDI();
        String archivoCompleto="";
            BeanComprobante beanComprobante = new BeanComprobante();
            // These payment values are defaults. "Metodo de Pago" and "Cuenta de Pago" lines
            // replace them if the file has them.
            beanComprobante.setVersion("3.2");
            beanComprobante.setFormaDePago("Pago en una sola exhibición");
            beanComprobante.setMetodoDePago("No identificado");
            beanComprobante.setNumCtaPago("No identificado");
            // The header complement attached here is the object that procesaEtiqueta, validaBean
            // and the end of this method read back through getBeanDatosComplementarios and cast to
            // ComplementoEncabezado.
            beanComprobante.setBeanComplementario(new ComplementoEncabezado());
            BeanComprobanteEmisor beanComprobanteEmisor = new BeanComprobanteEmisor();
            ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenesFiscales = new ArrayList<BeanComprobanteEmisorRegimenFiscal>();
            // Every document gets this single fixed tax regime for the emitter. No layout label
            // changes it.
            BeanComprobanteEmisorRegimenFiscal regimen = new BeanComprobanteEmisorRegimenFiscal();
            regimen.setRegimen("Régimen General de Ley Personas Morales");
            regimenesFiscales.add(regimen);
            beanComprobanteEmisor.setRegimenFiscal(regimenesFiscales);
            beanComprobante.setBeanComprobanteEmisor(beanComprobanteEmisor);
            BeanComprobanteReceptor beanComprobanteReceptor = new BeanComprobanteReceptor();
            // The receptor address starts with empty strings, so fields the layout leaves out come
            // out empty rather than null.
            beanComprobanteReceptor.setDomicilio(new BeanComprobanteReceptorDomicilio());
            beanComprobanteReceptor.getDomicilio().setCalle("");
            beanComprobanteReceptor.getDomicilio().setCodigoPostal("");
            beanComprobanteReceptor.getDomicilio().setColonia("");
            beanComprobanteReceptor.getDomicilio().setEstado("");
            beanComprobanteReceptor.getDomicilio().setLocalidad("");
            beanComprobanteReceptor.getDomicilio().setMunicipio("");
            beanComprobanteReceptor.getDomicilio().setNoExterior("");
            beanComprobanteReceptor.getDomicilio().setNoInterior("");
            beanComprobanteReceptor.getDomicilio().setPais("");
            beanComprobanteReceptor.getDomicilio().setReferencia("");
            beanComprobante.setBeanComprobanteReceptor(beanComprobanteReceptor);
            // The one traslado is put in its list now, so later setters in procesaEtiqueta fill
            // the object already attached to the taxes. retencion is only attached at the end, and
            // only if its amount is non-zero.
            impuestos = new BeanComprobanteImpuestos();
            ArrayList<BeanComprobanteImpuestosRetencion> retenciones = new ArrayList<BeanComprobanteImpuestosRetencion>();
            retencion = new BeanComprobanteImpuestosRetencion();
            ArrayList<BeanComprobanteImpuestosTraslado> traslados = new ArrayList<BeanComprobanteImpuestosTraslado>();
            traslado = new BeanComprobanteImpuestosTraslado();
            traslados.add(traslado);
            impuestos.setTraslados(traslados);
            beanComprobante.setImpuestos(impuestos);
            retorno.setBeanComprobante(beanComprobante);
            // The line-item list starts empty. Each "Valor Material" label appends the item
            // currently being built.
            ArrayList<BeanComprobanteConcepto> beanConceptos = new ArrayList<BeanComprobanteConcepto>();
            retorno.getBeanComprobante().setBeanConceptos(beanConceptos);
            
            String line;
            FileReader miArchivo = new FileReader(archivoLayout);
            BufferedReader in = new BufferedReader(miArchivo);
            // The file is closed even when a line fails to parse, so the caller can move it.
            try {
                // Cada línea del layout tiene la forma "etiqueta;valor"
                while ((line = in.readLine()) != null) {
                    // Every line, including lines without a semicolon, goes into the full text
                    // that is stored in the complement at the end.
                    archivoCompleto+=line+"\n";
                    // Only the first semicolon splits the line. For example "Nombre del
                    // Cliente;A;B" gives the label "Nombre del Cliente" and the value "A;B".
                    int ubicaPuntoYComa = line.indexOf(";");
                    // A line with no semicolon carries no label and is only kept in the full text.
                    if (ubicaPuntoYComa == -1) {
                        continue;
                    }
                    String etiqueta = line.substring(0, ubicaPuntoYComa).trim();
                    String valor = line.substring(ubicaPuntoYComa + 1, line.length()).trim();


                    procesaEtiqueta(etiqueta, valor, retorno);
                }
            } finally {
                in.close();
                miArchivo.close();
            }
            
            System.gc();
            BEmpresa empresaPorCSC = null;
            ComplementoEncabezado complemento = (ComplementoEncabezado) beanComprobante.getBeanDatosComplementarios();
            // The company follows the CIA value. A case-insensitive match on the literal picks csc
            // 1 and its fixed place of issue. Any other value, including a different spelling,
            // picks csc 2.
            if (complemento.getCia().equalsIgnoreCase("AHMSA")) {
                empresaPorCSC = arEmp.getEmpresaPorCSC(1);
                beanComprobante.setLugarExpedicion("Monclova, Coahuila");
            } else {
                empresaPorCSC = arEmp.getEmpresaPorCSC(2);
                beanComprobante.setLugarExpedicion("San Nicolás de los Garza, Nuevo León");
            }
            retorno.setEmpresa(empresaPorCSC);
            
            // The emitter name, RFC and fiscal address come from the emisores row that creaEmpresa
            // loaded for the chosen company, not from the layout file.
            beanComprobanteEmisor.setNombre(empresaPorCSC.getEmisor().getNombre());
            beanComprobanteEmisor.setRfc(empresaPorCSC.getEmisor().getRfc());
            BeanComprobanteEmisorDomicilioFiscal domicilioFiscal = new BeanComprobanteEmisorDomicilioFiscal();
            domicilioFiscal.setCalle(empresaPorCSC.getEmisor().getCalle());
            domicilioFiscal.setCodigoPostal(empresaPorCSC.getEmisor().getCp());
            domicilioFiscal.setColonia(empresaPorCSC.getEmisor().getColonia());
            domicilioFiscal.setEstado(empresaPorCSC.getEmisor().getEstado());
            domicilioFiscal.setLocalidad(empresaPorCSC.getEmisor().getLocalidad());
            domicilioFiscal.setMunicipio(empresaPorCSC.getEmisor().getMunicipio());
            domicilioFiscal.setNoExterior(empresaPorCSC.getEmisor().getNumexterior());
            domicilioFiscal.setNoInterior(empresaPorCSC.getEmisor().getNuminterior());
            domicilioFiscal.setPais(empresaPorCSC.getEmisor().getPais());
            domicilioFiscal.setReferencia(empresaPorCSC.getEmisor().getReferencia());
            beanComprobanteEmisor.setDomicilioFiscal(domicilioFiscal);
            // The total is taken straight from "Total Valor material M.N.", not summed from the
            // subtotal and taxes. It is 0 when that label is missing or not a number.
            retorno.getBeanComprobante().setTotal(((ComplementoEncabezado) beanComprobante.getBeanDatosComplementarios()).getTotalValorMaterialMN());
            // Retentions appear only when "Valor IVA Retenido" parsed to a non-zero amount. With
            // "Valor IVA Retenido;0.00" the comprobante has no retention list and no retained
            // total.
            if(retencion.getImporte()!=0d){
                retenciones.add(retencion);
                impuestos.setRetenciones(retenciones);
                impuestos.setTotalImpuestosRetenidos(retencion.getImporte());
            }
            // The transferred-tax total is always set. It is 0 when no "Valor IVA Repercutido"
            // line was read.
            impuestos.setTotalImpuestosTrasladados(traslado.getImporte());
            complemento.setArchivoCompleto(archivoCompleto);
        return retorno;
    }

    /**
     * Must complete before the thread starts. Configuration is loaded first, then the connection
     * keys, then company 1 and company 2, because each step reads what the previous one wrote. A
     * missing configuration file, emitter or certificate is thrown to the caller.
     */
    void init() throws Exception {
        try {
            propiedades = new Properties();
            // The file sits in a fixed per-user directory: user.home, then telnomex, then the
            // connector folder, then conf.properties.
            FileInputStream archivoConf = new FileInputStream(new File(System.getProperties().getProperty("user.home")+ File.separatorChar+"telnomex"+ File.separatorChar+"conectorAHMSA-CFDI"+ File.separatorChar+"conf.properties"));
            propiedades.load(archivoConf);
            archivoConf.close();
        } catch (Exception ex) {
            log.error("No se puede cargar el archivo de configuración: " + ex.getMessage(), ex);
            // Rethrown so the caller does not start polling without configuration.
            throw ex;
        }
        // Must run before creaEmpresa, which opens connections with the database keys this call
        // writes into propiedades.
        obtenerDatosDeConexion();
        arEmp = new ArregloEmpresas();
        creaEmpresa(1);
        creaEmpresa(2);
    }

    /**
     * Pauses the calling thread. An interrupt is only logged. Since sleep clears the interrupted
     * status when it throws, the polling loop in run carries on.
     */
    private void dormir(int tiempo) {
        try {
            sleep(tiempo);
        } catch (InterruptedException ex) {
            log.info(ex);
        }
    }

    // Mueve el archivo a la carpeta de procesadas del mes en curso
    private void borrarDeQueue(String nombreArchivo) throws Exception {
        // The new name starts as the original file name. If that name is taken, a counter is added
        // below.
        File archivo = new File(nombreArchivo);
        String nombreArchivoDestino = archivo.getName();
        String nombreArchivoDestinoSinCambio = archivo.getName();
        Calendar cal = Calendar.getInstance();
        int anio = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added. The folder is named year, dash, two-digit
        // month, for example "-03" for March and "-11" for November. It uses the current clock,
        // not the document's date.
        int mes = cal.get(Calendar.MONTH) + 1;
        String carpetaProcesadas = propiedades.getProperty("carpeta.procesadas");

        String carpetaDestino = carpetaProcesadas + File.separatorChar
                + anio + "-" + ((mes < 10) ? "0" + mes : mes);

        File carpetaDestinoFile = new File(carpetaDestino);
        // mkdirs also creates the processed root folder if it does not exist yet.
        if (!carpetaDestinoFile.isDirectory()) {
            carpetaDestinoFile.mkdirs();
        }

        File temp = new File(carpetaDestino + File.separatorChar + nombreArchivoDestino);
        int i = 0;
        // Existing names get a counter appended after the whole name, extension included. "f.txt"
        // becomes "f.txt(1)", then "f.txt(2)", until the name is free.
        while (temp.isFile()) {
            i++;
            nombreArchivoDestino = nombreArchivoDestinoSinCambio + "(" + i + ")";

            temp = new File(carpetaDestino + File.separatorChar + nombreArchivoDestino);
        }
        // The file is copied and then deleted rather than renamed. This works even when the queue
        // and processed folders are on different file systems.
        copy(archivo, temp);
        boolean delete = false;
        System.gc();
        // delete is called again and again until it succeeds, so the method returns only once the
        // file is gone from the queue.
        while (!delete) {
            delete = archivo.delete();
        }
        archivo = null;
        temp = null;
    }

    /**
     * Applies one label and value to the bean being built. Labels are compared to fixed names
     * ignoring case, and an unknown label is ignored. Order in the file matters: CIA must come
     * before SERIE, "Partida" must come before the item labels that follow it, and "Valor
     * Material" closes the item.
     */
    private void procesaEtiqueta(String etiqueta, String valor, BeanCFDI retorno) {
        BeanComprobante beanComprobante = retorno.getBeanComprobante();
        ComplementoEncabezado complemento = (ComplementoEncabezado) beanComprobante.getBeanDatosComplementarios();
        BeanComprobanteReceptor beanComprobanteReceptor = beanComprobante.getBeanComprobanteReceptor();
        BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
        
        if (etiqueta.equalsIgnoreCase("CIA")) {
            complemento.setCia(valor);
        } else if (etiqueta.equalsIgnoreCase("FOLIO ERP")) {
            complemento.setFolioERP(valor);
        } else if (etiqueta.equalsIgnoreCase("TIPO DOCUMENTO")) {
            complemento.setTipoDocumento(valor);
        } else if (etiqueta.equalsIgnoreCase("SERIE")) {
            beanComprobante.setSerie(valor);
            // Reads the CIA value already parsed. If SERIE comes first, CIA is still unset and csc
            // 2 is used.
            int cscEmisor =  "ahmsa".equalsIgnoreCase(complemento.getCia()) ? 1:2;
            // An unknown series only logs a warning. The document then defaults to type 1
            // ("ingreso") with an empty issued-at address.
            BFolios folioPorSerieYEmisor = arEmp.getFolioPorSerieYEmisor(cscEmisor, valor);
            int tipocfd = 1;
            if(folioPorSerieYEmisor==null){
                log.warn("No se ha configurado la serie "+valor);
            }else{
                tipocfd = folioPorSerieYEmisor.getTipocfd();
            }
            // The issued-at address comes from the series row only when its country is not blank.
            // creaEmpresa turns null columns into empty strings, so a row with no country gets the
            // all-empty placeholder.
            if(folioPorSerieYEmisor!=null && folioPorSerieYEmisor.getE_pais()!=null && !folioPorSerieYEmisor.getE_pais().trim().isEmpty()){
                BeanComprobanteEmisorExpedidoEn expedidoEn = new BeanComprobanteEmisorExpedidoEn();
                expedidoEn.setCalle(folioPorSerieYEmisor.getE_calle());
                expedidoEn.setCodigoPostal(folioPorSerieYEmisor.getE_cp());
                expedidoEn.setColonia(folioPorSerieYEmisor.getE_colonia());
                expedidoEn.setEstado(folioPorSerieYEmisor.getE_estado());
                expedidoEn.setLocalidad(folioPorSerieYEmisor.getE_localidad());
                expedidoEn.setMunicipio(folioPorSerieYEmisor.getE_municipio());
                expedidoEn.setNoExterior(folioPorSerieYEmisor.getE_numexterior());
                expedidoEn.setNoInterior(folioPorSerieYEmisor.getE_numinterior());
                expedidoEn.setPais(folioPorSerieYEmisor.getE_pais());
                expedidoEn.setReferencia(folioPorSerieYEmisor.getE_referencia());
                beanComprobante.getBeanComprobanteEmisor().setExpedidoEn(expedidoEn);
            }else{
                beanComprobante.getBeanComprobanteEmisor().setExpedidoEn(new BeanComprobanteEmisorExpedidoEn());
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setCalle("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setCodigoPostal("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setColonia("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setEstado("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setLocalidad("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setMunicipio("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setNoExterior("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setNoInterior("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setPais("");
                beanComprobante.getBeanComprobanteEmisor().getExpedidoEn().setReferencia("");
            }
            // Only type 5 gives "egreso"; every other type, including the default 1, gives
            // "ingreso".
            switch(tipocfd){
                case 5:
                    beanComprobante.setTipoDeComprobante("egreso");
                    break;
                default:
                    beanComprobante.setTipoDeComprobante("ingreso");
                    break;
            }
        } else if (etiqueta.equalsIgnoreCase("Folio")) {
            try{
                // Numeric folios are rewritten without leading zeros or decimals: "00123" becomes
                // "123". DecimalFormat rounds half-even, so "12.5" becomes "12". A value that is
                // not a number, such as "A12", is kept as it is.
                double valorNumerico = Double.parseDouble(valor);
                DecimalFormat df = new DecimalFormat("#");
                beanComprobante.setFolio(df.format(valorNumerico));
            }catch(Exception e){
                beanComprobante.setFolio(valor);
            }
        } else if (etiqueta.equalsIgnoreCase("FECHA DOCUMENTO")) {
            beanComprobante.setFecha(valor);
        } else if (etiqueta.equalsIgnoreCase("CALLE")) {
            domicilio.setCalle(valor);
        } else if (etiqueta.equalsIgnoreCase("NUMERO EXTERIOR")) {
            domicilio.setNoExterior(valor);
        } else if (etiqueta.equalsIgnoreCase("NUMERO INTERIOR")) {
            domicilio.setNoInterior(valor);
        } else if (etiqueta.equalsIgnoreCase("COLONIA")) {
            domicilio.setColonia(valor);
        } else if (etiqueta.equalsIgnoreCase("MUNICIPIO")) {
            // A single MUNICIPIO value fills both the municipality and the locality of the
            // receptor address.
            domicilio.setMunicipio(valor);
            domicilio.setLocalidad(valor);
        } else if (etiqueta.equalsIgnoreCase("ESTADO")) {
            domicilio.setEstado(valor);
        } else if (etiqueta.equalsIgnoreCase("PAIS")) {
            domicilio.setPais(valor);
        } else if (etiqueta.equalsIgnoreCase("CODIGO POSTAL")) {
            domicilio.setCodigoPostal(valor);
        } else if (etiqueta.equalsIgnoreCase("CONTACTO")) {
            complemento.setContacto(valor);
        } else if (etiqueta.equalsIgnoreCase("EMAIL")) {
            complemento.setEmail(valor);
        } else if (etiqueta.equalsIgnoreCase("Expedido en")) {
            complemento.setExpedidoEn(valor);
        } else if (etiqueta.equalsIgnoreCase("Número de Cliente")) {
            complemento.setNumeroDeCliente(valor);
        } else if (etiqueta.equalsIgnoreCase("Cliente Proveedor")) {
            complemento.setClienteProveedor(valor);
        } else if (etiqueta.equalsIgnoreCase("Metodo de Pago")) {
            beanComprobante.setMetodoDePago(valor);
        } else if (etiqueta.equalsIgnoreCase("Cuenta de Pago")) {
            beanComprobante.setNumCtaPago(valor);
        } else if (etiqueta.equalsIgnoreCase("Nombre del Cliente")) {
            beanComprobanteReceptor.setNombre(valor);
        } else if (etiqueta.equalsIgnoreCase("R.F.C.")) {
            beanComprobanteReceptor.setRfc(valor);
        } else if (etiqueta.equalsIgnoreCase("TAX ID")) {
            complemento.setTAXID(valor);
        } else if (etiqueta.equalsIgnoreCase("Número de Consignatario")) {
            complemento.setNumeroDeConsignatario(valor);
        } else if (etiqueta.equalsIgnoreCase("Número de Clte. Final")) {
            complemento.setNumeroDeClienteFinal(valor);
        } else if (etiqueta.equalsIgnoreCase("Nombre de Consignatario")) {
            complemento.setNombreDeConsignatario(valor);
        } else if (etiqueta.equalsIgnoreCase("Nombre Clte. Final")) {
            complemento.setNombreClteFinal(valor);
        } else if (etiqueta.equalsIgnoreCase("Dirección 1 Consig.")) {
            complemento.setDireccion1Consig(valor);
        } else if (etiqueta.equalsIgnoreCase("Dirección 1 Clte. Final")) {
            complemento.setDireccion1ClteFinal(valor);
        } else if (etiqueta.equalsIgnoreCase("Dirección 2 Consig.")) {
            complemento.setDireccion2Consig(valor);
        } else if (etiqueta.equalsIgnoreCase("Dirección 2 Clte. Final")) {
            complemento.setDireccion2ClteFinal(valor);
        } else if (etiqueta.equalsIgnoreCase("Colonia Clte Final")) {
            complemento.setColoniaClteFinal(valor);
        } else if (etiqueta.equalsIgnoreCase("Ciudad/Edo/País Consig.")) {
            complemento.setCiudadEdoPaisConsig(valor);
        } else if (etiqueta.equalsIgnoreCase("Ruta")) {
            complemento.setRuta(valor);
        } else if (etiqueta.equalsIgnoreCase("Ciudad/Edo/País Clte Fin")) {
            complemento.setCiudadEdoPaisClteFin(valor);
        } else if (etiqueta.equalsIgnoreCase("RFC Cliente Final")) {
            complemento.setRFCClienteFinal(valor);
        } else if (etiqueta.equalsIgnoreCase("Condición de Pago")) {
            // The payment condition goes to both the complement and the comprobante's conditions
            // field.
            complemento.setCondicionDePago(valor);
            beanComprobante.setCondicionesDePago(valor);
        } else if (etiqueta.equalsIgnoreCase("Núm. Entrega")) {
            complemento.setNumEntrega(valor);
        } else if (etiqueta.equalsIgnoreCase("Número del Transporte")) {
            complemento.setNumeroDelTransporte(valor);
        } else if (etiqueta.equalsIgnoreCase("Fecha de Emisión")) {
            complemento.setFechaDeEmision(valor);
        } else if (etiqueta.equalsIgnoreCase("Num. Unidad")) {
            complemento.setNumUnidad(valor);
        } else if (etiqueta.equalsIgnoreCase("Línea transportista")) {
            complemento.setLineaTransportista(valor);
        } else if (etiqueta.equalsIgnoreCase("Via")) {
            complemento.setVia(valor);
        } else if (etiqueta.equalsIgnoreCase("Condición de Flete")) {
            complemento.setCondicionDeFlete(valor);
        } else if (etiqueta.equalsIgnoreCase("Aduana")) {
            complemento.setAduana(valor);
        } else if (etiqueta.equalsIgnoreCase("Número")) {
            complemento.setNumero(valor);
        } else if (etiqueta.equalsIgnoreCase("Fecha Factura")) {
            complemento.setFechaFactura(valor);
        } else if (etiqueta.equalsIgnoreCase("Zona")) {
            complemento.setZona(valor);
        } else if (etiqueta.equalsIgnoreCase("Referencia")) {
            complemento.setReferencia(valor);
        } else if (etiqueta.equalsIgnoreCase("Fecha de Entrega")) {
            complemento.setFechaDeEntrega(valor);
        } else if (etiqueta.equalsIgnoreCase("Destino")) {
            complemento.setDestino(valor);
        } else if (etiqueta.equalsIgnoreCase("Condición de Venta")) {
            complemento.setCondicionDeVenta(valor);
        } else if (etiqueta.equalsIgnoreCase("Centro")) {
            complemento.setCentro(valor);
        } else if (etiqueta.equalsIgnoreCase("Codigo Almacén Salida")) {
            complemento.setCodigoAlmacenSalida(valor);
        } else if (etiqueta.equalsIgnoreCase("Almacén")) {
            complemento.setAlmacen(valor);
        } else if (etiqueta.equalsIgnoreCase("Tipo Valorizacion")) {
            complemento.setTipoValorizacion(valor);
        } else if (etiqueta.equalsIgnoreCase("Tipo Moneda")) {
            beanComprobante.setMoneda(valor);
        } else if (etiqueta.equalsIgnoreCase("Metros Cubicos")) {
            complemento.setMetrosCubicos(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor Humedad")) {
            complemento.setValorHumedad(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor Gravedad")) {
            complemento.setValorGravedad(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor Flete Terrestre")) {
            complemento.setValorFleteTerrestre(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor Seguro Terrestre")) {
            complemento.setValorSeguroTerrestre(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor Flete Maritimo")) {
            complemento.setValorFleteMaritimo(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor Seguro Maritimo")) {
            complemento.setValorSeguroMaritimo(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor GROSS WEIGHT")) {
            complemento.setValorGROSSWEIGHT(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor TARE WEIGHT")) {
            complemento.setValorTAREWEIGHT(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor NET WEIGHT")) {
            complemento.setValorNETWEIGHT(valor);
        } else if (etiqueta.equalsIgnoreCase("Descripción en Factura")) {
            complemento.setDescripcionEnFactura(valor);
        } else if (etiqueta.equalsIgnoreCase("IMPORTE TOTAL EN LETRAS")) {
            complemento.setIMPORTETOTALENLETRAS(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor Material S/Iva")) {
            complemento.setValorMaterialSIva(valor);
        } else if (etiqueta.equalsIgnoreCase("Valor Material C/Iva")) {
            complemento.setValorMaterialCIva(valor);
        } else if (etiqueta.equalsIgnoreCase("Peso Real")) {
            // This numeric label, and each one like it below, falls back to 0 when the value does
            // not parse. An empty or text value is stored as 0 and no error is reported.
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setPesoReal(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Tipo de Cambio")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            beanComprobante.setTipoCambio(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Proporción S/Iva")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setProporcionSIva(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Proporción C/Iva")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setProporcionCIva(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Dato Valor Material S/Iva")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setDatoValorMaterialSIva(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Dato Valor Material C/Iva")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setDatoValorMaterialCIva(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Porc. Seguro")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setPorcSeguro(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Valor Seguro")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setValorSeguro(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Valor Flete")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setValorFlete(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Valor Otros")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setValorOtros(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Valor Subtotal1")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            // The comprobante subtotal comes from "Valor Subtotal1". "Valor Subtotal2" only goes
            // to the complement.
            beanComprobante.setSubTotal(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Porc. Iva Ret")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setPorcIvaRet(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Valor IVA Retenido")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            // Fills the shared retention. creaBeanCFDI attaches it to the taxes only if this
            // amount is non-zero.
            retencion.setImporte(valorNumerico);
            retencion.setImpuesto("IVA");
        } else if (etiqueta.equalsIgnoreCase("Porc. Iva Rep")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            // The rate and the tax name go on the single traslado that was attached to the taxes
            // when parsing began.
            traslado.setTasa(valorNumerico);
            traslado.setImpuesto("IVA");
        } else if (etiqueta.equalsIgnoreCase("Valor IVA Repercutido")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            traslado.setImporte(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Valor Subtotal2")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setValorSubtotal2(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Valor Int. Finan")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setValorIntFinan(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Valor Int. S / Finan")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setValorIntSFinan(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Total Cantidad Valorizada")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setTotalCantidadValorizada(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Total de Toneladas")) {
            // Only the text after the last space is parsed, and parseDouble ignores the leading
            // space. "TOTAL 12.5" gives 12.5, while "12.5 TON" leaves " TON" and gives 0.
            int lastIndexOf = valor.lastIndexOf(" ");
            if (lastIndexOf > -1) {
                valor = valor.substring(lastIndexOf);
            }
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setTotalDeToneladas(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Total Valor material M.N.")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            complemento.setTotalValorMaterialMN(valorNumerico);
        } else if (etiqueta.equalsIgnoreCase("Leyendas")) {
            complemento.setLeyendas(valor);
        } else if (etiqueta.equalsIgnoreCase("leyenda PITEX")) {
            complemento.setLeyendaPitex(valor);
        } else if (etiqueta.equalsIgnoreCase("Descripción Valor Material")) {
            complemento.setDescripcionValorMaterial(valor);
        } else if (etiqueta.equalsIgnoreCase("FIN")) {
            complemento.setFIN(valor);
        } else if (etiqueta.equalsIgnoreCase("Partida")) {
            // Each "Partida" starts a new line item. The item labels that follow (Pedido, Piezas,
            // Codigo, Peso and so on) apply to the most recent Partida.
            conceptoTemporal = new BeanComprobanteConcepto();
            ComplementoDetalle complementoDetalle = new ComplementoDetalle();
            complementoDetalle.setPartida(valor);
            conceptoTemporal.setConceptoComplementario(complementoDetalle);
        } else if (etiqueta.equalsIgnoreCase("Pedido")) {
            ComplementoDetalle conceptoComplementario = ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario());
            conceptoComplementario.setPedido(valor);
        } else if (etiqueta.equalsIgnoreCase("Piezas")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            // Piezas sets the quantity first. A later positive "Cantidad Valorizada" replaces it,
            // and for csc 2 a later "Toneladas" replaces the pieces text.
            conceptoTemporal.setCantidad(valorNumerico);
            ComplementoDetalle conceptoComplementario = ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario());
            conceptoComplementario.setPiezas(valor);
        } else if (etiqueta.equalsIgnoreCase("Fac. de Referencia")) {
            complemento.setFacDeReferencia(valor);
        } else if (etiqueta.equalsIgnoreCase("Fecha Expedicion / Factura")) {
            complemento.setFechaExpedicionFactura(valor);
        } else if (etiqueta.equalsIgnoreCase("Pedido del Cliente")) {
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setPedidoDelCliente(valor);
        } else if (etiqueta.equalsIgnoreCase("Motivo")) {
            complemento.setMotivo(valor);
        } else if (etiqueta.equalsIgnoreCase("Descripción Partida")) {
            conceptoTemporal.setDescripcion(valor);
        } else if (etiqueta.equalsIgnoreCase("Descripción del Motivo")) {
            complemento.setDescripcionDelMotivo(valor);
        } else if (etiqueta.equalsIgnoreCase("Codigo")) {
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setCodigo(valor);
            // The identification number is copied from Codigo only when the receptor RFC equals
            // this literal and CIA matches the first company. For the second company, the same
            // receptor takes it from "Grupo de Artículo" instead.
            if("IJD840224QD2".equalsIgnoreCase(beanComprobanteReceptor.getRfc()) && "ahmsa".equalsIgnoreCase(complemento.getCia()))conceptoTemporal.setNoIdentificacion(valor);
        } else if (etiqueta.equalsIgnoreCase("Grado Norma/Fecha Expedicion")) {
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setGradoNormaFechaExpedicion(valor);
        } else if (etiqueta.equalsIgnoreCase("Grupo de Artículo")) {
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setGrupoDeArticulo(valor);
            if("IJD840224QD2".equalsIgnoreCase(beanComprobanteReceptor.getRfc()) && "nasa".equalsIgnoreCase(complemento.getCia()))conceptoTemporal.setNoIdentificacion(valor);
        } else if (etiqueta.equalsIgnoreCase("Unidad de Medida")) {
            conceptoTemporal.setUnidad(valor);
        } else if (etiqueta.equalsIgnoreCase("Peso")) {
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setPeso(valor);
        } else if (etiqueta.equalsIgnoreCase("Espesor/Calibre/Peralte")) {
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setEspesorCalibrePeralte(valor);
        } else if (etiqueta.equalsIgnoreCase("Ancho/Diametro/Patin")) {
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setAnchoDiametroPatin(valor);
        } else if (etiqueta.equalsIgnoreCase("Largo")) {
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setLargo(valor);
        } else if (etiqueta.equalsIgnoreCase("Cantidad Valorizada")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setCantidadValorizada(valorNumerico);
            // A positive valued quantity replaces the quantity and unit. With "Cantidad
            // Valorizada;3.2" and "Tipo Valorizacion;TON", the item gets quantity 3.2 and unit
            // TON. A value of 0 keeps the Piezas quantity.
            if(valorNumerico>0d){
                conceptoTemporal.setCantidad(valorNumerico);
                conceptoTemporal.setUnidad(complemento.getTipoValorizacion());
            }
        } else if (etiqueta.equalsIgnoreCase("Toneladas")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setToneladas(valorNumerico);
            // For the second company, the tonnage text also replaces the pieces text stored in the
            // item's complement.
            int cscEmisor = "ahmsa".equalsIgnoreCase(complemento.getCia()) ? 1 : 2;
            if (cscEmisor == 2) {
                ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setPiezas(valor);
            } 
        }
        // These three labels are checked after the main chain. Each needs a current item, and no
        // label in the chain matches them.
        if (etiqueta.equalsIgnoreCase("Valorización Precio")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            ((ComplementoDetalle) conceptoTemporal.getConceptoComplementario()).setValorizacionPrecio(valorNumerico);
        }
        if (etiqueta.equalsIgnoreCase("Precio Unitario")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            conceptoTemporal.setValorUnitario(valorNumerico);
        }
        // "Valor Material" cierra la partida y la agrega a los conceptos
        if (etiqueta.equalsIgnoreCase("Valor Material")) {
            double valorNumerico = 0;
            try {
                valorNumerico = Double.parseDouble(valor);
            } catch (Exception e) {
            }
            conceptoTemporal.setImporte(valorNumerico);
            // A blank unit becomes "NA" before the item is added to the list.
            if(conceptoTemporal.getUnidad()==null || conceptoTemporal.getUnidad().trim().isEmpty())conceptoTemporal.setUnidad("NA");

            retorno.getBeanComprobante().getBeanConceptos().add(conceptoTemporal);
        }
    }

    /**
     * Connects with the csc's own database keys. It reads the first emisores row, the first
     * certificados row, every parametros row and every folios row, and adds the resulting company
     * to arEmp. A missing emitter or certificate throws, which makes init fail.
     */
    private void creaEmpresa(int csc) throws Exception {
        Conexion conexion = null;
        if (csc == 1) {
            conexion = new Conexion(propiedades.getProperty("ahmsa.bd.servidor"), propiedades.getProperty("ahmsa.bd.base"), propiedades.getProperty("ahmsa.bd.usuario"), propiedades.getProperty("ahmsa.bd.pwd"), Conexion.SQLSERVER);
        } else {
            conexion = new Conexion(propiedades.getProperty("nasa.bd.servidor"), propiedades.getProperty("nasa.bd.base"), propiedades.getProperty("nasa.bd.usuario"), propiedades.getProperty("nasa.bd.pwd"), Conexion.SQLSERVER);
        }
        conexion.conectar();
        ResultSet rs = conexion.ejecutarSQL("select * from emisores");
        BEmpresa empresa = new BEmpresa();
        if (rs.next()) {
            BEmisor bEmisor = new BEmisor();
            bEmisor.setCalle(rs.getString("calle"));
            bEmisor.setColonia(rs.getString("colonia"));
            bEmisor.setContacto(rs.getString("contacto"));
            bEmisor.setCorreo(rs.getString("correo"));
            bEmisor.setCp(rs.getString("cp"));
            bEmisor.setCsc(csc);
            bEmisor.setEstado(rs.getString("estado"));
            bEmisor.setFax(rs.getString("fax"));
            // The legend is left null; no column feeds it.
            bEmisor.setLeyenda(null);
            bEmisor.setLocalidad(rs.getString("localidad"));
            bEmisor.setMunicipio(rs.getString("municipio"));
            bEmisor.setNombre(rs.getString("nombre"));
            bEmisor.setNumexterior(rs.getString("numexterior"));
            bEmisor.setNuminterior(rs.getString("numinterior"));
            bEmisor.setPais(rs.getString("pais"));
            bEmisor.setReferencia(rs.getString("referencia"));
            bEmisor.setRfc(rs.getString("rfc"));
            bEmisor.setTelefono(rs.getString("telefono"));
            empresa.setEmisor(bEmisor);
            rs.close();
            rs = conexion.ejecutarSQL("select * from certificados");
            if (rs.next()) {
                BCertificado bCert = new BCertificado();
                bCert.setCertificado(rs.getBytes("certificado"));
                bCert.setCscemisor(rs.getInt("cscemisor"));
                bCert.setId(rs.getInt("id"));
                bCert.setLlave(rs.getBytes("llave"));
                bCert.setPass(rs.getNString("pass"));
                empresa.setCertificado(bCert);
                rs.close();
                rs = conexion.ejecutarSQL("select * from parametros");
                // Each company gets a copy of the global properties, so its SMTP settings from
                // parametros do not leak into the shared configuration. Only keys 2 to 7 are
                // mapped; any other key is skipped.
                Properties propsEmpresa = (Properties) propiedades.clone();
                while (rs.next()) {
                    switch (rs.getInt("cve_parm")) {
                        case 2: // TIPO
                            propsEmpresa.setProperty("smtp.tipo", rs.getString("valor"));
                            break;
                        case 3: // SERVIDOR
                            propsEmpresa.setProperty("smtp.host", rs.getString("valor"));
                            break;
                        case 4:
                            propsEmpresa.setProperty("smtp.cuenta", rs.getString("valor"));
                            break;
                        case 5:
                            propsEmpresa.setProperty("smtp.user", rs.getString("valor"));
                            break;
                        case 6:
                            propsEmpresa.setProperty("smtp.password", rs.getString("valor"));
                            break;
                        case 7:
                            propsEmpresa.setProperty("smtp.auth", rs.getString("valor"));
                            break;
                    }
                }
                // The signing settings take the environment from conf.properties and the
                // subscriber RFC from this company's emitter row. The agent value is a fixed
                // literal.
                propsEmpresa.setProperty("timbrado.ambiente", propiedades.getProperty("timbrado.ambiente"));
                propsEmpresa.setProperty("timbrado.suscriptorRFC", empresa.getEmisor().getRfc());
                propsEmpresa.setProperty("timbrado.agenteTI", "EDI101020E99S");
                propsEmpresa.setProperty("ahmsa.bd.servidor", propiedades.getProperty("ahmsa.bd.servidor"));
                propsEmpresa.setProperty("ahmsa.bd.base", propiedades.getProperty("ahmsa.bd.base"));
                propsEmpresa.setProperty("ahmsa.bd.usuario", propiedades.getProperty("ahmsa.bd.usuario"));
                propsEmpresa.setProperty("ahmsa.bd.pwd", propiedades.getProperty("ahmsa.bd.pwd"));
                propsEmpresa.setProperty("nasa.bd.servidor", propiedades.getProperty("nasa.bd.servidor"));
                propsEmpresa.setProperty("nasa.bd.base", propiedades.getProperty("nasa.bd.base"));
                propsEmpresa.setProperty("nasa.bd.usuario", propiedades.getProperty("nasa.bd.usuario"));
                propsEmpresa.setProperty("nasa.bd.pwd", propiedades.getProperty("nasa.bd.pwd"));
                empresa.setPropiedades(propsEmpresa);
                rs.close();
                // Each series row is turned into one BFolios. Null text columns become empty
                // strings and the rest are trimmed, which the country check in procesaEtiqueta
                // relies on.
                ArrayList<BFolios> rangosSeriesFolios = new ArrayList<BFolios>();
                rs = conexion.ejecutarSQL("select * from folios");
                while (rs.next()) {
                    BFolios folio = new BFolios();
                    folio.setCsc(rs.getInt("csc"));
                    folio.setCscemisor(1);
                    folio.setE_calle(rs.getString("e_calle")==null?"":rs.getString("e_calle").trim());
                    folio.setE_colonia(rs.getString("e_colonia")==null?"":rs.getString("e_colonia").trim());
                    folio.setE_cp(rs.getString("e_cp")==null?"":rs.getString("e_cp").trim());
                    folio.setE_estado(rs.getString("e_estado")==null?"":rs.getString("e_estado").trim());
                    folio.setE_localidad(rs.getString("e_localidad")==null?"":rs.getString("e_localidad").trim());
                    folio.setE_municipio(rs.getString("e_municipio")==null?"":rs.getString("e_municipio").trim());
                    folio.setE_numexterior(rs.getString("e_numexterior")==null?"":rs.getString("e_numexterior").trim());
                    folio.setE_numinterior(rs.getString("e_numinterior")==null?"":rs.getString("e_numinterior").trim());
                    folio.setE_pais(rs.getString("e_pais")==null?"":rs.getString("e_pais").trim());
                    folio.setE_referencia(rs.getString("e_referencia")==null?"":rs.getString("e_referencia").trim());
                    folio.setSerie(rs.getString("serie")==null?"":rs.getString("serie").trim());
                    folio.setTipocfd(rs.getInt("tipocfd"));
                    rangosSeriesFolios.add(folio);
                }
                empresa.setRangosSeriesFolios(rangosSeriesFolios);
                // The company is added only after all four queries have succeeded, so a failure
                // for csc 2 leaves csc 1 in arEmp while init still throws.
                arEmp.addEmpresa(empresa);
                conexion.desconectar();
            } else {
                log.error("No hay certificado de sello digital configurado y la aplicación saldrá abruptamente");
                throw new Exception("No hay certificado configurado");
            }
        } else {
            log.error("No hay emisor configurado y la aplicación saldrá abruptamente");
            throw new Exception("No hay emisor configurado");
        }
    }

    /**
     * Streams the file in 1 KB blocks. read returns -1 at end of file, which ends the loop. Both
     * streams are closed after the loop.
     */
    private void copy(File archivo, File temp) throws Exception {
        InputStream inStream = new FileInputStream(archivo);
        OutputStream outStream = new FileOutputStream(temp);

        byte[] buffer = new byte[1024];
        int length;
        while ((length = inStream.read(buffer)) > 0) {
            outStream.write(buffer, 0, length);
        }
        inStream.close();
        outStream.close();
        System.gc();
    }

    // Lee los datos de conexión a las bases de datos desde los archivos XML de configuración
    private void obtenerDatosDeConexion() {
        // The connection string is split into pairs on ';' and each pair on '='. For example "Data
        // Source=srv;Initial Catalog=db;User ID=u;Password=p" fills the server, database, user and
        // password keys for csc 1. Errors are only logged, so any keys already present in
        // conf.properties stay in use.
        File file = new File(propiedades.getProperty("conexion.ahmsa"));
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            Configuration configurationPreference = (Configuration) jaxbUnmarshaller.unmarshal(file);
            Configuration.Connections.Server server = configurationPreference.getConnections().getServer();
            String conStr = server.getConStr();
            String[] split = conStr.split(";");
            if(split!=null && split.length > 0){
                for(String cadena:split){
                    String[] campos = cadena.split("=");
                    if("Initial Catalog".equalsIgnoreCase(campos[0]))propiedades.setProperty("ahmsa.bd.base", campos[1]);
                    if("Data Source".equalsIgnoreCase(campos[0]))propiedades.setProperty("ahmsa.bd.servidor", campos[1]);
                    if("User ID".equalsIgnoreCase(campos[0]))propiedades.setProperty("ahmsa.bd.usuario", campos[1]);
                    if("Password".equalsIgnoreCase(campos[0]))propiedades.setProperty("ahmsa.bd.pwd", campos[1]);
                }
            }else{
                throw new Exception("La cadena de conexión para ser vacía: "+conStr);
            }
        } catch (Exception e) {
            log.error("Error leyendo archivo de configuración: "+e.getMessage(),e);
        }
        // Same parsing for the second company's XML file, writing the csc 2 database keys.
        file = new File(propiedades.getProperty("conexion.nasa"));
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(Configuration.class);
            Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
            Configuration configurationPreference = (Configuration) jaxbUnmarshaller.unmarshal(file);
            Configuration.Connections.Server server = configurationPreference.getConnections().getServer();
            String conStr = server.getConStr();
            String[] split = conStr.split(";");
            if(split!=null && split.length > 0){
                for(String cadena:split){
                    String[] campos = cadena.split("=");
                    if("Initial Catalog".equalsIgnoreCase(campos[0]))propiedades.setProperty("nasa.bd.base", campos[1]);
                    if("Data Source".equalsIgnoreCase(campos[0]))propiedades.setProperty("nasa.bd.servidor", campos[1]);
                    if("User ID".equalsIgnoreCase(campos[0]))propiedades.setProperty("nasa.bd.usuario", campos[1]);
                    if("Password".equalsIgnoreCase(campos[0]))propiedades.setProperty("nasa.bd.pwd", campos[1]);
                }
            }else{
                throw new Exception("La cadena de conexión para ser vacía: "+conStr);
            }
        } catch (Exception e) {
            log.error("Error leyendo archivo de configuración: "+e.getMessage(),e);
        }
    }

    /**
     * Returns false, after setting a log message on the bean, for a null bean, a document already
     * in the database, or a receptor RFC that does not match the pattern; these checks run in that
     * order. For csc 1 it also replaces the issued-at address with one parsed from the "Expedido
     * en" text.
     */
    private boolean validaBean(BeanCFDI beanCFDI) {
        boolean retorno = true;
        if(beanCFDI==null)return false;
        int totalDocumentos = 0;
        try{
            // A failed database lookup counts as zero documents, so the document is not treated as
            // a duplicate.
            totalDocumentos = DBAccess.getTotalDocumentos(beanCFDI);
        }catch(Exception ignore){

        }
        ComplementoEncabezado complemento = (ComplementoEncabezado) beanCFDI.getBeanComprobante().getBeanDatosComplementarios();
        if (totalDocumentos > 0) {
            beanCFDI.setLog("El documento " + complemento.getFolioERP() + " de la empresa " + complemento.getCia() + " se intentó duplicar");
            log.warn(beanCFDI.getLog());
            return false;
        }
        String rfc = beanCFDI.getBeanComprobante().getBeanComprobanteReceptor().getRfc();
        // Three or four letters (including & and Ñ), six digits, then three letters or digits, in
        // either case. "ABC010203XY1" passes, while a value with spaces or dashes fails.
        String pattern = "^[A-Za-z&Ññ]{3,4}[0-9]{6}[A-Za-z0-9]{3}$";
        if (rfc == null || !Pattern.matches(pattern, rfc)) {
            beanCFDI.setLog("El documento " + complemento.getFolioERP() + " de la empresa " + complemento.getCia() + " tiene un RFC incorrecto: " + rfc);
            log.warn(beanCFDI.getLog());
            return false;
        }
        if ("ahmsa".equalsIgnoreCase(complemento.getCia())) {
            if(!"ARCHIVO".equalsIgnoreCase(complemento.getFIN())){
            }
        }
        // El "Expedido en" viene separado por '|' y la ciudad/estado/país por '@'
        String expedidoEnString = complemento.getExpedidoEn();
        if (expedidoEnString != null && !expedidoEnString.isEmpty()) {
            String[] splited = expedidoEnString.split("\\|");
            // At least four '|' parts are needed. Part 2 is the street and part 3 holds
            // municipality@state@country. For example, "x|y|Calle 5|M@E@P" gives street "Calle 5",
            // municipality "M", state "E" and country "P". With fewer than three '@' parts, only
            // the country is set, to "MEXICO".
            if (splited != null && splited.length >= 4) {
                BeanComprobanteEmisorExpedidoEn expedidoEn = new BeanComprobanteEmisorExpedidoEn();
                if ("AHMSA".equalsIgnoreCase(complemento.getCia())) {
                    expedidoEn.setCalle(splited[2]);
                    String[] splited2 = splited[3].split("@");
                    if (splited2 != null && splited2.length >= 3) {
                        expedidoEn.setMunicipio(splited2[0].trim());
                        expedidoEn.setEstado(splited2[1].trim());
                        expedidoEn.setPais(splited2[2].trim());
                    } else {
                        expedidoEn.setPais("MEXICO");
                    }
                    beanCFDI.getBeanComprobante().getBeanComprobanteEmisor().setExpedidoEn(expedidoEn);
                }
            }
        }
        // Reaching this line means no check failed, so the method returns true.
        return retorno;
    }
}
