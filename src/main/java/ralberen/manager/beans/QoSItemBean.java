package ralberen.manager.beans;

/**
 * A QoS value measured by the manager, inserted as a fact in the contract.
 */
public interface QoSItemBean<T> {

    T getValue();
}
