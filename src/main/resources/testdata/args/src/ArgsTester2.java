/* ArgsTester2: one short flag, -y. */
public class ArgsTester2 {
    public static void main(final String[] args) {
        final ArgsParser parser = new ArgsParser("ArgsTester2");
        // No long name and no argument name make -y a flag, so -yy is accepted too.
        parser.addOption('y', null, null);
        parser.parse(args);
        System.out.printf("-y: %b%n", parser.isSet('y'));
    }
}
