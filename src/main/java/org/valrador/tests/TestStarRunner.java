/*
 * Command-line entry point that picks the test set registered for the received file's name, then
 * sets up its environment and runs its tests. Results print as plain text with one argument, or as
 * HTML when a second argument is present.
 */
package org.valrador.tests;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.valrador.tests.args.ArgsTests;
import org.valrador.tests.deque.DequeTests;
import org.valrador.tests.huffman.HuffmanTests;
import org.valrador.tests.wordfreq.WordFreqTests;

public class TestStarRunner {

    /**
     * Keyed by bare file name, so only the last path element of the argument matters.
     */
    private final Map<String, TestSet> testSets = new HashMap<>();

    // Add your new test sets here after implementation
    public TestStarRunner() {
        testSets.put("WordFrequency.java", new WordFreqTests());
        testSets.put("ArgsParser.java", new ArgsTests());
        testSets.put("DequeRunner.java", new DequeTests());
        testSets.put("HuffmanCodes.java", new HuffmanTests());
    }

    public static void main(String[] args) {
        try {
            new TestStarRunner().run(args);
        } catch (Exception e) {
            System.err.printf("Error: %s%n", e.getMessage());
            System.exit(1);
        }
    }

    private void run(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.printf("Usage: java -jar tester.jar PROGRAM-TO-TEST.java.%n");
            System.exit(1);
        }
        // Only the number of arguments matters; the second argument's value is never read.
        Report.Format fm = (args.length == 2) ? Report.Format.HTML : Report.Format.ASCII;
        File received = new File(args[0]);
        String receivedName = received.getName();
        if (!testSets.containsKey(receivedName)) {
            System.err.printf("No tests found for: %s%n", receivedName);
            System.err.printf("Use one of: %s%n", testSets.keySet());
            System.exit(1);
        }

        TestSet tset = testSets.get(receivedName);

        try {
            // setupEnvironment has to come first, since it supplies the report and the compiled
            // classes that runTests relies on.
            tset.setupEnvironment(received, new Report(fm));
            tset.runTests();
        } catch (Exception e) {
            System.err.printf("Something went wrong: %s%n", e.getMessage());
            e.printStackTrace();
        }
    }
}
