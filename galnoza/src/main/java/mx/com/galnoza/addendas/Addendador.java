/*
 * Builds addenda XML for a CFDI comprobante and attaches it to the comprobante's JDOM element.
 * Each public method fills a JAXB object tree from the BeanCFDI's comprobante, its
 * ComplementoEncabezado header and its ComplementoDetalle concept details. It then marshals that
 * tree into a new namespace-aware DOM document, converts the document to JDOM, and moves the root
 * element under cfdi:Addenda. The generic method creates cfdi:Addenda, and the other three only
 * look it up with getChild, so the generic method must run first on the same BeanCFDI.
 */
package mx.com.galnoza.addendas;

import com.sun.xml.bind.marshaller.NamespacePrefixMapper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import mx.com.galnoza.addendas.AddendaJohnDeere.AddendaJohnDeere;
import mx.com.galnoza.addendas.ahmsa.AddendaAHM;
import mx.com.galnoza.addendas.femsa.Documento;
import mx.com.galnoza.addendas.generica.AddendaGenAHM;
import mx.com.galnoza.addendas.generica.ObjectFactory;
import mx.com.galnoza.mexico.ComplementoDetalle;
import mx.com.galnoza.mexico.ComplementoEncabezado;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.DOMBuilder;
import org.w3c.dom.Document;

public class Addendador {

	/**
	 * Requires getBeanDatosComplementarios to return a ComplementoEncabezado, or the cast throws
	 * ClassCastException. Each call appends a new cfdi:Addenda element, so calling it twice on one
	 * comprobante leaves two of them.
	 */
	public void generaAddendaGenerica(BeanCFDI bcfdi) throws Exception {
		ObjectFactory of = new ObjectFactory();
		AddendaGenAHM addendaGenAHM = of.createAddendaGenAHM();
		addendaGenAHM.setVersion("1.0");

		AddendaGenAHM.Generales addendaGenAHMGenerales = of.createAddendaGenAHMGenerales();
		addendaGenAHMGenerales.setMoneda(bcfdi.getBeanComprobante().getMoneda());
		DecimalFormat myFormatterTipoDeCambio = (DecimalFormat) NumberFormat
				.getInstance(new Locale("es", "MX"));
		// The pattern gives at least four and at most six decimals and has no grouping. For
		// example, 17.5 becomes "17.5000" and 17.1234567 rounds to "17.123457".
		myFormatterTipoDeCambio.applyPattern("#0.0000##");
		addendaGenAHMGenerales
				.setTipoCambio(myFormatterTipoDeCambio.format(bcfdi.getBeanComprobante().getTipoCambio()));
		ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante()
				.getBeanDatosComplementarios();
		// Observaciones is set only for this one customer number and only when retained taxes are
		// positive; otherwise it stays unset. getLeyendas must be non-null inside this branch.
		if ("0000004374".equals(complemento.getNumeroDeCliente())
				&& bcfdi.getBeanComprobante().getImpuestos().getTotalImpuestosRetenidos() > 0d) {
			// split takes a regex, so the pipe must be escaped; an unescaped "|" would split
			// between every character.
			String[] observaciones = complemento.getLeyendas().split("\\|");
			for (String observacion : observaciones) {
				// Any matching entry sets the same fixed text, so several matches give the same
				// result as one, and no match leaves Observaciones unset.
				if (observacion.contains("IMPUESTO RETENIDO DE CONFORMIDAD")) {
					addendaGenAHMGenerales
							.setObservaciones("IMPUESTO RETENIDO DE CONFORMIDAD CON LA LEY DEL IMPUESTO AL VALOR AGREGADO. IMMEX 136-2008 - IMMEX AHMSA: 96-2006");
				}
			}

		}
		addendaGenAHM.setGenerales(addendaGenAHMGenerales);

		// The context is built from the package name on every call, so that package must hold the
		// JAXB ObjectFactory or jaxb.index.
		JAXBContext context = JAXBContext.newInstance("mx.com.galnoza.addendas.generica");
		Marshaller marshaller = context.createMarshaller();
		// Unformatted output keeps whitespace-only text nodes out of the DOM and therefore out of
		// the JDOM tree.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(false));
		marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
				"http://www.ahmsa.com/xsd/AddendaGEN http://www.ahmsa.com/xsd/AddendaGEN/AddendaGenAHM.xsd");
		// This property name is recognised only by the JAXB reference implementation (jaxb-runtime),
		// which is the one the imported NamespacePrefixMapper belongs to.
		marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper",
				new MyNamespacePrefixMapper());

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets the JAXB namespaces and prefixes survive the DOM-to-JDOM
		// conversion.
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		marshaller.marshal(addendaGenAHM, doc);

		DOMBuilder jdb = new DOMBuilder();
		org.jdom.Document jdoc = jdb.build(doc);

		Namespace cfdi = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/3");

		Element Addenda = new Element("Addenda", cfdi);
		// The root must be detached from jdoc before it can be re-parented, because JDOM refuses
		// to add an element that still has a parent.
		Addenda.addContent(jdoc.detachRootElement());
		Element comprobante = bcfdi.getComprobante();

		// The comprobante element is changed in place; nothing is returned.
		comprobante.addContent(Addenda);
	}

	public void generaAddendaJohnDeere(BeanCFDI bcfdi) throws Exception {
		mx.com.galnoza.addendas.AddendaJohnDeere.ObjectFactory of = new mx.com.galnoza.addendas.AddendaJohnDeere.ObjectFactory();
		// Only the first concept is read, so an empty concept list throws
		// IndexOutOfBoundsException. This happens before the company checks, whatever getCia
		// returns.
		ComplementoDetalle conceptoComplementario = (ComplementoDetalle) bcfdi
				.getBeanComprobante().getBeanConceptos().get(0).getConceptoComplementario();
		ComplementoEncabezado complemento = (ComplementoEncabezado) bcfdi.getBeanComprobante()
				.getBeanDatosComplementarios();

		AddendaJohnDeere addendaJohnDeere = of.createAddendaJohnDeere();
		addendaJohnDeere.setFolioRecepcion(complemento.getNumEntrega());
		addendaJohnDeere.setTipoMoneda(bcfdi.getBeanComprobante().getMoneda());
		// The company name is compared case-insensitively, and it decides where OrdenCompra comes
		// from. This branch uses the first concept's PedidoDelCliente, and the next uses the
		// header's Referencia. If neither name matches, OrdenCompra and CargoA stay unset.
		if ("AHMSA".equalsIgnoreCase(complemento.getCia())) {
			addendaJohnDeere.setOrdenCompra(conceptoComplementario.getPedidoDelCliente());
			// The consignee numbers tested are all different, so at most one CargoA assignment
			// runs, and an unlisted consignee leaves CargoA unset.
			if ("0000003018".equals(complemento.getNumeroDeConsignatario())) {
				addendaJohnDeere.setCargoA("IJDPM");
			}
			if ("0000003019".equals(complemento.getNumeroDeConsignatario())) {
				addendaJohnDeere.setCargoA("IJDPC");
			}
			if ("0000003020".equals(complemento.getNumeroDeConsignatario())) {
				addendaJohnDeere.setCargoA("IJDPS");
			}
		}
		if ("NASA".equalsIgnoreCase(complemento.getCia())) {
			addendaJohnDeere.setOrdenCompra(complemento.getReferencia());
			if ("0000012372".equals(complemento.getNumeroDeConsignatario())
					|| "0000012373".equals(complemento.getNumeroDeConsignatario())
					|| "0000012374".equals(complemento.getNumeroDeConsignatario())) {
				addendaJohnDeere.setCargoA("IJDPM");
			}
			if ("0000012371".equals(complemento.getNumeroDeConsignatario())) {
				addendaJohnDeere.setCargoA("IJDPC");
			}
			if ("0000012368".equals(complemento.getNumeroDeConsignatario())
					|| "0000012370".equals(complemento.getNumeroDeConsignatario())) {
				addendaJohnDeere.setCargoA("IJDPS");
			}
			if ("0000012369".equals(complemento.getNumeroDeConsignatario())) {
				addendaJohnDeere.setCargoA("IJDPR");
			}
		}

		JAXBContext context = JAXBContext.newInstance("mx.com.galnoza.addendas.AddendaJohnDeere");
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(false));
		marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
				"http://www.buzone.com.mx/XSD/AddendaJohnDeere/A  http://www.buzone.com.mx/XSD/AddendaJohnDeere/A/Addenda.xsd");
		marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper",
				new MyNamespacePrefixMapper());

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		marshaller.marshal(addendaJohnDeere, doc);

		DOMBuilder jdb = new DOMBuilder();
		org.jdom.Document jdoc = jdb.build(doc);

		Namespace cfdi = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/3");

		// Appends to the existing cfdi:Addenda element
		Element comprobante = bcfdi.getComprobante();
		// getChild returns null when the generic addenda has not been added yet, and the next line
		// then throws NullPointerException.
		Element Addenda = comprobante.getChild("Addenda", cfdi);
		Addenda.addContent(jdoc.detachRootElement());

	}

	public void generaAddendaFemsa(BeanCFDI bcfdi) throws Exception {
		BeanComprobante comprobante = bcfdi.getBeanComprobante();
		ComplementoEncabezado complemento = (ComplementoEncabezado) comprobante
				.getBeanDatosComplementarios();
		mx.com.galnoza.addendas.femsa.ObjectFactory of = new mx.com.galnoza.addendas.femsa.ObjectFactory();

		Documento.FacturaFemsa facturaFemsa = of.createDocumentoFacturaFemsa();
		facturaFemsa.setNoVersAdd("1");

		// The document class defaults to 1 and becomes 9 or 8 for the two note types, matched
		// case-insensitively. The two tests cannot both pass.
		facturaFemsa.setClaseDoc(1);
		if ("NOTA DE CREDITO".equalsIgnoreCase(complemento.getTipoDocumento())){
			facturaFemsa.setClaseDoc(9);	
		}			
		if ("NOTA DE CARGO".equalsIgnoreCase(complemento.getTipoDocumento())){
			facturaFemsa.setClaseDoc(8);
		}		
		
		facturaFemsa.setNoSociedad("0120");
		facturaFemsa.setNoProveedor("0000013298");
		// Math.min keeps substring in range, so "MXN" stays whole, a longer code is cut to three
		// characters, and a shorter one is kept as is. A null currency throws
		// NullPointerException.
		facturaFemsa.setMoneda(comprobante.getMoneda().substring(0, Math.min(3, comprobante.getMoneda().length())));

		// The order number of the last concept is the one kept
		Iterator<BeanComprobanteConcepto> iterator = bcfdi.getBeanComprobante().getBeanConceptos()
				.iterator();
		// Each pass overwrites NoPedido, so the last concept's value is kept, and an empty list
		// leaves it unset. Every concept must carry a ComplementoDetalle, or the cast fails.
		while (iterator.hasNext()) {
			BeanComprobanteConcepto next = iterator.next();
			ComplementoDetalle complementoConcepto = (ComplementoDetalle) next
					.getConceptoComplementario();
			facturaFemsa.setNoPedido(complementoConcepto.getPedido());
		}
		facturaFemsa.setNoRemision(complemento.getNumEntrega());
		// These fields are set to empty strings rather than left null, because JAXB leaves out
		// null attributes and non-nillable elements.
		facturaFemsa.setNoEntrada("");
		facturaFemsa.setNoSocio("");
		facturaFemsa.setCentroCostos("");
		facturaFemsa.setFinPerLiq("");
		facturaFemsa.setIniPerLiq("");
		facturaFemsa.setRetencion1("");
		facturaFemsa.setRetencion2("");
		facturaFemsa.setRetencion3("");
		facturaFemsa.setEmail("");

		Documento documento = of.createDocumento();
		documento.setFacturaFemsa(facturaFemsa);

		JAXBContext context = JAXBContext.newInstance("mx.com.galnoza.addendas.femsa");
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(false));
		// Unlike the other three methods, this one sets no schema location.
		marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper",
				new MyNamespacePrefixMapper());

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		marshaller.marshal(documento, doc);

		DOMBuilder jdb = new DOMBuilder();
		org.jdom.Document jdoc = jdb.build(doc);

		Namespace cfdi = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/3");

		Element comprobanteElement = bcfdi.getComprobante();
		// As with the other appending methods, a missing cfdi:Addenda makes getChild return null
		// and addContent throw.
		Element Addenda = comprobanteElement.getChild("Addenda", cfdi);
		Addenda.addContent(jdoc.detachRootElement());
	}

	public void generaAddendaAHMSA(BeanCFDI bcfdi) throws Exception {
		BeanComprobante comprobante = bcfdi.getBeanComprobante();
		mx.com.galnoza.addendas.ahmsa.ObjectFactory ob = new mx.com.galnoza.addendas.ahmsa.ObjectFactory();
		AddendaAHM addendaAHM = ob.createAddendaAHM();
		addendaAHM.setVersion("1.0");
		addendaAHM.setDocumento(ob.createAddendaAHMDocumento());
		addendaAHM.getDocumento().setTipo("1");
		addendaAHM.getDocumento().setClase("PE");
		addendaAHM.getDocumento().setEncabezado(ob.createAddendaAHMDocumentoEncabezado());
		addendaAHM.getDocumento().getEncabezado().setNumSociedad("S003");
		addendaAHM.getDocumento().getEncabezado().setNumDivision("");
		addendaAHM.getDocumento().getEncabezado().setNumProveedor("100744");
		addendaAHM.getDocumento().getEncabezado().setCorreo("facturacion@proveedor.example");
		addendaAHM.getDocumento().getEncabezado().setMoneda(comprobante.getMoneda());
		addendaAHM.getDocumento().setDetalle(ob.createAddendaAHMDocumentoDetalle());
		Iterator<BeanComprobanteConcepto> iterator = bcfdi.getBeanComprobante().getBeanConceptos()
				.iterator();
		mx.com.galnoza.addendas.ahmsa.AddendaAHM.Documento.Detalle.Pedido detallePedido = ob
				.createAddendaAHMDocumentoDetallePedido();
		// Each pass overwrites Num, so the single Pedido carries the last concept's
		// PedidoDelCliente, or no number if the list is empty.
		while (iterator.hasNext()) {
			BeanComprobanteConcepto next = iterator.next();
			ComplementoDetalle complementoConcepto = (ComplementoDetalle) next
					.getConceptoComplementario();
			detallePedido.setNum(complementoConcepto.getPedidoDelCliente());
		}
		// One empty Recepcion entry is added to the Pedido's list before the Pedido is added to
		// Detalle.
		detallePedido.getRecepcion().add("");
		addendaAHM.getDocumento().getDetalle().getPedido().add(detallePedido);
		JAXBContext context = JAXBContext.newInstance("mx.com.galnoza.addendas.ahmsa");
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.valueOf(false));
		marshaller.setProperty(Marshaller.JAXB_SCHEMA_LOCATION,
				"http://www.ahmsa.com/xsd/AddendaAHM1 http://www.ahmsa.com/xsd/AddendaAHM1/AddendaAHM.xsd");
		marshaller.setProperty("com.sun.xml.bind.namespacePrefixMapper",
				new MyNamespacePrefixMapper());

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		marshaller.marshal(addendaAHM, doc);

		DOMBuilder jdb = new DOMBuilder();
		org.jdom.Document jdoc = jdb.build(doc);

		Namespace cfdi = Namespace.getNamespace("cfdi", "http://www.sat.gob.mx/cfd/3");

		Element comprobanteElement = bcfdi.getComprobante();
		Element Addenda = comprobanteElement.getChild("Addenda", cfdi);
		Addenda.addContent(jdoc.detachRootElement());
	}

	/**
	 * Shared by all four marshallers to choose namespace prefixes in the output. It returns a
	 * fixed prefix for two namespaces and an empty prefix for a third, and for any other namespace
	 * it accepts the prefix the marshaller suggests.
	 */
	private static class MyNamespacePrefixMapper extends NamespacePrefixMapper {

		public MyNamespacePrefixMapper() {
		}

		public String getPreferredPrefix(String namespaceUri, String suggestion,
				boolean requirePrefix) {
			if ("http://www.ahmsa.com/xsd/AddendaGEN".equals(namespaceUri))
				return "gen";
			if ("http://www.ahmsa.com/xsd/AddendaAHM1".equals(namespaceUri))
				return "ahmsa";
			// An empty prefix makes this namespace the default namespace, so its elements are
			// written without a prefix.
			if ("http://www.buzone.com.mx/XSD/AddendaJohnDeere/A".equals(namespaceUri))
				return "";
			return suggestion;
		}
	}

}
