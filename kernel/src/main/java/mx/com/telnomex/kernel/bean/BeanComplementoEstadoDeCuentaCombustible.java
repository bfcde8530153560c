/*
 * Holds a fuel account-statement complement: the list of conceptos plus Total, SubTotal,
 * NumeroDeCuenta and TipoOperacion. It implements InterfaceComplemento, so BeanComprobante can
 * hold it in its complement field.
 */
package mx.com.telnomex.kernel.bean;

import java.util.ArrayList;

import mx.com.telnomex.kernel.InterfaceComplemento;

import org.jdom.Element;

public class BeanComplementoEstadoDeCuentaCombustible implements InterfaceComplemento {

	private ArrayList<BeanConceptoEstadoDeCuentaCombustible> conceptos;

	//ESTOS CAMPOS ESTAN DENTRO DEL SOLO ELEMENTO DE ESTADO DE CUENTA
	private double Total;
	private double SubTotal;
	private String NumeroDeCuenta;
	private String TipoOperacion;

	/**
	 * Stores the list under conceptos, which getConceptosEDC returns. The list reference is kept,
	 * not copied.
	 */
	public void setPartidas(ArrayList<BeanConceptoEstadoDeCuentaCombustible> conceptosEDC) {
		this.conceptos = conceptosEDC;
	}

	/**
	 * The argument named tarjeta is stored as TipoOperacion and read back through
	 * getTipoOperacion.
	 */
	public void setTipoOperacion (String tarjeta) {
		this.TipoOperacion = tarjeta;
	}

	public void setNumeroDeCuenta (String numerodecuenta) {
		this.NumeroDeCuenta = numerodecuenta;
	}

	public void setSubTotal (double subTotal) {
		this.SubTotal = subTotal;
	}

	public void setTotal (double total) {
		this.Total = total;
	}

	public ArrayList<BeanConceptoEstadoDeCuentaCombustible> getConceptosEDC() {
		return conceptos;
	}

	public double getTotal(){
		return Total;
	}

	public double getSubTotal(){
		return SubTotal;
	}

	public String getNumeroDeCuenta(){
		return NumeroDeCuenta;
	}

	public String getTipoOperacion(){
		return TipoOperacion;
	}

	@Override
	public Element getElementContent() {
		return null;
	}

}
