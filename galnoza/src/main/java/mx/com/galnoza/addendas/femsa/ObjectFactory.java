/*
 * Lets JAXB discover the root class and its nested block, and creates empty instances of each on
 * request.
 */
package mx.com.galnoza.addendas.femsa;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    
    public ObjectFactory() {
    }

    
    public Documento createDocumento() {
        return new Documento();
    }

    
    public Documento.FacturaFemsa createDocumentoFacturaFemsa() {
        return new Documento.FacturaFemsa();
    }

}
