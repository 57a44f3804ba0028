package com.galmefen.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * <complexType>
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="ParameterGroup" type="ParameterGroup" maxOccurs="unbounded"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "parameterGroup"
})
@XmlRootElement(name = "Parameters")
public class Parameters {

    // The schema requires at least one group, but unmarshalling leaves this null if none are
    // present.
    @XmlElement(name = "ParameterGroup", required = true)
    protected List<ParameterGroup> parameterGroup;

    /**
     * Gets the value of the parameterGroup property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the parameterGroup property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getParameterGroup().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ParameterGroup }
     *
     *
     */
    public List<ParameterGroup> getParameterGroup() {
        // A missing list is created on first read, so callers get an empty list rather than null.
        if (parameterGroup == null) {
            parameterGroup = new ArrayList<ParameterGroup>();
        }
        // Returns the stored list itself; changes by the caller become part of the root element.
        return this.parameterGroup;
    }

}
