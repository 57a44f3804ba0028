package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

/**
 * Reads the presence at the given cassette and level
 */
public class ReadPresence extends Command{
    private STXDevice Device;
    private int Cassette;
    private int Level;
    /**
     * Empty until the worker stores the answer; afterwards it holds the device result turned into
     * text.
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
        public ReadPresence(STXDevice Device, int Cassette, int Level, Logger log) {
        this.Device = Device; this.Cassette = Cassette; this.Level = Level; this.log = log;
        // Registers the device ID with the command so it is known which device this command uses.
        addDevice(Device.getID());  
        setStatus(STATUS.Waiting);
        log.info("ReadPresence Waiting");
    }
        
    /**
     * Starts execution of the command in a separate thread
     */
    @Override
        public void Run() {
        // Status becomes Run before the thread starts, so the worker's Done always follows Run.
        setStatus(STATUS.Run);
        // No reference to the thread is kept, so it cannot be joined or interrupted later.
        new Thread (new Runnable() {
            @Override
            public void run() {
                RunReadBarcode();
            }
        }).start();
        log.info("ReadPresence Run");
   }
    
    /**
     * Waits until the device sends back a reply, then sets status to Done
     */
    public void RunReadBarcode(){
         // String.valueOf turns the device result into text; a null object would give the text
         // "null".
         reply = String.valueOf(Device.readPresence(Cassette, Level));
         setStatus(STATUS.Done);
         log.info("ReadPresence Done");
     }
}
