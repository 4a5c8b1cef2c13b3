/*
 * Groups two DataCharacter values and one FinderPattern, any of which may be null. Equality
 * compares all three with null-safe checks, and hashing combines their hashes with XOR.
 * PitchSetEncoder reads the first and second values in order, using a null second to mean no
 * second value. toString prints both characters and only the finder's value.
 */
package app.pitch;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

import java.util.Objects;

final class NoteTriple {
    private final DataCharacter first;
    private final DataCharacter second;
    private final FinderPattern third;

    NoteTriple(DataCharacter first, DataCharacter second, FinderPattern third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    FinderPattern getThird() {
        return this.third;
    }

    DataCharacter getFirst() {
        return this.first;
    }

    DataCharacter getSecond() {
        return this.second;
    }

    boolean isSecondMissing() {
        // A null second means this triple carries no second character; PitchSetEncoder then writes
        // nothing for it.
        return this.second == null;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NoteTriple)) {
            return false;
        }
        NoteTriple noteTriple = (NoteTriple) obj;
        return Objects.equals(this.first, noteTriple.first) && Objects.equals(this.second, noteTriple.second) && Objects.equals(this.third, noteTriple.third);
    }

    @Override
    public int hashCode() {
        // XOR gives equal hashes when first and second are swapped, which is allowed because
        // equals still tells them apart.
        return Objects.hashCode(this.first) ^ Objects.hashCode(this.second) ^ Objects.hashCode(this.third);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[ ");
        sb.append(this.first);
        sb.append(" , ");
        sb.append(this.second);
        sb.append(" : ");
        FinderPattern thirdValue = this.third;
        // A null finder prints "null" instead of its value.
        sb.append(thirdValue == null ? "null" : Integer.valueOf(thirdValue.getValue()));
        sb.append(" ]");
        return sb.toString();
    }
}
