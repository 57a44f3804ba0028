/*
 * Contract for a serial front end with a main port and a separate barcode-reader port, each
 * opened, read with commands and closed, plus reader turn-off and logging settings.
 */
package com.galmefen.serial;

import com.galmefen.utils.STXException;

public interface ISerialPort
{
    public void OpenPort(String PortName) throws STXException ;
    public String ReadBackString(String Command) throws STXException ;
    public void ClosePort() throws STXException ;

    public void OpenBCPort(String PortName, int bcrBaudrate) throws STXException ;
    public String ReadBCBackString(String Command) throws STXException;
    public void BCRClean() throws STXException ;
    public void CloseBCPort() throws STXException ;
    public void turnOff();
    public void setDateTimeFormat(String dateFormat);
    public void setLowLevelLogPath(String LowLevelLogFolder);
}
