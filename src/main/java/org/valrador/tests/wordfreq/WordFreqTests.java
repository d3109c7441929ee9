/*
 * Registers eleven WordFrequency tests, each pairing a command-line argument list with an
 * expected-output file, under the set name wordfreq and the /testdata/wordfreq/ location. Each
 * test compares its stdout and stderr with that file after both sides are reduced to one
 * space-separated token sequence. It records the outcome on the Report as a pass, a failure
 * carrying both texts, or an error.
 */
package org.valrador.tests.wordfreq;

import java.util.List;

import org.valrador.tests.Report;
import org.valrador.tests.Test;
import org.valrador.tests.TestSet;

public class WordFreqTests extends TestSet {
	public WordFreqTests() {
		super("wordfreq", "/testdata/wordfreq/");
		add(new WordFreqTest("test01.exp", "-c", "-T", "1", "when-the-pawn.txt"));
		add(new WordFreqTest("test02.exp", "-w", "-T", "2", "when-the-pawn.txt"));
		add(new WordFreqTest("test03.exp", "-w", "one-caps-word-per-line-no-punctuation.txt"));
		add(new WordFreqTest("test04.exp", "-c", "one-nocaps-word-per-line-no-punctuation.txt"));
		add(new WordFreqTest("test05.exp", "-w", "one-word-per-line-no-punctuation.txt"));
		add(new WordFreqTest("test06.exp", "-f", "one-word-per-line.txt"));
		add(new WordFreqTest("test07.exp", "-f", "sorted-nocaps.txt"));
		add(new WordFreqTest("test08.exp", "-f", "uniq-nocaps.txt"));
		add(new WordFreqTest("test09.exp", "-c", "-T", "2", "the-way-things-are-simplified.txt"));
		add(new WordFreqTest("test10.exp", "-w", "-T", "0", "the-way-things-are.txt"));
		add(new WordFreqTest("test11.exp", "-f", "-T", "2", "us-states.txt"));
	}

	private class WordFreqTest extends Test {
		private final String expectedContentsFile;
		private final String[] cmdArgs;

		private WordFreqTest(String expectedContentsFile, String... cmdArgs) {
			super("", "WordFrequency");
			this.expectedContentsFile = expectedContentsFile;
			this.cmdArgs = cmdArgs;
		}

		@Override
		public String[] getArgs() { return cmdArgs; }

		final String nl = String.format("%n");

		@Override
		public boolean compareResults(Report r, String stdout, String stderr) {
			String testName = getTestName();
			try {
				// Any exception from here on, such as one from reading the expected file, is
				// reported as a test error and the test returns false.
				List<String> expectedContents = WordFreqTests.this.readLines(expectedContentsFile);

				// Stderr is appended after stdout, so any error messages must also appear in the
				// expected file.
				String actualContents = stdout + stderr;
				boolean success = doCompare(expectedContents, actualContents);
				if (success)
					r.passed(testName);
				else
					r.failed(String.join(nl, expectedContents) + nl, actualContents, testName);
				return success;
			} catch (Exception e) {
				r.testError("%s [%s]", testName, e);
				return false;
			}
		}

		boolean doCompare(List<String> expectedLines, String actualContents) {
			// Splitting on runs of the platform line separator's characters discards blank lines.
			String[] actualLines = actualContents.split(String.format("[%n]+"));
			StringBuilder outBuf = new StringBuilder();
			for (String actualLine : actualLines)
				appendTrimmed(outBuf, actualLine);
			StringBuilder expected = new StringBuilder();
			for (String line : expectedLines) {
				appendTrimmed(expected, line);
			}
			// Lines are joined with a space, so only the token sequence is compared, not where
			// lines break.
			return outBuf.toString().equals(expected.toString());
		}

		void appendTrimmed(StringBuilder outBuf, String line) {
			// Tokens are split on spaces, tabs, semicolons and colons, so "  the: 3\t;x " becomes
			// "the 3 x " with a trailing space, while a blank line adds nothing.
			String trimmed = String.join(" ", line.trim().split("[ \t;:]+"));
			if (!trimmed.isEmpty())
				outBuf.append(trimmed).append(' ');
		}
	}
}
