/*
 * Browses local storage in a PickerMode, which must be set with setPickerMode before the view is
 * created. Listing runs through LocalLoadTask on a background thread, which calls listFiles and
 * hands the result to LocalUpdateTask on the UI thread. In the file modes, copy fills
 * PendingQueues.fileQueue for the remote picker to paste, and paste pulls
 * PendingQueues.resultQueue into currentPath. APK_INSTALL has no menu and no multi-select, and a
 * tap on an .apk opens the send screen.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalFilePickerFragment extends android.support.v4.app.Fragment {
	
	/**
	 * Starts at the external storage root, and LocalLoadTask updates it when a load starts.
	 */
	String currentPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	List entries = new ArrayList<>();
	TextView statusText;
	ListView listView;
	PickerMode mode = PickerMode.FILE;
	private TextView headerText;
	private Thread loadThread;

	public static LocalFilePickerFragment newInstance() {
		return new LocalFilePickerFragment();
	}
	
	public View.OnClickListener refreshListener = new LocalRefreshListener(this);	
	private AdapterView.OnItemClickListener itemClickListener = new LocalItemClickListener(this);	
	
	private void copyCheckedItems() {
		SparseBooleanArray array = listView.getCheckedItemPositions();
		if(array != null) {
			// A position that was checked and then unchecked stays with a false value, which is
			// why valueAt is tested; the queue is emptied even when nothing is checked.
			PendingQueues.fileQueue.clear();
			for (int i = 0; i < array.size(); i++) {
				if(array.valueAt(i)) {
					FileEntry fe;
					fe = (FileEntry)listView.getAdapter().getItem(array.keyAt(i));
					PendingQueues.fileQueue.add(fe);
				}
			}
		}
	}
	private void pasteFiles() {
		for (FileEntry qe : (ArrayList<FileEntry>) PendingQueues.resultQueue) {
		}
		
		android.support.v4.app.FragmentActivity activity = getActivity();
		
		// Nothing happens while the remote clipboard is empty or the fragment is detached;
		// otherwise the transfer screen replaces this one, and Back returns here.
		if(PendingQueues.isResultQueueEmpty() == false && activity != null)
		{
			TransferFragment frag = TransferFragment.newInstance();
			frag.setTransferDirection(ConnectionState.PULL);
			frag.setSourceFiles(PendingQueues.resultQueue);
			frag.setDestinationPath(currentPath);
			
			activity.getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
					.replace(R.id.container, frag)
					.addToBackStack((String) null)
					.commit();
		}
	}
	ArrayList listFiles(File directory) {
		// Stays null for a null directory, and LocalUpdateTask ignores a null result, so the list
		// is left unchanged.
		ArrayList result = null;
		if(directory != null) {
			result = new ArrayList();
			ArrayList directories = new ArrayList();
			ArrayList files = new ArrayList();
			String parent = directory.getParent();
						
			// File.listFiles returns null for a missing or unreadable directory, and then only the
			// parent row is listed; hidden files are kept.
			File[] entries = directory.listFiles();
			if(entries != null) {
				for(File f : entries) {
					if(f.isDirectory()) directories.add(new FileEntry(f));
					else files.add(new FileEntry(f));
				}
			}
			// The order matches the remote picker: the parent row, then sorted directories, then
			// sorted files; "/" has no parent and so gets no ".." row.
			if(parent != null)
				result.add(new FileEntry(new File(parent), true));
			if(directories.size() > 0) {
				Collections.sort(directories);
				result.addAll(directories);
			}
			if(files.size() > 0) {
				Collections.sort(files);
				result.addAll(files);
			}
		}
		return result;
	}
	void loadDirectory(String path) {
		// A load requested while another is running is ignored.
		if(loadThread == null || loadThread.isAlive() == false) {
			loadThread = new Thread(new LocalLoadTask(this, path));
			loadThread.start();
		}
	}
	void showStatus(String status) {
		try {
			if(statusText != null)
				statusText.post(new ContentTextSetter(this, status));	
		} catch(Exception e) {}
	}
	 @Override
	 public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)
	 {
		 View v=inflater.inflate(R.layout.fragment_file_picker,container,false);
		 
		 listView = (ListView)v.findViewById(R.id.listViewFilePicker);
		 headerText = (TextView)v.findViewById(R.id.textViewFilePickerHeader);
		 statusText = (TextView)v.findViewById(R.id.textViewFilePickerStatus);
		 Context context = getActivity();

		 listView.setAdapter(new FilePickerAdapter(this, context, entries, inflater));

		 listView.setOnItemClickListener(itemClickListener);
		  
		 v.findViewById(R.id.buttonFilePickerRefresh).setOnClickListener(refreshListener);
		 
		 loadDirectory(currentPath);
		 // The header text is set only for FILE and FILE_AND_FOLDER; in APK_INSTALL mode rows
		 // cannot be checked.
		 if(this.mode == PickerMode.APK_INSTALL) {
			 listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);		  
		 } else if(this.mode == PickerMode.FILE || this.mode == PickerMode.FILE_AND_FOLDER) {
			 listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);		  
		  headerText.setText("SD Card(Local)");
		 }
		 setHasOptionsMenu(true);
		 
		 return v;
	 }
	@Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 
	  super.onCreateOptionsMenu(menu, inflater);
	  // APK_INSTALL gets no copy or paste actions.
	  if(this.mode == PickerMode.APK_INSTALL) return;
	  
	  // load menu xml
	  inflater.inflate(R.menu.menu_file_picker, menu);
	  
	  // pre-process menu item
	  menu.findItem(R.id.action_file_picker_cut).setVisible(false);
	  
	  // Paste is offered only while the remote clipboard holds entries.
	  if(PendingQueues.isResultQueueEmpty() == true) {
		  menu.findItem(R.id.action_file_picker_paste).setVisible(false);
	  }
	 }
	public void setPickerMode(PickerMode mode) {
		this.mode  = mode;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem mi)
	{
	 boolean result = false;
	 
	 switch (mi.getItemId()) {
	 case R.id.action_file_picker_copy:
	  copyCheckedItems();

	  // For example, 1 gives "copied 1 file", 3 gives "copied 3 files" and 0 shows nothing.
	  int count = listView.getCheckedItemCount();
	  if(count > 0) {
		  Snackbar
		  	.make(statusText, ((count > 1) ? "copied " + count + " files to clipboard" : "copied " + count + " file to clipboard"), Snackbar.LENGTH_LONG)
		  	.show();
	  }
	  
	  result = true;
	  break;
	case R.id.action_file_picker_cut:
		result = true;
		break;
	case R.id.action_file_picker_paste:
	  pasteFiles();
	  result = true;
	  break;
	 default:
	  result = super.onOptionsItemSelected(mi);
	  break;
	 }
	 
	 return result;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
      super.onActivityCreated(savedInstanceState);
	}
}
