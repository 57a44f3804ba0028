/*
 * Checks that serial exchanges, TCP commands with replies, and bare TCP commands each land in
 * their own log file, as tab-separated lines.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class LogsTest extends DeviceTest {

    /** The lines of the log files in that folder of the run's logs whose names start so. */
    static List<String> log(String folder, String prefix) throws Exception {
        try (Stream<Path> files = Files.list(dir.resolve("logs").resolve(folder))) {
            List<Path> logs = files.filter(f -> f.getFileName().toString().startsWith(prefix)).collect(Collectors.toList());
            // Exactly one file may match the prefix; the prefix is the assertion message.
            assertEquals(1, logs.size(), prefix);
            return Files.readAllLines(logs.get(0));
        }
    }

    static boolean has(List<String> log, String entry) {
        // An entry matches only as the last fields of a line, so "CR\tCC" means command CR
        // answered by CC.
        return log.stream().anyMatch(line -> line.endsWith("\t" + entry));
    }

    @Test
    void logsEachSerialAndEachTcpCommandWithItsReply() throws Exception {
        assertEquals("1;1", send("STX2Activate(1)"));
        assertEquals("P0001", send("STX2ServiceReadBarcode(1,1,2)"));

        // The low-level file name holds the serial link path with its slashes removed; the link is
        // dir/STX followed by the port.
        List<String> lowLevel = log("lowlevel", "A_" + dir.toString().replace("/", "") + "STX");
        assertTrue(has(lowLevel, "CR\tCC"), lowLevel.toString());
        // 5 is the level count that STXStandIn stores in DM25.
        assertTrue(has(lowLevel, "RD DM25\t5"), lowLevel.toString());
        assertTrue(has(lowLevel, "BC LON\tP0001"), lowLevel.toString());
        List<String> highLevel = log("highlevel", "A_");
        assertTrue(has(highLevel, "STX2Activate(1)\t1;1"), highLevel.toString());
        assertTrue(has(highLevel, "STX2ServiceReadBarcode(1,1,2)\tP0001"), highLevel.toString());
        // The TCP log lies in the logs folder itself, and only the commands are checked there.
        List<String> tcp = log("", "TCP_A_");
        assertTrue(has(tcp, "STX2Activate(1)"), tcp.toString());
        assertTrue(has(tcp, "STX2ServiceReadBarcode(1,1,2)"), tcp.toString());
    }
}
