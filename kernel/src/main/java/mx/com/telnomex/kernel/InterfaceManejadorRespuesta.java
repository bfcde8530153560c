package mx.com.telnomex.kernel;

import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.jdom.Document;

/**
 * El conector implementa esta interfaz para recibir el resultado de cada documento que el
 * TelnoMexManager procesa.
 */
public interface InterfaceManejadorRespuesta {

	/**
	 * El documento fue sellado y timbrado; el BeanCFDI trae el timbre y el Comprobante.
	 */
	public void manejarExitosamente(BeanCFDI request);

	/**
	 * El documento no se pudo timbrar; la razón viene en getLog.
	 */
	public void manejarSinExito(BeanCFDI request);

	public void manejarCancelacion(BeanCFDI request, Document respuesta);
}
