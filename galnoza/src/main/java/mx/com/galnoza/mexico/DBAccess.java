/*
 * Saves one stamped invoice (BeanCFDI) into a SQL Server database and answers a few lookups about
 * it. insertarRegistros opens a connection for the company named in the header complement, then
 * writes cot_registros, cotizaciones, conector_complemento and detalle_cotizacion and upserts
 * receptores, in that order, and closes the connection. Each write has a matching obtenerSQL
 * method that rebuilds the same statement with the values written inline; that text is only logged
 * when the write fails. The instance methods share the conexion field and read connection settings
 * from the properties given to setPropiedades, so that call must come first. The static lookups
 * open and close their own connection from the company's properties.
 */
package mx.com.galnoza.mexico;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import mx.com.galnoza.mexico.datos.Conexion;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Inserta los registros del comprobante en la base de datos
 */
class DBAccess
{
  /**
   * Shared log4j logger for all instances; its output setup comes from the properties file that
   * the constructor loads.
   */
  private static Logger log = Logger.getLogger(DBAccess.class);
  /**
   * Connection settings read by conectar under the keys ahmsa.bd.* or nasa.bd.*; it stays null
   * until setPropiedades is called, and conectar then fails with a NullPointerException.
   */
  private Properties propiedades;
  /**
   * Open connection shared by the insert and update methods between conectar and desconectar; each
   * conectar call replaces it with a new Conexion.
   */
  private Conexion conexion;

  /**
   * Only configures log4j from a properties resource on the classpath; no database work happens
   * here.
   */
  public DBAccess(){
    try {
      Properties props = new Properties();
      // The path is absolute, so the resource is looked up from the classpath root, not relative
      // to this class's package.
      InputStream inputStream = this.getClass().getResourceAsStream("/mx/com/galnoza/mexico/log4j.properties");
      props.load(inputStream);
      inputStream.close();
      PropertyConfigurator.configure(props);
    } catch (IOException ex) {
      // A failure to read the log4j file is reported through java.util.logging, because log4j has
      // no configuration at this point.
      java.util.logging.Logger.getLogger(DBAccess.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
  
  /**
   * Each of the five writes runs in its own try block, so a failed table write is logged and the
   * next one still runs. The tables are not written in one transaction. A failed write logs the
   * exception and then the statement text rebuilt by the matching obtenerSQL method. The
   * connection is closed at the end, whatever the outcome of the writes.
   */
  void insertarRegistros(BeanCFDI bcfdi)
  {
    try {
      // The header's complementary data must be a ComplementoEncabezado. Its cia value picks the
      // database, and a failed connect is only logged before the writes are tried.
      ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
      conectar(complemento.getCia());
    } catch (Exception e) {
      log.error("Imposible conectar con la base de datos: " + e.getMessage(), e);
    }
    
    
    /*
     * Inserta en cot_registros
     */    
    try {
      // cot_registros is written first. Later tables reuse the same folio ERP as cve_cotizacion,
      // and getTotalDocumentos counts rows here by that key.
      insertIntoCotRegistros(bcfdi);        
    } catch (Exception e){
      log.error("Se presentó un error al insertar en la tabla cot_registros: " + e.getMessage(), e);
      // The logged text is for reading only; it is never run, and it shows the values as they are,
      // without the truncation the real insert applies.
      log.info("El SQL que se intentó correr es: " + obtenerSQLCotRegistros(bcfdi));
    }
    
    /*
     * Inserta en cotizaciones
     */
    try {
      insertIntoCotizaciones(bcfdi); 
    } catch (Exception e){
      log.error("Se presentó un error al insertar en la tabla cotizaciones: " + e.getMessage(), e);
      log.info("El SQL que se intentó correr es: " + obtenerSQLCotizaciones(bcfdi));
    }
    
    /*
     * Inserta en conector_complemento
     */ 
    try {
      insertIntoConectorComplemento(bcfdi);            
    } 
    catch (Exception e){
      log.error("Se presentó un error al insertar en la tabla conector_complemento: " + e.getMessage(), e);
      log.info("El SQL que se intentó correr es: " + obtenerSQLConectorComplemento(bcfdi));
    }
    
    /*
     * Inserta en detalle_cotizacion
     */
    try {
      insertIntoDetalleCotizacion(bcfdi);            
    } catch (Exception e){
      log.error("Se presentó un error al insertar en la tabla detalle_cotizacion: " + e.getMessage(), e);
      log.info("El SQL que se intentó correr es: " + obtenerSQLDetalleCotizacion(bcfdi));
    }
    
    /*
     * Inserta o actualiza receptor
     */
    try {
      // Receptor comes last and, unlike the inserts above, updates an existing row for the client
      // number or inserts one if none exists.
      insertarReceptor(bcfdi); 
    } catch (Exception e){
      log.error("Se presentó un error al insertar en la tabla receptores: " + e.getMessage(), e);
      log.info("El SQL que se intentó correr es: " + obtenerSQLReceptores(bcfdi));
    }
    
    try {
      // Runs even when every write failed; a failure here is logged and not thrown to the caller.
      desconectar(); 
    } catch (Exception e){
      log.error("No se pudo desconectar de la base de datos: " + e.getMessage(), e);
    }
  }

  /**
   * Must be called before insertarRegistros or actualizaCorreoEnviado, because conectar reads the
   * database keys from this object.
   */
  void setPropiedades(Properties p){
    this.propiedades = p;
  }
  
  /**
   * Chooses the database from the company code and connects right away, leaving the result in the
   * conexion field. A null cia throws before any connection is made.
   */
  private void conectar(String cia) throws Exception{
    // The match ignores case, so "ahmsa" and "AHMSA" both use the ahmsa.bd.* keys; any other
    // value, an empty one included, falls to the nasa.bd.* keys.
    if (cia.equalsIgnoreCase("AHMSA")){
      conexion = new Conexion(propiedades.getProperty("ahmsa.bd.servidor"),
                              propiedades.getProperty("ahmsa.bd.base"),
                              propiedades.getProperty("ahmsa.bd.usuario"),
                              propiedades.getProperty("ahmsa.bd.pwd"),
                              Conexion.SQLSERVER);    
    } else {
      conexion = new Conexion(propiedades.getProperty("nasa.bd.servidor"),
                              propiedades.getProperty("nasa.bd.base"),
                              propiedades.getProperty("nasa.bd.usuario"),
                              propiedades.getProperty("nasa.bd.pwd"),
                              Conexion.SQLSERVER);          
    }
    // Connecting happens here and not in the Conexion constructor call, so a bad server or
    // password surfaces as an exception from this line.
    conexion.conectar();
  } 
  
  /**
   * Writes the main invoice row with 59 bound values, in the order given by the numbered column
   * list. Adding a column means adding a placeholder, a setter with the next index, and the same
   * column in obtenerSQLCotRegistros.
   */
  private void insertIntoCotRegistros(BeanCFDI bcfdi) throws Exception{
    // Builds the stored file name as rfc_CFD_serie+folio_day.xml. The day part drops hyphens from
    // fecha and keeps its first 8 characters, so a fecha written as yyyy-mm-dd followed by a time
    // gives yyyymmdd. A fecha that has fewer than 8 characters once its hyphens are removed makes
    // substring throw.
    String nombreArchivo = 
      bcfdi.getEmpresa().getEmisor().getRfc() + 
      "_CFD_" + 
      bcfdi.getBeanComprobante().getSerie() + 
      bcfdi.getBeanComprobante().getFolio() + 
      "_" + 
      bcfdi.getBeanComprobante().getFecha().replace("-", "").substring(0,8) + 
      ".xml";
    
    // The placeholder block holds 5 groups of 10 and one of 9, which matches the 59 columns
    // listed.
    String q = "insert into cot_registros " + 
                "(" +
                "version," +//1
                "serie," +//2
                "folio," +//3
                "fecha," +//4
                "formadepago," +//5
                "nocertificado,"+//6
                "subtotal," +//7
                "total," +//8
                "tipodecomprobante," +//9
                "emisorrfc," +//10
                "emisornombre," +//11
                "emisorcalle,"+//12
                "emisornoexterior,"+//13
                "emisornointerior," +//14
                "emisorcolonia," +//15
                "emisorlocalidad," +//16
                "emisorreferencia," +//17
                "emisormunicipio," +//18
                "emisorestado," +//19
                "emisorpais," +//20
                "emisorcodigopostal,"+//21
                "expedidocalle,"+//22
                "expedidonoexterior,"+//23
                "expedidonointerior," +//24
                "expedidocolonia," +//25
                "expedidolocalidad," +//26
                "expedidoreferencia," +//27
                "expedidomunicipio," +//28
                "expedidoestado," +//29
                "expedidopais," +//30
                "expedidocodigopostal,"+//31
                "receptorrfc," +//32
                "receptornombre," +//33
                "receptorcalle,"+//34
                "receptornoexterior,"+//35
                "receptornointerior," +//36
                "receptorcolonia," +//37
                "receptorlocalidad," +//38
                "receptorreferencia," +//39
                "receptormunicipio," +//40
                "receptorestado," +//41
                "receptorpais," +//42
                "receptorcodigopostal,"+//43
                "cve_cotizacion," +//44
                "cadenaoriginal," +//45
                "sellodigital," +//46
                "xml," +//47
                "estado," +//48
                "cancelado," +//49
                "enviado," +//50
                "cc," +//51
                "uuid," +//52
                "fechatimbrado," +//53
                "nocertificadosat," +//54
                "sellosat," +//55
                "numerocliente,"+//56
                "xml_doc,"+//57
                "xml_cancelado,"+//58
                "pdf"+//59
                ") values (?,?,?,?,?,?,?,?,?,?,"+
                          "?,?,?,?,?,?,?,?,?,?,"+
                          "?,?,?,?,?,?,?,?,?,?,"+
                          "?,?,?,?,?,?,?,?,?,?,"+
                          "?,?,?,?,?,?,?,?,?,?,"+
                          "?,?,?,?,?,?,?,?,?)";    
    // Prepared on the shared connection, so conectar must have succeeded; the statement is closed
    // only when execute returns normally.
    PreparedStatement preparedStatement = conexion.con.prepareStatement(q);
    // The version column is always the fixed text "3.2", whatever the comprobante carries.
    preparedStatement.setString(1,"3.2");
    preparedStatement.setString(2,bcfdi.getBeanComprobante().getSerie());
    // folio is stored as a number. For example "00123" becomes 123.0, and a folio with letters
    // throws NumberFormatException before anything is written.
    preparedStatement.setDouble(3,Double.parseDouble(bcfdi.getBeanComprobante().getFolio()));
    preparedStatement.setString(4,bcfdi.getBeanComprobante().getFecha());
    preparedStatement.setString(5,bcfdi.getBeanComprobante().getFormaDePago());
    preparedStatement.setString(6,bcfdi.getBeanComprobante().getNoCertificado());
    // subtotal and total are bound as doubles straight from the bean, with no rounding here.
    preparedStatement.setDouble(7,bcfdi.getBeanComprobante().getSubTotal());
    preparedStatement.setDouble(8,bcfdi.getBeanComprobante().getTotal());
    preparedStatement.setString(9,bcfdi.getBeanComprobante().getTipoDeComprobante());
    preparedStatement.setString(10,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getRfc());
    preparedStatement.setString(11,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getNombre());
    preparedStatement.setString(12,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getCalle());
    preparedStatement.setString(13,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getNoExterior());
    preparedStatement.setString(14,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getNoInterior());
    preparedStatement.setString(15,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getColonia());
    preparedStatement.setString(16,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getLocalidad());
    preparedStatement.setString(17,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getReferencia());
    preparedStatement.setString(18,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getMunicipio());
    preparedStatement.setString(19,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getEstado());
    preparedStatement.setString(20,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getPais());
    preparedStatement.setString(21,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getCodigoPostal());
    // Expedido calle is cut to at most 30 characters. For example, a 42-character street keeps its
    // first 30; a null stays SQL NULL because it is checked before substring.
    preparedStatement.setString(22,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getCalle()==null?null:bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getCalle().substring(0, Math.min(30,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getCalle().length())));
    preparedStatement.setString(23,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getNoExterior());
    preparedStatement.setString(24,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getNoInterior());
    preparedStatement.setString(25,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getColonia());
    preparedStatement.setString(26,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getLocalidad());
    preparedStatement.setString(27,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getReferencia());
    // Expedido municipio is cut to 30 characters the same way, and a null passes through as SQL NULL.
    preparedStatement.setString(28,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getMunicipio()==null?null:bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getMunicipio().substring(0, Math.min(30,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getMunicipio().length())));
    preparedStatement.setString(29,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getEstado());
    preparedStatement.setString(30,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getPais());
    preparedStatement.setString(31,bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getCodigoPostal());
    preparedStatement.setString(32,bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getRfc());
    preparedStatement.setString(33,bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getNombre());
    // The receptor address fields below are truncated without a null check, so each of them must
    // be non-null for this insert to run.
    BeanComprobanteReceptorDomicilio domicilio = bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio();
    // Widths differ by column: calle 100, the two exterior and interior numbers 10, codigo postal
    // 20, and the rest 30. Math.min keeps substring within range for shorter values, so a
    // 4-character colonia is kept whole.
    preparedStatement.setString(34,domicilio.getCalle().substring(0, Math.min(100,domicilio.getCalle().length())));
    preparedStatement.setString(35,domicilio.getNoExterior().substring(0, Math.min(10,domicilio.getNoExterior().length())));
    preparedStatement.setString(36,domicilio.getNoInterior().substring(0, Math.min(10,domicilio.getNoInterior().length())));
    preparedStatement.setString(37,domicilio.getColonia().substring(0, Math.min(30,domicilio.getColonia().length())));
    preparedStatement.setString(38,domicilio.getLocalidad().substring(0, Math.min(30,domicilio.getLocalidad().length())));
    preparedStatement.setString(39,domicilio.getReferencia().substring(0, Math.min(30,domicilio.getReferencia().length())));
    preparedStatement.setString(40,domicilio.getMunicipio().substring(0, Math.min(30,domicilio.getMunicipio().length())));
    preparedStatement.setString(41,domicilio.getEstado().substring(0, Math.min(30,domicilio.getEstado().length())));
    preparedStatement.setString(42,domicilio.getPais().substring(0, Math.min(30,domicilio.getPais().length())));
    preparedStatement.setString(43,domicilio.getCodigoPostal().substring(0, Math.min(20,domicilio.getCodigoPostal().length())));
    // cve_cotizacion takes the ERP folio from the header complement, which links this row to
    // cotizaciones, conector_complemento and detalle_cotizacion.
    preparedStatement.setString(44,((ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios()).getFolioERP());
    preparedStatement.setString(45,bcfdi.getCadenaOriginalTFD());
    preparedStatement.setString(46,bcfdi.getSelloCFD());
    // The xml column receives the generated file name, not the XML content.
    preparedStatement.setString(47,nombreArchivo);
    // New rows start with estado "1", cancelado "N" and enviado "N"; actualizaCorreoEnviado later
    // sets enviado to "S".
    preparedStatement.setString(48,"1");
    preparedStatement.setString(49,"N");
    preparedStatement.setString(50,"N");
    // cc is always stored as NULL on insert.
    preparedStatement.setString(51,null);
    preparedStatement.setString(52,bcfdi.getUUID());
    preparedStatement.setString(53,bcfdi.getFechaTimbrado());
    preparedStatement.setString(54,bcfdi.getNoCertificadoSAT());
    preparedStatement.setString(55,bcfdi.getSelloSAT());
    preparedStatement.setString(56,((ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios()).getNumeroDeCliente());
    preparedStatement.setString(57,null);
    preparedStatement.setString(58,null);
    // xml_doc, xml_cancelado and pdf are left empty here; pdf is a binary column, so it is bound
    // with setBytes.
    preparedStatement.setBytes(59,null);
    // A single-row insert; any SQL error propagates to insertarRegistros, which logs it together
    // with the text from obtenerSQLCotRegistros.
    preparedStatement.execute();
    preparedStatement.close();
  }
  
  /**
   * Renders the cot_registros insert as literal SQL for the error log, with values in quotes or
   * bare in the same order as the prepared version. The text is returned, not executed.
   */
  private String obtenerSQLCotRegistros(BeanCFDI bcfdi){
    // If anything inside the try throws, the file name included, the returned text becomes the
    // message below instead of SQL, so the log line still has a value.
    String q = "";
    try {
      // The file name is rebuilt exactly as in insertIntoCotRegistros, so the logged xml value
      // matches what the insert tried to store.
      String nombreArchivo = 
        bcfdi.getEmpresa().getEmisor().getRfc() + 
        "_CFD_" + 
        bcfdi.getBeanComprobante().getSerie() + 
        bcfdi.getBeanComprobante().getFolio() + 
        "_" + 
        bcfdi.getBeanComprobante().getFecha().replace("-", "").substring(0,8) + 
        ".xml";
      // Text values are wrapped in single quotes and numeric ones (folio, subtotal, total) are
      // left bare. A null getter result therefore appears as 'null' in quotes, while column 51
      // appears as a bare null.
      q = "insert into cot_registros " + 
                  "(" +
                  "version," +//1
                  "serie," +//2
                  "folio," +//3
                  "fecha," +//4
                  "formadepago," +//5
                  "nocertificado,"+//6
                  "subtotal," +//7
                  "total," +//8
                  "tipodecomprobante," +//9
                  "emisorrfc," +//10
                  "emisornombre," +//11
                  "emisorcalle,"+//12
                  "emisornoexterior,"+//13
                  "emisornointerior," +//14
                  "emisorcolonia," +//15
                  "emisorlocalidad," +//16
                  "emisorreferencia," +//17
                  "emisormunicipio," +//18
                  "emisorestado," +//19
                  "emisorpais," +//20
                  "emisorcodigopostal,"+//21
                  "expedidocalle,"+//22
                  "expedidonoexterior,"+//23
                  "expedidonointerior," +//24
                  "expedidocolonia," +//25
                  "expedidolocalidad," +//26
                  "expedidoreferencia," +//27
                  "expedidomunicipio," +//28
                  "expedidoestado," +//29
                  "expedidopais," +//30
                  "expedidocodigopostal,"+//31
                  "receptorrfc," +//32
                  "receptornombre," +//33
                  "receptorcalle,"+//34
                  "receptornoexterior,"+//35
                  "receptornointerior," +//36
                  "receptorcolonia," +//37
                  "receptorlocalidad," +//38
                  "receptorreferencia," +//39
                  "receptormunicipio," +//40
                  "receptorestado," +//41
                  "receptorpais," +//42
                  "receptorcodigopostal,"+//43
                  "cve_cotizacion," +//44
                  "cadenaoriginal," +//45
                  "sellodigital," +//46
                  "xml," +//47
                  "estado," +//48
                  "cancelado," +//49
                  "enviado," +//50
                  "cc," +//51
                  "uuid," +//52
                  "fechatimbrado," +//53
                  "nocertificadosat," +//54
                  "sellosat," +//55
                  "numerocliente,"+//56
                  "xml_doc,"+//57
                  "xml_cancelado,"+//58
                  "pdf"+//59
                  ") values ('3.2','"+//1
                  bcfdi.getBeanComprobante().getSerie() +//2
              "',"+//2
                  bcfdi.getBeanComprobante().getFolio()+//3
              ",'"+//3
                  bcfdi.getBeanComprobante().getFecha() +//4
              "','"+//4
                  bcfdi.getBeanComprobante().getFormaDePago() +//5
              "','"+//5
                  bcfdi.getBeanComprobante().getNoCertificado() +//6
              "',"+//6
                  bcfdi.getBeanComprobante().getSubTotal() +//7
              ","+//7
                  bcfdi.getBeanComprobante().getTotal() +//8
              ",'"+//8
                  bcfdi.getBeanComprobante().getTipoDeComprobante() +//9
              "','"+//9
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getRfc() +//10
              "','"+//10
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getNombre() +//11
              "','"+//11
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getCalle() +//12
              "','" +//12
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getNoExterior() +//13
              "','" +//13
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getNoInterior() +//14
              "','" +//14
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getColonia() +//15
              "','" +//15
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getLocalidad() +//16
              "','" +//16
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getReferencia() +//17
              "','" +//17
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getMunicipio() +//18
              "','" +//18
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getEstado() +//19
              "','" +//19
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getPais() +//20
              "','" +//20
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getDomicilioFiscal().getCodigoPostal() +//21
              "','" +//21
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getCalle() +//22
              "','"+//22
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getNoExterior() +//23
              "','" +//23
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getNoInterior() +//24
              "','"+//24
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getColonia() +//25
              "','" +//25
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getLocalidad() +//26
              "','" +//26
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getReferencia() +//27
              "','" +//27
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getMunicipio() +//28
              "','" +//28
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getEstado() +//29
              "','" +//29
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getPais() +//30
              "','" +//30
                  bcfdi.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn().getCodigoPostal() +//31
              "','" +//31
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getRfc() +//32
              "','" +//32
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getNombre() +//33
              "','" +//33
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getCalle() +//34
              "','" +//34
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getNoExterior() +//35
              "','" +//35
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getNoInterior() +//36
              "','" +//36
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getColonia() +//37
              "','" +//37
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getLocalidad() +//38
              "','" +//38
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getReferencia() +//39
              "','" +//39
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getMunicipio() +//40
              "','" +//40
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getEstado() +//41
              "','" +//41
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getPais() +//42
              "','" +//42
                  bcfdi.getBeanComprobante().getBeanComprobanteReceptor().getDomicilio().getCodigoPostal() +//43
              "','" +//43
                  ((ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios()).getFolioERP() +//44
              "','"+//44
                  bcfdi.getCadenaOriginalTFD()+//45
              "','"+//45
                  bcfdi.getSelloCFD()+//46
              "','"+//46
                  nombreArchivo+//47
              "','" +//47
                  "1" +//48
              "','" +//48
                  "N" +//49
              "','"+//49
                  "N" +//50
              "',"+//50
                  null +//51
              ",'"+//51
                  bcfdi.getUUID()+//52
              "','" +//52
                  bcfdi.getFechaTimbrado() +//53
              "','" +//53
                  bcfdi.getNoCertificadoSAT() +//54
              "','" +//54
                  bcfdi.getSelloSAT() +//55
              "','" +//55
                  ((ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios()).getNumeroDeCliente() +//56
              "'," +//56
                  "null" +//57
              ","+//57
                  "null" +//58
              ","+//58
                  "null" +//59
              ")";  
    } catch (Exception e){
      // The returned message replaces the SQL, so the caller's log line still has something to
      // print after this failure was logged.
      q="No se logró crear el SQL cot_registros";
      log.error(q, e);
    }
    return q;
  }
  
  /**
   * Closes the connection opened by the last conectar call; it throws if conectar never assigned
   * conexion.
   */
  private void desconectar() throws Exception{
    conexion.desconectar();
  }
  
  /**
   * Writes the quote header row: 18 columns, three of them the fixed flags 'N', and 15 bound
   * values.
   */
  private void insertIntoCotizaciones(BeanCFDI bcfdi) throws Exception{
    ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
    // The values list holds 3 placeholders, the three literal 'N' flags for entregado, pedidos
    // generados and cancelada, and 12 more placeholders; the setter indexes skip the literals, so
    // index 4 is cve_moneda.
    String q = "insert into cotizaciones (cve_cotizacion,cve_cliente,atenciona,"+
      "ind_entregado,ind_pedidosgenrados,ind_cancelada,cve_moneda,imp_total,imp_tc,letras,"+
      "imp_subtotal,imp_iva,imp_retencion,pct_iva,pct_retencion,imp_descuento,condpago,"+
      "noctacte)"+
      " VALUES (?,?,?,'N','N','N',?,?,?,?,?,?,?,?,?,?,?,?)";    
    PreparedStatement preparedStatement = conexion.con.prepareStatement(q);
    preparedStatement.setString(1,complemento.getFolioERP());
    preparedStatement.setString(2,complemento.getNumeroDeCliente());
    preparedStatement.setString(3,complemento.getContacto());
    preparedStatement.setString(4,bcfdi.getBeanComprobante().getMoneda());
    preparedStatement.setDouble(5,bcfdi.getBeanComprobante().getTotal());
    preparedStatement.setDouble(6,bcfdi.getBeanComprobante().getTipoCambio());
    preparedStatement.setString(7,complemento.getIMPORTETOTALENLETRAS());
    preparedStatement.setDouble(8,bcfdi.getBeanComprobante().getSubTotal());
    preparedStatement.setDouble(9,bcfdi.getBeanComprobante().getImpuestos().getTotalImpuestosTrasladados());
    preparedStatement.setDouble(10,bcfdi.getBeanComprobante().getImpuestos().getTotalImpuestosRetenidos());
    // pct_iva takes the rate of the first traslado only, so an empty traslados list throws
    // IndexOutOfBoundsException. conector_complemento uses the last traslado's rate instead.
    preparedStatement.setDouble(11,bcfdi.getBeanComprobante().getImpuestos().getTraslados().get(0).getTasa());
    preparedStatement.setDouble(12,complemento.getPorcIvaRet());
    preparedStatement.setDouble(13,bcfdi.getBeanComprobante().getDescuento());
    preparedStatement.setString(14,bcfdi.getBeanComprobante().getMetodoDePago());
    preparedStatement.setString(15,bcfdi.getBeanComprobante().getNumCtaPago());
    preparedStatement.execute();
    preparedStatement.close();
  }
  
  /**
   * Log-only rendering of the cotizaciones insert, with the 'N' flags and values in the same
   * column order as the prepared statement.
   */
  private String obtenerSQLCotizaciones(BeanCFDI bcfdi){
    String q = "";
    try {
      ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
      // Numbers such as total and tasa are printed with Java's double formatting, so 1500 appears
      // as 1500.0 in the logged text.
      q = "insert into cotizaciones (cve_cotizacion,cve_cliente,atenciona,"+
          "ind_entregado,ind_pedidosgenrados,ind_cancelada,cve_moneda,imp_total,imp_tc,letras,"+
          "imp_subtotal,imp_iva,imp_retencion,pct_iva,pct_retencion,imp_descuento,condpago,"+
          "noctacte)"+
          " VALUES ('"+
                          complemento.getFolioERP() +//1
                      "','"+//1
                          complemento.getNumeroDeCliente() +//2
                      "'," +//2
                      "'"+ complemento.getContacto()  +//3
                      "','N','N','N'," +//3
                      "'"+ bcfdi.getBeanComprobante().getMoneda()  +//4
                      "',"+//4
                          bcfdi.getBeanComprobante().getTotal() +//5
                      ","+//5
                          bcfdi.getBeanComprobante().getTipoCambio() +//6
                      ",'"+//6
                          complemento.getIMPORTETOTALENLETRAS() +//7
                      "',"+//7
                          bcfdi.getBeanComprobante().getSubTotal() +//8
                      ","+//8
                          bcfdi.getBeanComprobante().getImpuestos().getTotalImpuestosTrasladados() +//9
                      "," +//9
                          bcfdi.getBeanComprobante().getImpuestos().getTotalImpuestosRetenidos() +//10
                      "," +//10
                          bcfdi.getBeanComprobante().getImpuestos().getTraslados().get(0).getTasa() +//11
                      "," +//11
                          complemento.getPorcIvaRet() +//12
                      "," +//12
                          bcfdi.getBeanComprobante().getDescuento() +//13
                      ",'"+//13
                          bcfdi.getBeanComprobante().getMetodoDePago() +//14
                      "','"+//14
                          bcfdi.getBeanComprobante().getNumCtaPago() +//15
                      "')";
    } catch (Exception e){
      q="No se logró crear el SQL cotizaciones";
      log.error(q, e);
    }
    return q;
  }
  
  /**
   * Writes the shipping and billing complement row: 79 columns, each bound by position from the
   * header complement or the comprobante header.
   */
  private void insertIntoConectorComplemento(BeanCFDI bcfdi) throws Exception{
    ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
    BeanComprobante encabezado = bcfdi.getBeanComprobante();    
    //calcular porcentaje de IVA
    Iterator<BeanComprobanteImpuestosTraslado> iterator = encabezado.getImpuestos().getTraslados().iterator();
    // The IVA rate ends up as the rate of the last traslado in the list. For example, traslados
    // with rates 0 and 16 give 16, and an empty list leaves 0.
    double tasa = 0;
    BeanComprobanteImpuestosTraslado next;
    while (iterator.hasNext()){
      next = iterator.next();
      tasa = next.getTasa();
    }
    // The placeholder groups add up to 79, one per listed column; a new column needs a placeholder
    // here, the next setter index and the same change in obtenerSQLConectorComplemento.
    String q = "insert into conector_complemento (cve_cotizacion,fecha_factura_texto,cliente_proveedor," +
      "numerodeconsignatario,numeroclientefinal,nombreconsignatario,nombrecltefinal," +
      "direccion1consig,direccion1cltefinal,direccion2consig,direccion2cltefinal,coloniacltefinal," +
      "ciudadedopaisconsig,ciudadedopaisfinal,rfcclientefinal,condiciondepago,folio," +
      "numentrega,numtransporte,fechaemision,numunidad,"+
      "lineatransportista,via,condicionflete,aduana,pesoreal," +
      "numero,fechafactura,fechaentrega,tipodecambio,"+
      "destino,condiciondeventa,centro,codigoalmacensalida,almacen," +
      "tipovalorizacion,tipomoneda,metroscubicos,valorhumedad,"+
      "valorgravedad,valorfleteterrestre,valorseguroterrestre,valorfletemaritimo,"+
      "valorseguromaritimo,valorgrossweight,valortareweight,valornetweight,descripcionenfactura,"+
      "proporcion_s_iva,proporcion_c_iva,leyendapitex,descripcionvalormaterial,valormaterial_s_iva,"+
      "datovalormaterial_s_iva,valormaterial_c_iva,datovalormaterial_c_iva,porcseguro,valorseguro,"+
      "valorflete,valor_subtotal1,porciva,valoriva,valor_subtotal2,valorintfinan,valorint_s_finan,"+
      "totalcantidadvalorizada,totaldetoneladas,totalmaterialusd,totalmaterialmn,leyendas," +
      "ruta,zona,referencia,expedidoen,valorotros,facdereferencia,fechaexpedicion,motivo,descmotivo"+
      ") values (?,?,?,?,?,?,?"+
      ",?,?,?,?,?,?,?,"+
      "?,?,?,?,?"+
      ",?,?,?,?,?"+
      ",?,?,?,?,?"+
      ",?,?,?,?,"+
      "?,?,?,?,?,?"+
      ",?,?,?,?,?"+
      ",?,?,?,?"+
      ",?,?,?,?,?"+
      ",?,?,?,?,?"+
      ",?,?,?,?,?,?"+
      ",?,?,?,?,?"+
      ",?,?,?,?,?"+
      ",?,?,?,?,?"+
      ")";
    
    // As with the other inserts, the statement is closed only when execute succeeds.
    PreparedStatement preparedStatement = conexion.con.prepareStatement(q);
    preparedStatement.setString(1,complemento.getFolioERP());
    // fecha_factura_texto is always written as NULL; the invoice date goes to fechafactura at
    // index 28.
    preparedStatement.setString(2,null);
    preparedStatement.setString(3,complemento.getClienteProveedor());
    preparedStatement.setString(4,complemento.getNumeroDeConsignatario());
    preparedStatement.setString(5,complemento.getNumeroDeClienteFinal());
    preparedStatement.setString(6,complemento.getNombreDeConsignatario());
    preparedStatement.setString(7,complemento.getNombreClteFinal());
    preparedStatement.setString(8,complemento.getDireccion1Consig());
    preparedStatement.setString(9,complemento.getDireccion1ClteFinal());
    preparedStatement.setString(10,complemento.getDireccion2Consig());
    preparedStatement.setString(11,complemento.getDireccion2ClteFinal());
    preparedStatement.setString(12,complemento.getColoniaClteFinal());
    preparedStatement.setString(13,complemento.getCiudadEdoPaisConsig());
    preparedStatement.setString(14,complemento.getCiudadEdoPaisClteFin());
    preparedStatement.setString(15,complemento.getRFCClienteFinal());
    preparedStatement.setString(16,complemento.getCondicionDePago());
    preparedStatement.setString(17,bcfdi.getBeanComprobante().getFolio());
    preparedStatement.setString(18,complemento.getNumEntrega());
    preparedStatement.setString(19,complemento.getNumeroDelTransporte());
    preparedStatement.setString(20,complemento.getFechaDeEmision());
    preparedStatement.setString(21,complemento.getNumUnidad());
    preparedStatement.setString(22,complemento.getLineaTransportista());
    preparedStatement.setString(23,complemento.getVia());
    preparedStatement.setString(24,complemento.getCondicionDeFlete());
    preparedStatement.setString(25,complemento.getAduana());
    // pesoreal is bound as a double, while the weight columns from index 45 to 47 are bound as
    // text exactly as the complement holds them.
    preparedStatement.setDouble(26,complemento.getPesoReal());
    preparedStatement.setString(27,complemento.getNumero());
    preparedStatement.setString(28,complemento.getFechaFactura());
    preparedStatement.setString(29,complemento.getFechaDeEntrega());
    preparedStatement.setDouble(30,encabezado.getTipoCambio());
    preparedStatement.setString(31,complemento.getDestino());
    preparedStatement.setString(32,complemento.getCondicionDeVenta());
    preparedStatement.setString(33,complemento.getCentro());
    preparedStatement.setString(34,complemento.getCodigoAlmacenSalida());
    preparedStatement.setString(35,complemento.getAlmacen());
    preparedStatement.setString(36,complemento.getTipoValorizacion());
    preparedStatement.setString(37,encabezado.getMoneda());
    preparedStatement.setString(38,complemento.getMetrosCubicos());
    preparedStatement.setString(39,complemento.getValorHumedad());
    preparedStatement.setString(40,complemento.getValorGravedad());
    preparedStatement.setString(41,complemento.getValorFleteTerrestre());
    preparedStatement.setString(42,complemento.getValorSeguroTerrestre());
    preparedStatement.setString(43,complemento.getValorFleteMaritimo());
    preparedStatement.setString(44,complemento.getValorSeguroMaritimo());
    preparedStatement.setString(45,complemento.getValorGROSSWEIGHT());
    preparedStatement.setString(46,complemento.getValorTAREWEIGHT());
    preparedStatement.setString(47,complemento.getValorNETWEIGHT());
    preparedStatement.setString(48,complemento.getDescripcionEnFactura());
    preparedStatement.setDouble(49,complemento.getProporcionSIva());
    preparedStatement.setDouble(50,complemento.getProporcionCIva());
    preparedStatement.setString(51,complemento.getLeyendaPitex());
    preparedStatement.setString(52,complemento.getDescripcionValorMaterial());
    preparedStatement.setString(53,complemento.getValorMaterialSIva());
    preparedStatement.setDouble(54,complemento.getDatoValorMaterialSIva());
    preparedStatement.setString(55,complemento.getValorMaterialCIva());
    preparedStatement.setDouble(56,complemento.getDatoValorMaterialCIva());
    preparedStatement.setDouble(57,complemento.getPorcSeguro());
    preparedStatement.setDouble(58,complemento.getValorSeguro());
    preparedStatement.setDouble(59,complemento.getValorFlete());
    preparedStatement.setDouble(60,encabezado.getSubTotal());
    // porciva gets the rate found by the loop above, and valoriva gets the comprobante's total
    // transferred taxes.
    preparedStatement.setDouble(61,tasa);
    preparedStatement.setDouble(62,encabezado.getImpuestos().getTotalImpuestosTrasladados());
    preparedStatement.setDouble(63,complemento.getValorSubtotal2());
    preparedStatement.setDouble(64,complemento.getValorIntFinan());
    preparedStatement.setDouble(65,complemento.getValorIntSFinan());
    preparedStatement.setDouble(66,complemento.getTotalCantidadValorizada());
    preparedStatement.setDouble(67,complemento.getTotalDeToneladas());
    // totalmaterialusd is always written as 0; only the MN total comes from the complement.
    preparedStatement.setDouble(68,0);
    preparedStatement.setDouble(69,complemento.getTotalValorMaterialMN());
    preparedStatement.setString(70,complemento.getLeyendas());
    preparedStatement.setString(71,complemento.getRuta());
    preparedStatement.setString(72,complemento.getZona());
    preparedStatement.setString(73,complemento.getReferencia());
    preparedStatement.setString(74,complemento.getExpedidoEn());
    preparedStatement.setDouble(75,complemento.getValorOtros());
    preparedStatement.setString(76,complemento.getFacDeReferencia());
    preparedStatement.setString(77,complemento.getFechaExpedicionFactura());
    preparedStatement.setString(78,complemento.getMotivo());
    preparedStatement.setString(79,complemento.getDescripcionDelMotivo());
    preparedStatement.execute();
    preparedStatement.close();
  }
  
  /**
   * Log-only rendering of the conector_complemento insert, with the values in the same order as
   * the 79 placeholders.
   */
  private String obtenerSQLConectorComplemento(BeanCFDI bcfdi){
    String q = "";
    try {
      ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
      BeanComprobante encabezado = bcfdi.getBeanComprobante();    
      //calcular porcentaje de IVA
      Iterator<BeanComprobanteImpuestosTraslado> iterator = encabezado.getImpuestos().getTraslados().iterator();
      // The rate is found with the same loop as in the insert, so the logged porciva matches what
      // was bound.
      double tasa = 0;
      BeanComprobanteImpuestosTraslado next;
      while (iterator.hasNext()){
        next = iterator.next();
        tasa = next.getTasa();
      }
      // fecha_factura_texto is written as a bare null and totalmaterialusd as "0", matching the
      // constants bound in insertIntoConectorComplemento.
      q = "insert into conector_complemento (cve_cotizacion,fecha_factura_texto,cliente_proveedor," +
        "numerodeconsignatario,numeroclientefinal,nombreconsignatario,nombrecltefinal," +
        "direccion1consig,direccion1cltefinal,direccion2consig,direccion2cltefinal,coloniacltefinal," +
        "ciudadedopaisconsig,ciudadedopaisfinal,rfcclientefinal,condiciondepago,folio," +
        "numentrega,numtransporte,fechaemision,numunidad,"+
        "lineatransportista,via,condicionflete,aduana,pesoreal," +
        "numero,fechafactura,fechaentrega,tipodecambio,"+
        "destino,condiciondeventa,centro,codigoalmacensalida,almacen," +
        "tipovalorizacion,tipomoneda,metroscubicos,valorhumedad,"+
        "valorgravedad,valorfleteterrestre,valorseguroterrestre,valorfletemaritimo,"+
        "valorseguromaritimo,valorgrossweight,valortareweight,valornetweight,descripcionenfactura,"+
        "proporcion_s_iva,proporcion_c_iva,leyendapitex,descripcionvalormaterial,valormaterial_s_iva,"+
        "datovalormaterial_s_iva,valormaterial_c_iva,datovalormaterial_c_iva,porcseguro,valorseguro,"+
        "valorflete,valor_subtotal1,porciva,valoriva,valor_subtotal2,valorintfinan,valorint_s_finan,"+
        "totalcantidadvalorizada,totaldetoneladas,totalmaterialusd,totalmaterialmn,leyendas," +
        "ruta,zona,referencia,expedidoen,valorotros,facdereferencia,fechaexpedicion,motivo,descmotivo) values ('"+
                        complemento.getFolioERP()+
                  "',null,'"+
                     complemento.getClienteProveedor()+
                  "','"+
                      complemento.getNumeroDeConsignatario()+
                  "','"+
                      complemento.getNumeroDeClienteFinal()+
                  "','"+
                      complemento.getNombreDeConsignatario()+
                  "','"+
                      complemento.getNombreClteFinal()+
                  "','"+
                      complemento.getDireccion1Consig()+
                  "','"+
                      complemento.getDireccion1ClteFinal()+
                  "','"+
                      complemento.getDireccion2Consig()+
                  "','"+
                      complemento.getDireccion2ClteFinal()+
                  "','"+
                      complemento.getColoniaClteFinal()+
                  "','"+
                      complemento.getCiudadEdoPaisConsig()+
                  "','"+
                      complemento.getCiudadEdoPaisClteFin()+
                  "','"+
                      complemento.getRFCClienteFinal()+
                  "','"+
                      complemento.getCondicionDePago()+
                  "','"+
                      bcfdi.getBeanComprobante().getFolio()+
                  "','"+
                      complemento.getNumEntrega()+
                  "','"+
                      complemento.getNumeroDelTransporte()+
                  "','"+
                      complemento.getFechaDeEmision()+
                  "','"+
                      complemento.getNumUnidad()+
                  "','"+
                      complemento.getLineaTransportista()+
                  "','"+
                      complemento.getVia()+
                  "','"+
                      complemento.getCondicionDeFlete()+
                  "','"+
                      complemento.getAduana()+
                  "',"+
                      complemento.getPesoReal()+
              ",'"+
                      complemento.getNumero()+
                  "','"+
                      complemento.getFechaFactura()+
                  "','"+
                      complemento.getFechaDeEntrega()+
                  "',"+
                      encabezado.getTipoCambio()+
              ",'"+
                      complemento.getDestino()+
                  "','"+
                      complemento.getCondicionDeVenta()+
                  "','"+
                      complemento.getCentro()+
                  "','"+
                      complemento.getCodigoAlmacenSalida()+
                  "','"+
                      complemento.getAlmacen()+
                  "','"+
                      complemento.getTipoValorizacion()+
                  "','"+
                      encabezado.getMoneda()+
                  "','"+
                      complemento.getMetrosCubicos()+
                  "','"+
                      complemento.getValorHumedad()+
                  "','"+
                      complemento.getValorGravedad()+
                  "','"+
                      complemento.getValorFleteTerrestre()+
                  "','"+
                      complemento.getValorSeguroTerrestre()+
                  "','"+
                      complemento.getValorFleteMaritimo()+
                  "','"+
                      complemento.getValorSeguroMaritimo()+
                  "','"+
                      complemento.getValorGROSSWEIGHT()+
                  "','"+
                      complemento.getValorTAREWEIGHT()+
                  "','"+
                      complemento.getValorNETWEIGHT()+
                  "','"+
                      complemento.getDescripcionEnFactura()+
                  "',"+
                      complemento.getProporcionSIva()+
              ","+
                      complemento.getProporcionCIva()+
              ",'"+
                      complemento.getLeyendaPitex()+
                  "','"+
                      complemento.getDescripcionValorMaterial()+
                  "','"+
                      complemento.getValorMaterialSIva()+
                  "',"+
                      complemento.getDatoValorMaterialSIva()+
              ",'"+
                      complemento.getValorMaterialCIva()+
                  "',"+
                      complemento.getDatoValorMaterialCIva()+
              ","+
                      complemento.getPorcSeguro()+
              ","+
                      complemento.getValorSeguro()+
              ","+
                      complemento.getValorFlete()+
              ","+
                      encabezado.getSubTotal()+
              ","+
                      tasa+
              ","+
                      encabezado.getImpuestos().getTotalImpuestosTrasladados()+
              ","+
                      complemento.getValorSubtotal2()+
              ","+
                      complemento.getValorIntFinan()+
              ","+
                      complemento.getValorIntSFinan()+
              ","+
                      complemento.getTotalCantidadValorizada()+
              ","+
                      complemento.getTotalDeToneladas()+
              ","+
                      "0"+
              ","+
                      complemento.getTotalValorMaterialMN()+
              ",'"+
                      complemento.getLeyendas()+
                  "','"+
                      complemento.getRuta()+
                  "','"+
                      complemento.getZona()+
                  "','"+
                      complemento.getReferencia()+
                  "','"+
                      complemento.getExpedidoEn()+
                  "',"+
                      complemento.getValorOtros()+
              ",'"+
                      complemento.getFacDeReferencia()+
                  "','"+
                      complemento.getFechaExpedicionFactura()+
                  "','"+
                      complemento.getMotivo()+
                  "','"+
                      complemento.getDescripcionDelMotivo()+
                  "')";
    } catch (Exception e) {
      // The message replaces the SQL text so that the caller's log line still prints.
      q="No se pudo obtener el sql para la tabla complemento";
      log.error(q, e);
    }
    
    return q;
  }
  
  /**
   * Inserts each concepto as its own 26-parameter row, all sent in one batch. Each concepto's
   * complementary data must be a ComplementoDetalle, or the cast throws.
   */
  private void insertIntoDetalleCotizacion(BeanCFDI bcfdi) throws Exception{
    // Lines come from the comprobante's concept list in iteration order, and each becomes one row
    // in detalle_cotizacion.
    ArrayList<BeanComprobanteConcepto> beanConceptos = bcfdi.getBeanComprobante().getBeanConceptos();
    // Every row shares the header's ERP folio as cve_cotizacion, which ties the lines to the
    // cotizaciones row.
    ComplementoEncabezado complementoEncabezado = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
    String q = "insert into detalle_cotizacion (cve_cotizacion,num_referencia,cantidad,precio_publico,"+
      "imp_partida,des_comentarios_partida,des_unidadmedida,pct_iva,st1,stotal,posicion,pedido,"+
      "pedidodelcliente,grupodearticulo,espesorcalibreperalte,anchodiametropatin,largo,"+
      "gradonorma,cantidadvalorizada,toneladas,valoracionprecio,preciounitario,valormaterial,peso,imp_pu,"+
      "letras) values ";
    // One placeholder group, bound once per concepto: SQL Server takes at most 2100 parameters in
    // one request, so a single statement with a group per concepto fails past 80 conceptos.
    q+="(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    PreparedStatement preparedStatement = conexion.con.prepareStatement(q);
    Iterator<BeanComprobanteConcepto> iterator = beanConceptos.iterator();
    BeanComprobanteConcepto concepto;
    ComplementoDetalle complemento;
    while (iterator.hasNext()){
      concepto = iterator.next();
      // The per-line complement supplies codigo, partida, pedido and the product dimension fields.
      complemento = (ComplementoDetalle) concepto.getConceptoComplementario();
      preparedStatement.setString(1,complementoEncabezado.getFolioERP());
      preparedStatement.setString(2,complemento.getCodigo());
      preparedStatement.setDouble(3,concepto.getCantidad());
      preparedStatement.setDouble(4,concepto.getValorUnitario());
      preparedStatement.setDouble(5,concepto.getImporte());
      preparedStatement.setString(6,concepto.getDescripcion());
      preparedStatement.setString(7,concepto.getUnidad());
      // pct_iva is always 0 on the line rows; the header rate is stored only in cotizaciones and
      // conector_complemento.
      preparedStatement.setDouble(8,0);
      // The line amount is written three times, to imp_partida, st1 and stotal; index 23 also
      // stores it as valormaterial.
      preparedStatement.setDouble(9,concepto.getImporte());
      preparedStatement.setDouble(10,concepto.getImporte());
      preparedStatement.setString(11,complemento.getPartida());
      preparedStatement.setString(12,complemento.getPedido());
      preparedStatement.setString(13,complemento.getPedidoDelCliente());
      preparedStatement.setString(14,complemento.getGrupoDeArticulo());
      preparedStatement.setString(15,complemento.getEspesorCalibrePeralte());
      preparedStatement.setString(16,complemento.getAnchoDiametroPatin());
      preparedStatement.setString(17,complemento.getLargo());
      preparedStatement.setString(18,complemento.getGradoNormaFechaExpedicion());
      preparedStatement.setDouble(19,complemento.getCantidadValorizada());
      preparedStatement.setDouble(20,complemento.getToneladas());
      preparedStatement.setDouble(21,complemento.getValorizacionPrecio());
      // The unit value is bound to precio_publico, preciounitario and imp_pu, at indexes 4, 22 and
      // 25.
      preparedStatement.setDouble(22,concepto.getValorUnitario());
      preparedStatement.setDouble(23,concepto.getImporte());
      preparedStatement.setString(24,complemento.getPeso());
      preparedStatement.setDouble(25,concepto.getValorUnitario());
      // The letras column takes the line's piezas value.
      preparedStatement.setString(26,complemento.getPiezas());
      preparedStatement.addBatch();
    }
    // All rows go in one batch. Each row is its own insert, so a failing row does not undo the
    // others.
    preparedStatement.executeBatch();
    preparedStatement.close();
  }
  
  /**
   * Builds the logged multi-row insert: one parenthesized value group per concept, separated by
   * commas.
   */
  private String obtenerSQLDetalleCotizacion(BeanCFDI bcfdi){
    String q = "";
    try {
      ArrayList<BeanComprobanteConcepto> beanConceptos = bcfdi.getBeanComprobante().getBeanConceptos();
      ComplementoEncabezado complementoEncabezado = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
      // The column text here is its own literal, so a column change in insertIntoDetalleCotizacion
      // has to be copied here by hand.
      q = "insert into detalle_cotizacion (cve_cotizacion,num_referencia,cantidad,precio_publico,"+
        "imp_partida,des_comentarios_partida,des_unidadmedida,pct_iva,st1,stotal,posicion,pedido,"+
        "pedidodelcliente,grupodearticulo,espesorcalibreperalte,anchodiametropatin,largo,"+
        "gradonorma,cantidadvalorizada,toneladas,valoracionprecio,preciounitario,valormaterial,peso,"+
        "letras) values ";
      Iterator<BeanComprobanteConcepto> iterator = beanConceptos.iterator();
      BeanComprobanteConcepto concepto;
      ComplementoDetalle complemento;
      while (iterator.hasNext()){
        concepto = iterator.next();
        complemento = (ComplementoDetalle) concepto.getConceptoComplementario();
        // Each group ends with "),"; the trailing comma of the last group is removed after the
        // loop.
        q+=
          "('"+
            complementoEncabezado.getFolioERP()+//1
          "','"+
            complemento.getCodigo()+//2
          "',"+
            concepto.getCantidad()+//3
          ","+
            concepto.getValorUnitario()+//4
          ","+
            concepto.getImporte()+//5
          ",'"+
            concepto.getDescripcion()+//6
          "','"+
            concepto.getUnidad()+//7
          "',"+
            0+//8
          ","+
            concepto.getImporte()+//9
          ","+
            concepto.getImporte()+//10
          ",'"+
            complemento.getPartida()+//11
          "','"+
            complemento.getPedido()+//12
          "','"+
            complemento.getPedidoDelCliente()+//13
          "','"+
            complemento.getGrupoDeArticulo()+//14
          "','"+
            complemento.getEspesorCalibrePeralte()+//15
          "','"+
            complemento.getAnchoDiametroPatin()+//16
          "','"+
            complemento.getLargo()+//17
          "','"+
            complemento.getGradoNormaFechaExpedicion()+//18
          "',"+
            complemento.getCantidadValorizada()+//19
          ","+
            complemento.getToneladas()+//20
          ","+
            complemento.getValorizacionPrecio()+//21
          ","+
            concepto.getValorUnitario()+//22
          ","+
            concepto.getImporte()+//23
          ",'"+
            complemento.getPeso()+//24
          "','"+
            complemento.getPiezas()+//25
          "'),";
      }
      // With no concepts, the text still ends in "values " with no comma, and it is returned
      // unchanged.
      if (q.endsWith(",")){
        q = q.substring(0, q.length()-1);
      }

    } catch (Exception e) {
      q="No se pudo obtener el query detalle_cotizacion";
      log.error(q,e);
    }
    return q;
  }

  /**
   * Upserts the receptor keyed by the client number (csc) with one SQL Server batch: an update,
   * then an insert only when the update touched no row. A new row also gets cc and a random
   * 8-character password.
   */
  private void insertarReceptor(BeanCFDI bcfdi) throws Exception{
    BeanComprobanteReceptor beanComprobanteReceptor = bcfdi.getBeanComprobante().getBeanComprobanteReceptor();
    BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
    // The header complement supplies contacto, email, TAXID and the client number used as the csc
    // key.
    ComplementoEncabezado complementoEncabezado = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();        
    // Password
    int length = 8;
    // With upper case off, the character set is the lower-case list plus the short digit list; the
    // plain digits 0 to 9 are used only when no letters were added.
    boolean useLower = true;
    boolean useUpper = false;
    boolean useDigits = true;
    // The charset is built up by concatenation, so its length, and the range of pos below, follows
    // from which flags are on.
    String charset = "";
    charset += useLower ? "abchefghknpqrstuvwxyz" : "";
    charset += useUpper ? "ACDEFHKNPRSTUVWXYZ" : "";
    // Because charset already holds the lower-case letters, the digit list "2345679" is the one
    // appended.
    charset += useDigits ? (charset.length() > 0 ? "2345679" : "0123456789") : "";

    // SecureRandom supplies the index for each character, one call per position.
    SecureRandom rand = new SecureRandom();
    
    String randomString = "";
    for(int i=0; i<length; i++){
      // nextDouble lies in [0,1), so pos lies in 0..length-1. For example, with 30 characters a
      // draw of 0.999 gives floor(29.97), which is 29, never 30.
      int pos = (int) Math.floor(rand.nextDouble() * charset.length());
      randomString += charset.charAt(pos);
    }
    
    // The update sets 14 columns and matches on csc. It binds parameters 1 to 15, with taxid at 14
    // and csc at 15.
    String sql = "update receptores set rfc=?,nombre=?,calle=?,numexterior=?,numinterior=?,colonia=?,localidad=?,municipio=?,"+
            "estado=?,pais=?,cp=?,contacto=?,email=?,taxid=? where csc = ?";
    // @@ROWCOUNT holds the row count of the update just above, so the insert runs only when no
    // receptor had that csc.
    sql+="\nIF @@ROWCOUNT=0\n";
    sql+="insert into receptores (rfc,nombre,calle,numexterior,numinterior,colonia,localidad,municipio,"+
        "estado,pais,cp,contacto,email,csc,taxid,cc,pwd) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    // Both statements are one prepared batch, and their parameters are numbered straight through
    // from 1 to 32.
    PreparedStatement preparedStatement = conexion.con.prepareStatement(sql);
    // Parameters 1 to 15 feed the update and are never seen by the insert, which has its own 17
    // placeholders.
    preparedStatement.setString(1,beanComprobanteReceptor.getRfc());
    preparedStatement.setString(2,beanComprobanteReceptor.getNombre());
    preparedStatement.setString(3,domicilio.getCalle());
    preparedStatement.setString(4,domicilio.getNoExterior());
    preparedStatement.setString(5,domicilio.getNoInterior());
    preparedStatement.setString(6,domicilio.getColonia());
    preparedStatement.setString(7,domicilio.getLocalidad());
    preparedStatement.setString(8,domicilio.getMunicipio());
    preparedStatement.setString(9,domicilio.getEstado());
    preparedStatement.setString(10,domicilio.getPais());
    preparedStatement.setString(11,domicilio.getCodigoPostal());
    preparedStatement.setString(12,complementoEncabezado.getContacto());
    preparedStatement.setString(13,complementoEncabezado.getEmail());
    preparedStatement.setString(14,complementoEncabezado.getTAXID());
    preparedStatement.setString(15,complementoEncabezado.getNumeroDeCliente());

    // From here the insert values start, in its own column order: csc comes at 29, before taxid at
    // 30, the reverse of the update's order.
    preparedStatement.setString(16,beanComprobanteReceptor.getRfc());
    preparedStatement.setString(17,beanComprobanteReceptor.getNombre());
    preparedStatement.setString(18,domicilio.getCalle());
    preparedStatement.setString(19,domicilio.getNoExterior());
    preparedStatement.setString(20,domicilio.getNoInterior());
    preparedStatement.setString(21,domicilio.getColonia());
    preparedStatement.setString(22,domicilio.getLocalidad());
    preparedStatement.setString(23,domicilio.getMunicipio());
    preparedStatement.setString(24,domicilio.getEstado());
    preparedStatement.setString(25,domicilio.getPais());
    preparedStatement.setString(26,domicilio.getCodigoPostal());
    preparedStatement.setString(27,complementoEncabezado.getContacto());
    preparedStatement.setString(28,complementoEncabezado.getEmail());
    preparedStatement.setString(29,complementoEncabezado.getNumeroDeCliente());
    preparedStatement.setString(30,complementoEncabezado.getTAXID());
    // cc is the client number parsed as an integer and turned back into text, so "000457" is
    // stored as "457". A non-numeric client number throws NumberFormatException before the batch
    // runs, so nothing is written.
    preparedStatement.setString(31,""+Integer.parseInt(complementoEncabezado.getNumeroDeCliente()));
    // The password is generated on every call but only stored when the insert branch runs; an
    // update leaves the existing pwd untouched.
    preparedStatement.setString(32,randomString);
    preparedStatement.execute();
    preparedStatement.close();
  }
  
  /**
   * Log-only rendering of the receptor upsert with values inlined. Its insert lists neither cc nor
   * pwd, so the generated password never appears in the log.
   */
  private String obtenerSQLReceptores(BeanCFDI bcfdi){
    // These lookups happen before the try, so a failure in them propagates to the caller instead
    // of becoming the fallback message.
    BeanComprobanteReceptor beanComprobanteReceptor = bcfdi.getBeanComprobante().getBeanComprobanteReceptor();
    BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
    ComplementoEncabezado complementoEncabezado = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();    
    String sql = "";
    try{
      sql = "update receptores set rfc='"+
        beanComprobanteReceptor.getRfc()+
      "',"+
      "nombre='"+
        beanComprobanteReceptor.getNombre()+
      "',"+
      "calle='"+
        domicilio.getCalle()+
      "',"+
      "numexterior='"+
        domicilio.getNoExterior()+
      "',"+
      "numinterior='"+
        domicilio.getNoInterior()+
      "',"+
      "colonia='"+
        domicilio.getColonia()+
      "',"+
      "localidad='"+
        domicilio.getLocalidad()+
      "',"+
      "municipio='"+
        domicilio.getMunicipio()+
      "',"+
      "estado='"+
        domicilio.getEstado()+
      "',"+
      "pais='"+
        domicilio.getPais()+
      "',"+
      "cp='"+
        domicilio.getCodigoPostal()+
      "',"+
      "contacto='"+
        complementoEncabezado.getContacto()+
      "',"+
      "email='"+
        complementoEncabezado.getEmail()+
      "',"+
      "taxid='"+
        complementoEncabezado.getTAXID()+
      "'"+
      " where csc = '"+
        complementoEncabezado.getNumeroDeCliente() +
      "'";
      // The same @@ROWCOUNT test as in insertarReceptor joins the two statements in the logged
      // text.
      sql+="\nIF @@ROWCOUNT=0\n";
      // The inline insert lists 15 columns in the same order as the prepared insert, without its
      // last two.
      sql+="insert into receptores (rfc,nombre,calle,numexterior,numinterior,colonia,localidad,municipio,"+
        "estado,pais,cp,contacto,email,csc,taxid) values ("+
        "'"+beanComprobanteReceptor.getRfc()+"',"+      
        "'"+beanComprobanteReceptor.getNombre()+"',"+
        "'"+domicilio.getCalle()+"',"+
        "'"+domicilio.getNoExterior()+"',"+
        "'"+domicilio.getNoInterior()+"',"+
        "'"+domicilio.getColonia()+"',"+
        "'"+domicilio.getLocalidad()+"',"+
        "'"+domicilio.getMunicipio()+"',"+
        "'"+domicilio.getEstado()+"',"+
        "'"+domicilio.getPais()+"',"+
        "'"+domicilio.getCodigoPostal()+"',"+
        "'"+complementoEncabezado.getContacto()+"',"+
        "'"+complementoEncabezado.getEmail()+"',"+
        "'"+complementoEncabezado.getNumeroDeCliente()+"',"+
        "'"+complementoEncabezado.getTAXID()+"')";
    } catch (Exception e){
      sql = "No se pudo obtener el query detalle_cotizacion";
      log.error(sql, e);
    }
    return sql;
  }
  
  /**
   * Counts the cot_registros rows that carry this invoice's ERP folio, on a connection of its own.
   * It does not need setPropiedades or an instance.
   */
  static int getTotalDocumentos(BeanCFDI beanCFDI) throws Exception{
    // Settings come from the company's properties, not from the propiedades field, with the same
    // ahmsa/nasa key choice as conectar.
    Properties p = beanCFDI.getEmpresa().getPropiedades();
    Conexion c;
    ComplementoEncabezado complemento = (ComplementoEncabezado) beanCFDI.getBeanComprobante().getBeanDatosComplementarios();
    String cia = complemento.getCia();

    // Same rule as conectar: an AHMSA code in any case picks the ahmsa.bd.* keys, and anything
    // else picks nasa.bd.*.
    if (cia.equalsIgnoreCase("AHMSA")){
      c = new Conexion(p.getProperty("ahmsa.bd.servidor"),
                       p.getProperty("ahmsa.bd.base"),
                       p.getProperty("ahmsa.bd.usuario"),
                       p.getProperty("ahmsa.bd.pwd"),
                       Conexion.SQLSERVER);
    } else{
      c = new Conexion(p.getProperty("nasa.bd.servidor"),
                       p.getProperty("nasa.bd.base"),
                       p.getProperty("nasa.bd.usuario"),
                       p.getProperty("nasa.bd.pwd"),
                       Conexion.SQLSERVER);
    }
    c.conectar();
    // count(*) always returns exactly one row, 0 when nothing matches, so the single next() below
    // always lands on a row.
    String query = "select count(*) as total from cot_registros where cve_cotizacion = ?";
    PreparedStatement preparedStatement = c.con.prepareStatement(query);
    preparedStatement.setString(1, complemento.getFolioERP());
    ResultSet resultSet = preparedStatement.executeQuery();
    // The result is read as text and parsed at the end; the connection is closed before returning.
    resultSet.next();
    String obtenerDato = resultSet.getString("total");
    preparedStatement.close();
    c.desconectar();
    // The statement and connection were closed above, so the parse works only on the string
    // already fetched.
    return Integer.parseInt(obtenerDato);
  }
  
  /**
   * Looks up the receptor by client number and returns its output settings, or null when no row
   * has that csc; it opens and closes its own connection.
   */
  static BeanReceptor getReceptor(BeanCFDI bcfdi) throws Exception{
    // Stays null unless the query finds a row, which is how callers learn that the client is
    // unknown.
    BeanReceptor receptor = null;
    Properties p = bcfdi.getEmpresa().getPropiedades();
    Conexion c;
    ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante().getBeanDatosComplementarios();
    String cia = complemento.getCia();

    if (cia.equalsIgnoreCase("AHMSA")){
      c = new Conexion(p.getProperty("ahmsa.bd.servidor"),
                       p.getProperty("ahmsa.bd.base"),
                       p.getProperty("ahmsa.bd.usuario"),
                       p.getProperty("ahmsa.bd.pwd"),
                       Conexion.SQLSERVER);
    } else{
      c = new Conexion(p.getProperty("nasa.bd.servidor"),
                       p.getProperty("nasa.bd.base"),
                       p.getProperty("nasa.bd.usuario"),
                       p.getProperty("nasa.bd.pwd"),
                       Conexion.SQLSERVER);
    }
    c.conectar();
    // select * is read by column name below, so only formato, dominio and addenda need to exist in
    // receptores.
    String query = "select * from receptores where csc = ?";
    PreparedStatement preparedStatement = c.con.prepareStatement(query);
    preparedStatement.setString(1, complemento.getNumeroDeCliente());
    ResultSet resultSet = preparedStatement.executeQuery();
    // Only the first matching row is used; further rows with the same csc are ignored.
    if (resultSet.next()){
      receptor = new BeanReceptor();
      receptor.setFormato(resultSet.getString("formato"));
      receptor.setDominio(resultSet.getString("dominio"));
      receptor.setAddenda(resultSet.getString("addenda"));
      // The prefix is always empty, whatever the table holds.
      receptor.setPrefijo("");
    }
    preparedStatement.close();
    c.desconectar();
    return receptor;
  }

	/**
	 * Marks the invoice as sent by setting enviado to 'S' on every cot_registros row whose
	 * cve_cotizacion equals the ERP folio. It opens and closes the shared connection itself, so
	 * setPropiedades must have been called.
	 */
	void actualizaCorreoEnviado(BeanCFDI oNCorreo) throws Exception {
    ComplementoEncabezado complemento = (ComplementoEncabezado) oNCorreo.getBeanComprobante().getBeanDatosComplementarios();
    // The company code picks the database exactly as in insertarRegistros, so the update reaches
    // the database the row was written to.
    conectar(complemento.getCia());
    // New rows are inserted with enviado 'N'; this is the only method shown that changes it.
    String q = "update cot_registros set enviado = 'S' "+
          "where cve_cotizacion = ?";
    PreparedStatement preparedStatement = conexion.con.prepareStatement(q);
    preparedStatement.setString(1, complemento.getFolioERP());
    preparedStatement.executeUpdate();
    preparedStatement.close();
    desconectar();
	}
	
}
