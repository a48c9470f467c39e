/*
 * Shows two side-by-side line charts, throughput with a threshold line and worker count, and
 * listens to the model. Each event appends one point to each dataset by copying its arrays into
 * new ones one element longer and handing them back through updateDataSet.
 */
package ralberen.manager.gui;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYDataset;

public class ManagerMonitorFrame extends JFrame implements
		ManagerMonitorListener {

	private static final String TITLE = "Behavioural Skeleton Monitor";
	private ManagerMonitorModel model;
	private RateXYDataset set;
	private WorkerXYDataset workers;
	private int currentWorkers = 1;

		
	JFreeChart jfreechart;
	
	boolean firstTime = true;
	boolean firstWorkerTime = true;
	private double thresold = 3.0;
		
	public ManagerMonitorFrame(String title, ManagerMonitorModel m, double thresold) {
		super(title);
		this.model = m;
		
		// Closing the window ends the whole process, including the watchdog timer.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// The threshold line is drawn from the constructor argument passed here.
		set = RateXYDataset.createDataSet(thresold);
        workers = WorkerXYDataset.createDataSet();
		// Both datasets already exist at this point, and update needs them if an event arrives
		// before the charts are built.
		model.addModelListener(this);
        jfreechart = createChart(set);
        JFreeChart chartW = createChartWorker(workers);
        ChartPanel chartPanel_grandeTaille = new ChartPanel(jfreechart);
        ChartPanel jpc2d_grandeTaille = new ChartPanel(chartW);
        
        JPanel panel = new JPanel();
        
        // Fixes each chart panel at 400x380 for minimum, preferred and maximum size so the
        // left-aligned flow layout keeps them side by side within the 1000x420 panel.
        final Dimension grandeTaille = new Dimension(400, 380);
		chartPanel_grandeTaille.setMaximumSize(grandeTaille);
		chartPanel_grandeTaille.setPreferredSize(grandeTaille);
		chartPanel_grandeTaille.setMinimumSize(grandeTaille);
		
		jpc2d_grandeTaille.setMaximumSize(grandeTaille);
		jpc2d_grandeTaille.setPreferredSize(grandeTaille);
		jpc2d_grandeTaille.setMinimumSize(grandeTaille);
		
		panel.setLocation(0, 0);
		panel.setLayout(new FlowLayout(FlowLayout.LEFT));
		panel.setPreferredSize(new Dimension(1000, 420));
		panel.add(chartPanel_grandeTaille);
		panel.add(jpc2d_grandeTaille);
		
		setContentPane(panel);
	}

	private static JFreeChart createChart(XYDataset xydataset) {
		return ChartFactory.createXYLineChart(
				"Throughput Monitor", "Time", "Throughput", xydataset,
				PlotOrientation.VERTICAL, true, true, false);
	}
	
	private static JFreeChart createChartWorker(XYDataset xydataset) {
		return ChartFactory.createXYLineChart(
				"Worker Monitor", "Time", "#Workers", xydataset,
				PlotOrientation.VERTICAL, true, true, false);
	}


	/**
	 * The rate dataset starts with a placeholder (0, 0); the first event rewrites its x in place.
	 * With the model's first event at time 0 and rate r, the series becomes (0, 0), (0, r).
	 */
	public void update(ManagerMonitorEvent ev) { // Notice a multiple-thread
													// issue here!
		// JFrame will run on AWT event dispatcher,
		// other events will be fired in different threads
		double rate = ev.getRate();
		// Widened from long to double because the dataset arrays hold doubles.
		double time = ev.getTime(); 
		System.out.println("Updating GUI with value " + rate);
		double[] xval = set.getXValues();
		
		if(firstTime){
			// Writes into the array the dataset returned, changing its stored point directly
			// rather than through updateDataSet.
			xval[0] = ev.getTime();
			firstTime = false;
		}

		double[] yval = set.getYValues();

		// Grows by one, for example x [0, 3] becomes [0, 3, t] after copying and assigning the new
		// time t.
		double[] xval_new = new double[xval.length + 1];
		double[] yval_new = new double[yval.length + 1];

		System.arraycopy(xval, 0, xval_new, 0, xval.length);
		System.arraycopy(yval, 0, yval_new, 0, yval.length);

		xval_new[xval.length] = time;
		yval_new[yval.length] = rate;

		set.updateDataSet(xval_new, yval_new);
	

		//Workers Data
		double[] worker_xval = workers.getXValues();
		
		if(firstWorkerTime){
			// Replaces the worker placeholder's wall-clock x with the event time; its y stays 1,
			// so the worker series starts at (first time, 1) regardless of the reported count.
			worker_xval[0] = ev.getTime();
			firstWorkerTime = false;
		}

		double[] worker_yval = workers.getYValues();

		double[] worker_xval_new = new double[worker_xval.length + 1];
		double[] worker_yval_new = new double[worker_yval.length + 1];

		System.arraycopy(worker_xval, 0, worker_xval_new, 0, worker_xval.length);
		System.arraycopy(worker_yval, 0, worker_yval_new, 0, worker_yval.length);
		
		// The model's first event has time 0, so it adds no worker point; later events with time 0
		// or no workers are also left off the worker chart.
		if((ev.getWorkers() > 0) && (ev.getTime() > 0)){
			worker_xval_new[worker_xval.length] = ev.getTime();
			worker_yval_new[worker_yval.length] = ev.getWorkers();

			workers.updateDataSet(worker_xval_new, worker_yval_new);
		}
		
		
		
	}
}
