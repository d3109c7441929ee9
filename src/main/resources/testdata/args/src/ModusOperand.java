/* ModusOperand: one required operand and one optional one. */
public class ModusOperand {
    public static void main(final String[] args) {
        final ArgsParser parser = new ArgsParser("ModusOperand");
        // Operands bind in order: one argument fills FIRST, two fill both, three fail as
        // unexpected, and none fails as missing.
        parser.addOperand("FIRST", true, false);
        parser.addOperand("SECOND", false, false);
        parser.parse(args);
        System.out.printf("FIRST: %s%n", parser.operands("FIRST"));
        System.out.printf("SECOND: %s%n", parser.operands("SECOND"));
    }
}
