/*
 * Carries one monitoring sample (time, rate, worker count, method name) from the model to its
 * listeners.
 */
package ralberen.manager.gui;

import java.util.EventObject;

public class ManagerMonitorEvent extends EventObject{
	
	private long time;
	private double rate;
	private int workers;
	private String methodName;
	
	private static final long serialVersionUID = 7783522790999637252L;

	/**
	 * Leaves every sample field at its default: time 0, rate 0.0, workers 0, method name null.
	 */
	public ManagerMonitorEvent(Object source) {
		super(source);
	}
	
	/**
	 * Besides storing the sample, prints each field to standard output on every event built.
	 */
	public ManagerMonitorEvent(Object source, long time, double rate, int workers, String methodName){
		super(source);
		this.time = time;
		this.rate = rate;
		this.workers = workers;
		this.methodName = methodName;
		System.out.println("Event Monitor Manager with Rate = "+rate);
		System.out.println("Event Monitor Manager with Time = "+time);
		System.out.println("Event Monitor Manager with Method = "+methodName);
		System.out.println("Event Monitor Manager with Workers = "+workers);
	}
	

	public int getWorkers() {
		return workers;
	}
	public String getMethodName() {
		return methodName;
	}
	public double getRate(){
		return rate;
	}
	public long getTime(){
		return time;
	}
}
