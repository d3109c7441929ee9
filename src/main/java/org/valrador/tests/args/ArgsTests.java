/*
 * Registers command-line parsing cases and checks each run against an expected file; each case
 * names that file, a program to run and the program's arguments. compareResults first hands the
 * report the raw streams with labels. It then builds the expected text from the file's lines and a
 * normalized actual text, in which stdout is kept but stderr is replaced by fixed marker lines
 * from transformErrorString. Since only those markers stand in for stderr, the exact wording of
 * error messages never affects the outcome, only which markers it triggers.
 */
package org.valrador.tests.args;

import java.util.List;

import org.valrador.tests.Report;
import org.valrador.tests.Test;
import org.valrador.tests.TestSet;

/* ------------------------------------------------------------------------- *
 * ArgsTests.java                                                            *
 * ------------------------------------------------------------------------- */

public class ArgsTests extends TestSet {

    /**
     * Each call supplies the expected file name, the program name, then that program's arguments
     * in order. Several cases run one program with different arguments, for example ArgsTester2
     * with -u, -yu and -uy.
     */
    public ArgsTests() {

        super("args", "/testdata/args/");

        this.add(new ArgsTest("noSpecGiven.exp", "ArgsTester"));
        this.add(new ArgsTest("requiredPresent.exp", "ModusOperand", "55"));
        this.add(new ArgsTest("requiredMissing.exp", "ModusOperand"));
        this.add(new ArgsTest("requiredAndOptional.exp", "ModusOperand", "12", "up"));
        this.add(new ArgsTest("dashAsStdin.exp", "ModusOperand", "1", "-"));
        this.add(new ArgsTest("threeBind.exp", "OneOrMore", "/more", "more", "../more"));
        this.add(new ArgsTest("oneBinds.exp", "OneOrMore", "/how/do/you/like/it"));
        this.add(new ArgsTest("noHyph.exp", "ArgsTester2"));
        this.add(new ArgsTest("butSoHyph.exp", "ArgsTester2", "-y"));
        this.add(new ArgsTest("unrecognizedShortFlag.exp", "ArgsTester2", "-u"));
        this.add(new ArgsTest("varUnrecognizedShortFlag.exp", "ArgsTester2", "-yu"));
        this.add(new ArgsTest("var2UnrecognizedShortFlag.exp", "ArgsTester2", "-uy"));
        this.add(new ArgsTest("longOpWithArg.exp", "SixFlags", "--in-file=so.txt"));
        this.add(new ArgsTest("longOpThenArg.exp", "SixFlags", "--in-file", "hard.txt"));
        this.add(new ArgsTest("shortOpWithArg.exp", "SixFlags", "-fto.txt"));
        this.add(new ArgsTest("shortOpThenArg.exp", "SixFlags", "-f", "game.txt"));
        this.add(new ArgsTest("forgottenArg.exp", "SixFlags", "-f"));
        this.add(new ArgsTest("noModes.exp", "Cut", "-s", "input01"));
        this.add(new ArgsTest("oneMode.exp", "Cut", "--bytes=1,2,3", "-n", "input01", "input02", "input03", "input04"));
        this.add(new ArgsTest("twoModes.exp", "Cut", "-f1,2,3", "-c1,2", "in2"));

    }


    /* --------------------------------------------------------------------- *
     * 'ArgsTest' class                                                      *
     * --------------------------------------------------------------------- */

    private class ArgsTest extends Test {

        /**
         * Read only inside compareResults through readLines, not at construction, so any exception
         * while reading it falls into that method's catch.
         */
        private final String expectedContentsFile;
        /**
         * The varargs array as passed in; it may be empty, as in the noSpecGiven case, which
         * passes no program arguments and so gives a zero-length array.
         */
        private final String[] args;


        /* ----------------------------------------------------------------- *
         * 'ArgsTest' constructor                                            *
         * ----------------------------------------------------------------- */

        private ArgsTest(
                final String expectedContentsFile,
                final String testClass,
                final String... args) {
            super("", testClass);
            this.expectedContentsFile = expectedContentsFile;
            this.args = args;
        }


        /* ----------------------------------------------------------------- *
         * 'getArgs()' method                                                *
         * ----------------------------------------------------------------- */

        @Override
        public String[] getArgs() {
            // Hands out the stored array itself, so a caller that writes into it changes this
            // test's arguments.
            return this.args;
        }


        /* ----------------------------------------------------------------- *
         * 'mergeOutAndErr()' method                                         *
         * ----------------------------------------------------------------- */

        @Override
        protected boolean mergeOutAndErr() {
            return false;
        }


        /* ----------------------------------------------------------------- *
         * 'compareResults()' method                                         *
         * ----------------------------------------------------------------- */

        @Override
        public boolean compareResults(final Report r, final String out, final String err) {

            // Raw streams go in untrimmed here, so whitespace-only stdout or stderr still counts
            // as present and gets a label; the comparison below uses the trimmed, transformed form
            // instead.
            r.actualOutput(labeledOutAndErr(out, err));
            final String testName = this.getTestName();
            try {

                final List<String> lines = readLines(expectedContentsFile);
                final String sep = String.format("%n");
                // Lines are joined with the platform separator and one more is appended, so ["a",
                // "b"] becomes "a%nb%n"; the trim in the comparison then removes that trailing
                // separator again.
                final String expOut = String.join(sep, lines) + sep;
                final String actualOut = transformAndLabel(out, err);

                // Only the expected side is trimmed here because transformAndLabel already trims
                // its result, so leading or trailing blank lines on either side do not change the
                // outcome, while inner blank lines still must match.
                final boolean passed = expOut.trim().equals(actualOut);
                if (passed) {
                    r.passed(testName);
                } else {
                    r.failed(expOut, actualOut, testName);
                }

                return passed;
            }
            catch (final Exception e) {
                // Any exception, such as one from reading the expected file, becomes a test error
                // and a false result; the normalized text is printed between markers, showing what
                // the comparison would have used.
                r.testError("%s [%s]", testName, e);
                System.out.printf("%n<TRANSFORMED OUTPUT>%n%s%n<EOF>",
                        transformAndLabel(out, err));
                return false;
            }
        }


        /* ----------------------------------------------------------------- *
         * 'transformAndLabel()' method                                      *
         * ----------------------------------------------------------------- */

        private String transformAndLabel(final String out, final String err) {

            // Both streams are trimmed before labeling, and the markers are trimmed again to drop
            // the final separator transformErrorString adds. Empty stderr yields no markers, so
            // the result is the trimmed stdout alone with no label.
            return labeledOutAndErr(out.trim(),
                                    transformErrorString(err.trim()).trim()).trim();
        }


        /* ----------------------------------------------------------------- *
         * 'labeledOutAndErr()' method                                       *
         * ----------------------------------------------------------------- */

        private String labeledOutAndErr(final String out, final String err) {
            // Both present gives two labeled sections and stderr alone gets its label. Stdout
            // alone, or both empty, comes back as is with no label, so a silent run yields an
            // empty string.
            if (!out.isEmpty() && !err.isEmpty()) {
                return String.format("(stdout):%n%s%n(stderr):%n%s",
                                     out, err);
            }
            if (!err.isEmpty()) {
                return String.format("(stderr):%n%s", err);
            }
            return out;
        }


        /* ----------------------------------------------------------------- *
         * 'transformErrorString()' method                                   *
         * ----------------------------------------------------------------- */

        private String transformErrorString(final String s) {

            final StringBuilder b = new StringBuilder();
            // This check is case-sensitive, while the two below work on a lower-cased copy. Each
            // marker is added at most once, in a fixed order, however often its term appears. For
            // example, stderr "Error: bad flag" then "Usage: prog" gives the 'Usage' marker line,
            // then the 'Error' marker line, each followed by a separator.
            if (s.contains("Exception in thread")) {
                b.append(String.format("<An exception was thrown>%n"));
            }
            final String lower = s.toLowerCase();
            if (lower.contains("usage")) {
                b.append(String.format("<Lines with the term 'Usage'>%n"));
            }
            // A plain substring test, so "err" inside any longer word also triggers this marker.
            if (lower.contains("err")) {
                b.append(String.format("<Lines with the term 'Error'>%n"));
            }
            return b.toString();
        }
    }
}
