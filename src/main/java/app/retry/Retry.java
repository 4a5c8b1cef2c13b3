/*
 * Repeats an operation, letting a stepper choose each next input.
 */
package app.retry;

public final class Retry {
  @SuppressWarnings("unchecked")
  public static <TInput, TResult, TException extends Throwable> TResult retry(
      int count,
      TInput input,
      Transform<TInput, TResult, TException> retryable,
      NextStep<TInput, TResult> stepper
  ) {
    if (count < 1) return retryable.apply(input);

    TResult result;
    // With count 3, apply runs up to three times; a null next input stops early, and the last
    // result is returned.
    do {
      result = retryable.apply(input);
      input = stepper.next(input, result);
    } while (input != null && (--count >= 1));

    return result;
  }
}
