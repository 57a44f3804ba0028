/*
 * Runs a queue of Command objects on a background thread. AddCommand appends to a synchronized
 * list, and RunScheduler sets the run flag and starts a thread that loops forever in
 * doOperationList. That loop polls every 500 ms and skips passes while isRun is false. Each pass
 * removes at most one command flagged for deletion, then examines the head and, in parallel mode,
 * the second entry: waiting commands are started, while stopped and done commands are flagged so a
 * later pass removes them. When the list is empty, or holds one command whose priority is 0, the
 * pass calls CheckForNewTask.
 */
package com.galmefen.scheduler;

import com.galmefen.commands.Command;
import com.galmefen.hardware.STXSystem;
import com.galmefen.status.STATUS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OperationsLine
{
	/**
	 * The constructor overwrites this field, so getInstance returns the most recently constructed
	 * line.
	 */
	private static OperationsLine instance;
	
	private List OperationList = null;
	/**
	 * Static, so every constructor call replaces it for all instances.
	 */
	private static STXSystem sys = null;
	
	/**
	 * Pausing through this flag keeps the thread alive: the loop still sleeps on each poll but
	 * does no work.
	 */
	private boolean isRun;
	private Thread sts = null;
	/**
	 * When true, the command at index 1 may run alongside the head.
	 */
	private boolean IsParallel = true;
	
	private static Logger log = LogManager.getLogger(OperationsLine.class);
	
	public static OperationsLine getInstance()
	{
		if (instance == null)
		{
			// This path is only taken when no line has been constructed yet; it passes the static
			// system and logger, and the system may still be null.
			instance = new OperationsLine(sys, log);
		}
		return instance;
	}
	
	public OperationsLine(STXSystem sys, Logger log)
	{
		System.out.println(" ----- Create Scheduler");
		log.info("Create Scheduler");
		
		// A synchronized list lets other threads call AddCommand while the scheduler thread reads
		// the queue.
		this.OperationList = Collections.synchronizedList(new ArrayList());
		
		this.sys = sys;
		this.log = log;
		instance = this;
	}
	
	public void RunScheduler()
	{
		System.out.println(" ----- Set RUN Scheduler");
		log.info("RUN Scheduler");
		
		this.isRun = true;
		// The thread runs doOperationList, which never returns.
		this.sts = new Thread(new StartThrOperationList(this));
		this.sts.start();
	}
	
	public boolean getisIsRun() {
		return this.isRun;
	}
	
	public void setIsRun(boolean isRun) {
		if (isRun)
		{
			System.out.println(" ----- Set RUN Operation");
			log.info("Set RUN Scheduler");
		}
		else
		{
			System.out.println(" ----- Set STOP Operation");
			log.info("Set Stop Scheduler");
		}
		this.isRun = isRun;
	}

	public void AddCommand(Object CMD)
	{
		// Elements must be Command instances: both loops in doOperationList cast them, and a
		// failed cast ends the pass in the outer catch.
		OperationList.add(CMD);
	}
	
	public void doOperationList()
	{				
		System.out.println(" ----- RUN Operation");
		while (true)
		{
			try 
			{ 
				// Half-second poll interval, taken on every pass, including paused ones.
				Thread.sleep(500); 
			} 
			catch (Exception ex) {}
			
			if (!isRun) continue;
			
			try
			{
				if (OperationList.size() > 0)
				{
					//Delete commands
					for (int i=0; i<OperationList.size(); i++)
					{
						Command cmd = (Command) OperationList.get(i);
						try
						{
							if (cmd.getIsToDelete())
							{
								System.out.println("Delete " + cmd.getId() + " i=" + i);
								LogDeleteCommand(cmd, i);
								OperationList.remove(i);
								// Removal shifts later indexes, so only the first flagged command
								// goes in each pass; any others wait for the next pass.
								break;
							}	
						}	
						catch (Exception E1) {}
					}
					
					//Run the first command, and the second one in parallel mode
					for (int i=0; i<OperationList.size(); i++)
					{
						// Only index 0 is examined, plus index 1 in parallel mode; reaching any
						// later index ends the loop.
						if (i == 0 || (i == 1 && IsParallel))
						{
							try 
							{ 
								Thread.sleep(200); 
							} 
							catch (Exception ex) {}
							Command cmd = (Command) OperationList.get(i);
							// A stop request waits until the command reports that it has stopped,
							// then flags it for deletion.
							if (cmd.getIsStop()) 
							{
								if (cmd.getIsStopped()) 
								{
									cmd.setIsToDelete(true);
								}
							}
							else if (cmd.getStatus().equals(STATUS.Waiting))
							{
								// Only the classes named in this chain are run, matched by their
								// fully qualified names. A waiting command of any other class is
								// not run, but LogRunCommand still logs it.
								if (cmd.getClass().getName().equals("com.galmefen.commands.Initialize")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.QuickInitialize")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.LoadPlate")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.UnloadPlate")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.ReadBarcode")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.MovePlate")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.SwapIn")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.SwapOut")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.ManualAccess")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.Inventory")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.ReadBarcodeAtTransfer")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.GetCassette")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.SetCassette")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.SlideXfer")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.SlideXferBack")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.ContinueGateAccess")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.GTXGetFromTransfer")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.GTXSetToTransfer")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.ReadPresence")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								} 
								else if (cmd.getClass().getName().equals("com.galmefen.commands.ReadBcr")) 
								{
									log.info("Run " + cmd.getId() + " i=" + i);
									cmd.Run();
								}
								// Logged once per attempt, with the queue index passed as the
								// count.
								LogRunCommand(cmd, i);
								
							}
							else if (cmd.getStatus().equals(STATUS.Run))
							{
							}
							else if (cmd.getIsError()) break;
							else if (cmd.getStatus().equals(STATUS.Done))
							{
								// A finished command is flagged here and removed by the delete
								// loop on a later pass, and the break skips index 1 for this pass.
								// A command that is neither waiting nor running but reports an
								// error also ends the pass, and it is not flagged.
								System.out.println("Set to delete " + cmd.getId() + " i=" + i);
								cmd.setIsToDelete(true);
								break;
							}
						}
						else break;
					}
					
					//Run new commands, if it is possible
					if (OperationList.size() == 1 && IsParallel)
					{
						// New work is sought only when one command remains with priority 0,
						// passing its job id, or when the queue is empty, passing 0.
						if (CheckSystemForCommand())
						{
							if (((Command) OperationList.get(0)).getPriority() == 0 )
							{
								try 
								{ 
									Thread.sleep(250); 
								} 
								catch (Exception ex) {}
								CheckForNewTask(((Command) OperationList.get(0)).getJobID());
							}
						}
					}
				}
				else
				{
					if (CheckSystemForCommand())
					{
						try 
						{ 
							Thread.sleep(250); 
						} 
						catch (Exception ex) {}
						CheckForNewTask(0);
					}
				}
			}
			catch (Exception E)
			{
				// Any exception from a pass is printed and logged, and the loop carries on with
				// the next poll.
				System.out.println(E.getMessage());
				log.error("Scheduler: " + E.getMessage());
			}
		}
	}
	
	private boolean CheckSystemForCommand()
	{
		return true;
	}
	
	private void CheckForNewTask(int JobId)
	{
		
	}
	
    /**
     * Used as the Runnable of the thread started by RunScheduler; it simply hands control to
     * doOperationList.
     */
    private static class StartThrOperationList extends Thread
    {
    	private OperationsLine OperLine;
    	
    	public StartThrOperationList(OperationsLine OperLine)
    	{
    		this.OperLine = OperLine;
    	}
    	
    	public void run()
    	{
    		OperLine.doOperationList();
    	}
    }
    
	public List getOperationList()
    {
    	// Returns the synchronized list itself, so callers see and can change the live queue.
    	return this.OperationList;
    }
    
    private void LogRunCommand(Command cmd, int count)
	{
		// count is the command's queue index at the time of the run.
		log.info("Run " + cmd.getClass().getSimpleName() + ", Id=" + cmd.getId() + ", " + count);
	}
	
	private void LogDeleteCommand(Command cmd, int count)
	{
		// count is the index the command had when it was removed.
		log.info("Delete " + cmd.getClass().getSimpleName() + ", Id=" + cmd.getId() + ", " + count);
	}
}
