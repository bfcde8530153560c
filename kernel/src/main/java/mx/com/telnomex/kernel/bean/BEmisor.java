/*
 * Holds one emisor row: its csc key, RFC, name, postal address fields and contact data, filled
 * through setters. Nothing is checked or derived here, and every String field stays null until its
 * setter runs.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Datos del emisor de una empresa, como vienen de la tabla emisores. ArregloEmpresas lo busca por csc.
 */
public class BEmisor {
	/**
	 * This is the integer key; a bean whose key was never set reports 0.
	 */
	private int csc;
	private String rfc;
	private String nombre;
	private String calle;
	/**
	 * numexterior and numinterior are text rather than numbers, so values with letters or dashes
	 * are kept as given.
	 */
	private String numexterior;
	private String numinterior;
	private String colonia;
	private String localidad;
	private String referencia;
	private String municipio;
	private String estado;
	private String pais;
	/**
	 * Stored as text, so a postal code that starts with 0 keeps its leading zero, which an int
	 * would drop.
	 */
	private String cp;
	private String contacto;
	private String correo;
	private String fax;
	private String telefono;
	/**
	 * Free text; like the contact fields above it, it is stored with no length or format check.
	 */
	private String leyenda;

	public int getCsc() {
		return csc;
	}
	public void setCsc(int csc) {
		this.csc = csc;
	}

	public String getRfc() {
		return rfc;
	}
	public void setRfc(String rfc) {
		this.rfc = rfc;
	}

	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getCalle() {
		return calle;
	}
	public void setCalle(String calle) {
		this.calle = calle;
	}

	public String getNumexterior() {
		return numexterior;
	}
	public void setNumexterior(String numexterior) {
		this.numexterior = numexterior;
	}

	public String getNuminterior() {
		return numinterior;
	}
	public void setNuminterior(String numinterior) {
		this.numinterior = numinterior;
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

	public String getCp() {
		return cp;
	}
	public void setCp(String cp) {
		this.cp = cp;
	}

	public void setContacto(String contacto) {
		this.contacto = contacto;
	}

	public void setCorreo(String correo) {
		this.correo = correo;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}

	public void setLeyenda(String leyenda) {
		this.leyenda = leyenda;
	}
}
