package app.retry;

/**
 * Gives the input for the next try from the last input and its result; null stops Retry.retry.
 */
public interface NextStep<TInput, TResult> {
  TInput next(TInput input, TResult result);
}
