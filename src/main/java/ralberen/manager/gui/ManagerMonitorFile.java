/*
 * Rereads the whole monitor file each time the watchdog reports a change and sends each parsed
 * line to the model through updateModel. The constructor creates the watchdog for the same path
 * and subscribes to it, so reads run on the Swing timer thread.
 */
package ralberen.manager.gui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Observable;
import java.util.Observer;

public class ManagerMonitorFile implements Observer{

	private ManagerMonitorModel model;
	private String monitorFile;
	
	private long value = -1L;
	
	public ManagerMonitorFile(ManagerMonitorModel m, String monitorFile) {
		this.model = m;
		this.monitorFile = monitorFile;
		
		DataFileWatchdog dog = new DataFileWatchdog(monitorFile);
		dog.addObserver(this);
	}
	
	/**
	 * An I/O failure is printed and the change is skipped; the next modification triggers a fresh
	 * full read.
	 */
	public void update(Observable o, Object arg) {
		try (FileInputStream fin = new FileInputStream(new File(monitorFile))) {
			System.err.println("Reading file... " + monitorFile);
			parse(fin);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each line holds '#'-separated 'key:value' pairs, for example "time:1000#rate:2.5#workers:3"
	 * gives updateModel(1000, 2.5, 3, ""). Parsed values persist across lines, so a line missing a
	 * key reuses the previous line's value.
	 */
	public void parse(InputStream is) throws IOException{
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "US-ASCII"));
		String line = null;

		int workers = 0;
		long time = 0L;
		double rate = 0.0;
		String methodName = "";
		
		while ((line = br.readLine()) != null) {
			System.out.println(line);
			String[] values = line.split("#");
			for (String value : values) {
				String tmp[] = value.split(":");
				// Pairs whose text has no colon or more than one colon are skipped.
				if (tmp.length == 2) {
					if (tmp[0].trim().equals("method")) {
						methodName = tmp[1];
					}
					if (tmp[0].trim().equals("time")) {
						// Keys are trimmed but values are not, so "time: 1000" makes parseLong
						// throw NumberFormatException, which this method does not catch.
						time = Long.parseLong(tmp[1]);
					}
					if (tmp[0].trim().equals("rate")) {
						rate = Double.parseDouble(tmp[1]);
					}
					if (tmp[0].trim().equals("workers")) {
						workers = Integer.parseInt(tmp[1]);
					}
				}

			}
			// Lines before the first positive worker count are never sent; rereading the file
			// resends old lines, which the model drops by time.
			if (workers > 0) {
				// New value read from file.
				System.out.println("Rate " + rate);
				model.updateModel(time, rate, workers, methodName);
			}
		}

	}
}
