package org.valrador.tests;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the real program as a user does: a child java process running TestStarRunner on the built
 * classes, with stdout and stderr merged.
 */
public final class Tester {

    public record Result(String output, int exitCode) { }

    private Tester() { }

    public static Result run(final String... args) throws Exception {
        final List<String> command = new ArrayList<>();
        command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        command.add(new File(TestStarRunner.class.getProtectionDomain()
                .getCodeSource().getLocation().toURI()).getPath());
        command.add(TestStarRunner.class.getName());
        command.addAll(List.of(args));
        final Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        final String output = new String(p.getInputStream().readAllBytes());
        return new Result(output, p.waitFor());
    }

    /**
     * Copies a packaged file of the given set into dir with one change made to it, and returns the
     * copy's path.
     */
    public static Path changedCopy(final Path dir, final String set, final String file,
                                   final String from, final String to) throws Exception {
        final String model = Files.readString(packaged(set, file));
        final String changed = model.replace(from, to);
        assertNotEquals(model, changed, "the change must apply to " + file);
        return Files.writeString(dir.resolve(file), changed);
    }

    /**
     * Grades the set's packaged model, checks that it scores all the set's points, and returns the
     * report.
     */
    public static String assertModelScoresFullMarks(final String set, final String file,
                                                    final int points) throws Exception {
        final String out = run(packaged(set, file).toString()).output();
        assertTrue(out.contains(String.format("scored %d out of %d points", points, points)), out);
        return out;
    }

    public static Path packaged(final String set, final String file) {
        return Path.of("src/main/resources/testdata", set, "src", file);
    }
}
