package ralberen.map.controller;

import ralberen.manager.AutonomicManagerAttributeController;

/**
 * The worker name and descriptor path identify which component is deployed when a new worker is
 * added.
 */
public interface WorkerNameController extends AutonomicManagerAttributeController {
    /**
     * Sets the name of component which to be deployed when a new worker is
     * required.
     * 
     */
     void setWorkerName(String name);
    
     /**
     * Gets the name of component which will be deployed when a new worker is
     * required.
     * 
     */
     String getWorkerName();

     void setDescriptorFilePath(String path);
    
     String getDescriptorFilePath();

}
