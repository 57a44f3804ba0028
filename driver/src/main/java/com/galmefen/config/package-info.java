/**
 * Places this package's XML elements in the conffile namespace, qualified.
 */
@XmlSchema(namespace = "http://xml.galmefen.com/schema/conffile", elementFormDefault = XmlNsForm.QUALIFIED)
package com.galmefen.config;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
