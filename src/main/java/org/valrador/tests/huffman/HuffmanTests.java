/*
 * Registers encoding and decoding cases for HuffmanCodes in which each case checks a property of
 * stdout instead of comparing it with an expected file. Properties are lambdas built on regex
 * helpers: hasReg looks for a symbol followed by a count, and getBits pulls out a run of 0s and
 * 1s. assertEqual compares numbers and matchFiles compares two files, each returning false on a
 * mismatch. Each HuffmanTest holds its property and a label; compareResults runs the property on
 * stdout and reports the label when it fails. Decoding cases take as input the names that the
 * --show-binary cases pass as output names, and compare the decoded file with the original text.
 */
package org.valrador.tests.huffman;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.valrador.tests.Report;
import org.valrador.tests.Test;
import org.valrador.tests.TestSet;

/* ------------------------------------------------------------------------- *
 * HuffmanTests.java                                                         *
 * ------------------------------------------------------------------------- */

public class HuffmanTests extends TestSet {

    /**
     * Matches any run, possibly empty, of punctuation and whitespace, so ": ", " = " or nothing at
     * all fits between a symbol and its count or code.
     */
    private static final String WS = "[\\p{Punct}\\s]*";

    public HuffmanTests() {
        super("huffman", "/testdata/huffman/");

        // The --show-frequency cases only check that each listed symbol appears with its count.
        // Matching is case-sensitive, so "m" and "X" must appear in exactly that case.
        this.add(new HuffmanTest(
                out -> {
                    return hasReg(out, "m", "1") &&
                           hasReg(out, "p", "2") &&
                           hasReg(out, "i", "4") &&
                           hasReg(out, "s", "4");
                },
                "Output should have 1 M, 2 Ps, 4 Is, and 4 Ss.",
                "--encode", "mi.txt", "mi.encoded", "--show-frequency"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return hasReg(out, "t", "16");
                },
                "Output should have 16 Ts.",
                "--encode", "t16.txt", "t16.encoded", "--show-frequency"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return hasReg(out, "a", "1") &&
                           hasReg(out, "b", "2") &&
                           hasReg(out, "c", "3");
                },
                "Output should have 1 A, 2 Bs, and 3 Cs.",
                "--encode", "abbccc.txt", "abbccc.encoded", "--show-frequency"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return hasReg(out, "X", "2") &&
                           hasReg(out, "Y", "2");
                },
                "Output should have 2 Xs, and 2 Ys.",
                "--encode", "XYXY.txt", "XYXY.encoded", "--show-frequency"
        ));
        this.add(new HuffmanTest(
                out -> {
                    // Symbol and count are both digit text here: "1: 111" matches, while "1: 1110"
                    // does not because of the lookahead in hasReg.
                    return hasReg(out, "1", "111");
                },
                "Output should have one-hundred eleven matches for the digit 1.",
                "--encode", "omg.txt", "omg.encoded", "--show-frequency"
        ));
        // The --show-codes cases sum each symbol's code length times its weight from the map. For
        // mi.txt the weights m 1, p 2, i 4, s 4 reach 21 with lengths 3, 3, 1, 2: 3 + 6 + 4 + 8.
        this.add(new HuffmanTest(
                out -> {
                    final Map<String, Integer> map = new HashMap<>();
                    map.put("m", 1);
                    map.put("p", 2);
                    map.put("i", 4);
                    map.put("s", 4);

                    int count = 0;
                    for (final Map.Entry<String, Integer> entry : map.entrySet()) {
                        // A symbol whose code is not found adds 0, since getBits then returns an
                        // empty string.
                        count += getBits(out, entry.getKey()).length() * entry.getValue();
                    }
                    // assertEqual prints the count first, then the expected value, so a miss reads
                    // like "Count was 23, but expected 21."
                    return assertEqual(21, count, "Count was %d, but expected %d.%n");
                },
                "Generated codes should be optimal in length.",
                "--encode", "mi.txt", "mi.encoded", "--show-codes"
        ));
        this.add(new HuffmanTest(
                out -> {
                    final Map<String, Integer> map = new HashMap<>();
                    map.put("t", 16);
                    map.put("i", 1);

                    int count = 0;
                    for (final Map.Entry<String, Integer> entry : map.entrySet()) {
                        count += getBits(out, entry.getKey()).length() * entry.getValue();
                    }
                    // Weights t 16 and i 1 with one bit each give 16 + 1 = 17.
                    return assertEqual(17, count, "Count was %d, but expected %d.%n");
                },
                "Generated codes should be optimal in length.",
                "--encode", "t16i.txt", "t16i.encoded", "--show-codes"
        ));
        this.add(new HuffmanTest(
                out -> {
                    final Map<String, Integer> map = new HashMap<>();
                    map.put("a", 1);
                    map.put("b", 2);
                    map.put("c", 3);

                    int count = 0;
                    for (final Map.Entry<String, Integer> entry : map.entrySet()) {
                        count += getBits(out, entry.getKey()).length() * entry.getValue();
                    }
                    // Weights a 1, b 2, c 3: c takes one bit and a and b take two, giving 2 + 4 +
                    // 3 = 9.
                    return assertEqual(9, count, "Count was %d, but expected %d.%n");
                },
                "Generated codes should be optimal in length.",
                "--encode", "abbccc.txt", "abbccc.encoded", "--show-codes"
        ));
        this.add(new HuffmanTest(
                out -> {
                    final Map<String, Integer> map = new HashMap<>();
                    map.put("X", 2);
                    map.put("Y", 2);

                    int count = 0;
                    for (final Map.Entry<String, Integer> entry : map.entrySet()) {
                        count += getBits(out, entry.getKey()).length() * entry.getValue();
                    }
                    // Weights X 2 and Y 2 with one bit each give 2 + 2 = 4.
                    return assertEqual(4, count, "Count was %d, but expected %d.%n");
                },
                "Generated codes should be optimal in length.",
                "--encode", "XYXY.txt", "XYXY.encoded", "--show-codes"
        ));
        this.add(new HuffmanTest(
                out -> {
                    final Map<String, Integer> map = new HashMap<>();
                    map.put("!", 1);
                    map.put("e", 1);
                    map.put("n", 1);
                    map.put("o", 1);
                    map.put("1", 1);

                    // Every weight here is 1, so the count is just the sum of the code lengths
                    // found for the five symbols.
                    int count = 0;
                    for (final Map.Entry<String, Integer> entry : map.entrySet()) {
                        count += getBits(out, entry.getKey()).length() * entry.getValue();
                    }
                    return assertEqual(10, count, "Count was %d, but expected %d.%n");
                },
                "Generated codes should be optimal in length.",
                "--encode", "oneoneone.txt", "oneoneone.encoded", "--show-codes"
        ));
        this.add(new HuffmanTest(
                out -> {
                    // The measured length is passed as expected and the target as actual, so a
                    // miss prints "must be 9 (found N)". 9 equals the code-sum target for the same
                    // file above.
                    return assertEqual(getBits(out).length(), 9, "Length of sequence must be %d (found %d).%n");
                },
                "Encoded sequence should be optimal in length.",
                "--encode", "abbccc.txt", "abbccc.txt.encoded", "--show-binary"
        ));
        this.add(new HuffmanTest(
                out -> {
                    // 21 equals the code-sum target for mi.txt above.
                    return assertEqual(getBits(out).length(), 21, "Length of sequence must be %d (found %d).%n");
                },
                "Encoded sequence should be optimal in length.",
                "--encode", "mi.txt", "mi.txt.encoded", "--show-binary"
        ));
        this.add(new HuffmanTest(
                out -> {
                    // 17 equals the code-sum target for t16i.txt above.
                    return assertEqual(getBits(out).length(), 17, "Length of sequence must be %d (found %d).%n");
                },
                "Encoded sequence should be optimal in length.",
                "--encode", "t16i.txt", "t16i.txt.encoded", "--show-binary"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return assertEqual(getBits(out).length(), 313, "Length of sequence must be %d (found %d).%n");
                },
                "Encoded sequence should be optimal in length.",
                "--encode", "abraham.txt", "abraham.txt.encoded", "--show-binary"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return assertEqual(getBits(out).length(), 2183, "Length of sequence must be %d (found %d).%n");
                },
                "Encoded sequence should be optimal in length.",
                "--encode", "us-states.txt", "us-states.txt.encoded", "--show-binary"
        ));
        // Decoding cases write to out_1 through out_5; the property ignores stdout and compares
        // the decoded file with the source text.
        this.add(new HuffmanTest(
                out -> {
                    return matchFiles("abbccc.txt", "out_1");
                },
                "The decoded file must match the encoded file.",
                "--decode", "abbccc.txt.encoded", "out_1"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return matchFiles("mi.txt", "out_2");
                },
                "The decoded file must match the encoded file.",
                "--decode", "mi.txt.encoded", "out_2"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return matchFiles("t16i.txt", "out_3");
                },
                "The decoded file must match the encoded file.",
                "--decode", "t16i.txt.encoded", "out_3"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return matchFiles("abraham.txt", "out_4");
                },
                "The decoded file must match the encoded file.",
                "--decode", "abraham.txt.encoded", "out_4"
        ));
        this.add(new HuffmanTest(
                out -> {
                    return matchFiles("us-states.txt", "out_5");
                },
                "The decoded file must match the encoded file.",
                "--decode", "us-states.txt.encoded", "out_5"
        ));
    }

    /* --------------------------------------------------------------------------
     * Helpers used by the test properties
     * -------------------------------------------------------------------------- */

    private boolean matchFiles(final String expected, final String actual) {
        // Both files are read whole through readAll and compared as strings; any exception while
        // reading prints its stack trace and counts as a mismatch.
        try {
            return readAll(expected).equals(readAll(actual));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean assertEqual(final int expected, final int actual, final String msg) {
        // Prints msg to stderr only on a mismatch, with actual as the first format argument and
        // expected as the second.
        final boolean ok = expected == actual;
        if (!ok) {
            System.err.printf(msg, actual, expected);
        }
        return ok;
    }

    private boolean hasReg(final String out, final String reg, final String freq) {
        // reg and freq go into the pattern as regex text, unquoted. find() accepts a match
        // anywhere in the output, but freq must not be followed by another digit.
        final Matcher matcher = Pattern.compile(WS + reg + WS + freq + "(?![0-9])").matcher(out);
        // Nothing is required before reg, so for reg "m" the text "em 1" also matches.
        return matcher.find();
    }

    private String getBits(final String out) {
        // With an empty symbol, the pattern takes the first whole run of 0s and 1s anywhere in
        // stdout, as the --show-binary cases need.
        return getBits(out, "");
    }

    private String getBits(final String out, final String reg) {
        // Codes are expected before their symbol, so "101 : m" yields "101" for reg "m". The first
        // such run in the output wins, and only a whole run counts, so "010: !" gives no code for
        // reg "1".
        final Matcher matcher = Pattern.compile(WS + "(?<![01])(?<bits>[01]+)(?![01])" + WS + reg)
                .matcher(out);
        if (matcher.find()) {
            return matcher.group("bits");
        }
        // On no match a notice goes to stderr and an empty string is returned, so callers see
        // length 0 instead of an exception.
        System.err.printf("No bit codes for \"%s\" found.%n", reg);
        return "";
    }

    /* --------------------------------------------------------------------------
     * Property types
     * -------------------------------------------------------------------------- */

    interface Property {
        /**
         * A single abstract method, so each lambda in the constructor implements it; it receives
         * stdout only, never stderr.
         */
        boolean matches(String out);
    }

    /* --------------------------------------------------------------------------
     * HuffmanTest inner class
     * -------------------------------------------------------------------------- */

    private class HuffmanTest extends Test {

        /**
         * Every case runs this one program.
         */
        private static final String TESTER_CMD = "HuffmanCodes";

        /**
         * Decides pass or fail; label is the text reported when it does not hold.
         */
        private final Property property;
        private final String label;
        private final String[] args;

        private HuffmanTest(
                final Property property,
                final String label,
                final String... opts) {
            super("", TESTER_CMD);

            this.property = property;
            this.label = label;

            // The options are copied into a fresh list and array, so the varargs array is not
            // kept; unlike DequeTest, nothing is put in front of them.
            final List<String> argList = new ArrayList<>();
            argList.addAll(Arrays.asList(opts));
            this.args = argList.toArray(new String[0]);
        }

        /* --------------------------------------------------------------------------
         * getArgs()
         * -------------------------------------------------------------------------- */

        @Override
        public String[] getArgs() {
            return args;
        }

        /* --------------------------------------------------------------------------
         * compareResults()
         * -------------------------------------------------------------------------- */

        @Override
        public boolean compareResults(
                final Report r, final String out, final String err) {

            final String actualOut = labeledOutAndErr(out, err);
            r.actualOutput(actualOut);
            final String testCase = getTestName();
            try {
                // The property sees raw, untrimmed stdout, not the labeled text, so stderr never
                // decides the result. An exception thrown inside it, as from compiling a pattern,
                // lands in the catch below.
                final boolean propertyFound = this.property.matches(out);
                if (propertyFound) {
                    r.passed(testCase);
                } else {
                    // Reported with the case's label instead of an expected-versus-actual pair.
                    r.failedProperty(this.label, testCase);
                }

                return propertyFound;
            } catch (final Exception e) {
                r.testError("%s [%s]", testCase, e);
                System.out.printf("%n<OUTPUT>%n%s<EOF>", actualOut);
                return false;
            }
        }
    }

    /* --------------------------------------------------------------------------
     * labeledOutAndErr()
     * -------------------------------------------------------------------------- */

    private String labeledOutAndErr(final String out, final String err) {
        // Used only for the report and the error printout. Unlike the deque version, results that
        // include stderr get no trailing separator, while stdout alone ends with one.
        final String outTrim = out.trim();
        final String errTrim = err.trim();
        if (!outTrim.isEmpty() && !errTrim.isEmpty()) {
            return String.format("(stdout):%n%s%n(stderr):%n%s",
                                 outTrim, errTrim);
        }
        if (!errTrim.isEmpty()) {
            return String.format("(stderr):%n%s", errTrim);
        }
        return String.format("%s%n", outTrim);
    }
}
