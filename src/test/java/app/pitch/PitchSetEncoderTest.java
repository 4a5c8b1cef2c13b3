package app.pitch;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;
import java.util.Arrays;
import org.junit.Test;

public class PitchSetEncoderTest {

    @Test
    public void writesEachPairValueAsTwelveBits() {
        FinderPattern finder = new FinderPattern(0, new int[]{0, 10}, 0, 10, 3);
        NoteTriple firstPair = new NoteTriple(null, new DataCharacter(5, 0), finder);
        NoteTriple lastPair = new NoteTriple(new DataCharacter(0x801, 0), null, finder);

        BitArray bits = PitchSetEncoder.encode(Arrays.asList(firstPair, lastPair));

        assertEquals(24, bits.getSize());
        assertEquals(" ........ .X.XX... .......X", bits.toString());
    }
}
