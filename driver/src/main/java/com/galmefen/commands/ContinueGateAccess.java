/*
 * Runs the device's ContinueGateAccess call on a new thread and keeps its int result in reply; the
 * status moves Waiting, Run, Done, with progress printed to standard output.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

public class ContinueGateAccess extends Command{
    private STXDevice Device;
    private int reply=0;
    public int getReply(){return reply;}
    public ContinueGateAccess(STXDevice Device) 
   {
      this.Device=Device;
      setStatus(STATUS.Waiting);
   }
     public void Run()
    {
        setStatus(STATUS.Run);
        new Thread(new Runnable() {
            public void run(){
                                RunContinueGateAccess();
                               }
                   }).start();
        System.out.println("ContinueGateAccess Run");
    }
     public void RunContinueGateAccess()
    {
    // If the call throws, the thread ends before Done, so the status stays Run.
    reply=Device.ContinueGateAccess();
    setStatus(STATUS.Done);                 
    System.out.println("ContinueGateAccess Done");
    }
    
}
