/*
 * Runs the device's QuickInitialize call on a worker thread and keeps its string result in reply.
 * Run sets Run and starts a Thread that wraps this class's own StartInitialize. Its run calls
 * RunQuickInitialize to store the reply and set Done, and each stage is logged.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

public class QuickInitialize extends Command{
    private Thread THRQuickInitialize=null;
    private Logger log;
    private STXDevice Device;
    private String reply="";
    public String getReply(){return reply;}
    public QuickInitialize(STXDevice Device,Logger log) 
   {
      this.Device=Device;
      this.log=log;
      setStatus(STATUS.Waiting);
      log.info("Quick Initialization Waiting");
   }
     public void Run()
    {
        setStatus(STATUS.Run);
        THRQuickInitialize=new Thread ( new StartInitialize  (QuickInitialize.this));
        THRQuickInitialize.start();
        log.info("Quick Initialization Run");
    }
     public void RunQuickInitialize()
    {
    reply=Device.QuickInitialize();
    setStatus(STATUS.Done);                 
     log.info("Quick Initialization Done");
    }
    /**
     * A separate nested class from Initialize's StartInitialize despite the shared name, since
     * each is private to its own command.
     */
    private static class StartInitialize extends Thread
 {
        private final QuickInitialize quickInitialize;
        public StartInitialize (QuickInitialize quickInitialize)
        {this.quickInitialize=quickInitialize;}
                                                    
        public void run(){
                           quickInitialize.RunQuickInitialize();
                         }
    }
}
