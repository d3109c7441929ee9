/*
 * Base for one program run: it fixes the qualified class name to launch, while subclasses supply
 * the arguments and judge the captured output.
 */
package org.valrador.tests;

// The Test subclass defines the behavior specific to each test
public abstract class Test {

    private String testName = "";
    protected final static String DEFAULT_PACKAGE = "";
    private final String command;

    public void setTestName(String n) {
        testName = n;
    }
    public String getTestName() {
        return testName;
    }
    public abstract String[] getArgs();
    public abstract boolean compareResults(Report rpt, String got, String err);
    /**
     * When true, standard error is merged into standard output and compareResults receives an
     * empty err string.
     */
    protected boolean mergeOutAndErr() { return true; }
    public String getCommand() {
        return command;
    }

    protected Test(String pack, String main) {
        if (pack.equals(DEFAULT_PACKAGE)) {
            command = main;
        } else {
            if (!pack.endsWith(".")) pack += ".";
            command = String.format("%s%s", pack, main);
        }
    }
}
