/*
 * Starts an inventory into a file in the run's folder, waits for the file, and compares one line
 * per position with the presence and barcode expected.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class InventoryTest extends DeviceTest {

    /** Waits for the file that the inventory writes once it has scanned every position. */
    static List<String> lines(Path file) throws Exception {
        // Polls up to 600 × 100 ms, 60 s, before reading anyway.
        for (int i = 0; i < 600 && !Files.exists(file); i++) {
            Thread.sleep(100);
        }
        // The file may appear before its writing ends, so a short pause comes before it is read.
        Thread.sleep(200);
        return Files.readAllLines(file);
    }

    @Test
    void writesALineAPositionWithPresenceAndBarcode() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        Path file = dir.resolve("inventory.txt");
        assertEquals("1", send("STX2Inventory(1," + file + ",1,1)"));

        // the cassettes file gives cassette 1 five levels, cassettes 2 and 3 four
        List<String> expected = new ArrayList<>();
        for (int cassette = 1; cassette <= 3; cassette++) {
            for (int level = 1; level <= (cassette == 1 ? 5 : 4); level++) {
                // An empty position is written with presence 0 and the text <null>.
                String plate = cassette == 1 && level == 2 ? "1,P0001" : cassette == 2 && level == 1 ? "1,P0002" : "0,<null>";
                expected.add(cassette + "," + level + "," + plate);
            }
        }
        assertEquals(expected, lines(file));
    }
}
