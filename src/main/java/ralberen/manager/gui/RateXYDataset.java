/*
 * Two-series dataset: series 0 holds measured throughput and series 1 a flat threshold line whose
 * x values copy series 0 and whose y values all equal the threshold. Each update rebuilds series 1
 * from the new throughput arrays.
 */
package ralberen.manager.gui;

import org.jfree.data.DomainOrder;
import org.jfree.data.xy.AbstractXYDataset;

public class RateXYDataset extends AbstractXYDataset{
	
	double[] xValues_;
	double[] yValues_;
	double[] xPerformance;
	double[] yPerformance;
	/**
	 * The constructor always overwrites this default.
	 */
	double defaultValue = 3;
	
	public RateXYDataset(double defaultContractRate) {
		super();	
		xValues_ = new double[1];
		yValues_ = new double[1];
		xValues_[0] = 0.0;
		yValues_[0] = 0.0; 
		defaultValue = defaultContractRate;
		// Before the first update the threshold series is the single point (threshold, threshold),
		// for example (3, 3).
		xPerformance = new double[1];
		yPerformance = new double[1];
		xPerformance[0] = defaultValue;
		yPerformance[0] = defaultValue;
	}

	public double[] getXValues() {
		return xValues_;
	}

	public double[] getYValues() {
		return yValues_;
	}

	/**
	 * For example x [0, 0, 1] with threshold 2.5 yields threshold x [0, 0, 1] and y [2.5, 2.5,
	 * 2.5]. The y array must be at least as long as x.
	 */
	public void updateDataSet(double[] xValues, double[] yValues) {
		xValues_ = xValues;
		yValues_ = yValues;	
		xPerformance = new double[xValues.length];
		yPerformance = new double[yValues.length];
		
		System.arraycopy(xValues_, 0, xPerformance, 0, xValues_.length);
		
		for(int i=0; i < xValues_.length; i++){
			yPerformance[i] = defaultValue; 
		}
        
		// Fires on the caller's thread, unlike the other datasets here, which post it to the Swing
		// event thread.
		fireDatasetChanged();
	}

	
	public DomainOrder getDomainOrder() {
		return DomainOrder.ASCENDING;
	}

	
	public double getXValue(int series, int item) {
		if(series == 0)
			return xValues_[item];
		else
			return xPerformance[item];
	}

	public double getYValue(int series, int item) {
		if(series == 0)
			return yValues_[item];
		else
			return yPerformance[item];
	}

	
	@Override
	public int getSeriesCount() {
		return 2;
	}

	
	@Override
	public Comparable getSeriesKey(int series) {
		if(series == 0)
			return "Throughtput";
		else
			return "Performance Contract Threasold";
	}

	
	@Override
	public Number getX(int series, int item) {
		return new Double(getXValue(series, item));
	}

	
	@Override
	public Number getY(int series, int item) {
		return new Double(getYValue(series, item));
	}

	
	/**
	 * Both series report the throughput x length, which the rebuild keeps equal to the threshold
	 * arrays.
	 */
	@Override
	public int getItemCount(int series) {
		return xValues_.length;
	}

	public static RateXYDataset createDataSet(double thresold) {
		return new RateXYDataset(thresold);
	}
}
