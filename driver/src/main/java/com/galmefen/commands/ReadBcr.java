package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

/**
 * Reads the barcode at the given cassette and level
 */
public class ReadBcr extends Command {
    /**
     * Holds the worker started by Run; nothing else in this class reads it.
     */
    private Thread THRReadBarcode = null;
    private STXDevice Device;
    private int Cassette;
    private int Level;
    /**
     * Empty until the worker thread stores the device answer; read it only once status is Done.
     */
    private String reply= "";
    private Logger log;

    /**
     * Returns the reply from the device
     * @return the reply from the device
     */
    public String getReply() {
        return reply;
    }
    
    /**
     * Creates the command, setting status to Waiting
     * @param Device Device where the command will execute
     * @param Cassette Cassette number
     * @param Level Level number
     * @param log logger for status messages
     */
    public ReadBcr(STXDevice Device, int Cassette, int Level, Logger log) {
        // Cassette and Level are kept as given and passed to the device without range checks.
        this.Device = Device; this.Cassette =Cassette; this.Level = Level; this.log = log;
        // Registers the device ID with the command so it is known which device this command uses.
        addDevice(Device.getID());  
        setStatus(STATUS.Waiting);
        log.info("ReadBcr Waiting");
    }
    
    /**
     * Starts execution of the command in a separate thread
     */
    @Override
    public void Run() {
        setStatus(STATUS.Run);
        // The nested Thread subclass is only used as a Runnable; a new plain Thread runs it.
        THRReadBarcode = new Thread(new StartReadBarcode(this));
        THRReadBarcode.start();
        log.info("ReadBcr Run");
    }
    
    /**
     * Waits until the device sends back a reply, then sets status to Done
     */
    public void RunReadBarcode(){
         // Blocks the worker thread until the device answers for this cassette and level; Done is
         // set only after the reply is stored.
         reply = Device.ReadBcr(Cassette, Level);
         setStatus(STATUS.Done);
         log.info("ReadBcr Done");
     }
    
    /**
     * Adapter whose run calls back into the command so the blocking read runs off the caller's
     * thread.
     */
    private static class StartReadBarcode extends Thread {

        final ReadBcr readBcr;
        
        public StartReadBarcode(ReadBcr readbarcode) {
            this.readBcr = readbarcode;
        }
        
        @Override
                public void run() {
                    readBcr.RunReadBarcode();
                }
    }  
}
