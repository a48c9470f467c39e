/*
 * Entry point that needs the monitor file path as first argument and takes an optional numeric
 * threshold as second, defaulting to 0.0, then shows the chart frame centred on screen.
 */
package ralberen.manager.gui;

import org.jfree.ui.RefineryUtilities;

public class ManagerMonitor {

	public static void main(String[] arg){
		if (arg.length < 1){		
			System.err.println("Monitor File path needed!");
			System.exit(-1);
		}
		String farmStatus = arg[0];
		double thresold = 0.0;
		ManagerMonitorModel model = new ManagerMonitorModelImpl();
		// The file reader starts its watchdog timer here, before the frame exists.
		new ManagerMonitorFile(model, farmStatus);
		
		if (arg.length == 2) {
			if(arg[1] != null){
				// A non-numeric second argument makes parseDouble throw, so the frame is never
				// shown.
				thresold = Double.parseDouble(arg[1]);
			}
		}
		
		ManagerMonitorFrame frame = new ManagerMonitorFrame("Behavioral Skeleton Manager",model, thresold);
		frame.pack();
		RefineryUtilities.centerFrameOnScreen(frame);
		frame.setVisible(true);
	}
}
