/* ArgsTester: a parser given no specification parses an empty command line. */
public class ArgsTester {
    public static void main(final String[] args) {
        final ArgsParser parser = new ArgsParser("ArgsTester");
        parser.parse(args);
        System.out.printf("Parsed with no specification.%n");
    }
}
