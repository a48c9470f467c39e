/*
 * Contract for the sample store: the file reader feeds it through updateModel, the socket handler
 * through addValue, and registered listeners receive each accepted sample.
 */
package ralberen.manager.gui;

public interface ManagerMonitorModel {

	public void addValue(long time,double value, int workers, String methodName);
	public void removeValue(long time);
	public double[][] getRateDataSet();
	public double[][] getWorkerDataSet();
	public void addModelListener(ManagerMonitorListener l);
	public void removeModelListener(ManagerMonitorListener l);
	public void clear();
	public void updateModel(long time,double value, int workers, String methodName);
}
