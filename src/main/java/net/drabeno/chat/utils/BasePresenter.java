/*
 * Declares the two calls, subscribe and unsubscribe, that presenters implement.
 */
package net.drabeno.chat.utils;

public interface BasePresenter {

    void subscribe();

    void unsubscribe();

}
