/*
 * Checks barcode reads in slots, at the transfer station and in barcode-reader mode, using the
 * barcodes DeviceTest places.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BarcodesTest extends DeviceTest {

    @Test
    void readsBarcodesInSlotsAndAtTheTransferStation() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("P0001", send("STX2ServiceReadBarcode(1,1,2)"));
        assertEquals("No Plate", send("STX2ServiceReadBarcode(1,3,1)"));
        // The STXStandIn reader answers LON with the shovel plate if there is one, else with the
        // station plate, unless flag 1910 holds it at the DM0/DM5 slot.
        assertEquals("P0009", send("STX2ReadBarcodeAtTransferStation(1)"));
        // the plate read at the transfer station stays there
        assertEquals("1", send("STX2ReadXferStationDetector1(1)"));
        assertEquals("1", send("STX2LoadPlate(1,3,4)"));
        assertEquals("P0009", send("STX2ServiceReadBarcode(1,3,4)"));

        // Mode 1 lets ReadBcr read a slot; under mode 0 the same call replies "BcrMode Error".
        assertEquals("1", send("STX2ReadBcrMode(1,1)"));
        assertEquals("P0002", send("STX2ReadBcr(1,2,1)"));
        assertEquals("No Plate", send("STX2ReadBcr(1,3,2)"));
        assertEquals("1", send("STX2ReadBcrMode(1,0)"));
        assertEquals("BcrMode Error", send("STX2ReadBcr(1,2,1)"));
        // out of barcode mode the reader reads at the transfer station again
        assertEquals("1", send("STX2UnloadPlate(1,2,1)"));
        assertEquals("P0002", send("STX2ReadBarcodeAtTransferStation(1)"));
    }
}
