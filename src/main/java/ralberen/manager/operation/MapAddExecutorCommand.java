/*
 * Command the map manager registers as ADD_EXECUTOR. Each execute asks the managed controller to
 * run its add-worker operation with the worker name and path fixed at construction.
 */
package ralberen.manager.operation;

import ralberen.controller.AutonomicController;
import ralberen.manager.operations.ManagerCommand;
import ralberen.map.controller.operation.MapAddWorker;

import java.util.logging.Logger;

public class MapAddExecutorCommand implements ManagerCommand {
    
  private AutonomicController abc;
  public static final String NAME_PREFIX = "slave-1";
  private String workerName;
  private Logger logger = Logger.getLogger(MapAddExecutorCommand.class.getName());
  String padPath  = null;
  
  public MapAddExecutorCommand(AutonomicController abc, String workerName, String padPath){
    this.abc = abc;
    this.workerName = workerName;
    this.padPath = padPath;
  }
  
  public void execute() {
    // The arguments go in the order worker name, then path.
    this.abc.execOperation(MapAddWorker.OPNAME,new Object[] {this.workerName,this.padPath});
    logger.info("Executing MapAddWorker: adding worker with name "+workerName);
  }

  
  /**
   * Ignores its argument, so event data cannot change what execute sends.
   */
  public void setData(Object data){
  }
  
  public Object getData(){
	  return null;   
  }
  
  
}
