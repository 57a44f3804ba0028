/*
 * Runs the program in simulation mode with its own folder and port and no serial links. It checks
 * the windows it shows, its simulated replies, a command that arrives in two parts, and error
 * replies.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimulationTest {

    @TempDir
    static Path dir;
    static ProgramRun run;

    @BeforeAll
    static void start() throws Exception {
        run = new ProgramRun(dir);
        // minimized, on a display without a system tray
        run.start("true", "config/Device1.xml", "--Minimized=true");
    }

    @Test
    void showsTheSplashAndItsWindowWhenItStarts() throws Exception {
        // Window.getWindows must be read on the JavaFX thread, so the check runs through
        // Platform.runLater and get blocks until it has run.
        FutureTask<Boolean> splash = new FutureTask<>(
                () -> Window.getWindows().stream().anyMatch(w -> w instanceof SplashStage && w.isShowing()));
        Platform.runLater(splash);
        assertTrue(splash.get());
        FutureTask<Boolean> window = new FutureTask<>(() -> Window.getWindows().stream()
                .anyMatch(w -> !(w instanceof SplashStage) && w.isShowing()));
        Platform.runLater(window);
        assertTrue(window.get());
    }

    @Test
    void answersFromItsSimulationValues() throws Exception {
        assertEquals("1.0.20", run.send("STX2ReadDriverVersion"));
        // a command that comes in two reads
        run.write("STX2ReadDriver");
        Thread.sleep(300);
        assertEquals("1.0.20", run.send("Version"));
        // In simulation, activation replies 1 rather than the 1;1 of device mode.
        assertEquals("1", run.send("STX2Activate(1)"));
        assertEquals("37.0;99.0;0.0;0.0", run.send("STX2ReadActualClimate(1)"));
        assertEquals("", run.send("STX2WriteSetClimate(1,25.5,80,5,0)"));
        assertEquals("25.5;80.0;5.0;0.0", run.send("STX2ReadSetClimate(1)"));
    }

    @Test
    void refusesUnknownDevicesCommandsAndArgumentCounts() throws Exception {
        // E1 is the reply for an unknown device, a missing or reversed argument list, and an
        // unknown command.
        assertEquals("E1", run.send("STX2ReadActualClimate(9)"));
        assertEquals("E1", run.send("STX2ReadActualClimate"));
        assertEquals("E1", run.send("STX2Fly(1)"));
        assertEquals("E1", run.send("STX2ReadActualClimate)1("));
        // A wrong argument count or a non-number gives E3.
        assertEquals("E3", run.send("STX2WriteSetClimate(1,25)"));
        assertEquals("E3", run.send("STX2WriteSetClimate(1,warm,80,5,0)"));
    }
}
