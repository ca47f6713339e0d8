/*
 * Parses each push broadcast into a PushMessage, appends it to the app-wide pending map read from
 * DrabenoApp, and writes the map back. Display then goes either to the app bus or straight to
 * NotificationHelper.sendNotification, after which the main screen's counters are refreshed if it
 * is running. Track pushes are parsed but never stored or shown.
 */
package net.drabeno.chat.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.MainActivity;
import net.drabeno.chat.models.PushMessage;
import net.drabeno.chat.utils.RxMainBus;
import net.drabeno.chat.utils.Utils;

import timber.log.Timber;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Timber.e("onReceive.data: %s", extras.toString());

                // The sender id comes from "otherProfileId", the display name from "title" and the
                // text from "body".
                String from = extras.getString("otherProfileId");
                String userName = extras.getString("title");
                String msg = extras.getString("body");
                String payload_type = extras.getString("type");
                String latLng = extras.getString("latlng");
                String imageURL = extras.getString("image");

                Timber.e("Push.onMessageReceived.userID: " + from + " - userName: " + userName + " - latlng: " + latLng
                        + " - image: " + imageURL + " - message: " + msg + " - PushType: " + payload_type);

                // A push is ignored unless it has text and a sender and the sender is not the
                // signed-in user.
                if (!Utils.isNullOrEmpty(msg) && !Utils.isNullOrEmpty(from) && !from.equals(DrabenoApp.getUserId_2())) {
                    PushMessage pushMessage = new PushMessage();
                    String type = "";
                    // An explicit type is kept only as Track, Wink or Favourite; any other value
                    // leaves type empty, so the stored message's tap opens the main or splash
                    // screen. Without a type, a location wins over an image, and plain text is the
                    // fallback.
                    if (payload_type != null) {
                        if (PushMessage.PushType.Track.toString().equals(payload_type)) {
                            type = PushMessage.PushType.Track.toString();
                        } else if (PushMessage.PushType.Wink.toString().equals(payload_type)) {
                            type = PushMessage.PushType.Wink.toString();
                        } else if (PushMessage.PushType.Favourite.toString().equals(payload_type)) {
                            type = PushMessage.PushType.Favourite.toString();
                        }
                    } else {
                        if (!Utils.isNullOrEmpty(latLng)) {
                            type = PushMessage.PushType.Location.toString();
                            pushMessage.setLocation(latLng);
                        } else if (!Utils.isNullOrEmpty(imageURL)) {
                            type = PushMessage.PushType.Image.toString();
                            pushMessage.setImage(imageURL);
                        } else {
                            type = PushMessage.PushType.Message.toString();
                        }
                    }
                    // A Track push ends here: nothing is stored or shown, and no counter update is
                    // sent.
                    if (!PushMessage.PushType.Track.toString().equals(type)) {
                        HashMap<String, ArrayList<PushMessage>> notifications = DrabenoApp.getNotifications();
                        ArrayList<PushMessage> msgs = new ArrayList();
                        // Winks and favourites are stored under prefixed keys, so the pending list
                        // is looked up under the key it is stored under below.
                        String key = PushMessage.PushType.Wink.toString().equals(type) ? NotificationHelper.WINKS_ID_PREFFIX + from
                                : PushMessage.PushType.Favourite.toString().equals(type) ? NotificationHelper.FAVOURITES_ID_PREFFIX + from : from;
                        // An existing non-empty list is appended to in place; a missing or empty
                        // one is replaced by the new list put below.
                        if (notifications.get(key) != null && !notifications.get(key).isEmpty()) {
                            msgs = notifications.get(key);
                        }

                        pushMessage.setUserId(from);
                        pushMessage.setUserName(userName);
                        pushMessage.setType(type);
                        pushMessage.setMessage(msg);
                        msgs.add(pushMessage);

                        if (PushMessage.PushType.Wink.toString().equals(type)) {
                            notifications.put(NotificationHelper.WINKS_ID_PREFFIX + from, msgs);
                        } else if (PushMessage.PushType.Favourite.toString().equals(type)) {
                            notifications.put(NotificationHelper.FAVOURITES_ID_PREFFIX + from, msgs);
                        } else {
                            notifications.put(from, msgs);
                        }
                        DrabenoApp.setNotifications(notifications);

                        // When the app instance exists, display is left to the bus subscriber.
                        // Otherwise it is shown here, with the main screen or the receiver's own
                        // application context.
                        if (DrabenoApp.instance() != null) {
                            DrabenoApp.getRxAppBus().send(pushMessage);
                        } else {
                            Context notificationContext = null;

                            if (MainActivity.isStarted()) {
                                notificationContext = MainActivity.instance();
                            } else {
                                notificationContext = context.getApplicationContext();
                            }
                            // resend false, so existing chat notifications are cleared only when
                            // the map is empty.
                            NotificationHelper.sendNotification(notificationContext, notifications, false, pushMessage);
                        }

                        // The counter update is sent whichever path showed the notification.
                        if (MainActivity.isStarted()) {
                            DrabenoApp.getRxMainBus().send(new RxMainBus.UpdateCounters());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
