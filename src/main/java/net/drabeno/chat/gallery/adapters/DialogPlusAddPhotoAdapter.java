/*
 * Supplies the rows of a centered option dialog for the photo gallery. getCount picks how many
 * rows to show from the dialog type and, for item dialogs, from whether the section is public.
 * getView fills each recycled row through setupDialogItems with the label and color for its
 * position. Both methods branch on the same fields in the same order, so their counts must stay in
 * step, and every layout ends with a red cancel row at index count minus one. DIALOG_ADD is tested
 * first in both, so the section never affects the add dialog.
 */
package net.drabeno.chat.gallery.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import net.drabeno.chat.R;
import net.drabeno.chat.gallery.GalleryContract;
import net.drabeno.chat.utils.UIUtils;

public class DialogPlusAddPhotoAdapter extends BaseAdapter {

    /**
     * Gallery section the dialog was opened for; it is only compared with GALLERY_PUBLIC, and
     * every other value gets the non-public rows.
     */
    private int mSection;
    /**
     * Selects the menu; any value other than DIALOG_ADD, DIALOG_ITEM_CONTEXT and
     * DIALOG_ITEM_ADULT_CONTEXT falls through to the short menus that offer view and cancel.
     */
    private int mDialogType;

    private LayoutInflater layoutInflater;
    private Context mContext;

    public DialogPlusAddPhotoAdapter(Context context, int section, int dialogType) {
        mContext = context;
        mSection = section;
        mDialogType = dialogType;
        // Built once here so getView can inflate rows without looking up the inflater each time.
        layoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Row counts mirror setupDialogItems: add gives 3; a public section gives 5 for an item
     * context, 4 for an adult item context (no discreet row) and 3 otherwise; any other section
     * gives 4 for either item context and 2 otherwise. Example: public section with
     * DIALOG_ITEM_ADULT_CONTEXT returns 4, for set as main, set as private, view photo and cancel.
     */
    @Override
    public int getCount() {
        if (mDialogType == GalleryContract.DIALOG_ADD) {
            return 3;
        }

        if (mSection == GalleryContract.GALLERY_PUBLIC) {
            if (mDialogType == GalleryContract.DIALOG_ITEM_CONTEXT) {
                return 5;
            }
            if (mDialogType == GalleryContract.DIALOG_ITEM_ADULT_CONTEXT) {
                return 4;
            }
            return 3;
        }

        if (mDialogType == GalleryContract.DIALOG_ITEM_CONTEXT || mDialogType == GalleryContract.DIALOG_ITEM_ADULT_CONTEXT) {
            return 4;
        }

        return 2;
    }

    /**
     * A row's identity is only its position (boxed as an Integer), so click handling must map
     * positions to actions with the same table that setupDialogItems uses.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Ids equal positions, which stay stable because rows are never reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its TextView cached in the tag; a recycled row reuses the
        // cached view, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_centered_dialog, parent, false);
            holder = new ViewHolder();
            holder.textView = convertView.findViewById(R.id.text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Text and color are set on every call because a recycled row still carries the label and
        // color of the position it showed before.
        setupDialogItems(mSection, mDialogType, position, holder.textView);
        return convertView;
    }

    /**
     * Caches the single label view of item_centered_dialog.
     */
    static class ViewHolder {
        TextView textView;
    }

    /**
     * Writes the label and color for one row, branching in the same order as getCount; action rows
     * use primary_text_black and the cancel row uses red_400.
     */
    private void setupDialogItems(int section, int dialogType, int position, TextView textView) {
        if (dialogType == GalleryContract.DIALOG_ADD) {
            switch (position) {
                case 0:
                    textView.setText(mContext.getString(R.string.take_photo));
                    textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                    break;
                case 1:
                    textView.setText(mContext.getString(R.string.choose_from_device));
                    textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                    break;
                case 2:
                    textView.setText(mContext.getString(R.string.action_cancel));
                    textView.setTextColor(UIUtils.getColor(mContext, R.color.red_400));
                    break;
            }
        } else {
            // Item dialogs: the section decides whether the visibility toggle offers private or
            // public.
            if (section == GalleryContract.GALLERY_PUBLIC) {
                // Public item menu of five rows: set as main, set as private, view photo,
                // discreet, cancel.
                if (dialogType == GalleryContract.DIALOG_ITEM_CONTEXT) {
                    switch (position) {
                        case 0:
                            textView.setText(mContext.getString(R.string.set_as_main));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 1:
                            textView.setText(mContext.getString(R.string.set_as_private));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 2:
                            textView.setText(mContext.getString(R.string.view_photo));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 3:
                            textView.setText(mContext.getString(R.string.photo_discreet));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 4:
                            textView.setText(mContext.getString(R.string.action_cancel));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.red_400));
                            break;
                    }
                } else if (dialogType == GalleryContract.DIALOG_ITEM_ADULT_CONTEXT) {
                    switch (position) {
                        case 0:
                            textView.setText(mContext.getString(R.string.set_as_main));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 1:
                            textView.setText(mContext.getString(R.string.set_as_private));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 2:
                            textView.setText(mContext.getString(R.string.view_photo));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 3:
                            textView.setText(mContext.getString(R.string.action_cancel));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.red_400));
                            break;
                    }
                } else {
                    // Public section with any other type: view photo, discreet, cancel.
                    switch (position) {
                        case 0:
                            textView.setText(mContext.getString(R.string.view_photo));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 1:
                            textView.setText(mContext.getString(R.string.photo_discreet));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 2:
                            textView.setText(mContext.getString(R.string.action_cancel));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.red_400));
                            break;
                    }
                }
            } else {
                // Outside the public section both context types share the same four rows, with set
                // as public in place of set as private.
                if (dialogType == GalleryContract.DIALOG_ITEM_CONTEXT || dialogType == GalleryContract.DIALOG_ITEM_ADULT_CONTEXT) {
                    switch (position) {
                        case 0:
                            textView.setText(mContext.getString(R.string.set_as_main));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 1:
                            textView.setText(mContext.getString(R.string.set_as_public));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 2:
                            textView.setText(mContext.getString(R.string.view_photo));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 3:
                            textView.setText(mContext.getString(R.string.action_cancel));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.red_400));
                            break;
                    }
                } else {
                    // Fallback outside the public section: only view photo and cancel.
                    switch (position) {
                        case 0:
                            textView.setText(mContext.getString(R.string.view_photo));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.primary_text_black));
                            break;
                        case 1:
                            textView.setText(mContext.getString(R.string.action_cancel));
                            textView.setTextColor(UIUtils.getColor(mContext, R.color.red_400));
                            break;
                    }
                }
            }
        }
    }
}
