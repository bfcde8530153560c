/*
 * Describes the issuer of a comprobante: rfc and nombre, the DomicilioFiscal and ExpedidoEn
 * addresses, and a list of fiscal regimes. BeanComprobante holds one of these in
 * beanComprobanteEmisor.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class BeanComprobanteEmisor {
	private String rfc;
	private String nombre;
	private BeanComprobanteEmisorDomicilioFiscal DomicilioFiscal;
	private BeanComprobanteEmisorExpedidoEn ExpedidoEn;
	/**
	 * A list, so an issuer can carry several BeanComprobanteEmisorRegimenFiscal entries. The
	 * reference is kept exactly as passed, so a null list stays null.
	 */
	private ArrayList<BeanComprobanteEmisorRegimenFiscal> RegimenFiscal;
	
	public String getRfc() {
		return rfc;
	}
	public void setRfc(String rfc) {
		this.rfc = rfc;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public BeanComprobanteEmisorDomicilioFiscal getDomicilioFiscal() {
		return DomicilioFiscal;
	}
	public void setDomicilioFiscal( BeanComprobanteEmisorDomicilioFiscal domicilioFiscal) {
		this.DomicilioFiscal = domicilioFiscal;
	}
	public BeanComprobanteEmisorExpedidoEn getExpedidoEn() {
		return ExpedidoEn;
	}
	public void setExpedidoEn(BeanComprobanteEmisorExpedidoEn expedidoEn) {
		this.ExpedidoEn = expedidoEn;
	}
	public ArrayList<BeanComprobanteEmisorRegimenFiscal> getRegimenFiscal() {
		return RegimenFiscal;
	}
	public void setRegimenFiscal(ArrayList<BeanComprobanteEmisorRegimenFiscal> RegimenFiscal) {
		this.RegimenFiscal = RegimenFiscal;
	}
}
