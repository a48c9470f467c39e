/*
 * Reads lines from one socket until it closes, parses '#'-separated 'key:value' pairs and sends
 * each line that carries a positive worker count to the model's addValue.
 */
package ralberen.manager.gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;

public class RequestHandler implements Runnable {

	private Socket socket;
	private ManagerMonitorModel model;

	public RequestHandler(Socket socket, ManagerMonitorModel monitor) {
		this.socket = socket;
		this.model = monitor;
	}

	public void run() {
		// Closing the input stream at the end also closes the socket.
		try (InputStream is = socket.getInputStream()) {
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "US-ASCII"));
			String line = null;

			// These persist across lines, so a line that omits a key reuses the previous line's
			// value.
			int workers = 0;
			long time = 0L;
			double rate = 0.0;
			String methodName = "";
			
			
			while ((line = br.readLine()) != null) {
				System.out.println(line);
				String[] values = line.split("#");
				for (String value : values) {
					String tmp[] = value.split(":");
					if (tmp.length == 2) {
						if (tmp[0].trim().equals("method")) {
							methodName = tmp[1];
						}
						if (tmp[0].trim().equals("time")) {
							// Values are not trimmed, so a space after the colon makes parsing
							// throw an unchecked exception that ends this handler.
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
				if (workers > 0) {
					// New value read from the socket.
					System.out.println("Rate " + rate);
					// Holds the model's monitor for the whole addValue call, including listener
					// callbacks; the file reader calls updateModel without this lock.
					synchronized (model) {
						// Times go in raw, not rebased to seconds as updateModel does.
						model.addValue(time, rate, workers, methodName);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
