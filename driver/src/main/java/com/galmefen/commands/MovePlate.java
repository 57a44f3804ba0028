/*
 * Moves a plate within one device, on a worker thread, by choosing a Service call from a source
 * position and a target position, each expected to be 1, 2 or 3. Run sets Run and starts a Thread
 * around StartMovePlate, which calls RunMovePlates. That method compares the two device ids, makes
 * at most one Service call, stores its string in reply and sets Done. Cassette and level arguments
 * come from whichever side is at position 2.
 */
package com.galmefen.commands;

import com.galmefen.hardware.STXDevice;
import com.galmefen.status.STATUS;

import org.apache.logging.log4j.Logger;

public class MovePlate extends Command{
    private Thread THRMovePlates=null;
    private STXDevice SrcDevice;
    private int SrcPos;
    private int SrcCassette;
    private int SrcLevel;
    private STXDevice TrgDevice;
    private int TrgPos;
    private int TrgCassette;
    private int TrgLevel;
    private Logger log;
   
    private String reply="";
    public String getReply(){return reply;}
    /**
     * Stores both ends as given and checks nothing, so a bad position shows up only as an empty
     * reply.
     */
    public MovePlate(STXDevice SourceDevice,int SourcePosition,int SourceCassette,int SourceLevel,
                                                               STXDevice TargetDevice,int TargetPosition,int TargetCassette,int TargetLevel,
                                                               Logger log) {  
        this.SrcDevice=SourceDevice;
        this.SrcPos=SourcePosition;
        this.SrcCassette=SourceCassette;
        this.SrcLevel=SourceLevel;                                                                
        this.TrgDevice=TargetDevice;
        this.TrgPos=TargetPosition;
        this.TrgCassette=TargetCassette;
        this.TrgLevel=TargetLevel;
        this.log=log;
        setStatus(STATUS.Waiting);
        log.info("MovePlate Waiting");
    }
   
    public void Run()
    {
        setStatus(STATUS.Run);
        THRMovePlates=new Thread ( new StartMovePlate  (MovePlate.this));
        THRMovePlates.start();
        log.info("MovePlate Run");
    }
   
    public void RunMovePlates()
    {
        
        // Only same-device moves are handled. If the ids differ, no call is made, reply stays
        // empty and the status still becomes Done.
        if (SrcDevice.getID().equals(TrgDevice.getID())) 
        {
                    // Source 1: target 1 needs no device call and reports "1", target 2 loads to
                    // the target cassette and level, and target 3 calls ServiceGetPlate with no
                    // arguments.
                    if (SrcPos==1){
                                         switch (TrgPos)
                                            {         case 1:
                                                              reply="1";
                                                              break;
                                                      case 2:reply= SrcDevice.ServiceLoadPlate(TrgCassette,TrgLevel);
                                                              break;
                                                      case 3:reply=SrcDevice.ServiceGetPlate();
                                                              break;
                                            }
                              }
                              else if (SrcPos==2){
                                                       // Source 2 works from the source cassette and level:
                                                       // target 1 unloads and target 3 picks. Target 2
                                                       // moves, for example SrcCassette 1, SrcLevel 4 to
                                                       // TrgCassette 2, TrgLevel 7 gives
                                                       // ServiceMovePlate(1,4,2,7).
                                                       switch (TrgPos)
                                                         {
                                                               case 1:
                                                                     reply=SrcDevice.ServiceUnloadPlate(SrcCassette,SrcLevel);
                                                                     break;
                                                               case 2:
                                                                     reply= SrcDevice.ServiceMovePlate(SrcCassette,SrcLevel,TrgCassette,TrgLevel);
                                                                     break;
                                                               case 3:
                                                                     reply= SrcDevice.ServicePickPlate(SrcCassette,SrcLevel); 
                                                                     break;
                                                               }
                                                 }
                                                 else if (SrcPos==3){
                                                                       // Source 3: target 1 calls ServiceSetPlate, target 2
                                                                       // places at the target cassette and level, and
                                                                       // target 3 reports "1" without a device call.
                                                                       switch (TrgPos)
                                                                       {
                                                                         case 1:reply=SrcDevice.ServiceSetPlate();
                                                                              break;
                                                                         case 2:reply= SrcDevice.ServicePlacePlate(TrgCassette,TrgLevel);
                                                                              break;
                                                                         case 3: reply= "1";
                                                                              break;
                                                                       }
                                                             }
        }
    // Reached for every combination, including a position outside 1 to 3, where no case matches
    // and reply keeps its empty initial value.
    setStatus(STATUS.Done);
    log.info("MovePlate Done");
    }
    /**
     * Holds the command so this static class can call RunMovePlates; it is used only as another
     * Thread's Runnable.
     */
    private static class StartMovePlate extends Thread
    {
        private MovePlate moveplate;
        public StartMovePlate(MovePlate moveplate)
        {this.moveplate=moveplate;}
                                                    
        public void run(){
                           moveplate.RunMovePlates();
                         }
    }
   
}
