/*
 * Carries the PAC's answer to a stamping request: the stamped document text plus a numeric result
 * code and its description. BeanCFDI keeps one of these in respuestaTimbrado.
 */
package mx.com.telnomex.kernel.bean;

public class BRespuestaTimbrado {
	private String documentoTimbrado;
	/**
	 * Reads 0 until setCodigoResultado is called.
	 */
	private int codigoResultado;
	private String codigoDescripcion;
	
	public String getDocumentoTimbrado() {
		return documentoTimbrado;
	}
	public void setDocumentoTimbrado(String documentoTimbrado) {
		this.documentoTimbrado = documentoTimbrado;
	}
	public int getCodigoResultado() {
		return codigoResultado;
	}
	public void setCodigoResultado(int beanTimbradoCodigoResultado) {
		this.codigoResultado = beanTimbradoCodigoResultado;
	}
	public String getCodigoDescripcion() {
		return codigoDescripcion;
	}
	public void setCodigoDescripcion(String beanTimbradoCodigoDescripcion) {
		this.codigoDescripcion = beanTimbradoCodigoDescripcion;
	}
}
