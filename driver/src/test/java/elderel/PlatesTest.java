/*
 * Loads, unloads and moves plates between slots, the transfer station and the shovel, checking
 * presence and detectors after each step.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PlatesTest extends DeviceTest {

    @Test
    void loadsUnloadsAndMovesPlatesBetweenSlotsTransferStationAndShovel() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("1", send("STX2LoadPlate(1,2,3)"));
        assertEquals("1", send("STX2ServiceReadPresence(1,2,3)"));
        // Unloading 1/2 brings P0001 to the station, which the load just emptied.
        assertEquals("1", send("STX2UnloadPlate(1,1,2)"));
        assertEquals("0", send("STX2ServiceReadPresence(1,1,2)"));
        assertEquals("1", send("STX2ReadXferStationDetector1(1)"));

        // slot 2/3 to the shovel, the shovel to slot 3/1, and on to slot 1/5
        assertEquals("1", send("STX2ServiceMovePlate(1,2,2,3,0,0,1,3,0,0,0,0)"));
        assertEquals("1", send("STX2ReadShovelDetector(1)"));
        assertEquals("1", send("STX2ServiceMovePlate(1,3,0,0,0,0,1,2,3,1,0,0)"));
        // Code 2 with cassette and level on both sides moves a plate from slot to slot.
        assertEquals("1", send("STX2ServiceMovePlate(1,2,3,1,0,0,1,2,1,5,0,0)"));
        assertEquals("0", send("STX2ServiceReadPresence(1,3,1)"));
        assertEquals("1", send("STX2ServiceReadPresence(1,1,5)"));
        // the transfer station to the shovel and back, then into slot 3/4 and out again
        assertEquals("1", send("STX2ServiceMovePlate(1,1,0,0,0,0,1,3,0,0,0,0)"));
        assertEquals("0", send("STX2ReadXferStationDetector1(1)"));
        assertEquals("1", send("STX2ServiceMovePlate(1,3,0,0,0,0,1,1,0,0,0,0)"));
        // STXStandIn moves a plate only if the source holds one and the target is empty; otherwise
        // the device is left in error.
        assertEquals("1", send("STX2ServiceMovePlate(1,1,0,0,0,0,1,2,3,4,0,0)"));
        assertEquals("1", send("STX2ServiceReadPresence(1,3,4)"));
        assertEquals("1", send("STX2ServiceMovePlate(1,2,3,4,0,0,1,1,0,0,0,0)"));
        assertEquals("1", send("STX2ReadXferStationDetector1(1)"));
    }
}
