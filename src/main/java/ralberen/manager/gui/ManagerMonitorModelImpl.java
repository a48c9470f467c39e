/*
 * Keeps throughput and worker samples in maps keyed by time and calls every registered listener
 * synchronously for each accepted sample. updateModel rebases times to whole seconds since its
 * first sample and ignores repeats; addValue stores times as given.
 */
package ralberen.manager.gui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public class ManagerMonitorModelImpl implements ManagerMonitorModel {

	/**
	 * Vector so adds and removes are individually synchronized; iteration in the notify loops is
	 * not.
	 */
	private Vector<ManagerMonitorListener> listener = new Vector<ManagerMonitorListener>();
	private HashMap<Long,Double> rateMap = new HashMap<Long, Double>();
    private HashMap<Long,Integer> workerMap = new HashMap<Long, Integer>();
	private Logger logger = Logger.getLogger("MonitorModel");
	/**
	 * Raw time of updateModel's first sample, used as the zero point for later samples.
	 */
	private long startTime = 0;
	/**
	 * Cleared only in updateModel, so addValue alone never clears it.
	 */
	private boolean firstTime = true;
    
	public void addModelListener(ManagerMonitorListener l) {
		System.out.println("AddListener");
		listener.add(l);
	}

	public void addValue(long time, double value, int workers, String methodName) {
		// While firstTime holds, each addValue call re-puts the (0, 0) rate entry before storing
		// its sample.
		if (firstTime) {
			rateMap.put(0L, 0D);
			
		}
		rateMap.put(time, value);
		workerMap.put(time,workers);
		
		logger.info("Time " + time + " Rate " + value + " Workers " + workers);
		ManagerMonitorEvent ev = new ManagerMonitorEvent(this,time,value,workers,methodName);
		for (ManagerMonitorListener l : listener)
			l.update(ev);
	}

	/**
	 * Leaves firstTime and startTime unchanged, so later samples are still measured from the
	 * original start.
	 */
	public void clear() {
		rateMap.clear();
        workerMap.clear();
	}

	public void removeModelListener(ManagerMonitorListener l) {
		listener.remove(l);
	}

	public void removeValue(long time) {
		rateMap.remove(time);
        workerMap.remove(time);
	}

	/**
	 * Rows follow HashMap iteration order, not time order, so callers must sort if they need a
	 * time axis.
	 */
	public double[][] getRateDataSet() {
		int size = rateMap.size();
		double[][] dataset = new double[size][2];
		Set<Long> set = rateMap.keySet();
		Iterator<Long> it = set.iterator();
		int i = 0;
		while (it.hasNext()) {
			Long l = it.next();
			dataset[i][0] = l;
			dataset[i][1] = rateMap.get(l);
            i++;
		}
        return dataset;
	}
    
    public double[][] getWorkerDataSet() {
        return null;
    }

	/**
	 * First call stores its sample at time 0. Later times become whole seconds since that start by
	 * integer division, for example startTime 5000 and time 7400 give key 2.
	 */
	public void updateModel(long time, double rate, int workers, String methodName) {
		ManagerMonitorEvent ev = null;
		if (firstTime) {
			startTime = time;
			rateMap.put(0L, rate);
            workerMap.put(0L, workers);
			logger.info("Time 0 Rate " + rate + " Workers " + workers);
			ev = new ManagerMonitorEvent(this,0L, rate, workers, methodName);
			firstTime = false;
			for (ManagerMonitorListener l : listener)
				l.update(ev);
		} else {
			long actual = (time - startTime) / 1000L;
			// A sample landing on an existing second is dropped with no event; a time 5800 against
			// a start of 5000 maps to 0 and is lost.
			if (!rateMap.containsKey(actual)) {
				rateMap.put(actual, rate);
                workerMap.put(actual,workers);
				logger.info("Time " + actual + " Rate " + rate + " Workers " + workers);
				ev = new ManagerMonitorEvent(this, actual, rate, workers, methodName);
				for (ManagerMonitorListener l : listener) {
					System.out.println("Sending event!");
					l.update(ev);
				}
			}

		}
	}
}
