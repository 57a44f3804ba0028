/*
 * Loads a plate at a cassette and level through the device on a worker thread, and keeps the
 * result as text in reply. The constructor stores the location, registers the device id and sets
 * Waiting. Run sets Run and starts the worker, and RunLoadPlate sets Done once the device returns.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

public class LoadPlate extends Command{
    private Thread THRLoadPlate=null;
    private Logger log;
    private STXDevice Device;
    private int Cassette ;
    private int Level;
    
    private String reply="";
    public String getReply(){return reply;}

    public LoadPlate(STXDevice Device, int Cassette, int Level, Logger log) {
        this.Device=Device;
        this.Cassette=Cassette;
        this.Level=Level;
        this.log=log;
        // Records the device id in the first empty Devices slot.
        addDevice(Device.getID());
        setStatus(STATUS.Waiting);
        log.info("LoadPlate Waiting");
    }

    public void Run()
    {
        setStatus(STATUS.Run);
        THRLoadPlate=new Thread ( new StartLoadPlate  (LoadPlate.this));
        THRLoadPlate.start();
        log.info("LoadPlate Run");
    }

    public void RunLoadPlate()
    {
        // String.valueOf turns the device's result into text. Cassette and Level are the values
        // given to the constructor.
        reply=String.valueOf(Device.LoadPlate(Cassette, Level));
        setStatus(STATUS.Done);                
        log.info("LoadPlate Done");
    }
    /**
     * Holds the command so this static class can call RunLoadPlate; it serves only as the Runnable
     * of the Thread made in Run.
     */
    private static class StartLoadPlate extends Thread
    {
        final LoadPlate loadplate;
     
        public StartLoadPlate(LoadPlate loadplate)
        {this.loadplate=loadplate; }
                                                    
        public void run(){
                           loadplate.RunLoadPlate();
                         }
    }
    
}
