package elderel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import stubs.STXStandIn;

/**
 * Starts the program as it starts (JSTXDriver.main with --ConfigFile and --Run=true) on a copy of
 * config/ with its own port and log folder, and talks to it as a TCP client. In device mode the
 * stand-in STX device of stubs/ answers on two socat links.
 */
class ProgramRun {

    final Path dir;
    final int port;
    private Socket socket;
    private BufferedReader in;

    ProgramRun(Path dir) throws IOException {
        this.dir = dir;
        // Port 0 lets the system pick a free port; this socket closes before the program binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(dir.resolve("logs/lowlevel"));
        Files.createDirectories(dir.resolve("logs/highlevel"));
    }

    /** Copies config/NAME into the run's folder, replacing each old text of the pairs by the new one. */
    Path copy(String name, String... pairs) throws IOException {
        String text = Files.readString(Path.of("config", name));
        // Pairs are old and new text in turn, applied in order, each one to the text already
        // replaced.
        for (int i = 0; i < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        Path to = dir.resolve(name);
        Files.writeString(to, text);
        return to;
    }

    /** Device mode: the stand-in of that size and those plates, and the sample device file pointed at its links. */
    void startDevice(String size, String... plates) throws Exception {
        String device = Link("STX");
        String reader = Link("BCR");
        List<String> standIn = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Path.of(STXStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString(),
                STXStandIn.class.getName(), device + ".dev", reader + ".dev", size));
        standIn.addAll(List.of(plates));
        Spawn(standIn);
        // RXTX takes its port list from this property, here the two links.
        System.setProperty("gnu.io.rxtx.SerialPorts", device + ":" + reader);
        start("false", copy("Device1.xml", "/tmp/stx/STX1", device, "/tmp/stx/BCR1", reader).toString());
    }

    /** A socat pseudo-terminal pair: the program opens the link, the stand-in the link's .dev end. */
    private String Link(String name) throws Exception {
        String link = dir.resolve(name + port).toString();
        Spawn(List.of("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + link + ".dev"));
        // Waits, with no time limit, until socat has made both ends.
        while (!Files.exists(Path.of(link)) || !Files.exists(Path.of(link + ".dev"))) {
            Thread.sleep(50);
        }
        return link;
    }

    /** Without the null-modem stand-in, which belongs to the program's JVM alone. */
    private void Spawn(List<String> command) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(command).inheritIO();
        builder.environment().remove("LD_PRELOAD");
        Process process = builder.start();
        // Each child process ends when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    }

    /** The sample DriverConfig.xml with this run's port, logs and device file; options go to the program. */
    void start(String simulation, String deviceFile, String... options) throws Exception {
        // Each old text must match the sample file exactly; one that does not match is left
        // unchanged and the sample value stays.
        launch(copy("DriverConfig.xml",
                "<Value>3333</Value>", "<Value>" + port + "</Value>",
                "<Name>Simulation</Name><Value>false</Value>", "<Name>Simulation</Name><Value>" + simulation + "</Value>",
                "config/Device1.xml", deviceFile,
                "<Value>logs/", "<Value>" + dir.resolve("logs") + "/"), options);
    }

    void launch(Path driverConfig, String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of("--ConfigFile=" + driverConfig, "--Run=true"));
        args.addAll(List.of(options));
        // The program runs in this JVM on a daemon thread, so it does not keep the JVM alive after
        // the tests.
        Thread program = new Thread(() -> JSTXDriver.main(args.toArray(new String[0])));
        program.setDaemon(true);
        program.start();
        // Retries the connection every 100 ms for up to 30 s while the program starts.
        long end = System.currentTimeMillis() + 30000;
        while (socket == null) {
            try {
                socket = new Socket("127.0.0.1", port);
            } catch (ConnectException E) {
                if (System.currentTimeMillis() > end) {
                    throw E;
                }
                Thread.sleep(100);
            }
        }
        // A reply slower than 120 s fails the read with SocketTimeoutException.
        socket.setSoTimeout(120000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
    }

    /** Sends the text as it is, with no CR. */
    void write(String text) throws IOException {
        socket.getOutputStream().write(text.getBytes(StandardCharsets.US_ASCII));
    }

    /** Sends one command, ended by CR, and gives the reply without its CR LF. */
    String send(String command) throws IOException {
        socket.getOutputStream().write((command + "\r").getBytes(StandardCharsets.US_ASCII));
        // Gives null if the program closes the connection.
        return in.readLine();
    }
}
