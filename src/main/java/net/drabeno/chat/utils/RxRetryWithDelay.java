/*
 * Meant for use with retryWhen: every upstream error passes through flatMap, and either fails the
 * chain or is turned into a timer whose tick triggers a resubscription. The delay grows linearly.
 * With maxRetries 3 and a 1000 ms delay, the first error waits 1000 ms and the second waits 2000
 * ms. The third error fails, because the count reaches 3. At most maxRetries minus one retries
 * happen. retryCount is instance state that is never reset, so each retried chain needs its own
 * instance.
 */
package net.drabeno.chat.utils;

import com.google.gson.JsonParseException;
import com.google.gson.stream.MalformedJsonException;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import timber.log.Timber;

/**
 * Retries with a growing delay, up to a limited number of retries.
 * JSON parse errors and 4xx HTTP errors are not retried.
 */
public class RxRetryWithDelay implements Function<Observable<? extends Throwable>, Observable<?>> {

	private final int maxRetries;
	private final long retryDelayMillis;
	/**
	 * Counts retryable errors over this object's whole lifetime, shared by every chain that uses
	 * it.
	 */
	private int retryCount;

	public RxRetryWithDelay(int maxRetries, long retryDelayMillis) {
		this.maxRetries = maxRetries;
		this.retryDelayMillis = retryDelayMillis;
		this.retryCount = 0;
	}

	@Override
	public Observable<?> apply(Observable<? extends Throwable> observable) {
		return observable.flatMap(error -> {

			if (error instanceof JsonParseException || error instanceof MalformedJsonException) {
				return Observable.error(error);
			} else if (error instanceof HttpException) {
				int responseCode = ((HttpException) error).code();
				// Only status codes 400 to 499 fail at once; 5xx and other errors fall through to
				// the retry logic.
				if (responseCode >= 400 && responseCode < 500) {
					return Observable.error(error);
				}
			}

			// The pre-increment means the check uses the new count, which is why maxRetries 1
			// gives no retry at all.
			if (++retryCount < maxRetries){
				Timber.e("RxRetryWithDelay(%s) - call.retryCount: %s - error.getMessage: %s", error.getClass().getName(), retryCount, error.getMessage());
				// The delay is retryCount times retryDelayMillis, computed in long arithmetic.
				return Observable.timer(retryCount * retryDelayMillis, TimeUnit.MILLISECONDS);
			} else {
				Timber.e("RxRetryWithDelay(%s) finishing... ",error.getClass().getName());
				return Observable.error(error);
			}
		});
	}
}
