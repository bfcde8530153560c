<?xml version="1.0" encoding="UTF-8"?>
<!--
  Cadena original de un CFDI 3.2: "||", los valores de los atributos en el orden del Anexo 20,
  cada uno normalizado (sin espacios al inicio ni al final, y cada serie de espacios como uno solo)
  y separados por "|", omitiendo los atributos ausentes, y al final "||". Incluye el complemento
  Estado de Cuenta de Combustibles (ecc). DOMXML toma el primer nodo de texto del resultado.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:cfdi="http://www.sat.gob.mx/cfd/3" xmlns:ecc="http://www.sat.gob.mx/ecc">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">|<xsl:apply-templates select="cfdi:Comprobante"/>||</xsl:template>

  <!-- Escribe "|valor" por cada nombre de la lista (separada por espacios) que exista como atributo -->
  <xsl:template name="Atributos">
    <xsl:param name="nombres"/>
    <xsl:if test="$nombres != ''">
      <xsl:variable name="nombre" select="substring-before(concat($nombres, ' '), ' ')"/>
      <xsl:for-each select="@*[local-name() = $nombre]">|<xsl:value-of select="normalize-space(.)"/></xsl:for-each>
      <xsl:call-template name="Atributos">
        <xsl:with-param name="nombres" select="substring-after($nombres, ' ')"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

  <xsl:template match="cfdi:Comprobante">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'version fecha tipoDeComprobante formaDePago condicionesDePago subTotal descuento TipoCambio Moneda total metodoDePago LugarExpedicion NumCtaPago FolioFiscalOrig SerieFolioFiscalOrig FechaFolioFiscalOrig MontoFolioFiscalOrig'"/>
    </xsl:call-template>
    <xsl:apply-templates select="cfdi:Emisor"/>
    <xsl:apply-templates select="cfdi:Receptor"/>
    <xsl:apply-templates select="cfdi:Conceptos/cfdi:Concepto"/>
    <xsl:apply-templates select="cfdi:Impuestos"/>
    <xsl:apply-templates select="cfdi:Complemento/*"/>
  </xsl:template>

  <xsl:template match="cfdi:Emisor | cfdi:Receptor">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'rfc nombre'"/>
    </xsl:call-template>
    <xsl:apply-templates select="cfdi:DomicilioFiscal"/>
    <xsl:apply-templates select="cfdi:ExpedidoEn"/>
    <xsl:apply-templates select="cfdi:Domicilio"/>
    <xsl:apply-templates select="cfdi:RegimenFiscal"/>
  </xsl:template>

  <xsl:template match="cfdi:DomicilioFiscal | cfdi:ExpedidoEn | cfdi:Domicilio">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'calle noExterior noInterior colonia localidad referencia municipio estado pais codigoPostal'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="cfdi:RegimenFiscal">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'Regimen'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="cfdi:Concepto | cfdi:Parte">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'cantidad unidad noIdentificacion descripcion valorUnitario importe'"/>
    </xsl:call-template>
    <xsl:apply-templates select="cfdi:InformacionAduanera"/>
    <xsl:apply-templates select="cfdi:CuentaPredial"/>
    <xsl:apply-templates select="cfdi:ComplementoConcepto/*"/>
    <xsl:apply-templates select="cfdi:Parte"/>
  </xsl:template>

  <xsl:template match="cfdi:InformacionAduanera">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'numero fecha aduana'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="cfdi:CuentaPredial">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'numero'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="cfdi:Impuestos">
    <xsl:apply-templates select="cfdi:Retenciones/cfdi:Retencion"/>
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'totalImpuestosRetenidos'"/>
    </xsl:call-template>
    <xsl:apply-templates select="cfdi:Traslados/cfdi:Traslado"/>
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'totalImpuestosTrasladados'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="cfdi:Retencion">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'impuesto importe'"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template match="cfdi:Traslado | ecc:Traslado">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'impuesto tasa importe'"/>
    </xsl:call-template>
  </xsl:template>

  <!-- Complemento Estado de Cuenta de Combustibles -->
  <xsl:template match="ecc:EstadoDeCuentaCombustible">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'tipoOperacion numeroDeCuenta subTotal total'"/>
    </xsl:call-template>
    <xsl:apply-templates select="ecc:Conceptos/ecc:ConceptoEstadoDeCuentaCombustible"/>
  </xsl:template>

  <xsl:template match="ecc:ConceptoEstadoDeCuentaCombustible">
    <xsl:call-template name="Atributos">
      <xsl:with-param name="nombres" select="'identificador fecha rfc claveEstacion cantidad nombreCombustible folioOperacion valorUnitario importe'"/>
    </xsl:call-template>
    <xsl:apply-templates select="ecc:Traslados/ecc:Traslado"/>
  </xsl:template>

  <!-- Lo que no tiene regla propia (por ejemplo el timbre o una addenda) no entra en la cadena -->
  <xsl:template match="*"/>
</xsl:stylesheet>
