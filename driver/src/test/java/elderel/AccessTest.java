/*
 * Checks lock, access, gate and manual-access commands over the connection DeviceTest opens. After
 * each command it reads device memory back with STX2ReadBackStr to see which flag or register the
 * command left. Plates moved for a step are moved back afterwards.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Each test leaves the plates where it found them. */
class AccessTest extends DeviceTest {

    @Test
    void locksAndGivesManualAndGateAccess() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        // locked with no plate on the shovel
        assertEquals("0", send("STX2Lock(1)"));
        // STXStandIn answers RD with the stored value, or 0 for an address never written, so flag
        // 1701 reads 1 after the lock and 0 after the unlock.
        assertEquals("1", send("STX2ReadBackStr(1,RD 1701)"));
        assertEquals("", send("STX2Unlock(1)"));
        assertEquals("0", send("STX2ReadBackStr(1,RD 1701)"));
        assertEquals("", send("STX2AbandonAccess(1)"));
        assertEquals("", send("STX2ContinueAccess(1)"));
        assertEquals("1", send("STX2ReadBackStr(1,RD 1902)"));

        assertEquals("1", send("STX2WaitBehindGate(1)"));
        // a service get and set while it waits behind the gate
        assertEquals("1", send("STX2ServiceMovePlate(1,1,0,0,0,0,1,3,0,0,0,0)"));
        assertEquals("1", send("STX2ServiceMovePlate(1,3,0,0,0,0,1,1,0,0,0,0)"));
        assertEquals("0", send("STX2ReadShovelDetector(1)"));
        assertEquals("1", send("STX2ReadXferStationDetector1(1)"));
        assertEquals("1", send("STX2ContinueGateAccess(1)"));
        assertEquals("0", send("STX2ReadBackStr(1,RD 1601)"));

        // Mode 4 is refused with -2, while mode 2 is accepted and is then found in DM0.
        assertEquals("-2", send("STX2ManualAccess(1,4)"));
        assertEquals("1", send("STX2ManualAccess(1,2)"));
        assertEquals("2", send("STX2ReadBackStr(1,RD DM0)"));
        assertEquals("0", send("STX2IsOperationRunning(1)"));
        assertEquals("1", send("STX2LoadPlate(1,3,2)"));
        assertEquals("1", send("STX2UnloadPlate(1,3,2)"));
    }

    @Test
    void getCassetteExportsTheSlotAtHandAndSetCassetteImportsIt() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("1", send("STX2ServiceMovePlate(1,1,0,0,0,0,1,3,0,0,0,0)"));
        assertEquals("1", send("STX2ServiceReadPresence(1,2,1)"));
        // GetCassette empties slot 2/1, the slot the presence read addressed, onto the transfer
        // station that the move to the shovel left empty.
        assertEquals("1", send("STX2GetCassette(1,2)"));
        assertEquals("0", send("STX2ServiceReadPresence(1,2,1)"));
        assertEquals("1", send("STX2ReadXferStationDetector1(1)"));
        // Cassette 3 is refused with -7, and cassette 2 takes P0002 back into slot 2/1.
        assertEquals("-7", send("STX2SetCassette(1,3)"));
        assertEquals("1", send("STX2SetCassette(1,2)"));
        assertEquals("1", send("STX2ServiceReadPresence(1,2,1)"));
        assertEquals("1", send("STX2ServiceMovePlate(1,3,0,0,0,0,1,1,0,0,0,0)"));
    }
}
