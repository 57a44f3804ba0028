/**
 * Binds this package's XML elements to one namespace, with elements qualified.
 */
@XmlSchema(namespace = "http://com.galmefen/cassettesconfig", elementFormDefault = XmlNsForm.QUALIFIED)
package com.galmefen.cassettesconfig;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
