/* Stand-in for ProActive (local, synchronous): not the real middleware. */
package org.objectweb.proactive.core;

public class ProActiveException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProActiveException(String msg) {
        super(msg);
    }

    public ProActiveException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
