package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

/**
 * Runs the swap in on the device
 */
public class SwapIn extends Command {
    private Thread THRSwapIn = null;
    private STXDevice Device;
    /**
     * Empty until the worker stores the device answer; read it only once status is Done.
     */
    private String reply = "";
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
     * @param Device device where the command will execute
     * @param log logger for status messages
     */
    public SwapIn(STXDevice Device, Logger log) {
     this.Device = Device; this.log = log;
       // No device ID is registered for this command.
       setStatus(STATUS.Waiting);
       log.info("SwapIn Waiting");
    }

    /**
     * Starts execution of the command in a separate thread
     */
    @Override
    public void Run() {
       // Status becomes Run before the thread starts, so the worker's Done always follows Run.
       setStatus(STATUS.Run);
       THRSwapIn = new Thread(new StartSwapIn(this));
       THRSwapIn.start();
       log.info("SwapIn Run");
    }
    
    /**
     * Waits until the device sends back a reply, then sets status to Done
     */
    public void RunSwapIn() {
     // Blocks the worker thread until the device answers; the reply is stored before Done is set.
     reply = Device.SwapIn();
     setStatus(STATUS.Done);
     log.info("SwapIn Done");
    }

    /**
     * Thread subclass used only as a Runnable; its run hands control back to the command.
     */
    private static class StartSwapIn extends Thread {
        private final SwapIn swapin;
        
        public StartSwapIn(SwapIn swapin) {
            this.swapin = swapin;
        }
        
        @Override
        public void run() {
            swapin.RunSwapIn();
        }
    }      
}
