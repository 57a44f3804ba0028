/*
 * Holds a system's identifier, its list of devices and the scheduler line attached to it; the
 * constructor starts with an empty device list, and AddDevice appends to it.
 */
package com.galmefen.hardware;

import com.galmefen.scheduler.OperationsLine;

import java.util.ArrayList;
import java.util.List;

public class STXSystem 
{
	private List<STXDevice> Devices;
	
	private String ID = "";
		
	private OperationsLine OL;
	
	public synchronized OperationsLine getOperationsLine() {
		return this.OL;
	}
	
	public void setOperationsLine(OperationsLine OL) {
		this.OL = OL;
	}
	
	public List<STXDevice> getDevices() {
		return this.Devices;
	}
	
	public void setDevices(List<STXDevice> Devices) {
		this.Devices = Devices;
	}
	
	public STXSystem(String ID)
	{
		this.ID = ID;
		this.Devices = new ArrayList<STXDevice>();
	}
	
	public void AddDevice(STXDevice Dev)
	{
		// Devices are kept in the order they are added, and adding the same device twice keeps
		// both entries.
		this.Devices.add(Dev);
	}
	
	public String getID() {
		return ID;
	}
	public void setID(String ID) {
		this.ID = ID;
	}
	
}
