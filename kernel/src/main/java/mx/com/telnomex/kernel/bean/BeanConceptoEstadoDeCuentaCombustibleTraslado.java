package mx.com.telnomex.kernel.bean;

/**
 * Un traslado de un concepto del estado de cuenta de combustible; lleva los mismos campos que el
 * traslado del comprobante.
 */
public class BeanConceptoEstadoDeCuentaCombustibleTraslado extends BeanComprobanteImpuestosTraslado {
}
