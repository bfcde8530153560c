/*
 * Tests the connector's poller against the installation that Instalacion builds. One shared
 * ConnPoleo, initialized once, turns sample layouts into CFDI beans, and its non-public validaBean
 * method is reached by reflection. Each test edits the sample layout line by line through
 * Instalacion.layout, writes it to a temp file and parses it, so the expected values come from the
 * sample layouts and from the two loaded databases. One test briefly renames conf.properties and
 * has to put it back, because the installation is shared by every test class in the JVM.
 */
package mx.com.galnoza.mexico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import mx.com.galnoza.stubs.CargaDatos;
import mx.com.telnomex.kernel.bean.BEmpresa;
import mx.com.telnomex.kernel.bean.BFolios;
import mx.com.telnomex.kernel.bean.BeanCFDI;
import mx.com.telnomex.kernel.bean.BeanComprobante;
import mx.com.telnomex.kernel.bean.BeanComprobanteConcepto;
import mx.com.telnomex.kernel.bean.BeanComprobanteEmisorExpedidoEn;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ConnPoleo: carga de las empresas, lectura de layouts y validación antes de timbrar.
 */
public class ConnPoleoTest {

    /**
     * Built once in prepara through Instalacion.poleador, which already calls init. Every test in
     * this class parses with this same instance.
     */
    private static ConnPoleo poleador;

    @BeforeClass
    public static void prepara() throws Exception {
        // Must run first: it creates the temporary home and rewrites conf.properties, which init
        // reads.
        Instalacion.prepara();
        poleador = Instalacion.poleador();
    }

    /**
     * Takes the company's sample layout, replaces each "label;value" line given in cambios, writes
     * the result to a temp file and parses it. For example, bean("ahmsa", "R.F.C.;X") gives the
     * sample with only its RFC line changed.
     */
    private static BeanCFDI bean(String empresa, String... cambios) throws Exception {
        return poleador.creaBeanCFDI(Instalacion.archivo(Instalacion.layout(empresa, cambios)).getPath());
    }

    /**
     * getDeclaredMethod plus setAccessible is needed because validaBean is not public. An
     * exception thrown inside it reaches the test wrapped in InvocationTargetException.
     */
    private static boolean valida(BeanCFDI bean) throws Exception {
        Method validaBean = ConnPoleo.class.getDeclaredMethod("validaBean", BeanCFDI.class);
        validaBean.setAccessible(true);
        return (Boolean) validaBean.invoke(poleador, bean);
    }

    @Test
    public void initCargaAmbasEmpresasDeSusBases() throws Exception {
        BEmpresa ahmsa = bean("ahmsa").getEmpresa();
        // CargaDatos.carga loaded the two bases with 1 and 2 as its last argument, and the
        // emitters are expected back with csc 1 and 2.
        assertEquals(1, ahmsa.getEmisor().getCsc());
        assertEquals("AHM940113AA1", ahmsa.getEmisor().getRfc());
        assertEquals("MONCLOVA", ahmsa.getEmisor().getMunicipio());
        assertEquals(CargaDatos.CONTRASENA_CSD, ahmsa.getCertificado().getPass());
        // The certificate must equal the /csd/prueba.cer resource byte for byte.
        assertArrayEquals(CargaDatos.class.getResourceAsStream("/csd/prueba.cer").readAllBytes(), ahmsa.getCertificado().getCertificado());
        assertEquals("127.0.0.1", ahmsa.getPropiedades().getProperty("smtp.host"));
        assertEquals("facturacion@ahmsa_cfdi.com.mx", ahmsa.getPropiedades().getProperty("smtp.cuenta"));
        assertEquals("AHM940113AA1", ahmsa.getPropiedades().getProperty("timbrado.suscriptorRFC"));
        assertEquals("nasa_cfdi", ahmsa.getPropiedades().getProperty("nasa.bd.base"));
        // Each company has two folio ranges in its base; index 0 here and index 1 for the second
        // company are checked.
        assertEquals(2, ahmsa.getRangosSeriesFolios().size());
        assertEquals("FPP", ahmsa.getRangosSeriesFolios().get(0).getSerie());

        BEmpresa nasa = bean("nasa").getEmpresa();
        assertEquals(2, nasa.getEmisor().getCsc());
        assertEquals("NAS900101BB2", nasa.getEmisor().getRfc());
        assertEquals("facturacion@nasa_cfdi.com.mx", nasa.getPropiedades().getProperty("smtp.cuenta"));
        BFolios ncraa = nasa.getRangosSeriesFolios().get(1);
        assertEquals("NCRAA", ncraa.getSerie());
        assertEquals(5, ncraa.getTipocfd());
        assertEquals("SANTA CATARINA", ncraa.getE_municipio());
    }

    @Test
    public void initSinConfPropertiesFalla() throws Exception {
        // The file is renamed rather than deleted, so the finally block can restore it for the
        // tests that run after this one.
        File conf = new File(Instalacion.carpeta, "conf.properties");
        File aparte = new File(Instalacion.carpeta, "conf.aparte");
        assertTrue(conf.renameTo(aparte));
        try {
            // A fresh ConnPoleo is used so the shared poleador is not disturbed. Any Exception
            // from init counts as the expected failure.
            new ConnPoleo().init();
            fail("init debió fallar sin conf.properties");
        } catch (Exception esperada) {
        } finally {
            // If this rename fails, every later init in the JVM would lack its configuration, so
            // the failure is asserted.
            assertTrue(aparte.renameTo(conf));
        }
    }

    @Test
    public void unLayoutSeVuelveElCFDIQueDescribe() throws Exception {
        BeanCFDI ahmsa = bean("ahmsa");
        BeanComprobante comprobante = ahmsa.getBeanComprobante();
        assertEquals("FPP", comprobante.getSerie());
        assertEquals("123", comprobante.getFolio());
        assertEquals("ingreso", comprobante.getTipoDeComprobante());
        assertEquals("2026-12-01T10:15:00", comprobante.getFecha());
        assertEquals("Monclova, Coahuila", comprobante.getLugarExpedicion());
        assertEquals("IJD840224QD2", comprobante.getBeanComprobanteReceptor().getRfc());
        assertEquals("CLIENTE JOHN DEERE DE PRUEBA", comprobante.getBeanComprobanteReceptor().getNombre());
        assertEquals("SANTA CATARINA", comprobante.getBeanComprobanteReceptor().getDomicilio().getLocalidad());
        assertEquals(2, comprobante.getBeanConceptos().size());
        BeanComprobanteConcepto primero = comprobante.getBeanConceptos().get(0);
        assertEquals(2.5, primero.getCantidad(), 0);
        assertEquals("TON", primero.getUnidad());
        assertEquals("LAM-001", primero.getNoIdentificacion());
        assertEquals("LÁMINA ROLADA EN CALIENTE", primero.getDescripcion());
        // 6000 over a quantity of 2.5 means a unit price of 2400.
        assertEquals(6000, primero.getImporte(), 0);
        assertEquals("PO-778", ((ComplementoDetalle) primero.getConceptoComplementario()).getPedidoDelCliente());
        assertEquals("PZA", comprobante.getBeanConceptos().get(1).getUnidad());
        assertEquals("IVA", comprobante.getImpuestos().getTraslados().get(0).getImpuesto());
        assertEquals(16, comprobante.getImpuestos().getTraslados().get(0).getTasa(), 0);
        // These figures agree with each other: the total 11600 minus the 1600 of tax leaves 10000,
        // and 16% of 10000 is 1600.
        assertEquals(1600, comprobante.getImpuestos().getTotalImpuestosTrasladados(), 0);
        // With no withholdings in the layout the list is null, not empty.
        assertNull(comprobante.getImpuestos().getRetenciones());
        assertEquals(11600, comprobante.getTotal(), 0);
        ComplementoEncabezado encabezado = (ComplementoEncabezado) comprobante.getBeanDatosComplementarios();
        assertEquals("AHM-0000123", encabezado.getFolioERP());
        assertEquals("JUAN PÉREZ", encabezado.getContacto());

        BeanComprobante nasa = bean("nasa").getBeanComprobante();
        assertEquals("egreso", nasa.getTipoDeComprobante());
        assertEquals("CARRETERA A SALTILLO KM 5", nasa.getBeanComprobanteEmisor().getExpedidoEn().getCalle());
        // The detail complement keeps piezas as the text "1.5", whereas cantidad is a double.
        assertEquals("1.5", ((ComplementoDetalle) nasa.getBeanConceptos().get(0).getConceptoComplementario()).getPiezas());
        // A layout without an identification line leaves noIdentificacion null.
        assertNull(nasa.getBeanConceptos().get(0).getNoIdentificacion());
    }

    @Test
    public void validaBeanRechazaDuplicadosYRfcInvalidoYTomaElExpedidoEn() throws Exception {
        // The row is inserted over its own JDBC connection because Instalacion.consulta only runs
        // queries. Its cve_cotizacion is the same value that the next layout puts on its FOLIO ERP
        // line, so validaBean finds it as a duplicate.
        Connection con = DriverManager.getConnection("jdbc:sqlserver://127.0.0.1;databaseName=ahmsa_cfdi", "conector", "conector123");
        PreparedStatement sentencia = con.prepareStatement("insert into cot_registros (cve_cotizacion, serie, folio) values (?, ?, ?)");
        sentencia.setString(1, "AHM-DUPLICADO");
        sentencia.setString(2, "FPP");
        sentencia.setInt(3, 1);
        sentencia.executeUpdate();
        con.close();
        BeanCFDI duplicado = bean("ahmsa", "FOLIO ERP;AHM-DUPLICADO");
        // The session count is read before and after validation. Each count query opens its own
        // session in the same way, so any difference comes from a connection that validaBean left
        // open.
        String sesiones = Instalacion.consulta("ahmsa", "select count(*) from information_schema.sessions");
        assertFalse(valida(duplicado));
        assertEquals("la búsqueda de duplicados cierra su conexión", sesiones,
                Instalacion.consulta("ahmsa", "select count(*) from information_schema.sessions"));
        assertEquals("El documento AHM-DUPLICADO de la empresa AHMSA se intentó duplicar", duplicado.getLog());

        BeanCFDI rfcInvalido = bean("ahmsa", "R.F.C.;IJD-840224");
        assertFalse(valida(rfcInvalido));
        // Only the end of the log is checked, and the log itself is the assertion message if it
        // fails.
        assertTrue(rfcInvalido.getLog(), rfcInvalido.getLog().endsWith("tiene un RFC incorrecto: IJD-840224"));

        BeanCFDI correcto = bean("ahmsa");
        // Validating the unchanged sample fills expedidoEn from the company data: street,
        // municipality, state and country.
        assertTrue(valida(correcto));
        BeanComprobanteEmisorExpedidoEn expedidoEn = correcto.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn();
        assertEquals("AV. HARDY 1", expedidoEn.getCalle());
        assertEquals("MONCLOVA", expedidoEn.getMunicipio());
        assertEquals("COAHUILA", expedidoEn.getEstado());
        assertEquals("MEXICO", expedidoEn.getPais());

        // A four-field pipe-separated Expedido en value still validates, leaves the municipality
        // null and still yields the country MEXICO.
        BeanCFDI sinArrobas = bean("ahmsa", "Expedido en;0001|PLANTA 1|AV. HARDY 1|MONCLOVA");
        assertTrue(valida(sinArrobas));
        expedidoEn = sinArrobas.getBeanComprobante().getBeanComprobanteEmisor().getExpedidoEn();
        assertNull(expedidoEn.getMunicipio());
        assertEquals("MEXICO", expedidoEn.getPais());
    }
}
