/*
 * Front end for two serial channels, a main one and a barcode reader, each driven by its own
 * GalmefenSerial sharing the library path given to the constructor. Reads on either channel go
 * through the matching GalmefenSerial and, on success, append command and reply to a low-level
 * log. Logging starts once setLowLevelLogPath gives a non-empty folder, and setDateTimeFormat must
 * have run first, because SaveLowLevelLog formats with the formatter it creates. Log files rotate
 * by size and day, with names built by SetFileName.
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

public class SerialPort implements ISerialPort 
{
    private final Logger logger;
    private GalmefenSerial hSerial = null;
    private GalmefenSerial bcSerial = null;
	private String LowLevelLogFolder = "";
	private String LogFileName = "";
	/**
	 * Name passed to the last OpenPort; SetFileName builds log names from it, barcode entries
	 * included.
	 */
	private String SerialPort = "";
	/**
	 * Null until setDateTimeFormat runs.
	 */
	private Format formatter;
	private String path = "";
    
    public SerialPort(Logger logger, String path)
    {
        this.logger = logger;
        this.path = path;
    }

    public void setDateTimeFormat(String dateFormat)
    {
        // A pattern that SimpleDateFormat rejects is logged and replaced by the same default used
        // for an empty one.
        if (dateFormat.isEmpty())
            dateFormat = "HH:mm:ss.SSS";
        try {
            formatter = new SimpleDateFormat(dateFormat);
        } catch (Exception E) {
            if (this.logger != null) {
                this.logger.error("Wrong format: " + dateFormat + ", " + E.getMessage());
            }
            formatter  = new SimpleDateFormat("HH:mm:ss.SSS");
        }
    }
    
    //------------ Methods for serial interract
    public void OpenPort(String PortName) throws STXException
    {
        this.SerialPort = PortName;
    	// A new GalmefenSerial is made on every open, and the main channel is always opened at 9600
    	// baud.
    	this.hSerial = new GalmefenSerial(9600, logger, path);
    	this.hSerial.OpenPort(PortName);
    }

    public String ReadBackString(String Command) throws STXException
    {
        String Reply = "";
        try{
            Reply = this.hSerial.ReadBackString(Command);
            // The command and reply are logged only after a successful read; a failure skips the
            // log and wraps the error, keeping its code, with the command text.
            SaveLowLevelLog(Command + '\t' + Reply);
        }
        catch (Exception e)
        {
            STXException exception = new STXException("Error of RaedBackString(" + Command + "), " + e, e);
            if (e instanceof STXException)
                exception.setErrorCode(((STXException) e).getErrorCode());
            throw exception;
        }
        return Reply;
    }

    public void ClosePort() throws STXException
    {
        // hSerial exists only after OpenPort, so this must follow it.
        this.hSerial.ClosePort();
    }

    // BC
    public void OpenBCPort(String PortName, int bcrBaudrate) throws STXException
    {
    	// The barcode reader gets its own GalmefenSerial, so it can stay open alongside the main
    	// port at its own baud rate.
    	this.bcSerial = new GalmefenSerial(bcrBaudrate, logger, path);
        this.bcSerial.OpenBCPort(PortName);
    }

    public String ReadBCBackString(String Command) throws STXException
    {
        // Unlike ReadBackString, errors pass through unwrapped and unlogged.
        String Reply = this.bcSerial.ReadBCBackString(Command);
        SaveLowLevelLog("BC " + Command + '\t' + Reply);
        return Reply;
    }

    public void BCRClean() throws STXException
    {
        this.bcSerial.BCRClean();
    }
    
    public void turnOff() {
        // turnOffBCR swallows native errors, so the LOFF entry is logged whether or not the reader
        // turned off.
        this.bcSerial.turnOffBCR();
        SaveLowLevelLog("BC LOFF");
    }
    
    public void CloseBCPort() throws STXException
    {
        // Ends up in GalmefenSerial.ClosePort, so a failure reports code -9, the same as for the
        // main port.
        this.bcSerial.ClosePort();
    }
    
    
    //-------------------------------------------------------------------------------------
    //Low-level interaction logging
    //-------------------------------------------------------------------------------------
    public void setLowLevelLogPath(String LowLevelLogFolder)
    {
        // An empty folder leaves logging off; the system's separator is appended.
        if(!LowLevelLogFolder.isEmpty())
            this.LowLevelLogFolder = LowLevelLogFolder + File.separator;
    }

    
    private void SaveLowLevelLog(String value)
    {
        if(this.LowLevelLogFolder.isEmpty())
            return;
        
        String strDate = this.formatter.format(new Date()) ;
        // Each entry is the time, a tab, then the text, which itself holds the command, a tab and
        // the reply.
        value = strDate + '\t' + value;
        boolean isNewFile = false;
        // A new file is chosen on first use, when the current file is gone, once it grows past
        // 2099000 bytes (about 2 MB), or on a new day.
        if (this.LogFileName.length() == 0)
        {
            SetFileName();
            isNewFile = true;
        }
        else
        {
            File f = new File(this.LogFileName);
            if (! f.exists())
            {
                SetFileName();
                isNewFile = true;
            }
            else
            {
                // The day test looks for an underscore plus today's yyMMdd, which SetFileName
                // places right after the port name.
                if (f.length() > 2099000 || !f.getName().contains("_" + new SimpleDateFormat("yyMMdd").format(new Date())))
                {
                    SetFileName();
                    isNewFile = true;
                }
            }
        }
        try {
                // Opens in append mode and closes after every entry, so each line is written out
                // before returning.
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(this.LogFileName, true)));
                // A fresh file starts with a dd.MM.yyyy line, because the default entry time holds
                // no date.
                if (isNewFile)
                {
                    Format formatter_d  = new SimpleDateFormat("dd.MM.yyyy");
                    strDate = formatter_d.format(new Date());
                    out.println(strDate);
                }
                out.println(value);
                out.close();
        } 
        catch (Exception E) 
        {
            if (this.logger != null)
                this.logger.error("Save Log file: " + E.getMessage());
            try
            {
                // On a write failure a new name is picked and the entry is written once more under
                // a date line; a second failure is only logged.
                SetFileName();
                isNewFile = true;
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(this.LogFileName, true)));
                if (isNewFile)
                {
                    Format formatter_d  = new SimpleDateFormat("dd.MM.yyyy" );
                    strDate = formatter_d.format(new Date());
                    out.println(strDate);
                }
                out.println(value);
                out.close();
            }
            catch(Exception E1)
            {
                if (this.logger != null)
                    this.logger.error("Save Log File: " + E1.getMessage());            
            }
	   }
    }
    
    /**
     * Tries names made of a letter, an underscore, the port name with slashes removed, an
     * underscore, yyMMdd, a two-digit counter and .log. It returns the first name not already in
     * the folder. For COM3 it starts at A_COM3_ plus today's yyMMdd plus 00.log. When 00 to 99 all
     * exist it moves to B and counts from 00 again.
     */
    private String SetFileName()
    {
        String fname = "";
        boolean go_cycle = true;
        // 65 is the char code of A; the cast below makes it the leading letter.
        int letter_num_int = 65;
        int filename_count = 0;
        while (go_cycle)
        {
            String PortName = this.SerialPort.replaceAll("/", "");
            String filename_string =  String.valueOf((char)(letter_num_int)) + "_" + PortName + "_";
            Format formatter_y = new SimpleDateFormat("yy");
            String strDate = formatter_y.format(new Date());
            filename_string += strDate;
            formatter_y = new SimpleDateFormat("MMdd");
            strDate = formatter_y.format(new Date());
            filename_string += strDate;
            // Pads to two digits, so 7 gives 07 and 42 stays 42.
            if (filename_count<10)
            {
                 filename_string += "0" + String.valueOf(filename_count);
            }
            else
            {
                filename_string += String.valueOf(filename_count);
            }
            filename_string += ".log";
            File f = new File(this.LowLevelLogFolder + filename_string);
            if (! f.exists())
            {
                go_cycle = false;
                fname = this.LowLevelLogFolder + filename_string;
            }
            else
            {
                if(filename_count == 99)
                {
                    filename_count = 0;
                    letter_num_int ++;
                }
                else
                    filename_count++;
            }
        }
        this.LogFileName = fname;
        System.out.println(fname);
        return fname;
    }


}
