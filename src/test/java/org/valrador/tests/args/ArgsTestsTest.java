/*
 * Grades the packaged ArgsParser model, which must score all 20 points. It also grades a copy
 * whose group loop reads only the first letter; that copy must report test 11 as failed and score
 * 19.
 */
package org.valrador.tests.args;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.valrador.tests.Tester;

class ArgsTestsTest {

    @Test
    void modelScoresFullMarks() throws Exception {
        Tester.assertModelScoresFullMarks("args", "ArgsParser.java", 20);
    }

    @Test
    void groupedFlagsNotSplitScoresLess(@TempDir final Path dir) throws Exception {
        // With j < 2, a group such as -xy sets only x.
        final Path broken = Tester.changedCopy(dir, "args", "ArgsParser.java",
                "j < arg.length(); j++", "j < 2; j++");
        final String out = Tester.run(broken.toString()).output();
        assertTrue(out.contains("Test 11: FAILED"), out);
        assertTrue(out.contains("scored 19 out of 20 points"), out);
    }
}
