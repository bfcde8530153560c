/*
 * Wraps a single Regimen string; BeanComprobanteEmisor keeps a list of these.
 */
package mx.com.telnomex.kernel.bean;

public class BeanComprobanteEmisorRegimenFiscal {
		private String Regimen;

	public String getRegimen() {
		return Regimen;
	}

	public void setRegimen(String regimen) {
		this.Regimen = regimen;
	}

}
