/*
 * Single-series dataset for worker counts, backed by parallel arrays that callers replace
 * wholesale. It starts with one point at the current wall-clock millisecond with value 1, which
 * the frame later moves to the first event's time.
 */
package ralberen.manager.gui;

import javax.swing.SwingUtilities;

import org.jfree.data.DomainOrder;
import org.jfree.data.xy.AbstractXYDataset;

public class WorkerXYDataset extends AbstractXYDataset {

	double[] xValues_;
	double[] yValues_;
	/**
	 * Nothing in this class assigns this after its initializer, so getStartTime returns 0.0.
	 */
	double startTime = 0.0;
	
	public WorkerXYDataset() {
		super();
		xValues_ = new double[1];
		yValues_ = new double[1];
		xValues_[0] = System.currentTimeMillis();
		yValues_[0] = 1;
	}
	
	public double[] getXValues() {
		return xValues_;
	}

	public double[] getYValues() {
		return yValues_;
	}
	
	public double getStartTime(){
		return startTime;
	}

	/**
	 * Stores the caller's arrays and defers the change notification to the Swing event thread.
	 */
	public void updateDataSet(double[] xValues, double[] yValues) {
		xValues_ = xValues;
		yValues_ = yValues;
		
        SwingUtilities.invokeLater(new Runnable () {
            public void run() {
                WorkerXYDataset.this.fireDatasetChanged();
            }
        });
        
	}

	@Override
	public DomainOrder getDomainOrder() {
		return DomainOrder.ASCENDING;
	}

	@Override
	public double getXValue(int series, int item) {
		return xValues_[item];
	}

	@Override
	public double getYValue(int series, int item) {
		return yValues_[item];
	}

	@Override
	public int getSeriesCount() {
		return 1;
	}

	@Override
	public Comparable getSeriesKey(int series) {
		return "Workers";
	}

	@Override
	public Number getX(int series, int item) {
		return new Double(getXValue(series, item));
	}

	@Override
	public Number getY(int series, int item) {
		return new Double(getYValue(series, item));
	}

	@Override
	public int getItemCount(int series) {
		// Count comes from the x array; the y array must be at least as long.
		return xValues_.length;
	}
	
	public static WorkerXYDataset createDataSet() {
		return new WorkerXYDataset();
	}

}
