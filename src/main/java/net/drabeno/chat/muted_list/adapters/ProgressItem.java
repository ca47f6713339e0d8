package net.drabeno.chat.muted_list.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.items.AbstractItem;

import net.drabeno.chat.R;

/**
 * The load-more row shown under the muted list while the next page loads.
 */
public class ProgressItem extends AbstractItem<ProgressItem, ProgressItem.ViewHolder> {

  @Override public ProgressItem.ViewHolder getViewHolder(View v) {
    return new ProgressItem.ViewHolder(v);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.progress_item;
  }

  @Override
  public int getType() {
    // Its own view type, so FastAdapter keeps this row's views apart from the list rows.
    return R.id.progress_item_id;
  }

  /**
   * Nothing is bound, so the holder keeps no view references.
   */
  protected static class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View view) {
      super(view);
    }
  }
}
