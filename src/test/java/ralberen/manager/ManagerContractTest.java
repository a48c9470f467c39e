/*
 * Runs the control cycle of a MapAutonomicManager on the shipped rules file with no real map
 * behind it. A stub AutonomicController answers each monitoring call with the partition size and
 * worker count the test sets, and the ADD and REMOVE commands only record themselves. Each call to
 * cycle sets those two measures, runs one controlCycle (setupQoS, then the contract's rules) and
 * returns, in order, the operations the rules asked for. Further tests cover a manager with no
 * contract, a contract that fails to compile and an event for an operation that has no command.
 */
package ralberen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;
import ralberen.manager.beans.QoSEvent;
import ralberen.manager.map.impl.Constants;
import ralberen.manager.map.impl.MapAutonomicManager;
import ralberen.manager.operations.ManagerCommand;
import ralberen.manager.operations.ManagerOperation;
import ralberen.map.controller.operation.MapMonitor;
import ralberen.map.controller.operation.MapNumWorkers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.objectweb.proactive.core.util.wrapper.DoubleWrapper;
import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

/**
 * The manager's control cycle on the shipped contract, the managed map
 * replaced by a controller answering the measures given by the test.
 */
public class ManagerContractTest {

    /**
     * A relative path, resolved against the working directory, so these tests expect to run from
     * the project root.
     */
    private static final String RULES = "src/main/resources/ralberen/manager/map/adl/rules.drl";

    private static final ManagerOperation ADD = ManagerOperation.ADD_EXECUTOR;
    private static final ManagerOperation REMOVE = ManagerOperation.REMOVE_EXECUTOR;

    private MapAutonomicManager manager = new MapAutonomicManager();
    /**
     * Filled by the recording commands during one cycle; cycle clears it first.
     */
    private List<ManagerOperation> executed = new ArrayList<ManagerOperation>();
    /**
     * The measures the stub hands back; cycle sets them before each controlCycle.
     */
    private double partition;
    private int workers;

    @Before
    public void bindManager() throws Exception {
        manager.bindFc(Constants.MANAGER_CLIENT_ITF_TO_AUTONOMIC_CONTROLLER, new AutonomicController() {
            public GenericTypeWrapper<Object> execOperation(String op, Object... params) {
                // The worker count goes back as a boxed int and the MapMonitor answer as a
                // DoubleWrapper of partition; any other operation gets a DoubleWrapper of 0.
                if (op.equals(MapNumWorkers.OPNAME))
                    return new GenericTypeWrapper<Object>(workers);
                return new GenericTypeWrapper<Object>(new DoubleWrapper(op.equals(MapMonitor.OPNAME) ? partition : 0));
            }

            public Map<String, Object> getKnowledge() {
                return null;
            }
        });
        for (final ManagerOperation op : Arrays.asList(ADD, REMOVE)) {
            manager.addAutomomicOperation(op, new ManagerCommand() {
                public void execute() {
                    executed.add(op);
                }

                public void setData(Object data) {
                }

                public Object getData() {
                    return null;
                }
            });
        }
    }

    private List<ManagerOperation> cycle(double partition, int workers) {
        this.partition = partition;
        this.workers = workers;
        executed.clear();
        manager.controlCycle();
        // A copy, so the returned list is not emptied when the next cycle clears executed.
        return new ArrayList<ManagerOperation>(executed);
    }

    @Test
    public void contractAddsWorkersWhilePartitionsAreLargerThanTen() {
        manager.setPerformanceContractFile(RULES);
        assertEquals("no call measured yet", Collections.emptyList(), cycle(0, 2));
        // Partitions of 30 with 2 workers ask for one ADD, and the repeat with the same numbers
        // expects ADD again, so each fresh measure must trigger the rule anew.
        assertEquals(Arrays.asList(ADD), cycle(30, 2));
        assertEquals("the new measure fires again", Arrays.asList(ADD), cycle(30, 2));
        assertEquals(Collections.emptyList(), cycle(10, 6));
    }

    @Test
    public void contractRemovesWorkersButKeepsOne() {
        manager.setPerformanceContractFile(RULES);
        // Partitions of 4 with 6 workers ask for one REMOVE; the same small partitions with a
        // single worker ask for nothing.
        assertEquals(Arrays.asList(REMOVE), cycle(4, 6));
        assertEquals(Collections.emptyList(), cycle(4, 1));
    }

    @Test
    public void withoutContractNothingFires() {
        // No commitContract was made, so session is null: addQoSItem returns at once and fireRules
        // does nothing.
        assertEquals(Collections.emptyList(), cycle(30, 2));
    }

    @Test
    public void contractThatDoesNotCompileIsReported() {
        try {
            // Uses an undeclared fact type; commitContract turns the compiler's RuntimeException
            // into an AutonomicException whose message ends with the compiler's own, which must
            // name Missing.
            manager.commitContract("package p;\nrule \"r\" when Missing() then end\n");
            fail();
        } catch (AutonomicException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Missing"));
        }
    }

    @Test
    public void eventWithoutCommandIsRefused() {
        // No command is registered for BALANCE_LOAD, so lookupOperation yields null; sendEvent
        // must return without throwing and without running any command.
        manager.sendEvent(new GenericTypeWrapper<QoSEvent>(new QoSEvent(ManagerOperation.BALANCE_LOAD, null)));
        assertEquals(Collections.emptyList(), executed);
    }
}
