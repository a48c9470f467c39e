package ralberen.manager.operations;

/**
 * A command is used by giving it its input through setData and then calling execute, which reads
 * that input.
 */
public interface ManagerCommand {
    public void execute();

    /**
     * Sets any input data to the command. 
     * @param data
     */
    public void setData(Object data);

    /**
     * Gets the data must be sent to the command in execute() method of the command
     *  
     * @return data which was sent to the command in 'setData' method
     */
    public Object getData();
}
