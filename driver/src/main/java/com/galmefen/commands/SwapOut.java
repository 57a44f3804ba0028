package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

/**
 * Runs the swap out on the device
 */
public class SwapOut extends Command {
    private Thread THRSwapOut = null;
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
     * @param Device Device where the command will execute
     * @param log logger for status messages
     */
    public SwapOut(STXDevice Device, Logger log) {
     this.Device = Device; this.log = log;
       // No device ID is registered for this command.
       setStatus(STATUS.Waiting);
       log.info("SwapOut Waiting");
    }

    /**
     * Starts execution of the command in a separate thread
     */
    @Override
    public void Run() {
       // Status becomes Run before the thread starts, so the worker's Done always follows Run.
       setStatus(STATUS.Run);
       THRSwapOut = new Thread(new StartSwapOut(this));
       THRSwapOut.start();
       log.info("SwapOut Run");
    }
    
    /**
     * Waits until the device sends back a reply, then sets status to Done
     */
    public void RunSwapOut() {
     // Blocks the worker thread until the device answers; the reply is stored before Done is set.
     reply = Device.SwapOut();
     setStatus(STATUS.Done);
     log.info("SwapOut Done");
    }

    /**
     * Thread subclass used only as a Runnable; its run hands control back to the command.
     */
    private static class StartSwapOut extends Thread {
        private final SwapOut swapout;
        
        public StartSwapOut(SwapOut swapout) {
            this.swapout = swapout;
        }
        
        @Override
        public void run() {
            swapout.RunSwapOut();
        }
    }     
}
