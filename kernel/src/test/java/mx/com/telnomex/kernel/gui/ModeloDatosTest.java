/*
 * Checks that removing a row that matches none changes nothing, and that removing every remaining
 * row empties the table but keeps its three columns.
 */
package mx.com.telnomex.kernel.gui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * ModeloDatos: quitar renglones de la tabla de documentos.
 */
public class ModeloDatosTest {

	@Test
	public void quitarUnRenglonQueNoEstaLoDejaTodoYQuitarElUltimoDejaLaTablaVacia() {
		ModeloDatos modelo = new ModeloDatos();
		modelo.setRow(new String[]{"Factura", "FPP", "1"});
		modelo.removeRow(new String[]{"Factura", "FPP", "2"});
		// A count of 2 after a single setRow shows the model holds another row besides it, with
		// the added one at index 1.
		assertEquals(2, modelo.getRowCount());
		assertEquals("1", modelo.getValueAt(1, 2));

		modelo.removeRow(new String[3]);
		modelo.removeRow(new String[]{"Factura", "FPP", "1"});
		assertEquals(0, modelo.getRowCount());
		assertEquals(3, modelo.getColumnCount());
	}
}
