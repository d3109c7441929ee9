/*
 * Exercises the huffman grader by running it on the model solution, which must score 20 of 20, and
 * on an altered copy. The altered copy gives every symbol a code of the same length, so the first
 * test must still pass while both optimality checks fail.
 */
package org.valrador.tests.huffman;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.valrador.tests.Tester;

class HuffmanTestsTest {

    @Test
    void modelScoresFullMarks() throws Exception {
        Tester.assertModelScoresFullMarks("huffman", "HuffmanCodes.java", 20);
    }

    @Test
    void codesOfEqualLengthFailOptimality(@TempDir final Path dir) throws Exception {
        // Each symbol's code becomes its own number in binary, left-padded with zeros to eight
        // digits, so symbols up to 255 all get codes of equal length.
        final Path changed = Tester.changedCopy(dir, "huffman", "HuffmanCodes.java",
                "codes[n.symbol] = code.isEmpty() ? \"0\" : code;",
                "codes[n.symbol] = String.format(\"%8s\", Integer.toBinaryString(n.symbol))"
                        + ".replace(' ', '0');");
        final String out = Tester.run(changed.toString()).output();
        assertTrue(out.contains("Test 01: OK"), out);
        assertTrue(out.contains("Test 06: FAILED"), out);
        assertTrue(out.contains("Generated codes should be optimal in length."), out);
        assertTrue(out.contains("Test 12: FAILED"), out);
        assertTrue(out.contains("Encoded sequence should be optimal in length."), out);
        // The (?s) flag lets the dot cross line breaks, and the alternation accepts any score from
        // 0 to 19, that is, anything short of full marks.
        assertTrue(out.matches("(?s).*scored ([0-9]|1[0-9]) out of 20 points.*"), out);
    }
}
