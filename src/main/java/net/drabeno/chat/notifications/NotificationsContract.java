/*
 * Declares the two sides of the notifications screen. The presenter fetches notifications, turns
 * them into list items and feeds them back. The view owns the list, the loading indicators, the
 * empty view and the VIP gate. Each side holds the other, through setPresenter and the presenter's
 * constructor.
 */
package net.drabeno.chat.notifications;

import android.content.Context;

import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;

import java.util.List;

import net.drabeno.chat.models.BasicChat;
import net.drabeno.chat.models.NotificationItem;
import net.drabeno.chat.models.UserInfo;
import net.drabeno.chat.utils.BasePresenter;
import net.drabeno.chat.utils.BaseView;

public interface NotificationsContract {
    interface Presenter extends BasePresenter {
        void getNotifications(boolean showLoadingView, int page);
        void notifyNotificationItems(Observable<List<IItem>> observable, boolean clearItems);
        void refreshNotificationsList(boolean showLoadingView);
        void notificationsSeen();
        /**
         * Returns a deferred stream: no items are built until notifyNotificationItems subscribes
         * to it.
         */
        Observable<List<IItem>> createNotificationItems(List<NotificationItem> notifications);
        void clearNotificationCollections();
    }

    interface View extends BaseView<Presenter> {
        Context getViewContext();
        UserInfo getUserInfo(BasicChat basicChat, int position);
        void initializeFastAdapter();
        void loadNotificationList(List<IItem> list, boolean clearItems);
        void showEmptyView(boolean show);
        boolean isActivityAlive();
        void showLoadingCircle(boolean show, boolean onBottomCircularProgress);
        boolean isUserVIPorWink(String type);
        void showVipDialog();
        void startMembershipPurchaseView();
    }
}
