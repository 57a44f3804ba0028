package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

/**
 * Reads the barcode at the transfer position
 */
public class ReadBarcodeAtTransfer extends Command {
    
    /**
     * Holds the worker started by Run; it is only assigned there, never joined or interrupted.
     */
    private Thread THRReadBarcodeAtTransfer = null;
    private STXDevice Device;
    /**
     * Stays empty until the worker thread stores the device answer, so a caller reading it before
     * status is Done gets "".
     */
    private String reply = "";  // answer from the device
    private Logger log;
    
    /**
     * Returns the content of the barcode reading attempt
     * @return the reply from the device
     */
    public String getReply() {
        return reply;
    }

    /**
     * Creates the command, setting status to Waiting
     * @param Device Device where the command will execute
     * @param log logger for status messages
     */
    public ReadBarcodeAtTransfer(STXDevice Device, Logger log) {
     this.Device = Device; this.log = log;
       // Registers the device ID with the command so it is known which device this command uses.
       addDevice(Device.getID());
       setStatus(STATUS.Waiting);
       log.info("ReadBarcodeAtTransfer Waiting");
    }
    
    /**
     * Starts execution of the command in a separate thread
     */
    @Override
    public void Run() {
        setStatus(STATUS.Run);
        // The nested class is itself a Thread but is only passed in as a Runnable; only its run
        // method is used and its own start is never called.
        THRReadBarcodeAtTransfer = new Thread(new StartReadBarcodeAtTranfer(this));
        THRReadBarcodeAtTransfer.start();
        log.info("ReadBarcodeAtTransfer Run");
    }

    /**
     * Waits until the device sends back a reply, then sets status to Done
     */
    public void RunReadBarcode() {
        // Blocks this worker thread until the device answers; status turns Done only after the
        // reply has been stored.
        reply = Device.ReadBarcodeAtTransfer();
        setStatus(STATUS.Done);
        log.info("ReadBarcodeAtTransfer Done");
    }

    /**
     * Adapter whose run hands control back to the command, so the blocking device call stays off
     * the caller's thread.
     */
    private static class StartReadBarcodeAtTranfer extends Thread {

        final ReadBarcodeAtTransfer readbarcode;
        
        public StartReadBarcodeAtTranfer(ReadBarcodeAtTransfer readbarcode) {
            this.readbarcode = readbarcode;
        }
        
        @Override
                public void run() {
                    readbarcode.RunReadBarcode();
                }
    }  
}
