/*
 * Browses a directory on the remote device and lets the user copy checked entries and paste local
 * ones there. Listing runs on a background thread through AdbLoadTask, which calls listDirectory
 * and hands the result to AdbUpdateTask on the UI thread; that task refills the entries list the
 * adapter wraps. Copy fills PendingQueues.resultQueue, which the local picker pastes. Paste reads
 * PendingQueues.fileQueue, which the local picker's copy fills, and opens a push transfer into
 * currentPath.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.os.Bundle;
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

public class AdbFilePickerFragment extends android.support.v4.app.Fragment {
	
	TextView statusText;
	private TextView headerText;
	ListView listView;
	List entries = new ArrayList<>();
	/**
	 * AdbLoadTask sets this when a load starts, so refresh and paste use the directory requested
	 * most recently.
	 */
	String currentPath = "/sdcard/";
	private Thread loadThread;

	public static AdbFilePickerFragment newInstance() {
		return new AdbFilePickerFragment();
	}
	
	public View.OnClickListener refreshListener = new AdbRefreshListener(this);	
	private AdapterView.OnItemClickListener itemClickListener = new AdbItemClickListener(this);

	private void copyCheckedItems() {
		// A position that was checked and then unchecked stays in the array with a false value,
		// which is why valueAt is tested.
		SparseBooleanArray array = listView.getCheckedItemPositions();
		if(array != null) {
			// The queue is cleared even when nothing is checked, so a copy with no selection
			// empties the remote clipboard.
			PendingQueues.resultQueue.clear();
			for (int i = 0; i < array.size(); i++) {
				if(array.valueAt(i)) {
					FileEntry fe;
					fe = (FileEntry)listView.getAdapter().getItem(array.keyAt(i));
					PendingQueues.resultQueue.add(fe);
				}
			}
		}
	}
	// here the content is pushed right on to ADB
	private void pasteFiles() {
		for (FileEntry qe : (ArrayList<FileEntry>) PendingQueues.fileQueue) {
		}
		
		// An empty local clipboard does nothing; otherwise the transfer screen replaces this one,
		// and Back returns here.
		if(PendingQueues.isFileQueueEmpty() == false)
		{
			TransferFragment frag = TransferFragment.newInstance();
			frag.setTransferDirection(ConnectionState.PUSH);
			frag.setSourceFiles(PendingQueues.fileQueue);
			frag.setDestinationPath(currentPath);
			
			getActivity().getSupportFragmentManager().beginTransaction()
			.setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
			.replace(R.id.container, frag)
			.addToBackStack((String) null)
			.commit();
		}
	}
	void loadDirectory(String path) {
		// A request made while an earlier listing is still running is ignored, not queued.
		if(loadThread == null || loadThread.isAlive() == false) {
			loadThread = new Thread(new AdbLoadTask(this, path));
			loadThread.start();
		}
	}
	void showStatus(String status) {
		try {
			// The text is set through post so that the load thread can call this. Before
			// onCreateView statusText is null and the call does nothing.
			if(statusText != null)
				statusText.post(new AdbStatusUpdater(this, status));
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

		 listView.setAdapter(new AdbFileAdapter(this, context, entries, inflater));
		 
		 listView.setOnItemClickListener(itemClickListener);
		 listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		 v.findViewById(R.id.buttonFilePickerRefresh).setOnClickListener(refreshListener);

		 // The first listing starts before the view is returned, and its rows arrive later on the
		 // UI thread.
		 loadDirectory(currentPath);
		 setHasOptionsMenu(true);

		 headerText.setText("SD Card(Fire TV)");

		 return v;
	 }
	
	public ArrayList listDirectory(String path) {
		ArrayList files = new ArrayList();
		ArrayList directories = new ArrayList();
		ArrayList filteredEntries = new ArrayList();

		String command = path + '\0';

	    Context context = getActivity();
	    if(context == null) return filteredEntries;
	    
	    String hostname = Prefs.getString(context, 
	    		"pref_key_device_ip", "127.0.0.1");
	    if(hostname == null || hostname.equals("127.0.0.1")) {
	    	return filteredEntries;
	    }
	    SideloadSession ss = new SideloadSession(context, hostname, 5555, command, null);
		// This blocks the calling thread in 100 ms steps until the session ends, so it must run
		// off the UI thread, as it does in AdbLoadTask.
		Util.sleepQuietly(100);
		while(ss.isRunning()) {
			Util.sleepQuietly(100);
		}
		
		ArrayList entries = ss.getItems();
		
		for (DirEntry de : (ArrayList<DirEntry>) entries) {
		}
		for (DirEntry de : (ArrayList<DirEntry>) entries) {
			// Blank names, dot entries and symlinks are skipped, and anything that is neither a
			// directory nor a regular file is dropped.
			if(DirEntry.isNameBlank(de)) continue;
			if(DirEntry.isDirectory(de) && !DirEntry.isDotEntry(de) && !DirEntry.isSymlink(de)) {
				FileEntry entry = new FileEntry(new File(path, de.name), de, false);
				directories.add(entry);
			} else 	if(DirEntry.isRegularFile(de) && !DirEntry.isDotEntry(de) && !DirEntry.isSymlink(de)) {
				FileEntry entry = new FileEntry(new File(path, de.name), de, false);
				files.add(entry);
			}
		}
		
		File parentFile = new File(path);
		String parent = parentFile.getParent();

		// For example, "/sdcard/" has the parent "/", which becomes the ".." row, while "/" has no
		// parent and gets no such row.
		if(parent != null)
		{
			filteredEntries.add(new FileEntry(new File(parent), null, true));

		}
		
		// Rows come in this order: the parent row, then directories, then files, each group in
		// case-insensitive name order, e.g. "a.apk" before "B.txt".
		if(directories.size() > 0)
		{
			Collections.sort(directories);
			filteredEntries.addAll(directories);
		}
		
		if(files.size() > 0)
		{
			Collections.sort(files);
			filteredEntries.addAll(files);
		}
	
		return filteredEntries;
	}
	 @Override
	 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		 
	  super.onCreateOptionsMenu(menu, inflater);
	  
	  // load menu xml
	  inflater.inflate(R.menu.menu_file_picker, menu);
	  
	  // pre-process menu item
	  menu.findItem(R.id.action_file_picker_cut).setVisible(false);
	  
	  // Paste is offered only while the local clipboard holds entries.
	  if(PendingQueues.isFileQueueEmpty() == true) {
		  menu.findItem(R.id.action_file_picker_paste).setVisible(false);
	  }
	  
	 }
	 @Override
	 public boolean onOptionsItemSelected(MenuItem mi)
	 {
		 boolean result = false;
		 
		 switch (mi.getItemId()) {
		 case R.id.action_file_picker_copy:
		  copyCheckedItems();

		  // The count is read after the copy: 1 gives "copied 1 file to clipboard", 3 gives
		  // "copied 3 files to clipboard" and 0 shows nothing.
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
