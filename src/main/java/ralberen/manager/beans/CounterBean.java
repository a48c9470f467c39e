/*
 * A contract fact holding a counter fixed at construction, tied to its manager.
 */
package ralberen.manager.beans;

import ralberen.manager.AbstractAutonomicManager;

/**
 * A counter given to the contract.
 */
public class CounterBean extends AbstractQoSItemBean<Long> {

    private long value;

    public CounterBean(AbstractAutonomicManager manager, Long value) {
        super.manager = manager;
        // A null value fails here with NullPointerException on unboxing.
        this.value = value;
    }

    @Override
    public Long getValue() {
        return this.value;
    }
}
