/*
 * Base class for one-dimensional barcode readers built on ZXing's OneDReader. It holds scratch
 * arrays per instance, which subclasses reach through getters that return the live arrays, not
 * copies. Static helpers nudge rounded counts up or down by their error, test a four-count group
 * for balance, and match counters against a pattern table. Contents of the arrays last only until
 * the next caller fills them.
 */
package barcode.pattern;

import com.google.zxing.NotFoundException;

import com.google.zxing.oned.OneDReader;

/**
 * Shared counters, rounding error buffers and pattern helpers for readers
 * that decode one-dimensional bar/space patterns.
 */
public abstract class OneDPatternReader extends OneDReader {

    private final int[] counters = new int[4];

    private final int[] patternCounters = new int[8];

    private final float[] fractions = new float[4];

    private final float[] weights = new float[4];
    /**
     * Half the pattern counter length: 8 / 2 = 4 entries, as for oddCounts.
     */
    private final int[] evenCounts = new int[patternCounters.length / 2];

    private final int[] oddCounts = new int[patternCounters.length / 2];

    protected OneDPatternReader() {
    }

    /**
     * Lowers the count whose error is smallest; ties keep the earliest index. With errors {0.3,
     * -0.2, 0.1, -0.2}, counts[1] drops by one. errors needs at least counts.length entries.
     */
    protected static void decrementMinimum(int[] counts, float[] errors) {
        int minIndex = 0;
        float minError = errors[0];

        for(int i = 1; i < counts.length; ++i) {
            if(errors[i] < minError) {
                minError = errors[i];
                minIndex = i;
            }
        }

        --counts[minIndex];
    }

    /**
     * Raises the count whose error is largest, the earliest one on ties, e.g. index 0 for errors
     * {0.3, -0.2, 0.1, 0.3}.
     */
    protected static void incrementMaximum(int[] counts, float[] errors) {
        int maxIndex = 0;
        float maxError = errors[0];

        for(int i = 1; i < counts.length; ++i) {
            if(errors[i] > maxError) {
                maxError = errors[i];
                maxIndex = i;
            }
        }

        ++counts[maxIndex];
    }

    /**
     * Only the first four counts form the ratio, but the min/max check scans the whole array.
     * Example {10,9,2,2}: 19/23 ≈ 0.826 is inside the range, and max 10 < 10 × min 2 = 20, so it
     * returns true. An all-zero group gives NaN, which fails both bounds and returns false.
     */
    protected static boolean isBalanced(int[] counts) {
        int firstPair = counts[0] + counts[1];
        int total = firstPair + counts[2] + counts[3];
        float ratio = (float)firstPair / (float)total;
        if((ratio >= 0.7916667F) && (ratio <= 0.8928571428571429F)) {
            int minValue = Integer.MAX_VALUE;
            int maxValue = Integer.MIN_VALUE;
            int[] values = counts;
            int length = counts.length;
            int index = 0;

            while(true) {
                if(index < length) {
                    int value = values[index];
                    if(value > maxValue) {
                        maxValue = value;
                    }

                    if(value < minValue) {
                        minValue = value;
                    }

                    ++index;
                    continue;
                }

                return maxValue < 10 * minValue;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns the first pattern, not the closest, whose total variance is under 0.2 with no single
     * element over 0.45, and throws NotFoundException when none qualify.
     */
    protected static int findBestMatch(int[] counters, int[][] patterns) throws NotFoundException {
        for(int i = 0; i < patterns.length; ++i) {
            int[] pattern = patterns[i];
            if(OneDReader.patternMatchVariance(counters, pattern, 0.45F) < 0.2F) {
                return i;
            }
        }

        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getPatternCounters() {
        return this.patternCounters;
    }

    protected final int[] getCounters() {
        return this.counters;
    }

    protected final int[] getOddCounts() {
        return this.oddCounts;
    }

    protected final float[] getWeights() {
        return this.weights;
    }

    protected final int[] getEvenCounts() {
        return this.evenCounts;
    }

    protected final float[] getFractions() {
        return this.fractions;
    }

}
