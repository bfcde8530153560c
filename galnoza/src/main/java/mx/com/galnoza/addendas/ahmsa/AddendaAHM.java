/*
 * Maps a nested addenda document to Java classes for JAXB marshalling and unmarshalling. The root
 * carries a Version attribute and one Documento. Documento holds a header of five attributes, an
 * optional Detalle and any number of Anexos, and Detalle holds the order list plus four optional
 * attribute-only blocks. Callers build the tree top-down with setters or the package factory, and
 * add repeated items through list getters that have no setters. On unmarshal JAXB fills the fields
 * directly, bypassing the accessors.
 */
package mx.com.galnoza.addendas.ahmsa;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly. propOrder lists only child elements, because version is an attribute
 * and attributes carry no order in XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "documento"
})
@XmlRootElement(name = "AddendaAHM")
public class AddendaAHM {

    // required=true shapes a generated schema only. The setter accepts null, and marshalling
    // without schema validation then leaves the Documento element out.
    @XmlElement(name = "Documento", required = true)
    protected AddendaAHM.Documento documento;
    // Written as an attribute of the root element, and left out when null.
    @XmlAttribute(name = "Version")
    protected String version;

    
    public AddendaAHM.Documento getDocumento() {
        return documento;
    }

    
    public void setDocumento(AddendaAHM.Documento value) {
        this.documento = value;
    }

    
    public String getVersion() {
        return version;
    }

    
    public void setVersion(String value) {
        this.version = value;
    }
	
    // An anonymous nested type (empty name), so it appears only inside the root element and gets
    // no named type in a generated schema. Its two attributes sit on the Documento element, and
    // its three children follow propOrder.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "encabezado",
        "detalle",
        "anexos"
    })
    public static class Documento {

        @XmlElement(name = "Encabezado", required = true)
        protected AddendaAHM.Documento.Encabezado encabezado;
        @XmlElement(name = "Detalle")
        protected AddendaAHM.Documento.Detalle detalle;
        // Each list entry becomes one Anexos element, so an empty or never-created list writes
        // none.
        @XmlElement(name = "Anexos")
        protected List<AddendaAHM.Documento.Anexos> anexos;
        @XmlAttribute(name = "Tipo")
        protected String tipo;
        @XmlAttribute(name = "Clase")
        protected String clase;

        
        public AddendaAHM.Documento.Encabezado getEncabezado() {
            return encabezado;
        }

        
        public void setEncabezado(AddendaAHM.Documento.Encabezado value) {
            this.encabezado = value;
        }

        
        public AddendaAHM.Documento.Detalle getDetalle() {
            return detalle;
        }

        
        public void setDetalle(AddendaAHM.Documento.Detalle value) {
            this.detalle = value;
        }

        
        // Creates the list on first call and returns the live list. Callers add entries to the
        // result instead of passing a list in, and repeated calls return the same object.
        public List<AddendaAHM.Documento.Anexos> getAnexos() {
            if (anexos == null) {
                anexos = new ArrayList<AddendaAHM.Documento.Anexos>();
            }
            return this.anexos;
        }

        
        public String getTipo() {
            return tipo;
        }

        
        public void setTipo(String value) {
            this.tipo = value;
        }

        
        public String getClase() {
            return clase;
        }

        
        public void setClase(String value) {
            this.clase = value;
        }

        // A wrapper that holds at most one Anexo text child. Three attachments, for example, need
        // three Anexos entries with one Anexo value each.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "anexo"
        })
        public static class Anexos {

            @XmlElement(name = "Anexo")
            protected String anexo;

            
            public String getAnexo() {
                return anexo;
            }

            
            public void setAnexo(String value) {
                this.anexo = value;
            }

        }
        

        // Child elements are written in propOrder. Each of the four optional blocks after Pedido
        // appears only when its field is non-null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "pedido",
            "hojaServicio",
            "transporte",
            "ctaxPag",
            "liquidacion"
        })
        public static class Detalle {

            // Marked required in the schema sense, so at least one Pedido is expected. Nothing
            // here enforces that, and an empty list writes no Pedido element.
            @XmlElement(name = "Pedido", required = true)
            protected List<AddendaAHM.Documento.Detalle.Pedido> pedido;
            @XmlElement(name = "HojaServicio")
            protected AddendaAHM.Documento.Detalle.HojaServicio hojaServicio;
            @XmlElement(name = "Transporte")
            protected AddendaAHM.Documento.Detalle.Transporte transporte;
            @XmlElement(name = "CtaxPag")
            protected AddendaAHM.Documento.Detalle.CtaxPag ctaxPag;
            @XmlElement(name = "Liquidacion")
            protected AddendaAHM.Documento.Detalle.Liquidacion liquidacion;

            
            // Same lazy, live-list pattern as getAnexos: orders are added to the returned list.
            public List<AddendaAHM.Documento.Detalle.Pedido> getPedido() {
                if (pedido == null) {
                    pedido = new ArrayList<AddendaAHM.Documento.Detalle.Pedido>();
                }
                return this.pedido;
            }

            
            public AddendaAHM.Documento.Detalle.HojaServicio getHojaServicio() {
                return hojaServicio;
            }

            
            public void setHojaServicio(AddendaAHM.Documento.Detalle.HojaServicio value) {
                this.hojaServicio = value;
            }

            
            public AddendaAHM.Documento.Detalle.Transporte getTransporte() {
                return transporte;
            }

            
            public void setTransporte(AddendaAHM.Documento.Detalle.Transporte value) {
                this.transporte = value;
            }

            
            public AddendaAHM.Documento.Detalle.CtaxPag getCtaxPag() {
                return ctaxPag;
            }

            
            public void setCtaxPag(AddendaAHM.Documento.Detalle.CtaxPag value) {
                this.ctaxPag = value;
            }

            
            public AddendaAHM.Documento.Detalle.Liquidacion getLiquidacion() {
                return liquidacion;
            }

            
            public void setLiquidacion(AddendaAHM.Documento.Detalle.Liquidacion value) {
                this.liquidacion = value;
            }

            // An attribute-only element, so it has no propOrder. For example, num "12" and
            // ejercicio "34" marshal as a CtaxPag element with Num="12" and Ejercicio="34".
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class CtaxPag {

                @XmlAttribute(name = "Num")
                protected String num;
                @XmlAttribute(name = "Ejercicio")
                protected String ejercicio;

                
                public String getNum() {
                    return num;
                }

                
                public void setNum(String value) {
                    this.num = value;
                }

                
                public String getEjercicio() {
                    return ejercicio;
                }

                
                public void setEjercicio(String value) {
                    this.ejercicio = value;
                }

            }
            

            // Carries only a Num attribute. An instance whose num is null still writes an empty
            // HojaServicio element, because the element depends only on the Detalle field being
            // non-null.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class HojaServicio {

                @XmlAttribute(name = "Num")
                protected String num;

                
                public String getNum() {
                    return num;
                }

                
                public void setNum(String value) {
                    this.num = value;
                }

            }
            

            // Both attributes are plain strings, so no format is parsed or checked here, and
            // whatever text is set is written verbatim.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Liquidacion {

                @XmlAttribute(name = "FechaInicio")
                protected String fechaInicio;
                @XmlAttribute(name = "FechaFin")
                protected String fechaFin;

                
                public String getFechaInicio() {
                    return fechaInicio;
                }

                
                public void setFechaInicio(String value) {
                    this.fechaInicio = value;
                }

                
                public String getFechaFin() {
                    return fechaFin;
                }

                
                public void setFechaFin(String value) {
                    this.fechaFin = value;
                }

            }
            

            // One order entry: the Num attribute plus zero or more Recepcion text children,
            // written in list order. A Pedido with two recepcion strings yields two Recepcion
            // elements inside it.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "recepcion"
            })
            public static class Pedido {

                @XmlElement(name = "Recepcion")
                protected List<String> recepcion;
                @XmlAttribute(name = "Num")
                protected String num;

                
                // A lazily created live list in which each string becomes one Recepcion element.
                public List<String> getRecepcion() {
                    if (recepcion == null) {
                        recepcion = new ArrayList<String>();
                    }
                    return this.recepcion;
                }

                
                public String getNum() {
                    return num;
                }

                
                public void setNum(String value) {
                    this.num = value;
                }

            }
            

            // Same single-attribute shape as HojaServicio.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "")
            public static class Transporte {

                @XmlAttribute(name = "Num")
                protected String num;

                
                public String getNum() {
                    return num;
                }

                
                public void setNum(String value) {
                    this.num = value;
                }

            }
        }
        

        // All five attributes are declared required for the schema, but the plain setters accept
        // null, and a null attribute is dropped on output.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Encabezado {

            @XmlAttribute(name = "NumSociedad", required = true)
            protected String numSociedad;
            @XmlAttribute(name = "NumDivision", required = true)
            protected String numDivision;
            @XmlAttribute(name = "NumProveedor", required = true)
            protected String numProveedor;
            @XmlAttribute(name = "Correo", required = true)
            protected String correo;
            @XmlAttribute(name = "Moneda", required = true)
            protected String moneda;

            
            public String getNumSociedad() {
                return numSociedad;
            }

            
            public void setNumSociedad(String value) {
                this.numSociedad = value;
            }

            
            public String getNumDivision() {
                return numDivision;
            }

            
            public void setNumDivision(String value) {
                this.numDivision = value;
            }

            
            public String getNumProveedor() {
                return numProveedor;
            }

            
            public void setNumProveedor(String value) {
                this.numProveedor = value;
            }

            
            public String getCorreo() {
                return correo;
            }

            
            public void setCorreo(String value) {
                this.correo = value;
            }

            
            public String getMoneda() {
                return moneda;
            }

            
            public void setMoneda(String value) {
                this.moneda = value;
            }

        }

    }

}
