/*
 * Holds the header values of one document as many independent fields with one-line setters and
 * getters; no method computes, validates or links one field to another. Totals and derived amounts
 * are stored as given, so keeping them consistent with the detail lines in ComplementoDetalle is
 * up to the code that fills the header. Several amounts exist twice, as text and as a double, and
 * each form has its own setter. getTipoDocumento, the interface method, returns the stored
 * tipoDocumento, and setLeyendaPitex and setDescripcionValorMaterial are the public setters.
 */
package mx.com.galnoza.mexico;

import mx.com.telnomex.kernel.InterfaceDatosComplementarios;

/**
 * Holds the header data of one document. As in ComplementoDetalle, the setters are
 * package-private, so only classes in mx.com.galnoza.mexico can fill it. Every field starts as
 * null (text) or 0.0 (numbers) until it is set. The grouping comments only label where each field
 * is filled from.
 */
public class ComplementoEncabezado implements InterfaceDatosComplementarios {

    //localizacionIMP
    private String cia;
    private String folioERP;
    /**
     * Read back only through the overridden getTipoDocumento; the getters block has no other
     * accessor for it.
     */
    private String tipoDocumento;
    private String contacto;
    private String email;
    private String expedidoEn;
    
    //localizacionPDV
    private String numeroDeCliente;
    private String clienteProveedor;
    /**
     * Upper-case field name; its accessors keep the same spelling, setTAXID and getTAXID.
     */
    private String TAXID;
    private String numeroDeConsignatario;
    private String numeroDeClienteFinal;
    //localizacionQEQ
    private String nombreDeConsignatario;
    private String nombreClteFinal;
    //localizacionQEW
    private String direccion1Consig;
    //localizacionQEZ
    private String direccion1ClteFinal;
    //localizacionQFD
    private String direccion2Consig;
    //localizacionQFF
    private String direccion2ClteFinal;
    //localizacionQFG
    private String coloniaClteFinal;
    //localizacionQFH
    private String ciudadEdoPaisConsig;
    //localizacionQGG
    private String ruta;
    //localizacionQGH
    private String ciudadEdoPaisClteFin;
    //localizacionQGO
    private String RFCClienteFinal ;
    //localizacionQPI
    private String condicionDePago;
    //localizacionALK
    private String numEntrega;
    //localizacionALO
    private String numeroDelTransporte;
    /**
     * Dates here and elsewhere in the class are plain strings, kept in whatever format the caller
     * passes and never parsed or compared.
     */
    private String fechaDeEmision;
    private String numUnidad;
    private String lineaTransportista;
    private String via;
    private String condicionDeFlete;
    private String aduana;
    /**
     * The only double in this transport group; the other transport values stay as text.
     */
    private double pesoReal;
    //localizacionMCA
    private String numero;
    private String fechaFactura;
    private String zona;
    //localizacionYRE

    private String referencia;
    private String fechaDeEntrega;
    //localizacion59V
    private String destino;
    private String condicionDeVenta;
    //localizacionAAV
    private String centro;
    private String codigoAlmacenSalida;
    private String almacen;
    //localizacion0RO
    private String tipoValorizacion;
    /**
     * From here to descripcionEnFactura every value is text, so quantities such as cubic metres,
     * freight, insurance and weights are neither parsed nor checked.
     */
    private String metrosCubicos;
    private String valorHumedad;
    private String valorGravedad;
    private String valorFleteTerrestre;
    private String valorSeguroTerrestre;
    private String valorFleteMaritimo;
    private String valorSeguroMaritimo;
    private String valorGROSSWEIGHT;
    private String valorTAREWEIGHT;
    private String valorNETWEIGHT;
    private String descripcionEnFactura;
    /**
     * The two proportions are independent doubles; nothing here relates them to each other or to
     * the material values below.
     */
    private double proporcionSIva;
    private double proporcionCIva;
    /**
     * Stored as given; no method here builds it from any of the double totals, so it can disagree
     * with them.
     */
    private String IMPORTETOTALENLETRAS;
    /**
     * Text form of an amount whose double form is datoValorMaterialSIva; the two are set
     * separately and are not kept in step.
     */
    private String valorMaterialSIva;
    private double datoValorMaterialSIva;
    /**
     * Text form paired with datoValorMaterialCIva, set and read separately in the same way.
     */
    private String valorMaterialCIva;
    private double datoValorMaterialCIva;
    /**
     * Percentage and amount are both stored; valorSeguro is not recomputed from porcSeguro, and
     * porcIvaRet is likewise a stand-alone value.
     */
    private double porcSeguro;
    private double valorSeguro;
    private double valorFlete;
    private double valorOtros;
    private double porcIvaRet;
    private double valorSubtotal2;
    private double valorIntFinan;
    private double valorIntSFinan;
    /**
     * Totals are set as whole values, not summed here from detail lines, so adding up each
     * detail's cantidadValorizada and toneladas is the filling code's job.
     */
    private double totalCantidadValorizada;
    private double totalDeToneladas;
    private double totalValorMaterialMN;
    //datosplaneadores 0QG
    //datosplaneadores 0RU
    //datosplaneadores 0RV
    //datosplaneadores 0RW
    //numericofijoSQX
    //numericofijoTNW
    private String leyendas;
    //numericofijoFIN para cadena de texto
    private String FIN;
    
    //facturadeReferencia
    private String facDeReferencia;
    private String fechaExpedicionFactura;
    private String motivo;
    private String descripcionDelMotivo;
    private String leyendaPitex;
    private String descripcionValorMaterial;
    
    /**
     * The whole text is held in one field; no method here splits or reads its content.
     */
    private String archivoCompleto;
    
    /**
     * Returns tipoDocumento as set, or null before setTipoDocumento has been called.
     */
    @Override
    public String getTipoDocumento(){return this.tipoDocumento;}
    
    //setters
    void setCia(String valor){this.cia = valor;}
    /**
     * Like every setter here, it overwrites the field with no checks: null and empty strings are
     * kept, and a second call replaces the first value.
     */
    void setFolioERP(String valor){this.folioERP = valor;}
    /**
     * Package-private, so code outside mx.com.galnoza.mexico cannot change what getTipoDocumento
     * reports.
     */
    void setTipoDocumento(String valor){this.tipoDocumento = valor;}
    void setContacto(String valor){this.contacto = valor;}
    void setEmail(String valor){this.email = valor;}
    void setExpedidoEn(String valor){this.expedidoEn = valor;}
    void setNumeroDeCliente(String valor){this.numeroDeCliente = valor;}
    void setClienteProveedor(String valor){this.clienteProveedor = valor;}
    void setTAXID(String valor){this.TAXID = valor;}
    void setNumeroDeConsignatario(String valor){this.numeroDeConsignatario = valor;}
    void setNumeroDeClienteFinal(String valor){this.numeroDeClienteFinal = valor;}
    void setNombreDeConsignatario(String valor){this.nombreDeConsignatario = valor;}
    void setNombreClteFinal(String valor){this.nombreClteFinal = valor;}
    void setDireccion1Consig(String valor){this.direccion1Consig = valor;}
    void setDireccion1ClteFinal(String valor){this.direccion1ClteFinal = valor;}
    void setDireccion2Consig(String valor){this.direccion2Consig = valor;}
    void setDireccion2ClteFinal(String valor){this.direccion2ClteFinal = valor;}
    void setColoniaClteFinal(String valor){this.coloniaClteFinal = valor;}
    void setCiudadEdoPaisConsig(String valor){this.ciudadEdoPaisConsig = valor;}
    void setRuta(String valor){this.ruta = valor;}
    void setCiudadEdoPaisClteFin(String valor){this.ciudadEdoPaisClteFin = valor;}
    void setRFCClienteFinal(String valor){this.RFCClienteFinal = valor;}
    void setCondicionDePago(String valor){this.condicionDePago = valor;}
    void setNumEntrega(String valor){this.numEntrega = valor;}
    void setNumeroDelTransporte(String valor){this.numeroDelTransporte = valor;}
    void setFechaDeEmision(String valor){this.fechaDeEmision = valor;}
    void setNumUnidad(String valor){this.numUnidad = valor;}
    void setLineaTransportista(String valor){this.lineaTransportista = valor;}
    void setVia(String valor){this.via = valor;}
    void setCondicionDeFlete(String valor){this.condicionDeFlete = valor;}
    void setAduana(String valor){this.aduana = valor;}
    /**
     * Takes a double, so a caller reading the weight from text must parse it first; NaN or
     * negative values are stored unchanged.
     */
    void setPesoReal(double valorNumerico){this.pesoReal = valorNumerico;}
    void setNumero(String valor){this.numero = valor;}
    void setFechaFactura(String valor){this.fechaFactura = valor;}
    void setZona(String valor){this.zona = valor;}
    void setReferencia(String valor){this.referencia = valor;}
    void setFechaDeEntrega(String valor){this.fechaDeEntrega = valor;}
    void setDestino(String valor){this.destino = valor;}
    void setCondicionDeVenta(String valor){this.condicionDeVenta = valor;}
    void setCentro(String valor){this.centro = valor;}
    void setCodigoAlmacenSalida(String valor){this.codigoAlmacenSalida = valor;}
    void setAlmacen(String valor){this.almacen = valor;}
    void setTipoValorizacion(String valor){this.tipoValorizacion = valor;}
    /**
     * Stored as text, so a value such as "12.5" is not checked to be a number.
     */
    void setMetrosCubicos(String valor){this.metrosCubicos = valor;}
    
     void setValorHumedad(String valor){this.valorHumedad = valor;}
     void setValorGravedad(String valor){this.valorGravedad = valor;}
    
    void setValorFleteTerrestre(String valor){this.valorFleteTerrestre = valor;}
    void setValorSeguroTerrestre(String valor){this.valorSeguroTerrestre = valor;}
    
    void setValorFleteMaritimo(String valor){this.valorFleteMaritimo = valor;}
    void setValorSeguroMaritimo(String valor){this.valorSeguroMaritimo = valor;}
    
    /**
     * The three weights are independent strings; nothing here checks that the net weight equals
     * the gross weight minus the tare weight.
     */
    void setValorGROSSWEIGHT(String valor){this.valorGROSSWEIGHT = valor;}
    void setValorTAREWEIGHT(String valor){this.valorTAREWEIGHT = valor;}
    void setValorNETWEIGHT(String valor){this.valorNETWEIGHT = valor;}
    void setDescripcionEnFactura(String valor){this.descripcionEnFactura = valor;}
    

    /**
     * Each proportion is set on its own; setting one does not adjust the other.
     */
    void setProporcionSIva(double valorNumerico){this.proporcionSIva = valorNumerico;}
    void setProporcionCIva(double valorNumerico){this.proporcionCIva = valorNumerico;}
    void setIMPORTETOTALENLETRAS(String valor){this.IMPORTETOTALENLETRAS = valor;}
   
    /**
     * Sets only the text form; datoValorMaterialSIva keeps its earlier value until
     * setDatoValorMaterialSIva is called.
     */
    void setValorMaterialSIva(String valor){this.valorMaterialSIva = valor;}
        
    void setDatoValorMaterialSIva(double valorNumerico){this.datoValorMaterialSIva = valorNumerico;}
    
     void setValorMaterialCIva(String valor){this.valorMaterialCIva = valor;}
     /**
      * Sets only the double form; valorMaterialCIva is left as it was.
      */
     void setDatoValorMaterialCIva(double valorNumerico){this.datoValorMaterialCIva = valorNumerico;}
     
     /**
      * Does not recompute valorSeguro: setting 0.05 leaves any stored insurance amount unchanged.
      */
     void setPorcSeguro(double valorNumerico){this.porcSeguro = valorNumerico;}
     void setValorSeguro(double valorNumerico){this.valorSeguro = valorNumerico;}
     void setValorFlete(double valorNumerico){this.valorFlete = valorNumerico;}
     void setValorOtros(double valorNumerico){this.valorOtros = valorNumerico;}
     void setPorcIvaRet(double valorNumerico){this.porcIvaRet = valorNumerico;}
     void setValorSubtotal2(double valorNumerico){this.valorSubtotal2 = valorNumerico;}
     void setValorIntFinan(double valorNumerico){this.valorIntFinan = valorNumerico;}
     void setValorIntSFinan(double valorNumerico){this.valorIntSFinan = valorNumerico;}
     /**
      * Receives a finished total; summing the detail lines is left to the caller.
      */
     void setTotalCantidadValorizada(double valorNumerico){this.totalCantidadValorizada = valorNumerico;}
     void setTotalDeToneladas(double valorNumerico){this.totalDeToneladas = valorNumerico;}
     void setTotalValorMaterialMN(double valorNumerico){this.totalValorMaterialMN = valorNumerico;}
    
    void setLeyendas(String valor){this.leyendas = valor;}
    void setFIN(String valor){this.FIN = valor;}
    
    //getters
    public String getCia(){return this.cia;}
    public String getFolioERP(){return this.folioERP;}   
    public String getContacto(){return this.contacto;}
    public String getEmail(){return this.email;}
    public String getExpedidoEn(){return this.expedidoEn;}
    public String getNumeroDeCliente(){return this.numeroDeCliente;}
    public String getClienteProveedor(){return this.clienteProveedor;}
    public String getTAXID(){return this.TAXID;}
    public String getNumeroDeConsignatario(){return this.numeroDeConsignatario;}
    public String getNumeroDeClienteFinal(){return this.numeroDeClienteFinal;}
    public String getNombreDeConsignatario(){return this.nombreDeConsignatario;}
    public String getNombreClteFinal(){return this.nombreClteFinal;}
    public String getDireccion1Consig(){return this.direccion1Consig;}
    public String getDireccion1ClteFinal(){return this.direccion1ClteFinal;}
    public String getDireccion2Consig(){return this.direccion2Consig;}
    public String getDireccion2ClteFinal(){return this.direccion2ClteFinal;}
    public String getColoniaClteFinal(){return this.coloniaClteFinal;}
    public String getCiudadEdoPaisConsig(){return this.ciudadEdoPaisConsig;}
    public String getRuta(){return this.ruta;}
    public String getCiudadEdoPaisClteFin(){return this.ciudadEdoPaisClteFin;}
    public String getRFCClienteFinal(){return this.RFCClienteFinal;}
    public String getCondicionDePago(){return this.condicionDePago;}
    public String getNumEntrega(){return this.numEntrega;}
    public String getNumeroDelTransporte(){return this.numeroDelTransporte;}
    public String getFechaDeEmision(){return this.fechaDeEmision;}
    public String getNumUnidad(){return this.numUnidad;}
    public String getLineaTransportista(){return this.lineaTransportista;}
    public String getVia(){return this.via;}
    public String getCondicionDeFlete(){return this.condicionDeFlete;}
    public String getAduana(){return this.aduana;}
    /**
     * Returns 0.0 when never set, the same as a real zero weight.
     */
    public double getPesoReal(){return this.pesoReal;}
    public String getNumero(){return this.numero;}
    public String getFechaFactura(){return this.fechaFactura;}
    public String getZona(){return this.zona;}
    public String getReferencia(){return this.referencia;}
    public String getFechaDeEntrega(){return this.fechaDeEntrega;}
    public String getDestino(){return this.destino;}
    public String getCondicionDeVenta(){return this.condicionDeVenta;}
    public String getCentro(){return this.centro;}
    public String getCodigoAlmacenSalida(){return this.codigoAlmacenSalida;}
    public String getAlmacen(){return this.almacen;}
    public String getTipoValorizacion(){return this.tipoValorizacion;}
    public String getMetrosCubicos(){return this.metrosCubicos;}
    public String getValorHumedad(){return this.valorHumedad;}
    public String getValorGravedad(){return this.valorGravedad;}
    
    public String getValorFleteTerrestre(){return this.valorFleteTerrestre;}
    public String getValorSeguroTerrestre(){return this.valorSeguroTerrestre;}
    public String getValorFleteMaritimo(){return this.valorFleteMaritimo;}
    public String getValorSeguroMaritimo(){return this.valorSeguroMaritimo;}
    public String getValorGROSSWEIGHT(){return this.valorGROSSWEIGHT;}
    public String getValorTAREWEIGHT(){return this.valorTAREWEIGHT;}
    
    public String getValorNETWEIGHT(){return this.valorNETWEIGHT;}
    public String getDescripcionEnFactura(){return this.descripcionEnFactura;}
    public double getProporcionSIva(){return this.proporcionSIva;}
    public double getProporcionCIva(){return this.proporcionCIva;}
    /**
     * Returns the text as set, with no link to the numeric totals.
     */
    public String getIMPORTETOTALENLETRAS(){return this.IMPORTETOTALENLETRAS;}
    
    
    public String getValorMaterialSIva(){return this.valorMaterialSIva;}
    /**
     * Returns the double form; getValorMaterialSIva above returns the separately stored text form.
     */
    public double getDatoValorMaterialSIva(){return this.datoValorMaterialSIva;}
    public String getValorMaterialCIva(){return this.valorMaterialCIva;}
    public double getDatoValorMaterialCIva(){return this.datoValorMaterialCIva;}
    
    public double getPorcSeguro(){return this.porcSeguro;}
    public double getValorSeguro(){return this.valorSeguro;}
    public double getValorFlete(){return this.valorFlete;}
    public double getValorOtros(){return this.valorOtros;}
    public double getPorcIvaRet(){return this.porcIvaRet;}
    public double getValorSubtotal2(){return this.valorSubtotal2;}
    public double getValorIntFinan(){return this.valorIntFinan;}
    public double getValorIntSFinan(){return this.valorIntSFinan;}
    /**
     * These totals return whatever the filling code last set, not a sum computed from details.
     */
    public double getTotalCantidadValorizada(){return this.totalCantidadValorizada;}
    public double getTotalDeToneladas(){return this.totalDeToneladas;}
    public double getTotalValorMaterialMN(){return this.totalValorMaterialMN;}
    
    public String getLeyendas(){return this.leyendas;}
    public String getFIN(){return this.FIN;}
            
    //facturade referencia
    void setFacDeReferencia(String valor){this.facDeReferencia = valor;}
    public String getFacDeReferencia(){return this.facDeReferencia;}
    
    void setFechaExpedicionFactura(String valor){this.fechaExpedicionFactura = valor;}
    public String getFechaExpedicionFactura(){return this.fechaExpedicionFactura;}
    
    void setMotivo(String valor){this.motivo = valor;}
    public String getMotivo(){return this.motivo;}
    
    void setDescripcionDelMotivo(String valor){this.descripcionDelMotivo = valor;}
    public String getDescripcionDelMotivo(){return this.descripcionDelMotivo;}
    
    /**
     * Public, unlike most setters in this class, so code outside the package can set this value.
     * It is read back through getLeyendaPitex.
     */
    public void setLeyendaPitex(String valor) {
        this.leyendaPitex = valor;
    }
    public String getLeyendaPitex(){return this.leyendaPitex;}
    
    /**
     * Public like setLeyendaPitex, so this value can also be changed from outside the package,
     * unlike the package-private setters above.
     */
    public void setDescripcionValorMaterial(String valor) {
        this.descripcionValorMaterial = valor;
    }
    public String getDescripcionValorMaterial(){return this.descripcionValorMaterial;}
    
    /**
     * Package-private, unlike the two setters above; getArchivoCompleto hands the text back
     * unchanged.
     */
    void setArchivoCompleto(String archivo){this.archivoCompleto = archivo;}
    public String getArchivoCompleto(){return this.archivoCompleto;}
}
