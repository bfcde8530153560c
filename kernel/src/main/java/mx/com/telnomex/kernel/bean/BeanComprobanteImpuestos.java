/*
 * Holds the comprobante's taxes: lists of retenciones and traslados plus the two totals. The
 * totals are stored as given, not summed from the lists. For example, the test sets one IVA
 * traslado of 16 and sets totalImpuestosTrasladados to 16 itself.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

/**
 * Impuestos del comprobante: retenciones y traslados con sus totales.
 */
public class BeanComprobanteImpuestos {
	/**
	 * Either list may stay null when the comprobante has none of that kind; the test leaves
	 * retenciones unset.
	 */
	private ArrayList<BeanComprobanteImpuestosRetencion> retenciones;
	private ArrayList<BeanComprobanteImpuestosTraslado> traslados;
	/**
	 * Reads as 0.0 when never set.
	 */
	private double totalImpuestosRetenidos;
	private double totalImpuestosTrasladados;

	public ArrayList<BeanComprobanteImpuestosRetencion> getRetenciones() {
		return retenciones;
	}
	public void setRetenciones(ArrayList<BeanComprobanteImpuestosRetencion> retenciones) {
		this.retenciones = retenciones;
	}

	public ArrayList<BeanComprobanteImpuestosTraslado> getTraslados() {
		return traslados;
	}
	public void setTraslados(ArrayList<BeanComprobanteImpuestosTraslado> traslados) {
		this.traslados = traslados;
	}

	public double getTotalImpuestosRetenidos() {
		return totalImpuestosRetenidos;
	}
	public void setTotalImpuestosRetenidos(double totalImpuestosRetenidos) {
		this.totalImpuestosRetenidos = totalImpuestosRetenidos;
	}

	public double getTotalImpuestosTrasladados() {
		return totalImpuestosTrasladados;
	}
	public void setTotalImpuestosTrasladados(double totalImpuestosTrasladados) {
		this.totalImpuestosTrasladados = totalImpuestosTrasladados;
	}
}
