package mx.com.telnomex.kernel;

import org.jdom.Element;

/**
 * Un complemento del comprobante o de un concepto, entregado como elemento XML.
 */
public interface InterfaceComplemento {

	public Element getElementContent();
}
