package mx.com.galnoza.addendas.generica;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element of the addenda. FIELD access makes JAXB read and write the fields directly, so the
 * getters and setters below are not called while marshalling or unmarshalling. XML names come only
 * from the annotations, so renaming a field does not change the document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "generales"
})
@XmlRootElement(name = "AddendaGenAHM")
public class AddendaGenAHM {

    // required=true marks the element as mandatory in a generated schema, but plain unmarshalling
    // does not enforce it. Without a schema set on the unmarshaller, a missing Generales element
    // leaves this field null.
    @XmlElement(name = "Generales", required = true)
    protected AddendaGenAHM.Generales generales;
    // Optional attribute that stays null when absent and is left out on output when null. It
    // carries no namespace prefix, because the package sets only the element form to qualified.
    @XmlAttribute(name = "Version")
    protected String version;

    /**
     * Gets the value of the generales property.
     * 
     * @return
     *     possible object is
     *     {@link AddendaGenAHM.Generales }
     *     
     */
    public AddendaGenAHM.Generales getGenerales() {
        return generales;
    }

    /**
     * Sets the value of the generales property.
     * 
     * @param value
     *     allowed object is
     *     {@link AddendaGenAHM.Generales }
     *     
     */
    public void setGenerales(AddendaGenAHM.Generales value) {
        this.generales = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }


    /**
     * <p>Clase Java para anonymous complex type.
     * 
     * <p>El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="TipoCambio"/>
     *         &lt;element ref="Moneda"/>
     *         &lt;element ref="Observaciones" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "tipoCambio",
        "moneda",
        "observaciones"
    })
    public static class Generales {

        // Kept as text, so the exchange rate and the currency pass through exactly as written,
        // with no parsing, rounding or format check.
        @XmlElement(name = "TipoCambio", required = true)
        protected String tipoCambio;
        @XmlElement(name = "Moneda", required = true)
        protected String moneda;
        // Optional element (minOccurs 0) that is null when missing and omitted from the output
        // when null.
        @XmlElement(name = "Observaciones")
        protected String observaciones;

        /**
         * Gets the value of the tipoCambio property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTipoCambio() {
            return tipoCambio;
        }

        /**
         * Sets the value of the tipoCambio property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTipoCambio(String value) {
            this.tipoCambio = value;
        }

        /**
         * Gets the value of the moneda property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getMoneda() {
            return moneda;
        }

        /**
         * Sets the value of the moneda property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setMoneda(String value) {
            this.moneda = value;
        }

        /**
         * Gets the value of the observaciones property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getObservaciones() {
            return observaciones;
        }

        /**
         * Sets the value of the observaciones property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setObservaciones(String value) {
            this.observaciones = value;
        }

    }

}
