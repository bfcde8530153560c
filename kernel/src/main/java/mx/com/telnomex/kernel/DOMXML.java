/*
 * Builds a CFDI 3.2 comprobante as a JDOM tree from a BeanCFDI, derives its cadena original
 * through an XSLT, signs that string with the issuer's RSA key and can then attach a
 * TimbreFiscalDigital complement, serialize the tree or write it to disk. All steps share the
 * Comprobante element and the Request bean, so calls must follow the order creaDOM, then
 * setCarpetaXSLT and obtenerCadenaOriginal, then obtenerSelloDigital. obtenerSelloDigital reads
 * the cadena original that the previous step stored in Request and adds the sello attribute to the
 * tree. Every method apart from the constructor and the carpetaXSLT accessors reads Comprobante,
 * which stays null until creaDOM has run.
 */
package mx.com.telnomex.kernel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComplementoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoCuentaPredial;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoInformacionAduanera;
import mx.com.telnomex.kernel.bean.BeanComprobanteConceptoParte;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorDomicilioFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosRetencion;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustibleTraslado;

import org.apache.commons.ssl.PKCS8Key;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.JDOMResult;
import org.jdom.transform.JDOMSource;

/**
 * One instance serves one comprobante; calling creaDOM again replaces the whole tree, which drops
 * any sello or timbre added earlier.
 */
public class DOMXML {

    /**
     * Supplies every input value and receives the outputs: noCertificado, cadena original, sello,
     * and a log message when the fuel complement is skipped.
     */
    private final BeanCFDI Request;
    /**
     * Each schemaLocation holds namespace URI and XSD location pairs separated by spaces; creaDOM
     * appends the ECC pair to a local copy, not to this field.
     */
    private static String schemaLocationCFDI3_2 = "http://www.sat.gob.mx/cfd/3 http://www.sat.gob.mx/sitio_internet/cfd/3/cfdv32.xsd";
    private static String schemaLocationTFD = "http://www.sat.gob.mx/TimbreFiscalDigital http://www.sat.gob.mx/TimbreFiscalDigital/TimbreFiscalDigital.xsd";
    private static final String schemaLocationECC = "http://www.sat.gob.mx/ecc http://www.sat.gob.mx/sitio_internet/cfd/ecc/ecc.xsd";
    /**
     * Root of the tree; it stays detached from any Document except in escribirComprobanteEnDisco,
     * so the clone-and-wrap steps elsewhere keep working.
     */
    private Element Comprobante;
    /**
     * The xsi namespace is shared by the comprobante root and the timbre, and each declares it for
     * its own schemaLocation attribute.
     */
    private static Namespace cfdi = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/3");
    private static Namespace xsiNS = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    private static Namespace tfd = Namespace.getNamespace("tfd", "http://www.sat.gob.mx/TimbreFiscalDigital");
    /**
     * Directory that holds cadenaoriginal_3_2.xslt; it must be set before obtenerCadenaOriginal,
     * which joins it with File.separatorChar.
     */
    private String carpetaXSLT;
    /**
     * Declared on the root only when the complement is the fuel statement, so the ecc prefix
     * appears only in that case.
     */
    private Namespace eccNS = Namespace.getNamespace("ecc", "http://www.sat.gob.mx/ecc");

    /**
     * Keeps a reference to the bean and does not copy it; later steps write their results back
     * into this same object.
     */
    DOMXML(BeanCFDI request) {
        Request = request;
    }

    /**
     * Reads the bean sections, parses the certificate and appends Emisor, Receptor, Conceptos,
     * Impuestos and an optional Complemento to a new root in that order. The emisor, its
     * DomicilioFiscal, the receptor, its Domicilio, the regimen list, the concept list and
     * Impuestos must all be non-null, because each is dereferenced without a check. The
     * certificate bytes must parse as X.509 or a CertificateException is thrown.
     */
    void creaDOM() throws Exception {
        // Local copy, so appending the ECC location never changes the static value for later
        // comprobantes.
        String schemaLocation = schemaLocationCFDI3_2;
        Locale prefPaisMX = new Locale("es", "MX");
        // Importe pattern keeps 2 to 6 decimals: 1500 gives "1500.00" and 1.23456789 gives
        // "1.234568". The cantidad pattern keeps 3 to 6, so 2 gives "2.000". The tipo de cambio
        // pattern keeps 4 to 6, so 17.25 gives "17.2500".
        DecimalFormat myFormatterImporte = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
        myFormatterImporte.applyPattern("#0.00####");
        DecimalFormat myFormatterCantidad = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
        myFormatterCantidad.applyPattern("#0.000###");
        DecimalFormat myFormatterTipoDeCambio = (DecimalFormat) NumberFormat.getInstance(prefPaisMX);
        myFormatterTipoDeCambio.applyPattern("#0.0000##");

        //aqui se va a asignar la informacion a todo el documento
        BeanComprobante beanComprobante = Request.getBeanComprobante();
        // The complement type is detected by the suffix of its runtime class name, not by
        // instanceof, so any class whose name ends that way takes the ECC path.
        InterfaceComplemento comprobanteComplemento = beanComprobante.getComprobanteComplemento();
        if (comprobanteComplemento != null) {
            String clase = comprobanteComplemento.getClass().getName();
            if (clase.endsWith("BeanComplementoEstadoDeCuentaCombustible")) {
                schemaLocation += " " + schemaLocationECC;
            }
        }
        BeanComprobanteEmisor beanComprobanteEmisor = beanComprobante.getBeanComprobanteEmisor();
        BeanComprobanteEmisorDomicilioFiscal domicilioFiscal = beanComprobanteEmisor.getDomicilioFiscal();
        BeanComprobanteEmisorExpedidoEn expedidoEn = beanComprobanteEmisor.getExpedidoEn();
        ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenesFiscales = beanComprobante.getBeanComprobanteEmisor().getRegimenFiscal();
        BeanComprobanteReceptor beanComprobanteReceptor = beanComprobante.getBeanComprobanteReceptor();
        BeanComprobanteReceptorDomicilio domicilio = beanComprobanteReceptor.getDomicilio();
        ArrayList<BeanComprobanteConcepto> beanConceptos = beanComprobante.getBeanConceptos();
        BeanComprobanteImpuestos impuestos = beanComprobante.getImpuestos();
        BCertificado certificado = Request.getEmpresa().getCertificado();

        // The certificate is parsed only to read its serial number; its raw bytes are also
        // Base64-encoded below for the certificado attribute.
        CertificateFactory cf = CertificateFactory.getInstance("X509");
        X509Certificate c = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certificado.getCertificado()));

        // Encodes the whole certificate in lines of 172 characters and passes an empty string as
        // the line separator.
        String stringCertificado = Base64Coder.encodeLines(certificado.getCertificado(), 0, certificado.getCertificado().length, 172, "");
        // The serial number's two's-complement bytes are turned into a String with the platform
        // default charset; the same expression is evaluated again for the noCertificado attribute.
        Request.getBeanComprobante().setNoCertificado(new String(c.getSerialNumber().toByteArray()));

        // All containers are created up front. Retenciones and Traslados are attached only if they
        // receive children, while Conceptos and Impuestos are always attached.
        Comprobante = new Element("Comprobante", cfdi);
        Element Emisor = new Element("Emisor", cfdi);
        Element DomicilioFiscal = new Element("DomicilioFiscal", cfdi);
        Element ExpedidoEn = new Element("ExpedidoEn", cfdi);
        Element Receptor = new Element("Receptor", cfdi);
        Element Domicilio = new Element("Domicilio", cfdi);
        Element Conceptos = new Element("Conceptos", cfdi);
        Element Impuestos = new Element("Impuestos", cfdi);
        Element Traslados = new Element("Traslados", cfdi);
        Element Retenciones = new Element("Retenciones", cfdi);
        // The xsi prefix is declared on the root so the namespaced schemaLocation attribute has a
        // declared prefix.
        Comprobante.addNamespaceDeclaration(xsiNS);
        Comprobante.setAttribute(new Attribute("schemaLocation", schemaLocation, xsiNS));

        //datos del comprobante
        Comprobante.setAttribute("version", "3.2");
        // Optional text attributes follow one rule: null or blank is omitted, anything else is
        // trimmed. For example, "  A1 " becomes serie="A1", and "   " writes nothing.
        String valorTemporal = beanComprobante.getSerie() != null ? beanComprobante.getSerie().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("serie", valorTemporal);
        }
        valorTemporal = beanComprobante.getFolio() != null ? beanComprobante.getFolio().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("folio", valorTemporal);
        }
        // Unlike serie and folio, fecha and formaDePago are always written; a null value becomes
        // an empty attribute.
        valorTemporal = beanComprobante.getFecha() != null ? beanComprobante.getFecha().trim() : "";
        Comprobante.setAttribute("fecha", valorTemporal);
        valorTemporal = beanComprobante.getFormaDePago() != null ? beanComprobante.getFormaDePago().trim() : "";
        Comprobante.setAttribute("formaDePago", valorTemporal);
        Comprobante.setAttribute("noCertificado", new String(c.getSerialNumber().toByteArray()));
        // Only the exact empty string omits the certificado attribute.
        if (!stringCertificado.equals("")) {
            Comprobante.setAttribute("certificado", stringCertificado);
        }
        valorTemporal = beanComprobante.getCondicionesDePago() != null ? beanComprobante.getCondicionesDePago().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("condicionesDePago", valorTemporal);
        }
        // subTotal and total are always written with the importe pattern, so a subtotal of 0 still
        // appears as "0.00".
        Comprobante.setAttribute("subTotal", myFormatterImporte.format(beanComprobante.getSubTotal()));
        double valorNumericoTemporal = beanComprobante.getDescuento();
        // A descuento of exactly 0 is omitted, while negative values are written; 12.5 gives
        // "12.50".
        if (valorNumericoTemporal != 0) {
            Comprobante.setAttribute("descuento", myFormatterImporte.format(valorNumericoTemporal));
        }
        valorTemporal = beanComprobante.getMotivoDescuento() != null ? beanComprobante.getMotivoDescuento().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("motivoDescuento", valorTemporal);
        }
        valorNumericoTemporal = beanComprobante.getTipoCambio();
        // A tipo de cambio of 0 means none and the attribute is omitted.
        if (valorNumericoTemporal != 0) {
            Comprobante.setAttribute("TipoCambio", myFormatterTipoDeCambio.format(valorNumericoTemporal));
        }
        valorTemporal = beanComprobante.getMoneda() != null ? beanComprobante.getMoneda().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("Moneda", valorTemporal);
        }
        Comprobante.setAttribute("total", myFormatterImporte.format(beanComprobante.getTotal()));
        // These three values are written as given, without the null or blank check and without
        // trimming.
        Comprobante.setAttribute("tipoDeComprobante", beanComprobante.getTipoDeComprobante());
        Comprobante.setAttribute("metodoDePago", beanComprobante.getMetodoDePago());
        Comprobante.setAttribute("LugarExpedicion", beanComprobante.getLugarExpedicion());
        valorTemporal = beanComprobante.getNumCtaPago() != null ? beanComprobante.getNumCtaPago().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("NumCtaPago", valorTemporal);
        }
        valorTemporal = beanComprobante.getFolioFiscalOrig() != null ? beanComprobante.getFolioFiscalOrig().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("FolioFiscalOrig", valorTemporal);
        }
        valorTemporal = beanComprobante.getSerieFolioFiscalOrig() != null ? beanComprobante.getSerieFolioFiscalOrig().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("SerieFolioFiscalOrig", valorTemporal);
        }
        valorTemporal = beanComprobante.getFechaFolioFiscalOrig() != null ? beanComprobante.getFechaFolioFiscalOrig().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Comprobante.setAttribute("FechaFolioFiscalOrig", valorTemporal);
        }
        valorNumericoTemporal = beanComprobante.getMontoFolioFiscalOrig();
        // Only a positive monto is written, whereas descuento and TipoCambio test for non-zero.
        if (valorNumericoTemporal > 0) {
            Comprobante.setAttribute("MontoFolioFiscalOrig", myFormatterImporte.format(valorNumericoTemporal));
        }

        //Agregar Emisor a comprobante
        Emisor.setAttribute("rfc", beanComprobanteEmisor.getRfc());
        // The emisor name is tested for empty but not trimmed, so "  " is written as is.
        if (beanComprobanteEmisor.getNombre() != null && !beanComprobanteEmisor.getNombre().equals("")) {
            Emisor.setAttribute("nombre", beanComprobanteEmisor.getNombre());
        }
         //Agregar DomicilioFiscal como nodo de Emisor
        DomicilioFiscal.setAttribute("calle", domicilioFiscal.getCalle());
        valorTemporal = domicilioFiscal.getNoExterior() != null ? domicilioFiscal.getNoExterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("noExterior", valorTemporal);
        }

        valorTemporal = domicilioFiscal.getNoInterior() != null ? domicilioFiscal.getNoInterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("noInterior", valorTemporal);
        }
        valorTemporal = domicilioFiscal.getColonia() != null ? domicilioFiscal.getColonia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("colonia", valorTemporal);
        }
        valorTemporal = domicilioFiscal.getLocalidad() != null ? domicilioFiscal.getLocalidad().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("localidad", valorTemporal);
        }
        valorTemporal = domicilioFiscal.getReferencia() != null ? domicilioFiscal.getReferencia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            DomicilioFiscal.setAttribute("referencia", valorTemporal);
        }
        DomicilioFiscal.setAttribute("municipio", domicilioFiscal.getMunicipio());
        DomicilioFiscal.setAttribute("estado", domicilioFiscal.getEstado());
        DomicilioFiscal.setAttribute("pais", domicilioFiscal.getPais());
        DomicilioFiscal.setAttribute("codigoPostal", domicilioFiscal.getCodigoPostal());
        
        // DomicilioFiscal is attached before ExpedidoEn and the RegimenFiscal entries, which sets
        // the child order under Emisor.
        Emisor.addContent(DomicilioFiscal);
        // Every ExpedidoEn field is optional and trimmed, but the element is attached only through
        // the pais check at the end of this block.
        if (expedidoEn != null) {
            //Agregar ExpedidoEn como nodo de Emisor
            valorTemporal = expedidoEn.getCalle() != null ? expedidoEn.getCalle().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("calle", valorTemporal);
            }
            valorTemporal = expedidoEn.getNoExterior() != null ? expedidoEn.getNoExterior().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("noExterior", valorTemporal);
            }
            valorTemporal = expedidoEn.getNoInterior() != null ? expedidoEn.getNoInterior().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("noInterior", valorTemporal);
            }
            valorTemporal = expedidoEn.getColonia() != null ? expedidoEn.getColonia().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("colonia", valorTemporal);
            }
            valorTemporal = expedidoEn.getLocalidad() != null ? expedidoEn.getLocalidad().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("localidad", valorTemporal);
            }
            valorTemporal = expedidoEn.getReferencia() != null ? expedidoEn.getReferencia().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("referencia", valorTemporal);
            }
            valorTemporal = expedidoEn.getMunicipio() != null ? expedidoEn.getMunicipio().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("municipio", valorTemporal);
            }
            valorTemporal = expedidoEn.getEstado() != null ? expedidoEn.getEstado().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("estado", valorTemporal);
            }
            valorTemporal = expedidoEn.getCodigoPostal() != null ? expedidoEn.getCodigoPostal().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("codigoPostal", valorTemporal);
            }
            valorTemporal = expedidoEn.getPais() != null ? expedidoEn.getPais().trim() : "";
            if (!valorTemporal.isEmpty()) {
                ExpedidoEn.setAttribute("pais", valorTemporal);
                // Attachment hinges on pais alone: with calle and municipio filled but pais blank,
                // the populated element is discarded and Emisor has no ExpedidoEn.
                Emisor.addContent(ExpedidoEn);
            }
        }
        // Adds one RegimenFiscal per entry in list order; an empty list adds none and a null list
        // throws NullPointerException.
        for (BeanComprobanteEmisorRegimenFiscal next : regimenesFiscales) {
            Element RegimenFiscal = new Element("RegimenFiscal", cfdi);
            RegimenFiscal.setAttribute("Regimen", next.getRegimen());
            Emisor.addContent(RegimenFiscal);
        }  
        Comprobante.addContent(Emisor);
        //agregar receptor al comprobante
        Receptor.setAttribute("rfc", beanComprobanteReceptor.getRfc());
        valorTemporal = beanComprobanteReceptor.getNombre() != null ? beanComprobanteReceptor.getNombre().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Receptor.setAttribute("nombre", valorTemporal);
        }

        //agregar domicilio del receptor
        valorTemporal = domicilio.getCalle() != null ? domicilio.getCalle().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("calle", valorTemporal);
        }
        valorTemporal = domicilio.getNoExterior() != null ? domicilio.getNoExterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("noExterior", valorTemporal);
        }
        valorTemporal = domicilio.getNoInterior() != null ? domicilio.getNoInterior().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("noInterior", valorTemporal);
        }
        valorTemporal = domicilio.getColonia() != null ? domicilio.getColonia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("colonia", valorTemporal);
        }
        valorTemporal = domicilio.getLocalidad() != null ? domicilio.getLocalidad().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("localidad", valorTemporal);
        }
        valorTemporal = domicilio.getReferencia() != null ? domicilio.getReferencia().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("referencia", valorTemporal);
        }
        valorTemporal = domicilio.getMunicipio() != null ? domicilio.getMunicipio().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("municipio", valorTemporal);
        }
        valorTemporal = domicilio.getEstado() != null ? domicilio.getEstado().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("estado", valorTemporal);
        }
        valorTemporal = domicilio.getCodigoPostal() != null ? domicilio.getCodigoPostal().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("codigoPostal", valorTemporal);
        }
        valorTemporal = domicilio.getPais() != null ? domicilio.getPais().trim() : "";
        if (!valorTemporal.isEmpty()) {
            Domicilio.setAttribute("pais", valorTemporal);
            Receptor.addContent(Domicilio);
        }
        Comprobante.addContent(Receptor);

        //ahora los conceptos
        for (BeanComprobanteConcepto detalle : beanConceptos) {
            Element Concepto = new Element("Concepto", cfdi);
            Concepto.setAttribute("cantidad", myFormatterCantidad.format(detalle.getCantidad()));
            Concepto.setAttribute("unidad", detalle.getUnidad());
            // unidad is written untrimmed and without a check, while noIdentificacion is optional.
            valorTemporal = detalle.getNoIdentificacion() != null ? detalle.getNoIdentificacion().trim() : "";
            if (!valorTemporal.isEmpty()) {
                Concepto.setAttribute("noIdentificacion", valorTemporal);
            }
            if (detalle.getDescripcion() != null) {
                // Pipes become spaces, runs of spaces collapse to one, and the result is trimmed:
                // "Caja | 10  pzas|" becomes "Caja   10  pzas ", then "Caja 10 pzas ", then "Caja
                // 10 pzas".
                Concepto.setAttribute("descripcion", detalle.getDescripcion().replaceAll("\\|", " ").replaceAll(" +", " ").trim());
            }
            Concepto.setAttribute("valorUnitario", myFormatterImporte.format(detalle.getValorUnitario()));
            Concepto.setAttribute("importe", myFormatterImporte.format(detalle.getImporte()));
            // Solo se agrega uno de los nodos hijos del concepto, en este orden de prioridad
            ArrayList<BeanComprobanteConceptoInformacionAduanera> informacionAduanera = detalle.getInformacionAduanera();
            BeanComprobanteConceptoCuentaPredial cuentaPredial = detalle.getCuentaPredial();
            InterfaceComplemento complementoConcepto = detalle.getComplementoConcepto();
            ArrayList<BeanComprobanteConceptoParte> parte = detalle.getParte();
            // A concept that has both customs entries and a parte list gets only the
            // InformacionAduanera children; each later branch runs only when every earlier one is
            // skipped.
            if (informacionAduanera != null && !informacionAduanera.isEmpty()) {
                for (BeanComprobanteConceptoInformacionAduanera next : informacionAduanera) {
                    Element InformacionAduanera = new Element("InformacionAduanera", cfdi);
                    // numero and fecha are required and written untrimmed; only aduana follows the
                    // optional rule.
                    InformacionAduanera.setAttribute("numero", next.getPedimento());
                    InformacionAduanera.setAttribute("fecha", next.getFechaPedimento());
                    valorTemporal = next.getAduana() != null ? next.getAduana().trim() : "";
                    if (!valorTemporal.isEmpty()) {
                        InformacionAduanera.setAttribute("aduana", valorTemporal);
                    }
                    Concepto.addContent(InformacionAduanera);
                }
            } else if (cuentaPredial != null && cuentaPredial.getNumero() != null && !cuentaPredial.getNumero().trim().isEmpty()) {
                Element CuentaPredial = new Element("CuentaPredial", cfdi);
                CuentaPredial.setAttribute("numero", cuentaPredial.getNumero());
                Concepto.addContent(CuentaPredial);
            } else if ( complementoConcepto != null) {
                // The complement bean supplies its own content, which is wrapped in a cfdi
                // ComplementoConcepto element.
                Element ComplementoConcepto = new Element("ComplementoConcepto", cfdi);
                ComplementoConcepto.addContent(complementoConcepto.getElementContent());
                Concepto.addContent(ComplementoConcepto);
            } else if (parte != null && !parte.isEmpty()) {
                for (BeanComprobanteConceptoParte next : parte) {
                    Element Parte = new Element("Parte", cfdi);
                    // Parte cantidad is built by string concatenation, not with the cantidad
                    // formatter, so it does not get the three-decimal padding.
                    Parte.setAttribute("cantidad", next.getCantidad() + "");
                    Concepto.addContent(Parte);
                }
            }
            Conceptos.addContent(Concepto);
        }
        Comprobante.addContent(Conceptos);

        //ahora los impuestos
        ArrayList<BeanComprobanteImpuestosRetencion> retenciones = impuestos.getRetenciones();
        if (retenciones != null && !retenciones.isEmpty()) {
            for (BeanComprobanteImpuestosRetencion next : retenciones) {
                Element Retencion = new Element("Retencion", cfdi);
                Retencion.setAttribute("impuesto", next.getImpuesto());
                Retencion.setAttribute("importe", myFormatterImporte.format(next.getImporte()));
                Retenciones.addContent(Retencion);
            }
            // totalImpuestosRetenidos is written only when at least one retention exists, so a
            // tax-free comprobante carries no total attribute.
            Impuestos.setAttribute("totalImpuestosRetenidos", myFormatterImporte.format(impuestos.getTotalImpuestosRetenidos()));
        }
        if (Retenciones.getChildren().size() > 0) {
            Impuestos.addContent(Retenciones);
        }
        ArrayList<BeanComprobanteImpuestosTraslado> traslados = impuestos.getTraslados();
        if (traslados != null && !traslados.isEmpty()) {
            for (BeanComprobanteImpuestosTraslado next : traslados) {
                Element Traslado = new Element("Traslado", cfdi);
                Traslado.setAttribute("impuesto", next.getImpuesto());
                // tasa is formatted with the importe pattern, so a rate of 16 becomes "16.00".
                Traslado.setAttribute("tasa", myFormatterImporte.format(next.getTasa()));
                Traslado.setAttribute("importe", myFormatterImporte.format(next.getImporte()));
                Traslados.addContent(Traslado);
            }
            // As with retentions, totalImpuestosTrasladados is written only when there is at least
            // one traslado.
            Impuestos.setAttribute("totalImpuestosTrasladados", myFormatterImporte.format(impuestos.getTotalImpuestosTrasladados()));
        }
        if (Traslados.getChildren().size() > 0) {
            Impuestos.addContent(Traslados);
        }
        // Impuestos is attached even when it has no children and no attributes.
        Comprobante.addContent(Impuestos);

        // A top-level Complemento is added only for a comprobante-level complement;
        // setTimbreFiscalDigital later reuses it or creates one.
        if (comprobanteComplemento != null) {
            // se comprueba que exista un complemento
            Element Complemento = new Element("Complemento", cfdi);
            if (comprobanteComplemento.getClass().getName().endsWith("BeanComplementoEstadoDeCuentaCombustible")) {
                // Agregar namespace ecc
                Comprobante.addNamespaceDeclaration(eccNS);
                Element crearComplementoEDC = crearComplementoEDC((BeanComplementoEstadoDeCuentaCombustible) comprobanteComplemento, myFormatterImporte, myFormatterCantidad);
                if (crearComplementoEDC != null) {
                    Complemento.addContent(crearComplementoEDC);
                    //Agregar el complemento como ultimo
                    Comprobante.addContent(Comprobante.getChildren().size(), Complemento);
                } else {
                    //No se puede crear el complemento, se registra en el log
                    Request.setLog("No se incluir\u00e1 el complemento Estado de Cuenta Combustible");
                }
            } else {
                // For other complement types the element returned by the bean is added as is, with
                // no namespace declared on the root.
                Element elementContent = comprobanteComplemento.getElementContent();
                Complemento.addContent(elementContent);
                Comprobante.addContent(Comprobante.getChildren().size(), Complemento);
            }
        }
    }

    /**
     * Builds a new transformer from the XSLT file on every call and transforms a clone of the
     * tree. The first node of the result must be a Text node, or the cast throws
     * ClassCastException; an empty result throws IndexOutOfBoundsException. The string is stored
     * in Request for obtenerSelloDigital.
     */
    public void obtenerCadenaOriginal() throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        String cadenaoriginal_3_2 = carpetaXSLT + File.separatorChar + "cadenaoriginal_3_2.xslt";
        Transformer transformer = factory.newTransformer(new StreamSource(cadenaoriginal_3_2));
        // The clone keeps Comprobante detached, since a JDOM element can have only one parent and
        // later steps wrap it again.
        Document docComprobante = new Document((Element) Comprobante.clone());
        JDOMSource source = new JDOMSource(docComprobante);
        JDOMResult result = new JDOMResult();
        transformer.transform(source, result);
        String cadenaOriginal = ((Text) result.getResult().get(0)).getText();
        Request.setCadenaOriginalDelCFDI(cadenaOriginal);
    }

    /**
     * @return the carpetaXSLT
     */
    public String getCarpetaXSLT() {
        return carpetaXSLT;
    }

    /**
     * @param carpetaXSLT the carpetaXSLT to set
     */
    public void setCarpetaXSLT(String carpetaXSLT) {
        this.carpetaXSLT = carpetaXSLT;
    }

    /**
     * Decrypts the PKCS#8 key with the stored password, rebuilds it as an RSA private key and
     * signs the UTF-8 bytes of the stored cadena original with SHA1withRSA. The Base64 result
     * becomes the sello attribute and is also stored in Request. The cadena original must already
     * be set, and the password must be non-null.
     */
    void obtenerSelloDigital() throws Exception {
        byte[] llave = Request.getEmpresa().getCertificado().getLlave();
        String pass = Request.getEmpresa().getCertificado().getPass();

        InputStream bis = new ByteArrayInputStream(llave);
        // PKCS8Key decrypts the encrypted key bytes; getDecryptedBytes yields the plain PKCS#8
        // encoding that KeyFactory accepts.
        PKCS8Key key = new PKCS8Key(bis, pass.toCharArray());
        PKCS8EncodedKeySpec privKeySpec = new PKCS8EncodedKeySpec(key.getDecryptedBytes());
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = kf.generatePrivate(privKeySpec);

        Signature instance = Signature.getInstance("SHA1withRSA");
        instance.initSign(privateKey);

        Charset csets = Charset.forName("UTF-8");
        // Charset.encode returns a ByteBuffer, and Signature.update consumes its remaining bytes,
        // so the signature covers the UTF-8 encoding of the string.
        instance.update(csets.encode(Request.getCadenaOriginalDelCFDI()));
        byte[] signature = instance.sign();

        String sellodigital = Base64Coder.encodeLines(signature, 0, signature.length, 172, "");
        // The sello is added after the cadena original was derived, so the tree that was signed
        // had no sello attribute.
        Comprobante.setAttribute("sello", sellodigital);
        Request.setSelloCFD(sellodigital);

    }

    /**
     * Serializes a clone with the raw format, which adds no indentation or line breaks, then
     * Base64-encodes the UTF-8 bytes with the encodeLines overload that takes only the data.
     */
    public String strXML() throws Exception {
        XMLOutputter outputter = new XMLOutputter(Format.getRawFormat());
        String xmlString = outputter.outputString(new Document((Element) Comprobante.clone()));
        return Base64Coder.encodeLines(xmlString.getBytes("UTF-8"));
    }

    /**
     * Builds the timbre in its own namespace from the stamping data held in cfd, appends it to the
     * comprobante and stores its cadena original in cfd. Run after the sello is set, because the
     * timbre copies selloCFD from cfd.
     */
    void setTimbreFiscalDigital(BeanCFDI cfd, String directorioTrabajo) throws Exception {
        Element TimbreFiscalDigital = new Element("TimbreFiscalDigital", tfd);
        TimbreFiscalDigital.addNamespaceDeclaration(xsiNS);

        TimbreFiscalDigital.setAttribute(new Attribute("schemaLocation", schemaLocationTFD, xsiNS));
        TimbreFiscalDigital.setAttribute("UUID", cfd.getUUID());
        TimbreFiscalDigital.setAttribute("FechaTimbrado", cfd.getFechaTimbrado());
        TimbreFiscalDigital.setAttribute("noCertificadoSAT", cfd.getNoCertificadoSAT());
        TimbreFiscalDigital.setAttribute("selloSAT", cfd.getSelloSAT());
        TimbreFiscalDigital.setAttribute("selloCFD", cfd.getSelloCFD());
        TimbreFiscalDigital.setAttribute("version", cfd.getVersionTFD());
        // getChild returns the first cfdi Complemento, so an ECC or other complement added by
        // creaDOM receives the timbre as an extra child.
        Element childComplemento = Comprobante.getChild("Complemento", cfdi);
        if (childComplemento != null) {//en caso de que el complemento ya exista se agrega el Timbre a este complemento
            // Inserting at the current content size appends the timbre after any complement
            // already present.
            childComplemento.addContent(childComplemento.getContent().size(), TimbreFiscalDigital);
        } else {//no existe el complemento, debemos crear uno
            Element Complemento = new Element("Complemento", cfdi);
            Complemento.addContent(TimbreFiscalDigital);
            Comprobante.addContent(Complemento);
        }
        // The timbre's cadena original is derived from the timbre element alone, not from the
        // whole comprobante.
        cfd.setCadenaOriginalTFD(crearCadenaOriginalTFD(TimbreFiscalDigital, directorioTrabajo));
    }

    /**
     * Uses the caller's directory rather than carpetaXSLT and expects a Text node first in the
     * result, like obtenerCadenaOriginal.
     */
    private String crearCadenaOriginalTFD(Element TimbreFiscalDigital, String directorioTrabajo) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        // A new transformer is built from the file on every call.
        Transformer transformer = factory.newTransformer(new StreamSource(directorioTrabajo + File.separatorChar + "cadenaoriginal_TFD_1_0.xslt"));
        JDOMSource source = new JDOMSource(new Document((Element) TimbreFiscalDigital.clone()));
        JDOMResult result = new JDOMResult();
        transformer.transform(source, result);
        return ((Text) result.getResult().get(0)).getText();
    }

    public void escribirComprobanteEnDisco(String nombreArchivo) throws Exception {
        // The default Format writes an XML declaration, and the three bytes written first go
        // before it.
        XMLOutputter out = new XMLOutputter();
        FileOutputStream file = new FileOutputStream(nombreArchivo);
        try {
            byte[] bom = {(byte) 0xef, (byte) 0xbb, (byte) 0xbf}; //BOM para formato UTF-8
            file.write(bom);
            // The live element is wrapped, not a clone, so after this call Comprobante belongs to
            // this Document.
            Document docComprobante = new Document((Element) this.Comprobante);
            out.output(docComprobante, file);
            file.flush();
        } finally {
            // The finally block closes the stream even when output fails.
            file.close();
        }
    }

    public Element getComprobante() {
        // Returns a copy, so callers can change the result without altering the tree that is
        // signed and written.
        return (Element) Comprobante.clone();
    }

    /**
     * Numbers are written with the comprobante's formats: amounts and tasas as importes, so 100
     * becomes "100.00", and cantidades with at least 3 decimals. A null concept list throws a
     * NullPointerException. A null traslados list omits Traslados, while an empty list writes an
     * empty Traslados element.
     */
    private Element crearComplementoEDC(BeanComplementoEstadoDeCuentaCombustible edc, DecimalFormat myFormatterImporte, DecimalFormat myFormatterCantidad) {
        // Required attributes are set without null checks, and elements are created in the ecc
        // namespace, whose prefix creaDOM declares on the root.
        Element EstadoDeCuentaCombustible = new Element("EstadoDeCuentaCombustible", eccNS);
        Element Conceptos = new Element("Conceptos", eccNS);
        //un ConceptoEstadoDeCuentaCombustible por cada concepto, con sus Traslados
        EstadoDeCuentaCombustible.setAttribute("tipoOperacion", edc.getTipoOperacion());
        EstadoDeCuentaCombustible.setAttribute("numeroDeCuenta", edc.getNumeroDeCuenta());
        EstadoDeCuentaCombustible.setAttribute("subTotal", myFormatterImporte.format(edc.getSubTotal()));
        EstadoDeCuentaCombustible.setAttribute("total", myFormatterImporte.format(edc.getTotal()));
        ArrayList<BeanConceptoEstadoDeCuentaCombustible> conceptosEDC = edc.getConceptosEDC();
        // Each fuel concept becomes one ConceptoEstadoDeCuentaCombustible in list order; an empty
        // list leaves Conceptos empty but still present.
        for (BeanConceptoEstadoDeCuentaCombustible concepto : conceptosEDC) {
            Element ConceptoEstadoDeCuentaCombustible = new Element("ConceptoEstadoDeCuentaCombustible", eccNS);
            // identificador, fecha, rfc, claveEstacion, nombreCombustible and folioOperacion are
            // copied untrimmed, with no check for blanks.
            ConceptoEstadoDeCuentaCombustible.setAttribute("identificador", concepto.getIdentificador());
            ConceptoEstadoDeCuentaCombustible.setAttribute("fecha", concepto.getFecha());
            ConceptoEstadoDeCuentaCombustible.setAttribute("rfc", concepto.getRfc());
            ConceptoEstadoDeCuentaCombustible.setAttribute("claveEstacion", concepto.getClaveEstacion());
            ConceptoEstadoDeCuentaCombustible.setAttribute("cantidad", myFormatterCantidad.format(concepto.getCantidad()));
            ConceptoEstadoDeCuentaCombustible.setAttribute("nombreCombustible", concepto.getNombreCombustible());
            ConceptoEstadoDeCuentaCombustible.setAttribute("folioOperacion", concepto.getFolioOperacion());
            ConceptoEstadoDeCuentaCombustible.setAttribute("valorUnitario", myFormatterImporte.format(concepto.getValorUnitario()));
            ConceptoEstadoDeCuentaCombustible.setAttribute("importe", myFormatterImporte.format(concepto.getImporte()));
            ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado> traslados = concepto.getTraslados();
            // A missing traslado list skips the element, while a present list always produces
            // Traslados, even with zero entries.
            if (traslados != null) {
                Element Traslados = new Element("Traslados", eccNS);
                for (BeanConceptoEstadoDeCuentaCombustibleTraslado traslado : traslados) {
                    Element Traslado = new Element("Traslado", eccNS);
                    Traslado.setAttribute("impuesto", traslado.getImpuesto());
                    // As in the comprobante's own traslados, the rate uses the importe pattern, so
                    // 16 gives "16.00".
                    Traslado.setAttribute("tasa", myFormatterImporte.format(traslado.getTasa()));
                    Traslado.setAttribute("importe", myFormatterImporte.format(traslado.getImporte()));
                    Traslados.addContent(Traslado);
                }
                ConceptoEstadoDeCuentaCombustible.addContent(Traslados);
            }
            Conceptos.addContent(ConceptoEstadoDeCuentaCombustible);
        }
        // Conceptos is attached after the attributes are set, making it the only direct child of
        // the returned element.
        EstadoDeCuentaCombustible.addContent(Conceptos);
        return EstadoDeCuentaCombustible;
    }
}
