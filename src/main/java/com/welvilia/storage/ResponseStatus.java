package com.welvilia.storage;

/**
 * Retry budget of a Drive request: the attempt made so far and the most attempts allowed.
 */
public class ResponseStatus {
    private int attempt;
    private final int maxAttempts;

    public ResponseStatus(int attempt, int maxAttempts) {
        this.attempt = attempt;
        this.maxAttempts = maxAttempts;
    }

    /**
     * Counts one more attempt; false once the budget is used up.
     */
    public boolean nextAttempt() {
        if (attempt >= maxAttempts) {
            return false;
        }
        attempt++;
        return true;
    }
}
