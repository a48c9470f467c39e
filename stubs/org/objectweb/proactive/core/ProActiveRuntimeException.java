/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core;

public class ProActiveRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ProActiveRuntimeException(String msg) {
        super(msg);
    }

    public ProActiveRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
