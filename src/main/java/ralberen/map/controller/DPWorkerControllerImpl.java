/*
 * Worker-side autonomic controller that registers the get and set worker-status operations and
 * also intercepts calls to time them. Before an incoming call it stores the start time under the
 * method name. Before the matching outgoing call it replaces that entry with the elapsed
 * milliseconds, so each name holds either a pending start or the last measured duration.
 */
package ralberen.map.controller;

import ralberen.controller.AutonomicController;
import ralberen.map.controller.operation.GetWorkerStatus;
import ralberen.map.controller.operation.SetWorkerStatus;

import java.util.HashMap;
import java.util.Map;

import org.objectweb.fractal.api.Component;
import org.objectweb.proactive.core.ProActiveRuntimeException;
import org.objectweb.proactive.core.component.interception.InputInterceptor;
import org.objectweb.proactive.core.component.interception.OutputInterceptor;
import org.objectweb.proactive.core.component.type.ProActiveTypeFactoryImpl;
import org.objectweb.proactive.core.mop.MethodCall;
import org.objectweb.proactive.core.util.wrapper.DoubleWrapper;

public class DPWorkerControllerImpl extends AbstractAutonomicController implements  InputInterceptor, OutputInterceptor{

    private static final long serialVersionUID = 1L;
    Component owner;
    
    /**
     * Keyed by method name; each value is a DoubleWrapper holding either a start time or a
     * duration.
     */
    private Map executionTimes = null;

    public DPWorkerControllerImpl(Component component) {
        super(component);
        this.owner=component;
        this.executionTimes = new HashMap();
        this.addAutonomicOperation(
                GetWorkerStatus.OPNAME,
                new GetWorkerStatus(this));
        this.addAutonomicOperation(SetWorkerStatus.OPNAME,
                new SetWorkerStatus(this));
    }

    /**
     * Declares the same server, optional, single "autonomic-controller" interface as the base
     * class.
     */
    @Override
    protected void setControllerItfType() {
        try {
            setItfType(ProActiveTypeFactoryImpl.instance()
                    .createFcItfType(
                            "autonomic-controller",
                            AutonomicController.class.getName(),
                            false,
                            true,
                            false));
        } catch (org.objectweb.fractal.api.factory.InstantiationException e) {
            throw new ProActiveRuntimeException(
                    "Cannot create controller type: "
                            + this.getClass().getName());
        }
    }
    
    public void afterInputMethodInvocation(MethodCall methodCall) {
      
        
    }

    public void beforeInputMethodInvocation(MethodCall methodCall) {
        // A later call with the same name overwrites an earlier start time before that start is
        // measured.
        this.executionTimes.put(
                methodCall.getName(),
                new DoubleWrapper(System.currentTimeMillis()));
        
    }

    public void afterOutputMethodInvocation(MethodCall methodCall) {
      
    }

    public void beforeOutputMethodInvocation(MethodCall methodCall) {
        // retrieve start time 
        DoubleWrapper dw = (DoubleWrapper) this.executionTimes.get(methodCall.getName());
        // With no recorded start for this method name there is nothing to measure, so the entry is
        // left unchanged.
        if (dw == null)
            return;
        // For example, a start of 1000 and a current time of 1250 store 250.
        double diff = System.currentTimeMillis() - dw.doubleValue();
        // put difftime into methodCall time
        this.executionTimes.put(methodCall.getName(),
                new DoubleWrapper(diff)); 

    }
   
   
}
