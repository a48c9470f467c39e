/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.util.wrapper;

import java.io.Serializable;

/** Wraps a result so that it can be returned by an asynchronous call. */
public class GenericTypeWrapper<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final T object;

    public GenericTypeWrapper(T object) {
        this.object = object;
    }

    public T getObject() {
        return object;
    }
}
