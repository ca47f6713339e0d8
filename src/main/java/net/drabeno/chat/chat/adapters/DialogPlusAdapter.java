/*
 * Feeds a list-style dialog with exactly two text rows, each built from one shared row layout and
 * filled with a string resource picked by position. The context given at construction serves both
 * the inflater and the string lookups. A ViewHolder stored as the view's tag lets recycled rows
 * skip findViewById.
 */
package net.drabeno.chat.chat.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.drabeno.chat.R;

public class DialogPlusAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater layoutInflater;

    public DialogPlusAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The count is fixed at 2 and must stay in step with the cases in getView; any higher
        // position would match no case and keep whatever text its recycled view last held.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned as both item and id, so callers get back an Integer 0 or
        // 1 rather than a data object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with attachToRoot false so the row gets the parent's layout params while
            // the list view itself adds it.
            convertView = layoutInflater.inflate(R.layout.item_dialog, parent, false);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.text_view);
            convertView.setTag(holder);
        } else {
            // Safe to cast only because every view handed back for recycling was created in the
            // branch above and tagged there.
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 shows the first gallery string and position 1 the device string, so this
        // order sets which choice is listed first.
        switch (position) {
            case 0:
                holder.textView.setText(mContext.getString(R.string.from_drabeno_gallery));
                break;
            case 1:
                holder.textView.setText(mContext.getString(R.string.from_device));
                break;
        }
        return convertView;
    }



    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView textView;
    }

}
