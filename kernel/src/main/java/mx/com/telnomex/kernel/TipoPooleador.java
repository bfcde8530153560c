package mx.com.telnomex.kernel;

import java.sql.ResultSet;

import mx.com.telnomex.kernel.bean.BeanCFDI;

/**
 * Esta interfaz permite implementar diversas opciones de pooleo,
 * ya sea por medio de existencia de archivos XML
 * o por medio de un Stored Procedure de la Base de Datos.
 *
 */
public interface TipoPooleador {
	
	/**
	 * Crea el CFDI a partir de los parametros obtenidos de la Base de Datos
	 * @return BeanCFDI con los datos del CFDI
	 */
	public BeanCFDI creaBeanCFDI (ResultSet codigos) throws Exception; // Ambiente Batch Base de datos
	/**
	 * Crea el CFDI a partir de un documento XML
	 * @return BeanCFDI con los datos del CFDI
	 */
	public BeanCFDI creaBeanCFDI (String XML); // Mediante Archivos XML
	/**
	 * Asigna el manejador del pooleador
	 */
	public void setListener (TelnoMexManager listener);
	
}
