/*
 * Runs the device's Inventory call with a file name and two flags on a worker thread, and keeps
 * the string result in reply. The constructor records the device id in the command's device slots
 * and sets Waiting. Run sets Run and starts a Thread around StartInventory, whose run calls
 * RunInventory to store the reply and set Done.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

public class Inventory extends Command{
    private Thread THRInventory=null;
    private Logger log;
    private STXDevice Device;
    private boolean isBCR;
    private boolean isPP;
    private String FileName;
    private String reply="";
    public String getReply(){return reply;}
    public Inventory(STXDevice Device,String FileName,boolean isPP,boolean isBCR,Logger log) 
   {
      this.Device=Device;
      this.FileName=FileName;
      this.isPP=isPP;
      this.isBCR=isBCR;
      this.log=log;
      // Records the device id in the first empty Devices slot.
      addDevice(Device.getID());
      setStatus(STATUS.Waiting);
      log.info("Inventory Waiting");
   }
     public void Run()
    {
        setStatus(STATUS.Run);
        THRInventory=new Thread ( new StartInventory  (Inventory.this));
        THRInventory.start();
        log.info("Inventory Run");
    }
     public void RunInventory()
    {
    // FileName, isPP and isBCR pass through unchanged, in the order the device method takes them.
    reply=Device.Inventory(FileName,isPP,isBCR);
    setStatus(STATUS.Done);                 
     log.info("Inventory Done");
    }
    /**
     * Used only as the Runnable of the Thread made in Run; it holds the command so that this
     * static class can reach it.
     */
    private static class StartInventory extends Thread
 {
        final Inventory inventory;
        public StartInventory (Inventory inventory)
        {this.inventory=inventory;}
                                                    
        public void run(){
                           inventory.RunInventory();
                         }
    }
}
