/*
 * Service interface taking and returning a single Task.
 */
package ralberen.map.test.impl;

import ralberen.map.Task;

public interface ServerTestItf1 {

	public Task getService(Task task);

}
