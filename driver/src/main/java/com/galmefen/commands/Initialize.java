/*
 * Runs the device's Initialize call off the caller's thread and keeps its string result in reply.
 * Run sets Run, then starts a Thread whose Runnable is a StartInitialize that holds this command.
 * Its run calls RunInitialize, which stores the reply and sets Done. Each stage is logged.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

public class Initialize extends Command{
    private Thread THRInitialize=null;
    private Logger log;
    private STXDevice Device;
    private String reply="";
    public String getReply(){return reply;}
    public Initialize(STXDevice Device,Logger log) 
   {
      this.Device=Device;
      this.log=log;
      setStatus(STATUS.Waiting);
      log.info("Initialization Waiting");
   }
     public void Run()
    {
        setStatus(STATUS.Run);
        THRInitialize=new Thread ( new StartInitialize  (Initialize.this));
        THRInitialize.start();
        log.info("Initialization Run");
    }
     public void RunInitialize()
    {
    reply=Device.Initialize();
    setStatus(STATUS.Done);                 
     log.info("Initialization Done");
    }
    /**
     * Extends Thread but is used only as the Runnable of another Thread, so only its run method
     * matters.
     */
    private static class StartInitialize extends Thread
 {
        private final Initialize initialize;
        public StartInitialize (Initialize initialize)
        {this.initialize=initialize;}
                                                    
        public void run(){
                           initialize.RunInitialize();
                         }
    }
}
