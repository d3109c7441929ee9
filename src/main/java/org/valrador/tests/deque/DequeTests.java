/*
 * Registers deque cases, each running DequeRunner with a command file and capacity options and
 * comparing the run's labeled output exactly with an expected file. Many cases share one expected
 * file across capacities, such as stack.exp for unbounded and bounds 5, 6 and 128, while bound 4
 * of the same commands points at its own expected file. DequeTest objects are inner instances that
 * call the enclosing labeledOutAndErr. The enclosing class also turns source copying into copies
 * of two fixed file names found beside the given paths.
 */
package org.valrador.tests.deque;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.valrador.tests.Report;
import org.valrador.tests.Test;
import org.valrador.tests.TestSet;

/* ------------------------------------------------------------------------- *
 * DequeTests.java                                                           *
 * ------------------------------------------------------------------------- */

public class DequeTests extends TestSet {

    /**
     * Each call gives the expected file, the command file and the options for one run; options
     * such as --bounded=0 are passed through to DequeRunner unchanged.
     */
    public DequeTests() {

        super("deque", "/testdata/deque/");

        this.add(new DequeTest("soEmpty1.exp", "soEmpty.cmds",
                "--bounded=0"));
        this.add(new DequeTest("soEmpty2.exp", "soEmpty.cmds",
                "--bounded=4"));
        this.add(new DequeTest("soEmpty3.exp", "soEmpty.cmds",
                "--bounded=12"));
        this.add(new DequeTest("soEmpty4.exp", "soEmpty.cmds",
                "--unbounded"));
        this.add(new DequeTest("inAndOut.exp", "inAndOut.cmds",
                "--bounded=32"));
        this.add(new DequeTest("inAndOut.exp", "inAndOut.cmds",
                "--unbounded"));
        this.add(new DequeTest("quebacca.exp", "quebacca.cmds",
                "--bounded=3"));
        this.add(new DequeTest("quebacca.exp", "quebacca.cmds",
                "--bounded=17"));
        this.add(new DequeTest("quebacca.exp", "quebacca.cmds",
                "--unbounded"));
        this.add(new DequeTest("quebaccaTooSmall1.exp", "quebacca.cmds",
                "--bounded=1"));
        this.add(new DequeTest("quebaccaTooSmall2.exp", "quebacca.cmds",
                "--bounded=2"));
        this.add(new DequeTest("stack.exp", "stack.cmds",
                "--unbounded"));
        this.add(new DequeTest("stack.exp", "stack.cmds",
                "--bounded=5"));
        this.add(new DequeTest("stack.exp", "stack.cmds",
                "--bounded=6"));
        this.add(new DequeTest("stack.exp", "stack.cmds",
                "--bounded=128"));
        this.add(new DequeTest("stackTooSmall.exp", "stack.cmds",
                "--bounded=4"));
        this.add(new DequeTest("huffsman.exp", "huffsman.cmds",
                "--unbounded"));
        this.add(new DequeTest("huffsman.exp", "huffsman.cmds",
                "--bounded=5"));
        this.add(new DequeTest("huffsman.exp", "huffsman.cmds",
                "--bounded=6"));
        this.add(new DequeTest("huffsman.exp", "huffsman.cmds",
                "--bounded=7"));
    }


    /* --------------------------------------------------------------------- *
     * 'DequeTest' class                                                     *
     * --------------------------------------------------------------------- */

    private class DequeTest extends Test {

        /**
         * Every DequeTest runs this one program; only the arguments differ between cases.
         */
        private static final String TESTER_CMD = "DequeRunner";

        /**
         * Read only inside compareResults, so any read exception is caught there and reported as a
         * test error.
         */
        private final String expectedFile;
        private final String[] args;


        /* ----------------------------------------------------------------- *
         * 'DequeTest' constructor                                           *
         * ----------------------------------------------------------------- */

        private DequeTest(
                final String expected,
                final String cmdFile,
                final String... opts) {
            super("", TESTER_CMD);

            // Command file first, then the options in order, so ("quebacca.cmds", "--bounded=3")
            // becomes ["quebacca.cmds", "--bounded=3"]. The list is copied into a fresh array, so
            // the varargs array is not kept.
            final List<String> args = new ArrayList<>();
            args.add(cmdFile);
            args.addAll(Arrays.asList(opts));
            this.args = args.toArray(new String[0]);

            this.expectedFile = expected;
        }


        /* ----------------------------------------------------------------- *
         * 'getArgs()' method                                                *
         * ----------------------------------------------------------------- */

        @Override
        public String[] getArgs() {
            // Returns the stored array itself, not a copy.
            return this.args;
        }


        /* ----------------------------------------------------------------- *
         * 'compareResults()' method                                         *
         * ----------------------------------------------------------------- */

        @Override
        public boolean compareResults(final Report r, final String out, final String err) {

            // Labeled once before the try, so the report, the comparison and the error printout
            // all use the same string.
            final String actualOut = labeledOutAndErr(out, err);
            r.actualOutput(actualOut);
            final String testName = this.getTestName();
            try {

                final List<String> lines = readLines(expectedFile);
                final String sep = String.format("%n");
                // Lines ["1", "2"] give "1%n2%n"; nothing on this side is trimmed, so whitespace
                // inside the file's lines must match exactly.
                final String expOut = String.join(sep, lines) + sep;

                // This is an exact match with no trimming. The output lines up with expOut because
                // labeledOutAndErr ends every result with one separator.
                final boolean passed = expOut.equals(actualOut);
                if (passed) {
                    r.passed(testName);
                } else {
                    r.failed(expOut, actualOut, testName);
                }

                return passed;
            }
            catch (final Exception e) {
                // Any exception while reading or comparing becomes a test error and the case
                // returns false.
                r.testError("%s [%s]", testName, e);
                // No separator is added before <EOF>, because the output already ends with one.
                System.out.printf("%n<OUTPUT>%n%s<EOF>", actualOut);
                return false;
            }
        }
    }


    /* --------------------------------------------------------------------- *
     * 'labeledOutAndErr()' method                                           *
     * --------------------------------------------------------------------- */

    private String labeledOutAndErr(final String out, final String err) {
        // Both streams are trimmed first, so whitespace-only output counts as empty. With both
        // non-empty, out "x" and err "y" give "(stdout):%nx%n(stderr):%ny%n".
        final String outTrim = out.trim();
        final String errTrim = err.trim();
        if (!outTrim.isEmpty() && !errTrim.isEmpty()) {
            return String.format("(stdout):%n%s%n(stderr):%n%s%n",
                                 outTrim, errTrim);
        }
        if (!errTrim.isEmpty()) {
            return String.format("(stderr):%n%s%n", errTrim);
        }
        // Every result ends with a separator, and empty stdout yields just that separator.
        return String.format("%s%n", outTrim);
    }


    /* --------------------------------------------------------------------- *
     * 'copyLocalSources()' method                                           *
     * --------------------------------------------------------------------- */

    @Override
    protected void copyLocalSources(final Path local, final Path student) throws Exception {
        // Only the parent directories of the two given paths are used. For each fixed name the
        // superclass copy runs from the local parent to the student parent, so local /a/X.java and
        // student /b/Y.java lead to /a/BoundedDeque.java being copied to /b/BoundedDeque.java,
        // then the same for UnboundedDeque.java.
        final Path localParent = local.toAbsolutePath().getParent();
        final Path targetParent = student.toAbsolutePath().getParent();
        for (final String file : new String[]{"BoundedDeque.java", "UnboundedDeque.java"}) {
            super.copyLocalSources(localParent.resolve(file),
                                   targetParent.resolve(file));
        }
    }
}
