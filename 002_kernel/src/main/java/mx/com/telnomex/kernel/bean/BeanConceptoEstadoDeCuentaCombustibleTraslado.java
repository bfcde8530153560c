package mx.com.telnomex.kernel.bean;

/**
 * Un traslado de un concepto del estado de cuenta de combustible.
 */
public class BeanConceptoEstadoDeCuentaCombustibleTraslado {
	private String impuesto;
	private double tasa;
	private double importe;

	public String getImpuesto() {
		return impuesto;
	}

	public double getTasa() {
		return tasa;
	}

	public double getImporte() {
		return importe;
	}
}
