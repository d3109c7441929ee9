import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/* ------------------------------------------------------------------------- *
 * ArgsParser.java                                                           *
 *                                                                           *
 * A small command-line parser. A program declares its options and operands, *
 * then calls parse. Options: "-x", grouped "-xy", "-xVALUE", "-x VALUE",    *
 * "--long", "--long=VALUE" and "--long VALUE". Every other argument,        *
 * a lone "-" among them, is an operand; operands are bound in order.        *
 * ------------------------------------------------------------------------- */

public class ArgsParser {

    private final String program;
    private final Map<Character, String> argNames = new LinkedHashMap<>();
    private final Map<String, Character> longNames = new HashMap<>();
    private final Map<Character, String> values = new HashMap<>();
    private final List<Operand> operandSpecs = new ArrayList<>();
    private final Map<String, List<String>> operands = new HashMap<>();

    private record Operand(String name, boolean required, boolean repeats) { }


    /* --------------------------------------------------------------------- *
     * 'ArgsParser' constructor                                              *
     * --------------------------------------------------------------------- */

    public ArgsParser(final String program) {
        this.program = program;
    }


    /* --------------------------------------------------------------------- *
     * 'addOption()' method                                                  *
     * --------------------------------------------------------------------- */

    /**
     * Declares the option -shortName, also --longName unless that is null. With argName null it
     * is a flag; otherwise it takes an argument, shown as argName in the usage line.
     */
    public void addOption(final char shortName, final String longName, final String argName) {
        argNames.put(shortName, argName);
        if (longName != null) {
            longNames.put(longName, shortName);
        }
    }


    /* --------------------------------------------------------------------- *
     * 'addOperand()' method                                                 *
     * --------------------------------------------------------------------- */

    /**
     * Declares the next operand: required or optional, and taking one value or all that remain.
     */
    public void addOperand(final String name, final boolean required, final boolean repeats) {
        operandSpecs.add(new Operand(name, required, repeats));
        operands.put(name, new ArrayList<>());
    }


    /* --------------------------------------------------------------------- *
     * 'parse()' method                                                      *
     * --------------------------------------------------------------------- */

    public void parse(final String[] args) {
        final List<String> rest = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            final String arg = args[i];
            if (arg.startsWith("--") && arg.length() > 2) {
                final int eq = arg.indexOf('=');
                final String name = arg.substring(2, eq < 0 ? arg.length() : eq);
                final Character c = longNames.get(name);
                if (c == null) {
                    fail("unknown option --" + name);
                }
                if (argNames.get(c) == null) {
                    if (eq >= 0) fail("option --" + name + " takes no argument");
                    values.put(c, "");
                } else if (eq >= 0) {
                    values.put(c, arg.substring(eq + 1));
                } else {
                    if (++i == args.length) fail("option --" + name + " needs an argument");
                    values.put(c, args[i]);
                }
            } else if (arg.startsWith("-") && arg.length() > 1) {
                for (int j = 1; j < arg.length(); j++) {
                    final char c = arg.charAt(j);
                    if (!argNames.containsKey(c)) {
                        fail("unknown option -" + c);
                    }
                    if (argNames.get(c) == null) {
                        values.put(c, "");
                    } else {
                        // The rest of the group is the argument, else the next argument is.
                        if (j + 1 < arg.length()) {
                            values.put(c, arg.substring(j + 1));
                        } else {
                            if (++i == args.length) fail("option -" + c + " needs an argument");
                            values.put(c, args[i]);
                        }
                        break;
                    }
                }
            } else {
                rest.add(arg);
            }
        }

        for (final Operand o : operandSpecs) {
            if (rest.isEmpty()) {
                if (o.required()) fail("missing operand " + o.name());
            } else if (o.repeats()) {
                operands.get(o.name()).addAll(rest);
                rest.clear();
            } else {
                operands.get(o.name()).add(rest.remove(0));
            }
        }
        if (!rest.isEmpty()) {
            fail("unexpected operand " + rest.get(0));
        }
    }


    /* --------------------------------------------------------------------- *
     * 'isSet()', 'get()' and 'operands()' methods                           *
     * --------------------------------------------------------------------- */

    public boolean isSet(final char shortName) {
        return values.containsKey(shortName);
    }

    /**
     * The option's argument, or null where the option was not given.
     */
    public String get(final char shortName) {
        return values.get(shortName);
    }

    /**
     * The values bound to the operand, in order; empty where none were given.
     */
    public List<String> operands(final String name) {
        return operands.get(name);
    }


    /* --------------------------------------------------------------------- *
     * 'fail()' method                                                       *
     * --------------------------------------------------------------------- */

    /**
     * Prints the error and the usage line on stderr and exits with 1.
     */
    public void fail(final String message) {
        final StringBuilder usage = new StringBuilder("Usage: java " + program);
        for (final Map.Entry<Character, String> e : argNames.entrySet()) {
            usage.append(String.format(" [-%c%s]", e.getKey(),
                                       e.getValue() == null ? "" : " " + e.getValue()));
        }
        for (final Operand o : operandSpecs) {
            final String shown = o.repeats() ? o.name() + "..." : o.name();
            usage.append(" ").append(o.required() ? shown : "[" + shown + "]");
        }
        System.err.printf("Error: %s%n%s%n", message, usage);
        System.exit(1);
    }
}
