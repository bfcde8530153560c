package mx.com.galnoza.mexico;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Root "configuration" element, which holds one Connections element that in turn holds one Server.
 * FIELD access means JAXB binds the fields directly and names come from the annotations.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "connections"
})
@XmlRootElement(name = "configuration")
public class Configuration {

    // required=true is not enforced when unmarshalling without a schema, so this can be null.
    // Check it before calling getServer, or a NullPointerException follows.
    @XmlElement(required = true)
    protected Configuration.Connections connections;

    /**
     * Gets the value of the connections property.
     * 
     * @return
     *     possible object is
     *     {@link Configuration.Connections }
     *     
     */
    public Configuration.Connections getConnections() {
        return connections;
    }

    /**
     * Sets the value of the connections property.
     * 
     * @param value
     *     allowed object is
     *     {@link Configuration.Connections }
     *     
     */
    public void setConnections(Configuration.Connections value) {
        this.connections = value;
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
     *         &lt;element name="Server">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *                 &lt;attribute name="Active" type="{http://www.w3.org/2001/XMLSchema}byte" />
     *                 &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;attribute name="ConStr" type="{http://www.w3.org/2001/XMLSchema}string" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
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
        "server"
    })
    public static class Connections {

        // Like connections, this is null when the Server element is missing. It is a single field
        // rather than a list, so it maps only one Server.
        @XmlElement(name = "Server", required = true)
        protected Configuration.Connections.Server server;

        /**
         * Gets the value of the server property.
         * 
         * @return
         *     possible object is
         *     {@link Configuration.Connections.Server }
         *     
         */
        public Configuration.Connections.Server getServer() {
            return server;
        }

        /**
         * Sets the value of the server property.
         * 
         * @param value
         *     allowed object is
         *     {@link Configuration.Connections.Server }
         *     
         */
        public void setServer(Configuration.Connections.Server value) {
            this.server = value;
        }


        /**
         * <p>Clase Java para anonymous complex type.
         * 
         * <p>El siguiente fragmento de esquema especifica el contenido que se espera que haya en esta clase.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
         *       &lt;attribute name="Active" type="{http://www.w3.org/2001/XMLSchema}byte" />
         *       &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="ConStr" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Server {

            // Holds the text content of the Server element, while the attributes below come from
            // the same element's start tag. For example, <Server Name="a">x</Server> gives value
            // "x" and name "a".
            @XmlValue
            protected String value;
            // A Byte wrapper, so a missing Active attribute yields null rather than 0. Unboxing
            // that null into a byte throws NullPointerException. The schema type xs:byte limits
            // the value to -128..127.
            @XmlAttribute(name = "Active")
            protected Byte active;
            @XmlAttribute(name = "Name")
            protected String name;
            // Read as plain text. Nothing in this class parses or checks the connection string.
            @XmlAttribute(name = "ConStr")
            protected String conStr;

            /**
             * Gets the value of the value property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Gets the value of the active property.
             * 
             * @return
             *     possible object is
             *     {@link Byte }
             *     
             */
            public Byte getActive() {
                return active;
            }

            /**
             * Sets the value of the active property.
             * 
             * @param value
             *     allowed object is
             *     {@link Byte }
             *     
             */
            public void setActive(Byte value) {
                this.active = value;
            }

            /**
             * Gets the value of the name property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the conStr property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getConStr() {
                return conStr;
            }

            /**
             * Sets the value of the conStr property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setConStr(String value) {
                this.conStr = value;
            }

        }

    }

}
