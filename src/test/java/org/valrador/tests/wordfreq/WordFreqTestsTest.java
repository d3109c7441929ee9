/*
 * Exercises the wordfreq grader on the model solution and on copies altered by one text
 * substitution each. It checks four things: a full score with the temporary folder hidden, failure
 * output for a reversed sort, reports for compile errors and endless loops, and HTML output when a
 * second argument is given.
 */
package org.valrador.tests.wordfreq;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.valrador.tests.Tester;

class WordFreqTestsTest {

    private static final String MODEL = "WordFrequency.java";

    @TempDir
    Path dir;

    /**
     * Copies the model into this test's temporary folder with the first occurrence of from
     * replaced by to, runs the grader on it and returns the captured output.
     */
    private String grade(final String from, final String to) throws Exception {
        return Tester.run(Tester.changedCopy(dir, "wordfreq", MODEL, from, to).toString())
                .output();
    }

    @Test
    void modelScoresFullMarksWithTheTemporaryFolderHidden() throws Exception {
        final String out = Tester.assertModelScoresFullMarks("wordfreq", MODEL, 11);
        // The grader must print a placeholder instead of the real temporary path, so the folder's
        // actual name never appears.
        assertTrue(out.contains("COPIED <temporary-directory>/src/WordFrequency.java"), out);
        assertFalse(out.contains("wordfreq_dir"), out);
    }

    @Test
    void reversedOrderingFailsWithExpectedAndActual() throws Exception {
        // Swapping the operands turns the key comparison into descending order, so at least the
        // first test must show both the expected and the actual result.
        final String out = grade("a.getKey().compareTo(b.getKey())",
                                 "b.getKey().compareTo(a.getKey())");
        assertTrue(out.contains("Test 01: FAILED"), out);
        assertTrue(out.contains("Expected:") && out.contains("But got:"), out);
        assertTrue(out.matches("(?s).*scored ([0-9]|10) out of 11 points.*"), out);
    }

    @Test
    void submissionThatDoesNotCompileIsReported() throws Exception {
        // Dropping the opening brace of the class leaves source that cannot compile.
        final String out = grade("public class WordFrequency {", "public class WordFrequency");
        assertTrue(out.contains("Compilation failed; no tests were run"), out);
    }

    @Test
    void submissionThatNeverEndsTimesOut() throws Exception {
        // The mode read from args[0] is not null here, so the loop spins forever and the grader's
        // time limit must cut it off.
        final String out = grade("final String mode = args[0];",
                                 "final String mode = args[0]; while (mode != null) { }");
        assertTrue(out.contains("Test timed out!"), out);
    }

    @Test
    void secondArgumentGivesHtml() throws Exception {
        // The extra "html" argument makes the grader emit headings and styled spans instead of
        // plain text.
        final String out = Tester.run(Tester.packaged("wordfreq", MODEL).toString(), "html")
                .output();
        assertTrue(out.contains("<h3>Test 01</h3>"), out);
        assertTrue(out.contains("<span class=\"testpass\">OK</span>"), out);
    }
}
