/*
 * Holds one line of the comprobante: quantity, unit, identifier, description, unit value and
 * amount. It also carries optional child data (customs entries, a property account, a complement
 * given as an XML element, parts) and connector data that travel with the line.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.com.telnomex.kernel.InterfaceDatosComplementarios;

/**
 * Un concepto del comprobante. DOMXML escribe solo uno de sus nodos hijos: informacion aduanera, cuenta predial, complemento o partes.
 */
public class BeanComprobanteConcepto {
	/**
	 * The test's cadena original shows quantity with three decimals, so 2 becomes 2.000, while
	 * valorUnitario and importe show two.
	 */
	private double cantidad;
	private String unidad;
	private String noIdentificacion;
	private String descripcion;
	private double valorUnitario;
	/**
	 * Stored as given; nothing here checks it against cantidad times valorUnitario (2 × 50 = 100
	 * in the test).
	 */
	private double importe;
	/**
	 * This list, cuentaPredial, complementoConcepto and parte have only getters in this class, and
	 * they return null until assigned.
	 */
	private ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera;
	private BeanComprobanteConceptoCuentaPredial cuentaPredial;
	/**
	 * Supplies its own XML through getElementContent.
	 */
	private InterfaceComplemento complementoConcepto;
	private ArrayList<BeanComprobanteConceptoParte> parte;
	/**
	 * Holds connector data; getTipoDocumento is the only method its interface requires.
	 */
	private InterfaceDatosComplementarios conceptoComplementario;

	public double getCantidad() {
		return cantidad;
	}
	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public String getUnidad() {
		return unidad;
	}
	public void setUnidad(String unidad) {
		this.unidad = unidad;
	}

	public String getNoIdentificacion() {
		return noIdentificacion;
	}
	public void setNoIdentificacion(String noIdentificacion) {
		this.noIdentificacion = noIdentificacion;
	}

	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}
	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	public double getImporte() {
		return importe;
	}
	public void setImporte(double importe) {
		this.importe = importe;
	}

	public ArrayList<BeanComprobanteConceptoInformacionAduanera> getInformacionAduanera() {
		return informacionAduanera;
	}

	public BeanComprobanteConceptoCuentaPredial getCuentaPredial() {
		return cuentaPredial;
	}

	public InterfaceComplemento getComplementoConcepto() {
		return complementoConcepto;
	}

	public ArrayList<BeanComprobanteConceptoParte> getParte() {
		return parte;
	}

	public InterfaceDatosComplementarios getConceptoComplementario() {
		return conceptoComplementario;
	}
	public void setConceptoComplementario(InterfaceDatosComplementarios conceptoComplementario) {
		this.conceptoComplementario = conceptoComplementario;
	}
}
