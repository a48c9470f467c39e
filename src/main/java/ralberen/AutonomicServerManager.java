package ralberen;

import ralberen.manager.beans.QoSEvent;

import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

/**
 * Server interface of an autonomic manager: it receives the QoS events.
 */
public interface AutonomicServerManager {

    void sendEvent(GenericTypeWrapper<QoSEvent> ev);
}
