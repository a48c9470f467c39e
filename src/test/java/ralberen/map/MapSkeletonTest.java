/*
 * Exercises the map skeleton built from the test ADL: a test case whose first sub-component is the
 * map, which holds the worker components and the autonomic manager. Each test starts a fresh test
 * case with the contract path no-contract.drl and stops the map's manager afterwards. The static
 * helpers build the test case, make tasks, find the manager and read each worker's tasks, and
 * ManagerInMapTest uses them too. The tests call the root interface to spread tasks and the map's
 * autonomic controller to add and remove workers, check how the tasks are redistributed and that a
 * failed reconfiguration leaves the map started, and read the monitoring operations.
 */
package ralberen.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.manager.AbstractAutonomicManager;
import ralberen.manager.util.ADLFarmWorkerTemplate;
import ralberen.map.controller.operation.MapAddWorker;
import ralberen.map.controller.operation.MapSubWorker;
import ralberen.map.port.MulticastTestItf1;
import ralberen.map.test.impl.TestWorker;
import ralberen.map.test.impl.TestWorkerItf;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.control.ContentController;
import org.objectweb.fractal.api.control.LifeCycleController;
import org.objectweb.fractal.util.Fractal;
import org.objectweb.proactive.core.component.adl.FactoryFactory;
import org.objectweb.proactive.core.component.identity.ProActiveComponent;
import org.objectweb.proactive.core.component.interception.OutputInterceptor;
import org.objectweb.proactive.core.mop.MethodCall;
import org.objectweb.proactive.core.util.wrapper.DoubleWrapper;

/**
 * The map skeleton as Test builds it from ADL: the tasks spread over the
 * workers, and the operations of the map's autonomic controller.
 */
public class MapSkeletonTest {

    /**
     * ADL name of the worker component, given to the test case and to the add and remove
     * operations.
     */
    static final String WORKER = "ralberen.map.test.adl.worker";

    /**
     * Deployment descriptor handed to MapAddWorker along with the worker's ADL name.
     */
    static final String DESCRIPTOR = "ralberen/map/test/adl/deployment.xml";

    private Component testcase;

    private Component map;

    private AutonomicController mapController;

    private MulticastTestItf1 root;

    /** Builds and starts the test case, as Test.main does; rulespath names the contract. */
    public static Component newTestcase(String rulespath) throws Exception {
        // Values for the ADL's worker and rulespath arguments.
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("worker", WORKER);
        context.put("rulespath", rulespath);
        Component testcase = (Component) FactoryFactory.getFactory().newComponent(
                "ralberen.map.test.adl.testcase", context);
        // Started before returning, so callers can make service calls at once.
        Fractal.getLifeCycleController(testcase).startFc();
        return testcase;
    }

    public static List<Task> tasks(int n) {
        List<Task> ts = new ArrayList<Task>();
        for (int i = 0; i < n; i++) {
            // Task i holds the Integer i, so partitions can be compared with ranges.
            ts.add(new Task(new Integer(i)));
        }
        return ts;
    }

    /** The tasks each worker of the map holds, asked through its autonomic controller. */
    public static List<List<Integer>> partitions(Component map) throws Exception {
        List<List<Integer>> parts = new ArrayList<List<Integer>>();
        for (Component c : Fractal.getContentController(map).getFcSubComponents()) {
            // Only TestWorker contents count, which skips the manager sub-component; the order
            // follows the sub-component array.
            if (((ProActiveComponent) c).getReferenceOnBaseObject() instanceof TestWorker) {
                List<?> status = (List<?>) ((AutonomicController) c.getFcInterface("autonomic-controller"))
                        .execOperation("GetWorkerStatus", 0).getObject();
                List<Integer> part = new ArrayList<Integer>();
                for (Object t : status) {
                    part.add((Integer) ((Task) t).getObject());
                }
                parts.add(part);
            }
        }
        return parts;
    }

    /**
     * Half-open: range(0, 3) gives 0, 1 and 2.
     */
    public static List<Integer> range(int from, int to) {
        List<Integer> r = new ArrayList<Integer>();
        for (int i = from; i < to; i++) {
            r.add(i);
        }
        return r;
    }

    @Before
    public void build() throws Exception {
        testcase = newTestcase("no-contract.drl");
        map = Fractal.getContentController(testcase).getFcSubComponents()[0];
        mapController = (AutonomicController) map.getFcInterface("autonomic-controller");
        root = (MulticastTestItf1) testcase.getFcInterface("runTestItf-01");
    }

    /** The content of the map's manager sub-component. */
    public static AbstractAutonomicManager manager(Component map) throws Exception {
        for (Component c : Fractal.getContentController(map).getFcSubComponents()) {
            Object content = ((ProActiveComponent) c).getReferenceOnBaseObject();
            if (content instanceof AbstractAutonomicManager) {
                return (AbstractAutonomicManager) content;
            }
        }
        // Null when no sub-component's content is a manager.
        return null;
    }

    @After
    public void stopManager() throws Exception {
        // Stops the manager's loop thread, which would otherwise keep cycling on the map after the
        // test.
        manager(map).stopFc();
    }

    @Test
    public void testcaseSpreadsTheTasksOverTheWorkers() throws Exception {
        // One result per worker, with the 60 tasks split into 0–29 and 30–59.
        assertEquals(2, root.getService(tasks(60)).size());
        assertEquals(Arrays.asList(range(0, 30), range(30, 60)), partitions(map));
    }

    @Test
    public void addingAndRemovingWorkersRedistributesTheirState() throws Exception {
        root.getService(tasks(60));

        mapController.execOperation(MapAddWorker.OPNAME, WORKER, DESCRIPTOR);
        // After the add, the 60 tasks already held are redistributed into thirds of 20.
        assertEquals(Arrays.asList(range(0, 20), range(20, 40), range(40, 60)), partitions(map));
        // Index 3 is the slot after the three initial sub-components.
        Component added = Fractal.getContentController(map).getFcSubComponents()[3];
        assertEquals(LifeCycleController.STARTED, Fractal.getLifeCycleController(added).getFcState());
        assertEquals("the next round reaches the new worker", 3, root.getService(tasks(60)).size());

        Component first = Fractal.getContentController(map).getFcSubComponents()[0];
        // The removal must take the map's first sub-component and keep the added one; the 60 tasks
        // go back into halves, which a new round leaves unchanged.
        mapController.execOperation(MapSubWorker.OPNAME, WORKER);
        List<Component> left = Arrays.asList(Fractal.getContentController(map).getFcSubComponents());
        assertTrue(!left.contains(first) && left.contains(added));
        assertEquals(Arrays.asList(range(0, 30), range(30, 60)), partitions(map));
        assertEquals(2, root.getService(tasks(60)).size());
        assertEquals(Arrays.asList(range(0, 30), range(30, 60)), partitions(map));
    }

    @Test
    public void removingWorkersAppendedAfterTheManagerKeepsTheManager() throws Exception {
        root.getService(tasks(60));
        mapController.execOperation(MapAddWorker.OPNAME, WORKER, DESCRIPTOR);
        // There are four workers now; each removal below takes one and re-splits the 60 tasks:
        // thirds, halves, then all of them in one worker.
        mapController.execOperation(MapAddWorker.OPNAME, WORKER, DESCRIPTOR);
        AbstractAutonomicManager manager = manager(map);

        mapController.execOperation(MapSubWorker.OPNAME, WORKER);
        assertEquals(Arrays.asList(range(0, 20), range(20, 40), range(40, 60)), partitions(map));
        mapController.execOperation(MapSubWorker.OPNAME, WORKER);
        assertEquals(Arrays.asList(range(0, 30), range(30, 60)), partitions(map));
        mapController.execOperation(MapSubWorker.OPNAME, WORKER);
        assertEquals(Arrays.asList(range(0, 60)), partitions(map));
        // The manager is the same object throughout, so no removal touched it, even though workers
        // sit after it.
        assertEquals(manager, manager(map));
        // MapNumWorkers answers a boxed Integer, compared here with 1.
        assertEquals(1, mapController.execOperation("MapNumWorkers").getObject());
    }

    /** Runs an operation of the map's controller that must fail, and checks that the map is started again. */
    private void assertFailsAndRestartsTheMap(String op, Object... params) throws Exception {
        try {
            // Only an AutonomicException is the expected outcome; any other exception escapes and
            // fails the test, and so does success.
            mapController.execOperation(op, params);
            fail(op + " succeeded");
        } catch (AutonomicException e) {
        }
        // Whatever the failed operation did, the map's lifecycle must be back to STARTED.
        assertEquals(LifeCycleController.STARTED, Fractal.getLifeCycleController(map).getFcState());
    }

    @Test
    public void removingWhenNoWorkerIsLeftFails() throws Exception {
        // Removes both initial workers, so the third removal finds no worker.
        mapController.execOperation(MapSubWorker.OPNAME, WORKER);
        mapController.execOperation(MapSubWorker.OPNAME, WORKER);
        assertFailsAndRestartsTheMap(MapSubWorker.OPNAME, WORKER);
    }

    @Test
    public void addingAWorkerThatCannotBeBuiltFails() throws Exception {
        // An ADL name that cannot be resolved, so building the worker fails.
        assertFailsAndRestartsTheMap(MapAddWorker.OPNAME, "no.such.worker", DESCRIPTOR);
    }

    @Test
    public void addingAWorkerWithoutTheWorkerInterfaceFails() throws Exception {
        File dir = Files.createTempDirectory("adl").toFile();
        // A definition whose only interface is the reconfig server interface, with TestWorker as
        // its content.
        Files.write(new File(dir, "bare.fractal").toPath(), ("<definition name=\"bare\"><interface name=\"reconfig\""
                + " role=\"server\" signature=\"ralberen.map.controller.operation.ReconfigSupport\"/>"
                + "<content class=\"ralberen.map.test.impl.TestWorker\"/></definition>").getBytes());
        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        // The temporary folder goes on the context class loader so that the ADL name bare can be
        // found there; the old loader is put back in finally so later tests resolve names as
        // before.
        thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, old));
        try {
            assertFailsAndRestartsTheMap(MapAddWorker.OPNAME, "bare", DESCRIPTOR);
        } finally {
            thread.setContextClassLoader(old);
        }
    }

    @Test
    public void workerLetsThroughAnOutgoingCallOfAnotherMethod() throws Exception {
        // Passes if beforeOutputMethodInvocation returns without throwing for a getService call
        // with no arguments, made on the map's first sub-component.
        Component worker = Fractal.getContentController(map).getFcSubComponents()[0];
        ((OutputInterceptor) worker.getFcInterface("autonomic-controller")).beforeOutputMethodInvocation(
                new MethodCall(TestWorkerItf.class.getMethod("getService", Task.class), null));
    }

    @Test
    public void monitoringOperationsMeasureTheMap() throws Exception {
        root.getService(tasks(60));
        // The pause makes the gap between the two calls at least 200 ms.
        Thread.sleep(200);
        root.getService(tasks(60));
        // 60 tasks over 2 workers gives 30.0.
        assertEquals(30.0, ((DoubleWrapper) mapController.execOperation("MapMonitor").getObject()).doubleValue(), 0);
        double serviceTime = ((DoubleWrapper) mapController.execOperation("GetServiceTime").getObject()).doubleValue();
        // At least the 200 ms pause; the upper bound leaves room for slow machines.
        assertTrue("time between the calls: " + serviceTime, serviceTime >= 200 && serviceTime < 5000);
        assertEquals(2, mapController.execOperation("MapNumWorkers").getObject());
    }

    @Test
    public void workerTemplateLoadsAsAWorker() throws Exception {
        File dir = Files.createTempDirectory("adl").toFile();
        // The ADL name tmp.adl.slave1 maps to tmp/adl/slave1.fractal under the class loader root,
        // so the directory has to exist before saveFile.
        new File(dir, "tmp/adl").mkdirs();
        ADLFarmWorkerTemplate template = new ADLFarmWorkerTemplate();
        template.setAdlDir("tmp.adl");
        template.setWorkerName("slave1");
        template.setWorkerADLDefinition(WORKER);
        template.setSlaveNodeName("slave-node-1");
        template.build();
        template.saveFile(new File(dir, "tmp/adl/slave1.fractal").getPath());

        Thread thread = Thread.currentThread();
        ClassLoader old = thread.getContextClassLoader();
        thread.setContextClassLoader(new URLClassLoader(new URL[] { dir.toURI().toURL() }, old));
        try {
            // Resolved through the temporary folder put on the context class loader above.
            mapController.execOperation(MapAddWorker.OPNAME, "tmp.adl.slave1", DESCRIPTOR);
        } finally {
            thread.setContextClassLoader(old);
        }
        // Three results and thirds show that the templated worker joined the map like any other.
        assertEquals(3, root.getService(tasks(60)).size());
        assertEquals(Arrays.asList(range(0, 20), range(20, 40), range(40, 60)), partitions(map));
    }
}
