/**
 * Puts every element of this package, children included, in one qualified namespace.
 */
@XmlSchema(namespace = "http://www.buzone.com.mx/XSD/AddendaJohnDeere/A", elementFormDefault = XmlNsForm.QUALIFIED)
package mx.com.galnoza.addendas.AddendaJohnDeere;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
