/*
 * Appends timestamped text lines to log files in a configured folder. setTCPLogFolder and
 * setDateTimeFormat must be called before SaveTCPLog: with no folder, saving does nothing, and the
 * formatter stays null until a format is set. SaveTCPLog asks SetFileName for a new file in four
 * cases: none has been chosen yet, the current file is gone, it is over 2099000 bytes, or its name
 * does not carry today's date. Each new file begins with a dd.MM.yyyy date line. File names follow
 * letter_yyMMddNN.log and are scanned upward from A_…00 to the first name not yet used.
 */
package com.galmefen.logging;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Logger;

public class TCPCommLog
{
	private String TCPLogFolder = "";
	private String LogFileName = "";
	private java.text.Format formatter;
	private Logger logger;
	
	public TCPCommLog(Logger logger)
	{
		super();
		this.logger = logger;
	}
	
	public void setTCPLogFolder(String TCPLogFolder)
	{
		// The platform separator is appended so that SetFileName can join the file name directly.
		// After this call the folder is never empty, even when the argument is an empty string, so
		// SaveTCPLog then always writes.
		this.TCPLogFolder = TCPLogFolder + File.separator;
	}
	
	public void setDateTimeFormat (String dateFormat)
	{
		// An empty pattern falls back to hours, minutes, seconds and milliseconds, such as
		// 14:03:07.125.
		if (dateFormat.isEmpty())
		{
			dateFormat = "HH:mm:ss.SSS";
		}
		try
		{	formatter = new SimpleDateFormat(dateFormat);  }	
		catch(Exception E)	
		{ 
			if (logger != null) logger.error("Wrong format: " + dateFormat + ", " + E.getMessage());
			// SimpleDateFormat throws on a bad pattern, so the same default is used instead.
			formatter = new SimpleDateFormat("HH:mm:ss.SSS"); 
		}
	}
	
	public synchronized void SaveTCPLog (String value)
	{
		if (TCPLogFolder.isEmpty()) return;
		String strDate = formatter.format(new Date());
		value = strDate +'\t' +value; 
		boolean isNewFile = false;
		if (LogFileName.length() == 0)
		{
			SetFileName();
			isNewFile = true;
		}
		else
		{
			File f = new File(this.LogFileName);
			if (!f.exists())
			{
				SetFileName();
				isNewFile = true;
			}
			else if (f.length() > 2099000 || !f.getName().contains("_" + new SimpleDateFormat("yyMMdd").format(new Date()))) 
			{
				// The file rolls over once it passes 2099000 bytes, or after midnight, when its
				// _yyMMdd part no longer matches today's date.
				SetFileName();
				isNewFile = true;
			}
		}
		try 
		{
			// The file is opened in append mode and closed after each line, so each call reaches
			// the file and no handle is held between calls.
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(this.LogFileName, true)));
			if (isNewFile)
			{
				java.text.Format formatter_d = new SimpleDateFormat("dd.MM.yyyy");
				strDate = formatter_d.format(new Date());
				out.println(strDate);
			}
			out.println(value);
		    out.close();
		}
		catch (Exception E)
		{
			if (logger != null) logger.error("Save Log file: " + E.getMessage());
			try 
			{
				// On a write failure a fresh name is chosen and the write is tried once more. If
				// that also fails, the error is only logged and the line is lost.
				SetFileName();
				isNewFile = true;
				PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(this.LogFileName, true)));
				if (isNewFile)
				{
					java.text.Format formatter_d = new SimpleDateFormat("dd.MM.yyyy");
					strDate = formatter_d.format(new Date());
					out.println(strDate);
				}
				out.println(value);
				out.close();
			}	
			catch (Exception E1)
			{
				if (logger != null) logger.error("Save Log File: " + E1.getMessage());
			}	
		}
	}
	
	private String SetFileName()
	{
		String fname = "";
		boolean go_cycle = true;
		// 65 is the character 'A', the first prefix letter tried.
		int letter_num_int = 65;
		int filename_count = 0;
		while (go_cycle)
		{
			String filename_string = String.valueOf((char)letter_num_int) + "_";
		    java.text.Format formatter_y = new SimpleDateFormat("yy");
		    String strDate = formatter_y.format(new Date());
		    filename_string += strDate;
		    formatter_y = new SimpleDateFormat("MMdd");
		    strDate = formatter_y.format(new Date());
		    filename_string += strDate;
		    // The counter is padded to two digits: 7 becomes 07, while 42 stays 42.
		    if (filename_count < 10)
		    {
		    	filename_string += "0" + String.valueOf(filename_count); 
		    }
		    else filename_string += String.valueOf(filename_count);
		    filename_string += ".log";
		    File f = new File(TCPLogFolder + filename_string);
		    if (!f.exists())
		    {
		    	go_cycle = false;
		    	fname = this.TCPLogFolder + filename_string;
		    }
		    else
		    {
		    	// After 99 the counter resets and the letter advances, so A_…99 is followed by
		    	// B_…00.
		    	if (filename_count == 99)
		    	{
		    		filename_count = 0;
		    		letter_num_int += 1;
		    	}
		    	else filename_count += 1;
		    }
		}
		this.LogFileName  = fname;
		System.out.println(fname);
		return fname;
	}
}
