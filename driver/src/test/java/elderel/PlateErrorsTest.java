/*
 * Checks refused slot numbers, the error a failed move leaves, how commands are refused while it
 * lasts, and its clearing by reset.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class PlateErrorsTest extends DeviceTest {

    @Test
    void refusesSlotsOutOfRangeAndReportsAndResetsTheDevicesError() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        // Level 6 is above 5, cassette 4 above 3, and cassette 0 below 1.
        assertEquals("-4", send("STX2LoadPlate(1,1,6)"));
        assertEquals("-4", send("STX2LoadPlate(1,4,1)"));
        assertEquals("-4", send("STX2LoadPlate(1,0,1)"));

        assertEquals("1", send("STX2LoadPlate(1,1,1)"));
        // Slot 1/1 took P0009, so the station is empty and STXStandIn fails at step 1, writing (1
        // << 12) | (1 << 8) | 0x0D = 4096 + 256 + 13 = 4365 to DM200.
        assertEquals("-5", send("STX2LoadPlate(1,1,3)"));
        // import (1), taking the plate (1), plate trace error (0x0D)
        assertEquals("4365,13,1,Plate Trace error,Plate is not loaded or unloaded during handling process as expected",
                send("STX2GetErrorStatus(1)"));
        assertEquals("4365", send("STX2ReadErrorCode(1)"));
        assertEquals("-3", send("STX2UnloadPlate(1,1,1)"));
        Path inventory = dir.resolve("inventory.txt");
        // An inventory is refused in error, and no file appears within a second.
        assertEquals("-4", send("STX2Inventory(1," + inventory + ",1,0)"));
        Thread.sleep(1000);
        assertFalse(Files.exists(inventory));

        assertEquals("", send("STX2Reset(1)"));
        // STXStandIn handles ST 1900 by clearing DM200 and flag 1814 and setting 1915 again.
        assertEquals("0,0,0,,", send("STX2GetErrorStatus(1)"));
    }
}
