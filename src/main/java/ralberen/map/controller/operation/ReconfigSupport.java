package ralberen.map.controller.operation;

import ralberen.map.Task;

import java.util.List;

/*
 * responsible for
 * collecting and distributing the status of workers
 */

public interface ReconfigSupport {
	
	public static final String CONTROLLER_NAME = "dpworker-controller";
	
	void setStatus(List<Task> lo);
	String setStatusAndReply(List<Task> lo);
	/**
	 * Returns the tasks the worker holds. Both add and remove treat a null result as no tasks.
	 */
	List<Task> provideStatus();
}
