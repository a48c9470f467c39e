/*
 * Command registered as REMOVE_EXECUTOR. Its execute asks the managed controller to run the
 * remove-worker operation for the worker name given at construction.
 */
package ralberen.manager.operation;

import ralberen.controller.AutonomicController;
import ralberen.manager.operations.ManagerCommand;
import ralberen.map.controller.operation.MapSubWorker;

import java.util.logging.Logger;

public class MapSubExecutorCommand implements ManagerCommand{
  private AutonomicController abc;
  
  private Logger logger = Logger.getLogger(MapSubExecutorCommand.class.getName());
  
  private String workerName = null;
  
  public MapSubExecutorCommand(AutonomicController managedAutonomicController, String wn) {
	  abc = managedAutonomicController;
	  this.workerName = wn;
  }
  
  public void execute() {
	  // Without a name the controller is never called; only a failure message is logged.
	  if (workerName!=null){
		  logger.info("Removing component worker named "+ workerName);
		  this.abc.execOperation(MapSubWorker.OPNAME, new Object[]{workerName});
	  }
	  else
		  logger.info("MapSubExecutorCommand failed!");
  }

  
  /**
   * Does nothing, so the worker to remove can only be set through the constructor.
   */
  public void setData(Object data){
  }
  
  public Object getData(){
	  return null;
  }
  
}
