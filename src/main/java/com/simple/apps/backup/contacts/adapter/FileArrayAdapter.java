/*
 * Shows the names under the FileManager's current directory as list rows, each with a leading
 * icon. The icon depends on whether the joined path is a file or a directory, and a first entry
 * named "Up" gets an up-arrow icon. The same name list can be handed to a ThumbCreator, whose
 * background work is cancelled through setStopThumbCreator.
 */
package com.simple.apps.backup.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.simple.apps.backup.contacts.R;
import com.simple.apps.backup.contacts.util.FileManager;
import com.simple.apps.backup.contacts.util.ThumbCreator;

import java.io.File;
import java.util.ArrayList;

public class FileArrayAdapter extends ArrayAdapter<String> {

	private Context _Context;
	private ArrayList<String> _FileList;
	private FileManager _FileManager;
	private ThumbCreator _ThumbCreator;

	public FileArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects, FileManager fileMgr) {
		super(context, textViewResourceId, android.R.id.text1, objects);
		_Context = context;
		_FileList = objects;
		_FileManager = fileMgr;
	}

	public FileArrayAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> objects, FileManager fileMgr) {
		super(context, resource, textViewResourceId, objects);
		_Context = context;
		_FileList = objects;
		_FileManager = fileMgr;
	}

	/**
	 * getView reads only this field; the count reported by the superclass still comes from the
	 * list given to the constructor.
	 */
	public void set_FileList(ArrayList<String> list) {
		_FileList = list;
	}

	/**
	 * Cancels the running thumbnail work and drops the instance, so the next use builds a new
	 * creator.
	 */
	public void setStopThumbCreator() {
		if( _ThumbCreator != null ) {
			_ThumbCreator.setCancelThumbnails(true);
			_ThumbCreator = null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused; only a new row is inflated.
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater)_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(android.R.layout.select_dialog_item, null);
		}
		String name = _FileList.get(position);
		// The path is the current directory and the name joined with "/", so "Up" resolves to a
		// child called "Up".
		File dataFile = new File(_FileManager.getCurrentDir() + "/" + name);
		int fileIcon = R.drawable.file_icon;
		int padding = 5;
		fileIcon = getFileIcon(dataFile, view);
		if( position == 0 && "Up".equalsIgnoreCase(name) ) {
			fileIcon = R.drawable.directory_up;
		}

		TextView filename = view.findViewById(android.R.id.text1);
		filename.setText(name);
		filename.setCompoundDrawablesWithIntrinsicBounds(fileIcon, 0, 0, 0);
		float dp = _Context.getResources().getDisplayMetrics().density;
		// The 5 dp gap becomes pixels with rounding: a density of 1.5 gives (int)(7.5 + 0.5) = 8
		// px, and 2.0 gives 10 px.
		filename.setCompoundDrawablePadding((int) (padding * dp + 0.5f));

		return view;
	}

	private Bitmap getThumbOfImageFile(File dataFile) {
		if( _ThumbCreator == null ) {
			_ThumbCreator = new ThumbCreator(52, 52);
		}
		Bitmap bm = _ThumbCreator.isBitmapCached(dataFile.getPath());
		if( bm == null ) {
			Handler handler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					FileArrayAdapter.this.notifyDataSetChanged();
					return true;
				}
			});
			_ThumbCreator.createNewThumbnail(_FileList, _FileManager.getCurrentDir(), handler);
			if( !_ThumbCreator.isAlive() )
				_ThumbCreator.start();
		}
		return bm;
	}

	/**
	 * A directory returns directory_icon early; an existing file ends with file_icon.
	 */
	private int getFileIcon(File dataFile, Object holder) {
		int retval = R.drawable.directory_icon;

		if( dataFile != null ){
			if(dataFile.isFile() == true){
				retval = R.drawable.file_icon;
			}else if(dataFile.isDirectory() == true) {
				return retval;
			}
		}
		// null, plain files and entries that are neither file nor directory
		return R.drawable.file_icon;
	}
}
