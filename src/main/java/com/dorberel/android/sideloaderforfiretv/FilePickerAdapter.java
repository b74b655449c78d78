/*
 * Renders a list of FileEntry objects as picker rows. Each row shows a name, or ".." for a parent
 * entry, a formatted size for files only, and a tinted folder or file icon. The owning fragment
 * supplies the icon resources and the inflater, and the list passed in is the list getView reads
 * positions from.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class FilePickerAdapter extends ArrayAdapter {
    private List items;
    private LayoutInflater inflater;
    final LocalFilePickerFragment owner;
    private Drawable folderIcon;
    private Drawable fileIcon;


    public FilePickerAdapter(final LocalFilePickerFragment owner, final Context context, final List objects, final LayoutInflater theLayoutInflater) {
        // The layout id -1 is never inflated by ArrayAdapter, because getView inflates
        // file_picker_item itself.
        super(context, -1, objects);
        this.owner=owner;
        folderIcon = owner.getResources().getDrawable(R.drawable.ic_folder_white_48dp);
        fileIcon = owner.getResources().getDrawable(R.drawable.ic_insert_drive_file_white_48dp);
        items = objects;
        inflater = theLayoutInflater;

        // Both icons get the same ARGB tint once, multiplied over their artwork, and every row
        // then shares these two Drawable instances.
        folderIcon.setColorFilter(0xCC0288D1, PorterDuff.Mode.MULTIPLY);
        fileIcon.setColorFilter(0xCC0288D1, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // Reuses the recycled row when one is supplied; otherwise inflates a new row without
        // attaching it to a parent.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.file_picker_item, null);
        }

        // A position past the end of the list returns the row untouched, so a recycled row keeps
        // its old contents.
        if (items.size() > position) {
            FileEntry fileEntry = (FileEntry) items.get(position);

            if (!fileEntry.parentEntry) {
                ((TextView) rowView.findViewById(R.id.textViewFilePickerItemName)).setText(fileEntry.name != null ? fileEntry.name : "");
            } else {
                ((TextView) rowView.findViewById(R.id.textViewFilePickerItemName)).setText("..");
            }

            if (!fileEntry.directory) {

                String fileSize = FileUtils.formatByteCount(fileEntry.size);
                ((TextView) rowView.findViewById(R.id.textViewFilePickerItem2)).setText(fileSize);
                // a recycled row may have hidden the size view
                rowView.findViewById(R.id.textViewFilePickerItem2).setVisibility(View.VISIBLE);

            } else {
                rowView.findViewById(R.id.textViewFilePickerItem2).setVisibility(View.GONE);
            }

            ((ImageView) rowView.findViewById(R.id.imageviewFilePickerItemImage)).setImageDrawable(
                    fileEntry.directory ? folderIcon : fileIcon
            );
        }

        return rowView;
    }
}
