package butterknife.internal;

/**
 * ButterKnife's click listeners take one click, then wait for a post to the main looper before the
 * next; Robolectric clears that looper between tests, so a test that ends right after a click
 * leaves clicks off for the tests after it. reset() turns them on again.
 */
public final class Debounce {
    private Debounce() {
    }

    public static void reset() {
        DebouncingOnClickListener.enabled = true;
    }
}
