/*
 * Makes the device's GTXSetToTransferStation call on a new thread and keeps the result as text in
 * reply. The constructor sets Waiting, Run sets Run and starts the worker, and the worker sets
 * Done after the call returns. Each stage is logged.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

public class GTXSetToTransfer extends Command{
    private Logger log;
    private STXDevice Device;
    private String reply="";
    public String getReply(){return reply;}
    public GTXSetToTransfer(STXDevice Device,Logger log) 
   {
      this.Device=Device;
      this.log=log;
      setStatus(STATUS.Waiting);
      log.info("GTXSetToTransfer Waiting");
   }
     public void Run()
    {
        setStatus(STATUS.Run);
        // The status is Run before the thread starts, so a quick completion's Done stays.
        new Thread(new Runnable() {
            public void run(){
                                // Hands off to RunGTXGetToTransfer, whose device call is
                                // GTXSetToTransferStation.
                                RunGTXGetToTransfer();
                               }
                   }).start();
     log.info("GTXSetToTransfer Run");
    }
     public void RunGTXGetToTransfer()
    {
    reply=String.valueOf(Device.GTXSetToTransferStation());
    setStatus(STATUS.Done);                 
     log.info("GTXSetToTransfer Done");
    }
    
}
