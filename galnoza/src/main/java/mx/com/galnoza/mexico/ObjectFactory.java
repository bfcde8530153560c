package mx.com.galnoza.mexico;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the mx.com.galnoza.mexico package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: mx.com.galnoza.mexico
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Configuration }
     * 
     */
    public Configuration createConfiguration() {
        // Each factory method returns a new, empty instance. JAXB finds these through @XmlRegistry
        // when it builds objects from XML, and callers fill in the fields.
        return new Configuration();
    }

    /**
     * Create an instance of {@link Connections }
     * 
     */
    public Configuration.Connections createConfigurationConnections() {
        return new Configuration.Connections();
    }

    /**
     * Create an instance of {@link Server }
     * 
     */
    public Configuration.Connections.Server createConfigurationConnectionsServer() {
        // Server is nested inside Connections, which is nested inside Configuration, so it is
        // reached through both outer class names.
        return new Configuration.Connections.Server();
    }

}
