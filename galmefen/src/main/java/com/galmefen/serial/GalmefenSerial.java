/*
 * Drives a native serial library through JNI methods that work on an integer port number. The
 * constructor loads the library from a file path. OpenPort (8 data bits) or OpenBCPort (7 data
 * bits, barcode flag set) turns a name like COM3 into 3 and stores it in id. The read, clean,
 * turn-off and close calls then all use that stored id. Native result codes become STXException
 * error codes, and these differ between the two open methods.
 */
package com.galmefen.serial;

import com.galmefen.utils.STXException;

import org.apache.logging.log4j.Logger;

public class GalmefenSerial {

    private final Logger logger;
    private String SerialPort = ""; // e.g. "COM2"
    private boolean isLibLoaded;
    /**
     * Port number handed to every native call. It is 0 until an open succeeds and then holds the
     * parsed port number; a failed open leaves the native result code in it.
     */
    private int id = 0;
    private int baudrate = 0;

    /**
     * Callers read openPort's result as 1 for success, -11 for a port in use and -12 for a missing
     * port.
     */
    public native int openPort(int portId, int Baudrate, int dataBits, boolean bcr);
    public native int closePort(int portId);
    public native String readBackString(int portId, String msg);
    public native void cleanPort(int portId);
    public native void turnOffBCR(int portId);
    
	public GalmefenSerial(int baudrate, Logger logger, String path) {
    	this.logger = logger;
        this.baudrate = baudrate;

     // load the native library
		try {
			// System.load needs an absolute path. A failure is logged and leaves isLibLoaded false
			// rather than making the constructor throw.
			System.load(path);
			this.isLibLoaded = true;
		} catch (Exception | UnsatisfiedLinkError E) {
			logger.error(E.getMessage());
			this.isLibLoaded = false;
		}
    }

	public void OpenPort(String PortName) throws STXException {
     // we fail hard in case the library was not loaded yet
		if (!this.isLibLoaded) {
			STXException exception = new STXException("Library was not loaded");
			exception.setErrorCode(-8);
			throw exception;
		} 
		
		int portId = 0;
		try {
			this.SerialPort = PortName;
			// Removes COM and parses the rest, so COM3 gives 3; a name like /dev/ttyS0 throws
			// NumberFormatException and is reported as code -1.
			portId = Integer.valueOf(PortName.replace("COM", ""));
		}
		catch (Exception E) {
			logger.error(E.getMessage());
			STXException exception = new STXException("No such port.", E);
			exception.setErrorCode(-1);
			throw exception;
		}
		if (portId == 0) {
			logger.error("Serial Port value = "+portId);
			STXException exception = new STXException("No such port.");
			exception.setErrorCode(-1);
			throw exception;
		}  
		
		try
		{
			this.id = openPort(portId, baudrate, 8, false);
			logger.info("Open Port = "+ this.id);
			// Any native result other than 1 is an error: -11 becomes code -2 (in use), -12
			// becomes -1 (no such port), anything else -9.
			if ( this.id != 1) {
				if (this.id == -11) {
					STXException exception = new STXException("Port already in use.");
					exception.setErrorCode(-2);
					throw exception;
				} else if (this.id == -12) {
					STXException exception = new STXException("No such port.");
					exception.setErrorCode(-1);
					throw exception;
				} else {
					STXException exception = new STXException("Error of oppening port.");
					exception.setErrorCode(-9);
					throw exception;
				}
			} else  { // sucessfully opened
				this.id = portId;
			}
			
		}
		catch (STXException E)
		{
			// STXExceptions built above pass through unchanged, so their codes survive; anything
			// else from the native call becomes code -9 without being logged.
			throw E;
		}
		catch (Exception E) 
		{
			STXException exception = new STXException("Error of oppening port.");
			exception.setErrorCode(-9);
			throw exception;
		}
	}
	
	public String ReadBackString(String Command) throws STXException {
		try {			
			return readBackString(id, Command);
		}catch (Exception e) {
			STXException exception = new STXException(e);
		throw exception;
		}
	}

	/**
	 * Native errors are only logged, never thrown, so callers cannot tell whether the reader
	 * turned off.
	 */
	public void turnOffBCR() {
        try {
            turnOffBCR(id);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
	}
	
	public void ClosePort() throws STXException {
		int result = 0;
		try {
			result = closePort(this.id);
			logger.info("Close Port = "+ result);
			// The exception thrown here is caught by the catch below, which logs it and throws a
			// new one with the same message and code -9.
			if ( result != 1) {
				STXException exception = new STXException("Error of closing port.");
				exception.setErrorCode(-9);
				throw exception;
			}
		}
		catch (Exception e) {
				logger.error(e.getMessage());
				STXException exception = new STXException("Error of closing port.");
				exception.setErrorCode(-9);
				throw exception;
			}	
	}
	
	// OpenBCPort
	public void OpenBCPort(String PortName) throws STXException {
		
		int portId = 0;
		try {
			this.SerialPort = PortName;
			portId = Integer.valueOf(PortName.replace("COM", ""));
		}
		catch (Exception E) {
			logger.error(E.getMessage());
			STXException exception = new STXException("No such port.", E);
			exception.setErrorCode(-2);
			throw exception;
		}
		if (portId == 0) {
			logger.error("BC Serial Port value = "+portId);
			STXException exception = new STXException("No such port.");
			exception.setErrorCode(-2);
			throw exception;
		}  
		
		try
		{
			this.id = openPort(portId, baudrate, 7, true);
			logger.info("Open BC Port = "+ this.id);
			// Codes differ from OpenPort: -11 becomes -1, -12 becomes -2, and other failures
			// become -1.
			if ( this.id != 1) {
				if (this.id == -11) {
					STXException exception = new STXException("BC Port already in use.");
					exception.setErrorCode(-1);
					throw exception;
				} else if (this.id == -12) {
					STXException exception = new STXException("No such port.");
					exception.setErrorCode(-2);
					throw exception;
				} else {
					STXException exception = new STXException("Error of oppening port.");
					exception.setErrorCode(-1);
					throw exception;
				}
			} else  { // sucessfully opened
				this.id = portId;	
			}
			
		}
		catch (STXException E)
		{
			throw E;
		}
		catch (Exception E) 
		{
			logger.error(E.getMessage());
			STXException exception = new STXException("Error of oppening port.");
			exception.setErrorCode(-1);
			throw exception;
		}
	}
	
	public String ReadBCBackString(String Command) throws STXException {
		try {			
			return readBackString(id, Command);
		}catch (Exception e) {
			STXException exception = new STXException(e);
		throw exception;
		}
	}
	
	public void BCRClean() throws STXException {
		try {
			cleanPort(id);
			return;
		}
		catch (Exception e) {
			STXException exception = new STXException(e);
			throw exception;
		}			   
	}
	
	public void CloseBCPort() throws STXException {
		int result = 0;
		try {
			result = closePort(this.id);
			logger.info("Close Port = "+ result);
			if ( result != 1) {
				STXException exception = new STXException("Error of closing port.");
				exception.setErrorCode(-9);
				throw exception;
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
			STXException exception = new STXException("Error of closing port.");
			exception.setErrorCode(-9);
			throw exception;
		}
	}
	

}
