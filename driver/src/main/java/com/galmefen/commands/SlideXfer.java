package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

/**
 * Runs the slide transfer on the device
 */
public class SlideXfer extends Command {
    
    private Logger log;
    private STXDevice Device;
    private String reply= "";  // answer from the device
    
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
    public SlideXfer(STXDevice Device, Logger log) {
     this.Device = Device; this.log = log;
       // No device ID is registered for this command.
       setStatus(STATUS.Waiting);
       log.info("SlideXfer Waiting");
    }
    
    /**
     * Starts execution of the command in a separate thread
     */
    @Override
    public void Run() {
       setStatus(STATUS.Run);
       // The status is Run before the worker starts, so the worker's Done is the last change.
       new Thread (new Runnable() {
           @Override
           public void run() {
               RunSlideXfer();
           }
       }).start();
        log.info("SlideXfer Run");
   }
    
    /**
     * Waits until the device sends back a reply, then sets status to Done
     */
    public void RunSlideXfer() {
     // Blocks the worker thread until the device answers; the reply is stored before Done is set.
     reply = Device.SlideXfer();
     setStatus(STATUS.Done);
     log.info("SlideXfer Done");
    } 
}
