/*
 * Copies the app's database file between its private database path and other files on the device.
 * copyFile does the actual byte transfer over file channels and is shared by exportDb and
 * importDb; copy is a separate buffered-stream copy between two File objects. exportDb writes the
 * database to a public external directory under a name built from the current date. importDb takes
 * the file chosen through an Intent's Uri and writes it over the database file. Failures are
 * reported to the user as Toasts instead of being thrown.
 */
package org.solvotro.sqliteviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
    /**
     * Moves the whole source file in one transferTo call, starting at offset 0 and asking for the
     * channel's full size.
     */
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException 
    {
	    FileChannel fromChannel = null;
	    FileChannel toChannel = null;
	    try {
	        fromChannel = fromFile.getChannel();
	        toChannel = toFile.getChannel();
	        fromChannel.transferTo(0, fromChannel.size(), toChannel);
	    } finally {
	        // The nested finally closes toChannel even when closing fromChannel throws.
	        try {
	            if (fromChannel != null) {
	                fromChannel.close();
	            }
	        } finally {
	            if (toChannel != null) {
	                toChannel.close();
	            }
	        }
	    }
	}
    
    public static void copy(File src, File dst) throws IOException {
    	// createNewFile only creates dst if it is absent; an existing dst is then truncated by the
    	// FileOutputStream.
    	dst.createNewFile();
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop; each pass writes only len
                // bytes, so a 2348-byte file is written as 1024, 1024 and 300.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
    
	public static void exportDb(Context context, String dbName) {
		// select path of the db
		File dbFile = context.getDatabasePath("idlebrave");
		String src = dbFile.getAbsolutePath();
		
		// generate filename of the current time
		SimpleDateFormat sdf = new SimpleDateFormat("");
		String filenmdt = sdf.format(new Date());
		            		
		// get path of external storage of static type
		// that external public diretory
		// booked for copy of db from app
		String exportpath = Environment.getExternalStoragePublicDirectory("").getAbsolutePath();
					
		// The destination is the public directory, then the "/idlebrave_" prefix, then the
		// formatted date.
		String dest = exportpath + "/idlebrave_" + filenmdt;
		
		File srcDb = new File (src);
		File destDb = new File (dest);
    	try {
		    FileInputStream fromFile = new FileInputStream(srcDb);
		    try {
		        copyFile(fromFile, new FileOutputStream(destDb));
		    } finally {
		        fromFile.close();
		    }
		    // The toast shows only the date part of the new file's name.
		    Toast.makeText(context, filenmdt, Toast.LENGTH_LONG).show();
    	} catch (Exception ex) {
    		Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
    	}
	}

	/**
	 * data is the result Intent of a file chooser; its Uri is turned into a local File by
	 * FileUtils.getFile.
	 */
	public static void importDb(Context context, Intent data, String dbName) {
		try {
	    	Uri uri = data.getData();

	        File file = FileUtils.getFile(uri);

	        // replace dbfile
	        // select path of the db
			File dbFile = context.getDatabasePath("idlebrave");
			String dest = dbFile.getAbsolutePath();
			String src = file.getAbsolutePath();

					
			File srcDb = new File (src);
			File destDb = new File (dest);
	    	try {
			    FileInputStream fromFile = new FileInputStream(srcDb);
			    try {
			        // The chosen file is written directly over the database file returned by
			        // getDatabasePath.
			        copyFile(fromFile, new FileOutputStream(destDb));
			    } finally {
			        fromFile.close();
			    }
	    	} catch (FileNotFoundException ex) { 
	    			Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
	    	} catch (IOException ex) { 
	    			Toast.makeText(context, ex.toString(), Toast.LENGTH_SHORT).show();
	    	}    
		} catch (Exception ex) {
			// The outer catch also covers failures before the copy, such as a null Intent, and
			// marks them with "exception=".
			Toast.makeText(context, "exception=" + ex.toString(), Toast.LENGTH_LONG).show();
		}

	}

	
}
