/*
 * Keeps an in-memory list of BEmpresa entries, unique by the emisor's csc. Lookups go by that csc,
 * or by serie through one company's folio ranges.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

public class ArregloEmpresas {
	
	private ArrayList<BEmpresa> listaEmpresas;
	
	public ArregloEmpresas () {
		listaEmpresas = new ArrayList <BEmpresa>();
	}
	
	public void addEmpresa(BEmpresa empresa) {
		// A second company with an already registered csc is dropped silently, so the first one
		// added stays.
		if (getEmpresaPorCSC(empresa.getEmisor().getCsc()) == null) {
			// No existe una empresa con ese CSC asi que se agrega
			listaEmpresas.add(empresa);
		}
	}
	
	public ArrayList<BEmpresa> getEmpresas() {
		return listaEmpresas;
	}
		
	public BEmpresa getEmpresaPorCSC(int csc) {
		BEmpresa retorno = null;		
		for (BEmpresa empresa : listaEmpresas) {
			BEmisor emisor = empresa.getEmisor();
			if (emisor.getCsc() == csc) {
				retorno = empresa;
			}
		}		
		return retorno;
	}
	
	public BFolios getFolioPorSerieYEmisor(int cia, String serie) {
		
		BFolios retorno = null;
		BEmpresa empresa = getEmpresaPorCSC(cia);
		for (BFolios folios : empresa.getRangosSeriesFolios()) {
			if (folios.getSerie().equalsIgnoreCase(serie)) {
				retorno = folios;
			}
		}		
		return retorno;
	}
	
	
	
}
