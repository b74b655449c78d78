/*
 * Renders picker rows from a FileEntry list that the owning fragment refills in place, so a
 * refresh only needs notifyDataSetChanged. Each row shows a name, or ".." for the parent row, an
 * optional detail line and a file or folder icon. Both icon drawables are loaded and tinted once
 * in the constructor and shared by every row.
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

public class AdbFileAdapter extends ArrayAdapter {
	private List entries;
	private LayoutInflater inflater;
	final AdbFilePickerFragment owner;
	private Drawable folderIcon;
	private Drawable fileIcon;
	
	public AdbFileAdapter(AdbFilePickerFragment owner, Context context, List entries, LayoutInflater inflater) {
		// The layout id is -1 because getView is overridden and inflates file_picker_item itself,
		// so the base class never inflates a row.
		super(context, -1, entries);
		this.owner = owner;
		this.entries = entries;
		this.inflater = inflater;
		this.folderIcon = owner.getResources().getDrawable(R.drawable.ic_folder_white_48dp);
		this.fileIcon = owner.getResources().getDrawable(R.drawable.ic_insert_drive_file_white_48dp);
		// The same multiply filter is applied to both icons so that folders and files share one
		// tint.
		folderIcon.setColorFilter(0xCC0288D1, PorterDuff.Mode.MULTIPLY);
		fileIcon.setColorFilter(0xCC0288D1, PorterDuff.Mode.MULTIPLY);
	}
	 @Override 
	 public View getView(int position, View convertView, ViewGroup parent) { 
	  // A recycled row keeps whatever the previous item set, so every call below sets the text,
	  // visibility and icon again.
	  if(convertView == null) convertView = this.inflater.inflate(R.layout.file_picker_item, null); 
	  // A position past the end of the list gets the row back unchanged.
	  if(this.entries.size() > position) {
		  FileEntry fe = (FileEntry)entries.get(position);
		   if(fe.parentEntry == false)
			  ((TextView)convertView.findViewById(R.id.textViewFilePickerItemName)).setText((fe.name != null) ? fe.name : "");
		   else
			  ((TextView)convertView.findViewById(R.id.textViewFilePickerItemName)).setText("..");
		   
		   // Files show permissions, when known, followed by the formatted size. Directories show
		   // permissions only, and the line is hidden when there are none (a recycled row shows it again).
		   convertView.findViewById(R.id.textViewFilePickerItem2).setVisibility(View.VISIBLE);
		   if(fe.directory == false)
			  ((TextView)convertView.findViewById(R.id.textViewFilePickerItem2)).setText((fe.detail != null) ? (fe.detail + "  " + FileUtils.formatByteCount(fe.size)) : FileUtils.formatByteCount(fe.size));
		   else if(fe.detail != null)
			   ((TextView)convertView.findViewById(R.id.textViewFilePickerItem2)).setText((fe.detail));
		   else
			   convertView.findViewById(R.id.textViewFilePickerItem2).setVisibility(View.GONE);
		   
		   ((ImageView)convertView.findViewById(R.id.imageviewFilePickerItemImage)).setImageDrawable((fe.directory == false) ? fileIcon : folderIcon);
	  }
	   return convertView; 
	 }
}
