/*
 * Gets the device's GTXGetFromTransferStation result on a new thread and keeps it as text in
 * reply. The constructor sets Waiting, Run sets Run and starts the worker, and the worker sets
 * Done once the call returns. Each step is logged.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

public class GTXGetFromTransfer extends Command{
    private Logger log;
    private STXDevice Device;
    private String reply="";
    public String getReply(){return reply;}
    public GTXGetFromTransfer(STXDevice Device,Logger log) 
   {
      this.Device=Device;
      this.log=log;
      setStatus(STATUS.Waiting);
     log.info("GTXGetFromTransfer Waiting");
   }
     public void Run()
    {
     setStatus(STATUS.Run);
        // The status is Run before the thread starts, so a fast device call's Done stays.
        new Thread(new Runnable() {
            public void run(){
                                RunGTXGetFromTransfer();
                               }
                   }).start();
        log.info("GTXGetFromTransfer Run");
    }
     public void RunGTXGetFromTransfer()
    {
    // String.valueOf turns whatever type the device returns into text for getReply.
    reply=String.valueOf(Device.GTXGetFromTransferStation());
    setStatus(STATUS.Done);                 
    log.info("GTXGetFromTransfer Done");
    }
    
}
