/*
 * Checks that identity and climate reads are refused before activation and after deactivation, and
 * that reset and quick activation leave the device able to handle plates.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ActivationTest extends DeviceTest {

    @Test
    void activatesReadsItsIdentityResetsAndDeactivates() throws Exception {
        assertEquals("E2", send("STX2ReadSerialNumber(1)"));
        assertEquals("E2", send("STX2ReadActualClimate(1)"));
        assertEquals("1;1", send("STX2Activate(1)"));
        // These match the values STXStandIn stores in DM109 and DM108 when it starts.
        assertEquals("4711", send("STX2ReadSerialNumber(1)"));
        assertEquals("8000", send("STX2ReadFWVersion(1)"));
        // STXStandIn sets flags 6500 to 6505 only when it handles ST 1801.
        assertEquals("1", send("STX2ReadBackStr(1,RD 6500)"));

        assertEquals("", send("STX2Reset(1)"));
        assertEquals("1", send("STX2QuickActivate(1)"));
        assertEquals("0", send("STX2IsOperationRunning(1)"));
        assertEquals("1", send("STX2LoadPlate(1,2,2)"));

        assertEquals("", send("STX2Deactivate(1)"));
        assertEquals("E2", send("STX2ReadActualClimate(1)"));
        assertEquals("1;1", send("STX2Activate(1)"));
    }
}
