/*
 * Sets shaker speeds, switches single shakers and all shakers, and checks the states and speeds
 * read back.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ShakerTest extends DeviceTest {

    @Test
    void setsSpeedsAndSwitchesShakers() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("1", send("STX2SetShakerSpeed(1,2,45)"));
        assertEquals("45", send("STX2ReadSetShakerSpeed(1,2)"));
        assertEquals("1", send("STX2SetShakerOn(1,2)"));
        assertEquals("1", send("STX2IsShakerOn(1,2)"));
        // Only shaker 2 was switched on, so shaker 1 still reads 0.
        assertEquals("0", send("STX2IsShakerOn(1,1)"));
        assertEquals("1", send("STX2SetShakerOff(1,2)"));
        assertEquals("0", send("STX2IsShakerOn(1,2)"));
        // Shaker 17 is refused with E3.
        assertEquals("E3", send("STX2IsShakerOn(1,17)"));

        // ActivateShaker sets the speed and switches the shaker on in one command, and sets flag
        // 1913.
        assertEquals("1", send("STX2ActivateShaker(1,3,50)"));
        assertEquals("1", send("STX2IsShakerOn(1,3)"));
        assertEquals("50", send("STX2ReadSetShakerSpeed(1,3)"));
        assertEquals("1", send("STX2ReadBackStr(1,RD 1913)"));
        assertEquals("1", send("STX2DeactivateShaker(1)"));
        assertEquals("0", send("STX2ReadBackStr(1,RD 1913)"));
    }
}
