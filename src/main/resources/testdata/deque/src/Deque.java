/* ------------------------------------------------------------------------- *
 * Deque.java                                                                *
 *                                                                           *
 * A double-ended queue. Adding to a full deque throws                       *
 * IllegalStateException; removing or peeking at an empty one throws         *
 * java.util.NoSuchElementException.                                         *
 * ------------------------------------------------------------------------- */

public interface Deque<E> {
    void addFirst(E e);
    void addLast(E e);
    E removeFirst();
    E removeLast();
    E peekFirst();
    E peekLast();
    int size();
    boolean isEmpty();
}
