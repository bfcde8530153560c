/*
 * Maps an addenda root element that holds a single block of sixteen fields to Java for JAXB. The
 * root only wraps FacturaFemsa, and that inner class holds the values, written as child elements
 * in propOrder sequence. Seven string fields are plain required elements, eight are nillable and
 * one is a primitive int. This split decides how each field behaves when left unset.
 */
package mx.com.galnoza.addendas.femsa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so JAXB ignores the accessors. The root element wraps exactly one
 * FacturaFemsa child.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "facturaFemsa"
})
@XmlRootElement(name = "Documento")
public class Documento {

    // Declared required for schema purposes only. If it is null, the Documento element is written
    // with no child.
    @XmlElement(name = "FacturaFemsa", required = true)
    protected Documento.FacturaFemsa facturaFemsa;

    
    public Documento.FacturaFemsa getFacturaFemsa() {
        return facturaFemsa;
    }

    
    public void setFacturaFemsa(Documento.FacturaFemsa value) {
        this.facturaFemsa = value;
    }
	
    // propOrder fixes the output order to the sequence listed, whatever the field declaration
    // order, and it must name every mapped field. Adding a field without listing it makes
    // JAXBContext creation fail.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "noVersAdd",
        "claseDoc",
        "noSociedad",
        "noProveedor",
        "noPedido",
        "moneda",
        "noEntrada",
        "noRemision",
        "noSocio",
        "centroCostos",
        "iniPerLiq",
        "finPerLiq",
        "retencion1",
        "retencion2",
        "retencion3",
        "email"
    })
    public static class FacturaFemsa {

        @XmlElement(required = true)
        protected String noVersAdd;
        // A primitive cannot be null, so this element is always written: never set, it marshals as
        // claseDoc with 0, and a missing element on unmarshal also leaves 0. It has no annotation,
        // yet FIELD access still maps it because that binds every non-static, non-transient field.
        protected int claseDoc;
        @XmlElement(required = true)
        protected String noSociedad;
        @XmlElement(required = true)
        protected String noProveedor;
        @XmlElement(required = true)
        protected String noPedido;
        @XmlElement(required = true)
        protected String moneda;
        @XmlElement(required = true)
        protected String noEntrada;
        @XmlElement(required = true)
        protected String noRemision;
        // nillable changes how null is handled. For this field and the seven after it, null
        // marshals as an empty element with xsi:nil set to true instead of being dropped. A null
        // in any of the seven plain string fields above omits its element.
        @XmlElement(required = true, nillable = true)
        protected String noSocio;
        @XmlElement(required = true, nillable = true)
        protected String centroCostos;
        @XmlElement(required = true, nillable = true)
        protected String iniPerLiq;
        @XmlElement(required = true, nillable = true)
        protected String finPerLiq;
        @XmlElement(required = true, nillable = true)
        protected String retencion1;
        @XmlElement(required = true, nillable = true)
        protected String retencion2;
        @XmlElement(required = true, nillable = true)
        protected String retencion3;
        @XmlElement(required = true, nillable = true)
        protected String email;

        
        public String getNoVersAdd() {
            return noVersAdd;
        }

        
        public void setNoVersAdd(String value) {
            this.noVersAdd = value;
        }

        
        // Returns 0 when never set, which cannot be told apart from an explicit 0.
        public int getClaseDoc() {
            return claseDoc;
        }

        
        public void setClaseDoc(int value) {
            this.claseDoc = value;
        }

        
        public String getNoSociedad() {
            return noSociedad;
        }

        
        public void setNoSociedad(String value) {
            this.noSociedad = value;
        }

        
        public String getNoProveedor() {
            return noProveedor;
        }

        
        public void setNoProveedor(String value) {
            this.noProveedor = value;
        }

        
        public String getNoPedido() {
            return noPedido;
        }

        
        public void setNoPedido(String value) {
            this.noPedido = value;
        }

        
        public String getMoneda() {
            return moneda;
        }

        
        public void setMoneda(String value) {
            this.moneda = value;
        }

        
        public String getNoEntrada() {
            return noEntrada;
        }

        
        public void setNoEntrada(String value) {
            this.noEntrada = value;
        }

        
        public String getNoRemision() {
            return noRemision;
        }

        
        public void setNoRemision(String value) {
            this.noRemision = value;
        }

        
        public String getNoSocio() {
            return noSocio;
        }

        
        public void setNoSocio(String value) {
            this.noSocio = value;
        }

        
        public String getCentroCostos() {
            return centroCostos;
        }

        
        public void setCentroCostos(String value) {
            this.centroCostos = value;
        }

        
        public String getIniPerLiq() {
            return iniPerLiq;
        }

        
        public void setIniPerLiq(String value) {
            this.iniPerLiq = value;
        }

        
        public String getFinPerLiq() {
            return finPerLiq;
        }

        
        public void setFinPerLiq(String value) {
            this.finPerLiq = value;
        }

        
        public String getRetencion1() {
            return retencion1;
        }

        
        public void setRetencion1(String value) {
            this.retencion1 = value;
        }

        
        public String getRetencion2() {
            return retencion2;
        }

        
        public void setRetencion2(String value) {
            this.retencion2 = value;
        }

        
        public String getRetencion3() {
            return retencion3;
        }

        
        public void setRetencion3(String value) {
            this.retencion3 = value;
        }

        
        public String getEmail() {
            return email;
        }

        
        public void setEmail(String value) {
            this.email = value;
        }

    }

}
