<?xml version="1.0" encoding="UTF-8"?>
<!--
  Cadena original del Timbre Fiscal Digital 1.0: ||version|UUID|FechaTimbrado|selloCFD|noCertificadoSAT||
  con cada valor normalizado como en cadenaoriginal_3_2.xslt.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:tfd="http://www.sat.gob.mx/TimbreFiscalDigital">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">|<xsl:apply-templates select="tfd:TimbreFiscalDigital"/>||</xsl:template>

  <xsl:template match="tfd:TimbreFiscalDigital">|<xsl:value-of select="normalize-space(@version)"/>|<xsl:value-of select="normalize-space(@UUID)"/>|<xsl:value-of select="normalize-space(@FechaTimbrado)"/>|<xsl:value-of select="normalize-space(@selloCFD)"/>|<xsl:value-of select="normalize-space(@noCertificadoSAT)"/></xsl:template>
</xsl:stylesheet>
