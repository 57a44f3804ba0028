package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

/**
 * Runs the slide transfer back on the device
 */
public class SlideXferBack extends Command {
    private Logger log;
    private STXDevice Device;
    /**
     * Empty until the worker stores the device answer; check status Done before reading.
     */
    private String reply= "";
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
    public SlideXferBack(STXDevice Device, Logger log) {
     this.Device = Device; this.log = log;
       // No device ID is registered for this command.
       setStatus(STATUS.Waiting);
       log.info("SlideXferBack Waiting");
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
       log.info("SlideXferBack Run");
   }
    
    /**
     * Waits until the device sends back a reply, then sets status to Done
     */
    public void RunSlideXfer() {
     // The worker method keeps the SlideXfer name but calls the transfer-back operation on the
     // device.
     reply = Device.SlideXferBack();
     setStatus(STATUS.Done);
     log.info("SlideXferBack Done");
    } 
}
