/*
 * Groups one company's emisor, certificate, folio ranges and properties. ArregloEmpresas indexes
 * these by getEmisor().getCsc(), so the emisor must be set before a company is added there.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;
import java.util.Properties;

public class BEmpresa {
	private BEmisor Emisor;
	private BCertificado Certificado;
	private ArrayList<BFolios> RangosSeriesFolios;
	private Properties propiedades;
	
	public BEmisor getEmisor() {
		return Emisor;
	}
	public void setEmisor(BEmisor emisor) {
		Emisor = emisor;
	}
	public BCertificado getCertificado() {
		return Certificado;
	}
	public void setCertificado(BCertificado certificado) {
		Certificado = certificado;
	}
	public void setPropiedades(Properties propiedadesEmpresa){
		propiedades = propiedadesEmpresa;
	}
	public Properties getPropiedades() {
		return propiedades;
	}
	/**
	 * Returns the list itself, not a copy. ArregloEmpresas.getFolioPorSerieYEmisor iterates it, so
	 * it must be set before that lookup.
	 */
	public ArrayList<BFolios> getRangosSeriesFolios() {
		return RangosSeriesFolios;
	}
	public void setRangosSeriesFolios(ArrayList<BFolios> rangosSeriesFolios) {
		RangosSeriesFolios = rangosSeriesFolios;
	}
}
