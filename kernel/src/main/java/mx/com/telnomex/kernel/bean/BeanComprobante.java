/*
 * Models the header of an electronic invoice. It holds scalar attributes such as serie, folio,
 * fecha, the amounts, the currency and the certificate data, plus the nested emisor, receptor,
 * concept list, taxes, complement and complementary data. Every member is a plain getter or setter
 * with no checks, so callers must keep subTotal, descuento and total consistent and must fill the
 * nested beans before use.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

import mx.com.telnomex.kernel.InterfaceComplemento;
import mx.com.telnomex.kernel.InterfaceDatosComplementarios;

/**
 * El Header o Encabezado del Documento Electrónico, notar que la forma del nombramiento es igual a como 
 * aparece el documento en cuestion.
 */
public class BeanComprobante {
	private String lugarExpedicion;
	private String numCtaPago;
	private String serie;
	/**
	 * folio is a String here while BFolios keeps an int folio, so values passed between them need
	 * a conversion.
	 */
	private String folio;
	private String fecha;
	/**
	 * The amounts are doubles, so a sum such as 0.1 + 0.2 is held as 0.30000000000000004; amounts
	 * that are never set read as 0.0.
	 */
	private double subTotal;
	private double descuento;
	private double total;
	/**
	 * TipoCambio reads 0.0 when not set, and nothing here ties it to Moneda.
	 */
	private double TipoCambio;
	private String Moneda;
	private String metodoDePago;
	private String version;
	private String sello;
	private String formaDePago;
	private String noCertificado;
	private String certificado;
	private String condicionesDePago;
	private String motivoDescuento;
	private String tipoDeComprobante;
	/**
	 * The four FolioFiscalOrig fields are independent: MontoFolioFiscalOrig reads 0.0 and the
	 * others read null until set.
	 */
	private String FolioFiscalOrig;
	private String SerieFolioFiscalOrig;
	private String FechaFolioFiscalOrig;
	private double MontoFolioFiscalOrig;
	/**
	 * Nested beans are stored by reference and start as null, so a caller that skips a setter gets
	 * null back from the matching getter.
	 */
	private BeanComprobanteEmisor beanComprobanteEmisor;
	private BeanComprobanteReceptor BeanComprobanteReceptor;
	/**
	 * This is the caller's own ArrayList, so later changes to it show through getBeanConceptos.
	 */
	private ArrayList<BeanComprobanteConcepto> beanConceptos;
	private BeanComprobanteImpuestos Impuestos;
	/**
	 * Declared as InterfaceComplemento so any complement type, such as
	 * BeanComplementoEstadoDeCuentaCombustible, can be attached.
	 */
	private InterfaceComplemento ComprobanteComplemento;
	/**
	 * Set through setBeanComplementario and read through getBeanDatosComplementarios; the two
	 * methods have different names but work on this one field.
	 */
	private InterfaceDatosComplementarios beanDatosComplementarios;

	public  String getLugarExpedicion() {
		return lugarExpedicion;
	}
	public void setLugarExpedicion(String lugarExpedicion) {
		this.lugarExpedicion = lugarExpedicion;
	}
	public String getNumCtaPago() {
		return numCtaPago;
	}
	public void setNumCtaPago(String numCtaPago) {
		this.numCtaPago = numCtaPago;
	}
	public String getSerie() {
		return serie;
	}
	public void setSerie(String serie) {
		this.serie = serie;
	}
	public String getFolio() {
		return folio;
	}
	public void setFolio(String folioSat) {
		this.folio = folioSat;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fechaDocumento) {
		this.fecha = fechaDocumento;
	}
	public double getSubTotal() {
		return subTotal;
	}
	public void setSubTotal(double importeSubtotal) {
		this.subTotal = importeSubtotal;
	}
	public double getDescuento() {
		return descuento;
	}
	public void setDescuento(double importeDescuento) {
		this.descuento = importeDescuento;
	}
	public double getTotal() {
		return total;
	}
	/**
	 * Stored as given and not recomputed from subTotal and descuento; for example, subTotal 100.0,
	 * descuento 10.0 and total 100.0 are all accepted together.
	 */
	public void setTotal(double importeTotal) {
		this.total = importeTotal;
	}
	public double getTipoCambio() {
		return TipoCambio;
	}
	public void setTipoCambio(double tipoCambio) {
		TipoCambio = tipoCambio;
	}
	public String getMoneda() {
		return Moneda;
	}
	public void setMoneda(String moneda) {
		Moneda = moneda;
	}
	public String getMetodoDePago() {
		return this.metodoDePago;
	}
	public void setMetodoDePago( String metodoDePago ) {
		this.metodoDePago = metodoDePago;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getSello() {
		return sello;
	}
	public void setSello(String sello) {
		this.sello = sello;
	}
	public String getFormaDePago() {
		return formaDePago;
	}
	public void setFormaDePago(String formaDePago) {
		this.formaDePago = formaDePago;
	}
	public String getNoCertificado() {
		return noCertificado;
	}
	public void setNoCertificado(String noCertificado) {
		this.noCertificado = noCertificado;
	}
	public String getCertificado() {
		return certificado;
	}
	public void setCertificado(String certificado) {
		this.certificado = certificado;
	}
	public String getCondicionesDePago() {
		return condicionesDePago;
	}
	public void setCondicionesDePago(String condicionesDePago) {
		this.condicionesDePago = condicionesDePago;
	}
	public String getMotivoDescuento() {
		return motivoDescuento;
	}
	public void setMotivoDescuento(String motivoDescuento) {
		this.motivoDescuento = motivoDescuento;
	}
	public String getTipoDeComprobante() {
		return this.tipoDeComprobante;
	}
	public void setTipoDeComprobante(String tipoDeComprobante) {
		this.tipoDeComprobante = tipoDeComprobante;
	}
	public String getFolioFiscalOrig() {
		return FolioFiscalOrig;
	}
	public void setFolioFiscalOrig(String folioFiscalOrig) {
		this.FolioFiscalOrig = folioFiscalOrig;
	}
	public String getSerieFolioFiscalOrig() {
		return SerieFolioFiscalOrig;
	}
	public void setSerieFolioFiscalOrig(String serieFolioFiscaloriginal) {
		this.SerieFolioFiscalOrig = serieFolioFiscaloriginal;
	}
	public String getFechaFolioFiscalOrig() {
		return FechaFolioFiscalOrig;
	}
	public void setFechaFolioFiscalOrig(String fechaFolioFiscalOrig) {
		this.FechaFolioFiscalOrig = fechaFolioFiscalOrig;
	}
	public double getMontoFolioFiscalOrig() {
		return MontoFolioFiscalOrig;
	}
	public void setMontoFolioFiscalOrig(double montoFolioFiscalOrig) {
		this.MontoFolioFiscalOrig = montoFolioFiscalOrig;
	}
	public void setBeanComprobanteEmisor(BeanComprobanteEmisor beanComprobanteEmisor) {
		this.beanComprobanteEmisor = beanComprobanteEmisor;
	}
	public BeanComprobanteEmisor getBeanComprobanteEmisor() {
		return this.beanComprobanteEmisor;
	}
	/**
	 * Validador calls getRfc() directly on the result, so this must return a non-null receptor
	 * before validaRequest runs.
	 */
	public BeanComprobanteReceptor getBeanComprobanteReceptor() {
		return BeanComprobanteReceptor;
	}
	public void setBeanComprobanteReceptor(BeanComprobanteReceptor beanComprobanteReceptor) {
		this.BeanComprobanteReceptor = beanComprobanteReceptor;
	}
	public ArrayList<BeanComprobanteConcepto> getBeanConceptos() {
		return beanConceptos;
	}
	public void setBeanConceptos( ArrayList<BeanComprobanteConcepto> beanConceptos) {
		this.beanConceptos = beanConceptos;
	}
	public void setBeanComplementario(	InterfaceDatosComplementarios encabezadoComplemento) {
		this.beanDatosComplementarios =	encabezadoComplemento;
	}
	public InterfaceDatosComplementarios getBeanDatosComplementarios() {
		return this.beanDatosComplementarios;
	}
	public BeanComprobanteImpuestos getImpuestos() {
		return Impuestos;
	}
	public void setImpuestos(BeanComprobanteImpuestos impuestos) {
		Impuestos = impuestos;
	}
	public InterfaceComplemento getComprobanteComplemento() {
		return ComprobanteComplemento;
	}
	/**
	 * Replaces any complement set before; only one complement is held at a time.
	 */
	public void setComprobanteComplemento(InterfaceComplemento complemento) {
		ComprobanteComplemento = complemento;
	}
}
