/*
 * Holds customs data for a concept: pedimento, fechaPedimento and aduana, all as unchecked
 * strings. Because fechaPedimento is plain text, no date format is enforced here.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteConceptoInformacionAduanera {
	private String pedimento;
	private String fechaPedimento;
	private String aduana;

	public void setPedimento(String pedimento) {
		this.pedimento=pedimento;
	}

	public void setFechaPedimento(String fechapedimento) {
		this.fechaPedimento=fechapedimento;
	}

	public void setAduana(String aduana) {
		this.aduana=aduana;
	}
	
	public String getPedimento() {
		return pedimento;
	}
	
	public String getFechaPedimento() {
		return fechaPedimento;
	}
	
	public String getAduana() {
		return aduana;
	}
}
