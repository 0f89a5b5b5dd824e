/*
 * Resolves app file locations in either the app's internal files directory or
 * C.APP_FILE_DIRECTORY_PATH, according to a storage-type string kept in the "forexsupahero" shared
 * preferences. It also builds paths inside a numbered archive subdirectory whose number is read
 * from the "forexsupaheroappv" key. saveActualStorageType writes the choice that the path getters
 * later read.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.File;

import lv.nortenor.forexhero.C;

public class FileStorageUtil {
	
	public static final String TAG_INTERNAL_MEMORY = "internal_memory";
	public static final String TAG_EXTERNAL_MEMORY = "external_memory";
	
	private SharedPreferences myPrefs;
	private Context context;
	
	
	public FileStorageUtil(Context context) {
		this.context = context;
		myPrefs = context.getSharedPreferences("forexsupahero", Context.MODE_PRIVATE);
	}
	
	public String getAppDirectoryPath() {
		
		// getActualStorageType returns null until a type has been saved, and equals would then
		// throw, so a type must be stored first. Any value other than the internal tag selects the
		// C path.
		return getActualStorageType().equals(TAG_INTERNAL_MEMORY) ? 
				context.getFilesDir().getPath() : 
					C.APP_FILE_DIRECTORY_PATH;
	}
	
	public String getArchiveVersionPath() {
		
		int archivedVersionNumber = 0;
		if(myPrefs != null) {
			archivedVersionNumber = 
					myPrefs.getInt("forexsupaheroappv", 0);
		}
		
		// 0, the default when the key is absent, means no archive exists, and an empty path is
		// returned.
		if(archivedVersionNumber == 0) {
			return "";
		} 
		
		// For example, version 3 with internal storage gives <filesDir>/3.
		return getActualStorageType().equals(TAG_INTERNAL_MEMORY) ? 
				context.getFilesDir().getPath()+File.separator+archivedVersionNumber : 
					C.APP_FILE_DIRECTORY_PATH+File.separator+archivedVersionNumber;
	}
	
    public File getFileFromArchiveDirectory(String fileName) {
        Log.d("fhero", "getFileFromArchiveDirectory()");
        int archiveVersionNumber = 0;
        if(myPrefs != null) {
        	archiveVersionNumber = 
                    myPrefs.getInt("forexsupaheroappv", 0);
        }
        Log.d("fhero", "archiveVersionNumber: " + archiveVersionNumber);
        // No stored version yields null rather than a File.
        if(archiveVersionNumber == 0) {
        	return null;
        }        
        
        if(getActualStorageType().equals(TAG_INTERNAL_MEMORY)) {
        	// For example, version 3 and "a.zip" give <filesDir>/3/a.zip.
        	String path = context.getFilesDir().getPath()+
        			File.separator+archiveVersionNumber+File.separator+fileName;
        	Log.d("fhero", "path: " + path);
        	return new File(path);
        } 
        return new File(C.APP_FILE_DIRECTORY_PATH+
        				File.separator+archiveVersionNumber+File.separator+fileName		
        );
    }
    
	public void saveActualStorageType(String storageType) {
		SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("fhermemtype", storageType);
        // commit writes synchronously, so the new type is visible to getActualStorageType right
        // away.
        editor.commit();		
	}
	
	public String getActualStorageType() {
		return myPrefs.getString("fhermemtype", null);
	}
		
}
