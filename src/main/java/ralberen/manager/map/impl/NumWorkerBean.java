/*
 * A contract fact holding a worker count fixed at construction; rules can reach the manager
 * through it.
 */
package ralberen.manager.map.impl;

import ralberen.manager.AbstractAutonomicManager;
import ralberen.manager.beans.AbstractQoSItemBean;

/**
 * The number of workers of the managed map.
 */
public class NumWorkerBean extends AbstractQoSItemBean<Integer> {

    private int value;

    public NumWorkerBean(AbstractAutonomicManager manager, Integer value) {
        super.manager = manager;
        // A null count throws NullPointerException on unboxing.
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return this.value;
    }
}
