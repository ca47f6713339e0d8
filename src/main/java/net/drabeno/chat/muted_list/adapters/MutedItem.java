/*
 * Renders one muted user as a list row and reports taps on its unmute button. The presenter builds
 * each item with setMutedUser and setRoomMuted. bindView fills the row from that MutedUser and
 * turns server timestamps into relative text. UnmuteClickEvent sends the tapped item's id, room,
 * position and room flag to RxMutedBus.
 */
package net.drabeno.chat.muted_list.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.listeners.ClickEventHook;
import com.mikepenz.fastadapter.utils.EventHookUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.drabeno.chat.DrabenoApp;
import net.drabeno.chat.R;
import net.drabeno.chat.models.MutedUser;
import net.drabeno.chat.utils.RxMutedBus;
import net.drabeno.chat.utils.StringUtils;
import net.drabeno.chat.utils.Utils;

public class MutedItem extends AbstractItem<MutedItem, MutedItem.ViewHolder> {

  /**
   * When null, bindView hides the whole row.
   */
  private MutedUser mProfile;
  private boolean roomMuted = false;

  public MutedItem() {
  }

  public MutedUser getMutedUser() {
    return mProfile;
  }

  public MutedItem setMutedUser(MutedUser mMutedUser) {
    this.mProfile = mMutedUser;
    return this;
  }

  public boolean isRoomMuted() {
    return roomMuted;
  }

  /**
   * Setters return this so the presenter can chain them while building rows.
   */
  public MutedItem setRoomMuted(boolean mRoomMuted) {
    this.roomMuted = mRoomMuted;
    return this;
  }

  /**
   * Reads a timestamp with a 'T' separator in the device zone, rewrites it with a space and reads
   * that text again as UTC. The wall-clock digits are therefore taken as UTC and shown in the
   * device zone. The dd-M-yyyy round trip gives back the same moment in millis. Any parse failure
   * is printed and yields an empty string, which the caller still formats into its text.
   */
  private String getDateTime(Context context, String plainDate) {
    String time = "";

    try {
      SimpleDateFormat origin = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      SimpleDateFormat inputParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String inputDate = inputParser.format(origin.parse(plainDate));

      SimpleDateFormat inputParser2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      inputParser2.setTimeZone(TimeZone.getTimeZone("UTC"));
      Date parsed = inputParser2.parse(inputDate);

      SimpleDateFormat outputFormatter2 = new SimpleDateFormat("dd-M-yyyy HH:mm:ss", Locale.getDefault());
      outputFormatter2.setTimeZone(TimeZone.getDefault());
      String outputText2 = outputFormatter2.format(parsed);
      Date processedDate2 = outputFormatter2.parse(outputText2);
      long processedDateRaw = processedDate2.getTime();

      // Times under a week old read as relative days, and older ones as an absolute date with an
      // abbreviated month; both carry the clock time.
      time = DateUtils.getRelativeDateTimeString(context, processedDateRaw, DateUtils.DAY_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, DateUtils.FORMAT_ABBREV_MONTH).toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return time;
  }

  @Override public MutedItem.ViewHolder getViewHolder(View v) {
    return new MutedItem.ViewHolder(v);
  }

  @Override public boolean equals(Object obj) {
    return super.equals(obj);
  }

  @Override
  public void bindView(MutedItem.ViewHolder viewHolder, List<Object> payloads) {
    super.bindView(viewHolder, payloads);

    if (getMutedUser() != null) {
      final Context ctx = viewHolder.itemView.getContext();
      // Rows are recycled, so every branch below sets both text and visibility rather than relying
      // on earlier state.
      viewHolder.item_content.setVisibility(View.VISIBLE);

      StringUtils.applyTo(getMutedUser().getProfileName(), viewHolder.userName);
      viewHolder.tv_muted_date.setText(ctx.getString(R.string.muted_from, getDateTime(ctx, getMutedUser().getAdded())));

      // An empty until value marks a permanent mute.
      if (!Utils.isNullOrEmpty(getMutedUser().getUntil())) {
        viewHolder.tv_muted_until.setText(ctx.getString(R.string.muted_until, getDateTime(ctx, getMutedUser().getUntil())));
      } else {
        viewHolder.tv_muted_until.setText(ctx.getString(R.string.muted_permanent));
      }
      viewHolder.tv_muted_by.setText(ctx.getString(R.string.muted_by, getMutedUser().getMutedByName()));

      // A room-flagged item with no room name is shown as a global mute.
      if (roomMuted && !Utils.isNullOrEmpty(getMutedUser().getRoomName())) {
        viewHolder.tv_mute_type.setText(ctx.getString(R.string.muted_type_room));
        viewHolder.tv_mute_room.setVisibility(View.VISIBLE);
        viewHolder.tv_mute_room.setText(ctx.getString(R.string.muted_room, getMutedUser().getRoomName()));
      } else {
        viewHolder.tv_mute_type.setText(ctx.getString(R.string.muted_type_global));
        viewHolder.tv_mute_room.setVisibility(View.GONE);
      }
      if (!Utils.isNullOrEmpty(getMutedUser().getReason())) {
        viewHolder.tv_mute_reason.setVisibility(View.VISIBLE);
        viewHolder.tv_mute_reason.setText(ctx.getString(R.string.muted_reason, getMutedUser().getReason()));
      } else {
        viewHolder.tv_mute_reason.setVisibility(View.GONE);
        viewHolder.tv_mute_reason.setText("");
      }
    } else {
      viewHolder.item_content.setVisibility(View.GONE);
    }
  }

  @Override public void unbindView(MutedItem.ViewHolder holder) {
    // Only the name and date are cleared here; the other texts are overwritten on the next bind.
    super.unbindView(holder);

    holder.userName.setText(null);
    holder.tv_muted_date.setText(null);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.item_muted;
  }

  @Override
  public int getType() {
    // Fixed id that marks this row type to the adapter.
    return R.id.fastadapter_muted_item_id;
  }

  /**
   * Inner class, so each holder keeps a reference to the MutedItem that created it.
   */
  protected class ViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.item_content) protected RelativeLayout item_content;
    @BindView(R.id.tv_muted_username) protected TextView userName;
    @BindView(R.id.tv_muted_date) protected TextView tv_muted_date;
    @BindView(R.id.tv_muted_until) protected TextView tv_muted_until;
    @BindView(R.id.tv_muted_by) protected TextView tv_muted_by;
    @BindView(R.id.tv_mute_type) protected TextView tv_mute_type;
    @BindView(R.id.tv_mute_room) protected TextView tv_mute_room;
    @BindView(R.id.tv_mute_reason) protected TextView tv_mute_reason;
    @BindView(R.id.btn_unmute) protected Button btn_unmute;

    public ViewHolder(View view) {
      super(view);
      // Fills the @BindView fields through MutedItem$ViewHolder_ViewBinding.
      ButterKnife.bind(this, view);
    }
  }

  public static class UnmuteClickEvent extends ClickEventHook<MutedItem> {

    /**
     * Hooks only the unmute button of this row type; other holders fall back to the default
     * binding.
     */
    @Override public List<View> onBindMany(RecyclerView.ViewHolder viewHolder) {
      if (viewHolder instanceof ViewHolder) {
        ViewHolder vh = (ViewHolder) viewHolder;
        return EventHookUtil.toList(vh.btn_unmute);
      }
      return super.onBindMany(viewHolder);
    }

    @Override public void onClick(View view, int pos, FastAdapter<MutedItem> fastAdapter, MutedItem item) {
      MutedUser mutedUser = item.getMutedUser();

      // Taps on a row with no user send nothing.
      if (mutedUser != null) {
        // The id goes out as a string and pos is the adapter position at tap time. roomName is
        // sent even for a global mute, together with the room flag.
        String mutedProfileId = String.valueOf(mutedUser.getProfileId());
        String roomName = mutedUser.getRoomName();

        DrabenoApp.getRxMutedBus().send(new RxMutedBus.UnmuteUser(roomName, mutedProfileId, pos, item.isRoomMuted()));
      }
    }
  }
}
