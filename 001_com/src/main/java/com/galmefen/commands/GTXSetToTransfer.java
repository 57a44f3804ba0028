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
        // The thread starts before the status becomes Run, so a quick completion can leave the
        // status at Run after Done was set.
        new Thread(new Runnable() {
            public void run(){
                                RunGTXGetToTransfer();
                               }
                   }).start();
        setStatus(STATUS.Run);
     log.info("GTXSetToTransfer Run");
    }
     public void RunGTXGetToTransfer()
    {
    // Read reply only after the status reads Done.
    reply=String.valueOf(Device.GTXSetToTransferStation());
    setStatus(STATUS.Done);                 
     log.info("GTXSetToTransfer Done");
    }
    
}
