/*
 * Registers the addenda's classes with JAXB. Building a JAXBContext on this package finds this
 * factory, and each method returns a new empty instance of one class in the tree. Callers may use
 * these methods instead of constructors. The returned objects have every reference field null, and
 * their lists are created on first access.
 */
package mx.com.galnoza.addendas.ahmsa;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    
    public ObjectFactory() {
    }

    
    /**
     * Only this class carries a root element annotation, so it is the one type here that marshals
     * as a document without a JAXBElement wrapper.
     */
    public AddendaAHM createAddendaAHM() {
        return new AddendaAHM();
    }

    
    public AddendaAHM.Documento createAddendaAHMDocumento() {
        return new AddendaAHM.Documento();
    }

    
    public AddendaAHM.Documento.Detalle createAddendaAHMDocumentoDetalle() {
        return new AddendaAHM.Documento.Detalle();
    }

    
    public AddendaAHM.Documento.Encabezado createAddendaAHMDocumentoEncabezado() {
        return new AddendaAHM.Documento.Encabezado();
    }

    
    public AddendaAHM.Documento.Anexos createAddendaAHMDocumentoAnexos() {
        return new AddendaAHM.Documento.Anexos();
    }

    
    public AddendaAHM.Documento.Detalle.Pedido createAddendaAHMDocumentoDetallePedido() {
        return new AddendaAHM.Documento.Detalle.Pedido();
    }

    
    public AddendaAHM.Documento.Detalle.HojaServicio createAddendaAHMDocumentoDetalleHojaServicio() {
        return new AddendaAHM.Documento.Detalle.HojaServicio();
    }

    
    public AddendaAHM.Documento.Detalle.Transporte createAddendaAHMDocumentoDetalleTransporte() {
        return new AddendaAHM.Documento.Detalle.Transporte();
    }

    
    public AddendaAHM.Documento.Detalle.CtaxPag createAddendaAHMDocumentoDetalleCtaxPag() {
        return new AddendaAHM.Documento.Detalle.CtaxPag();
    }

    
    public AddendaAHM.Documento.Detalle.Liquidacion createAddendaAHMDocumentoDetalleLiquidacion() {
        return new AddendaAHM.Documento.Detalle.Liquidacion();
    }

}
