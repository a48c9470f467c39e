/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core.component.exceptions;

public class ParameterDispatchException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParameterDispatchException(String msg) {
        super(msg);
    }
}
