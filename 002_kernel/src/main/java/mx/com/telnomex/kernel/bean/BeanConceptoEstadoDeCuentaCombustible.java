package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Un concepto del complemento estado de cuenta de combustible.
 */
public class BeanConceptoEstadoDeCuentaCombustible {
	private String identificador;
	private String fecha;
	private String rfc;
	private String claveEstacion;
	private double cantidad;
	private String nombreCombustible;
	private String folioOperacion;
	private double valorUnitario;
	private double importe;
	private ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados;

	public String getIdentificador() {
		return identificador;
	}

	public String getFecha() {
		return fecha;
	}

	public String getRfc() {
		return rfc;
	}

	public String getClaveEstacion() {
		return claveEstacion;
	}

	public double getCantidad() {
		return cantidad;
	}

	public String getNombreCombustible() {
		return nombreCombustible;
	}

	public String getFolioOperacion() {
		return folioOperacion;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	public double getImporte() {
		return importe;
	}

	public ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> getTraslados() {
		return traslados;
	}
}
