package mx.com.telnomex.kernel.bean;

/**
 * Domicilio donde se expide el comprobante.
 */
public class BeanComprobanteEmisorExpedidoEn extends BeanComprobanteDomicilio {
}
