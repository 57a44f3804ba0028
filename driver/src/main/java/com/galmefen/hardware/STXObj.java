package com.galmefen.hardware;

import com.galmefen.serial.SerialPort;
import com.galmefen.utils.CassetteConfTable;
import com.galmefen.utils.ParameterConfig;
import com.galmefen.utils.STXException;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Implements Runnable, but run only sleeps 200 ms; every device operation runs on the calling
 * thread and blocks it, often for seconds, while polling.
 */
public class STXObj implements Runnable {

	/**
	 * Empty until the DM109 read succeeds; an empty value makes STXOpenCommunication and
	 * STXInitialize read it again, and SetFileName uses it as the inventory file prefix.
	 */
	private String STXSerialNbr = "";
	/**
	 * Zero means the DM108 read has not yet parsed, so open and initialise retry it; a parse
	 * failure resets it to 0 for the next attempt.
	 */
	private int fwVersion = 0;

	/**
	 * Busy flag shared by all motion methods; the slide, load, unload, presence, barcode, cassette
	 * and gate methods refuse with -1 or "Error" while it is set, and every path that sets it
	 * clears it again before returning or rethrowing.
	 */
	private boolean IsOperationRunning;
	/**
	 * Set only at the end of a successful STXInitialize or STXQuickInitialize; STXReset,
	 * STXDisconnect and a failed initialisation clear it.
	 */
	private boolean IsInitialized;
	private Thread CheckThr;
	private int LastSlot;
	private int LastLevel;
	/**
	 * True only when STXInitialize connected the reader port; the barcode methods answer
	 * "BCRError" while it is false.
	 */
	private boolean IsBCRInitialised;
	/**
	 * Default wait in milliseconds, used between ready polls when no override is set and as the
	 * pause before start commands.
	 */
	private long STXDelay = 200;
	/**
	 * Guards STXConnect so that a second call does not reopen a port that is already open.
	 */
	private boolean IsPortOpened;
	private boolean IsBCRPortOpened;

	private Logger logger;
	private SerialPort serialPort;

	private String STXPort = "";
	private String BCRPort = "";

	private String LogLowLevelPath;

	/**
	 * Rotation offset that STXManualAccess adds to the requested cassette; STXLoadPlate and
	 * STXUnloadPlate reset it to 0.
	 */
	private int carsOffSet = 0;

	/**
	 * Filled from DM29 by STXInitialize; a failed read leaves 0, and then CheckPosition rejects
	 * every cassette unless the cassette table is in use.
	 */
	private int MaxCass = 0; // Quantity cassettes on device
	private int MaxLevel = 0; // Quantity levels on device
	/**
	 * Read from DM46 during initialisation; STXManualAccess uses it as the count at which an
	 * offset cassette number wraps back to 1.
	 */
	private int carouselPos = 0;
	/**
	 * Set by setWaitBehindGate; while true, the load, unload and service methods skip their
	 * closing ST 1903, and ContinueGateAccess or Init1 clear it again.
	 */
	private boolean is1601 = false;
	/**
	 * When true, the default swap sensors (inputs 100 and 101) count as reached when they read 0
	 * instead of 1.
	 */
	private boolean isSwapStationInverted = false;
	/**
	 * A sensor number of 0 selects the default inputs; any other number makes swap polling send
	 * "RD <number>" and compare the integer reply with the matching value field.
	 */
	private int xferTurnOutSensor = 0;
	private int xferTurnOutValue = 0;
	private int xferTurnInSensor = 0;
	private int xferTurnInValue = 0;
	/**
	 * When positive, a failed barcode read raises DM6 by this amount before the retry, instead of
	 * sending ST 1710.
	 */
	private int bcDM6 = 0;
	/**
	 * When true, STXManualAccess requires input 1811 to read "1" before it moves.
	 */
	private boolean isDoor = true;
	/**
	 * When false, the matching detector query returns false without talking to the device.
	 */
	private boolean isShovelSensor = true;
	private boolean isPPSensor = true;
	private boolean is1XferSensor = true;
	private boolean is2XferSensor = false;
	/**
	 * Chosen during the firmware check: true only for firmware 9000 or higher with isUseFastBCR
	 * set, and it selects the passive read path in ReadBCR.
	 */
	private boolean isFastBCR = false;
	private boolean isUseFastBCR = true;
	/**
	 * Switches CheckPosition, CheckCassette and WriteZPitch from the MaxCass/MaxLevel limits to
	 * the cassette table.
	 */
	private boolean isUseCassConfTable = false;
	/**
	 * Null means the fixed STXDelay is used; these three let a caller tune the first wait, later
	 * waits and the pause before each serial command.
	 */
	private Integer delayBeforeWaitReady = null;
	private Integer delayWaitReady = null;
	private Integer delayReadPort = null;
	private int bcrBaudrate = 9600;

	/**
	 * Per-cassette id, level count and Z pitch; InventoryCassettes uses it whenever it is
	 * non-empty, whatever isUseCassConfTable says.
	 */
	private List<CassetteConfTable> CassettesConfTable;
	private List<ParameterConfig> ParametersTable;

	private String libPath = "";

	/**
	 * Set only after setReadBcrMode completes its wait; ReadBcr refuses with "BcrMode Error" while
	 * it is false.
	 */
	private boolean isBcrMode = false;

	public void setIsUseCassConfTable(boolean isUseCassConfTable) {
		this.isUseCassConfTable = isUseCassConfTable;
	}

	/**
	 * Creates the SerialPort wrapper but opens nothing; the ports open in STXConnect and
	 * STXBCRConnect, normally through STXInitialize. A baud rate of 0 or less keeps 9600.
	 */
	public STXObj(final String STXPort, final String BCRPort, final int bcrBaudrate, final String libPath,
			final Logger logger) {
		if (bcrBaudrate > 0)
			this.bcrBaudrate = bcrBaudrate;
		this.libPath = libPath;
		this.serialPort = new SerialPort(logger, libPath);
		this.logger = logger;
		this.CassettesConfTable = new ArrayList<>();
		this.ParametersTable = new ArrayList<>();

		this.STXPort = STXPort;
		this.BCRPort = BCRPort;

	}

	public void setBcDM6(int bcDM6) {
		this.bcDM6 = bcDM6;
	}

	public void setIsUseFastBCR(boolean isUseFastBCR) {
		this.isUseFastBCR = isUseFastBCR;
	}

	public void setDateTimeFormat(final String dateFormat) {
		this.serialPort.setDateTimeFormat(dateFormat);
	}

	public void setIsShovelSensor(final boolean isShovelSensor) {
		this.isShovelSensor = isShovelSensor;
	}

	public void setIsPPSensor(final boolean isPPSensor) {
		this.isPPSensor = isPPSensor;
	}

	public void setIs1XferSensor(final boolean is1XferSensor) {
		this.is1XferSensor = is1XferSensor;
	}

	public void setIs2XferSensor(final boolean is2XferSensor) {
		this.is2XferSensor = is2XferSensor;
	}

	/**
	 * Stores the list reference as given; a null list makes the loops over it throw a
	 * NullPointerException.
	 */
	public void setCassettesConfTable(final List<CassetteConfTable> CassettesConfTable) {
		this.CassettesConfTable = CassettesConfTable;
	}

	public void setParametersTable(final List<ParameterConfig> ParametersTable) {
		this.ParametersTable = ParametersTable;
	}

	public List<ParameterConfig> getParametersTable() {
		return this.ParametersTable;
	}

	public void setLogLowLevelPath(final String LogLowLevelPath) {
		this.LogLowLevelPath = LogLowLevelPath;
		if (this.serialPort != null)
			this.serialPort.setLowLevelLogPath(LogLowLevelPath);
	}

	public void setXferTurnOutSensor(final int xferTurnOutSensor) {
		this.xferTurnOutSensor = xferTurnOutSensor;
	}

	public void setXferTurnOutValue(final int xferTurnOutValue) {
		this.xferTurnOutValue = xferTurnOutValue;
	}

	public void setXferTurnInSensor(final int xferTurnInSensor) {
		this.xferTurnInSensor = xferTurnInSensor;
	}

	public void setXferTurnInValue(final int xferTurnInValue) {
		this.xferTurnInValue = xferTurnInValue;
	}

	public void setIsDoor(final boolean isDoor) {
		this.isDoor = isDoor;
	}

	/**
	 * Acts only with the cassette table enabled, and sends "WR DM23 <pitch>" for the first entry
	 * matching the cassette that has a nonzero pitch; for example, cassette 3 with pitch 45 sends
	 * "WR DM23 45". The reply is not checked, and entries with pitch 0 are passed over, so a later
	 * entry with the same id can still match.
	 */
	private void WriteZPitch(final int cassette) {

		if (!isUseCassConfTable)
			return;
		for (final CassetteConfTable cass : this.CassettesConfTable)
			if (cass.getId() == cassette)
				if (cass.getZPitch() != 0) {
					ReadBackStr("WR DM23 " + String.valueOf(cass.getZPitch()));
					break;
				}
	}

	public boolean isIsPortOpened() {
		return this.IsPortOpened;
	}

	public boolean isIsBCRPortOpened() {
		return this.IsBCRPortOpened;
	}

	/**
	 * Single path for main-port traffic. Being synchronized on this object, it keeps command and
	 * reply pairs from different threads in order, and it shares that monitor with
	 * ReadBackStringBCR. An STXException is logged and turned into "", so every caller sees a
	 * communication failure as an empty reply.
	 */
	private synchronized String ReadBackString(final String Message) {

		if (delayReadPort != null)
			delay(delayReadPort.intValue());
		try {
			return this.serialPort.ReadBackString(Message);
		} catch (final STXException E) {
			this.logger.error("ReadBackString " + E.getMessage() + " " + E.getErrorCode());
			return "";
		}
	}

	@Override
	public void run() {
		try {
			Thread.sleep(200);
		} catch (final InterruptedException ignored) {
		}
	}

	/**
	 * Opens the port only if it is not already marked open; on failure the flag is cleared and the
	 * exception is rethrown to STXInitialize.
	 */
	public void STXConnect() throws STXException {

		try {
			if (!this.IsPortOpened) {
				this.serialPort.OpenPort(this.STXPort);
				this.IsPortOpened = true;
			}
		} catch (final STXException E) {
			this.IsPortOpened = false;

			this.logger.error("STXConnect " + E.getMessage() + " " + E.getErrorCode());
			throw E;
		}
	}

	/**
	 * Marks the reader port open even when it was already open; a failure clears the flag and
	 * rethrows, which STXInitialize turns into the "1;<code>" result.
	 */
	public void STXBCRConnect() throws STXException {

		try {
			if (!this.IsBCRPortOpened)
				this.serialPort.OpenBCPort(this.BCRPort, this.bcrBaudrate);
			this.IsBCRPortOpened = true;
		} catch (final STXException E) {
			this.IsBCRPortOpened = false;

			this.logger.error("STXBCRConnect " + E.getMessage() + " " + E.getErrorCode());
			throw E;
		}
	}

	/**
	 * Sends the CQ close handshake first and only remembers its failure, so the main port still
	 * closes; a failure to close the main port throws at once, and the reader port is then left as
	 * it is.
	 */
	public void STXDisconnect() throws STXException {

		STXException closeError = null;
		try {

			this.STXCloseCommunication();

		} catch (final STXException E) {

			this.logger.error("STXDisconnect " + E.getMessage() + " " + E.getErrorCode());

			closeError = E;
		}
		try {
			this.serialPort.ClosePort();

			this.IsInitialized = false;
			this.IsPortOpened = false;
		} catch (final STXException E) {

			this.logger.error("STXDisconnect " + E.getMessage() + " " + E.getErrorCode());
			throw new STXException("Error closing Serial Communication", E);
		}

		if (this.BCRPort.isEmpty()) {
			return;
		}
		try {
			if (this.IsBCRPortOpened) {
				this.serialPort.CloseBCPort();
				this.IsBCRPortOpened = false;
			}
		} catch (final STXException Ex) {

			this.logger.error("STXDisconnect " + Ex.getMessage() + " " + Ex.getErrorCode());

			throw new STXException("Error closing BCR Serial Communication", Ex);
		}
		// The ports are closed whether or not the device answered the close handshake.
		if (closeError != null)
			throw closeError;
	}

	/**
	 * Public pass-through whose reply is not checked; callers get "" when the exchange failed.
	 */
	public String ReadBackStr(final String STXCommand) {

		return ReadBackString(STXCommand);
	}

	// Sends the command and retries once when the answer is not "OK"
	private boolean OKReadBackStr(final String STXCommand) throws STXException {

		// The result is true or an exception. The command is sent a second time whenever the first
		// reply is anything but "OK", including the empty reply that follows a read failure.
		boolean res = false;
		if (ReadBackString(STXCommand).equals("OK"))
			res = true;
		else {
			if (ReadBackString(STXCommand).equals("OK"))
				res = true;
			else {
				res = false;

				this.logger.error("Error! No 'OK' response (Was sent: " + STXCommand + ")!");
				throw new STXException("No 'OK' response (Was sent: " + STXCommand + ")!");
			}
		}

		return res;
	}

	/**
	 * A first reply of "1" or "0" decides at once. Any other reply, such as "" after an error,
	 * triggers a second read where only exactly "1" counts: first "" then "1" gives true, and
	 * first "X" then "" gives false.
	 */
	private boolean BinReadBackStr(final String STXCommand) {

		boolean res = false;
		String ReadAnswer = "";

		ReadAnswer = ReadBackString(STXCommand);
		if ((ReadAnswer.equals("1")) || (ReadAnswer.equals("0"))) {
			if (ReadAnswer.equals("1"))
				res = true;
			else
				res = false;
		} else if (ReadBackString(STXCommand).equals("1"))
			res = true;
		else {
			res = false;
		}

		return res;
	}

	/**
	 * The second attempt comes 100 ms after the first. A reply of "12" gives 12, while two empty
	 * replies make Integer.parseInt fail twice and raise an STXException that wraps the
	 * NumberFormatException.
	 */
	private int IntReadBackStr(final String STXCommand) throws STXException {

		int res = 0;

		try {
			// A parse failure is retried once; a second one throws, so callers see the failure
			// rather than a 0.
			res = Integer.parseInt(ReadBackString(STXCommand));
		} catch (final Exception e) {
			try {
				delay(100);
				res = Integer.parseInt(ReadBackString(STXCommand));
			} catch (final Exception E) {
				res = 0;

				this.logger.error("Error Conversion from String (Was sent: " + STXCommand + "). " + E.getMessage());
				throw new STXException(
						"Error Conversion from String (Was sent: " + STXCommand + "). " + E.getMessage(), E);
			}
		}

		return res;
	}

	/**
	 * Same two-try rule as IntReadBackStr, but with no pause between tries; the final failure is
	 * logged at info level before it is thrown.
	 */
	private float FloatReadBackStr(final String STXCommand) throws STXException {

		float res = 0;

		try {
			res = Float.parseFloat(ReadBackString(STXCommand));
		} catch (final Exception e) {
			try {
				res = Float.parseFloat(ReadBackString(STXCommand));
			} catch (final Exception E) {
				res = 0;

				this.logger.info(
						"Error Conversion from String (Was sent: " + STXCommand + "). " + E.getMessage());
				throw new STXException(
						"Error Conversion from String (Was sent: " + STXCommand + "). " + E.getMessage(), E);
			}

		}

		return res;
	}

	/**
	 * Probes with "CR" and expects "CC". After a miss it waits 1 s and probes again; if that also
	 * fails, a third probe only classifies the error, an empty reply giving code -3 and any other
	 * reply -4.
	 */
	public void STXOpenCommunication() throws STXException {

		STXException exception = null;

		if (!ReadBackStr("CR").equals("CC")) {
			delay(1000);

			if (!ReadBackStr("CR").equals("CC")) {
				if (ReadBackStr("CR").length() == 0) {
					exception = new STXException("No communication.");

					exception.setErrorCode(-3);

					this.logger.error("STXOpenCommunication " + exception.getMessage() + " " + exception.getErrorCode());
					throw exception;
				}
				exception = new STXException("Communication Error.");

				exception.setErrorCode(-4);

				this.logger.error("STXOpenCommunication " + exception.getMessage() + " " + exception.getErrorCode());
				throw exception;
			}
			// Reached after a successful second probe; it caches the serial number and firmware
			// version exactly as the branch below does.
			if (this.STXSerialNbr.length() == 0) {
				try {
					this.STXSerialNbr = STXSerialNumber();
				} catch (final STXException Ex) {

					this.logger.error("STXOpenCommunication " + Ex.getMessage() + " " + Ex.getErrorCode());
					throw new STXException(Ex);
				}
			}
			if (this.fwVersion == 0) {
				try {
					// For example, "9012" parses to 9012, which is at least 9000, so the fast
					// reader mode is switched on with ST 1606 or, when it is not wanted, switched
					// off with RS 1606 if RD 1606 reads 1. A parse failure leaves fwVersion at 0
					// and isFastBCR unchanged.
					this.fwVersion = Integer.parseInt(ReadBackStr("RD DM108"));

					if (this.fwVersion >= 9000)
						if (isUseFastBCR) {
							this.isFastBCR = true;
							ReadBackStr("ST 1606");
						} else {
							if (BinReadBackStr("RD 1606")) {
								ReadBackStr("RS 1606");
							}
							this.isFastBCR = false;
						}
				} catch (final Exception E) {
					this.fwVersion = 0;
				}
			}
		} else {
			// Reached when the first probe answered "CC"; no extra delay is needed before caching.
			if (this.STXSerialNbr.length() == 0) {
				try {
					this.STXSerialNbr = STXSerialNumber();
				} catch (final STXException Ex) {

					this.logger.error("STXOpenCommunication " + Ex.getMessage() + " " + Ex.getErrorCode());
					throw new STXException(Ex);
				}
			}
			if (this.fwVersion == 0) {
				try {
					this.fwVersion = Integer.parseInt(ReadBackStr("RD DM108"));

					if (this.fwVersion >= 9000)
						if (isUseFastBCR) {
							this.isFastBCR = true;
							ReadBackStr("ST 1606");
						} else {
							if (BinReadBackStr("RD 1606")) {
								ReadBackStr("RS 1606");
							}
							this.isFastBCR = false;
						}
				} catch (final Exception E) {
					this.fwVersion = 0;
				}
			}

		}

		this.logger.info("STXOpenCommunication Done");
	}

	/**
	 * "CQ" is sent a second time only when the first reply is not "CF", because the ||
	 * short-circuits; two misses throw.
	 */
	public void STXCloseCommunication() throws STXException {

		if ((ReadBackStr("CQ").equals("CF")) || (ReadBackStr("CQ").equals("CF"))) {
			this.logger.info("STXCloseCommunication Done");
			return;
		}
		throw new STXException("Error closing Communication.");
	}

	/**
	 * Any interrupt is swallowed and the sleep simply ends early; since Thread.sleep clears the
	 * interrupt status when it throws, callers cannot see the interrupt.
	 */
	private static void delay(final long millisek) {

		try {
			Thread.sleep(millisek);
		} catch (final Exception E) {
		}
	}

	/**
	 * Drops at most one leading zero: "0123" becomes "123" and "00123" becomes "0123". An empty
	 * reply throws instead of caching "".
	 */
	public String STXSerialNumber() throws STXException {

		String res = "";
		res = ReadBackStr("RD DM109");
		if (res.length() > 0) {

			if (res.substring(0, 1).equals("0")) {
				res = res.substring(1, res.length());
			}

			this.STXSerialNbr = res;
			return res;
		}

		throw new STXException("Error reading a Serial Number.");
	}

	public boolean STXIsOperationRunning() {

		return this.IsOperationRunning;
	}

	/**
	 * Does nothing when all five flags 6500 to 6503 and 6505 read 1. Otherwise it clears 1910 and
	 * 1601 if set, sends ST 1900 if 1814 is set, sends ST 1801, and polls every 200 ms until 1915
	 * reads 1.
	 */
	private void Init1() throws STXException {

		int count = 0;
		try {

			boolean do_cycle = true;

			if ((!BinReadBackStr("RD 6500")) || (!BinReadBackStr("RD 6501")) || (!BinReadBackStr("RD 6502"))
					|| (!BinReadBackStr("RD 6503")) || (!BinReadBackStr("RD 6505"))) {
				delay(400);

				if (BinReadBackStr("RD 1910")) {

					OKReadBackStr("RS 1910");
				}

				if (BinReadBackStr("RD 1601")) {

					OKReadBackStr("RS 1601");
					this.is1601 = false;
				}

				if (BinReadBackStr("RD 1814")) {

					OKReadBackStr("ST 1900");
				}

				try {

					OKReadBackStr("ST 1801");
				} catch (final STXException Ex) {

					this.logger.error("Init1 " + Ex.getMessage() + " " + Ex.getErrorCode());
					throw new STXException(Ex);
				}
				// Leaves with an exception on flag 1814 (code -5) or after 1200 polls (code -7),
				// which at 200 ms each is about 240 s plus read time.
				while (do_cycle) {
					count++;
					delay(200);

					if (BinReadBackStr("RD 1915")) {
						do_cycle = false;
					}

					if (BinReadBackStr("RD 1814")) {
						do_cycle = false;
						STXException EX = new STXException("System is not ready due to an Error.");

						EX.setErrorCode(-5);

						this.logger.error("Init1 " + EX.getMessage() + " " + EX.getErrorCode());
						throw EX;
					}
					if (count >= 1200) {
						do_cycle = false;
						STXException EX = new STXException("System is in undefined status.");

						EX.setErrorCode(-7);

						this.logger.error("Init1 " + EX.getMessage() + " " + EX.getErrorCode());
						throw EX;
					}
				}
			}

		} catch (final STXException Ex) {

			this.logger.error("Init1 " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw Ex;
		}
	}

	/**
	 * When 1811 reads 1, Init1 runs directly. Otherwise ST 1701 is sent, followed by a 1 s pause,
	 * and 1915 must then read 1 (else code -6) before Init1 runs.
	 */
	private void Init2() throws STXException {

		try {

			if (BinReadBackStr("RD 1811")) {
				try {

					Init1();
				} catch (final STXException Ex) {

					this.logger.error("Init2 " + Ex.getMessage() + " " + Ex.getErrorCode());
					throw Ex;
				}
			} else {
				try {

					OKReadBackStr("ST 1701");
				} catch (final STXException Ex) {

					this.logger.error("Init2 " + Ex.getMessage() + " " + Ex.getErrorCode());
					throw Ex;
				}

				delay(1000);

				if (!BinReadBackStr("RD 1915")) {
					STXException EX = new STXException("Please, Check the door");

					EX.setErrorCode(-6);

					this.logger.error("Init2 " + EX.getMessage() + " " + EX.getErrorCode());
					throw EX;
				}
				try {

					Init1();
				} catch (final STXException Ex) {

					this.logger.error("Init2 " + Ex.getMessage() + " " + Ex.getErrorCode());
					throw Ex;
				}

			}

		} catch (final STXException Ex) {

			this.logger.error("Init2 " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw Ex;
		}
	}

	/**
	 * The result is "1" when no reader port is configured, "1;1" when the reader connected, and
	 * "1;<error code>" when the reader failed (for example "1;-2"); a reader failure does not fail
	 * initialisation.
	 */
	public String STXInitialize() throws STXException {

		String initres = "";
		this.IsInitialized = false;
		try {

			STXConnect();
		} catch (final STXException Ex) {

			this.logger.error("STXInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw Ex;
		}
		try {

			STXOpenCommunication();
		} catch (final STXException Ex) {

			this.logger.error("STXInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw Ex;
		}
		try {
			// A rejected write throws out of OKReadBackStr and aborts initialisation before any
			// motion starts.
			for (final ParameterConfig pc : this.ParametersTable) {
				if (pc.getParameter().indexOf("DM") > -1) {

					OKReadBackStr("WR " + pc.getParameter() + " " + pc.getValue());
				}
			}

			this.IsOperationRunning = true;
			// Chooses the start-up path: if 1915 reads 1, only Init1 runs; if 1814 is set, ST 1900
			// is sent and, after 1 s, Init1 or Init2 runs depending on 1915; otherwise Init2 runs.
			if (BinReadBackStr("RD 1915")) {

				try {

					Init1();
				} catch (final STXException Ex) {

					this.logger.error("STXInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
					throw Ex;
				}
			} else if (BinReadBackStr("RD 1814")) {

				try {

					OKReadBackStr("ST 1900");
				} catch (final STXException Ex) {
					this.IsOperationRunning = false;

					this.logger.error("STXInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
					throw Ex;
				}

				delay(1000);

				if (BinReadBackStr("RD 1915"))
					Init1();
				else
					Init2();
			} else {
				Init2();
			}

			this.IsBCRInitialised = false;
			if (this.BCRPort.isEmpty())
				initres = "1";
			else
				try {
					STXBCRConnect();
					initres = "1;1";
					this.IsBCRInitialised = true;
				} catch (final STXException E) {

					this.logger.error("STXInitialize " + E.getMessage() + " " + E.getErrorCode());
					initres = "1;" + String.valueOf(E.getErrorCode());
				}

			this.IsInitialized = true;
			// IsInitialized is already true here, so a serial number failure reaches the catch
			// below, which clears it again.
			if (this.STXSerialNbr.length() == 0)
				STXSerialNumber();
			if (this.fwVersion == 0) {
				try {
					this.fwVersion = Integer.parseInt(ReadBackStr("RD DM108"));

					if (this.fwVersion >= 9000)
						if (isUseFastBCR) {
							this.isFastBCR = true;
							ReadBackStr("ST 1606");
						} else {
							if (BinReadBackStr("RD 1606")) {
								ReadBackStr("RS 1606");
							}
							this.isFastBCR = false;
						}

				} catch (final Exception E) {
					this.fwVersion = 0;
				}
			}

			// These three reads return 0 on failure instead of throwing, so initialisation can
			// succeed with zero limits.
			this.MaxLevel = STXReadMaxLevel();

			this.MaxCass = STXReadMaxSlot();

			this.carouselPos = STXReadCarouselPosition();

			this.IsOperationRunning = false;

		} catch (final STXException Ex) {

			this.IsOperationRunning = false;
			this.IsInitialized = false;

			this.logger.error("STXInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw Ex;
		}

		return initres;
	}

	/**
	 * Needs the port already open ("-1" otherwise) and skips the handshake and parameter writes.
	 * It sends ST 1900 and waits a fixed 10 s; if 1915 is then not set it returns "-2", and
	 * otherwise it sends ST 6503, ST 6504 and ST 1801 and returns "1" or "-3" according to
	 * STXWaitForOperation.
	 */
	public String STXQuickInitialize() throws STXException {

		if (!this.IsPortOpened)
			return "-1";
		this.IsOperationRunning = true;
		try {

			OKReadBackStr("ST 1900");
		} catch (final STXException Ex) {
			this.IsOperationRunning = false;
			this.logger.error("STXQuickInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Can not reset device", Ex);
		}
		delay(10000);

		if (!BinReadBackStr("RD 1915")) {
			if (BinReadBackStr("RD 1814")) {
				ReadBackStr("RD DM200");
			}
			this.IsOperationRunning = false;
			return "-2";
		}
		try {

			OKReadBackStr("ST 6503");
		} catch (final STXException Ex) {
			this.IsOperationRunning = false;
			this.logger.error("STXQuickInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Can not init 6503", Ex);
		}
		try {

			OKReadBackStr("ST 6504");
		} catch (final STXException Ex) {
			this.IsOperationRunning = false;
			this.logger.error("STXQuickInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Can not init 6504", Ex);
		}
		try {

			OKReadBackStr("ST 1801");
		} catch (final STXException Ex) {
			this.IsOperationRunning = false;
			this.logger.error("STXQuickInitialize " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Can not init device", Ex);
		}
		boolean ready = STXWaitForOperation();
		this.IsOperationRunning = false;
		if (ready) {
			this.IsInitialized = true;
			return "1";
		} else
			return "-3";
	}

	public boolean STXIsInitialized() {
		return this.IsInitialized;
	}

	/**
	 * IsInitialized is cleared only when ST 1900 was acknowledged; a failed reset leaves it
	 * unchanged.
	 */
	public void STXReset() throws STXException {

		try {

			OKReadBackStr("ST 1900");
		} catch (final STXException Ex) {

			this.logger.error("STXReset " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Failed to reset the Device.", Ex);
		}

		this.IsInitialized = false;
	}

	/**
	 * Raw registers are scaled: for example, DM982 "65486" minus 65536 is -50, giving -5.0; DM983
	 * "455" gives 45.5; DM984 "500" gives 5.0. The result joins temperature, humidity, CO2 and N2
	 * with ";".
	 */
	public String STXReadActualClimate() throws STXException {

		String res = "";

		float ftemp = 0;
		String temp = "0";
		float fhumid = 0;
		String humid = "0";
		float fco2 = 0;
		String co2 = "0";
		float fn2 = 0;
		String n2 = "0";
		try {

			ftemp = FloatReadBackStr("RD DM982");
			// the controller stores negative temperatures as unsigned 16-bit values
			if (ftemp > 32767)
				ftemp -= 65536;
			ftemp /= 10;
			temp = String.valueOf(ftemp);
		} catch (final STXException Ex) {
			throw new STXException("Error reading Temperature!", Ex);
		}
		try {

			fhumid = FloatReadBackStr("RD DM983");
			fhumid /= 10;
			humid = String.valueOf(fhumid);
		} catch (final STXException Ex) {
			throw new STXException("Error reading Humidity!", Ex);
		}
		try {

			fco2 = FloatReadBackStr("RD DM984");
			fco2 /= 100;
			co2 = String.valueOf(fco2);
		} catch (final STXException Ex) {
			throw new STXException("Error reading CO2!", Ex);
		}
		try {

			fn2 = FloatReadBackStr("RD DM985");
			fn2 /= 100;
			n2 = String.valueOf(fn2);
		} catch (final STXException Ex) {
			throw new STXException("Error reading N2!", Ex);
		}
		res = temp + ";" + humid + ";" + co2 + ";" + n2;
		res.replace(",", ".");

		return res;
	}

	/**
	 * Uses the same scaling as STXReadActualClimate, applied to DM890, DM893, DM894 and DM895, the
	 * set-point registers written by the STXWriteSet methods.
	 */
	public String STXReadSetClimate() throws STXException {

		String res = "";

		float ftemp = 0;
		String temp = "0";
		float fhumid = 0;
		String humid = "0";
		float fco2 = 0;
		String co2 = "0";
		float fn2 = 0;
		String n2 = "0";
		try {

			ftemp = FloatReadBackStr("RD DM890");
			if (ftemp > 32767)
				ftemp -= 65536;
			ftemp /= 10;
			temp = String.valueOf(ftemp);
		} catch (final STXException Ex) {
			throw new STXException("Error reading Set Temperature!", Ex);
		}
		try {

			fhumid = FloatReadBackStr("RD DM893");
			fhumid /= 10;
			humid = String.valueOf(fhumid);
		} catch (final STXException Ex) {
			throw new STXException("Error reading Set Humidity!", Ex);
		}
		try {

			fco2 = FloatReadBackStr("RD DM894");
			fco2 /= 100;
			co2 = String.valueOf(fco2);
		} catch (final STXException Ex) {
			throw new STXException("Error reading Set CO2!", Ex);
		}
		try {

			fn2 = FloatReadBackStr("RD DM895");
			fn2 /= 100;
			n2 = String.valueOf(fn2);
		} catch (final STXException Ex) {
			throw new STXException("Error reading Set N2!", Ex);
		}
		res = temp + ";" + humid + ";" + co2 + ";" + n2;
		res.replace(",", ".");

		return res;
	}

	/**
	 * Returns 0 on any read failure, which callers cannot tell apart from a real 0.
	 */
	public int STXReadMaxSlot() {
		try {
			return IntReadBackStr("RD DM29");
		} catch (final STXException E) {
			return 0;
		}
	}

	public int STXReadMaxLevel() {
		try {
			return IntReadBackStr("RD DM25");
		} catch (final STXException E) {
			return 0;
		}
	}

	public int STXReadCarouselPosition() {
		try {
			return IntReadBackStr("RD DM46");
		} catch (final STXException E) {
			return 0;
		}
	}

	public boolean STXReadReadyFlag() {

		boolean res = false;

		res = BinReadBackStr("RD 1915");

		return res;
	}

	/**
	 * Any reply other than exactly "0" counts as an error, so an empty reply after a communication
	 * failure reports true. DM200 is read in that case, but its value is discarded.
	 */
	public boolean STXReadErrorFlag() {

		boolean res;
		if (ReadBackStr("RD 1814").equals("0")) {
			res = false;
		} else {
			ReadBackStr("RD DM200");
			res = true;
		}

		return res;
	}

	public boolean STXReadUserDoorFlag() {

		return BinReadBackStr("RD 1811");
	}

	/**
	 * The inverse of the climate read: -5.0 becomes -50 and then 65486, while 37.0 becomes 370.
	 * Math.round on the float gives the integer that is sent.
	 */
	public void STXWriteSetTemperature(float SetTemperature) throws STXException {

		SetTemperature *= 10;
		if (SetTemperature < 0) {
			SetTemperature += 65536;
		}
		String snd = String.valueOf(Math.round(SetTemperature));

		try {
			OKReadBackStr("WR DM890 " + snd);
		} catch (final STXException Ex) {

			this.logger.error("STXWriteSetTemperature " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Error setting Temperature!");
		}
	}

	public void STXWriteSetHumidity(float SetHumidity) throws STXException {

		SetHumidity *= 10;
		if (SetHumidity < 0) {
			SetHumidity += 65536;
		}
		String snd = String.valueOf(Math.round(SetHumidity));

		try {
			OKReadBackStr("WR DM893 " + snd);
		} catch (final STXException Ex) {

			this.logger.error("STXWriteSetHumidity " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Error setting Humidity!", Ex);
		}
	}

	/**
	 * Scales by 100, so 5.0 is sent as 500; humidity uses 10 and temperature 10 with the negative
	 * wrap.
	 */
	public void STXWriteSetCO2(float SetCO2) throws STXException {

		SetCO2 *= 100;
		if (SetCO2 < 0) {
			SetCO2 += 65536;
		}
		String snd = String.valueOf(Math.round(SetCO2));

		try {
			OKReadBackStr("WR DM894 " + snd);
		} catch (final STXException Ex) {

			this.logger.error("STXWriteSetCO2 " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Error setting CO2!");
		}
	}

	public void STXWriteSetN2(float SetN2) throws STXException {

		SetN2 *= 100;
		if (SetN2 < 0) {
			SetN2 += 65536;
		}
		String snd = String.valueOf(Math.round(SetN2));

		try {
			OKReadBackStr("WR DM895 " + snd);
		} catch (final STXException Ex) {

			this.logger.error("STXWriteSetN2 " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Error setting N2!");
		}
	}

	/**
	 * Has no timeout: it returns true when the ready flag reads 1, or false once the error flag is
	 * seen. Readiness is tested on every poll and the error flag on every 15th.
	 */
	public boolean STXWaitForOperation() {

		boolean res = false;
		boolean end_cycle = true;
		int i_count = 0;
		boolean isBegin = true;
		while (end_cycle) {
			if (isBegin) {
				isBegin = false;
				if (delayBeforeWaitReady != null)
					delay(delayBeforeWaitReady.intValue());
				else
					delay(this.STXDelay);
			} else if (delayWaitReady != null)
				delay(delayWaitReady.intValue());
			else
				delay(this.STXDelay);

			if (STXReadReadyFlag()) {
				res = true;
				end_cycle = false;
			} else if (i_count == 15) {
				if (delayWaitReady != null)
					delay(delayWaitReady.intValue());
				else
					delay(this.STXDelay);
				if (STXReadErrorFlag()) {
					res = false;
					end_cycle = false;
				}
				i_count = 0;
			}
			i_count++;
		}

		return res;
	}

	public boolean STXWriteShakerSpeed(final int ShakerSpeed) throws STXException {

		try {
			return OKReadBackStr("WR DM39 " + String.valueOf(ShakerSpeed));
		} catch (final STXException Ex) {

			this.logger.error("STXWriteShakerSpeed " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Error setting Shaker Speed");
		}
	}

	/**
	 * Shaker 0 is driven only through DM39 and ST 1913. For any other id, a running shaker is
	 * stopped and given 1 s, its speed is written, its enable bit is set in DM9, and ST 1913 is
	 * sent. A speed of 0 or less keeps the current speed.
	 */
	public boolean STXActivateShaker(int idShaker, int speed) throws STXException {

		try {
			if (idShaker == 0) {
				if (speed > 0)
					OKReadBackStr("WR DM39 " + String.valueOf(speed));
				OKReadBackStr("ST 1913");
			} else {
				boolean isRun = BinReadBackStr("RD 1913");
				if (isRun) {
					OKReadBackStr("RS 1913");
					delay(1000);
				}
				if (speed > 0)
					STXSetShakerSpeed(idShaker, speed);
				setShakerOn(idShaker, true);
				OKReadBackStr("ST 1913");
			}
			delay(1000);
			return STXWaitForOperation();
		} catch (final STXException Ex) {

			this.logger.error("STXActivateShaker " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Failed to activate the Shaker.");
		}
	}

	/**
	 * Shaker 0 sends RS 1913 and returns without waiting. Other ids stop a running shaker, clear
	 * their enable bit in DM9, and send ST 1913 again with the updated mask.
	 */
	public boolean STXDeactivateShaker(int idShaker) throws STXException {

		try {
			if (idShaker == 0)
				return OKReadBackStr("RS 1913");
			else {
				boolean isRun = BinReadBackStr("RD 1913");
				if (isRun) {
					OKReadBackStr("RS 1913");
					delay(1000);
				}

				setShakerOn(idShaker, false);
				OKReadBackStr("ST 1913");
			}
			delay(1000);
			return STXWaitForOperation();
		} catch (final STXException Ex) {

			this.logger.error("STXDeactivateShaker " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Faled to deactivate the Shaker.");
		}
	}

	/**
	 * Ids 0 and 1 share DM39 and ids 2 to 4 map to DM139 to DM141; any other id returns 0 without
	 * a read.
	 */
	public int STXReadShakerSpeed(int idShaker) throws STXException {

		int result = 0;
		try {
			if ((idShaker == 0) || (idShaker == 1)) {
				result = IntReadBackStr("RD DM39");
			} else if (idShaker == 2) {
				result = IntReadBackStr("RD DM139");
			} else if (idShaker == 3) {
				result = IntReadBackStr("RD DM140");
			} else if (idShaker == 4) {
				result = IntReadBackStr("RD DM141");
			}

			return result;
		} catch (final STXException Ex) {

			this.logger.error("STXReadShakerSpeed " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Faled to deactivate the Shaker.");
		}
	}

	/**
	 * Ids outside 0 to 4 send nothing and raise no error.
	 */
	public void STXSetShakerSpeed(final int idShaker, final int speed) throws STXException {

		try {
			if ((idShaker == 0) || (idShaker == 1)) {
				OKReadBackStr("WR DM39 " + String.valueOf(speed));
			} else if (idShaker == 2) {
				OKReadBackStr("WR DM139 " + String.valueOf(speed));
			} else if (idShaker == 3) {
				OKReadBackStr("WR DM140 " + String.valueOf(speed));
			}else if (idShaker == 4) {
				OKReadBackStr("WR DM141 " + String.valueOf(speed));
			}
		} catch (final STXException Ex) {

			this.logger.error("STXSetShakerSpeed " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Faled to set Shaker Speed");
		}
	}

	/**
	 * Pads the binary form of DM9 to 16 characters and counts from the right, so shaker 1 is the
	 * last character. DM9=5 gives "0000000000000101", so shaker 1 is "1", shaker 2 "0" and shaker
	 * 3 "1". Id 0 indexes past the end and is reported as an STXException.
	 */
	public String isShakerOn(int idShaker) throws STXException {

		try {

			String valS = "";
			int val = IntReadBackStr("RD DM9");
			logger.info("DM9 = " + val);
			valS = Integer.toBinaryString(val);

			int l = 16 - valS.length();
			for (int i = 0; i < l; i++)
				valS = "0" + valS;
			logger.info("DM9 bin = " + valS);
			return valS.substring(valS.length() - idShaker, (valS.length() - idShaker) + 1);

		} catch (Exception e) {
			throw new STXException(e.getMessage());
		}

	}

	// DM9 holds one enable bit per shaker, shaker 1 in the lowest bit
	public void setShakerOn(int idShaker, boolean isOn) throws STXException {

		byte setOn = 1;
		if (!isOn)
			setOn = 0;
		try {

			String valS = "";
			int val = IntReadBackStr("RD DM9");
			logger.info("DM9 = " + val);
			valS = Integer.toBinaryString(val);

			int l = 16 - valS.length();
			for (int i = 0; i < l; i++)
				valS = "0" + valS;
			logger.info("DM9 bin = " + valS);
			byte shk1 = 0;
			byte shk2 = 0;
			byte shk3 = 0;
			byte shk4 = 0;
			byte shk5 = 0;
			byte shk6 = 0;
			byte shk7 = 0;
			byte shk8 = 0;
			byte shk9 = 0;
			byte shk10 = 0;
			byte shk11 = 0;
			byte shk12 = 0;
			byte shk13 = 0;
			byte shk14 = 0;
			byte shk15 = 0;
			byte shk16 = 0;

			byte flagValue = 0;
			// Character 0 is the most significant bit, so it goes to shk16 and character 15 goes
			// to shk1; a register above 65535 would give more than 16 characters, and only the
			// first 16 are taken.
			for (int i = 0; i <= 15; i++) {
				flagValue = Byte.valueOf(valS.substring(i, i + 1));
				switch (i) {
				case 0:
					shk16 = flagValue;
					break;
				case 1:
					shk15 = flagValue;
					break;
				case 2:
					shk14 = flagValue;
					break;
				case 3:
					shk13 = flagValue;
					break;
				case 4:
					shk12 = flagValue;
					break;
				case 5:
					shk11 = flagValue;
					break;
				case 6:
					shk10 = flagValue;
					break;
				case 7:
					shk9 = flagValue;
					break;
				case 8:
					shk8 = flagValue;
					break;
				case 9:
					shk7 = flagValue;
					break;
				case 10:
					shk6 = flagValue;
					break;
				case 11:
					shk5 = flagValue;
					break;
				case 12:
					shk4 = flagValue;
					break;
				case 13:
					shk3 = flagValue;
					break;
				case 14:
					shk2 = flagValue;
					break;
				case 15:
					shk1 = flagValue;
					break;
				}

			}
			// Ids outside 1 to 16 match no case, so the unchanged value is written back.
			switch (idShaker) {
			case 1:
				shk1 = setOn;
				break;
			case 2:
				shk2 = setOn;
				break;
			case 3:
				shk3 = setOn;
				break;
			case 4:
				shk4 = setOn;
				break;
			case 5:
				shk5 = setOn;
				break;
			case 6:
				shk6 = setOn;
				break;
			case 7:
				shk7 = setOn;
				break;
			case 8:
				shk8 = setOn;
				break;
			case 9:
				shk9 = setOn;
				break;
			case 10:
				shk10 = setOn;
				break;
			case 11:
				shk11 = setOn;
				break;
			case 12:
				shk12 = setOn;
				break;
			case 13:
				shk13 = setOn;
				break;
			case 14:
				shk14 = setOn;
				break;
			case 15:
				shk15 = setOn;
				break;
			case 16:
				shk16 = setOn;
				break;
			}
			// Rebuilt most significant bit first and parsed in base 2. With DM9=5, setShakerOn(2,
			// true) gives "0000000000000111", which is 7, so "WR DM9 7" is sent.
			String resVal = "" + shk16 + shk15 + shk14 + shk13 + shk12 + shk11 + shk10 + shk9 + shk8 + shk7 + shk6
					+ shk5 + shk4 + shk3 + shk2 + shk1;
			logger.info("New DM9 bin = " + resVal);
			int res = Integer.parseInt(resVal, 2);
			logger.info("DM9 = " + res);
			OKReadBackStr("WR DM9 " + String.valueOf(res));
		} catch (Exception e) {
			throw new STXException(e.getMessage());
		}

	}

	/**
	 * Returns 1 when ST 1104 is acknowledged and 0 after it fails twice; the error is logged, not
	 * thrown.
	 */
	public int STXSwapGate() {

		try {
			if (!OKReadBackStr("ST 1104")) {

				return -1;
			}

			return 1;
		} catch (final STXException Ex) {

			this.logger.error("STXSwapGate " + Ex.getMessage() + " " + Ex.getErrorCode());
		}

		return 0;
	}

	public int STXSwapGateBack() {

		try {
			if (!OKReadBackStr("RS 1104")) {

				return -1;
			}

			return 1;
		} catch (final STXException Ex) {

			this.logger.error("STXSwapGateBack " + Ex.getMessage() + " " + Ex.getErrorCode());
		}

		return 0;
	}

	/**
	 * Sends ST 1912 and polls every 200 ms until the in sensor reports the swap done. The check on
	 * the 300th pass returns false without throwing, after roughly 60 s.
	 */
	public boolean STXSwap() throws STXException {

		boolean res = false;
		boolean check_swap = true;
		int i = 0;
		int CountSwap = 0;
		try {

			this.IsOperationRunning = true;
			if (OKReadBackStr("ST 1912")) {
				delay(200);
				while (check_swap) {
					CountSwap++;
					if (CountSwap == 300) {
						this.IsOperationRunning = false;
						return false;
					}
					delay(200);

					if (this.xferTurnInSensor == 0) {
						if (!isSwapStationInverted) {
							if (BinReadBackStr("RD 100")) {
								check_swap = false;
								res = true;
							} else {
								// i counts polls that found the swap unfinished; every 20th (about
								// 4 s) consults STXReadErrorFlag and stops with false if it is
								// set.
								i++;
								if (i == 20) {
									if (STXReadErrorFlag()) {
										check_swap = false;
										res = false;
									}

									i = 0;
								}
							}
						} else {
							if (!BinReadBackStr("RD 100")) {
								check_swap = false;
								res = true;
							} else {
								i++;
								if (i == 20) {
									if (STXReadErrorFlag()) {
										check_swap = false;
										res = false;
									}

									i = 0;
								}
							}
						}
					} else {
						// A configured sensor that cannot be parsed throws out of IntReadBackStr,
						// and the catch below turns that into "Failed to swap the Transfer
						// Station."
						if (IntReadBackStr("RD " + String.valueOf(xferTurnInSensor)) == xferTurnInValue) {
							check_swap = false;
							res = true;
						} else {
							i++;
							if (i == 20) {
								if (STXReadErrorFlag()) {
									check_swap = false;
									res = false;
								}

								i = 0;
							}
						}
					}
				}
			}
		} catch (final STXException Ex) {
			this.IsOperationRunning = false;

			this.logger.error("STXSwap " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Failed to swap the Transfer Station.");
		}
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Mirrors STXSwap with RS 1912, input 101 and the out sensor. On the default-sensor path, the
	 * periodic error check reads 1814 through BinReadBackStr, so only an exact "1" stops it,
	 * whereas an empty reply does not.
	 */
	public boolean STXSwapBack() throws STXException {

		boolean res = false;
		boolean check_swap = true;
		int i = 0;
		int CountSwap = 0;
		try {

			this.IsOperationRunning = true;
			if (OKReadBackStr("RS 1912")) {
				delay(200);
				while (check_swap) {
					CountSwap++;
					if (CountSwap == 300) {
						this.IsOperationRunning = false;
						return false;
					}
					delay(200);

					if (this.xferTurnOutSensor == 0) {
						if (!isSwapStationInverted) {
							if (BinReadBackStr("RD 101")) {
								check_swap = false;
								res = true;
							} else {
								i++;
								if (i == 20) {
									if (BinReadBackStr("RD 1814")) {
										check_swap = false;
										res = false;
									}

									i = 0;
								}
							}
						} else {
							if (!BinReadBackStr("RD 101")) {
								check_swap = false;
								res = true;
							} else {
								i++;
								if (i == 20) {
									if (BinReadBackStr("RD 1814")) {
										check_swap = false;
										res = false;
									}

									i = 0;
								}
							}
						}
					} else {
						if (IntReadBackStr("RD " + String.valueOf(xferTurnOutSensor)) == xferTurnOutValue) {
							check_swap = false;
							res = true;
						} else {
							i++;
							if (i == 20) {
								if (STXReadErrorFlag()) {
									check_swap = false;
									res = false;
								}

								i = 0;
							}
						}
					}
				}
			}
		} catch (final STXException Ex) {
			this.IsOperationRunning = false;

			this.logger.error("STXSwapBack " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw new STXException("Failed to swap back the Tranfer Station.");
		}
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Codes: -1 busy, -2 not initialised, -3 error flag set, -5 the wait ended on an error, -7 ST
	 * 1110 failed twice, and 1 done.
	 */
	public int STXSlideXfer() {

		int res = 0;
		if (this.IsOperationRunning)
			return -1;
		if (!this.IsInitialized)
			return -2;
		if (STXReadErrorFlag()) {
			return -3;
		}
		try {

			this.IsOperationRunning = true;
			if (OKReadBackStr("ST 1110")) {
				if (!STXWaitForOperation()) {
					res = -5;
				} else {
					res = 1;
				}
			} else {
				res = -6;
			}
		} catch (final STXException Ex) {

			this.IsOperationRunning = false;

			this.logger.error("STXSlideXfer " + Ex.getMessage() + " " + Ex.getErrorCode());
			res = -7;
		}
		this.IsOperationRunning = false;
		return res;
	}

	/**
	 * Same gating and codes as STXSlideXfer, but with ST 1111.
	 */
	public int STXSlideXferBack() {

		int res = 0;
		if (this.IsOperationRunning)
			return -1;
		if (!this.IsInitialized)
			return -2;
		if (STXReadErrorFlag()) {
			return -3;
		}
		try {

			this.IsOperationRunning = true;
			if (OKReadBackStr("ST 1111")) {
				if (!STXWaitForOperation()) {
					res = -5;
				} else {
					res = 1;
				}
			} else {
				res = -6;
			}
		} catch (final STXException Ex) {

			this.IsOperationRunning = false;

			this.logger.error("STXSlideXferBack " + Ex.getMessage() + " " + Ex.getErrorCode());
			res = -7;
		}
		this.IsOperationRunning = false;
		return res;
	}

	/**
	 * Returns false without a query when the first transfer detector is configured as absent.
	 */
	public boolean STXReadTransferStationDetector() {

		if (!this.is1XferSensor)
			return false;
		return BinReadBackStr("RD 1813");
	}

	public boolean STXReadTransferStation2Detector() {

		if (!this.is2XferSensor)
			return false;
		return BinReadBackStr("RD 1807");
	}

	/**
	 * "1" means at home and "0" means not. On the default input, an empty reply yields "0" whether
	 * or not the station is inverted; "-1" comes only from a configured sensor whose reply cannot
	 * be parsed.
	 */
	public String ReadSwapAtHome() {

		if (this.xferTurnOutSensor == 0) {
			if (!isSwapStationInverted) {
				if (ReadBackStr("RD 101").equals("1"))
					return "1";
				return "0";
			}
			if (ReadBackStr("RD 101").equals("0"))
				return "1";
			return "0";
		}
		try {
			if (IntReadBackStr("RD " + String.valueOf(xferTurnOutSensor)) == xferTurnOutValue)
				return "1";
			return "0";
		} catch (final Exception E) {

			this.logger.error("ReadSwapAtHome, Error: " + E.getMessage());
		}
		return "-1";
	}

	/**
	 * Sets is1601 only on an "OK" reply, and from then on the load, unload and service moves leave
	 * out their closing ST 1903 until ContinueGateAccess clears it.
	 */
	public String setWaitBehindGate() {

		if (ReadBackStr("ST 1601").equals("OK")) {
            is1601 = true;
			return "1";
		}
		return "-1";
	}

	public boolean STXReadShovelDetector() {

		if (!this.isShovelSensor)
			return false;
		return BinReadBackStr("RD 1812");
	}

	/**
	 * Shares the monitor with ReadBackString, so reader and device exchanges never run at the same
	 * time on this object; a failure is logged and returned as "".
	 */
	private synchronized String ReadBackStringBCR(final String Message) {

		try {
			return this.serialPort.ReadBCBackString(Message);
		} catch (final STXException Ex) {
			this.logger.error("ReadBackStringBCR " + Ex.getMessage() + " " + Ex.getErrorCode());
		}
		return "";
	}

	private synchronized void bcReaderLOFF() {
		this.serialPort.turnOff();
	}

	/**
	 * The order of checks fixes the result text: "Error" for a bad position, "Device Status
	 * Error", "Device not Ready", "Error" for a zero slot or level or a busy device; "BCRError" or
	 * "InitError" come when the reader or device was not initialised.
	 */
	public String STXReadBarCodeAtLocation(final int Slot, final int Level, final boolean IsPlatePresent)
			throws STXException {

		String res = "";
		boolean PPD = false;
		if ((this.IsBCRInitialised) && (this.IsInitialized)) {

			if (!CheckPosition(Slot, Level)) {
				return "Error";
			}
			if (STXReadErrorFlag()) {

				res = "Device Status Error";

				return res;
			}
			if (!STXReadReadyFlag()) {

				res = "Device not Ready";

				return res;
			}
			if ((Slot == 0) || (Level == 0)) {

				res = "Error";

				return res;
			}
			if (this.IsOperationRunning) {
				res = "Error";

				return res;
			}
			this.IsOperationRunning = true;
			try {

				// The DM1, DM2 and T23 replies are discarded; the reader buffer is cleared before
				// the move so that stale data is not taken for this plate's code.
				ReadBackStr("RD DM1");

				ReadBackStr("RD DM2");

				ReadBackStr("RD T23");

				STXBCRClean();
				WriteZPitch(Slot);
				OKReadBackStr("WR DM0 " + String.valueOf(Slot));
				OKReadBackStr("WR DM5 " + String.valueOf(Level));
				OKReadBackStr("ST 1910");
				if (!STXWaitForOperation()) {
					res = "Device Status Error";

					// Both failure and success paths send RS 1910 and then ST 1903 to release the
					// position.
					OKReadBackStr("RS 1910");

					OKReadBackStr("ST 1903");

					this.IsOperationRunning = false;
					return res;
				}

				// With IsPlatePresent set, the code is read only when 1808 reads 1, otherwise the
				// result is "No Plate"; without it the reader is always triggered.
				if (IsPlatePresent) {
					PPD = BinReadBackStr("RD 1808");
				}
				if (((IsPlatePresent) && (PPD)) || (!IsPlatePresent))
					res = ReadBCR();
				else
					res = "No Plate";
				if ((res.length() == 0) || (res.equals("ERROR"))) {

					res = "No Barcode";
				}

				OKReadBackStr("RS 1910");

				OKReadBackStr("ST 1903");

				STXWaitForOperation();

				this.IsOperationRunning = false;
			} catch (final STXException Ex) {
				this.IsOperationRunning = false;

				this.logger.error("STXReadBarCodeAtLocation " + Ex.getMessage() + " " + Ex.getErrorCode());
				throw Ex;
			}
		} else if (!this.IsBCRInitialised) {
			res = "BCRError";
		} else
			res = "InitError";

		return res;
	}

	/**
	 * Codes: -2 not initialised, -4 bad position or zero, -3 error flag, -6 not ready, -1 busy, -5
	 * a failed wait or any exception, 1 plate found, 0 empty.
	 */
	public int STXReadPresence(final int Slot, final int Level) {

		boolean PPD = false;

		if (!this.IsInitialized)
			return -2;
		if (!CheckPosition(Slot, Level)) {
			return -4;
		}
		if (STXReadErrorFlag()) {
			return -3;
		}
		if (!STXReadReadyFlag()) {
			return -6;
		}
		if ((Slot == 0) || (Level == 0)) {
			return -4;
		}
		if (this.IsOperationRunning) {
			return -1;
		}
		this.IsOperationRunning = true;
		try {

			WriteZPitch(Slot);
			OKReadBackStr("WR DM0 " + String.valueOf(Slot));
			OKReadBackStr("WR DM5 " + String.valueOf(Level));
			OKReadBackStr("ST 1910");
			if (!STXWaitForOperation()) {

				OKReadBackStr("RS 1910");

				OKReadBackStr("ST 1903");

				this.IsOperationRunning = false;
				return -5;
			}
			PPD = BinReadBackStr("RD 1808");

			OKReadBackStr("RS 1910");

			OKReadBackStr("ST 1903");

			STXWaitForOperation();
		} catch (final Exception e) {
			this.IsOperationRunning = false;
			return -5;
		}
		this.IsOperationRunning = false;
		if (PPD)
			return 1;
		return 0;
	}

	/**
	 * Errors from the individual commands are only logged, so the outcome rests on
	 * STXWaitForOperation alone: -5 on error, 1 on ready. Earlier refusals return -1 busy, -2 not
	 * initialised, -3 error flag, or -4 zero or out-of-range position.
	 */
	public int STXLoadPlate(final int Cassette, final int Level) {

		int res = 0;
		if (this.IsOperationRunning)
			return -1;
		if (!this.IsInitialized)
			return -2;
		if (STXReadErrorFlag()) {
			return -3;
		}
		if ((Cassette == 0) || (Level == 0)) {
			return -4;
		}

		if (!CheckPosition(Cassette, Level)) {
			return -4;
		}

		this.IsOperationRunning = true;
		ReadBackStr("RD DM1");

		ReadBackStr("RD DM2");

		// Resets the offset that STXManualAccess would add, so later manual access starts from an
		// unrotated carousel.
		setCarsOffSet(0);

		WriteZPitch(Cassette);

		// The level is written to DM5 before the cassette to DM0, with 100 ms and 200 ms pauses
		// and the STXDelay pause before ST 1904.
		delay(100);
		try {
			OKReadBackStr("WR DM5 " + String.valueOf(Level));
		} catch (final Exception E) {

			this.logger.error("STXLoadPlate " + E.getMessage());
		}
		delay(200);

		try {
			OKReadBackStr("WR DM0 " + String.valueOf(Cassette));
		} catch (final Exception E) {

			this.logger.error("STXLoadPlate " + E.getMessage());
		}

		delay(this.STXDelay);
		try {

			OKReadBackStr("ST 1904");
		} catch (final Exception E) {

			this.logger.error("STXLoadPlate " + E.getMessage());
		}
		if (!STXWaitForOperation()) {
			res = -5;

		} else
			res = 1;
		try {
			if (!is1601) {
				OKReadBackStr("ST 1903");
			}
		} catch (final Exception E) {

			this.logger.error("STXLoadPlate " + E.getMessage());
		}
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Same sequence, codes and closing step as STXLoadPlate, but started with ST 1905.
	 */
	public int STXUnloadPlate(final int Cassette, final int Level) {

		int res = 0;
		if (this.IsOperationRunning)
			return -1;
		if (!this.IsInitialized)
			return -2;
		if (STXReadErrorFlag()) {
			return -3;
		}
		if ((Cassette == 0) || (Level == 0)) {
			return -4;
		}

		if (!CheckPosition(Cassette, Level)) {
			return -4;
		}

		this.IsOperationRunning = true;
		ReadBackStr("RD DM1");

		ReadBackStr("RD DM2");

		setCarsOffSet(0);

		WriteZPitch(Cassette);

		delay(100);
		try {
			OKReadBackStr("WR DM5 " + String.valueOf(Level));
		} catch (final Exception E) {

			this.logger.error("STXUnloadPlate " + E.getMessage());
		}
		delay(200);
		try {
			OKReadBackStr("WR DM0 " + String.valueOf(Cassette));
		} catch (final Exception E) {

			this.logger.error("STXUloadPlate " + E.getMessage());
		}

		delay(this.STXDelay);
		try {

			OKReadBackStr("ST 1905");
		} catch (final Exception E) {

			this.logger.error("STXUnloadPlate " + E.getMessage());
		}
		if (!STXWaitForOperation()) {
			res = -5;

		} else
			res = 1;
		try {
			if (!is1601) {
				OKReadBackStr("ST 1903");
			}
		} catch (final Exception E) {

			this.logger.error("STXUnloadPlate " + E.getMessage());
		}
		this.IsOperationRunning = false;
		return res;
	}

	/**
	 * Unlike STXReadBarCodeAtLocation, it checks readiness before the error flag. It sends ST
	 * 1613, defaults DM0 and DM5 to 1 when they read 0 or cannot be read, then starts with ST
	 * 1907.
	 */
	public String STXReadBarCodeAtTransfer() throws STXException {

		String res = "";
		if ((this.IsBCRInitialised) && (this.IsInitialized)) {
			if (!STXReadReadyFlag()) {
				res = "Device not Ready";

				return res;
			}
			if (STXReadErrorFlag()) {

				res = "Device Status Error";

				return res;
			}
			if (this.IsOperationRunning) {
				res = "Error";

				return res;
			}
			this.IsOperationRunning = true;
			try {
				OKReadBackStr("ST 1613");
				try {
					if (IntReadBackStr("RD DM0") == 0)
						OKReadBackStr("WR DM0 1");
				} catch (final STXException E) {
					this.logger.error("STXReadBarcodeAtTransfer " + E.getMessage());

					OKReadBackStr("WR DM0 1");
				}
				delay(150);
				try {
					if (IntReadBackStr("RD DM5") == 0)
						OKReadBackStr("WR DM5 1");
				} catch (final STXException E) {
					this.logger.error("STXReadBarcodeAtTransfer " + E.getMessage());
					OKReadBackStr("WR DM5 1");
				}
				delay(150);

				OKReadBackStr("ST 1907");

				delay(200);

				// RS 1613 is sent on each exit from here on; in the catch it goes through the
				// unchecked ReadBackStr, so a second failure there does not replace the original
				// exception.
				if (!STXWaitForOperation()) {
					res = "Error";

					OKReadBackStr("RS 1613");
					this.IsOperationRunning = false;

					return res;
				}

				res = ReadBCR();
				if ((res.length() == 0) || (res.equals("ERROR"))) {

					res = "No Barcode";
				}

				OKReadBackStr("ST 1903");

				if (!STXWaitForOperation()) {
					res = "Error";

					OKReadBackStr("RS 1613");
					this.IsOperationRunning = false;

					return res;
				}

				OKReadBackStr("RS 1613");
				this.IsOperationRunning = false;
			} catch (final STXException Ex) {
				this.IsOperationRunning = false;
				ReadBackStr("RS 1613");

				this.logger.error("STXReadBarCodeAtTransfer " + Ex.getMessage() + " " + Ex.getErrorCode());
				throw Ex;
			}
		} else if (!this.IsBCRInitialised) {
			res = "BCRError";
		} else {
			res = "InitError";
		}
		return res;
	}

	/**
	 * On the slow path, "LON" triggers a read. An empty or "ERROR" reply makes the device
	 * re-present the plate (DM6 raised by bcDM6, e.g. 120 plus 5 gives "WR DM6 125", or else ST
	 * 1710), and the reply to "LOFF" becomes the result; a successful first read just turns the
	 * reader off.
	 */
	private String ReadBCR() throws STXException {
		String res = "";
		if (!this.isFastBCR) {
			res = ReadBackStringBCR("LON");
			if ((res.equals("ERROR")) || (res.equals(""))) {

				if (this.bcDM6 > 0) {
					try {
						int dm6 = IntReadBackStr("RD DM6");
						dm6 = dm6 + this.bcDM6;
						ReadBackStr("WR DM6 " + String.valueOf(dm6));
					} catch (Exception ey) {
						this.logger.error(ey.getMessage());
					}
				} else {
					OKReadBackStr("ST 1710");
				}

				STXWaitForOperation();

				res = ReadBackStringBCR("LOFF");
			} else {
				bcReaderLOFF();
			}

			if (res.equals("ERROR"))
				res = "";
		} else {

			// On the fast path, an empty command only collects what the reader sent on its own,
			// and it is retried once after the same nudge. Both paths turn "ERROR" into "" and
			// clear the reader buffer afterwards.
			res = ReadBackStringBCR("");
			if ((res.equals("ERROR")) || (res.equals(""))) {

				if (this.bcDM6 > 0) {
					try {
						int dm6 = IntReadBackStr("RD DM6");
						dm6 = dm6 + this.bcDM6;
						ReadBackStr("WR DM6 " + String.valueOf(dm6));
					} catch (Exception ey) {
						this.logger.error(ey.getMessage());
					}
				} else {
					OKReadBackStr("ST 1710");
				}

				STXWaitForOperation();

				res = ReadBackStringBCR("");
			}

			if (res.equals("ERROR"))
				res = "";
		}

		STXBCRClean();
		return res;
	}

	/**
	 * Builds "<serial>_<letter><year><month><day><counter>.inv" relative to the working directory.
	 * Calendar fields 1, 2 and 5 are year, zero-based month and day of month. The month is padded
	 * to two digits, the day is not, and the two-digit year drops a leading zero.
	 */
	public String SetFileName() {

		String res = "";
		int filename_count = 0;
		int letter_num_int = 65;
		boolean go_cycle = true;

		// ---- Make the File name of Inventory File ----//
		Calendar cl = Calendar.getInstance();
		String month = String.valueOf(cl.get(2) + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		String year = String.valueOf(cl.get(1));
		String day = String.valueOf(cl.get(5));

		year = year.substring(2, 4);
		if (year.substring(0, 1).equals("0")) {
			year = year.substring(1, 2);
		}

		// Tries counters 00 to 99 for letter A; once ..._A...99 exists, the next attempt is
		// ..._B...00. The loop ends only when it finds a name that does not exist.
		while (go_cycle) {
			String filename_string = this.STXSerialNbr;

			filename_string = filename_string + "_" + String.valueOf((char) letter_num_int);

			filename_string = filename_string + year + month + day;

			if (filename_count < 10)
				filename_string = filename_string + "0" + String.valueOf(filename_count);
			else {
				filename_string = filename_string + String.valueOf(filename_count);
			}

			filename_string = filename_string + ".inv";

			File fl = new File(filename_string);
			if (!fl.exists()) {
				go_cycle = false;
				res = filename_string;

			} else if (filename_count == 99) {
				filename_count = 0;
				letter_num_int++;
			} else {
				filename_count++;
			}
		}

		return res;
	}

	/**
	 * Scans every cassette and level and writes one line per level as
	 * "cassette,level,presence,barcode". An empty InvFileName gets a generated name, and nothing
	 * is written when the device or a required reader is not initialised.
	 */
	public void InventoryCassettes(String InvFileName, final boolean PPD, final boolean BCR) throws STXException {

		PrintWriter file_out = null;

		List<String> InventoryList = new ArrayList<String>();

		this.IsOperationRunning = true;
		STXBCRClean();
		// ---- Make the File name of Inventory File ----//
		String FNameInv_slot;
		if (InvFileName.length() == 0)
			FNameInv_slot = SetFileName();
		else
			FNameInv_slot = InvFileName;
		try {
			int CurrentSlot;
			int CurrentLevel;
			if ((this.IsInitialized) && ((!BCR) || (this.IsBCRInitialised))) {
				// The slot count is the highest id in the cassette table whenever the table is
				// non-empty, and MaxCass otherwise; levels come from the matching table entry,
				// with MaxLevel used when that is 0 or missing.
				int maxSlot = 0;
				if (!this.CassettesConfTable.isEmpty()) {
					for (CassetteConfTable cc : this.CassettesConfTable)
						if (cc.getId() > maxSlot)
							maxSlot = cc.getId();
				} else
					maxSlot = this.MaxCass;

				boolean isSet = false;

				for (CurrentSlot = 1; CurrentSlot <= maxSlot; CurrentSlot++) {
					WriteZPitch(CurrentSlot);
					OKReadBackStr("WR DM0 " + String.valueOf(CurrentSlot));

					int count_level = 0;
					if (!this.CassettesConfTable.isEmpty()) {
						for (CassetteConfTable cc : this.CassettesConfTable) {
							if (cc.getId() == CurrentSlot) {
								count_level = cc.getLevels();
							}
						}
					}
					if (count_level == 0) {
						count_level = this.MaxLevel;
					}

					String SaveStr = "";
					for (CurrentLevel = 1; CurrentLevel <= count_level; CurrentLevel++) {
						SaveStr = String.valueOf(CurrentSlot) + "," + String.valueOf(CurrentLevel) + ",";

						OKReadBackStr("WR DM5 " + String.valueOf(CurrentLevel));

						// ST 1910 is sent only once, before the first level; later positions are
						// reached by rewriting DM0 and DM5 and waiting for ready each time.
						if (!isSet) {
							OKReadBackStr("ST 1910");
							isSet = true;
						}

						// A failed wait returns before the file is written, so partial results
						// from that run are dropped.
						if (!STXWaitForOperation()) {
							this.logger.info("Error of Inventory, Error Flag is true");
							this.IsOperationRunning = false;

							OKReadBackStr("RS 1910");

							OKReadBackStr("ST 1903");
							return;
						}
						// For cassette 3, level 2: with PPD and no plate the line is
						// "3,2,0,<null>"; with a plate and BCR it is "3,2,1,<code>". Without PPD
						// the presence column is 0 and only the barcode varies.
						if (PPD) {
							if (!BinReadBackStr("RD 1808")) {
								SaveStr = SaveStr + "0,<null>";
							} else {
								if (BCR) {
									String temp_string = "";

									SaveStr = SaveStr + "1,";
									temp_string = ReadBCR();
									if (temp_string.length() == 0) {
										temp_string = "<null>";
									}
									SaveStr = SaveStr + temp_string;
								} else {
									SaveStr = SaveStr + "1,<null>";
								}

								this.logger.info(SaveStr);
							}
						} else {
							SaveStr = SaveStr + "0,";
							if (BCR) {
								String temp_string = ReadBCR();
								if (temp_string.length() == 0) {
									temp_string = "<null>";
								}
								SaveStr = SaveStr + temp_string;
							} else {
								SaveStr = SaveStr + "<null>";
							}
						}
						InventoryList.add(SaveStr);
					}

				}

				OKReadBackStr("RS 1910");

				OKReadBackStr("ST 1903");

				STXWaitForOperation();

				this.IsOperationRunning = false;
			} else {

				this.logger.info("Error of Inventory, Device not initialized");
				this.IsOperationRunning = false;
				return;
			}
		} catch (final STXException Ex) {
			this.IsOperationRunning = false;

			this.logger.error("InventoryCassettes " + Ex.getMessage() + " " + Ex.getErrorCode());
			throw Ex;
		}

		try {

			// The file is written only after the whole scan; an I/O failure is logged and not
			// thrown.
			file_out = new PrintWriter(FNameInv_slot);
			for (final String SaveInvStr : InventoryList) {
				file_out.println(SaveInvStr);
			}
			file_out.close();
		} catch (final Exception E2) {
			this.logger.info("ERROR of Inventory output File! File Name: " + FNameInv_slot + ", Error: "
					+ E2.getMessage());
		}

	}

	/**
	 * Sends a raw reader command and returns its reply, or "" after logging a failure.
	 */
	public String STXBCRReadBackStr(final String BCRCommand)
	{

		try {
			return this.serialPort.ReadBCBackString(BCRCommand);
		} catch (final STXException Ex) {

			this.logger.error("STXBCRReadBackStr " + Ex.getMessage() + " " + Ex.getErrorCode());
			return "";
		}

	}

	public int STXLock() throws STXException {

		OKReadBackStr("ST 1701");
		// Returns 1 only when the 1812 flag reads exactly 1 after the lock command. A parse
		// failure throws.
		if (IntReadBackStr("RD 1812") == 1)
			return 1;
		return 0;
	}

	/**
	 * Returns 1 or throws; there is no read-back.
	 */
	public int STXUnlock() throws STXException {

		OKReadBackStr("RS 1701");

		return 1;
	}

	/**
	 * Failures are only logged, so callers get no indication that ST 1903 was refused.
	 */
	public void STXAbandonAccess() {

		try {
			OKReadBackStr("ST 1903");
		} catch (final Exception E) {
			this.logger.error("STXAbandonAccess " + E.getMessage());
		}
	}

	public void STXContinueAccess() {

		try {
			OKReadBackStr("ST 1902");
		} catch (final Exception E) {
			this.logger.error("STXContinueAccess " + E.getMessage());
		}
	}

	/**
	 * A nonzero DM204 is returned exactly as read. When it is 0, a 16-bit word is built most
	 * significant bit first from 1915, 1815, 1810, 6500, 1814, a 0, 1811, 2, 3, three 0s, 1807,
	 * 1813, 1812 and 1808.
	 */
	public String STXGetSysStatus() {

		int DM204 = 0;
		String sDM204;
		try {
			sDM204 = ReadBackStr("RD DM204");

			this.logger.info(sDM204);

			DM204 = Integer.parseInt(sDM204);
			if (DM204 == 0) {
				// build the status word from the single flags when DM204 is not provided
				sDM204 = "";
				int readValue = Integer.parseInt(ReadBackStr("RD 1915"));
				sDM204 = String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 1815"));
				sDM204 = sDM204 + String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 1810"));
				sDM204 = sDM204 + String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 6500"));
				sDM204 = sDM204 + String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 1814"));
				sDM204 = sDM204 + String.valueOf(readValue);
				sDM204 = sDM204 + "0";
				readValue = Integer.parseInt(ReadBackStr("RD 1811"));
				sDM204 = sDM204 + String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 2"));
				sDM204 = sDM204 + String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 3"));
				sDM204 = sDM204 + String.valueOf(readValue);
				sDM204 = sDM204 + "0";
				sDM204 = sDM204 + "0";
				sDM204 = sDM204 + "0";
				readValue = Integer.parseInt(ReadBackStr("RD 1807"));
				sDM204 = sDM204 + String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 1813"));
				sDM204 = sDM204 + String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 1812"));
				sDM204 = sDM204 + String.valueOf(readValue);
				readValue = Integer.parseInt(ReadBackStr("RD 1808"));
				sDM204 = sDM204 + String.valueOf(readValue);
				// The word is returned in decimal, padded to at least five digits: only 1808 set
				// gives 1 and then "00001", while 1915 and 1808 set give 32769. Any reply that is
				// not "0" or "1", including "", fails a parse and yields "-1".
				DM204 = Integer.parseInt(sDM204, 2);
				sDM204 = String.valueOf(DM204);
				if (sDM204.length() == 4)
					sDM204 = "0" + sDM204;
				else if (sDM204.length() == 3)
					sDM204 = "00" + sDM204;
				else if (sDM204.length() == 2)
					sDM204 = "000" + sDM204;
				else if (sDM204.length() == 1) {
					sDM204 = "0000" + sDM204;
				}
			}

			return sDM204;
		} catch (final Exception E) {
			this.logger.error("STXGetSysStatus " + E.getMessage());
		}
		return "-1";
	}

	public boolean STXSetLevel(final int SetLevel) throws STXException {

		return OKReadBackStr("WR DM5 " + String.valueOf(SetLevel));
	}

	public boolean STXSetSlot(final int SetSlot) throws STXException {

		return OKReadBackStr("WR DM0 " + String.valueOf(SetSlot));
	}

	public boolean STXSetPlateTraceOn() throws STXException {

		return OKReadBackStr("ST 1611");
	}

	public boolean STXSetPlateTraceOff() throws STXException {

		return OKReadBackStr("RS 1611");
	}

	public boolean STXReadPlateTrace() {

		return BinReadBackStr("RD 1611");
	}

	public String STXReadFWVersion() {

		return ReadBackStr("RD DM108");
	}

	/**
	 * A negative value is stored as its 16-bit complement (-1 is sent as 65535) and then read back
	 * and compared with that converted value. It returns false on a mismatch and throws when the
	 * write is not acknowledged or the read-back cannot be parsed.
	 */
	public boolean STXWriteDM(final int DataMemory, int Value) throws STXException {

		boolean res = false;

		if (Value < 0)
			Value += 65536;

		if (OKReadBackStr("WR DM" + String.valueOf(DataMemory) + " " + String.valueOf(Value)))
			if (IntReadBackStr("RD DM" + String.valueOf(DataMemory)) == Value)
				res = true;
			else {
				res = false;
			}
		return res;
	}

	/**
	 * The inverse of STXWriteDM's conversion: 65535 reads as -1. A failed read gives 0,
	 * indistinguishable from a stored 0.
	 */
	public int STXReadDM(final int DataMemory) {

		int res = 0;
		try {
			res = IntReadBackStr("RD DM" + String.valueOf(DataMemory));
			if (res > 32767)
				res -= 65536;
		} catch (final STXException E) {
			res = 0;

			this.logger.error("STXReadDM " + E.getMessage() + " " + E.getErrorCode());
		}
		return res;
	}

	/**
	 * A single attempt with no retry; any reply but "OK", including "", returns false.
	 */
	public boolean STXBeeperOn() {

		return ReadBackString("ST 1702").equals("OK");
	}

	public boolean STXBeeperOff() {

		return ReadBackString("RS 1702").equals("OK");
	}

	public boolean STXSoftReset() {

		return ReadBackString("ST 1800").equals("OK");
	}

	public boolean STXSwapInput() {

		return ReadBackString("ST 1607").equals("OK");
	}

	public boolean STXSwapOutput() {

		return ReadBackString("RS 1607").equals("OK");
	}

	public int STXReadErrorCode() {

		// An error code is read only while the 1814 error flag reads "1". A DM200 read failure
		// gives -1.
		if (ReadBackStr("RD 1814").equals("1")) {
			try {
				int res = IntReadBackStr("RD DM200");

				return res;
			} catch (final STXException E) {

				this.logger.error("STXReadErrorCode " + E.getMessage() + " " + E.getErrorCode());
				return -1;
			}
		}

		return 0;
	}

	public void setCarsOffSet(final int val) {

		this.carsOffSet = val;
	}

	/**
	 * Codes: -1 busy, -2 not initialised, -3 error flag, -4 not ready. It writes DM0 and sends ST
	 * 1905, logging command failures, and then returns -5 or 1 from the wait.
	 */
	public int GetCassette(final int cassette) {

		if (this.IsOperationRunning)
			return -1;
		if (!this.IsInitialized)
			return -2;
		if (STXReadErrorFlag()) {
			return -3;
		}
		if (!STXReadReadyFlag()) {
			return -4;
		}
		this.IsOperationRunning = true;
		try {

			OKReadBackStr("WR DM0 " + String.valueOf(cassette));
		} catch (final Exception E) {

			this.logger.error("GetCassette " + E.getMessage());
		}
		try {

			OKReadBackStr("ST 1905");
		} catch (final Exception E) {
			this.logger.error("GetCassette " + E.getMessage());
		}
		int res;
		if (!STXWaitForOperation()) {
			res = -5;

		} else
			res = 1;
		this.IsOperationRunning = false;

		return res;
	}

	public int SetCassette(final int cassette) {

		if (this.IsOperationRunning)
			return -1;
		if (!this.IsInitialized)
			return -2;
		if (STXReadErrorFlag()) {
			return -3;
		}
		if (!STXReadReadyFlag()) {
			return -4;
		}
		// Returns -7 when DM0 already holds a different nonzero cassette. A failed DM0 read is
		// ignored and the move goes ahead.
		try {
			final int currentCassette = IntReadBackStr("RD DM0");
			if (currentCassette != 0)
				if (cassette != currentCassette)
					return -7;
		} catch (Exception e) {
		}
		this.IsOperationRunning = true;
		try {

			OKReadBackStr("WR DM0 " + String.valueOf(cassette));
		} catch (final Exception E) {

			this.logger.error("SetCassette " + E.getMessage());
		}
		try {

			OKReadBackStr("ST 1904");
		} catch (final Exception E) {
			this.logger.error("SetCassette " + E.getMessage());
		}
		if (!STXWaitForOperation()) {
			this.IsOperationRunning = false;
			return -5;
		}
		// After ST 1904 completes, ST 1902 is sent and awaited in turn; either wait failing gives
		// -5.
		try {

			OKReadBackStr("ST 1902");
		} catch (final Exception E) {
			this.logger.error("SetCassette " + E.getMessage());
		}
		int res;
		if (!STXWaitForOperation()) {
			res = -5;

		} else
			res = 1;
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Requires 1601 to read 1, else it clears is1601 and returns -5. It sends ST 1901 unchecked,
	 * pauses 2 s and waits. Both outcomes then send RS 1601, clear is1601 and send ST 1903,
	 * returning -6 after a failed wait and 1 otherwise.
	 */
	public int ContinueGateAccess() {

		if (this.IsOperationRunning)
			return -1;
		if (!this.IsInitialized)
			return -2;
		if (STXReadErrorFlag()) {
			return -3;
		}
		if (!STXReadReadyFlag()) {
			return -4;
		}
		if (!BinReadBackStr("RD 1601")) {
			this.is1601 = false;
			return -5;
		}
		this.IsOperationRunning = true;
		ReadBackStr("ST 1901");

		delay(2000);
		if (!STXWaitForOperation()) {
			try {

				OKReadBackStr("RS 1601");
				this.is1601 = false;

				OKReadBackStr("ST 1903");
			} catch (final Exception E) {

				this.logger.error("SetCassette " + E.getMessage());
			}

			this.IsOperationRunning = false;
			return -6;
		}
		try {

			OKReadBackStr("RS 1601");
			this.is1601 = false;

			OKReadBackStr("ST 1903");
		} catch (final Exception E) {

			this.logger.error("SetCassette " + E.getMessage());
		}
		this.IsOperationRunning = false;
		return 1;
	}

	/**
	 * Returns 0 when not initialised, -3 when the door check fails, -4 when busy and -2 for an
	 * unknown cassette. It then writes the computed slot to DM0 without checking the reply and
	 * returns 1 or 0 from the wait.
	 */
	public int STXManualAccess(final int casspos) {

		int slots = 0;
		int newcasspos = 0;
		int shovelslot = 0;

		if (!this.IsInitialized) {
			return 0;
		}
		newcasspos = casspos;
		if ((this.isDoor) && (!ReadBackStr("RD 1811").equals("1")))
			return -3;
		if (this.IsOperationRunning) {
			return -4;
		}

		if (!CheckCassette(casspos)) {
			return -2;
		}
		if (slots == 2) {
			return 1;
		}

		this.IsOperationRunning = true;
		if ((this.carouselPos == 10) && (slots == 20)) {
			if (this.carsOffSet == 0)
				shovelslot = newcasspos;
			else {
				if (newcasspos > 10)
					newcasspos -= 10;
				shovelslot = newcasspos + this.carsOffSet;
				if (shovelslot > this.carouselPos)
					shovelslot -= this.carouselPos;
			}
		} else if ((this.carouselPos == 20) && ((slots == 20) || (slots == 40))) {
			if (newcasspos > 20) {
				newcasspos -= 20;
			}
			if (newcasspos == 1)
				shovelslot = 9;
			else if (newcasspos == 2)
				shovelslot = 14;
			else if (newcasspos == 3)
				shovelslot = 11;
			else if (newcasspos == 4)
				shovelslot = 16;
			else if (newcasspos == 5)
				shovelslot = 13;
			else if (newcasspos == 6)
				shovelslot = 18;
			else if (newcasspos == 7)
				shovelslot = 15;
			else if (newcasspos == 8)
				shovelslot = 20;
			else if (newcasspos == 9)
				shovelslot = 17;
			else if (newcasspos == 10)
				shovelslot = 2;
			else if (newcasspos == 11)
				shovelslot = 19;
			else if (newcasspos == 12)
				shovelslot = 4;
			else if (newcasspos == 13)
				shovelslot = 1;
			else if (newcasspos == 14)
				shovelslot = 6;
			else if (newcasspos == 15)
				shovelslot = 3;
			else if (newcasspos == 16)
				shovelslot = 8;
			else if (newcasspos == 17)
				shovelslot = 5;
			else if (newcasspos == 18)
				shovelslot = 10;
			else if (newcasspos == 19)
				shovelslot = 7;
			else if (newcasspos == 20)
				shovelslot = 12;
		} else {
			// The offset is added and wrapped by the carousel size: cassette 8 with offset 5 on a
			// 10-position carousel gives 13, then 3.
			if (this.carsOffSet == 0)
				shovelslot = newcasspos;
			else {
				shovelslot = newcasspos + this.carsOffSet;
				if (shovelslot > this.carouselPos) {
					shovelslot -= this.carouselPos;
				}
			}
		}
		ReadBackStr("WR DM0 " + String.valueOf(shovelslot));
		boolean ready = STXWaitForOperation();
		this.IsOperationRunning = false;
		if (ready) {
			return 1;
		}
		return 0;
	}

	/**
	 * With the table enabled, the first entry whose id matches decides, and the level must not
	 * exceed its level count; an id that is absent fails. Otherwise, for example with MaxCass 10
	 * and MaxLevel 22, (10, 22) passes and (11, 1) fails; there is no lower bound, so callers
	 * reject zero themselves.
	 */
	private boolean CheckPosition(final int Cassette, final int Level) {

		if (this.isUseCassConfTable) {

			boolean isFind = false;
			for (CassetteConfTable cass : this.CassettesConfTable) {
				isFind = false;
				if (cass.getId() == Cassette) {
					isFind = true;
					if (cass.getLevels() < Level)
						return false;
					return true;
				}
			}
			if (!isFind)
				return false;
			return true;

		}

		if (this.MaxCass < Cassette)
			return false;
		if (this.MaxLevel < Level)
			return false;
		return true;
	}

	/**
	 * With the table enabled, any entry with a matching id passes; otherwise the cassette must not
	 * exceed MaxCass.
	 */
	private boolean CheckCassette(final int Cassette) {

		if (this.isUseCassConfTable) {
			for (CassetteConfTable cass : this.CassettesConfTable) {
				if (cass.getId() == Cassette) {
					return true;
				}
			}

			return false;
		}

		return this.MaxCass >= Cassette;
	}

	/**
	 * Skips the busy, initialisation and error checks. If DM0 reads 0 it copies DM1 there (or 1
	 * when DM1 is 0), and DM5 defaults to 1; one read failure skips the remaining defaults. It
	 * then sends ST 1907 and returns "1" or "-1".
	 */
	public String STXServiceGetPlate() {

		this.IsOperationRunning = true;
		try {

			if (IntReadBackStr("RD DM0") == 0) {
				int curr_cass = IntReadBackStr("RD DM1");
				if (curr_cass == 0)
					OKReadBackStr("WR DM0 1");
				else
					OKReadBackStr("WR DM0 " + String.valueOf(curr_cass));
			}
			if (IntReadBackStr("RD DM5") == 0) {
				OKReadBackStr("WR DM5 1");
			}
			delay(200);
		} catch (final Exception E) {
			this.logger.error("STXServiceGetPlate " + E.getMessage());
		}
		delay(this.STXDelay);
		try {

			OKReadBackStr("ST 1907");
		} catch (final Exception E) {
			this.logger.error("STXServiceGetPlate " + E.getMessage());
		}

		String res;
		if (!STXWaitForOperation()) {
			res = "-1";

		} else
			res = "1";
		try {
			if (!is1601) {
				OKReadBackStr("ST 1903");
			}
		} catch (final Exception E) {

			this.logger.error("STXServiceGetPlate " + E.getMessage());
		}
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Same defaults and outcome as STXServiceGetPlate, but with ST 1906.
	 */
	public String STXServiceSetPlate() {

		this.IsOperationRunning = true;
		try {

			if (IntReadBackStr("RD DM0") == 0) {
				int curr_cass = IntReadBackStr("RD DM1");
				if (curr_cass == 0)
					OKReadBackStr("WR DM0 1");
				else
					OKReadBackStr("WR DM0 " + String.valueOf(curr_cass));
			}
			if (IntReadBackStr("RD DM5") == 0) {
				OKReadBackStr("WR DM5 1");
			}
			delay(200);
		} catch (final Exception E) {
			this.logger.error("STXServiceSetPlate " + E.getMessage());
		}
		delay(this.STXDelay);
		try {

			OKReadBackStr("ST 1906");
		} catch (final Exception E) {
			this.logger.error("STXServicePlate " + E.getMessage());
		}
		String res;
		if (!STXWaitForOperation()) {
			res = "-1";

		} else
			res = "1";
		try {
			if (!is1601) {
				OKReadBackStr("ST 1903");
			}
		} catch (final Exception E) {

			this.logger.error("STXServicePlate " + E.getMessage());
		}
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Like STXLoadPlate with ST 1904, but without the busy, initialisation and error checks, the
	 * DM1/DM2 reads or the offset reset. "-9" means a zero or out-of-range position, and "1" or
	 * "-1" follow from the wait.
	 */
	public String STXServiceLoadPlate(final int Cassette, final int Level) {

		if ((Cassette == 0) || (Level == 0)) {
			return "-9";
		}

		if (!CheckPosition(Cassette, Level)) {
			return "-9";
		}

		this.IsOperationRunning = true;

		WriteZPitch(Cassette);

		delay(100);
		try {
			OKReadBackStr("WR DM5 " + String.valueOf(Level));
		} catch (final Exception E) {

			this.logger.error("STXServiceLoadPlate " + E.getMessage());
		}
		delay(200);
		try {
			OKReadBackStr("WR DM0 " + String.valueOf(Cassette));
		} catch (final Exception E) {

			this.logger.error("STXServiceLoadPlate " + E.getMessage());
		}

		delay(this.STXDelay);
		try {

			OKReadBackStr("ST 1904");
		} catch (final Exception E) {

			this.logger.error("STXServiceLoadPlate " + E.getMessage());
		}

		String res;

		if (!STXWaitForOperation()) {
			res = "-1";
		} else {
			res = "1";
		}
		try {
			if (!is1601) {
				OKReadBackStr("ST 1903");
			}
		} catch (final Exception E) {

			this.logger.error("STXServiceLoadPlate " + E.getMessage());
		}
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Same as STXServiceLoadPlate, but with ST 1905.
	 */
	public String STXServiceUnloadPlate(final int Cassette, final int Level) {

		if ((Cassette == 0) || (Level == 0)) {
			return "-9";
		}

		if (!CheckPosition(Cassette, Level)) {
			return "-9";
		}

		this.IsOperationRunning = true;

		WriteZPitch(Cassette);

		delay(100);
		try {
			OKReadBackStr("WR DM5 " + String.valueOf(Level));
		} catch (final Exception E) {

			this.logger.error("STXServiceUnloadPlate " + E.getMessage());
		}
		delay(200);
		try {
			OKReadBackStr("WR DM0 " + String.valueOf(Cassette));
		} catch (final Exception E) {

			this.logger.error("STXServiceUnloadPlate " + E.getMessage());
		}

		delay(this.STXDelay);
		try {

			OKReadBackStr("ST 1905");
		} catch (final Exception E) {

			this.logger.error("STXServiceUnloadPlate " + E.getMessage());
		}

		String res;

		if (!STXWaitForOperation()) {
			res = "-1";
		} else {
			res = "1";
		}
		try {
			if (!is1601) {
				OKReadBackStr("ST 1903");
			}
		} catch (final Exception E) {

			this.logger.error("STXServiceUnloadPlate " + E.getMessage());
		}
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Same as STXServiceLoadPlate, but with ST 1908.
	 */
	public String STXServicePickPlate(final int Cassette, final int Level) {

		if ((Cassette == 0) || (Level == 0)) {
			return "-9";
		}

		if (!CheckPosition(Cassette, Level)) {
			return "-9";
		}

		this.IsOperationRunning = true;

		WriteZPitch(Cassette);

		delay(100);
		try {
			OKReadBackStr("WR DM5 " + String.valueOf(Level));
		} catch (final Exception E) {

			this.logger.error("STXServicePickPlate " + E.getMessage());
		}
		delay(200);
		try {
			OKReadBackStr("WR DM0 " + String.valueOf(Cassette));
		} catch (final Exception E) {

			this.logger.error("STXServicePickPlate " + E.getMessage());
		}

		delay(this.STXDelay);
		try {

			OKReadBackStr("ST 1908");
		} catch (final Exception E) {

			this.logger.error("STXServicePickPlate " + E.getMessage());
		}

		String res;

		if (!STXWaitForOperation()) {
			res = "-1";
		} else {
			res = "1";
		}
		try {
			if (!is1601) {
				OKReadBackStr("ST 1903");
			}
		} catch (final Exception E) {

			this.logger.error("STXServicePickPlate " + E.getMessage());
		}
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * Same as STXServiceLoadPlate, but with ST 1909.
	 */
	public String STXServicePlacePlate(final int Cassette, final int Level) {

		if ((Cassette == 0) || (Level == 0)) {
			return "-9";
		}

		if (!CheckPosition(Cassette, Level)) {
			return "-9";
		}

		this.IsOperationRunning = true;

		WriteZPitch(Cassette);

		delay(100);

		try {
			OKReadBackStr("WR DM5 " + String.valueOf(Level));
		} catch (final Exception E) {

			this.logger.error("STXServicePickPlate " + E.getMessage());
		}
		delay(200);
		try {
			OKReadBackStr("WR DM0 " + String.valueOf(Cassette));
		} catch (final Exception E) {

			this.logger.error("STXServicePickPlate " + E.getMessage());
		}

		delay(this.STXDelay);
		try {

			OKReadBackStr("ST 1909");
		} catch (final Exception E) {

			this.logger.error("STXServicePickPlate " + E.getMessage());
		}

		String res;

		if (!STXWaitForOperation()) {
			res = "-1";
		} else {
			res = "1";
		}
		try {
			if (!is1601) {
				OKReadBackStr("ST 1903");
			}
		} catch (final Exception E) {

			this.logger.error("STXServicePickPlate " + E.getMessage());
		}
		this.IsOperationRunning = false;

		return res;
	}

	public void setIsSwapStationInverted(boolean isSwapStationInverted) {
		this.isSwapStationInverted = isSwapStationInverted;
	}

	/**
	 * Clears the reader buffer; errors are logged and not thrown.
	 */
	public void STXBCRClean() {
		try {
			this.serialPort.BCRClean();
		} catch (final STXException Ex) {
			this.logger.error("STXBCRClean " + Ex.getMessage() + " " + Ex.getErrorCode());
		}
	}

	/**
	 * Returns false whether DM206 was refused or the exchange failed.
	 */
	public boolean writeLight(final int val) {

		boolean res = false;
		try {
			res = OKReadBackStr("WR DM206 " + String.valueOf(val));
		} catch (final STXException E) {
			res = false;
		}
		return res;
	}

	/**
	 * Returns -1 when DM206 cannot be read or parsed.
	 */
	public int readLight() {

		int res = -1;
		try {
			res = IntReadBackStr("RD DM206");
		} catch (final STXException E) {
			res = -1;
		}
		return res;
	}

	/**
	 * Sends the same ST 1110 as STXSlideXfer, but without its busy, initialisation or error
	 * checks; the result is -5 or 1 from the wait.
	 */
	public int GTXGetFromTransferStation() {

		this.IsOperationRunning = true;
		try {

			OKReadBackStr("ST 1110");
		} catch (final Exception E) {

			this.logger.error("GTXGetFromTransfer " + E.getMessage());
		}
		int res;
		if (!STXWaitForOperation()) {
			res = -5;

		} else
			res = 1;
		this.IsOperationRunning = false;

		return res;
	}

	public int GTXSetToTransferStation() {

		this.IsOperationRunning = true;
		try {

			OKReadBackStr("ST 1111");
		} catch (final Exception E) {

			this.logger.error("GTXSetToTransfer " + E.getMessage());
		}
		int res;
		if (!STXWaitForOperation()) {
			res = -5;

		} else
			res = 1;
		this.IsOperationRunning = false;

		return res;
	}

	/**
	 * 0 sends RS 1112 and 1 sends ST 1112. Any other value sends nothing and still returns 1, and
	 * -1 means the command failed twice.
	 */
	public int GTXSetDestination(final int destination) {

		try {

			if (destination == 0) {
				OKReadBackStr("RS 1112");
			} else if (destination == 1) {
				OKReadBackStr("ST 1112");
			}
			return 1;
		} catch (final Exception E) {

			this.logger.error("GTXSetDestination " + E.getMessage());
		}
		return -1;
	}

	/**
	 * Returns 1 only when 1112 reads 1; any other reply, including a failed read, gives 0.
	 */
	public int GTXGetDestination() {

		try {
			if (!BinReadBackStr("RD 1112"))
				return 0;
			return 1;
		} catch (final Exception E) {

			this.logger.error("GTXSetDestination " + E.getMessage());
		}
		return -1;
	}

	/**
	 * Null restores the STXDelay default for the first poll in STXWaitForOperation.
	 */
	public void setDelayBeforeWaitReady(Integer delayBeforeWaitReady) {
		this.delayBeforeWaitReady = delayBeforeWaitReady;
	}

	public void setDelayWaitReady(Integer delayWaitReady) {
		this.delayWaitReady = delayWaitReady;
	}
	
	public void setDelayReadPort(Integer delayReadPort) {
		this.delayReadPort = delayReadPort;
	}

	public String getSTXSrialNbr() {
		return STXSerialNbr;
	}

	public int getFwVersion() {
		return fwVersion;
	}

	/**
	 * Codes -1, -2 and -3 are as in the other moves. Entering the mode sends ST 1903 first when
	 * DM0 is nonzero, then ST 1910; leaving sends ST 1910 then ST 1903. A refused command gives -4
	 * and a failed wait -3, and the mode flag changes only after a successful wait.
	 */
	public int setReadBcrMode(boolean value) {

		if (this.IsOperationRunning)
			return -1;
		if (!this.IsInitialized)
			return -2;
		if (STXReadErrorFlag()) {
			return -3;
		}

		int currentCassette = 0;

		if (value) {
			try {
				currentCassette = IntReadBackStr("RD DM0");
				if (currentCassette != 0)
					OKReadBackStr("ST 1903");
				delay(200);
				OKReadBackStr("ST 1910");
			} catch (final STXException e) {
				return -4;
			}
		} else {
			try {
				OKReadBackStr("ST 1910");
				delay(200);
				OKReadBackStr("ST 1903");
			} catch (final STXException e) {
				return -4;
			}
		}

		if (!STXWaitForOperation())
			return -3;

		this.isBcrMode = value;

		return 1;
	}

	/**
	 * Unlike STXReadBarCodeAtLocation, it needs the read mode entered by setReadBcrMode and sends
	 * no ST 1910, RS 1910 or ST 1903 of its own. It moves the cassette only when DM0 differs from
	 * Slot, writes the level, waits, and reads a code only when 1808 reads 1.
	 */
	public String ReadBcr(final int Slot, final int Level) throws STXException {

		String res = "";
		if ((this.IsBCRInitialised) && (this.IsInitialized)) {

			if (!CheckPosition(Slot, Level)) {
				return "Error";
			}
			if (STXReadErrorFlag()) {

				res = "Device Status Error";

				return res;
			}
			if (!STXReadReadyFlag()) {

				res = "Device not Ready";

				return res;
			}
			if ((Slot == 0) || (Level == 0)) {

				res = "Error";

				return res;
			}
			if (!isBcrMode)
				return "BcrMode Error";
			if (this.IsOperationRunning) {
				res = "Error";

				return res;
			}
			this.IsOperationRunning = true;
			try {

				STXBCRClean();

				int currentCassette = IntReadBackStr("RD DM0");
				if (currentCassette != Slot) {

					WriteZPitch(Slot);
					OKReadBackStr("WR DM0 " + String.valueOf(Slot));
				}

				OKReadBackStr("WR DM5 " + String.valueOf(Level));

				if (!STXWaitForOperation()) {
					res = "Device Status Error";

					this.IsOperationRunning = false;
					return res;
				}

				if (BinReadBackStr("RD 1808")) {
					res = ReadBCR();
				} else {
					res = "No Plate";
				}
				if ((res.length() == 0) || (res.equals("ERROR"))) {

					res = "No Barcode";
				}

				STXWaitForOperation();

				this.IsOperationRunning = false;
			} catch (final STXException Ex) {
				this.IsOperationRunning = false;

				this.logger.error("ReadBcr " + Ex.getMessage() + " " + Ex.getErrorCode());
				throw Ex;
			}
		} else if (!this.IsBCRInitialised) {
			res = "BCRError";
		} else
			res = "InitError";

		return res;
	}

}
