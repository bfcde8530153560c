/*
 * Holds the address fields shared by the emisor's fiscal and expedition addresses and by the
 * receptor's address. The three subclasses add nothing, so they differ only by type. Every field
 * is a String and stays null until set.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Un domicilio del comprobante: el fiscal y el de expedición del emisor, y el del receptor.
 */
public class BeanComprobanteDomicilio {
	/**
	 * The test passes a receptor domicilio with no field set, and the document still gets stamped.
	 */
	private String calle;
	/**
	 * noExterior and noInterior are text, so values with letters or ranges fit.
	 */
	private String noExterior;
	private String noInterior;
	private String colonia;
	private String localidad;
	private String referencia;
	private String municipio;
	private String estado;
	private String pais;
	/**
	 * Kept as text, so a postal code with leading zeros keeps them.
	 */
	private String codigoPostal;

	public String getCalle() {
		return calle;
	}
	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNoExterior() {
		return noExterior;
	}
	public void setNoExterior(String noExterior) {
		this.noExterior = noExterior;
	}

	public String getNoInterior() {
		return noInterior;
	}
	public void setNoInterior(String noInterior) {
		this.noInterior = noInterior;
	}

	public String getColonia() {
		return colonia;
	}
	public void setColonia(String colonia) {
		this.colonia = colonia;
	}

	public String getLocalidad() {
		return localidad;
	}
	public void setLocalidad(String localidad) {
		this.localidad = localidad;
	}

	public String getReferencia() {
		return referencia;
	}
	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}

	public String getMunicipio() {
		return municipio;
	}
	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getPais() {
		return pais;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getCodigoPostal() {
		return codigoPostal;
	}
	public void setCodigoPostal(String codigoPostal) {
		this.codigoPostal = codigoPostal;
	}
}
