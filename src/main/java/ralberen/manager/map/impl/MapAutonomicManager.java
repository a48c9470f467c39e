package ralberen.manager.map.impl;

import ralberen.manager.AbstractAutonomicManager;
import ralberen.manager.beans.CounterBean;
import ralberen.manager.beans.QoSEvent;
import ralberen.manager.beans.QoSItemBean;
import ralberen.manager.operation.MapAddExecutorCommand;
import ralberen.manager.operation.MapSubExecutorCommand;
import ralberen.manager.operations.ManagerCommand;
import ralberen.manager.operations.ManagerOperation;
import ralberen.manager.operations.ManagerSetupCommand;
import ralberen.manager.util.MyMonitorFormatter;
import ralberen.manager.util.RulesParser;
import ralberen.map.controller.WorkerNameController;
import ralberen.map.controller.operation.GetServiceTime;
import ralberen.map.controller.operation.MapMonitor;
import ralberen.map.controller.operation.MapNumWorkers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.objectweb.proactive.core.util.wrapper.DoubleWrapper;
import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

/**
 * This is the main class of the autonomic manager.
 * The Autonomic Manager is a generic manager used to define policy and mechanisms
 * to allow the user to tune autonomic component according to functional and extra-functional property.
 *
 */
public class MapAutonomicManager extends AbstractAutonomicManager implements WorkerNameController{



  private String WorkerName;
  
  private String contract;

  private HashMap<String,Double>  methodsToMonitor = new HashMap<String,Double>();

  private String contractFilePath;



  /**
   * Test hook for violations: only reports the call.
   */
  public GenericTypeWrapper<Object> raiseViolation( GenericTypeWrapper<Object> violationId){
    System.err.println("[MapAutonomicManager] raiseViolation");
    return null;
  }
  
  
  private String monitoringMethodName;

  private boolean update = false;

  private String managerFileLogger;

  
  private final Logger logger = Logger.getLogger(MapAutonomicManager.class.getName());;
  
  public String getWorkerName() {
	return WorkerName;
}

public void setWorkerName(String workerName) {
	WorkerName = workerName;
}
  private String DescriptorFilePath;

  /**
   * Component initialization part
   * In this part the manager define the methods that can be called to 
   * reconfigure a managed component. Manager and managed component are binded with the interface.
   * The reconfiguration operation available allows the manager to reconfigure
   * the component structure. 
   * Finalize the initialization up-calling to the super class
   */
  public void initAutonomicManager() {
    
	// WorkerName and DescriptorFilePath are handed to the commands below when this runs, so set
	// them first. Later setter calls do not reach the commands already registered.
	logger.info("AutonomicManager: initManager");
    //Adding ADD_EXECUTOR operation to the manager
	this.addAutomomicOperation(ManagerOperation.ADD_EXECUTOR, new MapAddExecutorCommand(managedAutonomicController, this.WorkerName, this.DescriptorFilePath));
    
    //Adding REMOVE_EXECUTOR operation to the manager
    this.addAutomomicOperation(ManagerOperation.REMOVE_EXECUTOR, new MapSubExecutorCommand(
            managedAutonomicController,this.WorkerName));
    
    //Adding SETUP operation to the manager
    this.addAutomomicOperation(ManagerOperation.SETUP, new ManagerSetupCommand(this));
    
    // attach a file handler to the monitoring logger
	try {
		// managerFileLogger comes from setLoggerFileName and must be set first. On IOException
		// only a warning is logged, and initialization continues without the monitoring file.
		Handler remoteHandler = new FileHandler(managerFileLogger);
		// The header columns match the tab-separated row that setupQoS writes to the MONITORING
		// logger.
		remoteHandler.setFormatter(new MyMonitorFormatter("# wall_clock_time time_from_start partition_size n_workers\n"));
		remote.addHandler(remoteHandler);
	} catch (IOException e) {
		logger.warning("Cannot set manager logger. Maybe ManagerMonitorServer is down!");
	}
    
    try {
		// If the lookup fails, myhost stays null and shows as "null" in log messages.
		this.myhost=InetAddress.getLocalHost().getHostName();
	} catch (UnknownHostException e) {
		e.printStackTrace();
	}
    
	logger.info("MapAutonomicManager initialized on "+this.myhost+"........");
    
	super.initAutonomicManager();
	
	// Start time for the time_from_start column. It is 0 until this line runs, so earlier rows
	// would show the raw wall clock.
	this.init=System.currentTimeMillis();
  }
  
  


 
  /**
   * add one method to monitor in the set of methods to monitor
   * @param data
   */
  public void addMethodToMonitor(String data){
    // A duplicate add is ignored and keeps the stored value. setPerformanceContractFile, in
    // contrast, resets it to 0.0.
    if(!this.methodsToMonitor.containsKey(data)){
      this.methodsToMonitor.put(data, 0.0);
    }
  }
  
  /**
   * Remove a method from the set of methods to monitor
   * @param data
   */
  public void removeMethodToMonitor(String data){
    this.methodsToMonitor.remove(data);
  }
  

  /**
   * The autonomic loop cycle is not configurable here; always 0.
   */
  public long getAutonomicLoopCycle() {
    return 0l;    
  }
  
  /**
   * Return the name of the manager log file
   */
  public String getLoggerFileName(){
    return this.managerFileLogger;
  }

  /**
   * Return the method name on which we want to collect monitoring information
   * @return the name of the method
   */
  public String getMonitoringMethodName() {
    return monitoringMethodName;
  }
  

  /**
   * Get the contract
   * @return the contract
   */
  public String getPerformanceContract() {
    return contract;
  }

  /**
   * Get the path of the contract file
   * @return the absolute path of the contract file
   */
  public String getPerformanceContractFile() {
    return this.contractFilePath;
  }
  

  private final Logger remote = Logger.getLogger("MONITORING");
  private String myhost = null;
  private long init = 0;
private Date mydate;

  /**
   * Send event for performance tuning or violated.
   * event is an instance of <code>QoSEvent</code>
   */
  public void sendEvent(GenericTypeWrapper<QoSEvent> ev) {
    //get the event to execute
    QoSEvent event = ev.getObject();
    ManagerOperation operation = event.getOperation();
    ManagerCommand cmd = this.lookupOperation(operation);
    // Only SETUP commands get the event data. The executor commands ignore setData anyway.
    if (operation == ManagerOperation.SETUP)
    	cmd.setData(event.getData());
    
    // A null here means no command is registered for the operation, so the event is only logged.
    if (cmd != null) {
      logger.info("Executing reconfiguration command");
      cmd.execute();
    } else 
      logger.info("Reconfiguration operation not allowed");
     
  }

  /**
   * Re-queries the managed controller on every call. Only the first call passes update=false to
   * addQoSItem.
   */
  protected void setupQoS() {

    
    // With no monitored methods, end stays 0 and no monitoring row is written, but the counter and
    // worker beans are still added.
    long end = 0;
    Set<String> ks = methodsToMonitor.keySet();
    
    this.numWorkersBean = this.createNumWorkersBean();
    for(String key:ks) {
      //Setup here the QoS information for a method
    	
    	logger.info("Setting QoS information for method " + key );
    	
    	// The key is only used for logging. The controller operations get no arguments, so every
    	// method receives the same values, and the bean fields keep the last key's beans.
    	this.partitionSizeBean = this.definePartitionSize(key);
    	this.serviceTimeBean = this.defineServiceTime(key);
    	
    	double value = this.partitionSizeBean.getValue();
    	
    	logger.info("#method:"+key+"#time:"+ System.currentTimeMillis()+"#rate:"+value+"#workers:"+this.numWorkersBean.getValue());
    	end = System.currentTimeMillis();
    	this.mydate=new Date();
    	// Row layout: wall clock, elapsed since init, partition size, worker count, tab-separated.
    	this.remote.info(mydate.getTime() + "\t" + (end-this.init) + "\t" + value + "\t" + this.numWorkersBean.getValue() + "\n");
    	
    	//Adding to the manager the new items to monitor for QoS
    	this.addQoSItem(partitionSizeBean,update);    
    	this.addQoSItem(serviceTimeBean,update);
    }
    this.addQoSItem(counterBean,update);
    this.addQoSItem(numWorkersBean,update);
    
    // Every later call adds its items with update=true.
    update = true;
    
  }


  QoSItemBean<Double> partitionSizeBean = null;
  QoSItemBean<Double> serviceTimeBean = null;
  QoSItemBean<Integer> numWorkersBean = null;


  /**
   * Counter starts at 0 and is added on every setupQoS call.
   */
  private QoSItemBean<Long> counterBean = new CounterBean(this,0l);
  
  private QoSItemBean<Integer> createNumWorkersBean(){
	  
	  GenericTypeWrapper<Object> obj = this.managedAutonomicController.execOperation(MapNumWorkers.OPNAME,new Object[] {});
      // The controller must return an Integer here, or the cast throws ClassCastException.
      Integer workers = (Integer) obj.getObject();
      
      QoSItemBean<Integer> bean = new NumWorkerBean(this, workers);
      return bean;
  }
  
  private QoSItemBean<Double> defineServiceTime(String key){
    //for the given method call an operation.
	  
   GenericTypeWrapper<Object> obj = this.managedAutonomicController.execOperation(GetServiceTime.OPNAME,new Object[] {} );
   // The result must be a DoubleWrapper, or the cast throws ClassCastException.
   DoubleWrapper ts = (DoubleWrapper) obj.getObject();
   
   QoSItemBean<Double> bean = new ServiceTimeBean(this, ts.doubleValue());
    return bean;
  }
  
  private QoSItemBean<Double> definePartitionSize(String key){
    //for the given method call a operation
	  
   GenericTypeWrapper<Object> obj = this.managedAutonomicController.execOperation(MapMonitor.OPNAME,new Object[] {} );
   DoubleWrapper size = (DoubleWrapper) obj.getObject();
   QoSItemBean<Double> bean = new PartitionSizeBean(this, size.doubleValue());
   
    return bean;
  }

  /**
   * Set the name of the method on which counting time passed.
   * @param name of the method.
   */
  public void setMonitoringMethodName(String name) {
    this.monitoringMethodName = name;
    
  }

  /**
   * Get a file as argument and read the contract from the file
   * @param fName file name
   */
  public void setPerformanceContractFile(String fName) {
    File f = new File(fName);
    if(f.exists()){
      // myhost is null if this runs before initAutonomicManager.
      logger.info("Reading contract from file " + fName+" on "+this.myhost);
      this.contractFilePath  = f.getAbsolutePath();
      RulesParser parser = new RulesParser();
      String parsedContract = parser.parse(f.getAbsolutePath());
      // A null or empty parse result commits nothing and adds no methods, but contractFilePath is
      // still updated.
      if(parsedContract != null && parsedContract.length() >0){
        ArrayList<String> methodNames = parser.getMethodsNames();
        for(String method:methodNames){
          // Quotes are stripped, so "\"compute\"" is stored as compute. put resets any existing
          // entry to 0.0.
          String tmp = method.replace("\"", "");
          this.methodsToMonitor.put(tmp, 0.0);
        }
        super.commitContract(parsedContract);
      }
    }else
      logger.info("Any QoS contract submitted "+f.getAbsolutePath());
  }

  /**
   * The value is ignored. getAutonomicLoopCycle always returns 0.
   */
  @Override
  public void setAutonomicLoopCycle(long loop) {    
    
  }

  @Override
  public void setLoggerFileName(String name) {
    this.managerFileLogger = name;    
  }
  
  public String getDescriptorFilePath() {
	return DescriptorFilePath;
}

public void setDescriptorFilePath(String descriptorFilePath) {
	DescriptorFilePath = descriptorFilePath;
}


}
