/*
 * Holds one transferred tax with its name, rate and amount;
 * BeanConceptoEstadoDeCuentaCombustibleTraslado reuses it unchanged.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Un traslado del comprobante; la tasa se guarda como porcentaje.
 */
public class BeanComprobanteImpuestosTraslado {
	private String impuesto;
	/**
	 * A percentage, for example 16 for IVA, which the cadena original shows as 16.00.
	 */
	private double tasa;
	private double importe;

	public String getImpuesto() {
		return impuesto;
	}
	public void setImpuesto(String impuesto) {
		this.impuesto = impuesto;
	}

	public double getTasa() {
		return tasa;
	}
	public void setTasa(double tasa) {
		this.tasa = tasa;
	}

	public double getImporte() {
		return importe;
	}
	public void setImporte(double importe) {
		this.importe = importe;
	}
}
