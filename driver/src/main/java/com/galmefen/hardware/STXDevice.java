/*
 * Wraps one hardware connection held in an STXObj, built in the constructor from the command port,
 * barcode port, barcode baud rate and library path, and hands nearly every call on to it.
 * Configuration setters keep a local copy where a field exists and forward the value only while
 * STXobj is non-null. Many operation methods turn an STXException into a sentinel result, such as
 * -1, "-1", an empty string or "0;0;0;0", usually after logging it, so callers read outcomes from
 * return values rather than exceptions. The Service and GTX plate methods first check, in a fixed
 * order, that no operation is running, that the device is initialized and ready and that no error
 * flag is set. Initialize and QuickInitialize set isInitialized on success, and Deactivate clears
 * it.
 */
package com.galmefen.hardware;

import com.galmefen.utils.CassetteConfTable;
import com.galmefen.utils.ParameterConfig;
import com.galmefen.utils.STXException;
import com.galmefen.utils.TreeBranches;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Holds the device identity, the owning STXSystem, the STXObj that talks to the hardware, and the
 * configuration tables. STXobj can be replaced, or set to null, through setSTXobj; the
 * configuration setters check it for null, while most operation methods call it directly.
 */
public class STXDevice {

    /**
     * Device ID, also embedded in the Service result codes: with ID "2", a device that is not
     * ready answers "-2;7".
     */
    private String ID="";
    /**
     * Owning system; in this class only its ID is read, in the constructor's log line.
     */
    private STXSystem STXSys=null;
    private STXObj STXobj=null;
    /**
     * Set to true only by a successful Initialize or QuickInitialize, and cleared by any failed
     * initialization and by Deactivate. The Service and GTX checks ask STXobj for its own
     * initialized state instead of reading this field.
     */
    private boolean isInitialized=false;
    /**
     * Starts as an empty list; setCassettesConfTable replaces it with the caller's list reference.
     */
    private List<CassetteConfTable> CassettesConfTable;
    private List<ParameterConfig> ParametersTable;
    private boolean isUseCassConfTable=false;
    private String LogLowLevelPath;
    /**
     * Created empty in the constructor so addTreeBranche can append before anything else runs;
     * getDeviceTreeBranchesList hands out this same list.
     */
    private List<TreeBranches> DeviceTreeBranchesList;
    /**
     * Defaults: door, shovel, PP and first transfer sensor true, second transfer sensor false. The
     * constructor does not pass these to STXobj; only the matching setters do.
     */
    private boolean isDoor=true;
    private boolean isShovelSensor=true;
    private boolean isPPSensor=true;
    private boolean is1XferSensor=true;
    private boolean is2XferSensor=false;

    /**
     * @return the isInitialized
     */
    public boolean getIsInitialized() {
        return isInitialized;
    }

    /**
     * Queries the error flag from STXobj on every call, whereas getIsInitialized returns the
     * cached field.
     */
    public boolean getIsErrorStatus() {
        return STXobj.STXReadErrorFlag();
    }

    /**
     * @return the isDoor
     */
    public boolean isIsDoor() {
        return isDoor;
    }

    /**
     * @param isDoor the Door to set
     */
    public void setIsDoor(boolean isDoor) {
        // The local field is updated even when STXobj is null, so isIsDoor always reflects the
        // last requested value.
        this.isDoor = isDoor;
        if (STXobj != null) {
            STXobj.setIsDoor(isDoor);
        }
    }

    /**
     * @param isUseFastBCR the isUseFastBCR to set
     */
    public void setIsUseFastBCR(boolean isUseFastBCR) {
        // No local field backs this value, so while STXobj is null the call has no effect at all.
        if (STXobj != null) {
            STXobj.setIsUseFastBCR(isUseFastBCR);
        }
    }
    public void setBcDM6(int bcDM6) {
        if (STXobj != null) {
            STXobj.setBcDM6(bcDM6);
        }
    }
    /**
     * Runs the cassette inventory through STXobj with the given file name and the PP and BCR
     * switches. Both the normal path and the exception path return an empty string, and the
     * exception is not logged.
     */
    public String Inventory(String FileName, boolean isPP,boolean isBCR){
        try {
            STXobj.InventoryCassettes(FileName, isPP, isBCR);
        } catch (STXException e) {
            return "";
        }
        return "";
    }

    /**
     * @param isUseCassConfTable the isUseCassConfTable to set
     */
    public void setIsUseCassConfTable(boolean isUseCassConfTable) {
        this.isUseCassConfTable = isUseCassConfTable;
        if (STXobj != null) {
            STXobj.setIsUseCassConfTable(isUseCassConfTable);
        }
    }

    /**
     * @param isShovelSensor the isShovelSensor to set
     */
    public void setIsShovelSensor(boolean isShovelSensor) {
        this.isShovelSensor = isShovelSensor;
        if (STXobj != null) {
            STXobj.setIsShovelSensor(isShovelSensor);
        }
    }

    /**
     * @param isPPSensor the isPPSensor to set
     */
    public void setIsPPSensor(boolean isPPSensor) {
        this.isPPSensor = isPPSensor;
        if (STXobj != null) {
            STXobj.setIsPPSensor(isPPSensor);
        }
    }

    /**
     * @param is1XferSensor the is1XferSensor to set
     */
    public void setIs1XferSensor(boolean is1XferSensor) {
        this.is1XferSensor = is1XferSensor;
        if (STXobj != null) {
            STXobj.setIs1XferSensor(is1XferSensor);
        }
    }

    /**
     * @param is2XferSensor the is2XferSensor to set
     */
    public void setIs2XferSensor(boolean is2XferSensor) {
        this.is2XferSensor = is2XferSensor;
        if (STXobj != null) {
            STXobj.setIs2XferSensor(is2XferSensor);
        }
    }

    /**
     * Plain list append with no duplicate check; adding the same branch twice stores it twice.
     */
    public void addTreeBranche(TreeBranches Branches){
        DeviceTreeBranchesList.add(Branches);
    }
    public List<TreeBranches> getDeviceTreeBranchesList() {
        return DeviceTreeBranchesList;
    }
    /**
     * Returns the stored reference, so edits made by the caller reach this device's table; after
     * setParametersTable it is the caller's own list.
     */
    public List<ParameterConfig> getParametersTable() {
        return ParametersTable;
    }
    /**
     * Constructor for Device class
     * @param STXSys owning system
     * @param ID ID of Chamber
     * @param CommPort Communication Port name
     */

    public STXDevice(STXSystem STXSys, String ID, String CommPort, String BCPort,
            int bcrBaudrate, String libPath, Logger logger){
        super();
        this.ID=ID;
        this.STXSys=STXSys;
        // The logger is set before STXObj is built and is also handed to it. STXSys and logger
        // must both be non-null, because getID and info are called on them below.
        this.logger=logger;
        // This is the only place an STXObj is created; every later call goes to this instance
        // unless setSTXobj replaces it.
        STXobj=new STXObj(CommPort,BCPort,bcrBaudrate, libPath, logger);
        // The lists start empty so their getters do not return null right after construction; the
        // setters can still store null later.
        CassettesConfTable=new ArrayList<CassetteConfTable>();
        ParametersTable=new ArrayList<ParameterConfig>();
        DeviceTreeBranchesList=new ArrayList<TreeBranches>();
        logger.info("New Device ID="+ID+", System ID="+STXSys.getID()+", ComPort="+CommPort+", BCPort="+BCPort);
    }

    /**
     * Unlike the other setters there is no null check here, so this must only be called while
     * STXobj is set.
     */
    public void setDateTimeFormat(String dateFormat) {
        STXobj.setDateTimeFormat(dateFormat);
    }

    public void setLogLowLevelPath(String LogLowLevelPath) {
        this.LogLowLevelPath=LogLowLevelPath;
        if (STXobj != null) {
            STXobj.setLogLowLevelPath(LogLowLevelPath);
        }
    }
    /**
     * The same list reference is stored locally and forwarded to STXobj; a null argument is
     * accepted and replaces the empty list created by the constructor.
     */
    public void setCassettesConfTable(List<CassetteConfTable> CassettesConfTable) {
        this.CassettesConfTable=CassettesConfTable;
        if (STXobj != null) {
            STXobj.setCassettesConfTable(CassettesConfTable);
        }
    }
    /**
     * Same store-and-forward pattern as setCassettesConfTable, and it also changes what
     * getParametersTable returns.
     */
    public void setParametersTable(List<ParameterConfig> ParametersTable) {
        this.ParametersTable=ParametersTable;
        if (STXobj != null) {
            STXobj.setParametersTable(ParametersTable);
        }
    }

    /**
     * Returns STXLock's own result, or -1 when it throws, after logging the message and error code
     * and printing the message to standard error.
     */
    public int Lock() {
        try {
            return STXobj.STXLock();
        } catch (STXException E) {
            logger.error("Lock "+E.getMessage()+" "+E.getErrorCode());
            System.err.println(E.getMessage());
        }
        return -1;
    }
    /**
     * Same contract as Lock: STXUnlock's result on success, -1 on STXException.
     */
    public int Unlock() {
        try {
            return STXobj.STXUnlock();
        } catch (STXException E) {
            logger.error("Unlock "+E.getMessage()+" "+E.getErrorCode());
            System.err.println(E.getMessage());
        }
        return -1;
    }
    public void AbandonAccess() {
        STXobj.STXAbandonAccess();
    }
    public void ContinueAccess() {
        STXobj.STXContinueAccess();
    }
    public String GetSysStatus() {
        return STXobj.STXGetSysStatus();
    }

    public String getID() {
        return ID;
    }
    public void setID(String iD) {
        ID = iD;
    }
    public STXSystem getSTXSys() {
        return STXSys;
    }
    public void setSTXSys(STXSystem STXSys) {
        this.STXSys = STXSys;
    }
    public STXObj getSTXobj() {
        return STXobj;
    }
    public void setSTXobj(STXObj STXobj) {
        this.STXobj = STXobj;
    }
    /**
     * A failure is logged with its message and error code only; the caller gets no return value or
     * exception to signal it.
     */
    public void Reset() {
        try {
            STXobj.STXReset();
        } catch (STXException E) {
            logger.error(E.getMessage()+" "+E.getErrorCode());
        }
    }
    /**
     * Sends a raw command string and returns the reply; any STXException propagates.
     * GetErrorStatus uses it with "RD DM200".
     */
    public String ReadBackString(String cmd) throws STXException{
        return STXobj.ReadBackStr(cmd);
    }
    public int ManualAccess(int casspos) {
        return STXobj.STXManualAccess(casspos);
    }
    public int GetCassette(int casspos) {
        return STXobj.GetCassette(casspos);
    }
    public int SetCassette(int casspos) {
        return STXobj.SetCassette(casspos);
    }
    public int ContinueGateAccess() {
        return STXobj.ContinueGateAccess();
    }

    /**
     * Reports false instead of failing when STXobj is null.
     */
    public boolean IsPortOpened() {
        if (STXobj == null) {
            return false;
        }
        return STXobj.isIsPortOpened();
    }

    /** Create chamber Instances on the system and establish the communication
     * @return Information message about the initialization */
    public String Initialize(){
        String init="";
        // The flag is cleared before the attempt, so a failed re-initialization does not leave an
        // earlier success visible.
        isInitialized=false;
        try {
            init=STXobj.STXInitialize();
            isInitialized=true;
        } catch (STXException E) {
            logger.error("Initialize "+E.getMessage()+" "+E.getErrorCode());
            // On failure the returned text is the numeric error code in decimal, not a message.
            init=String.valueOf(E.getErrorCode());
            isInitialized=false;
        }
        return init;
    }

    /** Create chamber Instances on the system and establish the communication
     * @return Information message about the initialization */
    public String QuickInitialize(){
        String init="";
        // Same flag handling and error mapping as Initialize, but it runs STXQuickInitialize.
        isInitialized=false;
        try {
            init=STXobj.STXQuickInitialize();
            isInitialized=true;
        } catch (STXException E) {
            logger.error("Quick Initialize "+E.getMessage()+" "+E.getErrorCode());
            init=String.valueOf(E.getErrorCode());
            isInitialized=false;
        }
        return init;
    }

    /** Reads the barcode of the specific plate
     * @return Barcode as a string, empty on error */
    public String ReadBarcode(int cassette, int Level) {
        try {
            // Every call from here passes true as the third argument; an empty string marks a
            // failure.
            return STXobj.STXReadBarCodeAtLocation(cassette, Level, true);
        } catch (STXException E) {
            logger.error("ReadBarcode "+E.getMessage()+" "+E.getErrorCode());
            return "";
        }
    }

    /** Reads the barcode of a plate which is located at the transfer station
     * @return Barcode as a string, empty on error */
    public String ReadBarcodeAtTransfer() {
        try {
            return STXobj.STXReadBarCodeAtTransfer();
        } catch (STXException E) {
            logger.error("ReadBarcodeAtTransfer "+E.getMessage()+" "+E.getErrorCode());
            return "";
        }
    }

    /**
     * Both this and IsReady query STXobj live; the same queries form the precondition chain of the
     * Service methods.
     */
    public boolean IsOperationRunning() {
        return STXobj.STXIsOperationRunning();
    }

    public boolean  IsReady() {
        return STXobj.STXReadReadyFlag();
    }

    /**
     * The integer result of STXSwapGate is passed on unchanged, with no exception mapping.
     */
    public int SwapGate() {
        return STXobj.STXSwapGate();
    }
    public int SwapGateBack() {
        return STXobj.STXSwapGateBack();
    }
    /**
     * Maps a true swap result to "1"; a false result or an STXException gives "-1".
     */
    public String SwapIn() {
        try {
            if (!STXobj.STXSwap())
                return "-1";
            return "1";
        } catch (STXException E) {
            logger.error("SwapIn "+E.getMessage()+" "+E.getErrorCode());
            return "-1";
        }
    }
    /**
     * Catches any Exception, not only STXException, so runtime errors raised by STXobj also become
     * "-1". On success the numeric result is returned as text.
     */
    public String SlideXfer() {
        try {
            return String.valueOf(STXobj.STXSlideXfer());
        } catch (Exception E) {
            logger.error("SlideXfer "+E.getMessage());
            return "-1";
        }
    }
    /**
     * Same mapping as SlideXfer for the reverse move.
     */
    public String SlideXferBack() {
        try {
            return String.valueOf(STXobj.STXSlideXferBack());
        } catch (Exception E) {
            logger.error("SlideXferBack "+E.getMessage());
            return "-1";
        }

    }

    /** Provides information about the existing error status
     * @return "0,0,0,," if no error flag is set, otherwise "code,error,step,result,description"; "-1" on failure */
    public String GetErrorStatus() {
        try {
            // While the error flag is clear the method answers "0,0,0,," without reading the error
            // word.
            if (!STXobj.STXReadErrorFlag())
                return "0,0,0,,";
            // The raw error word read from DM200 as decimal text; it also becomes the first field
            // of the result.
            String val=ReadBackString("RD DM200");
            int err_code=0;
            String err_code_hex="";
            String res_error1="";
            String ErrorRes="";
            String res_error2="";
            String ErrorDesc="";
            String ErrorStep="";
            // A reply that is not a number leaves err_code_hex empty. Every later substring then
            // throws and is swallowed, so the result becomes val,0,,No Error,No error code
            // detected.
            try {err_code=Integer.valueOf(val);
                err_code_hex=Integer.toHexString(err_code);}catch (Exception e){}
            // Left-pads the hex text to four digits: 5 gives 0005, and 419 (hex 1a3) gives 01a3.
            // Five-digit and longer forms, including the eight digits of a negative value, are not
            // trimmed, so the positions read below fall on their leading digits.
            if (err_code_hex.length()==1)
                err_code_hex="000"+err_code_hex;
            else if (err_code_hex.length()==2)
                err_code_hex="00"+err_code_hex;
            else if (err_code_hex.length()==3)
                err_code_hex="0"+err_code_hex;
            // err1 comes from the first hex digit, and err2 from the third and fourth digits
            // together.
            int err1=0;
            int err2=0;
            // The first hex digit selects the operation prefix. res_error1 and res_error2 are
            // filled in but never placed in the returned string.
            try {err1=Integer.parseInt(err_code_hex.substring(0,1),16);}catch (Exception e){}
            if  (err1==0) res_error1="";
            else if  (err1==1) res_error1="Error during Import Plate Operation (1904) ";
            else if  (err1==2) res_error1="Error during Export Plate Operation (1905) ";
            else if  (err1==3) res_error1="Error during Set Plate Operation (1906) ";
            else if  (err1==4) res_error1="Error during Plate BCR Mode (1910) ";
            else if  (err1==5) res_error1="Error during Place Plate Operation (1909) ";
            else if  (err1==6) res_error1="Error during Get Plate Operation (1907) ";
            else if  (err1==7) res_error1="Error during Pick Plate Operation (1908) ";
            else res_error1="";
            // Digits three and four are parsed as hex into a decimal number: for DM200 = 4867 (hex
            // 1303) err2 is 3, and for hex 121a it is 26.
            try { err2=Integer.parseInt(String.valueOf(err_code_hex.substring(2, 4)),16);}catch (Exception e){}
            // A value outside 0 to 26 matches no branch and leaves ErrorRes and ErrorDesc empty.
            if (err2==0) {
                ErrorRes="No Error";
                ErrorDesc="No error code detected";
            } else if (err2==1) {
                res_error2="General Handling ";
                ErrorRes="General handling timeout";
                ErrorDesc="Handling action could not be performed in time";
            } else if (err2==2) {
                ErrorRes="General timeout";
                ErrorDesc="Action could not be performed in time";
            } else if (err2==3) {
                res_error2="Motor Movement TimeOut ";
                ErrorRes="Motion error";
                ErrorDesc="Motion timeout occurred. Motion time exceeded 70s";
            } else if (err2==4) {
                ErrorRes="Left carrousel count error";
                ErrorDesc="Carrousel count does not match with carrousel max. slot nbr.";
            } else if (err2==5) {
                ErrorRes="Right carrousel count error";
                ErrorDesc="2nd carrousel count does not match with carrousel max slot nbr.";
            } else if (err2==6) {
                ErrorRes="Orbital Shaker wrror";
                ErrorDesc="";
            } else if (err2==7) {
                res_error2="Gate Open ";
                ErrorRes="Gate close timeout";
                ErrorDesc="Gate could not reach upper position or Gate did not reach upper position in time";
            } else if (err2==8) {
                res_error2="Gate Close ";
                ErrorRes="Gate open timeout";
                ErrorDesc="Gate could not reach lower position or Gate did not reach lower position in time";
            } else if (err2==9) {
                res_error2="General Lift Positioning ";
                ErrorRes="Plate xFer Error";
                ErrorDesc="Plate handling error at transfer station";
            } else if (err2==10) {
                res_error2="User Access ";
                ErrorRes="Stacker Error";
                ErrorDesc="Undefined Stacker number";
            } else if (err2==11) {
                res_error2="Stacker Slot ";
                ErrorRes="Z-Lift Out of Range";
                ErrorDesc="Specified lift position is out of reach";
            } else if (err2==12) {
                res_error2="Remote Access Level ";
                ErrorRes="Level Error";
                ErrorDesc="Undefined stacker level has been requested";
            } else if (err2==13) {
                res_error2="Plate Transfer Detection ";
                ErrorRes="Plate Trace error";
                ErrorDesc="Plate is not loaded or unloaded during handling process as expected";
            } else if (err2==14) {
                res_error2="Lift Initialization ";
                ErrorRes="Initialization error";
                ErrorDesc="System could not be initialized. Motion timeout (100s) occurred";
            } else if (err2==15) {
                res_error2="Plate on Shovel Detection ";
                ErrorRes="Trun out error";
                ErrorDesc="Turn motion unable to turn to transfer station";
            } else if (err2==16) {
                res_error2="No Plate on Shovel Detection ";
                ErrorRes="Turn in error";
                ErrorDesc="Turn motion hit obstacle";
            } else if (err2==17) {
                res_error2="No recovery";
                ErrorRes="";
                ErrorDesc="";
            } else if (err2==18) {
                ErrorRes="Carrousel initialization Error";
                ErrorDesc="Carrousel(s) could not be initialized";
            } else if (err2==19) {
                res_error2="";
                ErrorRes="Shovel Out timeout";
                ErrorDesc="Unable to extend shovel. Shovel hits plate";
            } else if (err2==20) {
                ErrorRes="Shovel In timeout";
                ErrorDesc="Unable to retract shovel. Shovel interference";
            } else if (err2==21) {
                ErrorRes="Revolver Motion Error";
                ErrorDesc="Revolver motion not completed";
            } else if (err2==22) {
                ErrorRes="Revolving not Allowed";
                ErrorDesc="";
            } else if (err2==23) {
                ErrorRes="GFX not Ready";
                ErrorDesc="External device not ready timeout";
            } else if (err2==24) {
                ErrorRes="Overdrive ExtendError";
                ErrorDesc="STR Overdrive did not extend upwards";
            } else if (err2==25) {
                ErrorRes="Left cars. Overshot";
                ErrorDesc="";
            } else if (err2==26) {
                ErrorRes="Right cars. Overshot";
                ErrorDesc="";
            }
            // The second hex digit is returned as a single character without conversion; for hex
            // 1303 it is "3".
            try { ErrorStep=err_code_hex.substring(1, 2);}catch (Exception e){}
            // Worked example: DM200 = 4867 yields "4867,3,3,Motion error,Motion timeout occurred.
            // Motion time exceeded 70s". err2 is printed in decimal. None of the fixed texts
            // contains a comma, so the five comma-separated positions stay in place.
            return val+","+err2+","+ErrorStep+","+ErrorRes+","+ErrorDesc;
        } catch (Exception E) {
            // A failure while reading the flag or DM200 answers "-1" instead of the five-field
            // form.
            logger.error("GetErrorStatus "+E.getMessage());
            return "-1";
        }
    }

    /**
     * Reverse of SwapIn, using STXSwapBack, with the same "1"/"-1" mapping.
     */
    public String  SwapOut() {
        try {
            if (!STXobj.STXSwapBack())
                return "-1";
            return "1";
        } catch (STXException E) {
            logger.error("SwapOut "+E.getMessage()+" "+E.getErrorCode());
            return "-1";
        }
    }

    public boolean Deactivate(){
        // Cleared before disconnecting, so the device counts as uninitialized even when the
        // disconnect fails. The boolean result only says whether STXDisconnect completed without
        // throwing.
        isInitialized=false;
        try {
            STXobj.STXDisconnect();
            isInitialized=false;
            return true;
        } catch (STXException E) {
            logger.error("Deactivate "+E.getMessage()+" "+E.getErrorCode());
            isInitialized=false;
            return false;
        }
    }
    /**
     * Cassette and level go straight through; this class makes no range checks on them.
     */
    public int readPresence(int Cassette, int Level) {
        return STXobj.STXReadPresence(Cassette,Level);
    }
    
    public int LoadPlate(int Cassette, int Level) {
        return STXobj.STXLoadPlate(Cassette,Level);
    }    
    public int UnloadPlate(int Cassette, int Level) {
        return STXobj.STXUnloadPlate(Cassette,Level);
    }    

    /**
     * Declared after its first use, which Java allows for fields. It is assigned only in the
     * constructor and written to by the error paths.
     */
    private Logger logger;

    public String ServiceMovePlate(int SrcCassette, int SrcLevel , int TrgCassette, int TrgLevel) {
        // The checks run in this order, and the first one that fails decides the code: a device
        // that is both busy and uninitialized answers "-1". Codes: "-1" busy, "-3" not
        // initialized, "-ID;7" not ready, "-ID;8" error flag set.
        if (STXobj.STXIsOperationRunning())
            return "-1";
        if (!STXobj.STXIsInitialized())
            return "-3";
        if (!STXobj.STXReadReadyFlag())
            return "-"+ID+";7";
        if (STXobj.STXReadErrorFlag()) {
            return "-"+ID+";8";
        }
        // First step: pick from the source slot. A "-1" reply from STXobj becomes "-ID;3".
        String res=STXobj.STXServicePickPlate(SrcCassette, SrcLevel);
        if (res.equals("-1"))
            return "-"+ID+";3";

        // The same checks run again after the pick, to catch a device that became busy, unready or
        // flagged. If any of them fails, the method returns and the place step is never called.
        if (STXobj.STXIsOperationRunning())
            return "-1";
            if (!STXobj.STXIsInitialized()) 
                return "-3";
            if (!STXobj.STXReadReadyFlag())
                return "-"+ID+";7";
            if (STXobj.STXReadErrorFlag()) {
                return "-"+ID+";8";
            }
            // Second step: place at the target slot. A "-1" reply becomes "-ID;4"; any other reply
            // is returned as the result of the whole move.
            res=STXobj.STXServicePlacePlate(TrgCassette, TrgLevel);
            if (res.equals("-1"))
                return "-"+ID+";4";
            return res;
    }
    
    /**
     * Same precondition chain and codes as ServiceMovePlate; a "-1" from STXobj becomes "-ID;6".
     */
    public String ServiceGetPlate() {
        if (STXobj.STXIsOperationRunning())
            return "-1";
            if (!STXobj.STXIsInitialized()) 
                return "-3";
           if (!STXobj.STXReadReadyFlag())
                return "-"+ID+";7";
            if (STXobj.STXReadErrorFlag()) {
                return "-"+ID+";8";
            }
        String res=STXobj.STXServiceGetPlate();
        if (res.equals("-1"))
            return "-"+ID+";6";
        return res;
    }


    /**
     * A "-1" from STXServiceSetPlate becomes "-ID;5".
     */
    public String ServiceSetPlate() {
        if (STXobj.STXIsOperationRunning())
            return "-1";
            if (!STXobj.STXIsInitialized()) 
                return "-3";
            if (!STXobj.STXReadReadyFlag())
                return "-"+ID+";7";
            if (STXobj.STXReadErrorFlag()) {
                return "-"+ID+";8";
            }
        String res=STXobj.STXServiceSetPlate();
        if (res.equals("-1"))
            return "-"+ID+";5";
        return res;
    }


    /**
     * A failed load gives suffix 1. The single-step Service methods use suffixes 1 to 6 for load,
     * unload, pick, place, set and get, so the caller can tell which step failed; 7 and 8 come
     * from the checks.
     */
    public String ServiceLoadPlate(int Cassette, int Level) {
        if (STXobj.STXIsOperationRunning())
            return "-1";
            if (!STXobj.STXIsInitialized()) 
                return "-3";
            if (!STXobj.STXReadReadyFlag())
                return "-"+ID+";7";
            if (STXobj.STXReadErrorFlag()) {
                return "-"+ID+";8";
            }
        String res=STXobj.STXServiceLoadPlate(Cassette, Level);
        if (res.equals("-1"))
            return "-"+ID+";1";
        return res;
    }    
    /**
     * A failed unload gives suffix 2.
     */
    public String ServiceUnloadPlate(int Cassette, int Level) {
        if (STXobj.STXIsOperationRunning())
            return "-1";
            if (!STXobj.STXIsInitialized()) 
                return "-3";
            if (!STXobj.STXReadReadyFlag())
                return "-"+ID+";7";
            if (STXobj.STXReadErrorFlag()) {
                return "-"+ID+";8";
            }
        String res=STXobj.STXServiceUnloadPlate(Cassette, Level);
        if (res.equals("-1"))
            return "-"+ID+";2";
        return res;
    }
    /**
     * A failed pick gives suffix 3, the same code the first step of ServiceMovePlate returns.
     */
    public String ServicePickPlate(int Cassette, int Level) {
        if (STXobj.STXIsOperationRunning())
            return "-1";
            if (!STXobj.STXIsInitialized()) 
                return "-3";
            if (!STXobj.STXReadReadyFlag())
                return "-"+ID+";7";
            if (STXobj.STXReadErrorFlag()) {
                return "-"+ID+";8";
            }
        String res=STXobj.STXServicePickPlate(Cassette, Level);
        if (res.equals("-1"))
            return "-"+ID+";3";
        return res;
    }    
    /**
     * A failed place gives suffix 4, the same code the second step of ServiceMovePlate returns.
     */
    public String ServicePlacePlate(int Cassette, int Level) {
        if (STXobj.STXIsOperationRunning())
            return "-1";
            if (!STXobj.STXIsInitialized()) 
                return "-3";
            if (!STXobj.STXReadReadyFlag())
                return "-"+ID+";7";
            if (STXobj.STXReadErrorFlag()) {
                return "-"+ID+";8";
            }
        String res=STXobj.STXServicePlacePlate(Cassette, Level);
        if (res.equals("-1"))
            return "-"+ID+";4";
        return res;
    }    
    public String MovePlateFromPositionToPosition(int SrcCassette, int SrcLevel , int TrgCassette, int TrgLevel) {
        String reply="";
        return reply;
    }

    /**
     * Answers "1" whenever STXActivateShaker does not throw, and "-1" after logging when it does.
     */
    public String ActivateShaker(int idShaker, int ShakerSpeed) {
        try {
            STXobj.STXActivateShaker(idShaker, ShakerSpeed);
            return "1";
        } catch (STXException E) {
            logger.error("ActivateShaker "+E.getMessage()+" "+E.getErrorCode());
            return "-1";
        }
    }
    /**
     * Same "1"/"-1" pattern as ActivateShaker.
     */
    public String DeactivateShaker(int idShaker) {
        try {
            STXobj.STXDeactivateShaker(idShaker);
            return "1";
        } catch (STXException E) {
            logger.error("DeactivateShaker "+E.getMessage()+" "+E.getErrorCode());
            return "-1";
        }
    }
    /**
     * The speed comes back as decimal text; "-1" is returned after an STXException.
     */
    public String ReadSetShakerSpeed(int idShaker) {
        try {
            return String.valueOf(STXobj.STXReadShakerSpeed(idShaker));
        } catch (STXException E) {
            logger.error("ReadSetShakerSpeed "+E.getMessage()+" "+E.getErrorCode());
            return "-1";
        }
    }    
    /**
     * Same "1"/"-1" pattern as ActivateShaker.
     */
    public String SetShakerSpeed(int idShaker, int speed) {
        try {
            STXobj.STXSetShakerSpeed(idShaker, speed);
            return "1";
        } catch (STXException E) {
            logger.error("SetShakerSpeed "+E.getMessage()+" "+E.getErrorCode());
            return "-1";
        }
    }
    /**
     * Passes STXobj's text through unchanged, or "-1" after an STXException.
     */
    public String isShakerOn(int idShaker) {
        try {
            return STXobj.isShakerOn(idShaker);
        } catch (STXException E) {
            logger.error("SetShakerSpeed "+E.getMessage()+" "+E.getErrorCode());
            return "-1";
        }
    }
    /**
     * Catches any Exception and answers "-1" without logging it.
     */
    public String setShakerOn(int idShaker, boolean isOn) {
        try {
            STXobj.setShakerOn(idShaker,isOn);
            return "1";
        } catch (Exception e) {
            return "-1";
        }
    }


    /**
     * On failure this answers four semicolon-separated zeros, one per climate value.
     */
    public String ReadActualClimate() {
        try {
            return STXobj.STXReadActualClimate();
        } catch (STXException E) {
            logger.error("ReadActualClimate "+E.getMessage()+" "+E.getErrorCode());
            return "0;0;0;0";
        }
    }
    /**
     * Same fallback as ReadActualClimate, for the setpoints.
     */
    public String ReadSetClimate() {
        try {
            return STXobj.STXReadSetClimate();
        } catch (STXException E) {
            logger.error("ReadSetClimate "+E.getMessage()+" "+E.getErrorCode());
            return "0;0;0;0";
        }
    }
    
    /**
     * Writes temperature, humidity, CO2 and N2 one after another. An exception stops the sequence,
     * so earlier writes stay in effect and later ones are skipped: a failed humidity write leaves
     * CO2 and N2 unwritten. Nothing is returned either way.
     */
    public void WriteSetClimate(float temp, float humid, float co2, float n2) {
        try {
                STXobj.STXWriteSetTemperature(temp);
                STXobj.STXWriteSetHumidity(humid);
                STXobj.STXWriteSetCO2(co2);
                STXobj.STXWriteSetN2(n2);
        } catch (STXException E) {
            logger.error("WriteSetClimate"+E.getMessage()+" "+E.getErrorCode());
        }
    }
    /**
     * Any exception, runtime ones included, is logged and not rethrown; while STXobj is null
     * nothing happens.
     */
    public void setXferTurnOutSensor(int xferTurnOutSensor){
        try {
            if (STXobj!=null)
                STXobj.setXferTurnOutSensor(xferTurnOutSensor);
            } catch (Exception E) {
                logger.error("SetXferTurnOutSensor, Error: "+E.getMessage());
            }
        }

        /**
         * @param xferTurnOutValue the xferTurnOutValue to set
         */
        public void setXferTurnOutValue(int xferTurnOutValue) {
            // Same null guard and log-and-continue handling as setXferTurnOutSensor.
            try {
                if (STXobj!=null)
                    STXobj.setXferTurnOutValue(xferTurnOutValue);
            } catch (Exception E) {
                logger.error("SetXferTurnOutValue, Error: "+E.getMessage());
            }
        }
        /**
         * @param xferTurnInSensor to set
         */
        public void setXferTurnInSensor(int xferTurnInSensor) {
            // Same null guard and log-and-continue handling as setXferTurnOutSensor.
            try {
                if (STXobj!=null)
                    STXobj.setXferTurnInSensor(xferTurnInSensor);
            } catch (Exception E) {
                logger.error("SetXferTurnInSensor, Error: "+E.getMessage());
            }
        }

        /**
         * @param xferTurnInValue the xferTurnInValue to set
         */
        public void setXferTurnInValue(int xferTurnInValue) {
            // Same null guard and log-and-continue handling as setXferTurnOutSensor.
            try {
                if (STXobj!=null)
                    STXobj.setXferTurnInValue(xferTurnInValue);
            } catch (Exception E) {
                logger.error("SetXferTurnInValue, Error: "+E.getMessage());
            }
        }

        /**
         * Answers in three values: "1" flag set, "0" clear, "-1" when reading throws. The three
         * detector reads below follow the same mapping.
         */
        public String ReadUserDoorFlag() {
            try {
                if (!STXobj.STXReadUserDoorFlag())
                    return "0";
                return "1";
            } catch (Exception E) {
                logger.error("ReadUserDoorFlag "+E.getMessage());
                return "-1";
            }
        }
        /**
         * Same three-value mapping as ReadUserDoorFlag.
         */
        public String ReadShovelDetector() {
            try {
                if (!STXobj.STXReadShovelDetector())
                    return "0";
                return "1";
            } catch (Exception E) {
                logger.error("ReadShovelDetector "+E.getMessage());
                return "-1";
            }
        }
        /**
         * Same three-value mapping, for the first transfer station detector.
         */
        public String ReadXferStationDetector1() {
            try {
                if (!STXobj.STXReadTransferStationDetector())
                    return "0";
                return "1";
            } catch (Exception E) {
                logger.error("ReadXferStationDetector1 "+E.getMessage());
                return "-1";
            }
        }
        /**
         * Same three-value mapping, for the second transfer station detector.
         */
        public String ReadXferStationDetector2() {
            try {
                if (!STXobj.STXReadTransferStation2Detector())
                    return "0";
                return "1";
            } catch (Exception E) {
                logger.error("ReadXferStationDetector2 "+E.getMessage());
                return "-1";
            }
        }     


        /**
         * The boolean results of the beeper, soft reset and swap calls are passed through with no
         * exception handling here.
         */
        public boolean BeeperOn() {
            return STXobj.STXBeeperOn();
        }
        public boolean BeeperOff() {
            return STXobj.STXBeeperOff();
        }

        public boolean SoftReset() {
            return STXobj.STXSoftReset();
        }

        /**
         * The plain integer error code from STXobj; GetErrorStatus decodes the DM200 word instead.
         */
        public int ReadErrorCode() {
            return STXobj.STXReadErrorCode();
        }

        public boolean SwapInput() {
            return STXobj.STXSwapInput();
        }
        public boolean SwapOutput() {
            return STXobj.STXSwapOutput();
        }
        /**
         * Any exception gives "-1" after logging.
         */
        public String ReadSwapAtHome() {
            try {
                return STXobj.ReadSwapAtHome();
            } catch (Exception E) {
                logger.error("ReadSwapAtHome "+E.getMessage());
                return "-1";
            }
        }

        /**
         * Same "-1" fallback as ReadSwapAtHome.
         */
        public String setWaitBehindGate() {
            try {
                return  STXobj.setWaitBehindGate();
            } catch (Exception E) {
                logger.error("setWaitBehindGate "+E.getMessage());
                return "-1";
            }
        }

        /**
         * No local field backs this value; while STXobj is null the call is ignored.
         */
        public void setIsSwapStationInverted(boolean isSwapStationInverted) {
            if (STXobj != null) {
                STXobj.setIsSwapStationInverted(isSwapStationInverted);
            }
        }
        
        /**
         * The light value is passed through in both directions without checks.
         */
        public boolean writeLight(int val) {
            return STXobj.writeLight(val);
        }
        public int readLight() {
            return STXobj.readLight();
        }
        //GFX:        
        public int GTXSetToTransferStation() {
            // Uses integer codes rather than the Service strings: -1 busy, -2 not initialized, -3
            // not ready, -4 error flag, checked in that order. If all checks pass, STXobj's own
            // result is returned.
            if (STXobj.STXIsOperationRunning())
                return -1;
                if (!STXobj.STXIsInitialized()) 
                    return -2;
                if (!STXobj.STXReadReadyFlag())
                    return -3;
                if (STXobj.STXReadErrorFlag()) 
                    return -4;
                    return STXobj.GTXSetToTransferStation();
        }
        /**
         * Same checks and codes as GTXSetToTransferStation.
         */
        public int GTXGetFromTransferStation() {
            if (STXobj.STXIsOperationRunning())
                return -1;
                if (!STXobj.STXIsInitialized()) 
                    return -2;
                if (!STXobj.STXReadReadyFlag())
                    return -3;
                if (STXobj.STXReadErrorFlag()) 
                    return -4;
                    return STXobj.GTXGetFromTransferStation();
        }
        /**
         * Unlike the two transfer calls, setting and reading the destination run without the
         * precondition checks.
         */
        public int GTXSetDestination(int destination) {
                    return STXobj.GTXSetDestination(destination);
        }
        public int GTXGetDestination() {
                    return STXobj.GTXGetDestination();
        }
        /**
         * The three delay setters forward only while STXobj is set and keep no local copy.
         */
        public void setDelayBeforeWaitReady(Integer delayBeforeWaitReady) {
            if (STXobj != null) {
                STXobj.setDelayBeforeWaitReady(delayBeforeWaitReady);
            }
        }
        public void setDelayWaitReady(Integer delayWaitReady) {
            if (STXobj != null) {
                STXobj.setDelayWaitReady(delayWaitReady);
            }
        }
        public void setDelayReadPort(Integer delayReadPort) {
            if (STXobj != null) {
                STXobj.setDelayReadPort(delayReadPort);
            }
        }

        /**
         * Falls back to "00000" when STXobj is null.
         */
        public String getSerialNumber() {
            if (STXobj != null) {
                return STXobj.getSTXSrialNbr();
            }
            return "00000";    
        }
        public String getFirmwareVersion() {
            if (STXobj != null) {
                // The firmware version is turned into text with String.valueOf; the fallback is
                // the same "00000" as the serial number.
                return String.valueOf(STXobj.getFwVersion());
            }
            return "00000";    
        }
        
        public String setReadBcrMode(boolean value) {
            if (STXobj != null) {
                // "-2" marks a null STXobj; otherwise STXobj's result is returned as text.
                return String.valueOf(STXobj.setReadBcrMode(value));
            }
            return "-2";                
        }
        
        /**
         * An STXException becomes the literal text "Error" without logging, whereas ReadBarcode
         * logs and returns an empty string.
         */
        public String ReadBcr(int cassette, int level) {
            try {
                return STXobj.ReadBcr(cassette, level);
            } catch (STXException e) {
                return "Error";
            }
        }
}
