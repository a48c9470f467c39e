/*
 * A template for autonomic operations: execute runs the subclass's checkContext, then its exec
 * with the same parameters, and returns exec's result.
 */
package ralberen.operation;

import ralberen.AutonomicException;
import ralberen.controller.AutonomicController;

/**
 * Base class of the autonomic operations: checks the context, then runs.
 */
public abstract class AbstractAutonomicOperation implements AutonomicOperation {

    protected AutonomicController owner;

    public AbstractAutonomicOperation(AutonomicController owner) {
        this.owner = owner;
    }

    /**
     * The order matters: an AutonomicException from checkContext ends execute before exec runs.
     */
    public Object execute(Object... params) throws AutonomicException {
        checkContext();
        return exec(params);
    }

    protected abstract void checkContext() throws AutonomicException;

    protected abstract Object exec(Object... params) throws AutonomicException;
}
