/*
 * Checks the destination, light, transfer-height and beeper commands, a soft reset, and text
 * passed straight to the device.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class OtherCommandsTest extends DeviceTest {

    @Test
    void setsDestinationLightHeightAndBeeperAndPassesRawCommands() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("1", send("STX2GTXSetDestination(1,1)"));
        assertEquals("1", send("STX2GTXGetDestination(1)"));
        assertEquals("1", send("STX2GTXSetDestination(1,0)"));
        assertEquals("0", send("STX2GTXGetDestination(1)"));
        // Only destinations 0 and 1 are accepted; 2 gives E3.
        assertEquals("E3", send("STX2GTXSetDestination(1,2)"));
        assertEquals("1", send("STX2GTXGetFromTransferStation(1)"));
        assertEquals("1", send("STX2GTXSetToTransferStation(1)"));

        assertEquals("1", send("STX2SetLightSource(1,7)"));
        assertEquals("7", send("STX2GetLightSource(1)"));
        // The height for station 2 is found in DM24, while station 3 gives E3.
        assertEquals("1", send("STX2SetxFerHeight(1,2,150)"));
        assertEquals("150", send("STX2ReadBackStr(1,RD DM24)"));
        assertEquals("E3", send("STX2SetxFerHeight(1,3,150)"));

        assertEquals("", send("STX2BeeperOn(1)"));
        assertEquals("1", send("STX2ReadBackStr(1,RD 1702)"));
        assertEquals("", send("STX2BeeperOff(1)"));
        assertEquals("0", send("STX2ReadBackStr(1,RD 1702)"));
        assertEquals("", send("STX2SoftReset(1)"));
        assertEquals("1", send("STX2ReadBackStr(1,RD 1800)"));
        // 3 is the cassette count STXStandIn keeps in DM29.
        assertEquals("3", send("STX2ReadBackStr(1,RD DM29)"));
        // STXStandIn replies E1 to any verb it does not know, and the reply comes back unchanged.
        assertEquals("E1", send("STX2ReadBackStr(1,FLY)"));
    }
}
