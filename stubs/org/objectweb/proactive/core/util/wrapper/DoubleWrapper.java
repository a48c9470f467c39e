/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.util.wrapper;

import java.io.Serializable;

/** Wraps a double so that it can be returned by an asynchronous call. */
public class DoubleWrapper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double value;

    public DoubleWrapper(double value) {
        this.value = value;
    }

    public double doubleValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
