/*
 * Holds the state that device commands share: ids, scheduling flags, priority and sequence, a
 * five-slot device id array and a volatile STATUS. Subclasses such as LoadPlate and Initialize set
 * Waiting in their constructor. Their Run sets Run and starts a thread that makes one STXDevice
 * call, stores its reply and sets Done, so callers learn of completion by polling getStatus. The
 * base Run does nothing. Status writes go through a synchronized setter, and so do reading and
 * resetting the device array.
 */
package com.galmefen.commands;

import com.galmefen.scheduler.OperationsLine;
import com.galmefen.status.STATUS;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Command {
    
    private int Id=0;   
    private int JobID=0;
    private int UserId=0;
    private boolean IsError=false;
    private boolean IsToDelete=false;
    private boolean IsStepRun=false;
    private boolean IsStepDone=false;  
    private boolean WaitForNexStep=false;
    private boolean IsStop=false;
    private boolean IsStopped=false;
    private boolean IsPending=false;
    /**
     * Only stored and returned by this class; nothing here calls into it.
     */
    private OperationsLine operationsLine=null;
    private String CurrentStatus;
    private int Priority=0;
    private int Sequence=0;
    public int getJobID(){return JobID;}
    public void setJobID(int JobID){this.JobID=JobID;}
    public boolean getWaitForNexStep(){return WaitForNexStep;}
    public void setWaitForNexStep(boolean WaitForNexStep){this.WaitForNexStep=WaitForNexStep;}
    public OperationsLine getOperationsLine(){return operationsLine;}
    public void setOperationsLine(OperationsLine operationsLine){this.operationsLine=operationsLine;}
    
    private Date TimeSubmited=null; 
    private String Title="";
    /**
     * Five slots, each "" when free. addDevice fills the first free slot, and a sixth id is
     * dropped because its loop finds no empty slot.
     */
    private String [] Devices=new String[5];
    /**
     * Volatile, so a status written by a command's worker thread is seen without locking by a
     * thread that polls getStatus.
     */
    private volatile STATUS Status;
    
    /**
     * Raw lists created empty in the constructor. setSteps can replace Steps with null, but
     * setProperties cannot do that to Properties.
     */
    private List Steps;
    private List Properties;
    
    

    public STATUS getStatus() {return Status;}
    public synchronized void setStatus(STATUS Status) {this.Status = Status;}

    /**
     * Fills every device slot with "" so that addDevice's isEmpty test never meets a null and all
     * five slots start free.
     */
    public Command(){Steps=new ArrayList();
                     Properties=new ArrayList();
                      for (int i=0;i<Devices.length;i++)
                          Devices[i]="";
                      CurrentStatus="";
                     }
    /** Started by OperationsLine; each command overrides it to run its work on its own thread. */
    public void Run(){}
    public boolean getIsStepDone(){return IsStepDone;}
    public void setIsStepDone( boolean IsStepDone){this.IsStepDone=IsStepDone;}
    
    public String getCurrentStatus(){return CurrentStatus;}
    public void setCurrentStatus(String CurrentStatus){this.CurrentStatus=CurrentStatus;}
    
    public boolean getIsStop(){ return IsStop;}
    public int getUserId(){ return UserId;}
    public void setUserId(int UserId){this.UserId=UserId;}      
    public void setIsStop(boolean IsStop){this.IsStop=IsStop;}
    public boolean getIsStopped(){ return IsStopped;}
    public void setIsStopped(boolean IsStopped){this.IsStopped=IsStopped;}
    
    public int getPriority(){ return Priority;}
    public void setPriority(int Priority){this.Priority=Priority;}
    
    public int getSequence(){return Sequence;}
    public void setSequence(int Sequence){this.Sequence=Sequence;}
    
    public void setIsError(boolean value){IsError=value;}
    public void setId(int value){Id=value;}
    public void setTimeSubmited(Date value){TimeSubmited=value;}
    public void setIsToDeleted(boolean value){IsToDelete=value;}
    public void setTitle(String value){Title=value;}
    /**
     * Writes the first empty slot, so each call adds another id.
     */
    public void addDevice(String DevId){for (int i=0;i<Devices.length;i++) if (Devices[i].isEmpty()) {Devices[i]=DevId; return;}}
    
    
    public boolean getIsError(){return IsError;}
    public int getId(){return Id;}
    public Date getTimeSubmited(){return TimeSubmited;}
    public boolean getIsToDelete(){return IsToDelete;}
    public boolean getIsPending(){return IsPending;}
    /**
     * Also prints the id to standard output on every call, whether the flag is set to true or
     * false.
     */
    public void setIsPending(boolean IsPending){this.IsPending=IsPending;
        System.out.println("Set to Pending "+Id);}
    public String getTitle(){ return Title;}
    /**
     * Returns the array itself, so a caller's writes change this command's slots; the lock covers
     * only taking the reference.
     */
    public synchronized String [] getDevices(){ return Devices;}
    public boolean isIsToDelete() {
        return IsToDelete;
    }
    
    public void setIsToDelete(boolean IsToDelete) {
        this.IsToDelete = IsToDelete;
    }
    
    /**
     * Resets all five slots to "", which leaves room for five new addDevice calls.
     */
    public synchronized void cleanDevicesList()
    {
     for (int i=0;i<Devices.length;i++)
                          Devices[i]="";
    }
    
    public boolean isIsStepRun() {
        return IsStepRun;
    }
    
    public void setIsStepRun(boolean IsStepRun) {
        this.IsStepRun = IsStepRun;
    }
    
    public List getSteps() {
        return Steps;
    }
    
    public void setSteps(List Steps) {
        this.Steps = Steps;
    }
    
    public List getProperties() {
        return Properties;
    }
    
    /**
     * A null argument is ignored, so getProperties never returns null.
     */
    public void setProperties(List Properties) {
        if (Properties!=null) this.Properties = Properties;
    }
    
    
    
}
