/*
 * Carries the values of one detail line as plain fields: eleven text fields and three doubles,
 * each with a one-line setter and getter that store and return the value as passed, with no checks
 * or conversion. It implements InterfaceDatosComplementarios, but its getTipoDocumento throws
 * instead of returning a value.
 */
package mx.com.galnoza.mexico;

import mx.com.telnomex.kernel.InterfaceDatosComplementarios;

/**
 * Holds one detail line. The setters are package-private, so only classes in mx.com.galnoza.mexico
 * can fill it, while any code can read it through the public getters.
 */
public class ComplementoDetalle implements InterfaceDatosComplementarios {
    private String partida;
    private String pedido;
    private String pedidoDelCliente;
    private String codigo;
    private String gradoNormaFechaExpedicion;
    private String grupoDeArticulo;
    private String peso;
    private String espesorCalibrePeralte;
    private String anchoDiametroPatin;
    private String largo;
    /**
     * The three doubles cannot tell an unset amount from a real zero, since both read back as 0.0.
     */
    private double cantidadValorizada;
    private double toneladas;
    private double valorizacionPrecio;
    /**
     * Piece count is kept as text, unlike the three doubles above it, so a caller must parse it
     * before doing arithmetic.
     */
    private String piezas;
    
    

    /**
     * Always throws UnsupportedOperationException, so code holding a detail through
     * InterfaceDatosComplementarios must not ask it for a document type; ComplementoEncabezado
     * returns its stored value instead.
     */
    @Override//no es usado en ComplementoDetalle
    public String getTipoDocumento() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    //setters
    void setPartida(String valor){this.partida = valor;}
    /**
     * Each setter overwrites its field with no checks, so null and empty strings are kept, and a
     * second call replaces the first value.
     */
    void setPedido(String valor){this.pedido = valor;}
    void setPedidoDelCliente(String valor){this.pedidoDelCliente = valor;}
    void setCodigo(String valor){this.codigo = valor;}
    void setGradoNormaFechaExpedicion(String valor){this.gradoNormaFechaExpedicion = valor;}
    void setGrupoDeArticulo(String valor){this.grupoDeArticulo = valor;}
    void setPeso(String valor){this.peso = valor;}
    void setEspesorCalibrePeralte(String valor){this.espesorCalibrePeralte = valor;}
    void setAnchoDiametroPatin(String valor){this.anchoDiametroPatin = valor;}
    void setLargo(String valor){this.largo = valor;}
    //setters (valores numericos)
    void setCantidadValorizada(double valorNumerico){this.cantidadValorizada = valorNumerico;}
    void setToneladas(double valorNumerico){this.toneladas = valorNumerico;}
    void setValorizacionPrecio(double valorNumerico){this.valorizacionPrecio = valorNumerico;}    
    /**
     * Takes a String, so the piece count is stored without being parsed, even though it sits with
     * the numeric setters.
     */
    void setPiezas(String valorNumerico){this.piezas = valorNumerico;}
    
    //getters
    public String getPartida(){return this.partida;}
    public String getPedido(){return this.pedido;}
    public String getPedidoDelCliente(){return this.pedidoDelCliente;}
    public String getCodigo(){return this.codigo;}
    public String getGradoNormaFechaExpedicion(){return this.gradoNormaFechaExpedicion;}
    public String getGrupoDeArticulo(){return this.grupoDeArticulo;}
    public String getPeso(){return this.peso;}
    public String getEspesorCalibrePeralte(){return this.espesorCalibrePeralte;}
    public String getAnchoDiametroPatin(){return this.anchoDiametroPatin;}
    public String getLargo(){return this.largo;}    
    //getters(valores numericos)
    public double getCantidadValorizada(){return this.cantidadValorizada;}
    public double getToneladas(){return this.toneladas;}
    public double getValorizacionPrecio(){return this.valorizacionPrecio;}
    public String getPiezas(){return this.piezas;}
}
