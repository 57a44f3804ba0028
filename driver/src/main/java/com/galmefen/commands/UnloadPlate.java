/*
 * Unloads a plate at a given cassette and level without blocking the caller. The constructor
 * registers the device and sets the status to Waiting. Run sets Run and starts a thread whose run
 * calls RunLoadPlate. RunLoadPlate stores the device result as text and then sets Done. The reply
 * stays empty until then.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

/**
 * Unloads a plate at the given cassette and level
 */
public class UnloadPlate extends Command {

    private Thread THRUnloadPlate = null;
    private STXDevice Device;
    private int Cassette;
    private int Level;
    private String reply = "";
    private Logger log;

    public String getReply() {
        return reply;
    }

    public UnloadPlate(STXDevice Device, int Cassette, int Level, Logger log) {
        this.Device = Device;
        this.Cassette = Cassette;
        this.Level = Level;
        this.log = log;
        addDevice(Device.getID());
        setStatus(STATUS.Waiting);
        log.info("UnlodPlate Waiting");
    }

    @Override
    public void Run() {
        setStatus(STATUS.Run);
        // Only the run method of StartUnloadPlate is used, as the task of a new Thread.
        THRUnloadPlate = new Thread(new StartUnloadPlate(this));
        THRUnloadPlate.start();
        log.info("UnlodPlate Run");
    }

    /**
     * Runs on the worker thread; the reply is assigned before the status becomes Done.
     */
    public void RunLoadPlate() {
        reply = String.valueOf(Device.UnloadPlate(Cassette, Level));
        setStatus(STATUS.Done);
        log.info("UnlodPlate Done");
    }

    private static class StartUnloadPlate extends Thread {

        final UnloadPlate unloadplate;

        public StartUnloadPlate(UnloadPlate loadplate) {
            this.unloadplate = loadplate;
        }

        @Override
        public void run() {
            unloadplate.RunLoadPlate();
        }
    }  
}
