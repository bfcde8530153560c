/**
 * Qualifies every element of this package, nested ones too, with one namespace.
 */
@XmlSchema(namespace = "http://www.ahmsa.com/xsd/AddendaAHM1", elementFormDefault = XmlNsForm.QUALIFIED)
package mx.com.galnoza.addendas.ahmsa;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
