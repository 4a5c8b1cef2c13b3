/*
 * Single-method function from an input to a result, used by Retry.
 */
package app.retry;

public interface Transform<TInput, TResult, TException extends Throwable> {
  TResult apply(final TInput input);
}
