/*
 * Worker that keeps a piece of Integer tasks in mypiece, filled by getService or overwritten by
 * setStatus. searchMatch scans that piece for the value carried by the first task it receives.
 * provideStatus hands the piece back. The synchronized methods serialize service and search calls
 * on one instance. Ids come from a static counter, so they follow construction order within the
 * class.
 */
package ralberen.map.test.impl;

import ralberen.map.Task;
import ralberen.map.controller.operation.ReconfigSupport;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class ServerImpl implements ServerTestItf1, ReconfigSupport {

	private static int IDgenerator=0;
	private int myid;
	private Vector<Task> mypiece = new Vector<Task>();

	public ServerImpl() {
		myid=IDgenerator++;
	}


	/**
	 * Clears the piece first, so each call replaces the previous state. A non-primitive task
	 * carries a List of Tasks, as MapDispatch produces; a primitive one carries an Integer. Both
	 * paths return null.
	 */
	public synchronized Task getService(Task task)  {
		mypiece.clear();
		if (!task.isPrimitive()) {
			List partition = (List) task.getObject();
			for (int i=0;i<partition.size();i++) {
				Task tt = (Task) partition.get(i);
				mypiece.add(tt);
			}
			if (mypiece.size()!=0) System.out.print("[WORKER-"+myid+"] Receiving partition [" + mypiece.get(0).getObject()+"-"+mypiece.get(mypiece.size()-1).getObject()+"]\n");
			return null;
		} else {
			Integer itg = (Integer) task.getObject();
			int v = itg.intValue();
			mypiece.add(task);
			System.out.println("[WORKER-"+myid+"] Received PRIMITIVE entry: "+v);
			return null;
		}
	}
	

	/**
	 * Reads the first and last elements, so the piece must be non-empty; searchMatch calls it only
	 * after checking this.
	 */
	public void printPiece(int s) {
		System.out.print("[WORKER-"+myid+"] Search task "+s+" in partition ["+mypiece.get(0).getObject()+"-"+mypiece.get(mypiece.size()-1).getObject()+"]\n");
	}

	/**
	 * Only the first task of the list is used as the search value. The scan stops at the first
	 * equal entry and reports OK or KO tagged with this worker's id.
	 */
	public synchronized Task searchMatch(List<Task> tsl ) { 
		Task ts = tsl.get(0);
		int s = ((Integer) ts.getObject()).intValue();
		boolean found = false;
		if (mypiece.size()!=0) {
			int i=0;
			printPiece(s);
			do {
				int v = ((Integer)mypiece.get(i).getObject()).intValue();
				if (s==v) found=true;
				
				// busy work to simulate a costly comparison
				Random r = new Random();
		        // The % keeps the sign of nextInt, so iteration is a multiple of 100000 between
		        // -900000 and 900000; zero or negative values skip the loop. A zero divisor in the
		        // double % below yields NaN rather than throwing.
		        double iteration = 100000*((r.nextInt()) % 10);
		        double _sin=0;
		        double _ctg=0;
		        double max=0;
		        for (int j=0; j<iteration; j++) {
		            _sin=Math.sin(iteration % r.nextInt());
		            _ctg=Math.cosh(iteration % r.nextInt());
		            if (max<Math.max(_sin,_ctg)) max=Math.max(_sin,_ctg);
		        }
				i++;
			}
			while ((i<mypiece.size())&&(!found));
		} else {
			System.out.println("[WORKER-"+myid+"] void status!");
		}
		String res;
		if (found)
			res = "[WORKER-"+myid+"]-OK";
		else res = "[WORKER-"+myid+"]-KO";
		return new Task(res);
	}

	/**
	 * Replaces the piece with the elements of the given list, in order.
	 */
	public void setStatus(List<Task> tsl) {
		System.out.println("[WORKER-"+myid+"] updating the state from the controller....");
		mypiece.clear();
		for (int i=0;i<tsl.size();i++)
			mypiece.add(tsl.get(i));
	}

	/**
	 * Returns the Vector field itself, so the caller sees later changes to it.
	 */
	public List<Task> provideStatus() {
		System.out.println("[WORKER-"+myid+"] providing the state to the controller...");
		return mypiece;
	}

	/**
	 * Always returns null after applying the status.
	 */
	public String setStatusAndReply(List<Task> tsl) {
		this.setStatus(tsl);
		return null;
	}

}
