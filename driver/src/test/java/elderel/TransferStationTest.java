/*
 * Turns the swap in and out and drives gate, transfer and slide commands, reading back the flag
 * each one leaves.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TransferStationTest extends DeviceTest {

    @Test
    void turnsSwapsGatesAndSlidesTheTransferStation() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("1", send("STX2SwapIn(1)"));
        // STXStandIn sets flag 101 to 0 on ST 1912 and to 1 again on RS 1912, and it starts at 1.
        assertEquals("0", send("STX2IsSwapAtHome(1)"));
        assertEquals("1", send("STX2SwapOut(1)"));
        assertEquals("1", send("STX2IsSwapAtHome(1)"));

        assertEquals("1", send("STX2SwapXfer(1)"));
        assertEquals("1", send("STX2ReadBackStr(1,RD 1607)"));
        assertEquals("1", send("STX2ResetSwapXfer(1)"));
        assertEquals("0", send("STX2ReadBackStr(1,RD 1607)"));
        assertEquals("1", send("STX2SwapGate(1)"));
        assertEquals("1", send("STX2ReadBackStr(1,RD 1104)"));
        assertEquals("1", send("STX2SwapGateBack(1)"));
        assertEquals("0", send("STX2ReadBackStr(1,RD 1104)"));
        assertEquals("1", send("STX2SlideXfer(1)"));
        assertEquals("1", send("STX2ReadBackStr(1,RD 1110)"));
        // Slide and slide back each set their own flag, 1110 and 1111.
        assertEquals("1", send("STX2SlideXferBack(1)"));
        assertEquals("1", send("STX2ReadBackStr(1,RD 1111)"));
    }
}
