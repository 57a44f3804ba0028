package com.galmefen.cassettesconfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Cassettes" type="{http://com.galmefen/cassettesconfig}Cassette" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cassettes"
})
@XmlRootElement(name = "CassettesConfiguration")
public class CassettesConfiguration {

    // The schema requires at least one Cassettes element, but an empty list still marshals without
    // complaint, so that rule only holds against schema validation.
    @XmlElement(name = "Cassettes", required = true)
    protected List<Cassette> cassettes;

    /**
     * Gets the value of the cassettes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cassettes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCassettes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Cassette }
     * 
     * 
     */
    public List<Cassette> getCassettes() {
        // The list is created lazily so the field can stay null until first use; the getter
        // therefore never returns null.
        if (cassettes == null) {
            cassettes = new ArrayList<Cassette>();
        }
        // Callers add and remove on this same list, because there is no setter.
        return this.cassettes;
    }

}
