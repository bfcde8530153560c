/*
 * Holds one entry of the folio store: the key (csc, tipocfd, serie), the current folio number, the
 * issuing address, and cscemisor, which ties the entry to a company. ArregloEmpresas finds an
 * entry by comparing serie case-insensitively within one company's folio ranges. Every member is a
 * plain getter or setter.
 */
package mx.com.telnomex.kernel.bean;

public class BFolios {
	// Llave del Almacen de Folios
	private int csc;
	private int tipocfd;
	/**
	 * Matched with equalsIgnoreCase in ArregloEmpresas.getFolioPorSerieYEmisor, so series that
	 * differ only in case, such as A and a, select the same entry; a null serie here makes that
	 * comparison throw.
	 */
	private String serie;
	/**
	 * Held as an int, while BeanComprobante keeps its folio as a String, so copying between them
	 * needs a conversion.
	 */
	private int folio;
	// Informacion del Expedido
	private String e_calle;
	/**
	 * These address fields are plain strings with no checks, and any of them stays null until its
	 * setter is called.
	 */
	private String e_numexterior;
	private String e_numinterior;
	private String e_colonia;
	private String e_localidad;
	private String e_referencia;
	private String e_municipio;
	private String e_estado;
	private String e_pais;
	private String e_cp;
	// Relacion con Informacion de Empresa
	private int cscemisor;
	
	public int getCsc() {
		return csc;
	}
	public void setCsc(int csc) {
		this.csc = csc;
	}
	public int getTipocfd() {
		return tipocfd;
	}
	public void setTipocfd(int tipocfd) {
		this.tipocfd = tipocfd;
	}
	public String getSerie() {
		return serie;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	public int getFolio() {
		return folio;
	}
	public void setFolio(int folio) {
		this.folio = folio;
	}
	public String getE_calle() {
		return e_calle;
	}
	public void setE_calle(String e_calle) {
		this.e_calle = e_calle;
	}
	public String getE_numexterior() {
		return e_numexterior;
	}
	public void setE_numexterior(String e_numexterior) {
		this.e_numexterior = e_numexterior;
	}
	public String getE_numinterior() {
		return e_numinterior;
	}
	public void setE_numinterior(String e_numinterior) {
		this.e_numinterior = e_numinterior;
	}
	public String getE_colonia() {
		return e_colonia;
	}
	public void setE_colonia(String e_colonia) {
		this.e_colonia = e_colonia;
	}
	public String getE_localidad() {
		return e_localidad;
	}
	public void setE_localidad(String e_localidad) {
		this.e_localidad = e_localidad;
	}
	public String getE_referencia() {
		return e_referencia;
	}
	public void setE_referencia(String e_referencia) {
		this.e_referencia = e_referencia;
	}
	public String getE_municipio() {
		return e_municipio;
	}
	public void setE_municipio(String e_municipio) {
		this.e_municipio = e_municipio;
	}
	public String getE_estado() {
		return e_estado;
	}
	public void setE_estado(String e_estado) {
		this.e_estado = e_estado;
	}
	public String getE_pais() {
		return e_pais;
	}
	public void setE_pais(String e_pais) {
		this.e_pais = e_pais;
	}
	public String getE_cp() {
		return e_cp;
	}
	public void setE_cp(String e_cp) {
		this.e_cp = e_cp;
	}
	public int getCscemisor() {
		return cscemisor;
	}
	public void setCscemisor(int cscemisor) {
		this.cscemisor = cscemisor;
	}
}
