package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

/**
 * Sets the cassette position on the device
 */
public class SetCassette extends Command{
    private STXDevice Device;
    /**
     * Zero until the worker stores the device answer; zero alone does not show whether the call
     * has finished.
     */
    private int reply = 0;
    private int casspos = 0;
    
    /**
     * Returns the reply from the device
     * @return the reply from the device
     */
    public int getReply() {
        return reply;
    }
    
    /**
     * Creates the command, setting status to Waiting
     * @param Device Device where the command will execute
     * @param casspos Cassette number
     */
    public SetCassette(STXDevice Device,int casspos) {
        this.Device = Device; this.casspos = casspos;
        // No device ID is registered here, unlike the commands that call addDevice.
        setStatus(STATUS.Waiting);
    }
    
    /**
     * Starts execution of the command in a separate thread
     */
    public void Run() {
        setStatus(STATUS.Run);
        // The thread is not kept, so the only sign of completion is the status change to Done.
        new Thread (new Runnable() {
            @Override
            public void run() {
                RunSetCassette();
            }
        }).start();
        System.out.println("SetCassette Run");
   }
    
    /**
     * Waits until the device sends back a reply, then sets status to Done
     */
    public void RunSetCassette(){
     // Blocks the worker thread until the device answers; Done follows only after reply is set.
     reply = Device.SetCassette(casspos);
     setStatus(STATUS.Done);
     System.out.println("SetCassette Done");
    } 
}
