/*
 * Feeds the monitor model with the manager's monitoring records in two ways and checks what
 * reaches its listeners. ManagerMonitorFile parses a log built in memory the way the JDK
 * SimpleFormatter writes it. ManagerMonitorServer reads bare records sent over a TCP socket on
 * port 8000. Each record carries a method, time, rate and worker count, and assertEvent checks all
 * four.
 */
package ralberen.manager.gui;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManagerMonitorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void assertEvent(ManagerMonitorEvent ev, long time, double rate, int workers) {
        assertEquals(time, ev.getTime());
        assertEquals(rate, ev.getRate(), 0.0);
        assertEquals(workers, ev.getWorkers());
        assertEquals("getService", ev.getMethodName());
    }

    /** The manager's log: each record is a date line and an "INFO: #method:..." line. */
    @Test
    public void monitorFileFeedsModelListeners() throws Exception {
        ManagerMonitorModelImpl model = new ManagerMonitorModelImpl();
        final List<ManagerMonitorEvent> events = new ArrayList<ManagerMonitorEvent>();
        model.addModelListener(events::add);
        // A path in the temporary folder that is never created; parse is given the log as a stream
        // instead.
        ManagerMonitorFile monitor = new ManagerMonitorFile(model, tmp.getRoot() + "/absent.log");

        StringBuilder log = new StringBuilder();
        SimpleFormatter formatter = new SimpleFormatter();
        for (int i = 0; i < 3; i++) {
            // The times are 100000, 106000 and 112000 ms, with rates 30, 20 and 10 and workers 2,
            // 3 and 4.
            LogRecord r = new LogRecord(Level.INFO, "#method:getService#time:" + (100000 + 6000 * i)
                    + "#rate:" + (30.0 - 10 * i) + "#workers:" + (2 + i));
            // SimpleFormatter writes the source class and method on the date line, so the log
            // looks like the manager's own.
            r.setSourceClassName("ralberen.manager.map.impl.MapAutonomicManager");
            r.setSourceMethodName("setupQoS");
            log.append(formatter.format(r));
        }
        monitor.parse(new ByteArrayInputStream(log.toString().getBytes("US-ASCII")));

        // the first record sets the time origin
        assertEquals(3, events.size());
        // Times come out relative to the first record and in seconds: 106000 − 100000 = 6000 ms
        // gives 6, and 112000 − 100000 gives 12.
        assertEvent(events.get(0), 0, 30.0, 2);
        assertEvent(events.get(1), 6, 20.0, 3);
        assertEvent(events.get(2), 12, 10.0, 4);
    }

    @Test(timeout = 30000)
    public void monitorServerFeedsModelListeners() throws Exception {
        try {
            // Binding the port and closing it again checks that it is free; if it is not, the test
            // is skipped rather than failed.
            new ServerSocket(8000).close();
        } catch (IOException e) {
            Assume.assumeNoException("port 8000 busy", e);
        }
        final ManagerMonitorModelImpl model = new ManagerMonitorModelImpl();
        // A blocking queue, because the listeners are called on the server's thread; poll gives
        // null after 10 s, which makes assertEvent fail.
        final BlockingQueue<ManagerMonitorEvent> events = new LinkedBlockingQueue<ManagerMonitorEvent>();
        model.addModelListener(events::add);
        // Only the constructor is called, on a daemon thread, so if it goes on serving it neither
        // blocks the test nor keeps the JVM alive.
        Thread server = new Thread(() -> new ManagerMonitorServer(model));
        server.setDaemon(true);
        server.start();

        try (Socket socket = connect()) {
            OutputStream out = socket.getOutputStream();
            out.write(("#method:getService#time:6#rate:30.0#workers:2\n"
                    + "#method:getService#time:12#rate:20.0#workers:3\n").getBytes("US-ASCII"));
            out.flush();
            // Records sent over the socket keep their times as sent, with no shift of origin.
            assertEvent(events.poll(10, TimeUnit.SECONDS), 6, 30.0, 2);
            assertEvent(events.poll(10, TimeUnit.SECONDS), 12, 20.0, 3);
        }
    }

    private static Socket connect() throws Exception {
        // Up to 101 attempts 50 ms apart, about 5 s, since the server may not be listening yet;
        // the last ConnectException is rethrown.
        for (int i = 0; ; i++) {
            try {
                return new Socket("127.0.0.1", 8000);
            } catch (ConnectException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(50);
            }
        }
    }
}
