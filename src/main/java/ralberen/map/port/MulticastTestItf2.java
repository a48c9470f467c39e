/*
 * Adds searchMatch, whose list argument is broadcast, so every receiver gets the whole list, on
 * top of the partitioned getService inherited from MulticastTestItf1.
 */
package ralberen.map.port;

import ralberen.map.Task;

import java.util.List;

import org.objectweb.proactive.core.component.type.annotations.multicast.MethodDispatchMetadata;
import org.objectweb.proactive.core.component.type.annotations.multicast.ParamDispatchMetadata;
import org.objectweb.proactive.core.component.type.annotations.multicast.ParamDispatchMode;

public interface MulticastTestItf2 extends MulticastTestItf1 {

	@MethodDispatchMetadata(mode=
		@ParamDispatchMetadata(mode = ParamDispatchMode.BROADCAST))
	public List<Task> searchMatch(List<Task> value);

}
