/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.mop;

import java.lang.reflect.Method;

/** A method call on a component interface, as the interceptors see it. */
public class MethodCall {

    private final Method method;

    private final Object[] parameters;

    public MethodCall(Method method, Object[] parameters) {
        this.method = method;
        this.parameters = (parameters == null) ? new Object[0] : parameters;
    }

    public String getName() {
        return method.getName();
    }

    public Object[] getParameters() {
        return parameters;
    }
}
