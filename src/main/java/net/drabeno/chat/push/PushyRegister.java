package net.drabeno.chat.push;

import io.reactivex.Observable;
import me.pushy.sdk.Pushy;

import net.drabeno.chat.DrabenoApp;

/**
 * Registers the device with Pushy and emits its push token.
 */
public class PushyRegister {

    /**
     * Pushy.register blocks on the network, so subscribe on a background scheduler. A failed
     * registration ends the stream with onError.
     */
    public static Observable<String> getTokenObserver() {
        // Nothing runs until subscription, and each subscription registers again.
        return Observable.create(emitter -> {
            try {
                // Blocks until the network call returns, on the subscribing thread.
                String token = Pushy.register(DrabenoApp.instance());
                emitter.onNext(token);
                // Emits exactly one token, then completes.
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
