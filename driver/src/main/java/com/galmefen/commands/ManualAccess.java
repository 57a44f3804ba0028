/*
 * Calls the device's ManualAccess for a cassette position on a worker thread and keeps the int
 * result in reply. The status moves Waiting, Run, Done, and progress prints to standard output.
 * Run wraps a StartManualAccess in a new Thread, and its run calls RunManualAccess.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

public class ManualAccess  extends Command{
    private Thread THRManualAccess=null;
    private STXDevice Device;
    private int reply=0;
    private int casspos=0;
    public int getReply(){return reply;}
    public ManualAccess (STXDevice Device,int casspos) 
   {
      this.Device=Device;
      this.casspos=casspos;
      setStatus(STATUS.Waiting);
   }
     public void Run()
    {
        setStatus(STATUS.Run);
        THRManualAccess=new Thread ( new StartManualAccess (ManualAccess.this));
        THRManualAccess.start();
        
        System.out.println("ManualAccess Run");
    }
     public void RunManualAccess()
    {
    reply=Device.ManualAccess(casspos);
    // Done is set only after the device returns; an exception leaves the status at Run.
    setStatus(STATUS.Done);                 
    System.out.println("ManualAccess Done");
    }
   private static class StartManualAccess extends Thread
 {
        private final ManualAccess ma;
        public StartManualAccess (ManualAccess ma)
        {this.ma=ma;}
                                                                
        public void run(){
                           ma.RunManualAccess();
                         }
    }
}
