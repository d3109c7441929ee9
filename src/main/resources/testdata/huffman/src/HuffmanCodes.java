/*
 * Compresses a file with a Huffman code and restores it. encode counts each byte value, builds the
 * tree with buildTree and turns it into bit strings with assignCodes. It then writes a table of
 * (byte, count) pairs, ended by a zero count, followed by the packed bits. decode reads the table
 * back and calls buildTree on the same counts, so it gets the same tree, then walks the tree bit
 * by bit and emits a byte at each leaf until the counts are used up.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.PriorityQueue;

/* ------------------------------------------------------------------------- *
 * HuffmanCodes.java                                                         *
 *                                                                           *
 * java HuffmanCodes --encode IN OUT [--show-frequency | --show-codes |      *
 *                                    --show-binary]                         *
 * java HuffmanCodes --decode IN OUT                                         *
 * The encoded file holds the count of each byte, then the Huffman-coded     *
 * bits packed into bytes, first bit in the highest place.                   *
 * ------------------------------------------------------------------------- */

public class HuffmanCodes {

    private static class Node implements Comparable<Node> {
        private final long weight;
        private final int order; // breaks ties, so that decoding builds the same tree
        private final int symbol;
        private final Node left;
        private final Node right;

        private Node(final long weight, final int order, final int symbol,
                     final Node left, final Node right) {
            this.weight = weight;
            this.order = order;
            this.symbol = symbol;
            this.left = left;
            this.right = right;
        }

        public int compareTo(final Node o) {
            // Orders by weight, then by creation number; no two nodes share a number, so no two
            // compare equal and the polling order follows from the counts alone.
            return weight != o.weight ? Long.compare(weight, o.weight)
                                      : Integer.compare(order, o.order);
        }
    }

    public static void main(final String[] args) throws IOException {
        if (args.length == 3 && args[0].equals("--decode")) {
            decode(Path.of(args[1]), Path.of(args[2]));
        } else if ((args.length == 3 || args.length == 4) && args[0].equals("--encode")) {
            encode(Path.of(args[1]), Path.of(args[2]), args.length == 4 ? args[3] : "");
        } else {
            System.err.printf("Usage: java HuffmanCodes (--encode IN OUT [--show-frequency"
                    + " | --show-codes | --show-binary] | --decode IN OUT)%n");
            System.exit(1);
        }
    }


    /* --------------------------------------------------------------------- *
     * Building the tree and the codes                                       *
     * --------------------------------------------------------------------- */

    private static Node buildTree(final long[] counts) {
        final PriorityQueue<Node> queue = new PriorityQueue<>();
        int order = 0;
        for (int s = 0; s < counts.length; s++) {
            // Leaves are numbered in byte-value order, e.g. a=1, b=1, c=2 give a order 0, b 1, c
            // 2.
            if (counts[s] > 0) queue.add(new Node(counts[s], order++, s, null, null));
        }
        // With those counts a and b merge into a node of weight 2 and order 3. c (2, order 2) then
        // polls first, so the root has c on the left: c=0, a=10, b=11.
        while (queue.size() > 1) {
            final Node a = queue.poll();
            final Node b = queue.poll();
            queue.add(new Node(a.weight + b.weight, order++, -1, a, b));
        }
        return queue.poll();
    }

    /**
     * Left edges append 0 and right edges append 1. A null left child marks a leaf, since merged
     * nodes always get two children.
     */
    private static void assignCodes(final Node n, final String code, final String[] codes) {
        if (n.left == null) {
            // A tree of one leaf still needs one bit a symbol.
            codes[n.symbol] = code.isEmpty() ? "0" : code;
        } else {
            assignCodes(n.left, code + "0", codes);
            assignCodes(n.right, code + "1", codes);
        }
    }

    /**
     * Makes a byte readable in the reports: line breaks and tab become escapes, space is quoted,
     * and any other value is cast to a char as it is.
     */
    private static String show(final int symbol) {
        switch (symbol) {
            case '\n': return "\\n";
            case '\r': return "\\r";
            case '\t': return "\\t";
            case ' ':  return "' '";
            default:   return String.valueOf((char) symbol);
        }
    }


    /* --------------------------------------------------------------------- *
     * Encoding                                                              *
     * --------------------------------------------------------------------- */

    private static void encode(final Path in, final Path out, final String show)
            throws IOException {
        final byte[] data = Files.readAllBytes(in);
        final long[] counts = new long[256];
        // & 0xff maps signed bytes onto 0 to 255, so byte -1 is counted at 255.
        for (final byte b : data) counts[b & 0xff]++;
        final String[] codes = new String[256];
        assignCodes(buildTree(counts), "", codes);

        final StringBuilder bits = new StringBuilder();
        for (final byte b : data) bits.append(codes[b & 0xff]);

        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(bytes);
        // Each present byte value is written as one byte followed by an eight-byte count, in
        // ascending value order.
        for (int s = 0; s < 256; s++) {
            if (counts[s] > 0) {
                dos.writeByte(s);
                dos.writeLong(counts[s]);
            }
        }
        dos.writeByte(0);
        dos.writeLong(0); // a zero count ends the table
        for (int i = 0; i < bits.length(); i += 8) {
            final String octet = bits.substring(i, Math.min(i + 8, bits.length()));
            // A short last group is padded with zeros on the right: "101" parses to 5, and 5 << 5
            // gives 160, which is 10100000.
            dos.writeByte(Integer.parseInt(octet, 2) << (8 - octet.length()));
        }
        Files.write(out, bytes.toByteArray());

        for (int s = 0; s < 256; s++) {
            if (counts[s] == 0) continue;
            if (show.equals("--show-frequency")) {
                System.out.printf("%s: %d%n", show(s), counts[s]);
            } else if (show.equals("--show-codes")) {
                System.out.printf("%s: %s%n", codes[s], show(s));
            }
        }
        if (show.equals("--show-binary")) {
            System.out.printf("%s%n", bits);
        }
    }


    /* --------------------------------------------------------------------- *
     * Decoding                                                              *
     * --------------------------------------------------------------------- */

    private static void decode(final Path in, final Path out) throws IOException {
        final DataInputStream dis = new DataInputStream(
                new ByteArrayInputStream(Files.readAllBytes(in)));
        final long[] counts = new long[256];
        long total = 0;
        while (true) {
            // Reading stops at the first zero count, which matches the closing pair encode writes.
            // total is the number of bytes to emit, so the padding bits at the end are never
            // decoded.
            final int s = dis.readUnsignedByte();
            final long count = dis.readLong();
            if (count == 0) break;
            counts[s] = count;
            total += count;
        }
        final Node root = buildTree(counts);

        final ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        Node n = root;
        int octet = 0;
        int used = 8; // bits of octet already read
        while (total > 0) {
            // In a one-leaf tree the root is the leaf, so no bits are read and each pass emits the
            // symbol.
            if (root.left != null) {
                if (used == 8) {
                    octet = dis.readUnsignedByte();
                    used = 0;
                }
                // Bits are read from the top down: for octet 10100000 with used 0, the shift of 7
                // yields 1, so the walk goes right.
                n = ((octet >> (7 - used++)) & 1) == 0 ? n.left : n.right;
            }
            if (n.left == null) {
                decoded.write(n.symbol);
                total--;
                n = root;
            }
        }
        Files.write(out, decoded.toByteArray());
    }
}
