/*
 * Reads the error, door, swap, detector and status values on a fresh device, then again after a
 * plate moves to the shovel.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StatusTest extends DeviceTest {

    @Test
    void reportsFlagsDetectorsAndTheStatusWord() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("0", send("STX2IsOperationRunning(1)"));
        assertEquals("0", send("STX2ReadErrorCode(1)"));
        assertEquals("0,0,0,,", send("STX2GetErrorStatus(1)"));
        assertEquals("1", send("STX2ReadUserDoorFlag(1)"));
        assertEquals("1", send("STX2IsSwapAtHome(1)"));
        assertEquals("1", send("STX2ReadXferStationDetector2(1)"));
        // ready, initialised, door, second and first transfer station
        assertEquals("37388", send("STX2GetSysStatus(1)"));
        assertEquals("1", send("STX2ReadXferStationDetector1(1)"));
        assertEquals("0", send("STX2ReadShovelDetector(1)"));

        assertEquals("1", send("STX2ServiceMovePlate(1,1,0,0,0,0,1,3,0,0,0,0)"));
        // The move takes away 4 and adds 2: 37388 − 4 + 2 = 37386, as the detectors then show the
        // first station empty and the shovel full.
        assertEquals("37386", send("STX2GetSysStatus(1)"));
        assertEquals("0", send("STX2ReadXferStationDetector1(1)"));
        assertEquals("1", send("STX2ReadShovelDetector(1)"));
    }
}
