/*
 * Autonomic controller for a map composite that registers the add-worker, remove-worker, monitor,
 * service-time and worker-count operations and times service calls through interception. After an
 * incoming call whose first argument is a list of more than one element, it derives a per-worker
 * weight from the list size and records the start time. After the outgoing call it stores the
 * elapsed time, which getServiceTime reports.
 */
package ralberen.map.controller;

import ralberen.map.controller.operation.GetServiceTime;
import ralberen.map.controller.operation.MapAddWorker;
import ralberen.map.controller.operation.MapMonitor;
import ralberen.map.controller.operation.MapNumWorkers;
import ralberen.map.controller.operation.MapSubWorker;

import java.util.List;

import org.objectweb.fractal.api.Component;
import org.objectweb.fractal.api.NoSuchInterfaceException;
import org.objectweb.fractal.api.control.ContentController;
import org.objectweb.proactive.core.component.interception.InputInterceptor;
import org.objectweb.proactive.core.component.interception.OutputInterceptor;
import org.objectweb.proactive.core.mop.MethodCall;

public class MapController extends AbstractAutonomicController implements
        InputInterceptor, OutputInterceptor {

    private static final long serialVersionUID = 1L;

    public static final String MulticastInterfaceName = "multicastServerItf";

    private long weight;

    private double serviceStartTime = 0;

    private double LastServiceTimeMeasured = 0;

    public MapController(Component owner) {
        super(owner);
        this.addAutonomicOperation(MapAddWorker.OPNAME,
                new MapAddWorker(this));
        this.addAutonomicOperation(MapSubWorker.OPNAME,
                new MapSubWorker(this));
        this.addAutonomicOperation(MapMonitor.OPNAME,
                new MapMonitor(this));
        this.addAutonomicOperation(GetServiceTime.OPNAME,
                new GetServiceTime(this));
        this.addAutonomicOperation(MapNumWorkers.OPNAME,
                new MapNumWorkers(this));
    }

    @Override
    public void afterInputMethodInvocation(MethodCall methodCall) {
        // The first call parameter must be a List; any other type fails here with
        // ClassCastException.
        List lst = (List) methodCall.getParameters()[0];
        // weight is partition length and it is intended per component
        int numworkers = 0;
        if (lst.size() > 1) {
            try {
                // Workers are counted as one fewer than the owner's sub-components.
                numworkers = ((ContentController) owner.getFcInterface("content-controller"))
                        .getFcSubComponents().length - 1;
            } catch (NoSuchInterfaceException e) {
                e.printStackTrace();
            }
            // This is integer division: a list of 10 with 4 sub-components gives 3 workers and a
            // weight of 3. When the count stays 0, weight keeps its previous value.
            if (numworkers > 0)
                this.weight = lst.size() / numworkers;
            // Calls with zero or one element leave this start time unchanged, so their output is
            // timed from the last larger call.
            this.serviceStartTime = System.currentTimeMillis();
        }
    }

    public double exportWeight() {
        // The long weight is widened to double.
        return this.weight;
    }

    public double getServiceTime() {
        return this.LastServiceTimeMeasured;
    }

    @Override
    public void beforeInputMethodInvocation(MethodCall methodCall) {
    }

    @Override
    public void afterOutputMethodInvocation(MethodCall methodCall) {
        // Elapsed milliseconds since the last recorded start, returned by getServiceTime until the
        // next output call.
        this.LastServiceTimeMeasured = System.currentTimeMillis()
                - serviceStartTime;
    }

    @Override
    public void beforeOutputMethodInvocation(MethodCall methodCall) {
    }
}
