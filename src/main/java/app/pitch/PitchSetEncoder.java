/*
 * Packs a list of NoteTriple values into a BitArray of 12-bit fields. The first triple contributes
 * only its second value, and each later triple adds its first value and, if present, its second,
 * all in list order.
 */
package app.pitch;

import com.google.zxing.common.BitArray;

import java.util.List;

final class PitchSetEncoder {
    // Each value is written as 12 bits, most significant bit first.
    static BitArray encode(List<NoteTriple> list) {
        // Counts the fields: two per triple minus one for the first triple's unused first value,
        // and one less when the last triple has no second. Example: 3 triples give 5 fields and 60
        // bits, or 4 fields and 48 bits without the last second.
        int size = (list.size() << 1) - 1;
        if (list.get(list.size() - 1).getSecond() == null) {
            size--;
        }
        BitArray bits = new BitArray(size * 12);
        // Needs a non-empty list whose first triple has a second value; that triple's first value
        // is never written.
        int initialValue = list.get(0).getSecond().getValue();
        int bit = 11;
        int position = 0;
        while (bit >= 0) {
            // Only bits 11 to 0 are read; higher bits of getValue() are dropped.
            if (((1 << bit) & initialValue) != 0) {
                bits.set(position);
            }
            bit--;
            position++;
        }
        for (int index = 1; index < list.size(); index++) {
            NoteTriple noteTriple = list.get(index);
            int firstValue = noteTriple.getFirst().getValue();
            for (int i = 11; i >= 0; i--) {
                if (((1 << i) & firstValue) != 0) {
                    bits.set(position);
                }
                position++;
            }
            // A missing second writes nothing, matching the one field dropped from the size when
            // it is the last triple.
            if (noteTriple.getSecond() != null) {
                int secondValue = noteTriple.getSecond().getValue();
                for (int i = 11; i >= 0; i--) {
                    if (((1 << i) & secondValue) != 0) {

                        bits.set(position);
                    }
                    position++;
                }
            }
        }
        return bits;
    }
}
