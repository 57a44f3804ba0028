/*
 * Groups references to the STX system list, operations line, two TCP logs, a socket list and the
 * EldeRel driver. It creates only the two lists itself, and every other field stays null until its
 * setter runs.
 */
package elderel;

import com.galmefen.hardware.STXSystem;
import com.galmefen.logging.TCPCommLog;
import com.galmefen.logging.TCPLog;
import com.galmefen.scheduler.OperationsLine;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class AppContainer {

    private List<STXSystem> STXSystems;    
    private OperationsLine operationsLine;
    private TCPLog tcpLog;
    private TCPCommLog tcpCommLog;
    private List<Socket> Sockets;
    private EldeRel driver;

    public AppContainer() {
        this.STXSystems = new ArrayList();
        this.Sockets = new ArrayList();
    }

    /**
     * Only some getters are synchronized, and they return the list itself, so the lock covers
     * fetching the reference, not later use of the list.
     */
    public synchronized List<STXSystem> getSTXSystems() {
        return STXSystems;
    }

    public void setSTXSystems(List<STXSystem> STXSystems) {
        this.STXSystems = STXSystems;
    }    

    public OperationsLine getOperationsLine() {
        return operationsLine;
    }

    public void setOperationsLine(OperationsLine operationsLine) {
        this.operationsLine = operationsLine;
    }

    public synchronized TCPLog getTcpLog() {
        return tcpLog;
    }

    public void setTcpLog(TCPLog tcpLog) {
        this.tcpLog = tcpLog;
    }

    public synchronized TCPCommLog getTcpCommLog() {
        return tcpCommLog;
    }

    public void setTcpCommLog(TCPCommLog tcpCommLog) {
        this.tcpCommLog = tcpCommLog;
    }

    /**
     * Sockets has no setter; the list changes only through the reference returned here.
     */
    public List<Socket> getSockets() {
        return Sockets;
    }

    public EldeRel getDriver() {
        return driver;
    }

    public void setDriver(EldeRel driver) {
        this.driver = driver;
    }
    
}
