package mx.com.telnomex.kernel.bean;

/**
 * Domicilio fiscal del emisor.
 */
public class BeanComprobanteEmisorDomicilioFiscal extends BeanComprobanteDomicilio {
}
