package ralberen;

/**
 * Marks the client side of an autonomic manager.
 */
public interface AutonomicClientManager {
}
