package com.galmefen.config;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.galmefen.config package.
 */

@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: com.galmefen.config
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Parameters }
     *
     * @return a new Parameters instance
     */
    public Parameters createParameters() {
        // JAXB finds this class through @XmlRegistry and uses these methods to create instances
        // while unmarshalling.
        return new Parameters();
    }

    /**
     * Create an instance of {@link ParameterGroup }
     *
     * @return a new ParameterGroup instance
     */
    public ParameterGroup createParameterGroup() {
        // Each call returns a new, empty group whose lists are created only when first read.
        return new ParameterGroup();
    }

    /**
     * Create an instance of {@link Parameter }
     *
     * @return a new Parameter instance
     */
    public Parameter createParameter() {
        // Returns a new Parameter with no values set.
        return new Parameter();
    }

}
