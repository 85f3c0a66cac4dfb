/*
 * Integer range with value semantics. Equality and hashing use first and last only and ignore
 * step. Every empty range, where first is greater than last, equals every other empty range and
 * hashes to -1.
 */
package ranges;

public final class IntRange extends IntProgression {
    static {
        new IntRange(1, 0, 1);
    }

    @Override
    public final boolean equals(Object obj) {
        boolean bothEmpty;
        if (!(obj instanceof IntRange)) {
            return false;
        }
        if (!isEmpty() || !((IntRange) obj).isEmpty()) {
            bothEmpty = false;
        } else {
            bothEmpty = true;
        }
        if (bothEmpty) {
            return true;
        }
        IntRange intRange = (IntRange) obj;
        // Non-empty ranges are equal when both endpoints match, so 1..10 built with step 1 equals
        // 1..10 built with step 3.
        if (this.first == intRange.first && this.last == intRange.last) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Combines the endpoints, so 1..10 hashes to 31 * 1 + 10 = 41.
        return (this.first * 31) + this.last;
    }

    public final boolean isEmpty() {
        if (this.first > this.last) {
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        // Prints the endpoints only, for example "1..10", even when the range is empty or the step
        // is not 1.
        return this.first + ".." + this.last;
    }

    public IntRange(int start, int endInclusive, int step) {
        super(start, endInclusive, step);
    }
}
