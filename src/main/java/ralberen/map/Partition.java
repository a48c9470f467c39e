package ralberen.map;

import java.util.ArrayList;
import java.util.List;

public class Partition {
    /*
     * splits an object according to numbers of node that can be used. To
     * achieve this, an entry object  is partitioned. each partition
     * is a List too. Each i-th sublist of the result represents the partition 
     * that the i-th worker can manipulate.
     * 
     * @param inputParameter list to be splitted
     * @param numpartition partition numbers
     * @return a list of partitions. each partition is a list of elements
     */
    public static List<Object> split(List<?> inputParameter, int numpartition) {
        // Sizes differ by at most one, and the larger partitions come first. For example, 10
        // elements in 3 partitions give lengths 4, 3 and 3. With fewer elements than partitions,
        // the trailing partitions are empty. A numpartition of zero throws ArithmeticException.
        int[] len; 
        int oddpartition;
        if (inputParameter == null)
            return null;
        /*
         * it is assumed that can be used numpartition workers. then the list
         * is sliced in numpartition pieces.
         */

        len = new int[numpartition];
        // initializes the number of element for each partition
        for (int i = 0; i < len.length; i++)
            len[i] = 0;

        // odd partition
        oddpartition = inputParameter.size() % numpartition;

        // init partition len
        for (int i = 0; i < len.length; i++) {
            len[i] = inputParameter.size() / numpartition;
        }

        // distribute the odd partitions
        // criterium: fill from 0 to numpartition number until the
        // remaining elements are distributed
        for (int i = 0; i < oddpartition; i++)
            len[i]++;

        // Partitions are consecutive slices in input order, so collapse restores the original
        // list.
        List<Object> r = new ArrayList<Object>();
        int base = 0;
        for (int j = 0; j < numpartition; j++) {
            List<Object> partition = makePartition(inputParameter, base, len[j]);
            base += len[j];
            r.add(partition);
        }
        return r;
    }

    /*
     * private function that makes a partition of the input list starting at
     * base with the given length
     */
    private static List<Object> makePartition(List<?> inputParameter, int base,
            int partlen) {
        List<Object> content = new ArrayList<Object>();
        // Always true when called from split, because the lengths add up to the list size.
        // Otherwise an empty partition is returned.
        if (base + partlen <= inputParameter.size())
            for (int i = 0; i < partlen; i++)
                content.add(inputParameter.get(base + i));
        return content;
    }

    /**
     * collapses a vector of lists of objects in a list of objects.
     * 
     * @param lst vector of lists of objects
     * @return list of objects.
     */
    public static List<Object> collapse(List<Object> lst) {
        // Every element must itself be a List; elements are concatenated in order.
        if (lst == null)
            return null;
        List<Object> res = new ArrayList<Object>();
        for (int i = 0; i < lst.size(); i++) {
            List l = (List) lst.get(i);
            for (int j = 0; j < l.size(); j++) {
                res.add(l.get(j));
            }
        }
        return res;
    }

    /**
     * Assumes every partition holds Task objects. Prints the content of the first and last task of
     * each partition and skips empty ones.
     */
    public static void showpartitions(List<Object> lo) {
        for (int i = 0; i < lo.size(); i++) {
            List part = (List) lo.get(i);
            if (part.size() == 0)
                continue;
            Task first = (Task) part.get(0);
            Task last = (Task) part.get(part.size() - 1);
            System.out.println("Partition " + i + ": [" + first.getObject()
                    + "-" + last.getObject() + "]");
        }
    }

}
