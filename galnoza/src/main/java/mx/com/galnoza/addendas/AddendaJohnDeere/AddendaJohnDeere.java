/*
 * Binds a four-field addenda element to Java for JAXB. Each string field maps to a child element
 * of the same name. The sibling factory lets a JAXBContext find the class, and the package
 * annotation sets the namespace. Callers fill the fields through the setters before marshalling,
 * or read them after unmarshalling.
 */
package mx.com.galnoza.addendas.AddendaJohnDeere;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB read and write the fields directly, so the accessors serve callers only.
 * propOrder fixes the order of the children on output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ordenCompra",
    "folioRecepcion",
    "tipoMoneda",
    "cargoA"
})
@XmlRootElement(name = "addendaJohnDeere")
public class AddendaJohnDeere {

    @XmlElement(required = true)
    protected String ordenCompra;
    @XmlElement(required = true)
    protected String folioRecepcion;
    @XmlElement(required = true)
    protected String tipoMoneda;
    @XmlElement(required = true)
    protected String cargoA;

    
    public String getOrdenCompra() {
        return ordenCompra;
    }

    
    public void setOrdenCompra(String value) {
        this.ordenCompra = value;
    }

    
    public String getFolioRecepcion() {
        return folioRecepcion;
    }

    
    public void setFolioRecepcion(String value) {
        this.folioRecepcion = value;
    }

    
    public String getTipoMoneda() {
        return tipoMoneda;
    }

    
    public void setTipoMoneda(String value) {
        this.tipoMoneda = value;
    }

    
    public String getCargoA() {
        return cargoA;
    }

    
    public void setCargoA(String value) {
        this.cargoA = value;
    }

}
