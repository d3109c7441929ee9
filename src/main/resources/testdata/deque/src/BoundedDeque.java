/*
 * Keeps up to a fixed number of elements in an array used as a ring. first is the slot of the
 * front element and size counts the elements, so the back sits at index(size - 1). Adds check for
 * room before writing, and removes and peeks go through at, which rejects an empty deque before
 * any index is used.
 */
import java.util.NoSuchElementException;

/* ------------------------------------------------------------------------- *
 * BoundedDeque.java                                                         *
 *                                                                           *
 * A deque of fixed capacity in an array used circularly.                    *
 * ------------------------------------------------------------------------- */

public class BoundedDeque<E> implements Deque<E> {

    private final Object[] items;
    private int first = 0;
    private int size = 0;

    public BoundedDeque(final int capacity) {
        items = new Object[capacity];
    }

    private int index(final int offset) {
        // floorMod keeps the slot in range for negative offsets: with capacity 4 and first 0,
        // index(-1) is 3, which is where addFirst writes.
        return Math.floorMod(first + offset, items.length);
    }

    private void checkNotFull() {
        if (size == items.length) throw new IllegalStateException("deque is full");
    }

    @SuppressWarnings("unchecked")
    private E at(final int offset) {
        if (size == 0) throw new NoSuchElementException("deque is empty");
        return (E) items[index(offset)];
    }

    public void addFirst(final E e) {
        checkNotFull();
        first = index(-1);
        items[first] = e;
        size++;
    }

    public void addLast(final E e) {
        checkNotFull();
        items[index(size)] = e;
        size++;
    }

    public E removeFirst() {
        final E e = at(0);
        // Clearing the vacated slot lets go of the removed element before first moves past it.
        items[first] = null;
        first = index(1);
        size--;
        return e;
    }

    public E removeLast() {
        final E e = at(size - 1);
        items[index(size - 1)] = null;
        size--;
        return e;
    }

    public E peekFirst() {
        return at(0);
    }

    public E peekLast() {
        return at(size - 1);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }
}
