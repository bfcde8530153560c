package mx.com.telnomex.kernel.bean;

/**
 * Certificado de sello digital de una empresa: el certificado y la llave privada (PKCS#8 cifrada) en DER, con su contraseña.
 */
public class BCertificado {
	private byte[] certificado;
	private byte[] llave;
	private String pass;
	private int id;
	private int cscemisor;

	public byte[] getCertificado() {
		return certificado;
	}
	public void setCertificado(byte[] certificado) {
		this.certificado = certificado;
	}

	public byte[] getLlave() {
		return llave;
	}
	public void setLlave(byte[] llave) {
		this.llave = llave;
	}

	public String getPass() {
		return pass;
	}
	public void setPass(String pass) {
		this.pass = pass;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCscemisor(int cscemisor) {
		this.cscemisor = cscemisor;
	}
}
