/*
 * Polls a file's modification time every 250 ms on a Swing timer and notifies observers whenever
 * it differs from the last value seen. Because lastModified starts at 0, the first tick after
 * start notifies as soon as the file exists.
 */
package ralberen.manager.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Observable;

import javax.swing.Timer;

public class DataFileWatchdog extends Observable implements ActionListener{
	Timer t = new Timer(250, this);
	long lastModified;
	String file;
	
	public DataFileWatchdog(String fileName){
		file = fileName;
		lastModified = 0L;
		t.start();
	}
	 public void actionPerformed(ActionEvent e) {
		 File f = new File(file);
		 long actualLastModified = f.lastModified();
		 // File.lastModified returns 0 for a missing file, so a file that disappears also triggers
		 // one notification.
		 if (lastModified != actualLastModified){
			 lastModified = actualLastModified;
			 setChanged();
			 notifyObservers();
		 }
	    }
}
