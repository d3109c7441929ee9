/*
 * Holds elements in a doubly linked list of Node objects, with first and last at its ends and size
 * counting them. Each add links a new node at one end and each remove unlinks one. The peek
 * methods throw NoSuchElementException on an empty list, and the removes peek before unlinking,
 * which is how they reject an empty deque.
 */
import java.util.NoSuchElementException;

/* ------------------------------------------------------------------------- *
 * UnboundedDeque.java                                                       *
 *                                                                           *
 * A deque that grows as needed: a doubly linked list.                       *
 * ------------------------------------------------------------------------- */

public class UnboundedDeque<E> implements Deque<E> {

    private static class Node<E> {
        private final E item;
        private Node<E> prev;
        private Node<E> next;

        private Node(final E item) {
            this.item = item;
        }
    }

    private Node<E> first = null;
    private Node<E> last = null;
    private int size = 0;

    public void addFirst(final E e) {
        final Node<E> n = new Node<>(e);
        n.next = first;
        // An empty list gets its one node at both ends; otherwise the old front is linked back to
        // the new node.
        if (first == null) last = n; else first.prev = n;
        first = n;
        size++;
    }

    public void addLast(final E e) {
        final Node<E> n = new Node<>(e);
        n.prev = last;
        if (last == null) first = n; else last.next = n;
        last = n;
        size++;
    }

    public E removeFirst() {
        final E e = peekFirst();
        first = first.next;
        // Removing the only node leaves first null, so last must be cleared as well; otherwise the
        // new front drops its back link.
        if (first == null) last = null; else first.prev = null;
        size--;
        return e;
    }

    public E removeLast() {
        final E e = peekLast();
        last = last.prev;
        if (last == null) first = null; else last.next = null;
        size--;
        return e;
    }

    public E peekFirst() {
        if (first == null) throw new NoSuchElementException("deque is empty");
        return first.item;
    }

    public E peekLast() {
        if (last == null) throw new NoSuchElementException("deque is empty");
        return last.item;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
