/*
 * Walks a progression by adding step until the value equals finalElement exactly. IntProgression
 * guarantees this by snapping last onto a reachable value.
 */
package ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator {
    public final int step;
    public final int finalElement;
    /**
     * Stays true until finalElement has been returned once.
     */
    public boolean hasNext;
    public int next;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean notEmpty;
        if (step > 0) {
            notEmpty = first <= last;
        } else {
            notEmpty = first >= last;
        }
        this.hasNext = notEmpty;
        // For an empty progression, next is set to last and hasNext is false, so nextInt takes the
        // final-element branch and throws NoSuchElementException.
        this.next = notEmpty ? first : last;
    }

    public final int nextInt() {
        int value = this.next;
        // Returning finalElement clears hasNext instead of adding step, so the value never steps
        // past the end; for example, 1..7 with step 3 yields 1, 4, 7.
        if (value == this.finalElement) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public final Object next() {
        return Integer.valueOf(nextInt());
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
