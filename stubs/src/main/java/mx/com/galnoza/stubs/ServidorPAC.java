/*
 * STAND-IN for the PAC, the authorized stamping service that TelnoMexManager calls at the URL of
 * timbrado.url; the real service can't be reached here. It listens on loopback only and does the
 * checks a PAC does before stamping a CFDI 3.2: version, sello, certificado and noCertificado
 * present, Emisor rfc equal to the suscriptor RFC sent, and the sello verified (SHA1withRSA, with
 * the certificate inside the document) over the cadena original it computes with the project's
 * cadenaoriginal_3_2.xslt. Then it answers a TimbreFiscalDigital 1.0 signed with a key it makes at
 * start. Use: java mx.com.galnoza.stubs.ServidorPAC <puerto> <carpeta xslt>
 */
package mx.com.galnoza.stubs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ServidorPAC implements HttpHandler {

    private static final String CFDI = "http://www.sat.gob.mx/cfd/3";
    private static final String TFD = "http://www.sat.gob.mx/TimbreFiscalDigital";

    private final String carpetaXSLT;
    private final KeyPair llaves;
    private final String noCertificadoSAT;

    ServidorPAC(String carpetaXSLT) throws Exception {
        this.carpetaXSLT = carpetaXSLT;
        KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
        generador.initialize(2048);
        // The stamping key pair is made anew at each start and has no certificate, so no lasting
        // certificate can check selloSAT, unlike a real PAC, which stamps with a SAT certificate.
        llaves = generador.generateKeyPair();
        // noCertificadoSAT is a random number below 10^17, zero-padded to 20 digits and fixed for
        // this run, whereas a real stamp carries the number of the SAT certificate that signed it.
        noCertificadoSAT = String.format("%020d", Math.abs(new SecureRandom().nextLong()) % 100000000000000000L);
    }

    public static HttpServer iniciar(int puerto, String carpetaXSLT) throws Exception {
        HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", new ServidorPAC(carpetaXSLT));
        servidor.start();
        return servidor;
    }

    public static void main(String[] args) throws Exception {
        HttpServer servidor = iniciar(Integer.parseInt(args[0]), args[1]);
        System.out.println("PAC de prueba en http://127.0.0.1:" + servidor.getAddress().getPort() + "/timbrado");
    }

    @Override
    public void handle(HttpExchange intercambio) {
        try {
            Map<String, String> parametros = new HashMap<String, String>();
            String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String par : cuerpo.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    parametros.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
                }
            }
            Document respuesta = nuevoDocumento();
            Element raiz = respuesta.createElement("RespuestaTimbrado");
            respuesta.appendChild(raiz);
            String[] resultado = timbra(parametros);
            raiz.setAttribute("codigoResultado", resultado[0]);
            raiz.setAttribute("codigoDescripcion", resultado[1]);
            raiz.setTextContent(resultado[2]);
            byte[] bytes = serializa(respuesta).getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            intercambio.sendResponseHeaders(200, bytes.length);
            OutputStream os = intercambio.getResponseBody();
            os.write(bytes);
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            intercambio.close();
        }
    }

    /**
     * @return codigoResultado, codigoDescripcion y el TimbreFiscalDigital (vacío si se rechaza)
     */
    String[] timbra(Map<String, String> parametros) throws Exception {
        Document cfdi;
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            cfdi = fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(parametros.get("xml"))));
        } catch (Exception e) {
            return new String[]{"301", "El documento no se puede leer: " + e.getMessage(), ""};
        }
        Element comprobante = cfdi.getDocumentElement();
        if (!CFDI.equals(comprobante.getNamespaceURI()) || !"Comprobante".equals(comprobante.getLocalName())
                || !"3.2".equals(comprobante.getAttribute("version"))) {
            return new String[]{"301", "El documento no es un cfdi:Comprobante version 3.2", ""};
        }
        for (String atributo : new String[]{"sello", "certificado", "noCertificado"}) {
            if (comprobante.getAttribute(atributo).isEmpty()) {
                return new String[]{"302", "Falta el atributo " + atributo, ""};
            }
        }
        NodeList emisores = comprobante.getElementsByTagNameNS(CFDI, "Emisor");
        String rfcEmisor = emisores.getLength() > 0 ? ((Element) emisores.item(0)).getAttribute("rfc") : "";
        if (!rfcEmisor.equals(parametros.get("suscriptorRFC"))) {
            return new String[]{"303", "El RFC del emisor " + rfcEmisor + " no corresponde al suscriptor " + parametros.get("suscriptorRFC"), ""};
        }
        // The certificate is only parsed and used to verify the sello. Unlike a real PAC, this
        // stub does not check that it was issued by SAT, that it is in force, that it belongs to
        // the Emisor RFC, or that it matches noCertificado.
        X509Certificate certificado = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(comprobante.getAttribute("certificado"))));
        Signature verificador = Signature.getInstance("SHA1withRSA");
        verificador.initVerify(certificado);
        verificador.update(transforma("cadenaoriginal_3_2.xslt", cfdi).getBytes(StandardCharsets.UTF_8));
        if (!verificador.verify(Base64.getMimeDecoder().decode(comprobante.getAttribute("sello")))) {
            return new String[]{"304", "El sello no corresponde a la cadena original", ""};
        }

        Document timbre = nuevoDocumento();
        Element tfd = timbre.createElementNS(TFD, "tfd:TimbreFiscalDigital");
        timbre.appendChild(tfd);
        tfd.setAttribute("version", "1.0");
        tfd.setAttribute("UUID", UUID.randomUUID().toString().toUpperCase());
        tfd.setAttribute("FechaTimbrado", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        tfd.setAttribute("selloCFD", comprobante.getAttribute("sello"));
        tfd.setAttribute("noCertificadoSAT", noCertificadoSAT);
        Signature firmador = Signature.getInstance("SHA1withRSA");
        firmador.initSign(llaves.getPrivate());
        firmador.update(transforma("cadenaoriginal_TFD_1_0.xslt", timbre).getBytes(StandardCharsets.UTF_8));
        tfd.setAttribute("selloSAT", Base64.getEncoder().encodeToString(firmador.sign()));
        return new String[]{"0", "Comprobante timbrado", serializa(timbre)};
    }

    private String transforma(String xslt, Document documento) throws Exception {
        Transformer transformador = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(carpetaXSLT, xslt)));
        StringWriter salida = new StringWriter();
        transformador.transform(new DOMSource(documento), new StreamResult(salida));
        return salida.toString();
    }

    private static Document nuevoDocumento() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    private static String serializa(Document documento) throws Exception {
        StringWriter salida = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(documento), new StreamResult(salida));
        return salida.toString();
    }
}
