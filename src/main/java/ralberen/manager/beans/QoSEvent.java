package ralberen.manager.beans;

import ralberen.manager.operations.ManagerOperation;

import java.io.Serializable;

/**
 * An event sent to the manager: the operation to execute and its data.
 */
public class QoSEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private ManagerOperation operation;

    private Object data;

    public QoSEvent(ManagerOperation operation, Object data) {
        this.operation = operation;
        this.data = data;
    }

    public ManagerOperation getOperation() {
        return operation;
    }

    public Object getData() {
        return data;
    }
}
