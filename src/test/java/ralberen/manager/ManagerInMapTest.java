/*
 * Drives a real autonomic manager inside the map that MapSkeletonTest builds from ADL. start
 * builds and starts the test case for a given contract path and keeps the map, its manager and the
 * root interface; workers counts the map's sub-components less the manager. One test lets the
 * manager's own loop act, while the others stop that loop at once and run controlCycle by hand, so
 * each cycle happens at a known point. Every test ends with stopFc, which clears and interrupts
 * the loop thread so no cycle runs afterwards.
 */
package ralberen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ralberen.manager.beans.QoSEvent;
import ralberen.manager.operations.ManagerOperation;
import ralberen.map.MapSkeletonTest;
import ralberen.map.port.MulticastTestItf1;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;
import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.util.Fractal;
import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

/**
 * The autonomic manager started inside the map that Test builds from ADL.
 */
public class ManagerInMapTest {

    private Component map;

    private AbstractAutonomicManager manager;

    private MulticastTestItf1 root;

    private void start(String rulespath) throws Exception {
        Component testcase = MapSkeletonTest.newTestcase(rulespath);
        // The map is the test case's first sub-component.
        map = Fractal.getContentController(testcase).getFcSubComponents()[0];
        manager = MapSkeletonTest.manager(map);
        root = (MulticastTestItf1) testcase.getFcInterface("runTestItf-01");
    }

    private int workers() throws Exception {
        // The map's content holds the manager component beside the workers, hence minus one.
        return Fractal.getContentController(map).getFcSubComponents().length - 1;
    }

    @After
    public void stop() {
        manager.stopFc();
    }

    @Test
    public void managerAddsAWorkerByItselfWhilePartitionsAreTooLarge() throws Exception {
        start("src/main/resources/ralberen/manager/map/adl/rules.drl");
        root.getService(MapSkeletonTest.tasks(60));
        // The loop sleeps MANAGER_SLEEP_TIME before each cycle, so three periods leave room for a
        // measure and the reconfiguration; polling every 200 ms stops as soon as the count moves
        // off 2.
        long end = System.currentTimeMillis() + 3 * ralberen.manager.map.impl.Constants.MANAGER_SLEEP_TIME;
        while (workers() == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals(3, workers());
        // One result per worker, so three results show that the next round reached the new worker.
        assertEquals(3, root.getService(MapSkeletonTest.tasks(60)).size());
    }

    @Test
    public void contractAskingForFewerWorkersRemovesAllButOne() throws Exception {
        File contract = File.createTempFile("fewer", ".drl");
        FileWriter out = new FileWriter(contract);
        // The bracketed methodMonitor line names the method to monitor and is stripped before
        // compiling, as RulesParserTest checks; the rule asks for a removal whenever partitions
        // are non-empty and more than one worker is left.
        out.write("[methodMonitor = \"getService\"]\npackage test;\n"
                + "import ralberen.manager.map.impl.PartitionSizeBean;\n"
                + "import ralberen.manager.map.impl.NumWorkerBean;\n"
                + "import ralberen.manager.operations.ManagerOperation;\n"
                + "rule \"fewer\" when $p : PartitionSizeBean( value > 0 ) NumWorkerBean( value > 1 )\n"
                + "then $p.fireOperation(ManagerOperation.REMOVE_EXECUTOR); end\n");
        out.close();
        start(contract.getPath());
        manager.stopFc();
        root.getService(MapSkeletonTest.tasks(60));
        manager.controlCycle();
        // 60 tasks over 2 workers fire the rule once, which leaves 1 worker.
        assertEquals(1, workers());
        root.getService(MapSkeletonTest.tasks(60));
        manager.controlCycle();
        // With one worker, NumWorkerBean fails value > 1, so the second cycle removes nothing and
        // the survivor holds all 60 tasks.
        assertEquals(1, workers());
        assertEquals(MapSkeletonTest.range(0, 60), MapSkeletonTest.partitions(map).get(0));
    }

    @Test
    public void setupEventMakesTheNextCycleMonitorTheMethod() throws Exception {
        start("no-contract.drl");
        manager.stopFc();
        final List<String> logged = new ArrayList<String>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // The JDK keeps one logger per name, so this handler sees the manager's records; it is
        // removed in finally so it stops collecting after this test.
        Logger logger = Logger.getLogger(ralberen.manager.map.impl.MapAutonomicManager.class.getName());
        logger.addHandler(handler);
        try {
            root.getService(MapSkeletonTest.tasks(60));
            manager.controlCycle();
            assertFalse(logged.toString().contains("#method:"));
            // SETUP carries the method name as its data; the next cycle must log that method's
            // timing, and a rate of 30.0 from 60 tasks split over 2 workers.
            manager.sendEvent(new GenericTypeWrapper<QoSEvent>(new QoSEvent(ManagerOperation.SETUP, "getService")));
            manager.controlCycle();
            assertTrue(logged.toString(), logged.toString().contains("#method:getService#time:"));
            assertTrue(logged.toString(), logged.toString().contains("#rate:30.0#workers:2"));
        } finally {
            logger.removeHandler(handler);
        }
    }
}
