/*
 * Checks that Partition.split cuts a list into the given number of consecutive parts, that
 * collapse joins them back, and that showpartitions accepts a split with an empty part.
 */
package ralberen.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class PartitionTest {

    @Test
    public void splitGivesTheOddElementsToTheFirstPartitionsAndCollapseUndoesIt() {
        // Seven elements over three parts gives 7 / 3 = 2 each with 1 left over, so only the first
        // part gets a third element.
        List<Object> parts = Partition.split(Arrays.asList(0, 1, 2, 3, 4, 5, 6), 3);
        assertEquals(Arrays.asList(Arrays.asList(0, 1, 2), Arrays.asList(3, 4), Arrays.asList(5, 6)), parts);
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), Partition.collapse(parts));
    }

    @Test
    public void moreWorkersThanElementsLeavesEmptyPartitions() {
        assertEquals(Arrays.asList(Arrays.asList(0), Arrays.asList()), Partition.split(Arrays.asList(0), 2));
        assertNull(Partition.split(null, 2));
    }

    @Test
    public void emptyPartitionsCanBeShown() {
        Partition.showpartitions(Partition.split(Arrays.asList(new Task(0)), 2));
    }
}
