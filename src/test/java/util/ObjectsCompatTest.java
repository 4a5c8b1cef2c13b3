package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObjectsCompatTest {
	@Test
	public void comparesHashesAndNamesNullSafely() {
		assertTrue(ObjectsCompat.equal(null, null));
		assertTrue(ObjectsCompat.equal("ab", new String("ab")));
		assertFalse(ObjectsCompat.equal("ab", null));
		assertEquals(ObjectsCompat.hashAll("a", 1), ObjectsCompat.hashAll("a", 1));
		assertEquals("none", ObjectsCompat.toStringOr(null, "none"));
	}
}
