/*
 * Drives a barcode reader over a serial port opened at the constructor's baud rate with 7 data
 * bits, 1 stop bit and even parity. OpenPort must run first, because WriteSerial, ReadBackStr,
 * SendReadBackStr and Clean all use the port and streams it stores. ReadBackStr and
 * SendReadBackStr write a CR-terminated command and then call ReadSerial. ReadSerial polls the
 * input, appending bytes until a CR shows up, and trims the reply. The logger field is static, so
 * every instance uses the logger passed to the most recent constructor.
 */
package com.galmefen.serial;

import com.galmefen.utils.STXException;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.logging.log4j.Logger;

/**
 * Работа со считывателем штрих-кодов через COM-порт
 *
 */
public class BCSerialPort {
		//Это логгер
		private static Logger logger;
		//Это сериальный порт
		private gnu.io.SerialPort serialPort;
		//Это идентификатор порта
		private CommPortIdentifier portId;
		//Это Выходной поток, в который записываем параметры
		private OutputStream outputStream;
		//Это Входной поток, с которого получаем параметры
		private InputStream inputStream;
		//Это название порта
		private String PortName;
		//Это задержка чтения данных в com-порт
		private long reply_delay_value=100;
		/**
		 * Holds the last 20-byte read buffer decoded whole, including unused zero bytes; only
		 * ReadSerial writes or reads it.
		 */
		private String readStr;
		private int baudRate;
		
		//Конструктор класса
		public BCSerialPort(String PortName,int baudRate, Logger logger){
			// Only stores the settings; nothing touches the port until OpenPort.
			this.PortName=PortName;
			BCSerialPort.logger=logger;
			this.baudRate = baudRate;
		}

		//Метод записи символов в сериальный порт
		public void WriteSerial(String MSG){
			//Этот символ нужен для посылки сообщений
			char cr = '\r';
			// Each message ends with a CR, and getBytes uses the platform default charset. An
			// IOException is only logged, so the caller never learns that a write failed.
			MSG=MSG+cr;
			try {
				this.outputStream.write(MSG.getBytes());
			} catch (IOException E) {
				if (logger!=null)
					logger.error(E.getMessage());
			}
		}
		
		/**
		 * Метод, открывающий порт
		 */
		
		@SuppressWarnings("deprecation")
		public void OpenPort() throws STXException
		{
			try {
				// A missing port gives error code -2; every later failure in this method gives -1.
				this.portId = CommPortIdentifier.getPortIdentifier(this.PortName);
			} catch (NoSuchPortException Ex) {
				if (logger!=null){
					logger.error(Ex.getMessage());
				}
				STXException exception = new STXException("No such port.");
				exception.setErrorCode(-2);
				throw exception;
			}

			try { 		
			     // The 2000 is the timeout in milliseconds that the library waits for the port to
			     // be released by another owner.
			     this.serialPort = (gnu.io.SerialPort)portId.open("LicJLib", 2000);
			} catch (PortInUseException Ex) {
				if (logger!=null){
					logger.error(Ex.getMessage());
				}
				STXException exception = new STXException("Port already in use.");
				exception.setErrorCode(-1);
				throw exception;
			}
			try {
				this.serialPort.notifyOnDataAvailable(true);
			} catch (Exception Ex) {
					if (logger!=null){
						logger.error(Ex.getMessage());
					}
					// From here on, each failure path closes the port before throwing, so a failed
					// open does not leave the port held.
					this.serialPort.close();
					STXException exception = new STXException("Error setting Serial events.");
					exception.setErrorCode(-1);
					throw exception;
			}
			
			//Открываем поток для вывода информации в ком-порт
			try {
				this.outputStream = serialPort.getOutputStream();
			} catch (IOException Ex) {
				if (logger!=null){
					logger.error(Ex.getMessage());
				}
				this.serialPort.close();
				STXException exception = new STXException("IO-Port Output Error.");
				exception.setErrorCode(-1);
				throw exception;
			}
			
			//Открываем поток ввода информации с ком-порта
			try {
				this.inputStream = serialPort.getInputStream();
			} catch (IOException Ex) {
				if (logger!=null){
					logger.error(Ex.getMessage());
				}
				this.serialPort.close();
				STXException exception = new STXException("IO-Port Input Error.");
				exception.setErrorCode(-1);
				throw exception;
			}

			//Здесь включаем уведомление о поступлении данных
			this.serialPort.notifyOnDataAvailable(true);

			//Установка параметров порта (здесь указывается, с какой скоростью принимать данные с ком-порта)
			try {  
				// The baud rate comes from the caller, but the 7 data bits, 1 stop bit and even
				// parity are fixed.
				this.serialPort.setSerialPortParams(this.baudRate,7,1,gnu.io.SerialPort.PARITY_EVEN); 
			} catch (UnsupportedCommOperationException Ex) {
				if (logger!=null){
					logger.error(Ex.getMessage());
				}
				this.serialPort.close();
				STXException exception = new STXException("Unsuported Comm Port operation.");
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
				// Before closing, sends "LOFF" and waits for a reply, which can take about 2 s if
				// no CR arrives. Any exception, including one from close, is wrapped in an
				// STXException.
				ReadBackStr("LOFF");
				this.serialPort.close();
			} catch (Exception E) {
				if (logger!=null){
					logger.error(E.getMessage());
				}
				throw new STXException(E);
			}
		}

		/**
		 * Each pass drains whatever is available into Res and then looks for a CR. If none is
		 * found, it sleeps reply_delay_value (100 ms) and tries again. On an IOException it logs
		 * and returns "".
		 */
		private String ReadSerial(){
			//Читает данные из порта
			byte[] readBuffer;
			int count=0;
			boolean do_reading=true;
			boolean isCR=false;
			boolean isRead= false;
			String Res="";

			readBuffer = new byte[20];
			try{
				while (do_reading == true){	

					isRead=false;
					// The buffer is zeroed before each read, and only the first numBytes
					// characters are kept, so old bytes never leak into Res.
					while (inputStream.available() > 0) {
                        for (int i=0;i<20;i++){
                            readBuffer[i]=0;
                        }
						int numBytes = inputStream.read(readBuffer);
                        if (numBytes>0){
                            isRead=true;
                            logger.info("Length = " + numBytes);
                        }

                        for (int i=0;i<numBytes;i++){
                            logger.info(">>> " + readBuffer[i]+ " - " + (char)readBuffer[i]);
                        }
						readStr = new String(readBuffer);
						Res += readStr.substring(0, numBytes);
					}
					
					if (isRead){	

                        // Any "ERROR" plus CR pieces are removed before searching, so a reader
                        // error line does not count as the terminating CR.
                        Res=Res.replace("ERROR\r","");
						int i = Res.indexOf(13);
						int j = Res.lastIndexOf(13);
						// A CR at index 0 is treated as no CR, and reading continues. With one CR
						// the text before it is kept: "123\r" gives "123". With several, the text
						// between the first and last CR is kept: "AB\rCD\r" gives "CD".
						if (i>0) {
							isCR = true;
							try{
								if( i==j )
									Res  = Res.substring(0, i);
								else
									Res = Res.substring(i+1,j);
							}
							catch( Exception e )
							{
								if (logger!=null){
									logger.error(e.getMessage());
									logger.error("ERROR! Didn't find <CR> from BCR!");
									logger.error(Res);
								}
							}
						} else {
							if (logger!=null){
								logger.error("ERROR! Didn't find <CR> from BCR!");
								logger.error(Res);
							}
						}							
					}
					if (isRead == true && isCR == true) {
						do_reading = false;
					}
					else{
						count++;
						// After 21 passes without a CR (about 2 s of sleeps), any partial data is
						// dropped and "" is returned.
						if(count > 20){
							do_reading = false;
							Res="";
						}
						else{
							try{
								Thread.sleep(this.reply_delay_value);
							}
							catch(Exception EDel){	
								if (logger!=null){
									logger.error(EDel.getMessage());
								}
							}
						}
					}
				}
			} catch (IOException e) {
				if (logger!=null){
					logger.error(e.getMessage());
				}
				Res="";
			}
			logger.info("Read BC:" + Res);
			return Res;
		}
		
		public String ReadBackStr(String STXCommand) {
			/*
			Метод предназначен для чтения данных с СОМ порта
			Возвращает отформатированную строку, без CR, после команды 
			 */

			String res="";
			// An empty command writes nothing and only reads, which can collect data the reader
			// sends unprompted. After a write, there is a 100 ms pause before polling.
			if (STXCommand.length() > 0){
				WriteSerial(STXCommand);
				try{
					Thread.sleep(100);
				}catch(Exception e){};
			}
			res = this.ReadSerial();
			return res;
		}

		public String SendReadBackStr(String STXCommand) {
			String res="";
			// Unlike ReadBackStr, there is no pause after writing, and an empty command returns ""
			// without reading at all.
			if (STXCommand.length() > 0){
				WriteSerial(STXCommand);
				res = this.ReadSerial();
			}
			return res;
		}
		public void Clean() {

			/*
			Метод предназначен для чистки СОМ порта от оставшихся данных
			 */
			try {
				logger.info("Clean");
				// Discards only the bytes available at the moment of the call; bytes that arrive
				// later stay in the stream.
				int data = inputStream.available();
				if( data > 0 ) {
					logger.info("Clean length: " + data);
					int r;
					for( int i = 0; i < data; i++ ) {
						r = inputStream.read();
						logger.info("Clean: " + r + " " + (char)r);
					}
				}
			} catch (Exception E) {
				if (logger!=null){
					logger.error ("Clean BCR comport error: " + E.getMessage());
				}
			}
		}

	}
