/*
 * Holds a decoded pattern value, its counters, and two result points at the start and end x
 * positions on the given row. Equality and hash use the value alone, so two matches found at
 * different positions or with different counters are equal. The counters array is stored as passed
 * in, not copied.
 */
package barcode.pattern;

import com.google.zxing.ResultPoint;

public final class PatternMatch {
    private final ResultPoint[] points;
    private final int value;
    private final int[] counters;

    public PatternMatch(int value, int[] counters, int start, int end, int rowNumber) {
        this.value = value;
        this.counters = counters;
        float row = rowNumber;
        this.points = new ResultPoint[]{new ResultPoint(start, row), new ResultPoint(end, row)};

    }

    public ResultPoint[] getPoints() {
        return this.points;
    }

    public int[] getCounters() {
        return this.counters;
    }

    public int getValue() {
        return this.value;
    }

    public boolean equals(Object other) {
        if(other instanceof PatternMatch) {
            PatternMatch match = (PatternMatch)other;
            return this.value == match.value;
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.value;
    }
}
