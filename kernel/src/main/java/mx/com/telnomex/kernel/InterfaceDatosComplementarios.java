package mx.com.telnomex.kernel;

/**
 * Datos propios del conector que viajan con el comprobante o con cada concepto.
 */
public interface InterfaceDatosComplementarios {

	public String getTipoDocumento();
}
