/*
 * Checks the runner's command-line errors by starting it as a child process through Tester.run. A
 * wrong argument count must exit with 1 and print usage. A file with no test set must exit with 1,
 * name the file without its directories, and list the four known set files.
 */
package org.valrador.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TestStarRunnerTest {

    @Test
    void wrongArgumentCountPrintsUsage() throws Exception {
        // Covers zero arguments and three arguments.
        for (final String[] args : new String[][] {{}, {"a.java", "html", "extra"}}) {
            final Tester.Result r = Tester.run(args);
            assertEquals(1, r.exitCode());
            assertTrue(r.output().contains("Usage: java -jar tester.jar PROGRAM-TO-TEST.java."),
                       r.output());
        }
    }

    @Test
    void unknownFileNamesTheFourSets() throws Exception {
        final Tester.Result r = Tester.run("some/dir/Nope.java");
        assertEquals(1, r.exitCode());
        assertTrue(r.output().contains("No tests found for: Nope.java"), r.output());
        for (final String set : new String[] {"WordFrequency.java", "ArgsParser.java",
                                              "DequeRunner.java", "HuffmanCodes.java"}) {
            assertTrue(r.output().contains(set), r.output());
        }
    }
}
