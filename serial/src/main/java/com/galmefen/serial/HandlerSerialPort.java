/*
 * Exchanges text commands with a device over a serial port fixed at 9600 baud, 8 data bits, 1 stop
 * bit and even parity. OpenPort must succeed before ReadBackStr is used. ReadBackStr is
 * synchronized and calls ReadPort up to three times. ReadPort writes the command plus a CR, waits,
 * then polls the input until a line feed arrives or about 1 s of empty polls passes. The logger is
 * static and is shared by every instance.
 */
package com.galmefen.serial;

import com.galmefen.utils.STXException;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.Arrays;

import org.apache.logging.log4j.Logger;

/**
 * Обмен командами с устройством через COM-порт
 *
 */
public class HandlerSerialPort {
		//Это логгер
		private static Logger logger;
		//Это сериальный порт
		private gnu.io.SerialPort serialPort;
		//Это идентификатор порта
		private CommPortIdentifier portId;
		//Это название порта
		private String PortName;
		//Это задержка чтения данных в com-порт
		private long reply_delay_value= 20;
		
		//Конструктор класса
		public HandlerSerialPort(String PortName, Logger logger){
			this.PortName=PortName;
			HandlerSerialPort.logger=logger;
		}

		public void SetDelayValue(long millisec){
			// Values below 10 ms are raised to 10: passing 5 stores 10.
			if (millisec<10) millisec=10;
			this.reply_delay_value =millisec;
		}
		//Метод записи символов в сериальный порт
		private void WriteSerial(String MSG){
			//Этот символ нужен для посылки сообщений
			char cr = '\r';
			MSG=MSG+cr;
			try {
				// Gets the output stream from the port on every call and appends a CR. IO errors
				// are only logged.
				this.serialPort.getOutputStream().write(MSG.getBytes());
			} catch (IOException e) {
				if (logger!=null)
					logger.error(e.getMessage());
			}
		}
		
		
		/**
		 * Метод, открывающий порт
		 */
		
		@SuppressWarnings("deprecation")
		public void OpenPort() throws STXException
		{
			STXException exception=null;
			try {
				// An UnsatisfiedLinkError here means the native serial library could not load,
				// which is reported with code -8. A missing port gives -1 and a busy port gives
				// -2.
				try {
					this.portId = CommPortIdentifier.getPortIdentifier(this.PortName);
				} catch (NoSuchPortException Ex) {
					if (logger!=null){
						logger.error(Ex.getMessage());
					}
					exception = new STXException("No such port.",Ex);
					exception.setErrorCode(-1);
					throw exception;
				}
			} catch (UnsatisfiedLinkError Ex) {
				if (logger!=null){
					logger.error(Ex.getMessage());
					logger.error("Can not load serialport library");
				}
				exception = new STXException("Can not load serialport library");
				exception.setErrorCode(-8);
				throw exception;
			}

			try {
				this.serialPort = (gnu.io.SerialPort)portId.open("LicJLib", 2000);
			} catch (PortInUseException Ex) {
				if (logger!=null){
					logger.error(Ex.getMessage());
				}
				exception = new STXException("Port already in use.",Ex);
				exception.setErrorCode(-2);
				throw exception;
			}
			//Устанавливаем параметры порта, с какой скоростью слушать
			try {  
				// Port settings are hard-coded; a failure closes the port before throwing.
				this.serialPort.setSerialPortParams(9600,8,1,gnu.io.SerialPort.PARITY_EVEN); 
			} catch (UnsupportedCommOperationException Ex) {
				if (logger!=null){
					logger.error(Ex.getMessage());
				}
				this.serialPort.close();
				exception = new STXException("Unsuported Comm Port operation.",Ex);
				exception.setErrorCode(-1);
				throw exception;
			}
		}		

		/**
		 * Метод, закрывающий порт
		 */
		public void ClosePort() throws STXException
		{
			try {
				this.serialPort.close();
			} catch (Exception E) {
				if (logger!=null){
					logger.error(E.getMessage());
				}
				throw new STXException(E);
			}
		}

		/**
		 * Sending "X" and getting "E1" sends "CR"; only a "CC" reply to that resends "X". Any
		 * other reply to "CR" is returned as is. An empty reply resends the command once, and its
		 * result is returned even if that is empty too.
		 */
		public synchronized String ReadBackStr(String STXCommand) {
			String reply;
			reply= ReadPort(STXCommand);
			if (reply.equals("E1")){
				reply = ReadPort("CR");
				if (reply.equals("CC")){
					reply = ReadPort(STXCommand);
				}
			}else if (reply.isEmpty()){
				reply = ReadPort(STXCommand);
			}
			return reply;
		}

		/**
		 * This field is shared state rebuilt by every ReadPort call; ReadPort is only reached
		 * through the synchronized ReadBackStr.
		 */
		private String STXReadCommand;       //Это строчка, куда читаются данные
		private String ReadPort(String STXCommand) { //Оба эти метода предназначены для чтения данных с СОМ порта
			//Возвращает отформатированную строку, без CR, после команды
			byte[] readBuffer;
			int count=0;
			boolean do_reading=true;

			readBuffer = new byte[16];
			try{
				// Waits 10 ms before writing, then reply_delay_value after it, before the first
				// poll.
				Thread.sleep(10);
			}
			catch(Exception e){}
			WriteSerial(STXCommand);
			try{
				Thread.sleep(this.reply_delay_value);
			}
			catch(Exception e){}

			int length,LF;
			STXReadCommand="";		
			try {
				do {
					if (serialPort.getInputStream().available() > 0) {
						Arrays.fill(readBuffer, (byte) 0);
						length = serialPort.getInputStream().read(readBuffer);
						STXReadCommand += new String(readBuffer, 0, length);
						LF = STXReadCommand.indexOf(10);
						// A line feed at index 0 does not end the read. Otherwise the line feed
						// and the character before it are cut: "OK\r\n" gives "OK".
						if (LF > 0) {
							do_reading=false;
							STXReadCommand = STXReadCommand.substring(0, LF - 1);
							return STXReadCommand;
						}
					} else {
						count ++;
						// The count only grows on polls that find nothing. 200 such polls at 5 ms
						// each is about 1 s before "" is returned.
						if(count == 200){
							if (logger!=null){
								logger.error ("No <CR> in comport");
							}
							return "";
						}else{
							try{
								Thread.sleep(5);
							}
							catch(Exception e){}
						}
					}
				} while (do_reading);
			} catch (Exception E) {
				// Any read error is logged and the method falls through to return "".
				if (logger!=null){
					logger.error ("Read comport error: " + E.getMessage());
				}
			}
			return "";
		}
	}
