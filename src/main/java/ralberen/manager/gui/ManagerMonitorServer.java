/*
 * Opens a server socket on port 8000 in its constructor, blocks until a single client connects and
 * hands that connection to a RequestHandler on a five-thread pool. Only one accept is made.
 * Failure to create the socket or to accept exits the process.
 */
package ralberen.manager.gui;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ServerSocketFactory;

public class ManagerMonitorServer{
	
	private static final int PORT_NUM = 8000;
	private ServerSocket serverSocket = null;
	private ManagerMonitorModel model;
	private ExecutorService tp = Executors.newFixedThreadPool(5);
	private Socket socket = null;
    
	public ManagerMonitorServer(ManagerMonitorModel m) {
		this.model = m;
		
		ServerSocketFactory serverSocketFactory = ServerSocketFactory.getDefault();
		
		try {
			serverSocket = serverSocketFactory.createServerSocket(PORT_NUM);
			System.out.printf("ManagerMonitorServer running on port: %s%n", PORT_NUM);
			socket = serverSocket.accept();
		    tp.submit(new RequestHandler(socket, model));
		} catch (IOException ignored) {
			System.err.println("Unable to create server");
			System.exit(-1);
		}
	}
}
