package com.galmefen.cassettesconfig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.galmefen.cassettesconfig package. 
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

    private final static QName _CassetteMin_QNAME = new QName("http://com.galmefen/cassettesconfig", "Min");
    private final static QName _CassetteMax_QNAME = new QName("http://com.galmefen/cassettesconfig", "Max");
    private final static QName _CassetteId_QNAME = new QName("http://com.galmefen/cassettesconfig", "Id");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.galmefen.cassettesconfig
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CassettesConfiguration }
     * 
     */
    public CassettesConfiguration createCassettesConfiguration() {
        return new CassettesConfiguration();
    }

    /**
     * Create an instance of {@link Cassette }
     * 
     */
    public Cassette createCassette() {
        return new Cassette();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://com.galmefen/cassettesconfig", name = "Min", scope = Cassette.class)
    public JAXBElement<Integer> createCassetteMin(Integer value) {
        // The declared scope Cassette.class limits this Min element to use inside a Cassette.
        return new JAXBElement<Integer>(_CassetteMin_QNAME, Integer.class, Cassette.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://com.galmefen/cassettesconfig", name = "Max", scope = Cassette.class)
    public JAXBElement<Integer> createCassetteMax(Integer value) {
        // The declared scope Cassette.class limits this Max element to use inside a Cassette.
        return new JAXBElement<Integer>(_CassetteMax_QNAME, Integer.class, Cassette.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Integer }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "http://com.galmefen/cassettesconfig", name = "Id", scope = Cassette.class)
    public JAXBElement<Integer> createCassetteId(Integer value) {
        // The wrapper holds the Id element name, which is what the Cassette.id field expects.
        return new JAXBElement<Integer>(_CassetteId_QNAME, Integer.class, Cassette.class, value);
    }

}
