/*
 * Calls the device's GetCassette for the cassette position given to the constructor, on a new
 * thread, and keeps the int result in reply. The status goes Waiting, Run, Done, and progress
 * prints to standard output.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

public class GetCassette extends Command{
    private STXDevice Device;
    private int reply=0;
    private int casspos=0;
    public int getReply(){return reply;}
    public GetCassette(STXDevice Device,int casspos) 
   {
      this.Device=Device;
      this.casspos=casspos;
      setStatus(STATUS.Waiting);
   }
     public void Run()
    {
        setStatus(STATUS.Run);
        new Thread(new Runnable() {
            public void run(){
                                RunGetCassette();
                               }
                   }).start();
        System.out.println("GetCassette Run");
    }
     public void RunGetCassette()
    {
    // casspos is fixed at construction, so one instance targets one position.
    reply=Device.GetCassette(casspos);
    setStatus(STATUS.Done);                 
    System.out.println("GetCassette Done");
    }
}
