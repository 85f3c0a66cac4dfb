/*
 * Arithmetic progression of ints from first toward last by a non-zero step, iterated through
 * IntProgressionIterator. The constructor rejects a step of 0 or Integer.MIN_VALUE. It then moves
 * the given end onto the last value the step actually reaches, so iteration can stop by testing
 * equality with last.
 */
package ranges;

import java.util.Iterator;

public abstract class IntProgression implements Iterable {
    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        if (step == Integer.MIN_VALUE) {
            throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
        }
        this.first = start;
        // Move the end onto the last value actually reached from start with this step
        if (step > 0) {
            // When start is at or past the end, the end is kept as given, so empty and
            // single-element progressions are unchanged.
            if (start < endInclusive) {
                // The end is lowered by ((end mod step) - (start mod step)) mod step, with each
                // mod taken non-negative. For start 1 and step 3: end 10 gives 0 and stays 10,
                // while end 9 gives (0 - 1) mod 3 = 2, so last is 7.
                int endRemainder = endInclusive % step;
                int endMod = endRemainder < 0 ? endRemainder + step : endRemainder;
                int startRemainder = start % step;
                int difference = (endMod - (startRemainder < 0 ? startRemainder + step : startRemainder)) % step;
                endInclusive -= difference < 0 ? difference + step : difference;
            }
        } else if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
        } else if (start > endInclusive) {
            // A negative step mirrors this by raising the end. For start 10 and step -3: end 1
            // gives 0 and stays 1, while end 2 gives (1 - 2) mod 3 = 2, so last is 4.
            int negatedStep = -step;
            int startRemainder = start % negatedStep;
            int startMod = startRemainder < 0 ? startRemainder + negatedStep : startRemainder;
            int endRemainder = endInclusive % negatedStep;
            int difference = (startMod - (endRemainder < 0 ? endRemainder + negatedStep : endRemainder)) % negatedStep;
            endInclusive += difference < 0 ? difference + negatedStep : difference;
        }
        this.last = endInclusive;
        this.step = step;
    }

    @Override
    public final Iterator iterator() {
        return new IntProgressionIterator(this.first, this.last, this.step);
    }
}
