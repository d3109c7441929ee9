/*
 * Drives a Deque from a command file. main picks the implementation from the second argument and
 * reads every line of the file. It hands each non-blank line, split on whitespace, to run, which
 * maps the first word to one deque call and returns the result as text. The two exceptions the
 * Deque contract names are caught for each line and printed as error results, so one failing
 * command does not stop the run.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.NoSuchElementException;

/* ------------------------------------------------------------------------- *
 * DequeRunner.java                                                          *
 *                                                                           *
 * java DequeRunner CMDFILE (--bounded=N | --unbounded)                      *
 * Runs the commands of CMDFILE, one a line, on a BoundedDeque of capacity N *
 * or an UnboundedDeque, and prints each command with its result.            *
 * ------------------------------------------------------------------------- */

public class DequeRunner {

    public static void main(final String[] args) throws IOException {
        Deque<String> deque = null;
        if (args.length == 2 && args[1].equals("--unbounded")) {
            deque = new UnboundedDeque<>();
        } else if (args.length == 2 && args[1].startsWith("--bounded=")) {
            // substring(10) skips "--bounded=", so --bounded=3 gives capacity 3.
            deque = new BoundedDeque<>(Integer.parseInt(args[1].substring(10)));
        } else {
            System.err.printf("Usage: java DequeRunner CMDFILE (--bounded=N | --unbounded)%n");
            System.exit(1);
        }

        for (final String line : Files.readAllLines(Path.of(args[0]))) {
            if (line.isBlank()) continue;
            final String[] cmd = line.trim().split("\\s+");
            String result;
            try {
                result = run(deque, cmd);
            } catch (final IllegalStateException e) {
                result = "error: deque is full";
            } catch (final NoSuchElementException e) {
                result = "error: deque is empty";
            }
            // Each command is echoed trimmed with its result, e.g. "addLast x -> ok" or
            // "removeFirst -> error: deque is empty".
            System.out.printf("%s -> %s%n", line.trim(), result);
        }
    }

    private static String run(final Deque<String> deque, final String[] cmd) {
        switch (cmd[0]) {
            case "addFirst":    deque.addFirst(cmd[1]); return "ok";
            case "addLast":     deque.addLast(cmd[1]);  return "ok";
            case "removeFirst": return deque.removeFirst();
            case "removeLast":  return deque.removeLast();
            case "peekFirst":   return deque.peekFirst();
            case "peekLast":    return deque.peekLast();
            // Counts and booleans come back as text, e.g. "2" and "false".
            case "size":        return String.valueOf(deque.size());
            case "isEmpty":     return String.valueOf(deque.isEmpty());
            default:            return "error: unknown command";
        }
    }
}
