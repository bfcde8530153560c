package mx.com.telnomex.kernel.bean;

/**
 * Domicilio del receptor.
 */
public class BeanComprobanteReceptorDomicilio extends BeanComprobanteDomicilio {
}
