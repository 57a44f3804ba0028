package com.galmefen.cassettesconfig;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for Cassette complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="Cassette">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://com.galmefen/cassettesconfig}Id" minOccurs="0"/>
 *         &lt;element ref="{http://com.galmefen/cassettesconfig}Min" minOccurs="0"/>
 *         &lt;element ref="{http://com.galmefen/cassettesconfig}Max" minOccurs="0"/>
 *         &lt;element name="Z-Pitch" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="Levels" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Cassette", propOrder = {
    "id",
    "min",
    "max",
    "zPitch",
    "levels"
})
public class Cassette {

    // Id, Min and Max are wrapped in JAXBElement so an absent element (null field) can be told
    // apart from a present one; the schema marks all three minOccurs="0".
    @XmlElementRef(name = "Id", namespace = "http://com.galmefen/cassettesconfig", type = JAXBElement.class, required = false)
    protected JAXBElement<Integer> id;
    @XmlElementRef(name = "Min", namespace = "http://com.galmefen/cassettesconfig", type = JAXBElement.class, required = false)
    protected JAXBElement<Integer> min;
    @XmlElementRef(name = "Max", namespace = "http://com.galmefen/cassettesconfig", type = JAXBElement.class, required = false)
    protected JAXBElement<Integer> max;
    // Z-Pitch and Levels are required ints, so an unset value marshals as 0 instead of being left
    // out.
    @XmlElement(name = "Z-Pitch")
    protected int zPitch;
    @XmlElement(name = "Levels")
    protected int levels;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getId() {
        // Returns null when the Id element was absent from the document; callers must check before
        // calling getValue().
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setId(JAXBElement<Integer> value) {
        // Build the value through ObjectFactory.createCassetteId so it carries the Id element
        // name; passing null drops the element on marshal.
        this.id = value;
    }

    /**
     * Gets the value of the min property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getMin() {
        // Null when Min was absent from the document.
        return min;
    }

    /**
     * Sets the value of the min property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setMin(JAXBElement<Integer> value) {
        // Use ObjectFactory.createCassetteMin to build the wrapper; null omits the element.
        this.min = value;
    }

    /**
     * Gets the value of the max property.
     * 
     * @return
     *     possible object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public JAXBElement<Integer> getMax() {
        // Null when Max was absent from the document.
        return max;
    }

    /**
     * Sets the value of the max property.
     * 
     * @param value
     *     allowed object is
     *     {@link JAXBElement }{@code <}{@link Integer }{@code >}
     *     
     */
    public void setMax(JAXBElement<Integer> value) {
        // Use ObjectFactory.createCassetteMax to build the wrapper; null omits the element.
        this.max = value;
    }

    /**
     * Gets the value of the zPitch property.
     * 
     */
    public int getZPitch() {
        // Maps the element named "Z-Pitch"; the hyphen is why the name is given explicitly in the
        // annotation.
        return zPitch;
    }

    /**
     * Sets the value of the zPitch property.
     * 
     */
    public void setZPitch(int value) {
        this.zPitch = value;
    }

    /**
     * Gets the value of the levels property.
     * 
     */
    public int getLevels() {
        return levels;
    }

    /**
     * Sets the value of the levels property.
     * 
     */
    public void setLevels(int value) {
        this.levels = value;
    }

}
