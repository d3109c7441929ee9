/*
 * Prints grading output to standard output as plain text or HTML and tallies passed, failed and
 * internal-error results. Each Format constant supplies the markup for the same print helpers, and
 * Report methods route through them. Text built by buildString (stages, info, errors, exceptions
 * and internal errors) first has the redaction string swapped for its emphasised replacement. The
 * counters are read only by total, so it belongs after every result has been reported.
 */
package org.valrador.tests;

public class Report {

    /**
     * ASCII leaves the paragraph markers empty and prints pre text unchanged, while HTML wraps
     * each piece in tags and escapes pre text through quot.
     */
    public enum Format {
        // Format to a multi-line ascii string at stdout
        ASCII {
            void newPara()    { }
            void closePara()  { }
            String emph(String s) { return String.format("<%s>", s); }
            String pre(String s)  { return s; }
            void line(String s) { System.out.printf("%s%n", s); }
            void stage(Report r, String stage, String msg) {
                // The leading %n puts a blank line before each stage, and %16s right-aligns the
                // label, so stage Setup with message Initialized prints as eleven spaces, Setup:
                // Initialized.
                System.out.printf("%s%n", r.buildString("%n%16s: %s", stage, msg));
            }
            // The name is right-aligned in 16 columns, so Test 01 gets nine leading spaces and
            // lines up with the stage labels.
            void passed(String t) { System.out.printf("%16s: OK%n", t); }
            void failed(String t) { System.out.printf("%16s: FAILED%n", t); }
            void expectedActual(String exp, String act) {
                System.out.printf("Expected:%n%sBut got:%n%s", exp, act);
            }
        },
        // Format to HTML at stdout
        HTML {
            void newPara()    { System.out.printf("<p>"); }
            void closePara()  { System.out.printf("</p>"); }
            String emph(String s) { return String.format("<em>%s</em>", s); }
            String pre(String s)  { return String.format("<pre>%s</pre>", Report.quot(s)); }
            void line(String s) { System.out.printf("%s<br />%n", s); }
            void stage(Report r, String stage, String msg) {
                System.out.printf("<h3>%s</h3>%n<code>%s</code><br />%n",
                        r.buildString("%s", stage), r.buildString("%s", msg));
            }
            void passed(String t) { System.out.printf("<p><b>%s</b>: <span class=\"testpass\">OK</span></p>%n", t); }
            void failed(String t) { System.out.printf("<p><b>%s</b>: <span class=\"testfail\">FAILED</span></p>%n", t); }
            void expectedActual(String exp, String act) {
                System.out.printf("<p>Expected:</p>%n%s<p>But got:</p>%n%s%n",
                        pre(exp), pre(act));
            }
        };

        // format helpers
        abstract void newPara();
        abstract void closePara();
        abstract String emph(String s);
        abstract String pre(String s);
        abstract void line(String s);
        abstract void stage(Report r, String s1, String s2);
        abstract void passed(String t);
        abstract void failed(String t);
        abstract void expectedActual(String e, String a);
}

    // Convert HTML-significant characters
    private static String quot(String s) {
        // Only < and > are replaced and every other character is copied unchanged, so a<b> becomes
        // a&lt;b&gt;.
        StringBuilder sb = new StringBuilder();
        for (char c: s.toCharArray()) {
            switch(c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    private final Report.Format f;

    private String redactOld = null;
    private String redactNew = "";

    private int numPass = 0;
    private int numFail = 0;
    private int numTestError = 0;

    public Report(Report.Format f) {
        this.f = f;
    }
    public void redact(String old, String nw) {
        redactOld = old;
        // The replacement is stored already emphasised, so a word w appears as <w> in ASCII and as
        // <em>w</em> in HTML.
        redactNew = f.emph(nw);
    }
    public void stage(String stage, String msg) {
        f.stage(this, stage, msg);
    }
    public void info(String fmt, Object... args) {
        String s = buildString(fmt, args);
        f.line(s);
    }
    // escape and print error string
    public void error(String msg) {
        // Passing msg as an argument to %s applies only the redaction, so a percent sign in the
        // message is not read as a format directive.
        String s = buildString("%s", msg);
        System.out.printf("%s%n", f.pre(s));
    }
    // print exception
    public void exception(String msg, Exception e) {
        // The format ends with %n and printf adds another, so the exception text is followed by a
        // blank line.
        String s = buildString("%s: %s%n", msg, e.getMessage());
        System.out.printf("%s%n", f.pre(s));
    }
    // internal tester error
    public void testError(String fmt, Object... args) {
        // Any internal error makes total print an error notice instead of the score.
        ++numTestError;
        String s = buildString(fmt, args);
        System.out.printf("Internal Error. Please report: %s%n", f.pre(s));
    }
    // for HTML format only
    public void actualOutput(String outs) {
        if (f == Format.HTML) System.out.printf("%s%n", f.pre(outs));
    }
    public void passed(String t) {
        ++numPass;
        f.passed(t);
    }
    public void failed(String expect, String actual, String t) {
        ++numFail;
        f.failed(t);
        f.expectedActual(expect, actual);
    }
    public void failedProperty(String details, String t) {
        ++numFail;
        f.failed(t);
        f.newPara();
        // Details are printed raw, with no redaction or escaping.
        System.out.printf("%s", details);
        f.closePara();
    }
    /**
     * possible is the score's denominator and passes are its numerator, so 3 passes out of 5 reads
     * 3 out of 5 points.
     */
    public void total(int possible) {
        final String fmt = "%n%16s: %d";
        f.newPara();
        f.line(String.format(fmt, "Total FAILED", numFail));
        f.line(String.format(fmt, "Total PASSED", numPass));
        f.closePara();
        f.newPara();
        if (numTestError > 0) {
            f.line(String.format(fmt, "Testing Errors", numTestError));
            f.closePara();
            f.newPara();
            f.line(String.format("%n%nError when trying tests. Please report.%n"));
        } else {
            f.line(String.format("%n%n(This submission scored %d out of %d points.)%n",
                                  numPass, possible));
        }
        f.closePara();
    }
    // redact location if set
    private String buildString(String fmt, Object... args) {
        String s = String.format(fmt, args);
        if (redactOld != null) s = s.replace(redactOld, redactNew);
        return s;
    }
}
