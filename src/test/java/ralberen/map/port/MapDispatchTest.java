/*
 * Checks MapDispatch on a three-way and a two-way dispatch: a list argument is cut into one Task
 * per receiver, any other argument is sent as it is to every receiver, and match pairs a client
 * List parameter with a server Task parameter.
 */
package ralberen.map.port;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ralberen.map.Task;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MapDispatchTest {

    private final MapDispatch dispatch = new MapDispatch();

    @Test
    public void listIsSplitIntoOneTaskPerReceiver() throws Exception {
        List<Object> parts = dispatch.dispatch(Arrays.asList(0, 1, 2, 3, 4, 5, 6), 3);
        List<Object> contents = new ArrayList<Object>();
        for (Object part : parts) {
            // Each part arrives wrapped in a non-primitive Task whose object is the sublist.
            assertFalse(((Task) part).isPrimitive());
            contents.add(((Task) part).getObject());
        }
        assertEquals(Arrays.asList(Arrays.asList(0, 1, 2), Arrays.asList(3, 4), Arrays.asList(5, 6)), contents);
        // Gives 3 here, the count of parts the dispatch above made.
        assertEquals(3, dispatch.expectedDispatchSize(Arrays.asList(0, 1, 2, 3, 4, 5, 6), 3));
    }

    @Test
    public void otherParameterIsBroadcast() throws Exception {
        Task task = new Task(new Integer(7));
        // Broadcast gives the same Task once per receiver.
        assertEquals(Arrays.asList(task, task), dispatch.dispatch(task, 2));
    }

    @Test
    public void listOfTasksMatchesATaskOnTheServerSide() throws Exception {
        Method client = MulticastTestItf1.class.getMethod("getService", List.class);
        Method server = ralberen.map.test.impl.TestWorkerItf.class.getMethod("getService", Task.class);
        // Parameter types are compared in their generic forms as reflection reports them.
        assertTrue(dispatch.match(client.getGenericParameterTypes()[0], server.getGenericParameterTypes()[0]));
        assertFalse("a plain class on the client side", dispatch.match(Task.class, Task.class));
    }
}
