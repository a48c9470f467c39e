/*
 * Receives each sample the model accepts, on the model caller's thread.
 */
package ralberen.manager.gui;

public interface ManagerMonitorListener {
	
	public void update(ManagerMonitorEvent ev);
}
