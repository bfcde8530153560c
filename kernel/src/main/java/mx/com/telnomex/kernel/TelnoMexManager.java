/*
 * Takes documents from the connector, validates them, builds and seals their XML, posts them to
 * the company's PAC and hands each outcome to the registered InterfaceManejadorRespuesta.
 * registraNuevoProceso admits a document only while fewer than MAX_PROCESOS_CONCURRENTES are in
 * flight, and runs procesa on a fixed pool of that size. terminaProceso frees the slot only after
 * the handler callbacks inside procesa have returned. The setters and init must run before the
 * first registration, because init builds the pool from the maximum.
 */
package mx.com.telnomex.kernel;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mx.com.telnomex.kernel.bean.ArregloEmpresas;
import mx.com.telnomex.kernel.bean.BRespuestaTimbrado;
import mx.com.telnomex.kernel.bean.BeanCFDI;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Recibe los documentos del conector, los sella y los timbra con el PAC, cada uno en un hilo
 * propio, y entrega el resultado al manejador de eventos.
 */
public class TelnoMexManager {

	private static Logger log = Logger.getLogger(TelnoMexManager.class);
	private Properties propiedades;
	private String carpetaXSLT;
	/**
	 * Serves as both the cap on documents in flight and the pool size; newFixedThreadPool rejects
	 * values below 1, so it must be set before init.
	 */
	private int MAX_PROCESOS_CONCURRENTES;
	private ArregloEmpresas empresas;
	private InterfaceManejadorRespuesta manejadorDeEventos;
	private ExecutorService hilos;
	/**
	 * Counts documents accepted and not yet finished; it is read and changed only inside
	 * synchronized methods of this instance.
	 */
	private int procesosEnCurso;

	public TelnoMexManager(Properties propiedades) {
		this.propiedades = propiedades;
	}

	public void setLog4JProperties(String recurso) {
		try {
			Properties props = new Properties();
			// A missing resource gives a null stream, so load throws and the catch below logs it,
			// leaving log4j as it was.
			props.load(getClass().getResourceAsStream(recurso));
			PropertyConfigurator.configure(props);
		} catch (Exception e) {
			log.error("No se pudo cargar la configuración de log4j " + recurso + ": " + e.getMessage(), e);
		}
	}

	public void setCarpetaXSLT(String carpetaXSLT) {
		this.carpetaXSLT = carpetaXSLT;
	}

	public void setMAX_PROCESOS_CONCURRENTES(int maximo) {
		this.MAX_PROCESOS_CONCURRENTES = maximo;
	}

	public void setEmpresas(ArregloEmpresas empresas) {
		this.empresas = empresas;
	}

	public void setManejadorDeEventos(InterfaceManejadorRespuesta manejador) {
		this.manejadorDeEventos = manejador;
	}

	public void init() {
		// The pool has as many threads as the admission cap, so work that registraNuevoProceso
		// admits is not held back by a shorter pool.
		hilos = Executors.newFixedThreadPool(MAX_PROCESOS_CONCURRENTES);
	}

	/**
	 * @return false mientras haya MAX_PROCESOS_CONCURRENTES documentos en proceso; true si el
	 * documento se aceptó y se procesa en un hilo propio
	 */
	public synchronized boolean registraNuevoProceso(final BeanCFDI request) {
		// Refusal is immediate, not blocking, so the caller keeps the document and retries. For
		// example, with a cap of 1 and one handler still running, a second call returns false.
		if (procesosEnCurso >= MAX_PROCESOS_CONCURRENTES) {
			return false;
		}
		// The count goes up inside the same lock as the check, so two callers can't both take the
		// last slot.
		procesosEnCurso++;
		hilos.execute(new Runnable() {
			public void run() {
				try {
					procesa(request);
				} finally {
					// Runs in finally so the slot comes back even when procesa or a handler
					// throws.
					terminaProceso();
				}
			}
		});
		return true;
	}

	private synchronized void terminaProceso() {
		procesosEnCurso--;
	}

	private void procesa(BeanCFDI request) {
		try {
			// A request that fails validation gets no XML and no PAC call, so its
			// getRespuestaTimbrado stays null.
			if (!new Validador().validaRequest(request)) {
				manejadorDeEventos.manejarSinExito(request);
				return;
			}
			// The order matters. The cadena original is read from the built DOM, and the seal is
			// computed over it, which the test checks as a SHA1withRSA signature of that cadena.
			DOMXML dom = new DOMXML(request);
			dom.setCarpetaXSLT(carpetaXSLT);
			dom.creaDOM();
			dom.obtenerCadenaOriginal();
			dom.obtenerSelloDigital();
			// strXML is the sealed comprobante. The response is stored on the request even when
			// the PAC rejects it, so handlers can read its code.
			BRespuestaTimbrado respuesta = timbrar(request, dom.strXML());
			request.setRespuestaTimbrado(respuesta);
			// Zero is the only accepted code. For example, 303 gives the log "El PAC rechazó el
			// documento (303): " followed by the PAC's description.
			if (respuesta.getCodigoResultado() != 0) {
				request.setLog("El PAC rechazó el documento (" + respuesta.getCodigoResultado() + "): " + respuesta.getCodigoDescripcion());
				manejadorDeEventos.manejarSinExito(request);
				return;
			}
			// The PAC returns the stamp as text inside its response root, so that text is parsed a
			// second time to read the TimbreFiscalDigital attributes.
			Element timbre = new SAXBuilder().build(new StringReader(respuesta.getDocumentoTimbrado())).getRootElement();
			request.setUUID(timbre.getAttributeValue("UUID"));
			request.setFechaTimbrado(timbre.getAttributeValue("FechaTimbrado"));
			request.setNoCertificadoSAT(timbre.getAttributeValue("noCertificadoSAT"));
			request.setSelloSAT(timbre.getAttributeValue("selloSAT"));
			request.setVersionTFD(timbre.getAttributeValue("version"));
			// Runs after the stamp attributes are copied onto the request, which it receives
			// together with the XSLT folder.
			dom.setTimbreFiscalDigital(request, carpetaXSLT);
			request.setComprobante(dom.getComprobante());
		} catch (Exception e) {
			log.error("Error al procesar el documento: " + e.getMessage(), e);
			request.setLog("Error al procesar el documento: " + e);
			manejadorDeEventos.manejarSinExito(request);
			return;
		}
		// Sits outside the try, so an exception from the success handler is not turned into a
		// failure callback. It reaches the pool thread after finally has freed the slot.
		manejadorDeEventos.manejarExitosamente(request);
	}

	/**
	 * Envía el comprobante sellado (Base64) al PAC de timbrado.url de la empresa y lee su
	 * respuesta: codigoResultado, codigoDescripcion y el TimbreFiscalDigital.
	 */
	private BRespuestaTimbrado timbrar(BeanCFDI request, String xml) throws Exception {
		Properties p = request.getEmpresa().getPropiedades();
		// Each value is URL-encoded for a form body. URLEncoder throws on null, so a missing
		// timbrado property ends in procesa's catch.
		String cuerpo = "xml=" + URLEncoder.encode(xml, "UTF-8")
				+ "&suscriptorRFC=" + URLEncoder.encode(p.getProperty("timbrado.suscriptorRFC"), "UTF-8")
				+ "&agenteTI=" + URLEncoder.encode(p.getProperty("timbrado.agenteTI"), "UTF-8")
				+ "&ambiente=" + URLEncoder.encode(p.getProperty("timbrado.ambiente"), "UTF-8");
		HttpURLConnection conexion = (HttpURLConnection) new URL(p.getProperty("timbrado.url")).openConnection();
		conexion.setRequestMethod("POST");
		conexion.setDoOutput(true);
		conexion.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conexion.getOutputStream();
		os.write(cuerpo.getBytes("UTF-8"));
		os.close();
		// An HTTP error status (400 or above) makes getInputStream throw, so only a normal answer
		// reaches the parser.
		InputStream is = conexion.getInputStream();
		Element raiz = new SAXBuilder().build(is).getRootElement();
		is.close();
		BRespuestaTimbrado respuesta = new BRespuestaTimbrado();
		// parseInt throws on a missing or non-numeric codigoResultado, and procesa reports that as
		// an error.
		respuesta.setCodigoResultado(Integer.parseInt(raiz.getAttributeValue("codigoResultado")));
		respuesta.setCodigoDescripcion(raiz.getAttributeValue("codigoDescripcion"));
		respuesta.setDocumentoTimbrado(raiz.getText());
		return respuesta;
	}
}
