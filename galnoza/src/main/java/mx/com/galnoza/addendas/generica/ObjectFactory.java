package mx.com.galnoza.addendas.generica;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB finds this registry when a context is built from the package name. Each create method
 * returns a new instance with every field null.
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: mx.com.galnoza.addendas.generica
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link AddendaGenAHM }
     * 
     */
    public AddendaGenAHM createAddendaGenAHM() {
        return new AddendaGenAHM();
    }

    /**
     * Create an instance of {@link AddendaGenAHM.Generales }
     * 
     */
    public AddendaGenAHM.Generales createAddendaGenAHMGenerales() {
        return new AddendaGenAHM.Generales();
    }

}
