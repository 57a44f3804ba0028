package com.galmefen.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ParameterGroup complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 *
 * <pre>
 * <complexType name="ParameterGroup">
 *   <complexContent>
 *     <restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       <sequence>
 *         <element name="Name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         <element name="Parameter" type="Parameter" maxOccurs="unbounded" minOccurs="0"/>
 *         <element name="ParameterGroup" type="ParameterGroup" maxOccurs="unbounded" minOccurs="0"/>
 *       </sequence>
 *     </restriction>
 *   </complexContent>
 * </complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ParameterGroup", propOrder = {
    "name",
    "parameter",
    "parameterGroup"
})
public class ParameterGroup {

    // required marks the element as mandatory in the schema, but unmarshalling does not enforce
    // it, so name can still be null.
    @XmlElement(name = "Name", required = true)
    protected String name;
    // Field access binds directly to this list; it stays null when the XML has no Parameter
    // elements.
    @XmlElement(name = "Parameter")
    protected List<Parameter> parameter;
    // Groups can nest to any depth through this self-typed list; it is null when no child groups
    // are present.
    @XmlElement(name = "ParameterGroup")
    protected List<ParameterGroup> parameterGroup;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
        // Returns null when no Name element was set or read.
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the parameter property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the parameter property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     * getParameter().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Parameter }
     *
     *
     */
    public List<Parameter> getParameter() {
        // A missing list is created on first read, so callers never get null and can add to the
        // result directly.
        if (parameter == null) {
            parameter = new ArrayList<Parameter>();
        }
        // Returns the stored list itself; changes by the caller appear when the object is written
        // out.
        return this.parameter;
    }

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
        // A missing list is created on first read, so callers never get null.
        if (parameterGroup == null) {
            parameterGroup = new ArrayList<ParameterGroup>();
        }
        // Returns the stored list itself; adding to it adds nested groups to this group.
        return this.parameterGroup;
    }

}
