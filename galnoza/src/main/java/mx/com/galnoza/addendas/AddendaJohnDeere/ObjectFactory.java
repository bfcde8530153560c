/*
 * Gives JAXB a registry from which to discover and create the addenda class.
 */
package mx.com.galnoza.addendas.AddendaJohnDeere;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    
    public ObjectFactory() {
    }

    
    public AddendaJohnDeere createAddendaJohnDeere() {
        return new AddendaJohnDeere();
    }

}
