/*
 * Loads the user's muted list in pages, keeps it in three caches and feeds rows to a view.
 * getMutedList fetches on an io thread and fills mGlobalMutedUsers and mRoomMutedUsers.
 * createMutedItems turns those lists into row batches, and notifyMutedItems delivers each batch on
 * the main thread and mirrors it in mMutedItems. Global rows precede room rows, and
 * removeProfileAt relies on that order to map a position back to a cache. subscribe rebuilds the
 * screen from the caches, and unsubscribe cancels the streams held in the shared
 * CompositeDisposable.
 */
package net.drabeno.chat.muted_list;

import com.google.gson.Gson;
import com.mikepenz.fastadapter.IItem;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.models.MutedUser;
import net.drabeno.chat.models.MutedUsersHTTP;
import net.drabeno.chat.muted_list.adapters.MutedItem;
import net.drabeno.chat.utils.RxRetryWithDelay;
import net.drabeno.chat.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

public class MutedListPresenter implements MutedListContract.Presenter {
  private MutedListContract.View mFragmentView;
  private CompositeDisposable disposables;
  /**
   * Rows as last shown on screen, with global rows first, so index i here matches position i in
   * the view.
   */
  private List<IItem> mMutedItems = new ArrayList<>();
  private List<MutedUser> mGlobalMutedUsers = new ArrayList<>();
  private List<MutedUser> mRoomMutedUsers = new ArrayList<>();
  /**
   * Set when a response brings no rows or no body; only a page-0 response with rows clears it
   * again.
   */
  private boolean mLimitReached = false;

  public MutedListPresenter(MutedListContract.View mutedView) {
    mFragmentView = mutedView;
    // The view gets its presenter before the container below exists, so nothing may start a stream
    // from inside setPresenter while disposables is still null.
    mFragmentView.setPresenter(this);
    disposables = new CompositeDisposable();
  }

  @Override public void subscribe() {
    // unsubscribe only clears the container, so it is kept; streams still running from an
    // earlier call (a resume without a stop) stay in reach of unsubscribe.
    if (disposables.isDisposed()) {
      disposables = new CompositeDisposable();
    }

    if (Utils.isNullOrEmpty(mMutedItems)) {
      // Both lists must hold entries to rebuild from the cache. With, say, three global users and
      // no room users, page 0 is fetched from the network again.
      if (Utils.isNullOrEmpty(mGlobalMutedUsers) || Utils.isNullOrEmpty(mRoomMutedUsers)) {
        Timber.e("subscribe: refreshBlockedView");
        getMutedList(true, 0);
      } else {
        Timber.e("subscribe: createBlockedItems %s", mGlobalMutedUsers.size());
        // The global rows reload the list and the room rows append to it. notifyMutedItems runs
        // the batches one after the other, so the global rows always arrive first.
        notifyMutedItems(createMutedItems(mGlobalMutedUsers, false), true);

        notifyMutedItems(createMutedItems(mRoomMutedUsers, true), false);
      }
    } else {
      Timber.e("subscribe: addBlockedItems %s", mMutedItems.size());
      // Cached rows are pushed whole with reload set, replacing whatever the view still holds.
      mFragmentView.addBlockedItems(mMutedItems, true);
    }
  }

  @Override public void unsubscribe() {
    // Pending fetches and row batches are cancelled, so their callbacks no longer reach the view.
    if (disposables != null && !disposables.isDisposed()) disposables.clear();
  }

  @Override public boolean isLimitReached() {
    return mLimitReached;
  }

  /**
   * Global rows all come first, so a pos past them points at a room row.
   */
  @Override public void removeProfileAt(int pos) {
    // Example: with three global users, pos 4 removes room index 1 and row 4. A pos outside both
    // lists makes List.remove throw.
    if (pos < mGlobalMutedUsers.size()) mGlobalMutedUsers.remove(pos);
    else mRoomMutedUsers.remove(pos - mGlobalMutedUsers.size());
    mMutedItems.remove(pos);
  }

  /**
   * currentPage only steers the UI flags and the page-0 reset; the request itself carries no page.
   */
  @Override public void getMutedList(boolean loadingCircle, int currentPage) {
    Observable<MutedUsersHTTP> liveBlockedUsers = DrabenoApp.getChatterApiClientInterface().getMutedUsers();

    if (liveBlockedUsers != null) {
      // The second flag is true for every page after the first.
      mFragmentView.showLoadingCircle(loadingCircle, currentPage != 0);
      mFragmentView.setBlockedLoading(true);
      if (currentPage == 0) mFragmentView.resetPageCount();

      // Errors first pass RxRetryWithDelay with 16 and 500; only what gets past it reaches
      // onErrorResumeNext.
      liveBlockedUsers.subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .retryWhen(new RxRetryWithDelay(16, 500))
          .onErrorResumeNext(e -> {
                MutedUsersHTTP myerror = new MutedUsersHTTP();
                if (e instanceof HttpException) {
                  HttpException error = (HttpException) e;
                  if (error.code() >= 400 && error.code() < 500) {
                    Gson gson = new Gson();
                    // the error body can only be read once
                    String errorBody = error.response().errorBody() != null
                        ? error.response().errorBody().string() : null;
                    if (!Utils.isNullOrEmpty(errorBody)) {
                      myerror = gson.fromJson(errorBody, MutedUsersHTTP.class);
                    }
                  }
                }
                return Observable.just(myerror);
              }
          )
          .subscribe(new Observer<MutedUsersHTTP>() {
            @Override public void onSubscribe(final Disposable d) {
              // Kept so unsubscribe can cancel the fetch.
              disposables.add(d);
            }

            @Override public void onNext(MutedUsersHTTP mutedusersHTTP) {
              if (mutedusersHTTP != null) {
                if (Utils.isNullOrEmpty(mutedusersHTTP.getMutedGlobally()) && Utils.isNullOrEmpty(mutedusersHTTP.getMutedInRoom())) {
                  mLimitReached = true;
                  // On page 0 the empty view always shows. On later pages it shows only when no
                  // rows are listed.
                  if (mMutedItems.isEmpty() || currentPage == 0) {
                    mFragmentView.showEmptyView(true);
                  }
                } else {
                  if (mGlobalMutedUsers == null) mGlobalMutedUsers = new ArrayList<>();
                  if (mRoomMutedUsers == null) mRoomMutedUsers = new ArrayList<>();
                  if (mMutedItems == null) mMutedItems = new ArrayList<>();
                  // Page 0 replaces every cache and starts paging anew. Later pages append to them.
                  if (currentPage == 0) {
                    mLimitReached = false;
                    mGlobalMutedUsers.clear();
                    mRoomMutedUsers.clear();
                    mMutedItems.clear();

                    mGlobalMutedUsers.addAll(mutedusersHTTP.getMutedGlobally());
                    mRoomMutedUsers.addAll(mutedusersHTTP.getMutedInRoom());

                    // The global batch reloads the view and the room batch appends to it, which
                    // keeps the row order removeProfileAt depends on.
                    notifyMutedItems(createMutedItems(mutedusersHTTP.getMutedGlobally(), false), true);

                    notifyMutedItems(createMutedItems(mutedusersHTTP.getMutedInRoom(), true), false);

                    Timber.e("onNext.currentPage: %s cleared -> blockedProfiles.size: %s", currentPage, mGlobalMutedUsers.size());
                  } else {
                    mGlobalMutedUsers.addAll(mutedusersHTTP.getMutedGlobally());
                    mRoomMutedUsers.addAll(mutedusersHTTP.getMutedInRoom());

                    notifyMutedItems(createMutedItems(mutedusersHTTP.getMutedGlobally(), false), true);

                    notifyMutedItems(createMutedItems(mutedusersHTTP.getMutedInRoom(), true), false);

                    Timber.e("onNext.currentPage: %s blockedProfiles.size: %s", currentPage, mGlobalMutedUsers.size());
                  }
                }
              } else {
                // A null body counts as the end of the list and shows the empty view on any page.
                mLimitReached = true;
                mFragmentView.showEmptyView(true);
              }
            }

            @Override public void onError(Throwable e) {
              // Unlike onComplete, this also clears the blocked-loading flag and shows the empty
              // view.
              mFragmentView.showLoadingCircle(false, currentPage != 0);
              mFragmentView.setBlockedLoading(false);
              mFragmentView.showEmptyView(true);
              e.printStackTrace();
            }

            @Override public void onComplete() {
              mFragmentView.showLoadingCircle(false, currentPage != 0);
            }
          });
    }
  }

  /**
   * Only a 200 counts as success; a 204 or any other code shows the unmute_failed toast. The
   * caches here are left untouched, and removing the row is left to the view's removeMutedItemAt,
   * which gets both the id and the original position.
   */
  @Override public void unmuteUser(final int position, final String mutedProfileId) {
    Call<ResponseBody> unblockUserCall = DrabenoApp.getChatterApiClientInterface().unmuteUser(mutedProfileId);
    if (unblockUserCall != null) {
      unblockUserCall.enqueue(new Callback<ResponseBody>() {
        @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          if (response.code() == 200) {
            mFragmentView.removeMutedItemAt(mutedProfileId, position);
          } else {
            mFragmentView.showToast(R.string.unmute_failed);
            Timber.e("unblockUser.onResponse.code: %s", response.code());
          }
        }

        @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
          t.printStackTrace();
          mFragmentView.showToast(R.string.unmute_failed);
        }
      });
    }
  }

  /**
   * Same flow as unmuteUser, except that the request also carries roomName.
   */
  @Override public void unmuteRoomUser(int position, String roomName, final String mutedProfileId) {
    Call<ResponseBody> unblockUserCall = DrabenoApp.getChatterApiClientInterface().unmuteRoomUser(roomName, mutedProfileId);
    if (unblockUserCall != null) {
      unblockUserCall.enqueue(new Callback<ResponseBody>() {
        @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
          if (response.code() == 200) {
            mFragmentView.removeMutedItemAt(mutedProfileId, position);
          } else {
            mFragmentView.showToast(R.string.unmute_failed);
            Timber.e("unblockUser.onResponse.code: %s", response.code());
          }
        }

        @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
          t.printStackTrace();
          mFragmentView.showToast(R.string.unmute_failed);
        }
      });
    }
  }

  /**
   * The Observable is cold, so the loop runs on each subscription, on the subscribing thread.
   * Through notifyMutedItems that is the single scheduler. When isNullOrEmpty holds for the list,
   * one empty batch is emitted.
   */
  @Override public Observable<List<IItem>> createMutedItems(final List<MutedUser> mutedList, final boolean inRoom) {
    return Observable.create(emitter -> {

      List<IItem> mutedItems = new ArrayList<>();

      try {
        if (!Utils.isNullOrEmpty(mutedList)) {
          int size = mutedList.size();

          for (int i = 0; i < size; i++) {
            MutedUser entry = mutedList.get(i);
            // fails on a non-numeric profile id
            Long.parseLong(String.valueOf(entry.getProfileId()));

            mutedItems.add(new MutedItem().setMutedUser(entry).setRoomMuted(inRoom));
          }
        }
      } catch (Exception e) {
        // One bad id fails the whole batch, and rows built before it are dropped. After onError
        // the emitter counts as disposed, so the onNext below is skipped.
        if (!emitter.isDisposed()) emitter.onError(e);
      }
      if (!emitter.isDisposed()) {
        emitter.onNext(mutedItems);
        emitter.onComplete();
      }
    });
  }

  /**
   * Batches run one after the other on a single thread and reach the screen in the order they
   * were handed in.
   */
  @Override
  public void notifyMutedItems(final Observable<List<IItem>> observableItems, final boolean reload) {
    observableItems.subscribeOn(Schedulers.single())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<List<IItem>>() {
          @Override public void onSubscribe(final Disposable d) {
            // Tracked so unsubscribe cancels batches still being built or not yet delivered.
            disposables.add(d);
          }

          @Override public void onNext(List<IItem> iItems) {
            // An empty batch shows the empty view only when no rows are cached.
            if (iItems != null && !iItems.isEmpty()) {
              // A reload clears the cache only when the batch has rows, so an empty global batch
              // leaves earlier rows in place.
              if (reload) {
                mMutedItems.clear();
              }

              mMutedItems.addAll(iItems);
              mFragmentView.showEmptyView(false);
              mFragmentView.addBlockedItems(iItems, reload);
            } else if (mMutedItems.isEmpty()) {
              mFragmentView.showEmptyView(true);
            }
          }

          @Override public void onError(Throwable e) {
            // A failed batch, such as one with a non-numeric id, changes neither the cache nor the
            // view.
            e.printStackTrace();
          }

          @Override public void onComplete() {
          }
        });
  }
}
