package mx.com.telnomex.kernel.gui;

import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

public class ModeloDatos extends AbstractTableModel {

	private String[] columnNames = {"Tipo de documento", "Serie", "Folio"};
	/**
	 * Starts with one row of three nulls.
	 */
	private String[][] datos = new String[1][3];
	
	public int getColumnCount() {
		// Column count comes from the column names, so datos may be left with no row.
		return this.columnNames.length;
	}

	public int getRowCount() {
		return this.datos.length;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		return this.datos[rowIndex][columnIndex];
	}
	
    @Override
	public void setValueAt(Object valor, int fila, int col) {
		this.datos[fila][col] = (String) valor;
        fireTableDataChanged();
	}

	public boolean isCellEditable(int fila, int col){
		return true;
	}
	
	@Override
	public String getColumnName(int col) {
		return this.columnNames[col];
	}
	
	public synchronized void setRow(String[] row){

		int N = this.datos.length;
		this.datos = Arrays.copyOf(this.datos, N+1);
		this.datos[N] = row;

		// Wakes one thread waiting on this model's monitor.
		notify();
		fireTableDataChanged();
	}
	
	public synchronized void removeRow(String[] row){

		int N = this.datos.length;
		int j = 0;
		// only the first matching row is dropped, equal duplicates stay
		boolean removed = false;

		// Room for every row; trimmed below to the rows kept, so a row that matches none leaves
		// datos as it was.
		String[][] nuevosDatos = new String[N][3];

		for(int i = 0; i < N; i++)
			if(removed || !Arrays.equals(this.datos[i], row)){
				nuevosDatos[j] = this.datos[i];
				j++;
			} else {
				removed = true;
			}

		this.datos = Arrays.copyOf(nuevosDatos, j);

        notify();
        fireTableDataChanged();
	}
}
