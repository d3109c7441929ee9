/*
 * Grades the deque set. The packaged model must score 20 of 20. A copy whose BoundedDeque accepts
 * one add beyond capacity, run beside the unchanged files, must fail test 1, pass test 4 and score
 * below 20.
 */
package org.valrador.tests.deque;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.valrador.tests.Tester;

class DequeTestsTest {

    @Test
    void modelScoresFullMarks() throws Exception {
        Tester.assertModelScoresFullMarks("deque", "DequeRunner.java", 20);
    }

    @Test
    void boundedDequeThatOverfillsScoresLess(@TempDir final Path dir) throws Exception {
        Tester.changedCopy(dir, "deque", "BoundedDeque.java",
                "size == items.length", "size > items.length");
        // The other two files are copied so that dir holds the whole set.
        for (final String file : new String[] {"DequeRunner.java", "UnboundedDeque.java"}) {
            Files.copy(Tester.packaged("deque", file), dir.resolve(file));
        }
        final String out = Tester.run(dir.resolve("DequeRunner.java").toString()).output();
        assertTrue(out.contains("Test 01: FAILED"), out);
        assertTrue(out.contains("Test 04: OK"), out);
        // The pattern accepts any score from 0 to 19.
        assertTrue(out.matches("(?s).*scored ([0-9]|1[0-9]) out of 20 points.*"), out);
    }
}
