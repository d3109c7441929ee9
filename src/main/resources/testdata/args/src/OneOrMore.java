/* OneOrMore: an operand that takes one or more values. */
public class OneOrMore {
    public static void main(final String[] args) {
        final ArgsParser parser = new ArgsParser("OneOrMore");
        parser.addOperand("PATH", true, true);
        parser.parse(args);
        System.out.printf("PATH: %s%n", parser.operands("PATH"));
    }
}
