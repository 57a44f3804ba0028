/*
 * Serves one TCP client of the STX devices. It reads CR-terminated text commands from the socket
 * and keeps only a fixed set of characters. Each command is matched by name prefix to a branch
 * that looks up the device by ID, checks simulation mode and device readiness, and writes a CR LF
 * terminated reply. Quick queries are answered on the reading thread. Long motions such as
 * activation, swaps, plate moves, barcode reads and inventory become command objects queued on the
 * container's operations line, answered later from a worker thread that polls the command's
 * status. Replies are E1 for unknown commands or devices, E2 for a device not ready and E3 for bad
 * parameters, and some commands use negative numbers instead.
 */
package com.galmefen.tcp;

import com.galmefen.commands.ContinueGateAccess;
import com.galmefen.commands.GTXGetFromTransfer;
import com.galmefen.commands.GTXSetToTransfer;
import com.galmefen.commands.GetCassette;
import com.galmefen.commands.Initialize;
import com.galmefen.commands.Inventory;
import com.galmefen.commands.LoadPlate;
import com.galmefen.commands.ManualAccess;
import com.galmefen.commands.MovePlate;
import com.galmefen.commands.QuickInitialize;
import com.galmefen.commands.ReadBarcode;
import com.galmefen.commands.ReadBarcodeAtTransfer;
import com.galmefen.commands.ReadBcr;
import com.galmefen.commands.ReadPresence;
import com.galmefen.commands.SetCassette;
import com.galmefen.commands.SlideXfer;
import com.galmefen.commands.SlideXferBack;
import com.galmefen.commands.SwapIn;
import com.galmefen.commands.SwapOut;
import com.galmefen.commands.UnloadPlate;
import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.Logger;

import elderel.AppContainer;

/**
 * Each instance serves the single socket passed to its constructor, and run() is the body to
 * execute on that connection's thread. Worker threads started by the TCP helper methods share this
 * instance and write their late replies through the same output stream.
 */
public class STXTCPServer implements Runnable{
	/**
	 * Closed and removed from the container's socket list when the read loop ends normally or when
	 * run() catches a failure.
	 */
	private Socket socket;	
	/**
	 * Wrapped in a BufferedReader by ReadCommand; if getInputStream failed in the constructor this
	 * stays null and the later read fails, which run() handles as a processing error.
	 */
	private InputStream  is;
    /**
     * Shared by the reading thread and every worker thread started by the TCP helper methods,
     * because writeResponse always writes here.
     */
    private OutputStream os;
    
    /**
     * Receives command and reply lines plus every parse or socket error; write failures in
     * writeResponse are logged here rather than thrown.
     */
    private Logger log;
    /**
     * Source of the device list, simulation flag, operations line, socket list and both TCP logs
     * that the dispatch relies on.
     */
    private AppContainer container;
    /**
     * Simulated set-point climate. STX2ReadSetClimate replays it and STX2WriteSetClimate
     * overwrites it, both only in simulation mode; being instance fields, each connection starts
     * from 37, 99, 0, 0 and sees only its own writes.
     */
    private float simTemp = 37;
    private float simHumid = 99;
    private float simCO2 = 0;
    private float simN2 = 0;
    /**
     * Returned as the reply by every shaker command in simulation mode; no shown code assigns it,
     * so those replies read "30".
     */
    private int simShakerSpeed = 30;
    
    /**
     * Keeps the socket, logger and container, then opens both socket streams; no reading happens
     * until run() is called.
     */
    public STXTCPServer(Socket socket, Logger log, AppContainer container) {
        this.socket = socket;
        this.log = log;
        this.container = container;
        
        try {
        	  is  = this.socket.getInputStream();
              os =  this.socket.getOutputStream();
              
		} catch (Exception E) {
			log.error("Socket error:" + E.getMessage());
			System.out.println("Error: " + E.getMessage());
		}
    }

    /**
     * Thread entry point: runs the read loop until the client's stream ends, and treats any
     * Throwable from it as fatal to this connection.
     */
    @Override
    public void run() {
        try {
			ReadCommand();
		} catch (Throwable e) {
			log.error("Client processing error: " + e);
			try {
				socket.close();
				container.getSockets().remove(socket);
			} catch (Exception E) {
				log.error("Error of Closing Client Socket " + E.getMessage());
			}
		}
        // Logged after both a normal end and a caught failure.
        log.info("Client processing finished");
    }
    
    /**
     * Every reply, from the reading thread or a worker thread, passes through here. It prints and
     * logs the reply, appends the command and reply to the communication log, then sends the reply
     * with a CR LF terminator. No lock is taken, so a worker's reply to a long command can reach
     * the client after replies to commands sent later.
     */
    private void writeResponse(String cmd, String reply) {
    	System.out.println("Reply: " + reply);
    	log.info("Reply: " + reply);
    	
    	// The communication log gets command and reply joined by a tab, e.g. "STX2Lock(A)\t1",
    	// while ParseCommand separately logs the bare command to the other TCP log.
    	container.getTcpCommLog().SaveTCPLog(cmd + '\t' + reply);
    	
    	// The terminator is added after logging, so the logs hold the bare reply. An empty reply,
    	// used by many set-type commands, still goes out as just CR LF.
    	reply = reply + '\r' + '\n'; 
    	
		try {
			// getBytes() uses the platform default charset; replies built here are ASCII, apart
			// from whatever device methods return.
			os.write(reply.getBytes());
	    	os.flush();
		} catch (Exception E) {
			log.error(E.getMessage());
		}
    }
    
    /**
     * Reads the client stream in chunks of up to 1024 characters and assembles commands across
     * chunks. A CR ends a command and hands it to ParseCommand, and a chunk with no data at all
     * ends the session. Only whitelisted characters are kept, so anything else sent is silently
     * dropped from the command text.
     */
    private void ReadCommand() throws Throwable {
    	String Command = "";
    	char[] ReadBuffer;
    	int EmptyCount;
    	// Created once per session so characters the reader has buffered are not lost between loop
    	// passes.
    	BufferedReader in = new BufferedReader(new InputStreamReader(is)); 
    	
    	// A read that leaves the whole buffer empty ends the client session
		do {
			// A fresh buffer each pass starts fully zeroed, so every slot the read leaves
			// untouched counts as empty below.
			ReadBuffer = new char[1024];
			for (int i = 0; i < ReadBuffer.length; i++) ReadBuffer[i] = '\0';
			EmptyCount = 0;
			// The count returned by read is not used. Instead the zero slots are counted: sending
			// "STX2Lock(A)\r\n" fills 13 slots and leaves 1011 zeros. At end of stream read fills
			// nothing, all 1024 stay zero and the loop ends.
			in.read(ReadBuffer);
			for (int i = 0; i < ReadBuffer.length; i++) {
				int val;
				val = ReadBuffer[i];
				// A CR (13) completes the command, which ParseCommand handles on this thread.
				// Queued commands return at once, so the loop can read the next command while they
				// run, but direct device calls block reading until they reply.
				if (val == 13) {
					System.out.println("Command: " + Command);
					ParseCommand(Command);
					// Cleared only after a CR, so text split across reads, such as "STX2Lo" then
					// "ck(A)\r", joins into one command.
					Command = "";
				} else if(val == 0) {
					EmptyCount++;
				} else {
					// Whitelist of kept characters: letters, digits and ( ) . , ; - space : ! \ /
					// _. The LF after a CR, tabs and quotes are dropped, so "STX2Lock(A)\r\n"
					// yields exactly "STX2Lock(A)", and any raw device string sent through
					// STX2ReadBackStr is limited to these characters too.
					if(Character.isLetterOrDigit(ReadBuffer[i])) {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == '(') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == ')') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == '.') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == ',') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == ';') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == '-') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == ' ') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == ':') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == '!') {
						Command += ReadBuffer[i];
					} else if(ReadBuffer[i] == '\\') {
						Command += ReadBuffer[i];
					}else if(ReadBuffer[i] == '/') {
						Command += ReadBuffer[i];
					}else if(ReadBuffer[i] == '_') {
						Command += ReadBuffer[i];
					}
				}
			}
			
			// Text left without a CR waits for the next read; only at the end of the stream is it
			// answered E1.
			if (!Command.isEmpty() && EmptyCount == ReadBuffer.length) {
				writeResponse(Command, "E1");
			}
		} while (EmptyCount != ReadBuffer.length);
		
		// Normal end of session: the socket is closed and removed from the container's list, after
		// which run() logs completion.
		try {
			socket.close();
			container.getSockets().remove(socket);
		} catch (Exception E) {
			System.out.println("Error of Closing Client Socket " + E.getMessage());
			log.error("Error of Closing Client Socket " + E.getMessage());
		}
	}
    
    /**
     * Routes one command to the first branch whose literal prefix matches, in the order written,
     * so a branch must come before any branch whose prefix is a prefix of its own name. Every path
     * writes exactly one reply, either here at once or from a worker thread. Parameters are the
     * text between the first "(" and the first ")", split on commas.
     */
    private void ParseCommand(String CMD) {
    	log.info("Command: " + CMD);
    	// Records the bare command before any checks, so rejected commands are logged too.
    	container.getTcpLog().SaveTCPLog(CMD);
    	String SRCDevId = "";
    	// The only command taking no parentheses, and it is matched exactly; no device is
    	// involved.
    	if(CMD.equals("STX2ReadDriverVersion")) {
    		writeResponse(CMD, container.getDriver().getJdriver().getVersion());
    		return;
    	}
    	
    	// Rejects text with no "(" or whose first ")" comes before its first "("; a missing ")"
    	// gives -1 and fails too. Example: "STX2Lock)A(" answers E1. After this check, every
    	// substring(indexOf("(") + 1, indexOf(")")) below has valid bounds.
    	if(CMD.indexOf("(") == -1 || CMD.indexOf(")") < CMD.indexOf("(")) {
    		writeResponse(CMD, "E1");
    		return;
    	}
    
		// Prefix match, so any name starting "STX2Activate" lands here except ones containing
		// "STX2ActivateShaker", which fall through to the shaker branch further down. The whole
		// parameter text is the device ID.
		if((CMD.length() > 12) && ((CMD.substring(0, 12).equals("STX2Activate"))) && (!CMD.contains("STX2ActivateShaker"))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			// In simulation the device is still looked up, so an unknown ID answers E1, but no
			// initialization is queued and the reply is "1".
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			// No readiness check here; the Initialize command is queued and the reply is sent by
			// the worker thread once it finishes.
			TCPInit(CMD, SRCDevice);
		} else if((CMD.length() > 17) && ((CMD.substring(0, 17).equals("STX2QuickActivate")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			TCPQuickInit(CMD, SRCDevice);
		}else if((CMD.length() > 9) && ((CMD.substring(0, 10).equals("STX2Reset(")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.Reset();
			writeResponse(CMD, "");
		} else if((CMD.length() > 14) && ((CMD.substring(0, 14).equals("STX2Deactivate"))) && (!CMD.contains("STX2DeactivateShaker"))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.Deactivate();
			writeResponse(CMD, "");
		} else if((CMD.length() > 21) && ((CMD.substring(0, 21).equals("STX2ReadActualClimate")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "37.0;99.0;0.0;0.0");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.ReadActualClimate());
		} else if((CMD.length() > 19) && ((CMD.substring(0, 19).equals("STX2WriteSetClimate")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 5) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			float Temp, Humid, CO2, N2;
			try {
				Temp = Float.valueOf(items.get(1));
				Humid = Float.valueOf(items.get(2));
				CO2 = Float.valueOf(items.get(3));
				N2 = Float.valueOf(items.get(4));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			// Only simulation mode stores the values, which STX2ReadSetClimate then replays on
			// this same connection.
			if(container.getDriver().isIsSimulation()){
				simTemp = Temp;
				simHumid = Humid;
				simCO2 = CO2;
				simN2 = N2;
				
				writeResponse(CMD, "");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.WriteSetClimate(Temp, Humid, CO2, N2);
			writeResponse(CMD, "");
		}else if((CMD.length() > 18) && ((CMD.substring(0, 18).equals("STX2ReadSetClimate")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, String.valueOf(simTemp) + ";" + String.valueOf(simHumid) + ";"
						+ String.valueOf(simCO2) + ";" + String.valueOf(simN2));
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.ReadSetClimate());
		} else if((CMD.length() > 18) && ((CMD.substring(0, 18).equals("STX2ActivateShaker")))) {
			String params = "";
			int shakerId = 0;
			int shakerSpeed = 0;
			try {
				params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			} catch(Exception E) {
				writeResponse(CMD, "E3");
				return;
			}
			// The item count decides the meaning: one item is just the device, with shaker 0 and
			// speed 0; two items are device and speed; three are device, shaker and speed.
			// Example: "STX2ActivateShaker(X,2,300)" gives shaker 2 and speed 300. Four or more
			// items answer E3.
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() == 1) {
				SRCDevId = items.get(0);
			} else if(items.size() == 2) {
				SRCDevId = items.get(0);
				try {
					shakerSpeed = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			} else if(items.size() == 3) {
				SRCDevId = items.get(0);
				try {
					shakerId = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
				try {
					shakerSpeed = Integer.valueOf(items.get(2));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			} else {
				writeResponse(CMD, "E3");
				return;
			}

			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			// The simulated reply is the fixed sim speed, not the requested speed.
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, String.valueOf(simShakerSpeed));
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			// The device method's return value is sent to the client as the reply.
			writeResponse(CMD, SRCDevice.ActivateShaker(shakerId, shakerSpeed));
		}else if((CMD.length() > 20) && ((CMD.substring(0, 20).equals("STX2DeactivateShaker")))) {
			String params = "";
			int shakerId = 0;
			try {
				params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			} catch(Exception E) {
				writeResponse(CMD, "E3");
				return;
			}
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() < 1 || items.size() > 2) {
				writeResponse(CMD, "E3");
				return;
			}

			if(items.size() == 1) {
				SRCDevId = items.get(0);
			} else if(items.size() == 2) {
				SRCDevId = items.get(0);
				try {
					shakerId = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			}

			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, String.valueOf(simShakerSpeed));
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.DeactivateShaker(shakerId));
		} else if((CMD.length() > 22) && ((CMD.substring(0, 22).equals("STX2ReadSetShakerSpeed")))) {
			String params = "";
			int shakerId = 0;
			try {
				params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			} catch(Exception E) {
				writeResponse(CMD, "E3");
				return;
			}
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() < 1 || items.size() > 2) {
				writeResponse(CMD, "E3");
				return;
			}

			if(items.size() == 1) {
				SRCDevId = items.get(0);
			} else if(items.size() == 2) {
				SRCDevId = items.get(0);
				try {
					shakerId = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			}

			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, String.valueOf(simShakerSpeed));
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.ReadSetShakerSpeed(shakerId));
		} else if((CMD.length() > 18) && ((CMD.substring(0, 18).equals("STX2SetShakerSpeed")))) {
			String params = "";
			int shakerId = 0;
			int shakerSpeed = 0;
			try {
				params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			} catch(Exception E) {
				writeResponse(CMD, "E3");
				return;
			}
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() < 2 || items.size() > 3) {
				writeResponse(CMD, "E3");
				return;
			}

			if(items.size() == 2) {
				SRCDevId = items.get(0);
				try {
					shakerSpeed = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			} else if(items.size() == 3) {
				SRCDevId = items.get(0);
				try {
					shakerId = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
				try {
					shakerSpeed = Integer.valueOf(items.get(2));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			}

			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, String.valueOf(simShakerSpeed));
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.SetShakerSpeed(shakerId, shakerSpeed));
		}else if((CMD.length() > 14) && ((CMD.substring(0, 14).equals("STX2IsShakerOn")))) {

			String params = "";
			int shakerId = 0;
			try {
				params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			} catch(Exception E) {
				writeResponse(CMD, "E3");
				return;
			}
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}

			if(items.size() == 2) {
				SRCDevId = items.get(0);
				try {
					shakerId = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			}
			
			// Shakers are numbered 1 to 16 here, so 0 or 17 answers E3 before the device is even
			// looked up.
			if(shakerId < 1 || shakerId > 16) {
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, String.valueOf(simShakerSpeed));
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.isShakerOn(shakerId));
		}else if((CMD.length() > 15) && ((CMD.substring(0, 15).equals("STX2SetShakerOn")))) {

			String params = "";
			int shakerId = 0;
			try {
				params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			} catch(Exception E) {
				writeResponse(CMD, "E3");
				return;
			}
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}

			if(items.size() == 2) {
				SRCDevId = items.get(0);
				try {
					shakerId = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			}
			
			if(shakerId < 1 || shakerId > 16) {
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, String.valueOf(simShakerSpeed));
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.setShakerOn(shakerId, true));
		}else if((CMD.length() > 16) && ((CMD.substring(0, 16).equals("STX2SetShakerOff")))) {

			String params = "";
			int shakerId = 0;
			try {
				params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			} catch(Exception E) {
				writeResponse(CMD, "E3");
				return;
			}
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}

			if(items.size() == 2) {
				SRCDevId = items.get(0);
				try {
					shakerId = Integer.valueOf(items.get(1));
				}catch (Exception e) {
					log.error(e.getMessage());
					writeResponse(CMD, "E3");
					return;
				}
			}
			
			if(shakerId < 1 || shakerId > 16) {
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, String.valueOf(simShakerSpeed));
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.setShakerOn(shakerId, false));
		} else if((CMD.length() > 22) && ((CMD.substring(0, 22).equals("STX2IsOperationRunning")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "0");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			if(SRCDevice.IsOperationRunning()) {
				writeResponse(CMD, "1");
			}else {
				writeResponse(CMD, "0");
			}
		} else if((CMD.length() > 20) && ((CMD.substring(0, 20).equals("STX2ReadUserDoorFlag")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.ReadUserDoorFlag());
		}else if((CMD.length() > 22) && ((CMD.substring(0, 22).equals("STX2ReadShovelDetector")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "0");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.ReadShovelDetector());
		}else if((CMD.length() > 28) && ((CMD.substring(0, 28).equals("STX2ReadXferStationDetector1")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "0");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			writeResponse(CMD, SRCDevice.ReadXferStationDetector1());
		}else if((CMD.length() > 28) && ((CMD.substring(0, 28).equals("STX2ReadXferStationDetector2")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "0");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.ReadXferStationDetector2());
		}else if((CMD.length() > 12) && ((CMD.substring(0, 12).equals("STX2BeeperOn")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.BeeperOn();
			writeResponse(CMD, "");
		}else if((CMD.length() > 13) && ((CMD.substring(0, 13).equals("STX2BeeperOff")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.BeeperOff();
			writeResponse(CMD, "");
		}else if((CMD.length() > 13) && ((CMD.substring(0, 13).equals("STX2SoftReset")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.SoftReset();
			writeResponse(CMD, "");
		}else if((CMD.length() > 17) && ((CMD.substring(0, 17).equals("STX2ReadErrorCode")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "0");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, String.valueOf(SRCDevice.ReadErrorCode()));
		}else if((CMD.length() > 13) && ((CMD.substring(0, 13).equals("STX2SwapGate(")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD,  String.valueOf(SRCDevice.SwapGate()));
		}else if((CMD.length() > 16) && ((CMD.substring(0, 16).equals("STX2SwapGateBack")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, String.valueOf(SRCDevice.SwapGateBack()));
		}else if((CMD.length() > 12) && ((CMD.substring(0, 12).equals("STX2SwapXfer")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			if(SRCDevice.SwapInput())
				writeResponse(CMD, "1");
			else
				writeResponse(CMD, "-1");
		}else if((CMD.length() > 10) && ((CMD.substring(0, 10).equals("STX2SwapIn")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPSwapIn(CMD, SRCDevice);
		}else if((CMD.length() > 17) && ((CMD.substring(0, 17).equals("STX2ResetSwapXfer")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			if(SRCDevice.SwapOutput())
				writeResponse(CMD, "1");
			else
				writeResponse(CMD, "-1");
		}else if((CMD.length() > 11) && ((CMD.substring(0, 11).equals("STX2SwapOut")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPSwapOut(CMD, SRCDevice);
		}else if((CMD.length() > 14) && ((CMD.substring(0, 14).equals("STX2SlideXfer(")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPSlideXfer(CMD, SRCDevice);
		}else if((CMD.length() > 18) && ((CMD.substring(0, 18).equals("STX2SlideXferBack(")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPSlideXferBack(CMD, SRCDevice);
		} else if((CMD.length() > 8) && ((CMD.substring(0, 8).equals("STX2Lock")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, String.valueOf(SRCDevice.Lock()));
		} else if((CMD.length() > 10) && ((CMD.substring(0, 10).equals("STX2Unlock")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.Unlock();
			writeResponse(CMD, "");
		}else if((CMD.length() > 17) && ((CMD.substring(0, 17).equals("STX2AbandonAccess")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.AbandonAccess();
			writeResponse(CMD, "");
		}else if((CMD.length() > 18) && ((CMD.substring(0, 18).equals("STX2ContinueAccess")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			SRCDevice.ContinueAccess();
			writeResponse(CMD, "");
		} else if((CMD.length() > 16) && ((CMD.substring(0, 16).equals("STX2GetSysStatus")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "37376");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.GetSysStatus());
		}else if((CMD.length() > 16) && ((CMD.substring(0, 16).equals("STX2ManualAccess")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int cassette;
			try {
				cassette = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.info(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPManualAccess(CMD, SRCDevice, cassette);
		}else if((CMD.length() > 32) && ((CMD.substring(0, 32).equals("STX2ReadBarcodeAtTransferStation")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "No Barcode");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPReadBarcodeAtTransfer(CMD, SRCDevice);
		}else if((CMD.length() > 22) && ((CMD.substring(0, 22).equals("STX2ServiceReadBarcode")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 3) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int cassette, level;
			try {
				cassette = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			try {
				level = Integer.valueOf(items.get(2));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "No Barcode");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPReadBarcode(CMD, SRCDevice, cassette, level);
		}else if((CMD.length() > 23) && ((CMD.substring(0, 23).equals("STX2ServiceReadPresence")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 3) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int cassette, level;
			try {
				cassette = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			try {
				level = Integer.valueOf(items.get(2));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPReadPresence(CMD, SRCDevice, cassette, level);
		}else if((CMD.length() > 13) && ((CMD.substring(0, 13).equals("STX2Inventory")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 4) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			String FileName;
			try {
				FileName = items.get(1);
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			boolean isPP;
			try {
				// Only the exact text "1" turns a flag on; "0", "yes" or any other value leaves it
				// off rather than being rejected.
				if(items.get(2).equals("1"))
					isPP = true;
				else
					isPP = false;
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			boolean isBCR;
			try {
				if(items.get(3).equals("1"))
					isBCR = true;
				else
					isBCR = false;
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			// Checked in this order, so an uninitialized device answers "-1" even if it is also
			// busy; a running operation gives "-2" and an error state "-4".
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "-1");
				return;
			}
			if(SRCDevice.IsOperationRunning() == true) {
				writeResponse(CMD, "-2");
				return;
			}
			if(SRCDevice.getIsErrorStatus() == true) {
				writeResponse(CMD, "-4");
				return;
			}

			TCPInventory(CMD, SRCDevice, FileName, isPP, isBCR);
		} else if((CMD.length() > 13) && ((CMD.substring(0, 13).equals("STX2LoadPlate")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 3) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int cassette, level;
			try {
				cassette = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			try {
				level = Integer.valueOf(items.get(2));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}

			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPLoadPlate(CMD, SRCDevice, cassette, level);
		}else if((CMD.length() > 15) && ((CMD.substring(0, 15).equals("STX2UnloadPlate")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 3) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int cassette, level;
			try {
				cassette = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			try {
				level = Integer.valueOf(items.get(2));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPUnloadPlate(CMD, SRCDevice, cassette, level);
		} else if((CMD.length() > 20) && ((CMD.substring(0, 20).equals("STX2ServiceMovePlate")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 12) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int SrcPos, SrcCassette, SrcLevel, TransSrcSlot, SrcPlType;
			int TrgPos, TrgCassette, TrgLevel, TransTrgSlot, TrgPlType;
			String TrgDevId;
			
			try {
				SrcPos = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}
			
			try {
				SrcCassette = Integer.valueOf(items.get(2));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}

			try {
				SrcLevel = Integer.valueOf(items.get(3));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}
			
			try {
				TransSrcSlot = Integer.valueOf(items.get(4));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}
			
			try {
				SrcPlType = Integer.valueOf(items.get(5));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}
			
			// The target ID is kept as text and resolved only after the simulation check.
			TrgDevId = items.get(6);
			
			try {
				TrgPos = Integer.valueOf(items.get(7));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}
			
			try {
				TrgCassette = Integer.valueOf(items.get(8));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}
			
			try {
				TrgLevel = Integer.valueOf(items.get(9));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}

			try {
				TransTrgSlot = Integer.valueOf(items.get(10));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}

			try {
				TrgPlType = Integer.valueOf(items.get(11));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "-2");
				return;
			}
			
			// The source device is checked first; in simulation the reply "1" is sent before the
			// target is even looked up, so an unknown target goes unnoticed there.
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "-4");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "-3");
				return;
			}
			
			STXDevice TRGDevice = FindDevice(TrgDevId);
			if(TRGDevice == null) {
				writeResponse(CMD, "-4");
				return;
			}
			if(TRGDevice.getIsInitialized() == false) {
				writeResponse(CMD, "-3");
				return;
			}
			// Both devices must be idle; either one busy answers "-1" without queuing anything.
			if(SRCDevice.IsOperationRunning() == true) {
				writeResponse(CMD, "-1");
				return;
			}
			
			if(TRGDevice.IsOperationRunning() == true) {
				writeResponse(CMD, "-1");
				return;
			}

			// Position checks and queuing happen in TCPServiceMovePlate, which writes the reply
			// itself.
			TCPServiceMovePlate(CMD, SRCDevice, SrcPos, SrcCassette, SrcLevel, TransSrcSlot, SrcPlType,
					TRGDevice, TrgPos, TrgCassette, TrgLevel, TransTrgSlot, TrgPlType);
		} else if((CMD.length() > 15) && CMD.substring(0, 15).equals("STX2ReadBackStr")) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			String Cmd;
			try {
				Cmd = items.get(1);
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}

			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}

			// No simulation branch here: the command always goes to the device, and a closed port
			// answers E2 even in simulation.
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			
			try {
				// Any exception from the device exchange is logged and answered E3.
				writeResponse(CMD, SRCDevice.ReadBackString(Cmd));
			} catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
			}
		} else if((CMD.length() > 18) && CMD.substring(0, 18).equals("STX2GetErrorStatus")) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "0,0,0,,");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			writeResponse(CMD, SRCDevice.GetErrorStatus());
		} else if((CMD.length() > 16) && ((CMD.substring(0, 15).equals("STX2GetCassette")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int cassette;
			try {
				cassette = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.info(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "-2");
				return;
			}
			
			// After the initialized check, the device must be idle, ready and free of an error
			// state, answering "-1", "-4" or "-3" respectively, in that order.
			if(SRCDevice.IsOperationRunning() == true) {
				writeResponse(CMD, "-1");
				return;
			}
			
			if(SRCDevice.IsReady() == false) {
				writeResponse(CMD, "-4");
				return;
			}
			
			if(SRCDevice.getIsErrorStatus() == true) {
				writeResponse(CMD, "-3");
				return;
			}

			TCPGetCassette(CMD, SRCDevice, cassette);
		} else if((CMD.length() > 16) && ((CMD.substring(0, 15).equals("STX2SetCassette")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int cassette;
			try {
				cassette = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.info(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "-2");
				return;
			}
			
			if(SRCDevice.IsOperationRunning() == true) {
				writeResponse(CMD, "-1");
				return;
			}
			
			if(SRCDevice.IsReady() == false) {
				writeResponse(CMD, "-4");
				return;
			}
			
			if(SRCDevice.getIsErrorStatus() == true) {
				writeResponse(CMD, "-3");
				return;
			}

			TCPSetCassette(CMD, SRCDevice, cassette);
		} else if((CMD.length() > 18) && ((CMD.substring(0, 17).equals("STX2SetxFerHeight")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 3) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int xfer;
			try {
				xfer = Integer.valueOf(items.get(1));
				if(xfer < 1 || xfer > 2) {
					log.info("STX2SetxFerHeight wrong TransferStation: " + items.get(1));
					writeResponse(CMD, "E3");
					return;
				}
			}catch (Exception E) {
				log.info(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			int height;
			try {
				height = Integer.valueOf(items.get(2));
			}catch (Exception E) {
				log.info(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}

			// Simulation answers "1" before the device lookup, so an unknown device is accepted
			// there.
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}

			// This branch answers "-1", not E2, for a device that isn't initialized.
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "-1");
				return;
			}
			
			// The station selects the raw write sent to the device: "STX2SetxFerHeight(X,2,150)"
			// sends "WR DM24 150", and station 1 would send "WR DM22 150". The reply is "1" if the
			// exchange returns without an exception.
			try {
				if(xfer == 1)
					SRCDevice.ReadBackString("WR DM22 " + String.valueOf(height));
				else if(xfer == 2)
					SRCDevice.ReadBackString("WR DM24 " + String.valueOf(height));
				
				writeResponse(CMD, "1");
			}catch (Exception E) {
				// Any exception from the device write answers "0".
				writeResponse(CMD, "0");
			}
		}else if((CMD.length() > 16) && ((CMD.substring(0, 16).equals("STX2IsSwapAtHome")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			writeResponse(CMD, SRCDevice.ReadSwapAtHome());
		} else if((CMD.length() > 18) && ((CMD.substring(0, 18).equals("STX2WaitBehindGate")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			writeResponse(CMD, SRCDevice.setWaitBehindGate());
		} else if((CMD.length() > 22) && ((CMD.substring(0, 22).equals("STX2ContinueGateAccess")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			TCPContinueGateAccess(CMD, SRCDevice);
		} else if((CMD.length() > 18) && ((CMD.substring(0, 18).equals("STX2SetLightSource")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int light;
			try {
				light = Integer.valueOf(items.get(1));
				if(light < 0) {
					log.info("STX2SetxFerHeight wrong TransferStation: " + items.get(1));
					writeResponse(CMD, "E3");
					return;
				}
			}catch (Exception E) {
				log.info(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}

			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			
			if(SRCDevice.writeLight(light))
				writeResponse(CMD, "1");
			else
				writeResponse(CMD, "-1");
		} else if((CMD.length() > 18) && ((CMD.substring(0, 18).equals("STX2GetLightSource")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			
			String resp = String.valueOf(SRCDevice.readLight());
			writeResponse(CMD, resp);
		} else if((CMD.length() > 29) && ((CMD.substring(0, 29).equals("STX2GTXGetFromTransferStation")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			TCPGTXGetFromTransferStation(CMD, SRCDevice);
		} else if((CMD.length() > 27) && ((CMD.substring(0, 27).equals("STX2GTXSetToTransferStation")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			TCPGTXSetToTransferStation(CMD, SRCDevice);
		} else if((CMD.length() > 21) && ((CMD.substring(0, 21).equals("STX2GTXSetDestination")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}
			
			SRCDevId = items.get(0);
			int destination;
			try {
				destination = Integer.valueOf(items.get(1));
				if(destination < 0 || destination > 1) {
					log.info("STX2GTXSetDestination wrong destination: " + items.get(1));
					writeResponse(CMD, "E3");
					return;
				}
			}catch (Exception E) {
				log.info(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			
			String resp = String.valueOf(SRCDevice.GTXSetDestination(destination));
			writeResponse(CMD, resp);
		} else if((CMD.length() > 21) && ((CMD.substring(0, 21).equals("STX2GTXGetDestination")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "1");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			
			String resp = String.valueOf(SRCDevice.GTXGetDestination());
			writeResponse(CMD, resp);
		} else if((CMD.length() > 20) && ((CMD.substring(0, 20).equals("STX2ReadSerialNumber")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "00000");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			
			writeResponse(CMD, String.valueOf(SRCDevice.getSerialNumber()));
		} else if((CMD.length() > 17) && ((CMD.substring(0, 17).equals("STX2ReadFWVersion")))) {
			SRCDevId = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "00000");
				return;
			}
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			
			writeResponse(CMD, String.valueOf(SRCDevice.getFirmwareVersion()));
		} else if((CMD.length() > 15) && ((CMD.substring(0, 15).equals("STX2ReadBcrMode")))) {
			String params = "";
			try {
				params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			} catch(Exception E) {
				writeResponse(CMD, "E3");
				return;
			}
			
			List<String> items = Arrays.asList(params.split(","));
			boolean isMode = false;
			if(items.size() != 2) {
				writeResponse(CMD, "E3");
				return;
			}
			
			SRCDevId = items.get(0);
			
			if(items.get(1).equals("1")) {
				isMode = true;
			}
			else if(items.get(1).equals("0"))
				isMode = false;
			else {
				writeResponse(CMD, "E3");
				return;
			}
				
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			// No simulation branch: the mode is always sent to the device, needing an open port.
			if(SRCDevice.IsPortOpened() == false) {
				writeResponse(CMD, "E2");
				return;
			}
			
			writeResponse(CMD, String.valueOf(SRCDevice.setReadBcrMode(isMode)));
		} else if((CMD.length() > 11) && ((CMD.substring(0, 11).equals("STX2ReadBcr")))) {
			String params = CMD.substring(CMD.indexOf("(") + 1, CMD.indexOf(")"));
			List<String> items = Arrays.asList(params.split(","));
			if(items.size() != 3) {
				writeResponse(CMD, "E3");
				return;
			}

			SRCDevId = items.get(0);
			int cassette, level;
			try {
				cassette = Integer.valueOf(items.get(1));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			try {
				level = Integer.valueOf(items.get(2));
			}catch (Exception E) {
				log.error(E.getMessage());
				writeResponse(CMD, "E3");
				return;
			}
			
			STXDevice SRCDevice = FindDevice(SRCDevId);
			if(SRCDevice == null) {
				writeResponse(CMD, "E1");
				return;
			}
			if(container.getDriver().isIsSimulation()){
				writeResponse(CMD, "No Barcode");
				return;
			}
			if(SRCDevice.getIsInitialized() == false) {
				writeResponse(CMD, "E2");
				return;
			}

			TCPReadBcr(CMD, SRCDevice, cassette, level);
		} else {
    		writeResponse(CMD, "E1");
		}
    }

    /**
     * Looks the ID up in every device of every STX system the container holds, comparing IDs with
     * equals, which is case-sensitive. It returns null when nothing matches, and callers answer
     * that with E1 or -4.
     */
    private STXDevice FindDevice(String DeviceId) {
    	STXDevice dev = null;
    	
    	for (int i = 0; i < container.getSTXSystems().size(); i++) {
			for (int j = 0; j < container.getSTXSystems().get(i).getDevices().size(); j++) {
				if(container.getSTXSystems().get(i).getDevices().get(j).getID().equals(DeviceId)) {
					dev = container.getSTXSystems().get(i).getDevices().get(j);
					// The break leaves only the inner loop, so the outer loop goes on through
					// later systems; if two systems list the same ID, the one found last is
					// returned.
					break;
				}
			}
		}
    	return dev;
    }
    
    /**
     * The Initialize object is built on the reading thread and handed to a new thread that queues
     * it and waits. This method returns at once, so the read loop keeps serving commands while the
     * initialization runs.
     */
    private void TCPInit(String CMD, STXDevice Device) {
    	Initialize init = new Initialize(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				// The simulation flag is read again when the thread runs; if it is on by then, the
				// reply is "1" and nothing is queued.
				if (container.getDriver().isIsSimulation() == false) {
					container.getOperationsLine().AddCommand(init);

					// Polls every 10 ms until the command reports Done, swallowing interrupts; if
					// the command never reaches Done this thread keeps polling and no reply is
					// sent.
					while (init.getStatus() != STATUS.Done) {
						try {
							Thread.sleep(10);
						} catch (Exception E) {
						}
					}
					
					// The reply is whatever the Initialize command stored, sent from this worker
					// thread.
					writeResponse(CMD, init.getReply());
				}else {
					writeResponse(CMD, "1");
				}
			}
		}).start();
    }
    
    /**
     * Same queue-and-poll flow as TCPInit, with a QuickInitialize command.
     */
    private void TCPQuickInit(String CMD, STXDevice Device) {
    	QuickInitialize quickInit = new QuickInitialize(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				if (container.getDriver().isIsSimulation() == false) {
					container.getOperationsLine().AddCommand(quickInit);

					while (quickInit.getStatus() != STATUS.Done) {
						try {
							Thread.sleep(10);
						} catch (Exception E) {
						}
					}
					
					writeResponse(CMD, quickInit.getReply());
				}else {
					writeResponse(CMD, "1");
				}
			}
		}).start();
    }
    
    /**
     * Queues the swap-in command and, from a worker thread, polls it every 10 ms until Done, then
     * sends its stored reply. There is no simulation branch, as ParseCommand answers simulation
     * before calling here.
     */
    private void TCPSwapIn(String CMD, STXDevice Device) {
    	SwapIn swapin  = new SwapIn(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(swapin);
				
	        	while(swapin.getStatus() != STATUS.Done) {
	        		try {		
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, swapin.getReply());
			}
		}).start();
    }
    
    /**
     * Same queue-and-poll flow for the swap-out command.
     */
    private void TCPSwapOut(String CMD, STXDevice Device) {
    	SwapOut swapout  = new SwapOut(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(swapout);
				
	        	while(swapout.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, swapout.getReply());
			}
		}).start();
    }
    
    /**
     * Same queue-and-poll flow for the slide transfer command.
     */
    private void TCPSlideXfer(String CMD, STXDevice Device) {
    	SlideXfer slideXfer  = new SlideXfer(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(slideXfer);
				
	        	while(slideXfer.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, slideXfer.getReply());
			}
		}).start();
    }
    
    /**
     * Same queue-and-poll flow for the slide-back command.
     */
    private void TCPSlideXferBack(String CMD, STXDevice Device) {
    	SlideXferBack slideXferBack  = new SlideXferBack(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(slideXferBack);
				
	        	while(slideXferBack.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, slideXferBack.getReply());
			}
		}).start();
    }
    
    /**
     * Builds the manual access command for the given cassette, without the logger the other
     * commands receive, and sends its reply through String.valueOf once it reports Done.
     */
    private void TCPManualAccess(String CMD, STXDevice Device, int  cassette) {
    	ManualAccess manualAccess  = new ManualAccess(Device, cassette);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(manualAccess);
				
	        	while(manualAccess.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(manualAccess.getReply()));
			}
		}).start();
    }

    /**
     * Queues the get-cassette command and replies with String.valueOf of its result once the poll
     * sees Done.
     */
    private void TCPGetCassette(String CMD, STXDevice Device, int cassette) {
    	GetCassette getCassette  = new GetCassette(Device, cassette);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(getCassette);
				
	        	while(getCassette.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(getCassette.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the set-cassette command and replies with String.valueOf of its result once the poll
     * sees Done.
     */
    private void TCPSetCassette(String CMD, STXDevice Device, int cassette) {
    	SetCassette setCassette  = new SetCassette(Device, cassette);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(setCassette);
				
	        	while(setCassette.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(setCassette.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the barcode read for one cassette and level; the reply is the command's stored result
     * as text.
     */
    private void TCPReadBarcode(String CMD, STXDevice Device, int cassette, int level) {
    	ReadBarcode readBarcode  = new ReadBarcode(Device, cassette, level, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(readBarcode);
				
	        	while(readBarcode.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(readBarcode.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the barcode-reader read for one cassette and level; the reply is the command's stored
     * result as text.
     */
    private void TCPReadBcr(String CMD, STXDevice Device, int cassette, int level) {
    	ReadBcr readBcr  = new ReadBcr(Device, cassette, level, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(readBcr);
				
	        	while(readBcr.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(readBcr.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the presence check for one cassette and level; the reply is the command's stored
     * result as text.
     */
    private void TCPReadPresence(String CMD, STXDevice Device, int cassette, int level) {
    	ReadPresence readPresence  = new ReadPresence(Device, cassette, level, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(readPresence);
				
	        	while(readPresence.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(readPresence.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the plate load into the given cassette and level and replies once the command is
     * Done.
     */
    private void TCPLoadPlate(String CMD, STXDevice Device, int cassette, int level) {
    	LoadPlate loadPlate  = new LoadPlate(Device, cassette, level, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(loadPlate);
				
	        	while(loadPlate.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(loadPlate.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the plate unload from the given cassette and level and replies once the command is
     * Done.
     */
    private void TCPUnloadPlate(String CMD, STXDevice Device, int cassette, int level) {
    	UnloadPlate unloadPlate  = new UnloadPlate(Device, cassette, level, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(unloadPlate);
				
	        	while(unloadPlate.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(unloadPlate.getReply()));
			}
		}).start();
    }
    
    /**
     * Checks the positions before queuing, in this order. Position 4 or 5 on either side answers
     * "1" with no move queued. Otherwise a source position of 0 or above 5 answers "-8", and a
     * target position of 0 or above 5 answers "-9". Example: source 0 with target 4 answers "1",
     * because the 4 check comes first.
     */
    private void TCPServiceMovePlate(String CMD, STXDevice SRCDevice, int SrcPos, int SrcCassette, int SrcLevel,
    		int TransSrcSlot, int SrcPlType, STXDevice TRGDevice, int TrgPos, int TrgCassette, int TrgLevel, 
    		int TransTrgSlot, int TrgPlType) {
    
    	if(SrcPos == 4 || TrgPos == 4) {
    		writeResponse(CMD, "1");
			return;
		} else if(SrcPos == 5 || TrgPos == 5) {
			writeResponse(CMD, "1");
    		return;
		} else if(SrcPos == 0 || SrcPos > 5) {
    		writeResponse(CMD, "-8");
			return;
		} else if(TrgPos == 0 || TrgPos > 5) {
    		writeResponse(CMD, "-9");
			return;
		} 
			
    	// Only positions, cassettes and levels of both sides go into the MovePlate command.
    	MovePlate moveplate  = new MovePlate(SRCDevice, SrcPos, SrcCassette, SrcLevel, 
    			TRGDevice, TrgPos, TrgCassette, TrgLevel, log);
    	
    	// Same queue-and-poll flow as the other helpers; the move's stored reply is sent as text
    	// once it is Done.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(moveplate);
				
	        	while(moveplate.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(moveplate.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the barcode read at the transfer station and replies with its stored result once
     * Done.
     */
    private void TCPReadBarcodeAtTransfer(String CMD, STXDevice Device) {
    	ReadBarcodeAtTransfer readBarcode  = new ReadBarcodeAtTransfer(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(readBarcode);
				
	        	while(readBarcode.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(readBarcode.getReply()));
			}
		}).start();
    }
    
    /**
     * Unlike the other helpers, this one replies "1" as soon as the inventory reaches Run, polling
     * every 5 ms, and sends nothing more when it finishes. The reply only confirms the inventory
     * has started.
     */
    private void TCPInventory(String CMD, STXDevice Device, String FileName, boolean PP, boolean BCR) {
    	Inventory inventory  = new Inventory(Device, FileName, PP, BCR, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(inventory);
				
	        	while(inventory.getStatus() != STATUS.Run) {
	        		try {
	        			Thread.sleep(5);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, "1");
			}
		}).start();
    }
    
    /**
     * Queues the gate-access continuation and replies with its stored result once Done.
     */
    private void TCPContinueGateAccess(String CMD, STXDevice Device) {
    	ContinueGateAccess continueGateCassette  = new ContinueGateAccess(Device);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(continueGateCassette);
				
	        	while(continueGateCassette.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(continueGateCassette.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the get-from-transfer-station command and replies with its stored result once Done.
     */
    private void TCPGTXGetFromTransferStation(String CMD, STXDevice Device) {
    	GTXGetFromTransfer getFromTransfer  = new GTXGetFromTransfer(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(getFromTransfer);
				
	        	while(getFromTransfer.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(getFromTransfer.getReply()));
			}
		}).start();
    }
    
    /**
     * Queues the set-to-transfer-station command and replies with its stored result once Done.
     */
    private void TCPGTXSetToTransferStation(String CMD, STXDevice Device) {
    	GTXSetToTransfer setToTransfer  = new GTXSetToTransfer(Device, log);
    	new Thread(new Runnable() {
			@Override
			public void run() {
				container.getOperationsLine().AddCommand(setToTransfer);
				
	        	while(setToTransfer.getStatus() != STATUS.Done) {
	        		try {
	        			Thread.sleep(10);
					}catch (Exception E) {

					}
	        	}
	        	
	        	writeResponse(CMD, String.valueOf(setToTransfer.getReply()));
			}
		}).start();
    }
}
