/*
 * Prepares a private temporary workspace, compiles the received source together with packaged
 * sources, then runs each registered test as a separate java process and hands its output to that
 * test to judge. setupEnvironment must come before runTests: it sets report, creates the run and
 * src directories, fills them from resources, overwrites the packaged copy of the received file
 * and records whether javac succeeded. runTests launches each test in the run directory through
 * captureRun, which reads both output streams on background threads and enforces a time limit. A
 * shutdown hook deletes the workspace when the JVM exits.
 */
package org.valrador.tests;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

// A TestSet bundles a collection of related tests for a certain type of program
public abstract class TestSet {

    /**
     * Owner-only read, write and execute; creating a directory with this attribute needs a file
     * system with POSIX permissions, otherwise the create call throws
     * UnsupportedOperationException.
     */
    private final static FileAttribute<?> OWNER =
            PosixFilePermissions.asFileAttribute(
                    PosixFilePermissions.fromString("rwx------"));

    private final Set<Test> tests = new LinkedHashSet<>();
    private final String tempNamePrefix;
    private final String resourcesName;
    protected Report report = null;
    private boolean compiled = false;
    private Path tempDirectory = null;
    private Path runDirectory = null;
    private Path sourceDirectory = null;

    protected TestSet(String tempNamePrefix, String resourcesName) {
        this.tempNamePrefix = String.format("%s_dir", tempNamePrefix);
        this.resourcesName = resourcesName;
    }

    public void add(Test t) {
        tests.add(t);
        // Names follow the set size after insertion, so the third distinct test is Test 03;
        // re-adding a test leaves the set unchanged but renames it after the current size.
        t.setTestName(String.format("Test %02d", tests.size()));
    }

    public void setupEnvironment(File receivedFile, Report r) throws Exception {

        this.report = r;

        report.stage("Setup", "Initialized");

        tempDirectory = Files.createTempDirectory(tempNamePrefix, OWNER)
                .normalize().toRealPath();
        runDirectory = Files.createDirectory(tempDirectory.resolve("run"), OWNER);
        sourceDirectory = Files.createDirectory(tempDirectory.resolve("src"), OWNER);

        // intercept abrupt ending and clean up
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    // Shutdown hooks also run on normal exit and on System.exit, including the
                    // exit below for a missing received file, so the workspace is removed in those
                    // cases too.
                    Files.walkFileTree(tempDirectory, new DeleteDirectory());
                } catch (IOException e) {
                    r.exception("Cleanup failed", e);
                }
            }
        });

        // Registered before any workspace path is printed, so the CREATED line and later messages
        // show the replacement word.
        r.redact(tempDirectory.toString(), "temporary-directory");
        r.info("CREATED %s", tempDirectory);

        // copy test resources into source and run directories
        copyResources("src", sourceDirectory);
        copyResources("run", runDirectory);

        String receivedName = receivedFile.toPath().getFileName().toString();
        // build list of compilable source files and locate received file
        Iterator<Path> it;
        // Searches up to seven levels deep; directories match too but are skipped below, and
        // collecting to a list lets the stream close before the loop.
        try (Stream<Path> found = Files.find(sourceDirectory, 7, (fp, fa) -> {
            String nm = fp.getFileName().toString();
            return fa.isDirectory() || nm.endsWith(".java");
        })) {
            it = found.toList().iterator();
        }

        List<Path> sources = new ArrayList<>();
        Path receivedCopySource = null;
        while (it.hasNext()) {
            Path fp = it.next();
            if (Files.isDirectory(fp)) continue; // do not add directories
            sources.add(fp); // add to list of sources to compile
            // Path.endsWith compares whole name elements, so only a file whose last element equals
            // the received name matches; if several match, the last one found wins.
            if (fp.endsWith(receivedName)) receivedCopySource = fp;
        }

        if (receivedCopySource == null) {
            r.testError("Package corrupt: could not find %s", receivedName);
            System.exit(1);
        }
        // put the received file in place of the packaged copy before compiling
        copyLocalSources(receivedFile.toPath(), receivedCopySource);
        compiled = compileSources(sourceDirectory, sources, runDirectory);
    }

    protected void copyLocalSources(Path receivedFile, Path tempFile) throws Exception {
        Files.copy(receivedFile, tempFile, StandardCopyOption.REPLACE_EXISTING);
        report.info("RECEIVED %s (%d bytes)", receivedFile.getFileName(),
                         Files.size(tempFile));
    }

    private FileSystem fs = null; // cached file system for resources
    /**
     * For a jar URI the zip file system is created once and cached in fs, because a second
     * newFileSystem for the same jar would throw FileSystemAlreadyExistsException; outside a jar
     * the resource URI maps straight to a default path.
     */
    private Path setupResourceFS() throws Exception {
        // makes resources available as a filesystem
        URI u = getClass().getResource(resourcesName).toURI();
        boolean isJar = u.getScheme().equals("jar");
        if (fs == null) {
            fs = isJar? FileSystems.newFileSystem(u, new HashMap<String, Object>()) :
                        FileSystems.getDefault();
        }
        return isJar? fs.getPath(resourcesName) : Paths.get(u);
    }

    // copy resource directory from jar
    private void copyResources(String r, Path o) throws Exception {

        Path resourceRoot = setupResourceFS();

        // save level of source file system
        Path resources = resourceRoot.resolve(r);
        // Name count of the resource root, used to strip that prefix from every walked path: for a
        // root with 3 elements, an entry with 5 elements yields its last 2 elements.
        int base = resources.getNameCount();
        report.info("EXTRACTING RESOURCES %s", resources);
        try (Stream<Path> stream = Files.walk(resources)) {
            Iterator<Path> it = stream.iterator();
            while (it.hasNext()) {
                Path inRes = it.next(); // existing source in res
                if (inRes.getNameCount() == base) continue; // skip resources dir

                // create corresponding path in output tree
                Path toCreate = o.resolve(inRes.subpath(base, inRes.getNameCount()).toString());
                if (Files.isDirectory(inRes)) {
                    Files.createDirectories(toCreate, OWNER);
                    report.info("CREATED %s", toCreate);
                } else {
                    try (InputStream in = Files.newInputStream(inRes)) {
                        // With no replace option this throws if the target exists; that or any
                        // other failure is reported as an internal error and ends copying this
                        // tree without rethrowing.
                        Files.copy(in, toCreate);
                    }
                    report.info("COPIED %s", toCreate);
                }
            }
        } catch (Exception e) {
            report.testError("Error while copying resources: %s", e);
            e.printStackTrace();
        }
    }

    protected String readAll(String outfile) throws Exception {
        try (BufferedReader outputReader = Files.newBufferedReader(runDirectory.resolve(outfile))) {
            StringBuilder ob = new StringBuilder();
            int ch = 0;
            while ((ch = outputReader.read()) != -1) { ob.append((char)ch); }
            return ob.toString();
        }
    }

    protected List<String> readLines(String outfile) throws Exception {
        try (BufferedReader reader = Files.newBufferedReader(runDirectory.resolve(outfile))) {
            List<String> ll = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) { ll.add(line); }
            return ll;
        }
    }

    public void runTests() throws IOException {
        if (!compiled) report.error("Compilation failed; no tests were run");
        try {
            int numtests = tests.size();
            report.stage("Found", String.format("%d tests", numtests));
            for (Test t: tests) {
                // build the command for the given test
                List<String> launch = new ArrayList<>();
                launch.add("java");
                launch.add(t.getCommand());
                String[] args = t.getArgs();
                for (String s: args) launch.add(s);
                // prepare the execution context
                ProcessBuilder pb = new ProcessBuilder(launch);
                pb.directory(runDirectory.toFile());
                report.stage(t.getTestName(), String.join(" ", pb.command()));
                // A TimedOut from any test leaves the loop at once, so later tests are skipped and
                // no total is printed.
                captureRun(pb, t, t.mergeOutAndErr());
            }
            report.total(numtests);
        } catch (TimedOut to) {
            report.error("Test timed out!");
        }
    }

    static class TimedOut extends RuntimeException { }

    protected boolean compileSources(Path sourceRoot, List<Path> sources, Path classDir) {
        List<String> command = new ArrayList<>();
        command.add("javac");
        command.add("-nowarn");
        command.add("-d");
        command.add(classDir.toFile().getPath());
        List<String> sfiles = new ArrayList<>();
        for (Path fp: sources) {
            sfiles.add(fp.toFile().getPath());
        }
        command.addAll(sfiles);
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(classDir.toFile());
        report.stage("Compiling", "javac" + toRelativeStrings(sourceRoot, sources));
        return captureRun(pb, null, false);
    }

    // separate given file paths with spaces
    String toRelativeStrings(Path root, List<Path> fps) {
        StringBuilder sb = new StringBuilder();
        for (Path fp: fps) {
            sb.append(" ");
            sb.append(root.relativize(fp).toString());
        }
        return sb.toString();
    }

    /**
     * Both output streams are drained on their own threads so neither pipe can fill and block the
     * child. A null t marks a compile run: it waits without limit, numbers output lines and
     * returns javac's verdict; otherwise the child gets 12 seconds and its output goes to
     * t.compareResults.
     */
    private boolean captureRun(ProcessBuilder pb, Test t, boolean mergeOutAndErr) {
        int exitValue = -1;
        boolean completed = false;
        OutputDump got = null;
        OutputDump err = null;
        try {
            if (mergeOutAndErr) pb.redirectErrorStream(true);
            Process rt = pb.start();
            boolean showLineNumbers = (t == null);
            got = new OutputDump(rt.getInputStream(), showLineNumbers);
            err = new OutputDump(rt.getErrorStream(), showLineNumbers);
            got.start();
            err.start();
            if (t == null) {
                // compilation process
                exitValue = rt.waitFor();
                completed = true;
           } else {
                // waitFor returns false on timeout; destroyForcibly then kills the child and does
                // not affect one that has already finished.
                completed = rt.waitFor(12, TimeUnit.SECONDS);
                rt.destroyForcibly();
            }
            if (rt.isAlive()) rt.destroyForcibly();
            else              exitValue = rt.exitValue();
            // let the readers finish collecting output
            got.join();
            err.join();
        } catch (IOException | InterruptedException e) {
            report.exception("Something went wrong", e);
            return false;
        }

        if (!completed) throw new TimedOut();
        String errstring = (!mergeOutAndErr) ? err.toString() : "";
        // For compilation, any stderr text is shown and the exit code decides success; with empty
        // stderr the compile counts as successful.
        if (t == null && !errstring.isEmpty()) {
            report.error(errstring);
            return exitValue == 0; // return success of compilation
        }
        return (t != null) ? t.compareResults(report, got.toString(), errstring) : true;
    }

    // Recursively deletes files and directories rooted at a file
    private static class DeleteDirectory extends SimpleFileVisitor<Path> {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrib) throws IOException {
            Files.delete(file);
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path file, IOException e) throws IOException {
            // Runs after visitFile has deleted the directory's contents, so the directory is
            // empty; an iteration error is rethrown, which ends the walk and reaches the shutdown
            // hook's catch.
            if (e == null) {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            } else {
                throw e; // directory iteration failed
            }
        }
    }

    // private inner utility class to capture output from test run
    private static class OutputDump extends Thread {
        /**
         * Keys are line numbers in reading order, so toString reproduces the stream in sequence.
         */
        private final Map<Integer, String> lines = new LinkedHashMap<>();
        private final StringBuilder builder = new StringBuilder();
        private final LineNumberReader reader;
        private final boolean showLineNumbers;

        private OutputDump(InputStream is, boolean showLineNumbers) {
            this.reader = new LineNumberReader(new InputStreamReader(is));
            this.showLineNumbers = showLineNumbers;
        }
        public void run() {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // After readLine the reader's line number is that of the line just read, so
                    // the first line gets key 1.
                    lines.put(reader.getLineNumber(), line);
                }
            } catch (IOException e) {
                builder.append(String.format("%nIOException: %s%n", e.getMessage()));
            }
        }
        public String toString() {
            for (Map.Entry<Integer, String> entry: lines.entrySet()) {
                String line = entry.getValue();
                if (showLineNumbers) line = String.format("%3d: %s", entry.getKey(), line);
                builder.append(String.format("%s%n", line));
            }
            return builder.toString();
        }
    }
}
