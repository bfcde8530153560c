/*
 * Holds one fuel charge of the estado de cuenta complement, with its own list of traslados. The
 * test shows its values in the cadena original in the order the fields are declared, for example
 * 40 as 40.000 and 2.5 as 2.50.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Un concepto del complemento estado de cuenta de combustible.
 */
public class BeanConceptoEstadoDeCuentaCombustible {
	private String identificador;
	/**
	 * Kept as text, so the caller supplies it already formatted; the test uses the
	 * yyyy-MM-ddTHH:mm:ss form.
	 */
	private String fecha;
	private String rfc;
	private String claveEstacion;
	private double cantidad;
	private String nombreCombustible;
	private String folioOperacion;
	private double valorUnitario;
	/**
	 * Not derived; the test sets 100 for 40 × 2.5 itself.
	 */
	private double importe;
	/**
	 * Null until setTraslados runs. The test sets a new list and then adds to the one the getter
	 * returns, which is that same list.
	 */
	private ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados;

	public String getIdentificador() {
		return identificador;
	}

	public void setIdentificador(String identificador) {
		this.identificador = identificador;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getRfc() {
		return rfc;
	}

	public void setRfc(String rfc) {
		this.rfc = rfc;
	}

	public String getClaveEstacion() {
		return claveEstacion;
	}

	public void setClaveEstacion(String claveEstacion) {
		this.claveEstacion = claveEstacion;
	}

	public double getCantidad() {
		return cantidad;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public String getNombreCombustible() {
		return nombreCombustible;
	}

	public void setNombreCombustible(String nombreCombustible) {
		this.nombreCombustible = nombreCombustible;
	}

	public String getFolioOperacion() {
		return folioOperacion;
	}

	public void setFolioOperacion(String folioOperacion) {
		this.folioOperacion = folioOperacion;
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

	public ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> getTraslados() {
		return traslados;
	}

	public void setTraslados(ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados) {
		this.traslados = traslados;
	}
}
