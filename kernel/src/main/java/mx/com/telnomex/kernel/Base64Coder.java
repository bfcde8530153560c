package mx.com.telnomex.kernel;

import java.util.Arrays;
import java.util.Base64;

/**
 * Codifica en Base64, cortando el texto en lineas.
 */
public class Base64Coder {

	/**
	 * Lineas de 76 caracteres separadas por salto de linea.
	 */
	public static String encodeLines(byte[] in) {
		return encodeLines(in, 0, in.length, 76, "\n");
	}

	/**
	 * Codifica len bytes desde off, en lineas de lineLen caracteres unidas por lineSeparator.
	 */
	public static String encodeLines(byte[] in, int off, int len, int lineLen, String lineSeparator) {
		String codificado = Base64.getEncoder().encodeToString(Arrays.copyOfRange(in, off, off + len));
		StringBuilder retorno = new StringBuilder();
		for (int i = 0; i < codificado.length(); i += lineLen) {
			if (i > 0) {
				retorno.append(lineSeparator);
			}
			retorno.append(codificado, i, Math.min(codificado.length(), i + lineLen));
		}
		return retorno.toString();
	}
}
