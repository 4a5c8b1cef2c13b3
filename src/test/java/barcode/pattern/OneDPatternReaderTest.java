package barcode.pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.NotFoundException;
import org.junit.Test;

public class OneDPatternReaderTest {

    @Test
    public void checksAndMatchesFinderPatterns() throws Exception {
        assertTrue(OneDPatternReader.isBalanced(new int[]{5, 4, 1, 1}));
        assertFalse(OneDPatternReader.isBalanced(new int[]{5, 4, 0, 1}));
        int[][] patterns = {{1, 1, 1, 1}, {3, 8, 2, 1}};
        assertEquals(1, OneDPatternReader.findBestMatch(new int[]{6, 16, 4, 2}, patterns));

        int[] counts = {2, 2, 2};
        OneDPatternReader.decrementMinimum(counts, new float[]{0.3f, 0.1f, 0.1f});
        OneDPatternReader.incrementMaximum(counts, new float[]{0.4f, 0.1f, 0.4f});
        assertArrayEquals(new int[]{3, 1, 2}, counts);
    }

    @Test(expected = NotFoundException.class)
    public void noMatchingPatternIsNotFound() throws Exception {
        OneDPatternReader.findBestMatch(new int[]{6, 16, 4, 2}, new int[][]{{1, 1, 1, 1}});
    }
}
