/*
 * Immutable pair of ints compared by both values. hashCode XORs them, so (1,2) and (2,1) share a
 * hash but are not equal. toString prints the first value, then the second in parentheses, e.g.
 * "3(7)".
 */
package barcode.pattern;

public class IntPair {
    private final int second;
    private final int first;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public final int getSecond() {
        return this.second;
    }

    public final int getFirst() {
        return this.first;
    }

    public final boolean equals(Object other) {
        if(other instanceof IntPair) {
            IntPair pair = (IntPair)other;
            return this.first == pair.first && this.second == pair.second;
        } else {
            return false;
        }
    }

    public final int hashCode() {
        return this.first ^ this.second;
    }

    public final String toString() {
        return this.first + "(" + this.second + ')';
    }
}
