/*
 * Checks that RulesParser pulls every bracketed methodMonitor line out of a contract file, with or
 * without spaces or indentation, and keeps the quotes around each name. The remaining lines must
 * come back in order, each ended by the platform line separator.
 */
package ralberen.manager.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RulesParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void collectsMonitoredMethodsAndKeepsTheRules() throws Exception {
        File contract = tmp.newFile("rules.drl");
        Files.write(contract.toPath(), Arrays.asList("[methodMonitor = \"getService\"]",
                "package p;", "  [methodMonitor=\"searchMatch\"]", "rule \"r\" when then end"));

        RulesParser parser = new RulesParser();
        String rest = parser.parse(contract.getPath());

        assertEquals(Arrays.asList("\"getService\"", "\"searchMatch\""), parser.getMethodsNames());
        String nl = System.lineSeparator();
        assertEquals("package p;" + nl + "rule \"r\" when then end" + nl, rest);
    }
}
