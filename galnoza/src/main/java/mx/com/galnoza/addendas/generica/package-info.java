/**
 * Places this package's JAXB elements in one namespace, qualifying local elements too.
 */
@XmlSchema(namespace = "http://www.ahmsa.com/xsd/AddendaGEN", elementFormDefault = XmlNsForm.QUALIFIED)
package mx.com.galnoza.addendas.generica;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
