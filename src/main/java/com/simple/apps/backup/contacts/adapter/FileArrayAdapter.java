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

/**
 * Lists names relative to the FileManager's current directory, one icon-and-name row each.
 */
public class FileArrayAdapter extends ArrayAdapter<String> {

	private Context _Context;
	private ArrayList<String> _FileList;
	private FileManager _FileManager;
	private ThumbCreator _ThumbCreator;

	public FileArrayAdapter(Context context, int textViewResourceId, ArrayList<String> objects, FileManager fileMgr) {
		super(context, textViewResourceId, android.R.id.text1, objects);
		_Context = context;
		// getView reads this field, while the base class counts rows from the list given to its
		// constructor.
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
	 * Only getView's list changes here; the base class keeps the list it was constructed with.
	 */
	public void set_FileList(ArrayList<String> list) {
		_FileList = list;
	}

	/**
	 * Flags the running ThumbCreator to cancel and drops it; the next thumbnail lookup creates a
	 * new one.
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
		if(view == null) {
			LayoutInflater inflater = (LayoutInflater)_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The platform select_dialog_item layout supplies the text1 view used below.
			view = inflater.inflate(android.R.layout.select_dialog_item, null);
		}
		String name = _FileList.get(position);
		File dataFile = new File(_FileManager.getCurrentDir() + "/" + name);
		String[] fileList = null;
		String formatStr = "";
		int fileIcon = R.drawable.file_icon;
		int padding = 5;
		int size = 0;
		if( dataFile.isDirectory() ) {
			fileList = dataFile.list();
			if( fileList != null )
				size = fileList.length;
		}
		fileIcon = getFileIcon(dataFile, view);
		// A first entry named "Up" is drawn with the up icon, whatever it resolves to on disk.
		if( position == 0 && "Up".equalsIgnoreCase(name) ) {
			fileIcon = R.drawable.directory_up;
		}

		String file_mod;
		if( dataFile.isDirectory() )
			file_mod = "-d";
		else
			file_mod = "-";
		if( dataFile.canRead() )
			file_mod += "r";
		if( dataFile.canWrite() )
			file_mod += "w";

		if(dataFile.isFile()) {
			double value = dataFile.length();
			// Comparisons are strict, so exactly 1024 or 1048576 bytes falls to the bytes branch.
			// For example, 1572864 gives "1.50 MB ".
			if(value > 1024.0f * 1024.0f * 1024.0f) {
				value /= 1024.0f * 1024.0f * 1024.0f;
				formatStr = String.format("%.2f GB ", value);
			} else if(value < 1024.0f * 1024.0f * 1024.0f
					&& value > 1024.0f * 1024.0f) {
				value /= 1024.0f * 1024.0f;
				formatStr = String.format("%.2f MB ", value);
			} else if(value < 1024.0f * 1024.0f
					&& value > 1024.0f) {
				value /= 1024.0f;
				formatStr = String.format("%.2f KB ", value);
			} else {
				formatStr = String.format("%.2f bytes ", value);
			}

			if( dataFile.isHidden() ) {

			}
		} else {
			if( dataFile.isHidden() ) {
			}
		}
		TextView filename = view.findViewById(android.R.id.text1);
		filename.setText(name);
		filename.setCompoundDrawablesWithIntrinsicBounds(fileIcon, 0, 0, 0);
		float dp = _Context.getResources().getDisplayMetrics().density;
		// Converts 5 dp to pixels, rounded: 5 × 1.5 + 0.5 = 8 px.
		filename.setCompoundDrawablePadding((int) (padding * dp + 0.5f));

		return view;
	}

	/**
	 * Returns the cached bitmap or null. On a miss it queues the whole list and redraws through
	 * the handler when work completes. isAlive guards start because a thread can start only once.
	 */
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
	 * Directories get directory_icon; regular files, null and other entries get file_icon.
	 */
	private int getFileIcon(File dataFile, Object holder) {
		int retval = R.drawable.directory_icon;
		String file_ext = "";

		if( dataFile != null ){
			if(dataFile.isFile() == true){
				String filename = dataFile.toString();
				// A name without a dot gives -1 here, so substring(0) takes the whole path as the
				// extension.
				int nPos = filename.lastIndexOf(".");
				file_ext = filename.substring(nPos + 1);
				if( file_ext.equalsIgnoreCase("pdf") ){
				}else if(   file_ext.equalsIgnoreCase("m4a")  || file_ext.equalsIgnoreCase("m4p")
					|| file_ext.equalsIgnoreCase("wma")
					|| file_ext.equalsIgnoreCase("ogg")
					|| file_ext.equalsIgnoreCase("wav")  || file_ext.equalsIgnoreCase("flac")
					|| file_ext.equalsIgnoreCase("mp3") ){
				}else if(   file_ext.equalsIgnoreCase("jpeg") || file_ext.equalsIgnoreCase("jpg") || file_ext.equalsIgnoreCase("png")
					|| file_ext.equalsIgnoreCase("gif")  || file_ext.equalsIgnoreCase("tiff") ){
					long length = dataFile.length();
					if(length > 0)
						retval = R.drawable.file_icon;
				}else if(   file_ext.equalsIgnoreCase("zip")  || file_ext.equalsIgnoreCase("gzip")
					|| file_ext.equalsIgnoreCase("gz")
					|| file_ext.equalsIgnoreCase("m4v")  || file_ext.equalsIgnoreCase("flv")
					|| file_ext.equalsIgnoreCase("wmv") || file_ext.equalsIgnoreCase("3gp")
					|| file_ext.equalsIgnoreCase("avi") || file_ext.equalsIgnoreCase("mpeg")
					|| file_ext.equalsIgnoreCase("asf")  || file_ext.equalsIgnoreCase("mp4")
					|| file_ext.equalsIgnoreCase("doc") || file_ext.equalsIgnoreCase("docx")
					|| file_ext.equalsIgnoreCase("xls") || file_ext.equalsIgnoreCase("xlsx")
					|| file_ext.equalsIgnoreCase("ppt") || file_ext.equalsIgnoreCase("pptx")
					|| file_ext.equalsIgnoreCase("html")  || file_ext.equalsIgnoreCase("xml")
					|| file_ext.equalsIgnoreCase("conf") || file_ext.equalsIgnoreCase("apk")
					|| file_ext.equalsIgnoreCase("jar") ){
				}
				retval = R.drawable.file_icon;
			}else if(dataFile.isDirectory() == true) {
				int size = 0;
				if( dataFile.canRead() ) {
					String[] children = dataFile.list();
					if( children != null )
						size = children.length;
				}
				return retval;
			}
		}
		// null, plain files and entries that are neither file nor directory
		return R.drawable.file_icon;
	}
}
