import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* ------------------------------------------------------------------------- *
 * WordFrequency.java                                                        *
 *                                                                           *
 * java WordFrequency (-c | -w | -f) [-T N] FILE                             *
 * Counts the words (runs of letters, case ignored) of FILE and prints one   *
 * line "word: count" per distinct word, in lower case.                      *
 * ------------------------------------------------------------------------- */

public class WordFrequency {

    public static void main(final String[] args) throws IOException {
        if (args.length != 2 && !(args.length == 4 && args[1].equals("-T"))) {
            usage();
        }
        final String mode = args[0];
        final int threshold = (args.length == 4) ? Integer.parseInt(args[2]) : 1;
        final String text = Files.readString(Path.of(args[args.length - 1]));

        // A LinkedHashMap keeps the order of first appearance, which -f prints.
        final Map<String, Integer> counts = new LinkedHashMap<>();
        for (final String word : text.toLowerCase().split("\\P{L}+")) {
            if (!word.isEmpty()) counts.merge(word, 1, Integer::sum);
        }

        final List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        if (mode.equals("-w")) {
            entries.sort(Map.Entry.comparingByKey());
        } else if (mode.equals("-c")) {
            entries.sort((a, b) -> a.getValue().equals(b.getValue())
                    ? a.getKey().compareTo(b.getKey())
                    : b.getValue() - a.getValue());
        } else if (!mode.equals("-f")) {
            usage();
        }

        for (final Map.Entry<String, Integer> e : entries) {
            if (e.getValue() >= threshold) {
                System.out.printf("%s: %d%n", e.getKey(), e.getValue());
            }
        }
    }

    private static void usage() {
        System.err.printf("Usage: java WordFrequency (-c | -w | -f) [-T N] FILE%n");
        System.exit(1);
    }
}
