package ralberen.manager.beans;

import ralberen.manager.AbstractAutonomicManager;
import ralberen.manager.operations.ManagerOperation;

import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

/**
 * Base class of the QoS beans: the rules of the contract call
 * {@link #fireOperation(ManagerOperation)} to ask the manager for a
 * reconfiguration.
 */
public abstract class AbstractQoSItemBean<T> implements QoSItemBean<T> {

    protected AbstractAutonomicManager manager;

    protected String monitoringInteface;

    /**
     * Sends the operation to the manager as a QoS event.
     */
    public void fireOperation(ManagerOperation op) {
        manager.sendEvent(new GenericTypeWrapper<QoSEvent>(new QoSEvent(op, null)));
    }
}
