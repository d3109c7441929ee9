/* SixFlags: five flags and -f/--in-file, which takes a FILE. */
public class SixFlags {
    public static void main(final String[] args) {
        final ArgsParser parser = new ArgsParser("SixFlags");
        parser.addOption('a', "all", null);
        parser.addOption('b', "brief", null);
        parser.addOption('c', "count", null);
        parser.addOption('d', "debug", null);
        parser.addOption('e', "echo", null);
        // Only -f takes an argument, so -abf x sets a and b and gives f the value x, while -fx
        // gives it x.
        parser.addOption('f', "in-file", "FILE");
        parser.parse(args);
        for (final char c : "abcde".toCharArray()) {
            System.out.printf("-%c: %b%n", c, parser.isSet(c));
        }
        // get('f') prints null when -f was not given.
        System.out.printf("-f: %s%n", parser.get('f'));
    }
}
