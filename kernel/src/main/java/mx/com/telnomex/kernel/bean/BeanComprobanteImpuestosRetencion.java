/*
 * Holds one withheld tax, with its name as text and its amount, and no rate.
 */
package mx.com.telnomex.kernel.bean;

/**
 * Una retencion del comprobante.
 */
public class BeanComprobanteImpuestosRetencion {
	private String impuesto;
	private double importe;

	public String getImpuesto() {
		return impuesto;
	}
	public void setImpuesto(String impuesto) {
		this.impuesto = impuesto;
	}

	public double getImporte() {
		return importe;
	}
	public void setImporte(double importe) {
		this.importe = importe;
	}
}
