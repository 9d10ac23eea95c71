/*
 * Lets the user browse device storage and pick a file, returning its path to the caller as the
 * activity result. onCreate picks a starting directory. addFilesToList reads, filters and sorts a
 * directory's children and records that directory's parent. refreshList puts the list both in the
 * files field and in the ListView adapter, so positions from onItemClick index the same list.
 * Tapping a folder descends into it, and tapping a file finishes with RESULT_OK. Back, from the
 * hardware key or the action bar arrow, climbs through parentDirectory until the starting
 * directory's parent is reached.
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevia.MASCBaseActivity;
import com.welvevia.R;
import com.welvevia.adapters.FileManagerAdapter;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;

/**
 * Class that shows and handle the activity for searching and opening files on the user's device.
*/ 
public class FileManagerActivity extends MASCBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener 
{
	private ListView listview;
	/**
	 * Entries currently shown; replaced wholesale by refreshList so that onItemClick positions
	 * line up with the adapter's rows.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	/**
	 * Parent of the directory last listed, set by addFilesToList; onBackPressed lists it to go up
	 * one level.
	 */
	private File parentDirectory;
	/**
	 * Starting directory; its parent marks the level at which back finishes the activity instead
	 * of climbing further.
	 */
	private File mountedRoot;
	/**
	 * True keeps only .jpg, .jpeg, .bmp, .png and .gif files whose extension is all lower or all
	 * upper case; false keeps every non-hidden file. Set from the imageFilesOnly extra, defaulting
	 * to true.
	 */
	private boolean imagesOnly = true;

	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
    @Override
	protected void dataServiceStarted() {}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.file_manager, null);
		listview = (ListView)view.findViewById(R.id.fileManagerList);
		setContentView(view);
		
		//action bar
		ActionBar actionBar = getActionBar();
		
		if(actionBar!=null)
		{
			//hide up navigation
			actionBar.setDisplayHomeAsUpEnabled(false);
			//show custom views
			actionBar.setDisplayShowCustomEnabled(true);
			//hide home
			actionBar.setDisplayShowHomeEnabled(false);
			//hide title
			actionBar.setDisplayShowTitleEnabled(false);
			//hide logo
			actionBar.setDisplayUseLogoEnabled(false);
			
			View actionBarView = View.inflate(this, R.layout.actionbar, null);
			RelativeLayout actionBarIconDrawer = (RelativeLayout)actionBarView.findViewById(R.id.actionbarIconDrawer);
			RelativeLayout actionBarIconPrevious = (RelativeLayout)actionBarView.findViewById(R.id.actionbarIconPrevious);
			RelativeLayout actionBarIconEllipsis = (RelativeLayout)actionBarView.findViewById(R.id.actionbarIconEllipsis);
			RelativeLayout actionBarIconNew = (RelativeLayout)actionBarView.findViewById(R.id.actionbarIconNew);
			TextView actionBarTitle = (TextView)actionBarView.findViewById(R.id.actionbarTitle);
			
			//add view
			actionBar.setCustomView(actionBarView);
			
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
			
			//set
			actionBarIconDrawer.setVisibility(View.GONE);
			actionBarIconPrevious.setVisibility(View.VISIBLE);
			actionBarIconEllipsis.setVisibility(View.GONE);
			actionBarIconNew.setVisibility(View.GONE);
			
			// The back arrow is the only action bar icon given a listener; onClick routes it to
			// onBackPressed.
			actionBarIconPrevious.setOnClickListener(this);
			
			//set title
			actionBarTitle.setText(R.string.choose_file_string);	
		}
		listview.setOnItemClickListener(this);
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
			imagesOnly = extras.getBoolean("imageFilesOnly", true);
		
		MASCLog.w(this, "imagesOnly:" + imagesOnly  + "***"); 
		
		// java.io.File drops the trailing slash, so getPath() here is "/mnt", the exact text
		// addFilesToList compares against to apply its sdcard-only filter.
		mountedRoot = new File("/mnt/");
		if(mountedRoot.isDirectory())
		{
			refreshList(addFilesToList(mountedRoot));
		} else
		{
			// Fallback when /mnt is not a directory; a read-only mount is accepted too, since
			// browsing only reads. If neither state holds, no adapter is set and mountedRoot stays
			// /mnt.
			if(Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED)
				|| Environment.getExternalStorageState().contentEquals(Environment.MEDIA_MOUNTED_READ_ONLY))
			{
				mountedRoot = Environment.getExternalStorageDirectory();
				refreshList(addFilesToList(Environment.getExternalStorageDirectory()));
			}
		}
	}
    
    /**
     * Example with mountedRoot /mnt while viewing /mnt/sdcard/DCIM: parentDirectory is
     * /mnt/sdcard, so back lists it. The next back lists /mnt and parentDirectory becomes /. The
     * third back finds / equal to the parent of /mnt and finishes.
     */
    @Override
    public void onBackPressed() 
    {
    	// A null parentDirectory closes the activity; otherwise mountedRoot.getParentFile()
    	// must be set before back is pressed.
    	if(parentDirectory == null || parentDirectory.getAbsolutePath().contentEquals(mountedRoot.getParentFile().getAbsolutePath()))
    		this.finish();
    	else
    		refreshList(addFilesToList(parentDirectory));
    }
	
	/**
	 * Reuses the existing adapter through setList and notifyDataSetChanged rather than creating a
	 * new one; only the first call installs an adapter.
	 */
	private void refreshList(ArrayList<File> list)
	{
		files = list;
		if(listview.getAdapter()!=null)
		{
			FileManagerAdapter fileManagerAdapter = (FileManagerAdapter)listview.getAdapter();
			fileManagerAdapter.setList(list);
			fileManagerAdapter.notifyDataSetChanged();
		}
		else
			listview.setAdapter(new FileManagerAdapter(this, list));
	}
	
	/**
	 * Returns the filtered, sorted children of directory, or null when it is not a directory,
	 * lists no entries, or an exception is thrown.
	 */
	private ArrayList<File> addFilesToList(File directory)
	{
		MASCLog.w(this, "addFilesToList directory:" + directory.getPath() + "***");
		try 
		{
			// Set before any check, so even a failed or empty listing moves the back target to
			// this directory's parent.
			parentDirectory = directory.getParentFile();
			ArrayList<File> tmp = new ArrayList<File>();
			
			if(directory.isDirectory())
			{
				tmp.clear();
				File[] filesList = directory.listFiles();
				
				if((filesList!=null) && (filesList.length>0))
				{
					for(File file : filesList)
					{
						// Directly under /mnt, only entries whose path contains "sdcard" or
						// "SdCard" are offered; the hidden-file and file-type filters do not apply
						// at this level.
						if(directory.getPath().contentEquals("/mnt"))
						{
							if(file.getPath().contains("sdcard") || file.getPath().contains("SdCard"))
							{
								MASCLog.e(this, "addFilesToList directory:" + file.getName() + "|path:" + file.getPath() + "***");
								tmp.add(file);
							}
						}
						else
						{
							if(!file.isHidden())	
							{
								String fileName = file.getName();
								
								MASCLog.w(this, "addFilesToList file:" + file.getName() + "|path:" + file.getPath() + "***");
								
								// Directories are kept whatever imagesOnly says, so the user can
								// keep navigating.
								if(file.isDirectory())
									tmp.add(file);
								else
								if(imagesOnly && (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".jpeg") || fileName.endsWith(".JPEG") 
								|| fileName.endsWith(".bmp") || fileName.endsWith(".BMP") || fileName.endsWith(".png") || fileName.endsWith(".PNG") 
								|| fileName.endsWith(".gif") || fileName.endsWith(".GIF")))
									tmp.add(file);
								else
								//for user data file upload
								if(!imagesOnly)
									tmp.add(file);
							}
						}	
					}
					
					//sort
					Collections.sort(tmp, new Comparator<File>()
					{
						// Directories sort before files, then String.compareTo orders by name
						// case-sensitively: "B.png" (code 66) comes before "a.png" (code 97).
						public int compare(File file1, File file2)
						{
							if (file1 == null || file2 == null)
								return 0;

							if (file1.isDirectory() && !file2.isDirectory()) 
								return -1;

							if (!file1.isDirectory() && file2.isDirectory()) 
								return 1;

							return file1.getName().compareTo(file2.getName());
						}});
					
					return tmp;
				}//end of if
			}
		}
		catch(ConcurrentModificationException e3) 
		{	
			MASCLog.print(this, e3);
		} 
		catch(Exception e) 
		{
			MASCLog.print(this, e);
		};
		return null;
	}

	@Override
	public void onClick(View v) 
	{
		if(v.getId() == R.id.actionbarIconPrevious)
		{
			onBackPressed();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) 
	{
		// files holds the same list the adapter shows, so position indexes it directly.
		File file = files.get(position);
		
		if(file.isDirectory())
		{
			refreshList(addFilesToList(file));
		}
		else
		{
			Intent i = new Intent();
			// The chosen file's full path is returned under the extra intentChosenFile together
			// with RESULT_OK.
			i.putExtra("intentChosenFile", file.toString());
			setResult(RESULT_OK, i);
			
			finish();
		}
	}
}
