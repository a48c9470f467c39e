/*
 * Logger names in a dotted hierarchy under "ralberen"; the test names are built by adding a common
 * suffix to the base names.
 */
package ralberen.manager.map.impl;

public interface Loggers {
  
  public final static String RALBEREN = "ralberen";

  public final static String DEPLOYMENT = "ralberen.deployment";

  public final static String OPERATION = "ralberen.operation";

  public final static String COLLECTIVE = "ralberen.collective";

  public final static String CONTROLLER = "ralberen.controller";
  
  public static final String MANAGER = "ralberen.manager";
  
  public final static String USECASES = "ralberen.usecases";

  public final static String EXAMPLES = "ralberen.examples";

  /**
   * Appended to a base name to make a test logger name, for example DEPLOYMENT + TEST gives
   * "ralberen.deployment.test".
   */
  public final static String TEST = ".test";

  public final static String DEPLOYMENT_TEST = DEPLOYMENT + TEST;

  public final static String OPERATION_TEST = OPERATION + TEST;

  public final static String CONTROLLER_TEST = CONTROLLER + TEST;

  public final static String USECASES_TEST = USECASES + TEST;
}
