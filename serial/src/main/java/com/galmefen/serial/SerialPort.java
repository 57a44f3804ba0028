/*
 * Implements ISerialPort as a front for two links: a HandlerSerialPort for the device and a
 * BCSerialPort for the barcode reader. These are created by OpenPort and OpenBCPort, so every
 * other call on a link needs its open to run first. Each exchange can be appended to a low-level
 * log file, once setLowLevelLogPath has set a folder and setDateTimeFormat has built the formatter
 * used for timestamps. File names come from SetFileName and include the port name, the day and a
 * counter. A new file starts when the current one is missing, is over 2099000 bytes, or is from
 * another day.
 */
package com.galmefen.serial;

import com.galmefen.utils.STXException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Logger;

/**
 * This class implements ISerialPort
 *
 */

public class SerialPort implements ISerialPort{
	private final Logger logger;
	private HandlerSerialPort hSerial=null;
	private BCSerialPort bcSerial=null;
	
	private String LowLevelLogFolder = "";   // path to save Low Level Log file
	private String LogFileName = "";
	private String SerialPort = "";   //serial port name
	private Format formatter; // formatter for saving time

	/** Constructor
	 *
	 * @param logger Give your logger object here
	 * @param path not used
	 *
	 */
	public SerialPort(Logger logger, String path) {
		this.logger = logger;
	}

	/**
	 * An empty pattern uses "HH:mm:ss.SSS". A pattern that SimpleDateFormat rejects is logged and
	 * replaced by the same default.
	 */
	@Override public void setDateTimeFormat(String dateFormat) {
		//set the date and time format  for Saving in Log File
		if( dateFormat.isEmpty() ) dateFormat = "HH:mm:ss.SSS";
		try {
			this.formatter = new SimpleDateFormat(dateFormat);
		} catch (Exception E) {
			if (this.logger!=null){
				this.logger.error ("Wrong format: "+dateFormat+", " + E.getMessage());
			}
			this.formatter = new SimpleDateFormat("HH:mm:ss.SSS");
		}
	}
	
	/**
	 * @see ISerialPort#OpenPort(String)
	 */
	public void OpenPort(String PortName) throws STXException {
		// The port name is kept for log file names. Each call builds a new handler without closing
		// any earlier one.
		this.SerialPort = PortName;
		hSerial=new HandlerSerialPort(PortName, this.logger);
		hSerial.OpenPort();
	}
	
	/**
	 * Logs the command and reply separated by a tab, after the reply comes back.
	 */
	public String ReadBackString(String Command) throws STXException {
		String Reply = hSerial.ReadBackStr(Command);
		this.SaveLowLevelLog(Command +'\t'+Reply);
		return Reply;
	}

	
	public void ClosePort() throws STXException {
		hSerial.ClosePort();
	}

	/**
	 * The reader link is independent of the device link and can be opened without it.
	 */
	public void OpenBCPort(String PortName, int bcrBaudrate) throws STXException {
		bcSerial=new BCSerialPort(PortName,bcrBaudrate, this.logger);
		bcSerial.OpenPort();
	}

	public String ReadBCBackString(String Command) throws STXException {
		String Reply = bcSerial.ReadBackStr(Command);
		this.SaveLowLevelLog("BC "+ Command +'\t'+Reply);
		return Reply;
	}

	public void BCRClean() throws STXException {
		bcSerial.Clean();
	}

	/**
	 * Writes "LOFF" without reading a reply, unlike CloseBCPort, which waits for one.
	 */
	public void turnOff() {
		bcSerial.WriteSerial("LOFF");
		SaveLowLevelLog("BC LOFF");
	}
	
	public void CloseBCPort() throws STXException {
		bcSerial.ClosePort();
	}	


	/**
	 * An empty argument keeps any folder set earlier; it does not turn logging off once it is on.
	 */
	@Override
	public void setLowLevelLogPath(String LowLevelLogFolder) {
		// An empty folder leaves logging turned off.
		if (!LowLevelLogFolder.isEmpty())
			this.LowLevelLogFolder=LowLevelLogFolder + File.separator;
	}	
	private void SaveLowLevelLog(String value){
		//Nothing to save if the Low Level Log folder is not set
		if( LowLevelLogFolder.isEmpty() )
			return;

		// Throws a NullPointerException if setDateTimeFormat was never called, because formatter
		// is still null.
		String strDate =this.formatter.format(new Date());
		value=strDate+'\t'+value;
		boolean IsNewFile=false;
		//Check is exist name of logFile
		if (this.LogFileName.length()==0) {
			//If not, then create new LogFile
			SetFileName();
			IsNewFile=true;
		}else{
			File f = new File(this.LogFileName);
			if(!f.exists()) { 
				//If LogFile not exists
				SetFileName();
				IsNewFile=true;
			}else{
				//If LogFile is too big, then create new LogFile
				//If LogFile is from another day, a new one too
				if (f.length()>2099000L || !f.getName().contains("_"+new SimpleDateFormat("yyMMdd").format(new Date()))){
					SetFileName();
					IsNewFile=true;
				}
			}
		}
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(this.LogFileName, true)));
			// A new file starts with a dd.MM.yyyy header line, followed by entries of the form
			// time, tab, text.
			if(IsNewFile){
				Format formatter_d = new SimpleDateFormat("dd.MM.yyyy");
				strDate = formatter_d.format(new Date());
				out.println(strDate);		
			}
			out.println(value);		
			out.close();		
		} catch (Exception E) {
			if (this.logger!=null){
				this.logger.error ("Save Log file: " + E.getMessage());
			}
			// On a write failure, a fresh file name is chosen and the write is tried once more; a
			// second failure is only logged.
			try {
				SetFileName();
				IsNewFile=true;
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(this.LogFileName, true)));
				if(IsNewFile){
					Format formatter_d = new SimpleDateFormat("dd.MM.yyyy");
					strDate = formatter_d.format(new Date());
					out.println(strDate);		
				}
				out.println(value);		
				out.close();		
			} catch (Exception E1) {
				if (this.logger!=null){
					this.logger.error ("Save Log File: " + E1.getMessage());
				}
			}
		}														
	}

	/**
	 * For port "COM3", the first name tried is "A_COM3_" plus yyMMdd plus "00.log" in the log
	 * folder. Slashes are removed from the port name, so "/dev/ttyS0" becomes "devttyS0".
	 */
	private String SetFileName(){
		String fname="";
		boolean go_cycle=true;
		int letter_num_int=65;
		int filename_count=0;
		while(go_cycle==true){
			String PortName = this.SerialPort.replaceAll("/", "");
			String filename_string = String.valueOf((char)letter_num_int)+"_"+PortName+"_";
			Format formatter_y = new SimpleDateFormat("yy");
			String strDate = formatter_y.format(new Date());
			filename_string+=strDate;
			formatter_y = new SimpleDateFormat("MMdd");
			strDate = formatter_y.format(new Date());
			filename_string+=strDate;
			if(filename_count<10)
				filename_string+="0"+String.valueOf(filename_count);
			else
				filename_string+=String.valueOf(filename_count);
			filename_string+=".log";
			File f = new File(LowLevelLogFolder+filename_string);
			if(!f.exists()){
				go_cycle=false;
				fname=LowLevelLogFolder+filename_string;
			}else{
				// Existing names bump the two-digit counter from 00 to 99. After 99 it resets to
				// 00 and the letter advances, from 'A' (65) to 'B'.
				if(filename_count==99){
					filename_count=0;
					letter_num_int++;
				}else
					filename_count++;
			}
		}
		this.LogFileName=fname;
		// The chosen path is also printed to standard output.
		System.out.println(fname);
		return fname;
	}



}
