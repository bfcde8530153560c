package mx.com.telnomex.kernel;

import java.util.regex.Pattern;

import mx.com.telnomex.kernel.bean.BeanCFDI;

/**
 * Esta clase permite realizar validaciones sobre el request
 *
 */
class Validador {
	
	/**
	 * Encargado de resolver si se procesar o no el request
	 * @param request
	 * @return true si el request es  
	 * correcto, false en caso contrario
	 */
	boolean validaRequest(BeanCFDI request) {

		boolean retorno = true;

		// A null comprobante, receptor or RFC throws here rather than returning false. A valid RFC
		// is 3–4 letters, six digits and three alphanumerics, so 12 or 13 characters.
		String rfc = request.getBeanComprobante().getBeanComprobanteReceptor().getRfc();
		// Valida el formato del RFC del receptor
		if(!Pattern.matches("^[A-Za-z&Ññ]{3,4}[0-9]{6}" + "[A-Za-z0-9Ññ]{3}$", rfc)){
			// The message is added to the log the request already carries; it does not replace it.
			String err=request.getLog() + "El RFC " + rfc +" es inválido. ";
			request.setLog(err);	
			retorno = false;
		}
		return retorno;
	}

}
