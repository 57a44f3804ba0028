/*
 * Reads an XML system configuration with JAXB, builds the system and device model plus tree and
 * table display data from it, and runs a TCP listener that gives each client connection its own
 * STXTCPServer thread. ReadConfigFile must be called first. It sets the port, log folders and date
 * format, creates the STXSystem and reads each device file, which in turn reads cassette tables
 * and parameter files. It then creates and starts the OperationsLine and registers it. setJdriver
 * must be called before run() or stop(), because both set the caption of that driver's button.
 * run() opens the server socket on a background thread, and stop() clears the run flag, wakes the
 * blocked accept, and closes the client sockets and the server socket. The static AppContainer
 * holds what the client threads share: the driver, the two TCP logs, the systems, the open sockets
 * and the OperationsLine.
 */
package elderel;

import com.galmefen.cassettesconfig.Cassette;
import com.galmefen.cassettesconfig.CassettesConfiguration;
import com.galmefen.config.ObjectFactory;
import com.galmefen.config.Parameter;
import com.galmefen.config.ParameterGroup;
import com.galmefen.config.Parameters;
import com.galmefen.hardware.STXDevice;
import com.galmefen.hardware.STXSystem;
import com.galmefen.logging.TCPCommLog;
import com.galmefen.logging.TCPLog;
import com.galmefen.scheduler.OperationsLine;
import com.galmefen.tcp.STXTCPServer;
import com.galmefen.utils.CassetteConfTable;
import com.galmefen.utils.ParameterConfig;
import com.galmefen.utils.TableRecords;
import com.galmefen.utils.TreeBranches;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.swing.JOptionPane;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;

import org.apache.logging.log4j.Logger;

public class EldeRel {

    /**
     * The Logger passed to the constructor. It is also handed to both TCP logs, every STXDevice,
     * the OperationsLine and each STXTCPServer thread.
     */
    private Logger log;
    /**
     * Static, so the STXTCPServer threads started in run() reach the same driver, logs, system
     * list, socket list and OperationsLine through the one reference they are given.
     */
    static AppContainer container = new AppContainer();
    /**
     * Value of the last "ID" parameter met in a System group. It stays "" when none is read, and
     * the fallback STXSystem at the end of ReadConfigFile is then built with "".
     */
    private String SysId = "";
    /**
     * Set from the SerialPort group and passed to each STXDevice constructor at the moment the
     * device is created. Child groups are read in document order, so a SerialPort group listed
     * after the Devices group leaves the earlier devices with the previous value, which is "" on
     * first read.
     */
    private String libPath = "";
    /**
     * The system that ReadDeviceConfFile adds devices to. It is non-null after ReadConfigFile
     * returns, because a fallback system is created when no ID was read.
     */
    private STXSystem STXSys = null;
    private OperationsLine OL;
    /**
     * Tree nodes for the System, TCP and Logging groups, in the order the groups are read. Device
     * branches are kept on each STXDevice instead.
     */
    private List<TreeBranches> MainTreeBranchesList;
    /**
     * Stays 0 when no "port" parameter is read. A ServerSocket built with port 0 binds to a port
     * chosen by the system.
     */
    private int port = 0;
    private ServerSocket serverSocket = null;
    /**
     * Written by the accept thread and by stop(), and read by run() on the caller's thread.
     * volatile makes each write visible to the other threads.
     */
    private volatile boolean IsRun = false;
    /**
     * Set from the TCPServer group's "Simulation" value, which must equal "true" exactly, with
     * matching case.
     */
    private boolean IsSimulation = false;
    private JSTXDriver jdriver;
    private String LogLowLevelPath = "";
    private String LogHighLevelPath = "";
    private String LogTCPPath = "";
    private String LogDeviceErrors = "";
    private TCPLog tcpLog;
    private TCPCommLog tcpCommLog;
    /**
     * Copied at the end of ReadConfigFile to both TCP logs and to every device of STXSys. A null
     * value is replaced by "" first.
     */
    private String logDateFormat = "";
    /**
     * Key/value rows for the driver table, appended on each ReadConfigFile call. Calling it twice
     * therefore shows every row twice.
     */
    private ObservableList<TableRecords> DriverTableData;

    public ObservableList<TableRecords> getDriverTableData() {
        return DriverTableData;
    }

    public List<TreeBranches> getMainTreeBranches() {
        return MainTreeBranchesList;
    }

    public STXSystem getSTXSys() {
        return STXSys;
    }

    /**
     * True only from the moment the server socket opens until stop() runs or the accept loop hits
     * an IOException.
     */
    public boolean isIsRun() {
        return IsRun;
    }

    public void setJdriver(JSTXDriver jdriver) {
        this.jdriver = jdriver;
    }

    /**
     * Registers this driver and its two TCP logs in the static container shared with the client
     * server threads. A second EldeRel instance would overwrite these registrations.
     */
    public EldeRel(Logger log) {                
        // Both TCP logs wrap the same Logger. Their folders and date format are set later, in
        // ReadConfigFile.
        tcpLog = new TCPLog(log);
        tcpCommLog = new TCPCommLog(log);                
        container.setDriver(this);
        container.setTcpCommLog(tcpCommLog);
        container.setTcpLog(tcpLog);        
        // Created here, so the getters return empty collections rather than null even before any
        // configuration is read.
        DriverTableData = FXCollections.observableArrayList();
        MainTreeBranchesList = new ArrayList<>();
        this.log = log;                
    }

    /**
     * Unmarshals the system file and walks its top-level groups. Any exception inside the try,
     * such as a missing file, bad XML or a non-numeric port, is logged and ends the reading of the
     * file. The code after the catch still runs, so date formats are applied and an OperationsLine
     * is created and started even when reading failed part way through.
     */
    public void ReadConfigFile(String PathToConf) {
        try {
            JAXBContext jc = JAXBContext.newInstance(ObjectFactory.class);
            Unmarshaller u = jc.createUnmarshaller();
            File f = new File(PathToConf);
            Parameters params = (Parameters) u.unmarshal(f);

            // Only "System", "TCPServer" and "Logging" groups are acted on. "DataBase" and any
            // other group name are passed over without effect.
            for (int sys_i = 0; sys_i < params.getParameterGroup().size(); sys_i++) {
                
                if ((params.getParameterGroup().get(sys_i).getName()).equals("System")) {
                    // The branch joins the tree only when an "ID" parameter is found. Each further
                    // "ID" in the same group creates another STXSystem, adds it to the container
                    // and adds this branch again, and STXSys ends up as the last one created.
                    TreeBranches sysBranches = new TreeBranches("System");
                    for (int sys_p = 0; sys_p < (params.getParameterGroup().get(sys_i).getParameter()).size(); sys_p++) {

                        // The STXSystem is created only when an "ID" parameter is seen. The device
                        // config files, read after the group's parameters, add their devices to
                        // STXSys.
                        if (params.getParameterGroup().get(sys_i).getParameter().get(sys_p).getName().equals("ID")) {
                            SysId = params.getParameterGroup().get(sys_i).getParameter().get(sys_p).getValue();
                            log.info("Sytem ID="+SysId);
                            STXSys = new STXSystem(SysId);
                            // The container keeps every system created here. The LowLevel logging
                            // step walks this list to reach all devices.
                            container.getSTXSystems().add(STXSys);  
                            sysBranches.addChildren("ID: \t" + SysId);
                            MainTreeBranchesList.add(sysBranches);
                        }
                    }
                        
                       // The group's own parameters have all been handled before this loop, so
                       // STXSys already exists when device files are read, wherever "ID" sits in
                       // the group. Child group names other than SerialPort and Devices are
                       // ignored.
                       for (ParameterGroup parameterGroup : params.getParameterGroup().get(sys_i).getParameterGroup()) {
                            //Reading SerialPort LibPath   
                            if (parameterGroup.getName().equals("SerialPort")) {
                                for (Parameter param : parameterGroup.getParameter()) {
                                    // The key must match this spelling exactly. Any other name in
                                    // the SerialPort group is ignored.
                                    if (param.getName().equals("LibrayPath")) {
                                        libPath = param.getValue();
                                        log.info("Library Path =" + libPath);
                                        sysBranches.addChildren("Library Path: \t" + libPath);                                        
                                    }
                                }                                
                            } else if (parameterGroup.getName().equals("Devices")) { //Reading Device name and path to config file
                                for (Parameter param : parameterGroup.getParameter()) {
                                    if (param.getName().equals("ConfigFile")) {                                        
                                        log.info("Read Device Config File: " + param.getValue());                                        
                                        // Each ConfigFile parameter names one device file, and a
                                        // Devices group can list several. A failure in one file is
                                        // caught inside ReadDeviceConfFile, so the files after it
                                        // are still read.
                                        ReadDeviceConfFile(param.getValue());                                        
                                    }
                                }
                            }
                        }

                }

                else if (!(params.getParameterGroup().get(sys_i).getName().equals("DataBase"))) {

                    //Reading TCP Server Configuration; Port
                    if (params.getParameterGroup().get(sys_i).getName().equals("TCPServer")) {
                        // Parameters other than "port" and "Simulation" in this group are ignored
                        // and not shown in the tree.
                        TreeBranches tcpBranches = new TreeBranches("TCP");
                        ParameterGroup GroupTCPServer = params.getParameterGroup().get(sys_i);
                        for (int tcp_p = 0; tcp_p < GroupTCPServer.getParameter().size(); tcp_p++) {
                            Parameter ParamTCPServer = GroupTCPServer.getParameter().get(tcp_p);
                            //Reading Port
                            if (ParamTCPServer.getName().equals("port")) {
                                log.info("TCP Server Port: " + ParamTCPServer.getValue());
                                // A non-numeric value throws NumberFormatException here. That ends
                                // the whole file read in the outer catch, so port keeps its
                                // earlier value and groups after this one are not read.
                                port = Integer.valueOf(ParamTCPServer.getValue());
                                tcpBranches.addChildren("Port: \t\t" + String.valueOf(port));
                                //Reading Simulation Mode
                            } else if (ParamTCPServer.getName().equals("Simulation")) {
                                log.info("Simulation: " + ParamTCPServer.getValue());
                                // A case-sensitive compare, unlike the Boolean.valueOf used for
                                // device flags. For example, "True" gives false here but true in a
                                // device file.
                                if (ParamTCPServer.getValue().equals("true")) {
                                    IsSimulation = true;
                                } else {
                                    IsSimulation = false;
                                }
                                tcpBranches.addChildren("Simulation: \t\t" + ParamTCPServer.getValue());
                            }
                        }                         
                        MainTreeBranchesList.add(tcpBranches);
                    } else if (params.getParameterGroup().get(sys_i).getName().equals("Logging")) {
                        TreeBranches loggingBranches = new TreeBranches("Logging");
                        ParameterGroup GroupLogging = params.getParameterGroup().get(sys_i);
                        for (int lg = 0; lg < GroupLogging.getParameter().size(); lg++) {
                            Parameter ParamLogging = GroupLogging.getParameter().get(lg);
                            // The path is pushed to devices that already exist at this moment.
                            // Devices are created while the System group is read, so a Logging
                            // group placed before the System group leaves the devices without this
                            // path.
                            if (ParamLogging.getName().equals("LowLevel")) {                                 
                                LogLowLevelPath = ParamLogging.getValue();
                                log.info("Log Low Level Path: " + LogLowLevelPath);                                                            
                                loggingBranches.addChildren("LowLevel: \t" + LogLowLevelPath);
                                for (STXSystem sys : container.getSTXSystems()) {
                                    for (STXDevice dev : sys.getDevices()) {
                                        dev.setLogLowLevelPath(LogLowLevelPath);
                                    }
                                }
                            } else if (ParamLogging.getName().equals("HighLevel")) {
                                LogHighLevelPath = ParamLogging.getValue();
                                log.info("Log High Level Path: " + LogHighLevelPath);                                                                                            
                                // The HighLevel folder goes to the TCPCommLog, while the "TCP"
                                // entry below sets the folder of the TCPLog.
                                tcpCommLog.setTCPLogFolder(LogHighLevelPath);
                                loggingBranches.addChildren("HighLevel: \t" + LogHighLevelPath);
                            } else if (ParamLogging.getName().equals("TCP")) {
                                LogTCPPath = ParamLogging.getValue();
                                log.info("TCP Log Level Path: " + LogTCPPath);                                                                
                                tcpLog.setTCPLogFolder(LogTCPPath);
                                loggingBranches.addChildren("TCP: \t\t" + LogTCPPath);
                            } else if (ParamLogging.getName().equals("DevicesErrors")) {
                                LogDeviceErrors = ParamLogging.getValue();
                                log.info("Device Error: " + LogDeviceErrors);                                                
                                loggingBranches.addChildren("DevicesErrors: \t" + LogDeviceErrors);
                            } else if (ParamLogging.getName().equals("DateTimeFormat")) {
                                logDateFormat = ParamLogging.getValue();
                                // A missing value becomes "", so the log line, the tree text and
                                // setDateTimeFormat all get a non-null string.
                                if (logDateFormat==null){logDateFormat="";}
                                log.info("Logging Date Time Format: " + logDateFormat);
                                loggingBranches.addChildren("DateFormat: \t" + logDateFormat);
                            }
                        }
                        MainTreeBranchesList.add(loggingBranches);
                    }

                }

            }
            System.out.println("SysId: " + SysId);            

            // TCP Server Cofiguration String
            TableRecords newRec = new TableRecords("TCP", "");
            DriverTableData.add(newRec);
            newRec = new TableRecords("Port", String.valueOf(port));
            DriverTableData.add(newRec);
            newRec = new TableRecords("Logging", "");
            DriverTableData.add(newRec);
            newRec = new TableRecords("Low", LogLowLevelPath);            
            DriverTableData.add(newRec);
            newRec = new TableRecords("High", LogHighLevelPath);
            DriverTableData.add(newRec);
            newRec = new TableRecords("TCP", LogTCPPath);
            DriverTableData.add(newRec);
            newRec = new TableRecords("Errors", LogDeviceErrors);
            DriverTableData.add(newRec);
            newRec = new TableRecords("System ID", SysId);
            DriverTableData.add(newRec);

        } catch (Exception E) {
            System.out.println(E.getMessage());            
            log.error(E.getMessage());
        }

        // Reached after a caught exception as well, so this repeats the null guard for a format
        // that was never read.
        if (logDateFormat ==null){logDateFormat="";}
        tcpLog.setDateTimeFormat(logDateFormat);
        tcpCommLog.setDateTimeFormat(logDateFormat);
        // Without a System ID the system is an empty one, with no devices.
        if (STXSys == null) STXSys = new STXSystem(SysId);
        // Only devices already on STXSys get the format. Devices created by a later read would
        // not.
        for (STXDevice device:STXSys.getDevices())
        {
           device.setDateTimeFormat(logDateFormat);
        }
        // Each call creates and starts a new OperationsLine over the current STXSys, then stores
        // it on the system and in the shared container, which replaces any earlier one there.
        OL = new OperationsLine(STXSys, log);
        OL.RunScheduler();
        STXSys.setOperationsLine(OL);
        container.setOperationsLine(OL);
    }

    /**
     * Reads one device file. Each "Device" group creates a device and adds it to STXSys. The
     * Hardware, Sensors, CassettesConfiguration, Parameters, Options and Settings groups act on
     * the device created most recently, held in dev, so a Device group must come before them. An
     * exception ends the rest of this file, and devices already added stay on STXSys.
     */
    private void ReadDeviceConfFile(String Path)  {
        try {

            // These locals are declared once per file, not once per Device group. A second Device
            // group that omits a key inherits the value read for the previous device.
            STXDevice dev = null;
            String DevId = "";
            String ComPort = "";
            String BCPort = "";
            int bcrBaudrate = 0;

            JAXBContext jc = JAXBContext.newInstance(ObjectFactory.class);
            Unmarshaller u = jc.createUnmarshaller();
            File f = new File(Path);
            Parameters params = (Parameters) u.unmarshal(f);

            for (int dev_i = 0; dev_i < params.getParameterGroup().size(); dev_i++) {
                //Deice Configuration reading
                if ((params.getParameterGroup().get(dev_i).getName()).equals("Device")) {
                    TreeBranches branches = new TreeBranches("Device");
                    for (int dev_p = 0; dev_p < (params.getParameterGroup().get(dev_i).getParameter()).size(); dev_p++) {
                        if (params.getParameterGroup().get(dev_i).getParameter().get(dev_p).getName().equals("ID")) {
                            //Reading id of device
                            DevId = params.getParameterGroup().get(dev_i).getParameter().get(dev_p).getValue();
                            log.info("Device ID: " + DevId);
                            branches.addChildren("ID: \t" + DevId);
                            
                        } else if (params.getParameterGroup().get(dev_i).getParameter().get(dev_p).getName().equals("DeviceComPort")) {
                            // Reading STX Com Port
                            ComPort = params.getParameterGroup().get(dev_i).getParameter().get(dev_p).getValue();
                            log.info("Device Port: " + ComPort);                            
                            branches.addChildren("Port: \t" + ComPort);
                            
                        } else if (params.getParameterGroup().get(dev_i).getParameter().get(dev_p).getName().equals("BCReaderComPort")) {
                            // Reading com port for BC reader
                            BCPort = (params.getParameterGroup().get(dev_i).getParameter().get(dev_p).getValue());
                            log.info("Device BCPort: " + BCPort);                                                        
                             branches.addChildren("BCPort: \t" + BCPort);
                            
                        } else if (params.getParameterGroup().get(dev_i).getParameter().get(dev_p).getName().equals("BCReaderBaudRate")) {
                            // Reading Baud Rate for BCR reader
                            bcrBaudrate = Integer.valueOf(params.getParameterGroup().get(dev_i).getParameter().get(dev_p).getValue());                            
                            log.info("BC Baudrate: " + bcrBaudrate);                                                        
                            branches.addChildren("BCBaudrate: \t" + bcrBaudrate);                            
                        }
                    }
                    // The device receives libPath as it stands now and the STXSys set while the
                    // System group was read.
                    dev = new STXDevice(STXSys, DevId, ComPort, BCPort, bcrBaudrate, libPath, log);                    
                    dev.addTreeBranche(branches);
                    STXSys.getDevices().add(dev);    
                //Reading Hardware settings              
                } else if ((params.getParameterGroup().get(dev_i).getName()).equals("Hardware")) {
                    ParameterGroup GroupHardware = params.getParameterGroup().get(dev_i);
                    for (int hw_p = 0; hw_p < GroupHardware.getParameter().size(); hw_p++) {
                        Parameter ParamHardware = GroupHardware.getParameter().get(hw_p);
                        if (ParamHardware.getName().equals("Door")) {

                            // Boolean.valueOf yields true only for "true" in any case. Any other
                            // text, or null, yields false.
                            dev.setIsDoor(Boolean.valueOf(ParamHardware.getValue()));

                        }
                    }
                } else if ((params.getParameterGroup().get(dev_i).getName()).equals("Sensors")) {
                    ParameterGroup GroupSensors = params.getParameterGroup().get(dev_i);
                    for (Parameter ParamSensors: GroupSensors.getParameter()) {
                        if (ParamSensors.getName().equals("ShovelPlateSensor")) {
                            dev.setIsShovelSensor(Boolean.valueOf(ParamSensors.getValue()));
                        } else if (ParamSensors.getName().equals("PlatePresenceSensor")) {
                            dev.setIsPPSensor(Boolean.valueOf(ParamSensors.getValue()));
                        } else if (ParamSensors.getName().equals("1TransferStationPlateSensor")) {
                            dev.setIs1XferSensor(Boolean.valueOf(ParamSensors.getValue()));
                        } else if (ParamSensors.getName().equals("2TransferStationPlateSensor")) {
                            dev.setIs2XferSensor(Boolean.valueOf(ParamSensors.getValue()));
                        } else if (ParamSensors.getName().equals("ActiveTransferStationSensorInverted")) {
                            // This key and the next one both set the same flag. This key sets it
                            // to true or false, while "Active_xFerStn_Endswitches" only ever sets
                            // it to true, when its value is exactly "inverted". The last
                            // applicable entry in the file wins.
                            dev.setIsSwapStationInverted(Boolean.valueOf(ParamSensors.getValue()));
                        } else if (ParamSensors.getName().equals("Active_xFerStn_Endswitches")) {
                            if (ParamSensors.getValue().equals("inverted")) {
                                dev.setIsSwapStationInverted(true);
                            }
                        } else if (ParamSensors.getName().equals("TransferStationTurnOutSensor")) {
                            // Each integer setting has its own try, so a bad number is logged and
                            // skips only that setting. The rest of the Sensors group is still
                            // applied.
                            try {
                                dev.setXferTurnOutSensor(Integer.valueOf(ParamSensors.getValue()));
                            } catch (Exception E) {
                                log.error("Reading TransferStationTurnOutSensor, Error: " + E.getMessage());
                            }

                        } else if (ParamSensors.getName().equals("TransferStationTurnOutValue")) {
                            try {
                                dev.setXferTurnOutValue(Integer.valueOf(ParamSensors.getValue()));
                            } catch (Exception E) {
                                log.error("Reading TransferStationTurnOutValue, Error: " + E.getMessage());
                            }

                        } else if (ParamSensors.getName().equals("TransferStationTurnInSensor")) {
                            try {
                                dev.setXferTurnInSensor(Integer.valueOf(ParamSensors.getValue()));
                            } catch (Exception E) {
                                log.error("Reading TransferStationTurnInSensor, Error: " + E.getMessage());
                            }

                        } else if (ParamSensors.getName().equals("TransferStationTurnInValue")) {
                            try {
                                dev.setXferTurnInValue(Integer.valueOf(ParamSensors.getValue()));
                            } catch (Exception E) {
                                log.error("Reading TransferStationTurnInValue, Error: " + E.getMessage());
                            }
                        }

                    }
                } else if ((params.getParameterGroup().get(dev_i).getName()).equals("CassettesConfiguration")) {
                    ParameterGroup GroupCassConf = params.getParameterGroup().get(dev_i);                    
                    // Stays null until a ConfigFile entry is read. A "UseCassConfTable" entry
                    // placed before ConfigFile still sets the device flag but adds no tree text.
                    TreeBranches CassConfBranches=null;
                    
                    for (int cass_p = 0; cass_p < GroupCassConf.getParameter().size(); cass_p++) {
                        Parameter ParamCassConf = GroupCassConf.getParameter().get(cass_p);
                        if (ParamCassConf.getName().equals("ConfigFile")) {                            
                            log.info("Device Cassettes ConfigFile: " + ParamCassConf.getValue());
                            
                            //reading Cassettes Configuration file
                            List<CassetteConfTable> CassConf = ReadCassetteConfTable(ParamCassConf.getValue());
                            if (CassConf != null)
                            {
                                dev.setCassettesConfTable(CassConf);
                                CassConfBranches = new TreeBranches("Cassettes Configuration");
                               CassConfBranches.addChildren("Path: "+ParamCassConf.getValue());
                               for (int i=0;i<CassConf.size();i++){
                                   CassetteConfTable confTable=CassConf.get(i);
                                   // One child per cassette id. For example, id 5 with 10 levels
                                   // and pitch 8 gives "5: \tLevels: 10  \tPitch :8".
                                   CassConfBranches.addChildren(String.valueOf(confTable.getId()) + ": \tLevels: " + String.valueOf(confTable.getLevels())+"  \tPitch :"+String.valueOf(confTable.getZPitch()));
                               }
                            }
                            
                        } else if (ParamCassConf.getName().equals("UseCassConfTable")) {
                            try {
                                dev.setIsUseCassConfTable(Boolean.valueOf(ParamCassConf.getValue()));
                                if (CassConfBranches!=null)
                                    {
                                        if (Boolean.valueOf(ParamCassConf.getValue())) {
                                            CassConfBranches.addChildren("Use Cassettes Config: " + "Yes");
                                            log.info("Use Cassettes Config: " + "Yes");
                                        } else {
                                            CassConfBranches.addChildren("Use Cassettes Config: " + "No");
                                            log.info("Use Cassettes Config: " + "No");
                                        }
                                    }
                            } catch (Exception E) {
                                log.error("Error of reading UseCassConfTable: " + E.getMessage());
                            }

                        }

                    }
                    if (CassConfBranches!=null)
                        dev.addTreeBranche(CassConfBranches);                    
                } else if ((params.getParameterGroup().get(dev_i).getName()).equals("Parameters")) {
                    ParameterGroup GroupParamFile = params.getParameterGroup().get(dev_i);
                    for (Parameter ParamParams: GroupParamFile.getParameter()) {

                        if (ParamParams.getName().equals("ParametersFile")) {                            
                            log.info("Device Parameter File: " + ParamParams.getValue());

                            // ReadParamFile sets the table only when the whole file is read. After
                            // a failure the device keeps whatever table it had, and that table is
                            // what the check below inspects.
                            ReadParamFile(dev, ParamParams.getValue());
                            if ((dev.getParametersTable() != null) && !dev.getParametersTable().isEmpty()) {
                                    TreeBranches ParamsBranches= new TreeBranches("Parameters");
                                    for (ParameterConfig config : dev.getParametersTable()) {
                                        // Entries whose name contains "ST" or "RS" anywhere are
                                        // shown by name only, while all others show name and
                                        // value. For example, "STATUS" shows alone and "SPEED"
                                        // shows with its value.
                                        if ((config.getParameter().indexOf("ST") < 0)&&(config.getParameter().indexOf("RS") < 0) ){ 
                                            ParamsBranches.addChildren(config.getParameter()+ " "+config.getValue());
                                        }    
                                        else ParamsBranches.addChildren(config.getParameter());
                                    }
                                    dev.addTreeBranche(ParamsBranches);
                            } 
                        }
                    }
                } else if ((params.getParameterGroup().get(dev_i).getName()).equals("Options")) {
                    ParameterGroup GroupOptions = params.getParameterGroup().get(dev_i);
                    // The Options branch is added to the device even when no recognised option is
                    // present.
                    TreeBranches optionBranches =new TreeBranches("Options");
                    for (Parameter optionsParams: GroupOptions.getParameter()) {

                        if (optionsParams.getName().equals("UseFastBCR")) {                            
                             log.info("Device Option: " + optionsParams.getName() + " = " + optionsParams.getValue()); 
                             optionBranches.addChildren(optionsParams.getName() + ": \t" + optionsParams.getValue());
                            // Exact, case-sensitive "true", like the Simulation flag. Any other
                            // text turns the option off.
                            if (optionsParams.getValue().equals("true")) {
                                dev.setIsUseFastBCR(true);
                            } else {
                                dev.setIsUseFastBCR(false);
                            }
                        }
                        if (optionsParams.getName().equals("BCR DM6")) {
                            log.info("Device Option: " + optionsParams.getName() + " = " + optionsParams.getValue());
                            optionBranches.addChildren(optionsParams.getName() + ": \t" + optionsParams.getValue());
                            try {
                                // A non-numeric value is logged and leaves the device's BCR DM6
                                // setting unchanged. The option still appears in the tree with its
                                // raw text.
                                dev.setBcDM6(Integer.valueOf(optionsParams.getValue()));
                            } catch (Exception e) {
                                log.error("Error of BCR DM6 " + e.getMessage());
                            }
                        }
                    }
                        dev.addTreeBranche(optionBranches);                                        
                } else if ((params.getParameterGroup().get(dev_i).getName()).equals("Settings")) {
                    
                    ParameterGroup GroupSettings = params.getParameterGroup().get(dev_i);
                    TreeBranches settingsBranches = new TreeBranches("Settings");
                    for (Parameter settingsParams: GroupSettings.getParameter()) {

                        // Each delay is shown in the tree before it is parsed, so an unparsable
                        // value is displayed but never set on the device.
                        if (settingsParams.getName().equals("DelayBeforeWaitReady")) {                           
                             log.info("DelayBeforeWaitReady: " + settingsParams.getName() + " = " + settingsParams.getValue());
                             settingsBranches.addChildren(settingsParams.getName() + ": \t" + settingsParams.getValue());
                            try {
                                dev.setDelayBeforeWaitReady(Integer.valueOf(settingsParams.getValue()));
                            } catch (Exception e) {
                                log.error("DelayBeforeWaitReady: " + e.getMessage());
                            }
                        } else if (settingsParams.getName().equals("DelayWaitReady")) {                            
                             log.info("DelayWaitReady: " + settingsParams.getName() + " = " + settingsParams.getValue());
                             settingsBranches.addChildren(settingsParams.getName() + ": \t" + settingsParams.getValue());
                            try {
                                dev.setDelayWaitReady(Integer.valueOf(settingsParams.getValue()));
                            } catch (Exception e) {
                                log.error("DelayWaitReady: " + e.getMessage());
                            }
                        } else if (settingsParams.getName().equals("DelayReadPort")) {                            
                             log.info("DelayReadPort: " + settingsParams.getName() + " = " + settingsParams.getValue());
                             settingsBranches.addChildren(settingsParams.getName() + ": \t" + settingsParams.getValue());
                             try {
                                dev.setDelayReadPort(Integer.valueOf(settingsParams.getValue()));
                            } catch (Exception e) {
                                log.error("DelayReadPort: " + e.getMessage());
                            }
                        }
                    }
                     dev.addTreeBranche(settingsBranches); 
                }

            }
            System.out.println("SysId: " + SysId);            

        } catch (Exception E) {
            System.out.println(E.getMessage());
           log.error(E.getMessage());
        }
    }

    /**
     * Flattens the parameters of every group into one list, in document order, with duplicate
     * names kept. The list replaces the device's table only after the whole file is read. On any
     * exception the device is left untouched and the error is logged.
     */
    private void ReadParamFile(STXDevice device, String FileName) {
        List<ParameterConfig> ParametersTable = new ArrayList<>();
        try {
            JAXBContext jc = JAXBContext.newInstance(ObjectFactory.class);
            Unmarshaller u = jc.createUnmarshaller();
            File f = new File(FileName);
            Parameters params = (Parameters) u.unmarshal(f);

            for (int pg = 0; pg < params.getParameterGroup().size(); pg++) {
                ParameterGroup pgrup = params.getParameterGroup().get(pg);
                for (Parameter param : pgrup.getParameter()) {
                    ParameterConfig pc = new ParameterConfig(param.getName(), param.getValue());
                    ParametersTable.add(pc);
                }
            }
            device.setParametersTable(ParametersTable);
        } catch (Exception E) {                       
            log.error("Error reading device parameters: " + E.getMessage());
            
        }
    }

    /**
     * Starts the accept loop on a new thread, waits 400 ms, then sets the button caption from
     * IsRun as seen at that moment. The thread is not consulted again, so the caption reflects
     * only whether the socket opened within that wait.
     */
    public void run() {

        new Thread(new Runnable() {
            public void run() {
                try {

                    log.info("Client wait");
                    // Failing to bind, for example when the port is in use, throws IOException.
                    // The catch then shows a dialog, keeps IsRun false and ends the thread.
                    serverSocket = new ServerSocket(port);
                    IsRun = true;
                    // The loop ends when IsRun is false as accept() returns, or when an
                    // IOException is thrown.
                    while (IsRun) {
                        Socket socket = serverSocket.accept();                        
                        // IsRun is checked again after accept() returns, so the wake-up connection
                        // made by stop() is neither stored in the socket pool nor handed to a TCP
                        // server thread; it is closed.
                        if (IsRun) {
                            // Kept in the shared pool so that stop() can close every client
                            // connection.
                            container.getSockets().add(socket);
                            log.info("Client accepted");
                            // One thread per client, each given the shared container to reach the
                            // driver, logs, systems and OperationsLine.
                            new Thread(new STXTCPServer(socket, log, container)).start();                            
                        } else {
                            socket.close();
                        }
                    }

                } catch (IOException E) {
                    JOptionPane.showMessageDialog(null, "Error of running STX Driver: " + "\r" + E.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
                    IsRun = false;                    
                    log.error("Run Error: "+E.getMessage());
                }
            }
        }).start();
        try {
            // Gives the thread time to open the socket before IsRun is read below. An interrupt
            // only shortens the wait.
            Thread.sleep(400);
        } catch (Exception E) {
        }       

        if (IsRun) {
            jdriver.SetBtnCaption("Stop");
        } else {
            jdriver.SetBtnCaption("Run");
        }

    }

    /**
     * Order matters. IsRun is cleared first so the accept loop's second check sees false when the
     * wake-up connection arrives. Then client sockets are closed, then the server socket. When
     * serverSocket is null, only the caption changes.
     */
    public void stop() {

        IsRun               = false;

        if (serverSocket != null) {
            try {
                try {
                    // Connecting to the listener makes the blocked accept() return, so the loop
                    // can see IsRun false and exit instead of waiting for a real client.
                    Socket socket = new Socket(serverSocket.getInetAddress(), serverSocket.getLocalPort());
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.println("Error1: " + e.getMessage());
                }
            try {
                // An exception while closing one socket stops this loop, skips the clear and is
                // logged. The server socket is still closed afterwards.
                for (Socket sck:container.getSockets()){
                    sck.close();
                }
                container.getSockets().clear();
            } catch (Exception E) {            
                System.out.println("Error Clean Socket Pull " + E.getMessage());
                log.error("Error Clean Socket Pull " + E.getMessage());                
            }        
                
                serverSocket.close();
            } catch (IOException E) {
                log.error("Stop: "+E.getMessage());
                JOptionPane.showMessageDialog(null, "Error of stopping STX Driver:" + "\r" + E.getMessage(), "Error!", JOptionPane.ERROR_MESSAGE);
            }
        }
        // Set on every call, including when the socket was never opened or closing it failed.
        jdriver.SetBtnCaption("Run");

    }
    
    /**
     * Builds one CassetteConfTable per cassette id. A cassette with an Id gives a single row. One
     * without an Id expands its Min..Max range inclusively, with the same levels and pitch on
     * every row. For example, Min 3 and Max 5 give ids 3, 4 and 5. An exception part way through
     * returns the rows built so far.
     */
    private List<CassetteConfTable> ReadCassetteConfTable(String Path) {
        List<CassetteConfTable> list = new ArrayList<>();
        int maxId = 0;
        int minId = 0;
        CassetteConfTable cct=null;
        
        try {
            // Uses the cassettesconfig ObjectFactory, not the config one, because this file
            // unmarshals to CassettesConfiguration rather than Parameters.
            JAXBContext jc = JAXBContext.newInstance(com.galmefen.cassettesconfig.ObjectFactory.class);
            Unmarshaller u = jc.createUnmarshaller();
            File f = new File(Path);
            CassettesConfiguration CC = (CassettesConfiguration) u.unmarshal(f);
            for (int i = 0; i < CC.getCassettes().size(); i++) {
                Cassette cassette = CC.getCassettes().get(i);
                
               int ZPitch = cassette.getZPitch();
               int levels = cassette.getLevels();
               if (cassette.getId()!= null) {                   
                   JAXBElement<Integer> jelement = cassette.getId();
                   int id = jelement.getValue();
                   cct = new CassetteConfTable(id, levels, ZPitch);
                   list.add(cct);
               }
               else {
                   try {
                   // A missing Min or Max leads to an exception when its value is read. The catch
                   // logs it and treats the bound as 0.
                   JAXBElement<Integer> jelement = cassette.getMin();
                   minId = jelement.getValue();
                   }catch (Exception E){
                       minId=0;
                       this.log.error("Error of reading Cassettes Min Value, "+E.getMessage());
                   }
                   try {
                   JAXBElement<Integer> jelement = cassette.getMax();
                   maxId = jelement.getValue();
                   }catch (Exception E){
                       maxId=0;
                       this.log.error("Error of reading Cassettes Max Value, "+E.getMessage());
                   }
                   // A range with either bound at 0 adds no rows, and neither does Min greater
                   // than Max, since the loop body never runs.
                   if ((maxId != 0) && (minId !=0)){
                       for (int j=minId; j<=maxId;j++){
                            cct = new CassetteConfTable(j, levels, ZPitch);
                            list.add(cct);
                       }
                   }
               }
               
            }
        } catch (Exception E) {
            System.out.println(E.getMessage());
            this.log.error("Error reading device cassettes config: " + E.getMessage());
        }
        return list;
    }

    public boolean isIsSimulation() {
        return IsSimulation;
    }

    public JSTXDriver getJdriver() {
        return jdriver;
    }
    
    
}
