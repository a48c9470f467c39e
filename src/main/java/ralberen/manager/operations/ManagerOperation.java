package ralberen.manager.operations;

/**
 * This is an enumeration which contains all methods of 
 * the autonomic manager interface
 *
 *
 */
public enum ManagerOperation {
    /**
     * Adding or reordering constants changes ordinal() and compareTo results for every constant
     * after the change.
     */
    ADD_EXECUTOR,
    REMOVE_EXECUTOR,
    BALANCE_LOAD, 
    RAISE_VIOLATION,
    SETUP, 
    GET_EXECUTORS
}
