/*
 * Gathers everything for one CFDI as it moves through processing: the parsed BeanComprobante, the
 * company configuration, the original string and seal, the PAC response, the digital tax stamp
 * fields and the Comprobante XML element. Validador reads the receptor RFC through beanComprobante
 * and appends its errors to log, so beanComprobante and its receptor must be set before
 * validation.
 */
package mx.com.telnomex.kernel.bean;

import org.jdom.Element;

/**
 * La Entidad CFDI es un contenedor de los datos de un CFDI,
 * incluyendo su cadena original, sello y timbre fiscal digital.
 *
 */
public class BeanCFDI {

	private BeanComprobante beanComprobante;
	/**
	 * Validador writes back getLog() plus its own message, so the text builds up across checks; a
	 * call to setLog replaces everything gathered so far.
	 */
	private String log; // Errores encontrados al procesar el documento CFDI

	/**
	 * Company configuration (emisor, certificate, folio ranges, properties) that applies to this
	 * document.
	 */
	private BEmpresa empresa;
	
	/**
	 * Set independently of selloCFD; nothing here ties the seal to this string.
	 */
	private String cadenaOriginalDelCFDI;
	
	private String selloCFD;

	private BRespuestaTimbrado respuestaTimbrado; /* Respuesta del PAC*/
	
	// TimbreFiscalDigital
	
	private String UUID;
	/**
	 * The stamp fields fechaTimbrado through versionTFD, together with UUID, are separate strings
	 * filled one by one through their setters, and each stays null until set.
	 */
	private String fechaTimbrado;
	private String noCertificadoSAT;
	private String selloSAT;
	private String versionTFD;
	
	private String cadenaOriginalTFD;
	
	// El elemento Comprobante
	private Element Comprobante;

	public void setBeanComprobante (BeanComprobante beanComprobante) {
		this.beanComprobante = beanComprobante;
	}

	public BeanComprobante getBeanComprobante() {
		return beanComprobante;
	}

	public void setLog(String mensaje) {
		this.log = mensaje;
	}
	
	public String getLog() {
		return log;
	}

	public void setEmpresa(BEmpresa empresaPorCSC) {
		empresa = empresaPorCSC;	
	}
	
	public BEmpresa getEmpresa() {
		return empresa;
	}

	public void setCadenaOriginalDelCFDI(String cadenaOriginal) {
		cadenaOriginalDelCFDI = cadenaOriginal;
	}

	public String getCadenaOriginalDelCFDI() {
		return cadenaOriginalDelCFDI;
	}

	public void setSelloCFD(String sellodigital) {
		selloCFD = sellodigital;
	}

	public String getSelloCFD() {
		return selloCFD;
	}

	public void setRespuestaTimbrado (BRespuestaTimbrado resultadoTimbrado) {
		this.respuestaTimbrado = resultadoTimbrado;
	}

	public BRespuestaTimbrado getRespuestaTimbrado() {
		return respuestaTimbrado;
	}
	
	//TIMBRE FISCAL DIGITAL
	
	public void setUUID(String UUID){
		this.UUID = UUID;
	}
	
	public void setFechaTimbrado(String FechaTimbrado) {
		this.fechaTimbrado = FechaTimbrado;
	}
	
	public void setNoCertificadoSAT(String noCertificadoSAT) {
		this.noCertificadoSAT = noCertificadoSAT;
	}
	
	public void setSelloSAT(String selloSAT) {
		this.selloSAT = selloSAT;
	}
	
	public void setVersionTFD(String versionTFD) {
		this.versionTFD = versionTFD;
	}
	
	public String getUUID() {
		return UUID;
	}
	
	public String getFechaTimbrado() {
		return fechaTimbrado;
	}
	
	public String getNoCertificadoSAT() {
		return noCertificadoSAT;
	}
	
	public String getSelloSAT() {
		return selloSAT;
	}
	
	public String getVersionTFD(){
		return this.versionTFD;
	}
	
	// SETTERS Y GETERS DE LA CADENA ORIGINAL
	
	public void setCadenaOriginalTFD (String CadenaOriginalTFD){
		this.cadenaOriginalTFD = CadenaOriginalTFD;
	}
	
	public String getCadenaOriginalTFD(){
		return this.cadenaOriginalTFD;
	}
	
	// ELEMENTO COMPROBANTE
	public void setComprobante(Element comprobante){
		this.Comprobante = comprobante;
	}
	
	public Element getComprobante() {
		return this.Comprobante;
	}

}
