package elderel;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program in device mode, one a test class, on the stand-in STX device of 3 cassettes of 5
 * levels with P0001 at cassette 1 level 2, P0002 at 2/1, P0009 at the transfer station and P0010
 * at the second one.
 */
abstract class DeviceTest {

    @TempDir
    static Path dir;
    static ProgramRun run;

    @BeforeAll
    static void start() throws Exception {
        run = new ProgramRun(dir);
        run.startDevice("3x5", "1,2=P0001", "2,1=P0002", "xfer=P0009", "xfer2=P0010");
    }

    static String send(String command) throws IOException {
        return run.send(command);
    }
}
