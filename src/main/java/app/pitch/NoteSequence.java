/*
 * Holds an ordered list of NoteTriple values together with a count and a direction flag. Equality
 * and hashing use the items and the direction but not the count, and matches compares the items
 * alone.
 */
package app.pitch;

import java.util.ArrayList;
import java.util.List;

final class NoteSequence {
    private final boolean ascending;
    private final int count;
    private final List<NoteTriple> items;

    NoteSequence(List<NoteTriple> list, int count, boolean ascending) {
        // Copies the list, so later changes to the caller's list do not alter this sequence.
        this.items = new ArrayList(list);
        this.count = count;
        this.ascending = ascending;
    }

    List<NoteTriple> getItems() {
        return this.items;
    }

    int getCount() {
        return this.count;
    }

    boolean matches(List<NoteTriple> list) {
        return this.items.equals(list);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NoteSequence)) {
            return false;
        }
        NoteSequence noteSequence = (NoteSequence) obj;
        // Two sequences with the same items and direction are equal even when their counts differ.
        return this.items.equals(noteSequence.getItems()) && this.ascending == noteSequence.ascending;
    }

    @Override
    public int hashCode() {
        // Built from the same two parts as equals, so equal sequences hash alike.
        return this.items.hashCode() ^ Boolean.valueOf(this.ascending).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + this.items + " }";
    }
}
