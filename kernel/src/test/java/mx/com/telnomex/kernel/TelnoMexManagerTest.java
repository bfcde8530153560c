/*
 * Runs TelnoMexManager end to end against a stub PAC HTTP server started once per class on a free
 * port, using a test certificate and key from the classpath. documento builds one complete
 * comprobante, and each test varies its receptor RFC and suscriptor. manager wires a fresh manager
 * with a given cap. Manejador collects every outcome in a queue and can hold manejarExitosamente
 * on a latch, which keeps a slot busy so the cap can be observed.
 */
package mx.com.telnomex.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import mx.com.galnoza.stubs.CargaDatos;
import mx.com.galnoza.stubs.ServidorPAC;
import mx.com.telnomex.kernel.bean.BCertificado;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComplementoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisor;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorDomicilioFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorRegimenFiscal;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestos;
import mx.com.telnomex.kernel.bean.BeanComprobanteImpuestosTraslado;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptor;
import mx.com.telnomex.kernel.bean.BeanComprobanteReceptorDomicilio;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustible;
import mx.com.telnomex.kernel.bean.BeanConceptoEstadoDeCuentaCombustibleTraslado;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.XMLOutputter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Sella y timbra documentos con TelnoMexManager contra el PAC de prueba (stubs) en loopback.
 */
public class TelnoMexManagerTest {

	/**
	 * The path is relative to the working directory, so the tests must run where it resolves; both
	 * the manager and the stub PAC read their sheets from it.
	 */
	private static final String XSLT = "../galnoza/conectorAHMSA-CFDI/xslt";
	/**
	 * Used both as the emisor RFC and as the matching suscriptor; passing a different suscriptor
	 * is how the rejection test gets code 303.
	 */
	private static final String RFC_EMISOR = "AHM940113AA1";
	private static final Namespace CFDI = Namespace.getNamespace("http://www.sat.gob.mx/cfd/3");
	private static final Namespace TFD = Namespace.getNamespace("http://www.sat.gob.mx/TimbreFiscalDigital");
	private static HttpServer pac;

	@BeforeClass
	public static void iniciaPAC() throws Exception {
		// Port 0 lets the system pick a free port, and documento reads the real one from
		// getAddress.
		pac = ServidorPAC.iniciar(0, XSLT);
	}

	@AfterClass
	public static void detienePAC() {
		// A zero delay stops the server at once, without waiting for open exchanges.
		pac.stop(0);
	}

	/** Recibe los resultados del manager; puede detener manejarExitosamente hasta que se le libere. */
	static class Manejador implements InterfaceManejadorRespuesta {
		final LinkedBlockingQueue<String> resultados = new LinkedBlockingQueue<String>();
		/**
		 * With a count of 0, await returns at once, so the handler blocks only when a test swaps
		 * in a latch with count 1.
		 */
		CountDownLatch libera = new CountDownLatch(0);

		public void manejarExitosamente(BeanCFDI request) {
			// The result is queued before waiting, so espera sees the success while the handler
			// still holds its slot.
			resultados.add("exito");
			try {
				libera.await();
			} catch (InterruptedException e) {
			}
		}

		public void manejarSinExito(BeanCFDI request) {
			resultados.add("sin exito: " + request.getLog());
		}

		public void manejarCancelacion(BeanCFDI request, Document respuesta) {
		}

		String espera() throws InterruptedException {
			// Waits up to 30 seconds; null means nothing arrived, which fails with a message
			// instead of hanging.
			String resultado = resultados.poll(30, TimeUnit.SECONDS);
			assertNotNull("el manager no entregó el documento", resultado);
			return resultado;
		}
	}

	private static TelnoMexManager manager(Manejador manejador, int maximo) {
		// Gets empty Properties because the PAC settings come from each document's empresa, not
		// from the manager.
		TelnoMexManager manager = new TelnoMexManager(new Properties());
		manager.setCarpetaXSLT(XSLT);
		manager.setMAX_PROCESOS_CONCURRENTES(maximo);
		manager.setManejadorDeEventos(manejador);
		// init must come after the cap is set, because it sizes the thread pool from it.
		manager.init();
		return manager;
	}

	private static byte[] recurso(String nombre) throws Exception {
		// A leading slash makes the name absolute from the classpath root of CargaDatos' class
		// loader.
		InputStream entrada = CargaDatos.class.getResourceAsStream(nombre);
		byte[] bytes = entrada.readAllBytes();
		entrada.close();
		return bytes;
	}

	/**
	 * Builds a document with one concept (2 × 50 = 100), one IVA traslado of 16 and a total of
	 * 116. Callers vary the receptor RFC and the suscriptor sent to the PAC.
	 */
	static BeanCFDI documento(String rfcReceptor, String suscriptor) throws Exception {
		BeanComprobante comprobante = new BeanComprobante();
		comprobante.setVersion("3.2");
		comprobante.setSerie("FPP");
		comprobante.setFolio("77");
		comprobante.setFecha("2026-12-01T10:00:00");
		comprobante.setFormaDePago("Pago en una sola exhibición");
		comprobante.setMetodoDePago("Transferencia");
		comprobante.setLugarExpedicion("Monclova, Coahuila");
		comprobante.setTipoDeComprobante("ingreso");
		comprobante.setSubTotal(100);
		comprobante.setTotal(116);
		BeanComprobanteEmisor emisor = new BeanComprobanteEmisor();
		emisor.setRfc(RFC_EMISOR);
		emisor.setNombre("EMPRESA DE PRUEBA");
		BeanComprobanteEmisorDomicilioFiscal fiscal = new BeanComprobanteEmisorDomicilioFiscal();
		fiscal.setCalle("JUAREZ");
		fiscal.setMunicipio("MONCLOVA");
		fiscal.setEstado("COAHUILA");
		fiscal.setPais("MEXICO");
		fiscal.setCodigoPostal("25770");
		emisor.setDomicilioFiscal(fiscal);
		ArrayList<BeanComprobanteEmisorRegimenFiscal> regimenes = new ArrayList<BeanComprobanteEmisorRegimenFiscal>();
		BeanComprobanteEmisorRegimenFiscal regimen = new BeanComprobanteEmisorRegimenFiscal();
		regimen.setRegimen("General de Ley");
		regimenes.add(regimen);
		emisor.setRegimenFiscal(regimenes);
		comprobante.setBeanComprobanteEmisor(emisor);
		BeanComprobanteReceptor receptor = new BeanComprobanteReceptor();
		receptor.setRfc(rfcReceptor);
		receptor.setDomicilio(new BeanComprobanteReceptorDomicilio());
		comprobante.setBeanComprobanteReceptor(receptor);
		BeanComprobanteConcepto concepto = new BeanComprobanteConcepto();
		concepto.setCantidad(2);
		concepto.setUnidad("PZA");
		// The double space, the pipe and the trailing space are checked later: the cadena original
		// must contain "PLACA DE ACERO".
		concepto.setDescripcion("PLACA  DE|ACERO ");
		concepto.setValorUnitario(50);
		concepto.setImporte(100);
		ArrayList<BeanComprobanteConcepto> conceptos = new ArrayList<BeanComprobanteConcepto>();
		conceptos.add(concepto);
		comprobante.setBeanConceptos(conceptos);
		BeanComprobanteImpuestos impuestos = new BeanComprobanteImpuestos();
		BeanComprobanteImpuestosTraslado traslado = new BeanComprobanteImpuestosTraslado();
		traslado.setImpuesto("IVA");
		// A percentage, which appears as 16.00 in the cadena original.
		traslado.setTasa(16);
		traslado.setImporte(16);
		ArrayList<BeanComprobanteImpuestosTraslado> traslados = new ArrayList<BeanComprobanteImpuestosTraslado>();
		traslados.add(traslado);
		impuestos.setTraslados(traslados);
		impuestos.setTotalImpuestosTrasladados(16);
		comprobante.setImpuestos(impuestos);

		BCertificado certificado = new BCertificado();
		certificado.setCertificado(recurso("/csd/prueba.cer"));
		certificado.setLlave(recurso("/csd/prueba.key"));
		certificado.setPass(CargaDatos.CONTRASENA_CSD);
		BEmpresa empresa = new BEmpresa();
		empresa.setCertificado(certificado);
		Properties propiedades = new Properties();
		// Points at the stub server's actual port.
		propiedades.setProperty("timbrado.url", "http://127.0.0.1:" + pac.getAddress().getPort() + "/timbrado");
		// The stub rejects a suscriptor other than the emisor's RFC with 303, as the rejection
		// test expects.
		propiedades.setProperty("timbrado.suscriptorRFC", suscriptor);
		propiedades.setProperty("timbrado.agenteTI", "EDI101020E99S");
		propiedades.setProperty("timbrado.ambiente", "PRUEBAS");
		empresa.setPropiedades(propiedades);

		BeanCFDI request = new BeanCFDI();
		request.setBeanComprobante(comprobante);
		request.setEmpresa(empresa);
		return request;
	}

	@Test
	public void timbraUnDocumentoAceptado() throws Exception {
		Manejador manejador = new Manejador();
		BeanCFDI request = documento("IJD840224QD2", RFC_EMISOR);
		// The call only admits the document; the result arrives later through espera.
		assertTrue(manager(manejador, 2).registraNuevoProceso(request));
		assertEquals("exito", manejador.espera());

		assertEquals(0, request.getRespuestaTimbrado().getCodigoResultado());
		// Checks for 36 uppercase hex digits and dashes, the UUID layout.
		assertTrue(request.getUUID().matches("[0-9A-F-]{36}"));
		String cadena = request.getCadenaOriginalDelCFDI();
		// The cadena starts with version, fecha and tipo, and ends with the tax block: impuesto,
		// tasa, importe and total trasladados, each with two decimals and closed by ||.
		assertTrue(cadena, cadena.startsWith("||3.2|2026-12-01T10:00:00|ingreso|") && cadena.endsWith("|IVA|16.00|16.00|16.00||"));
		// Shows the quantity with three decimals, the description normalized and the money amounts
		// with two decimals.
		assertTrue(cadena, cadena.contains("|2.000|PZA|PLACA DE ACERO|50.00|100.00|"));
		X509Certificate certificado = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
				CargaDatos.class.getResourceAsStream("/csd/prueba.cer"));
		Signature verificador = Signature.getInstance("SHA1withRSA");
		verificador.initVerify(certificado);
		verificador.update(cadena.getBytes("UTF-8"));
		// The seal must verify as a SHA1withRSA signature of the UTF-8 cadena under the test
		// certificate's public key.
		assertTrue(verificador.verify(Base64.getDecoder().decode(request.getSelloCFD())));

		Element comprobante = request.getComprobante();
		// noCertificado comes from the test certificate, not from any field set in documento.
		assertEquals("30001000000200000293", comprobante.getAttributeValue("noCertificado"));
		Element timbre = comprobante.getChild("Complemento", CFDI).getChild("TimbreFiscalDigital", TFD);
		assertEquals(request.getUUID(), timbre.getAttributeValue("UUID"));
		assertEquals(request.getSelloCFD(), timbre.getAttributeValue("selloCFD"));
		// The stamp's cadena original holds version 1.0, UUID, FechaTimbrado, selloCFD and
		// noCertificadoSAT between pipes.
		assertEquals("||1.0|" + request.getUUID() + "|" + request.getFechaTimbrado() + "|" + request.getSelloCFD() + "|"
				+ request.getNoCertificadoSAT() + "||", request.getCadenaOriginalTFD());
	}

	@Test
	public void losRechazosLleganComoSinExitoConSuRazon() throws Exception {
		Manejador manejador = new Manejador();
		// The three documents go in one at a time, and each espera takes its result before the
		// next registration.
		TelnoMexManager manager = manager(manejador, 3);

		BeanCFDI otroSuscriptor = documento("IJD840224QD2", "XAXX010101000");
		assertTrue(manager.registraNuevoProceso(otroSuscriptor));
		String resultado = manejador.espera();
		// A PAC rejection: code 303 reaches both the log and the stored respuesta.
		assertTrue(resultado, resultado.startsWith("sin exito") && resultado.contains("303") && resultado.contains("no corresponde al suscriptor"));
		assertEquals(303, otroSuscriptor.getRespuestaTimbrado().getCodigoResultado());

		// The dash makes the RFC fail validation before any PAC call, so getRespuestaTimbrado
		// stays null.
		BeanCFDI rfcInvalido = documento("IJD84-224QD2", RFC_EMISOR);
		assertTrue(manager.registraNuevoProceso(rfcInvalido));
		resultado = manejador.espera();
		assertTrue(resultado, resultado.contains("El RFC IJD84-224QD2 es inválido"));
		assertEquals(null, rfcInvalido.getRespuestaTimbrado());

		BeanCFDI sinCertificado = documento("IJD840224QD2", RFC_EMISOR);
		// Three bytes are not a certificate, so the failure is an exception caught by procesa
		// rather than a PAC answer.
		sinCertificado.getEmpresa().getCertificado().setCertificado(new byte[]{1, 2, 3});
		assertTrue(manager.registraNuevoProceso(sinCertificado));
		resultado = manejador.espera();
		assertTrue(resultado, resultado.startsWith("sin exito: Error al procesar el documento"));
	}

	@Test
	public void elComplementoEccVaEnElXMLyEnLaCadenaOriginal() throws Exception {
		Manejador manejador = new Manejador();
		BeanCFDI request = documento("IJD840224QD2", RFC_EMISOR);
		BeanComplementoEstadoDeCuentaCombustible ecc = new BeanComplementoEstadoDeCuentaCombustible();
		ecc.setTipoOperacion("Tarjeta");
		ecc.setNumeroDeCuenta("0012345");
		// Large sums check two-decimal output without an exponent, so 10000000 must appear as
		// 10000000.00.
		ecc.setSubTotal(10000000);
		ecc.setTotal(11600000);
		BeanConceptoEstadoDeCuentaCombustible carga = new BeanConceptoEstadoDeCuentaCombustible();
		carga.setIdentificador("T-1");
		carga.setFecha("2026-11-30T08:15:00");
		carga.setRfc("GAS010101AB1");
		carga.setClaveEstacion("E0042");
		carga.setCantidad(40);
		carga.setNombreCombustible("Diesel");
		carga.setFolioOperacion("F-9");
		carga.setValorUnitario(2.5);
		carga.setImporte(100);
		BeanConceptoEstadoDeCuentaCombustibleTraslado iva = new BeanConceptoEstadoDeCuentaCombustibleTraslado();
		iva.setImpuesto("IVA");
		iva.setTasa(16);
		iva.setImporte(16);
		carga.setTraslados(new ArrayList<BeanConceptoEstadoDeCuentaCombustibleTraslado>());
		carga.getTraslados().add(iva);
		// setPartidas stores the list that getConceptosEDC returns, which is why the charge is
		// added through the getter.
		ecc.setPartidas(new ArrayList<BeanConceptoEstadoDeCuentaCombustible>());
		ecc.getConceptosEDC().add(carga);
		request.getBeanComprobante().setComprobanteComplemento(ecc);
		assertTrue(manager(manejador, 2).registraNuevoProceso(request));
		assertEquals("exito", manejador.espera());

		// The complement's values follow the comprobante's tax block in the cadena: operation
		// type, account, subtotal and total, then each charge and its traslados.
		assertTrue(request.getCadenaOriginalDelCFDI(), request.getCadenaOriginalDelCFDI().endsWith("|16.00|Tarjeta|0012345|10000000.00|11600000.00"
				+ "|T-1|2026-11-30T08:15:00|GAS010101AB1|E0042|40.000|Diesel|F-9|2.50|100.00|IVA|16.00|16.00||"));
		Element complemento = request.getComprobante().getChild("Complemento", CFDI);
		Element estadoDeCuenta = complemento.getChild("EstadoDeCuentaCombustible", Namespace.getNamespace("http://www.sat.gob.mx/ecc"));
		assertEquals("0012345", estadoDeCuenta.getAttributeValue("numeroDeCuenta"));
		Element concepto = estadoDeCuenta.getChild("Conceptos", estadoDeCuenta.getNamespace()).getChild("ConceptoEstadoDeCuentaCombustible", estadoDeCuenta.getNamespace());
		assertEquals("E0042", concepto.getAttributeValue("claveEstacion"));
		assertEquals("IVA", concepto.getChild("Traslados", concepto.getNamespace()).getChild("Traslado", concepto.getNamespace()).getAttributeValue("impuesto"));
		assertNotNull(complemento.getChild("TimbreFiscalDigital", TFD));
		// The serialized comprobante must declare the complement's schema location.
		assertTrue(new XMLOutputter().outputString(request.getComprobante()).contains("http://www.sat.gob.mx/ecc http://www.sat.gob.mx/sitio_internet/cfd/ecc/ecc.xsd"));
	}

	@Test
	public void rechazaRegistrosPasadoElMaximoHastaQueTermineUno() throws Exception {
		Manejador manejador = new Manejador();
		// A latch with count 1 holds the first success handler, keeping its slot in use.
		manejador.libera = new CountDownLatch(1);
		TelnoMexManager manager = manager(manejador, 1);
		assertTrue(manager.registraNuevoProceso(documento("IJD840224QD2", RFC_EMISOR)));
		assertEquals("exito", manejador.espera());
		BeanCFDI siguiente = documento("IJD840224QD2", RFC_EMISOR);
		// With a cap of 1 and the handler still blocked, the second registration is refused.
		assertFalse(manager.registraNuevoProceso(siguiente));

		// Releasing the handler lets finally free the slot on the pool thread a moment later, so
		// acceptance is polled.
		manejador.libera.countDown();
		// Retries every 20 ms for up to 10 seconds.
		long limite = System.currentTimeMillis() + 10000;
		boolean aceptado = false;
		while (!aceptado && System.currentTimeMillis() < limite) {
			aceptado = manager.registraNuevoProceso(siguiente);
			Thread.sleep(20);
		}
		assertTrue(aceptado);
		assertEquals("exito", manejador.espera());
	}
}
