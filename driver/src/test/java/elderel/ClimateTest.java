/*
 * Checks that a written set climate can be read back both as set and as actual values.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ClimateTest extends DeviceTest {

    @Test
    void writesTheSetClimateWhichTheActualOneFollows() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("", send("STX2WriteSetClimate(1,-5,80.5,5,2)"));
        // The reply is consistent with -5.0 stored in tenths as an unsigned 16-bit word: 65536 −
        // 50 = 65486.
        assertEquals("65486", send("STX2ReadBackStr(1,RD DM890)"));
        assertEquals("-5.0;80.5;5.0;2.0", send("STX2ReadSetClimate(1)"));
        // STXStandIn answers DM982 to DM985 from DM890, DM893, DM894 and DM895, so the actual
        // values repeat the set ones.
        assertEquals("-5.0;80.5;5.0;2.0", send("STX2ReadActualClimate(1)"));
    }
}
