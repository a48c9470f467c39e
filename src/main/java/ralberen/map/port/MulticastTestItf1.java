/*
 * Multicast interface whose getService argument is split by MapDispatch, so each bound receiver
 * gets one contiguous slice of the task list wrapped in a Task.
 */
package ralberen.map.port;

import ralberen.map.Task;

import java.util.List;

import org.objectweb.proactive.core.component.type.annotations.multicast.MethodDispatchMetadata;
import org.objectweb.proactive.core.component.type.annotations.multicast.ParamDispatchMetadata;
import org.objectweb.proactive.core.component.type.annotations.multicast.ParamDispatchMode;

public interface MulticastTestItf1 {

	@MethodDispatchMetadata(mode=
		@ParamDispatchMetadata(mode = ParamDispatchMode.CUSTOM, customMode = MapDispatch.class))
	public List<Task> getService(List<Task> value);

}
