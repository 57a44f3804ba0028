package stubs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for an STX device and its barcode reader (no device is attached here): the controller's
 * memory of flags and DM registers, the plates in its slots, at the transfer station and on the
 * shovel, answering on the far ends of two serial links what STXObj sends.
 *
 * Arguments: DEVICE_LINK READER_LINK CASSETTESxLEVELS [POSITION=BARCODE ...], where a position is
 * "cassette,level", "xfer" (transfer station), "xfer2" (second transfer station) or "shovel".
 */
public class STXStandIn {

    private final Map<String, Integer> Memory = new HashMap<>();
    private final Map<String, String> Plates = new HashMap<>();

    public STXStandIn(int Cassettes, int Levels) {
        Memory.put("DM25", Levels);
        Memory.put("DM29", Cassettes);
        Memory.put("DM46", Cassettes);
        Memory.put("DM108", 8000);
        Memory.put("DM109", 4711);
        Memory.put("1915", 1);
        Memory.put("1811", 1);
        Memory.put("101", 1);
    }

    public static void main(String[] args) throws Exception {
        String[] size = args[2].split("x");
        STXStandIn stx = new STXStandIn(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
        for (int i = 3; i < args.length; i++) {
            String[] plate = args[i].split("=", 2);
            stx.Plates.put(plate[0], plate[1]);
        }
        new Thread(() -> Serve(args[0], "\r\n", stx::Answer)).start();
        Serve(args[1], "\r", stx::AnswerReader);
    }

    /** Reads CR-ended commands from a link and writes each answer that is not null with its ending. */
    private static void Serve(String link, String ending, Function<String, String> answer) {
        try (InputStream in = new FileInputStream(link); OutputStream out = new FileOutputStream(link)) {
            StringBuilder cmd = new StringBuilder();
            for (int c = in.read(); c >= 0; c = in.read()) {
                if (c != '\r') {
                    cmd.append((char) c);
                    continue;
                }
                String reply = answer.apply(cmd.toString());
                cmd.setLength(0);
                if (reply != null) {
                    out.write((reply + ending).getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            }
        } catch (IOException E) {
            System.err.println(link + ": " + E.getMessage());
        }
    }

    synchronized String Answer(String cmd) {
        String[] w = cmd.split(" ");
        try {
            return Answer(w);
        } catch (RuntimeException E) {
            return "E1";
        }
    }

    private String Answer(String[] w) {
        switch (w[0]) {
            case "CR":
                return "CC";
            case "CQ":
                return "CF";
            case "RD":
                return String.valueOf(Read(w[1]));
            case "WR":
                Memory.put(w[1], Integer.valueOf(w[2]));
                return "OK";
            case "ST":
                Memory.put(w[1], 1);
                Act(w[1]);
                return "OK";
            case "RS":
                Memory.put(w[1], 0);
                if (w[1].equals("1912")) {
                    Turn(0);
                }
                return "OK";
            default:
                return "E1";
        }
    }

    /** LON reads the plate at DM0/DM5 while 1910 holds it there, else the one on the shovel or at the transfer station. */
    synchronized String AnswerReader(String cmd) {
        if (!cmd.equals("LON")) {
            return null;
        }
        String at = Get("1910") == 1 ? Slot() : Plates.containsKey("shovel") ? "shovel" : "xfer";
        return Plates.getOrDefault(at, "ERROR");
    }

    private int Get(String name) {
        return Memory.getOrDefault(name, 0);
    }

    private String Slot() {
        return Get("DM0") + "," + Get("DM5");
    }

    private int Read(String name) {
        switch (name) {
            case "1808":
                return Plates.containsKey(Slot()) ? 1 : 0;
            case "1812":
                return Plates.containsKey("shovel") ? 1 : 0;
            case "1813":
                return Plates.containsKey("xfer") ? 1 : 0;
            case "1807":
                return Plates.containsKey("xfer2") ? 1 : 0;
            // the actual climate follows the set values
            case "DM982":
                return Get("DM890");
            case "DM983":
                return Get("DM893");
            case "DM984":
                return Get("DM894");
            case "DM985":
                return Get("DM895");
            default:
                return Get(name);
        }
    }

    private void Act(String flag) {
        switch (flag) {
            case "1801":
                for (int i = 6500; i <= 6505; i++) {
                    Memory.put(String.valueOf(i), 1);
                }
                Memory.put("1915", 1);
                break;
            case "1900":
                Memory.put("1814", 0);
                Memory.put("DM200", 0);
                Memory.put("1915", 1);
                break;
            case "1904":
                Move(1, "xfer", Slot());
                break;
            case "1905":
                Move(2, Slot(), "xfer");
                break;
            case "1906":
                Move(3, "shovel", "xfer");
                break;
            case "1907":
                // with 1613 set the plate is read at the transfer station and stays there
                if (Get("1613") == 0) {
                    Move(6, "xfer", "shovel");
                }
                break;
            case "1908":
                Move(7, Slot(), "shovel");
                break;
            case "1909":
                Move(5, "shovel", Slot());
                break;
            case "1912":
                Turn(1);
                break;
            case "1903":
                Memory.put("1910", 0);
                break;
            default:
                break;
        }
    }

    private void Turn(int in) {
        Memory.put("100", in);
        Memory.put("101", 1 - in);
    }

    /**
     * A move that cannot happen leaves the device in error, its error word holding the operation
     * digit, the step (1 taking the plate, 2 putting it down) and code 0x0D, plate trace error.
     */
    private void Move(int operation, String from, String to) {
        int step = !Plates.containsKey(from) ? 1 : Plates.containsKey(to) ? 2 : 0;
        if (step == 0) {
            Plates.put(to, Plates.remove(from));
            return;
        }
        Memory.put("1814", 1);
        Memory.put("1915", 0);
        Memory.put("DM200", (operation << 12) | (step << 8) | 0x0D);
    }
}
