/*
 * Checks that opening a port fails with error code -8 when the serial library path given to
 * GalmefenSerial cannot be loaded.
 */
package com.galmefen.serial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.galmefen.utils.STXException;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;

class GalmefenSerialTest {

    @Test
    void refusesToOpenAPortWhenItsLibraryDoesNotLoad() {
        GalmefenSerial serial = new GalmefenSerial(9600, LogManager.getLogger(GalmefenSerialTest.class), "/nonexistent/libserial.so");
        STXException E = assertThrows(STXException.class, () -> serial.OpenPort("COM1"));
        assertEquals(-8, E.getErrorCode());
    }
}
