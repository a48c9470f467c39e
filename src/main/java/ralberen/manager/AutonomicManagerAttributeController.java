package ralberen.manager;

import org.objectweb.fractal.api.control.AttributeController;

/**
 * Attributes of an autonomic manager, set from the ADL description.
 */
public interface AutonomicManagerAttributeController extends AttributeController {

    /**
     * Sets the period of the autonomic control loop.
     */
    void setAutonomicLoopCycle(long loop);

    /**
     * Sets the file where the manager logs its monitoring data.
     */
    void setLoggerFileName(String name);
}
