/*
 * Holds only a cantidad for a concept part, as a double that reads 0.0 until set.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteConceptoParte {
	private double cantidad;
	
	public void setCantidad(double cantidad) {
		this.cantidad=cantidad;
	}
	
	public double getCantidad() {
		return this.cantidad;
	}
}
