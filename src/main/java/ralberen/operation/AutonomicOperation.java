package ralberen.operation;

import ralberen.AutonomicException;

/**
 * An operation registered in an autonomic controller under a symbolic name.
 */
public interface AutonomicOperation {

    /**
     * Runs the operation with the caller's arguments; any failure surfaces as AutonomicException.
     */
    Object execute(Object... params) throws AutonomicException;
}
