package mx.com.telnomex.kernel.bean;

/**
 * Cuenta predial de un concepto.
 */
public class BeanComprobanteConceptoCuentaPredial {
	private String numero;

	public String getNumero() {
		return numero;
	}
}
