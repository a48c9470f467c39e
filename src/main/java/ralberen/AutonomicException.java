package ralberen;

/**
 * Raised when an autonomic operation cannot be carried out.
 */
public class AutonomicException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AutonomicException() {
        super();
    }

    public AutonomicException(String msg) {
        super(msg);
    }
}
