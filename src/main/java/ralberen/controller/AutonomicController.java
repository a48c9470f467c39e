package ralberen.controller;

import ralberen.AutonomicException;

import java.util.Map;

import org.objectweb.proactive.core.util.wrapper.GenericTypeWrapper;

/**
 * Controller interface giving access to the autonomic operations of a
 * component and to its knowledge.
 */
public interface AutonomicController {

    GenericTypeWrapper<Object> execOperation(String op, Object... params)
            throws AutonomicException;

    Map<String, Object> getKnowledge();
}
