/*
 * Fixed component names and timing values for the manager; it inherits every constant of the
 * ProActive component Constants.
 */
package ralberen.manager.map.impl;

public interface Constants extends org.objectweb.proactive.core.component.Constants {
  
  public final static String AUTONOMIC_CONTROLLER = "autonomic-controller";
  public static final long MANAGER_SLEEP_TIME = 6000;
  public static final String MANAGER_CLIENT_ITF_TO_AUTONOMIC_CONTROLLER = "client-autonomic-controller";
  /**
   * Three times MANAGER_SLEEP_TIME, so 3 * 6000 = 18000.
   */
  public static final long spleep = 3 * MANAGER_SLEEP_TIME;
  
}
