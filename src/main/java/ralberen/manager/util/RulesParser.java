package ralberen.manager.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class parses any rules used to define monitored methods
 *
 *
 */
public class RulesParser {
    /**
     * The pattern is anchored at the start, so a rule must begin with '[' after trimming. The
     * value must be written in double quotes.
     */
    public static final String PATTERN_STR = "^\\[\\s*methodMonitor\\s*=\\s*\".*\"";
    private ArrayList<String> methods = new ArrayList<String>();

    /**
     * 
     * Can be used to test if a rule is right but this is done automatically in 
     * parse. 
     * 
     * @return the key and value of the rule, or null if the rule does not match
     */
    private ArrayList<String> createTuple(String inputStr) {
        // Drops the first and last characters, which are the brackets of the rule, and splits on
        // '=' together with any spaces around it. For example, [methodMonitor = "foo"] gives
        // methodMonitor and "foo", with the quotes kept.
        Pattern pattern = Pattern.compile(PATTERN_STR);
        ArrayList<String> list = new ArrayList<String>();

        Matcher matcher = pattern.matcher(inputStr);
        boolean matchFound = matcher.find();
        if (matchFound) {
            String rule = inputStr.substring(1, inputStr.length() - 1);
            String[] args = rule.split("\\s*=\\s*");
            for (String t: args) {
                list.add(t);
            }
            return list;
        }
        return null;
    }

    /**
     * Returns the live list. It keeps growing across parse calls because it is never cleared.
     */
    public ArrayList<String> getMethodsNames() {
        return methods;
    }

    /**
     * Parses configuration file and collects the names of the monitored
     * methods. Additionally it returns the remaining part of configuration file.
     *
     * @param path is the physical filepath 
     * @return the rest of the file, or null when it cannot be read
     */
    public String parse(String path) {
        // Rule lines are removed from the returned text and all other lines are copied unchanged,
        // so the result is the file without its monitor rules.
        File file = new File(path).getAbsoluteFile();

        StringWriter writer = new StringWriter();
        PrintWriter output = new PrintWriter(writer);

        try (FileInputStream stream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                    stream))) {
            String line;
            Pattern pattern = Pattern.compile(PATTERN_STR);
            while ((line = reader.readLine()) != null) {
                Matcher matcher = pattern.matcher(line.trim());
                boolean matchFound = matcher.find();
                if (matchFound) {
                    // This cannot be null, because createTuple tests the same pattern on the same
                    // trimmed line. A value that itself contains '=' splits into more than two
                    // parts and is skipped.
                    ArrayList<String> tuple = createTuple(line.trim());
                    if (tuple.size() == 2) {
                        methods.add(tuple.get(1));
                    }
                } else {
                    output.println(line);
                }
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            // Names collected before the read failed stay in the methods list.
            return null;
        }
        
        String outputStr = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStr;
    }
}
