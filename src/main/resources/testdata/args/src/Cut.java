/* Cut: the command line of cut(1). It prints what it parsed and cuts nothing. */
public class Cut {
    public static void main(final String[] args) {
        final ArgsParser parser = new ArgsParser("Cut");
        parser.addOption('b', "bytes", "LIST");
        parser.addOption('c', "characters", "LIST");
        parser.addOption('f', "fields", "LIST");
        parser.addOption('n', null, null);
        parser.addOption('s', null, null);
        // FILE is optional and repeating, so it takes every operand and none is required.
        parser.addOperand("FILE", false, true);
        parser.parse(args);
        String mode = null;
        // Finding a second of b, c and f set stops the program through fail, which prints usage
        // and exits with 1.
        for (final char c : "bcf".toCharArray()) {
            if (parser.isSet(c)) {
                if (mode != null) parser.fail("only one of -b, -c and -f may be given");
                mode = String.format("-%c: %s", c, parser.get(c));
            }
        }
        // Giving none of them, e.g. only -n, also fails, so exactly one mode line is printed.
        if (mode == null) parser.fail("one of -b, -c and -f must be given");
        System.out.printf("%s%n", mode);
        System.out.printf("-n: %b%n-s: %b%n", parser.isSet('n'), parser.isSet('s'));
        System.out.printf("FILE: %s%n", parser.operands("FILE"));
    }
}
