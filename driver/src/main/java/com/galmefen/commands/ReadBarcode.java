/*
 * Reads a barcode at a cassette and level through the device on a worker thread, and keeps the
 * string result in reply. The constructor stores the location, registers the device id and sets
 * Waiting. Run sets Run and starts a Thread around StartReadBarcode, whose run calls
 * RunReadBarcode to store the result and set Done.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

public class ReadBarcode extends Command{
    private Thread THRReadBarcode=null;
    private Logger log;
    private STXDevice Device;
    private  int Cassette ;
    private  int Level;
    
    private String reply="";
    public String getReply(){return reply;}
    public ReadBarcode(STXDevice Device, int Cassette, int Level, Logger log) {
        this.Device=Device;
        this.Cassette=Cassette;
        this.Level=Level;
        this.log=log;
        // Records the device id in the first empty Devices slot.
        addDevice(Device.getID());
        setStatus(STATUS.Waiting);
        log.info("ReadBarcode Waiting");
    }

    public void Run()
    {
        setStatus(STATUS.Run);
        THRReadBarcode=new Thread ( new StartReadBarcode  (ReadBarcode.this));
        THRReadBarcode.start();
        log.info("ReadBarcode Run");
    }

    public void RunReadBarcode()
    {
        // Cassette and Level come unchanged from the constructor. If ReadBarcode throws, Done is
        // never set and the status stays Run.
        reply=Device.ReadBarcode(Cassette, Level);
        setStatus(STATUS.Done);                 
        log.info("ReadBarcode Done");
    }
    private static class StartReadBarcode extends Thread
    {
        final ReadBarcode readbarcode;
     
        public StartReadBarcode(ReadBarcode readbarcode)
        {this.readbarcode=readbarcode;}
                                                    
        public void run(){
                           readbarcode.RunReadBarcode();
                         }
    }
    
    
    
}
