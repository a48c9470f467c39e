/*
 * Command that, when executed, passes its stored string to the manager's addMethodToMonitor, so
 * setData must be called before execute.
 */
package ralberen.manager.operations;

import ralberen.manager.AbstractAutonomicManager;

/**
 * This command sets up any monitored method by the manager.
 *
 */
public class ManagerSetupCommand implements ManagerCommand {

    private AbstractAutonomicManager manager;
    private String data;

    public ManagerSetupCommand(AbstractAutonomicManager autonomicManager) {
        this.manager = autonomicManager;
    }

    @Override
    public void execute() {
        manager.addMethodToMonitor(data);
    }

    @Override
    public void setData(Object data) {
        // The cast makes any non-String argument fail here with ClassCastException rather than
        // later in execute; null is stored as is.
        this.data = (String) data;
    }

    @Override
    public Object getData() {
        return data;
    }
}
