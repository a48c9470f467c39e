/*
 * Service interface for a worker taking and returning one Task.
 */
package ralberen.map.test.impl;

import ralberen.map.Task;

public interface TestWorkerItf {

	public Task getService(Task task);

}
