/*
 * Holds the receiver's rfc, nombre and Domicilio for a comprobante.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteReceptor {
	/**
	 * Validador checks this against a pattern of 3 or 4 letters, 6 digits and 3 alphanumerics, so
	 * ABCD010203XY1 passes and AB010203XY1 fails.
	 */
	private String rfc;
	private String nombre;
	private BeanComprobanteReceptorDomicilio Domicilio;
	
	public void setRfc(String rfcReceptor) {
		this.rfc = rfcReceptor;
	}
	public void setNombre(String nombreReceptor) {
		this.nombre = nombreReceptor;
	}
	
	public BeanComprobanteReceptorDomicilio getDomicilio() {
		return Domicilio;
	}

	public void setDomicilio(BeanComprobanteReceptorDomicilio domicilio) {
		this.Domicilio = domicilio;
	}

	public String getRfc() {
		return rfc;
	}
	
	public String getNombre() {
		return nombre;
	}
}
