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

/**
 * Starts the program as it starts (JSTXDriver.main with --ConfigFile and --Run=true) on a copy of
 * config/ with its own port and log folder, and talks to it as a TCP client.
 */
class ProgramRun {

    final Path dir;
    final int port;
    private Socket socket;
    private BufferedReader in;

    ProgramRun(Path dir) throws IOException {
        this.dir = dir;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Files.createDirectories(dir.resolve("logs"));
    }

    /** Copies config/NAME into the run's folder, replacing each old text of the pairs by the new one. */
    Path copy(String name, String... pairs) throws IOException {
        String text = Files.readString(Path.of("config", name));
        for (int i = 0; i < pairs.length; i += 2) {
            text = text.replace(pairs[i], pairs[i + 1]);
        }
        Path to = dir.resolve(name);
        Files.writeString(to, text);
        return to;
    }

    /** The sample DriverConfig.xml with this run's port, logs and device file. */
    void start(String simulation, String deviceFile) throws Exception {
        launch(copy("DriverConfig.xml",
                "<Value>3333</Value>", "<Value>" + port + "</Value>",
                "<Name>Simulation</Name><Value>true</Value>", "<Name>Simulation</Name><Value>" + simulation + "</Value>",
                "config/Device1.xml", deviceFile,
                "<Value>logs/", "<Value>" + dir.resolve("logs") + "/"));
    }

    void launch(Path driverConfig) throws Exception {
        Thread program = new Thread(() -> JSTXDriver.main(new String[] {"--ConfigFile=" + driverConfig, "--Run=true"}));
        program.setDaemon(true);
        program.start();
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
        socket.setSoTimeout(120000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
    }

    /** Sends one command, ended by CR, and gives the reply without its CR LF. */
    String send(String command) throws IOException {
        socket.getOutputStream().write((command + "\r").getBytes(StandardCharsets.US_ASCII));
        return in.readLine();
    }
}
