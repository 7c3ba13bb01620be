/*
 * Lets the user browse the device's folders in a list, open viewable files, and hand a chosen path
 * back to the activity that started it. onCreate reads the caller's extras and picks a starting
 * folder. browseTo either lists a folder through fill or offers to open a file. fill rebuilds
 * directoryEntries and the adapter, keeping currentDirectory as the base that getFile uses to turn
 * list positions back into files. A plain click descends or goes up a level. A long click returns
 * the path through savePath, which sets the result and finishes.
 */
package org.valnolio.library;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileBrowser extends ListActivity
{
	//
	public static final String FILE_BROWSER_ACTID = "FB_ActId";
	//
	private int giActivity;
	/**
	 * How a long-clicked entry is returned; left at 0 (FILE_RTN_NO) when no extras arrive, which
	 * makes long clicks do nothing.
	 */
	private int giFileRtnType;
	/**
	 * Path to start from; a file path starts the browser in that file's parent folder.
	 */
	private String gsPrevPath;
	/**
	 * Which file types fill lists; 0 without extras, which is FILE_ALL.
	 */
	private int giFilter;
	//
	private static enum DISPLAYMODE{ABSOLUTE, RELATIVE;}
	/**
	 * Fixed to RELATIVE, so entries hold paths relative to currentDirectory and the title shows
	 * the folder's full path.
	 */
	private final DISPLAYMODE displayMode= DISPLAYMODE.RELATIVE;
	//
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	/**
	 * Base folder for building relative entry text in fill and rebuilding full paths in getFile;
	 * set before fill runs.
	 */
	private File currentDirectory;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		//
		Bundle extras= getIntent().getExtras();
		if (extras != null)
		{
			giActivity= extras.getInt(FILE_BROWSER_ACTID);
			giFileRtnType= extras.getInt(LibConstants.fileRtnType);
			gsPrevPath= extras.getString(LibConstants.prevPath);
			giFilter= extras.getInt(LibConstants.fileFilter);
		}
		//
		if (gsPrevPath != null && gsPrevPath.trim().length() > 0)
		{
			File f= new File(gsPrevPath);
			// A file cannot be listed, so the browser falls back to its parent, or to the root
			// resource string when there is none.
			if (f.isFile())
			{
				//
				if (f.getParent() != null)
				{
					f= new File(f.getParent());
				}
				else f= new File(getResources().getString(R.string.sRoot));
			}
			browseTo(f);
		}
		else browseToRoot();
	}

	//
	//	set initial Directory
	//
	private void browseToRoot()
	{
		browseTo(new File(getResources().getString(R.string.sRoot)));
	}

	//
	//	set to Parent Directory
	//
	private void upOneLevel()
	{
		if(currentDirectory.getParent() != null)
			browseTo(currentDirectory.getParentFile());
	}

	//
	//	set to new Directory
	//
	private void browseTo(final File aDirectory)
	{
		// When a folder can't be read, a toast is shown and the browser re-lists the current
		// folder, or tries the parent on the first call when none has been listed yet.
		if (!aDirectory.canRead())
		{
			Messages.longToast(getBaseContext(), getResources().getString(R.string.sAccessDenied));
			if (currentDirectory != null) browseTo(currentDirectory);
			else if (aDirectory.getParent() != null)
					browseTo(aDirectory.getParentFile());
			return;
		}
		else
		{
			//
			if (aDirectory.isDirectory())
			{
				// The title names the folder listed, not a file opened from it.
				if (this.displayMode == DISPLAYMODE.RELATIVE)
					setTitle(aDirectory.getAbsolutePath());
				// Must be set before fill, which strips this path from each entry and checks it
				// for a parent.
				this.currentDirectory = aDirectory;
				fill(aDirectory.listFiles());
			}
			else
			{
				// Only the image, web, audio, text and video groups are opened; package and
				// unknown files are listed but clicking them does nothing.
				Boolean bOk= false;
				if (checkEndsWithInStringArray(aDirectory.getName(), getResources().getStringArray(R.array.fileEndingImage))) bOk= true;
				else if (checkEndsWithInStringArray(aDirectory.getName(), getResources().getStringArray(R.array.fileEndingWebText))) bOk= true;
				else if (checkEndsWithInStringArray(aDirectory.getName(), getResources().getStringArray(R.array.fileEndingAudio))) bOk= true;
				else if (checkEndsWithInStringArray(aDirectory.getName(), getResources().getStringArray(R.array.fileEndingText))) bOk= true;
				else if (checkEndsWithInStringArray(aDirectory.getName(), getResources().getStringArray(R.array.fileEndingVideo))) bOk= true;
				if (bOk)
					openFile(aDirectory);
			}
		}
	}

	private void openFile(File aFile)
	{
		final File f= aFile;
		//
	    AlertDialog.Builder dlgShow= new AlertDialog.Builder(this);

		dlgShow.setTitle(R.string.sViewImg);
		dlgShow.setMessage(getResources().getString(R.string.sViewFile) + "\n\n" + f.getAbsolutePath());
		dlgShow.setPositiveButton(getResources().getString(R.string.sContinue), new DialogInterface.OnClickListener()
    	{
            public void onClick(DialogInterface dialog, int which)
            {
    			// The file is handed to another app with ACTION_VIEW, and the MIME type is guessed
    			// from the file name's extension.
    			final Intent intent= new Intent(Intent.ACTION_VIEW);
    			intent.addCategory(Intent.CATEGORY_DEFAULT);
    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			Uri uri= Uri.fromFile(f);
    			intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(f.getName()));
    			startActivity(intent);
            }
        });
		//
		dlgShow.setNegativeButton(getResources().getString(R.string.sDismiss), new DialogInterface.OnClickListener()
		{
            // Empty handler; the button only closes the dialog.
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
		//
		dlgShow.show();
	}

	/**
	 * Rebuilds the list from scratch for currentDirectory: an up entry when a parent exists, then
	 * each file that passes giFilter, sorted, in a fresh adapter.
	 */
	private void fill(File[] files)
	{
		this.directoryEntries.clear();
		// Add the entry leading to the parent directory
		if (this.currentDirectory.getParent() != null)
			this.directoryEntries.add(new IconifiedText(
					getResources().getString(R.string.sUpOneLevel),getResources().getDrawable(R.drawable.updirectory)));

		//
		Drawable currentIcon = null;
		int iFileType;
		// Each file gets a type code from the first ending group it matches, checked in the order
		// below; a name matching no group gets FILE_IS_UNKNOWN with the text icon.
		for (File currentFile : files)
		{
			if (currentFile.isDirectory())
			{
				iFileType= LibConstants.FILE_IS_DIR;
				currentIcon = getResources().getDrawable(R.drawable.directory);
			}
			else
			{	// Set drawables
				String fileName = currentFile.getName();
				if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingImage)))
				{
					iFileType= LibConstants.FILE_IS_IMAGE;
					currentIcon= getResources().getDrawable(R.drawable.image);
				}
				else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingWebText)))
				{
					iFileType= LibConstants.FILE_IS_WEB;
					currentIcon= getResources().getDrawable(R.drawable.webdoc);
				}
				else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingPackage)))
				{
					iFileType= LibConstants.FILE_IS_PKG;
					currentIcon= getResources().getDrawable(R.drawable.packed);
				}
				else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingAudio)))
				{
					iFileType= LibConstants.FILE_IS_AUDIO;
					currentIcon= getResources().getDrawable(R.drawable.audio);
				}
				else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingText)))
				{
					iFileType= LibConstants.FILE_IS_TEXT;
					currentIcon= getResources().getDrawable(R.drawable.text);
				}
				else if (checkEndsWithInStringArray(fileName, getResources().getStringArray(R.array.fileEndingVideo)))
				{
					iFileType= LibConstants.FILE_IS_VIDEO;
					currentIcon= getResources().getDrawable(R.drawable.video);
				}
				else
				{
					iFileType= LibConstants.FILE_IS_UNKNOWN;
					currentIcon= getResources().getDrawable(R.drawable.text);
				}
			}
			//
			boolean bOk= false;
			// Folders always pass so the user can keep navigating under any filter; otherwise the
			// filter and type code must form one of the listed pairs, since the two sets of
			// numbers differ.
			if (giFilter == LibConstants.FILE_ALL ||
				iFileType == LibConstants.FILE_IS_DIR) bOk= true;
			else if (giFilter == LibConstants.FILE_IMAGE_ONLY &&
					 iFileType == LibConstants.FILE_IS_IMAGE) bOk= true;
			else if (giFilter == LibConstants.FILE_WEB_ONLY &&
					 iFileType == LibConstants.FILE_IS_WEB) bOk= true;
			else if (giFilter == LibConstants.FILE_PKG_ONLY &&
					 iFileType == LibConstants.FILE_IS_PKG) bOk= true;
			else if (giFilter == LibConstants.FILE_AUDIO_ONLY &&
					 iFileType == LibConstants.FILE_IS_AUDIO) bOk= true;
			else if (giFilter == LibConstants.FILE_TEXT_ONLY &&
					 iFileType == LibConstants.FILE_IS_TEXT) bOk= true;
			else if (giFilter == LibConstants.FILE_VIDEO_ONLY &&
					 iFileType == LibConstants.FILE_IS_VIDEO) bOk= true;
			if (bOk)
			{
				switch (this.displayMode)
				{
					case ABSOLUTE:
					{
						this.directoryEntries.add(new IconifiedText(currentFile.getPath(),currentIcon));
						break;
					}
					case RELATIVE:
					{ // On relative Mode, we strip the current-path from the beginning
						// Example: with currentDirectory "/sdcard", "/sdcard/music" becomes
						// "/music"; at the root "/", it becomes "music". getFile adds the prefix
						// back to get the same path.
						int currentPathStringLength= this.currentDirectory.getAbsolutePath().length();
						this.directoryEntries.add(new IconifiedText(currentFile.getAbsolutePath().substring(currentPathStringLength),currentIcon));
						break;
					}
				}
			}
		}
		// getFile treats position 0 as the up entry where there is one, so the sort order must
		// keep that entry first.
		Collections.sort(this.directoryEntries);
		IconifiedTextListAdapter itla= new IconifiedTextListAdapter(this);
		itla.setListItems(this.directoryEntries);
		setListAdapter(itla);
		//
		ListView list= getListView();
		list.setOnItemLongClickListener(new OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> l, View v, int pos, long id)
			{
				File clickedFile= getFile(pos);
				// Long clicks return a path only when the caller asked for one; the up entry gives
				// null and is ignored.
				if (clickedFile != null && giFileRtnType != LibConstants.FILE_RTN_NO)
					savePath(clickedFile);
				//
				return true; // consume event
			}
		});
	}

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// The up entry is recognised by its label text rather than by its position.
		String selectedFileString= this.directoryEntries.get(position).getText();
		if (selectedFileString.equals(getResources().getString(R.string.sUpOneLevel)))
			upOneLevel();
		else
		{
			File clickedFile= getFile(position);
			if (clickedFile != null)
				browseTo(clickedFile);
		}
	}

	/**
	 * Returns true when the lower-cased name ends with any entry; the endings are not lower-cased,
	 * so they must be lower case to match. For example, "Photo.JPG" matches ".jpg". An empty array
	 * gives false.
	 */
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings)
	{
		boolean bOk= false;
		for (String aEnd : fileEndings)
		{
			if (checkItsEnd.toLowerCase().endsWith(aEnd))
				bOk= true;
		}
		return bOk;
	}

	private File getFile(int pos)
	{
		// Maps a list position back to a File using the current folder; positions are only valid
		// against the list that fill built last.
		File clickedFile= null;
		// Valid positions are 1 to size-1, or 0 to size-1 where fill added no up entry. The up
		// entry and anything out of range give null.
		if (pos >= ((this.currentDirectory.getParent() != null) ? 1 : 0) && pos <= this.directoryEntries.size() - 1)
		{	// An item has been clicked
			switch (this.displayMode)
			{
				case ABSOLUTE:
				{
					clickedFile= new File(this.directoryEntries.get(pos).getText());
					break;
				}
				case RELATIVE:
				{	// On relative Mode, we have to add the current-path to the beginning
					// Concatenation, not new File(parent, child), works because the stored text
					// keeps its leading separator except at the root, where the base path already
					// ends in one.
					clickedFile= new File(this.currentDirectory.getAbsolutePath() + this.directoryEntries.get(pos).getText());
					break;
				}
			}
		}
		return clickedFile;
	}

	//
    public void savePath(File f)
    {
        Intent data = new Intent();
        data.putExtra(FILE_BROWSER_ACTID, giActivity);
        // In path mode a file yields its folder, so the caller always gets a directory; any other
        // return type gives the entry's own full path.
        if (giFileRtnType == LibConstants.FILE_RTN_PATH)
        {
        	if (f.isDirectory())
        		data.putExtra(LibConstants.selPath, f.getAbsolutePath());
        	else
        		data.putExtra(LibConstants.selPath, f.getParent());
        }
        else data.putExtra(LibConstants.selPath, f.getAbsolutePath());
        // The caller's FILE_BROWSER_ACTID value is sent back with the path, so it can tell which
        // request this result answers.
        setResult(RESULT_OK, data);
        //
       	finish();
    }
}
