/*
 * Reads DriverConfig.xml straight into EldeRel, with no TCP server or device, and checks the
 * system, device, cassette, parameter and setting values. It checks them through the caption trees
 * the program builds. Two more tests rewrite a copy of the file to move the System group or remove
 * its ID.
 */
package elderel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galmefen.hardware.STXDevice;
import com.galmefen.utils.ParameterConfig;
import com.galmefen.utils.TreeBranches;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsTest {

    /**
     * A LinkedHashMap keeps the branches' order, so keySet can be compared as a list; a repeated
     * caption keeps only its last children.
     */
    static Map<String, List<String>> tree(List<TreeBranches> branches) {
        Map<String, List<String>> tree = new LinkedHashMap<>();
        for (TreeBranches branch : branches) {
            tree.put(branch.getCaption(), branch.getChildren());
        }
        return tree;
    }

    @Test
    void readsTheSystemItsDeviceAndTheDeviceFiles() {
        EldeRel drv = new EldeRel(LogManager.getLogger(SettingsTest.class));
        drv.ReadConfigFile("config/DriverConfig.xml");

        assertEquals("STX", drv.getSTXSys().getID());
        assertEquals(1, drv.getSTXSys().getDevices().size());
        assertEquals(List.of("System", "TCP", "Logging"), List.copyOf(tree(drv.getMainTreeBranches()).keySet()));
        assertEquals(List.of("Port: \t\t3333", "Simulation: \t\tfalse"), tree(drv.getMainTreeBranches()).get("TCP"));
        assertEquals(false, drv.isIsSimulation());

        STXDevice dev = drv.getSTXSys().getDevices().get(0);
        assertEquals("1", dev.getID());
        Map<String, List<String>> devTree = tree(dev.getDeviceTreeBranchesList());
        assertEquals(List.of("ID: \t1", "Port: \t/tmp/stx/STX1", "BCPort: \t/tmp/stx/BCR1", "BCBaudrate: \t9600"),
                devTree.get("Device"));
        // Cassette 1 has 5 levels and cassettes 2 and 3 have 4 each, read from the cassettes file
        // named in Path.
        assertEquals(List.of("Path: config/Cassettes1.xml",
                "1: \tLevels: 5  \tPitch :22",
                "2: \tLevels: 4  \tPitch :17",
                "3: \tLevels: 4  \tPitch :17",
                "Use Cassettes Config: Yes"), devTree.get("Cassettes Configuration"));
        // The same parameters appear as "DM22 120" in the tree and as name and value pairs in the
        // parameter table.
        assertEquals(List.of("DM22 120", "DM24 140", "DM39 30"), devTree.get("Parameters"));
        assertEquals(List.of("DM22=120", "DM24=140", "DM39=30"), dev.getParametersTable().stream()
                .map((ParameterConfig pc) -> pc.getParameter() + "=" + pc.getValue()).collect(Collectors.toList()));
        assertEquals(List.of("DelayBeforeWaitReady: \t50", "DelayWaitReady: \t50"), devTree.get("Settings"));
    }

    @Test
    void readsTheDevicesWhereverTheSystemGroupStands(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("DriverConfig.xml");
        // The regex's first group spans the System group and its nested group, hence two closing
        // tags; replacing with $2$1 puts TCPServer first.
        Files.writeString(conf, Files.readString(Path.of("config", "DriverConfig.xml")).replaceFirst(
                "(?s)(\\s*<ParameterGroup>\\s*<Name>System</Name>.*?</ParameterGroup>\\s*</ParameterGroup>)"
                        + "(\\s*<ParameterGroup>\\s*<Name>TCPServer</Name>.*?</ParameterGroup>)", "$2$1")
                .replace("<Value>STX</Value></Parameter>", "<Value>STX</Value></Parameter><Parameter><Name>Name</Name><Value>Store</Value></Parameter>"));
        EldeRel drv = new EldeRel(LogManager.getLogger(SettingsTest.class));
        drv.ReadConfigFile(conf.toString());

        // The branch order follows the file, so TCP now comes before System.
        assertEquals(List.of("TCP", "System", "Logging"), List.copyOf(tree(drv.getMainTreeBranches()).keySet()));
        assertEquals(1, drv.getSTXSys().getDevices().size());
        assertEquals("1", drv.getSTXSys().getDevices().get(0).getID());
    }

    @Test
    void startsWithNoDevicesWithoutASystemId(@TempDir Path dir) throws Exception {
        Path conf = dir.resolve("DriverConfig.xml");
        // Without the ID parameter no devices are read and no System branch is built.
        Files.writeString(conf, Files.readString(Path.of("config", "DriverConfig.xml"))
                .replace("<Parameter><Name>ID</Name><Value>STX</Value></Parameter>", ""));
        EldeRel drv = new EldeRel(LogManager.getLogger(SettingsTest.class));
        drv.ReadConfigFile(conf.toString());

        assertEquals(List.of(), drv.getSTXSys().getDevices());
        assertEquals(List.of("TCP", "Logging"), List.copyOf(tree(drv.getMainTreeBranches()).keySet()));
    }
}
