/*
 * Resolves fixed file names inside the app storage directory and writes JSON snapshots of the
 * backgrounds, lights, sounds and gifts singletons there. persistObjectToFile picks a singleton by
 * an integer type from 0 to 2, serializes its values with UGson and writes them. Only when that
 * write returns without throwing does it record the current HVersions number for that type through
 * updateSharedPrefVersion. Every method builds its path with constructFile, so all names resolve
 * to the same directory. Failures are swallowed: the persist methods print them, and
 * getInputStreamForFile returns null.
 */
package com.synetra.nightlight.helpers;

import android.content.Context;

import com.synetra.nightlight.jsondata.HGifts;
import com.synetra.nightlight.jsondata.helpers.HBackgrounds;
import com.synetra.nightlight.jsondata.helpers.HLights;
import com.synetra.nightlight.jsondata.helpers.HSounds;
import com.synetra.nightlight.jsondata.helpers.HVersions;
import com.synetra.nightlight.utils.UFile;
import com.synetra.nightlight.utils.UGson;
import com.synetra.nightlight.utils.UPersistent;
import com.synetra.nightlight.utils.UString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
	Handles everything related to storing different assets on the phone
*/
public class HStorage{
	/**
	 * These names are relative to the storage directory; types 0, 1 and 2 pair with the first
	 * three, and gifts use the last.
	 */
	public static final String FILE_JSON_BACKGROUNDS = "fund";
	public static final String FILE_JSON_LIGHTS      = "lum";
	public static final String FILE_JSON_SOUNDS      = "sun";
	public static final String FILE_GIFTS_LIST       = "gifts";



	public static FileInputStream getInputStreamForFile( Context ctx, String file_name ){
		// Stays null if the file can't be opened, so callers must check for null before reading.
		FileInputStream fis = null;
		try{
			fis = new FileInputStream( constructFile( ctx, file_name ) );
		} catch( FileNotFoundException fnf ){}
				 
		return fis;
	}
	
	
	/**
		Check if a file exists on storage.
	*/
	public static boolean fileExists( Context ctx, String file_name ){
		return constructFile( ctx, file_name ).exists();
	}
	
	
	public static File getSoundFileAbsolutePath( Context ctx, String filename ){
		return constructFile( ctx, filename );
	}
	
	
	/**
		Serializes the values of the given json type and writes them to storage,
		then updates the stored version for that type.
	*/
	public static void persistObjectToFile( Context ctx, int type ){
		// POJOs
		HBackgrounds backgrounds;
		HLights      lights;
		HSounds      sounds;
		
		// Strings
		String file_name = "";
		String json = "";
		
		// Type 0 is backgrounds, 1 is lights and 2 is sounds; updateSharedPrefVersion uses the
		// same numbers, so the two switches must stay in step.
		switch( type ){
			case 0: 
				try{
					backgrounds = HBackgrounds.instance();
					json = UGson.objectToJson( backgrounds.getValues() );
					// Set after serialization, so if objectToJson throws, the name stays empty
					// along with the JSON.
					file_name = FILE_JSON_BACKGROUNDS;
				}catch( Exception e ){ System.out.println( "==== OBJ TO STRING :: BACKGROUNDS :: " + e.getMessage() ); }
				break;
			
			case 1:
				try{
					lights = HLights.instance();
					json = UGson.objectToJson( lights.getValues() );
					file_name = FILE_JSON_LIGHTS;
				}catch( Exception e ){ System.out.println( "==== OBJ TO STRING :: LIGHTS :: " + e.getMessage() ); }
				break;
			
			case 2:
				try{
					sounds = HSounds.instance();
					json = UGson.objectToJson( sounds.getValues() );
					file_name = FILE_JSON_SOUNDS;
				}catch( Exception e ){ System.out.println( "==== OBJ TO STRING :: SOUNDS :: " + e.getMessage() ); }
				break;
			
			// An unknown type leaves both json and file_name empty.
			default:
				System.out.println( "==== OBJ TO STRING :: UNKNOWN OBJECT TYPE" );
				break;
		}
		
		if( UString.stringsExist( json, file_name ) ){
			File file = constructFile( ctx, file_name );
			try{
				UFile.writeToFile( new FileOutputStream( file ), json );
				// Reached only if writeToFile did not throw, so a failed write leaves the
				// previously recorded version in place for later comparisons.
				updateSharedPrefVersion( ctx, type );
			}catch( IOException e ){
				System.out.println( "==== ERROR :: OBJ TO STRING :: WRITE TO FILE :: IO ::" + e.getMessage() );
			}catch( Exception e ){
				System.out.println( "==== ERROR :: OBJ TO STRING :: WRITE TO FILE :: GENERIC ::" + e.getMessage() );
			}
		}
	}
	
	
	/**
	 * Uses the same serialize-then-write path as persistObjectToFile, but records no version for
	 * the gifts file.
	 */
	public static void persistGiftsToFile( Context ctx ){		
		// Strings
		String file_name = "";
		String json = "";
		
		try{
			json = UGson.objectToJson( HGifts.instance().getValues() );
			file_name = FILE_GIFTS_LIST;
		}catch( Exception e ){ System.out.println( "==== OBJ TO STRING :: GIFTS :: " + e.getMessage() ); }
		
		if( UString.stringsExist( json, file_name ) ){
			File file = constructFile( ctx, file_name );
			try{
				UFile.writeToFile( new FileOutputStream( file ), json );
			}catch( IOException e ){
				System.out.println( "==== ERROR :: OBJ TO STRING :: WRITE TO FILE :: IO ::" + e.getMessage() );
			}catch( Exception e ){
				System.out.println( "==== ERROR :: OBJ TO STRING :: WRITE TO FILE :: GENERIC ::" + e.getMessage() );
			}
		}
	}
	
	/**
		Builds the file with the given name inside the app's storage
	*/
	private static File constructFile( Context ctx, String file_name ){
		// The path is the storage directory, a separator, then the bare name, so a name containing
		// separators points into subfolders.
		return new File( UFile.getStorage( ctx ) + File.separator + file_name );
	}

	
	
	/**
		This updates the value of the version json shared preferences for the given type.
		This must be called so that the application knows which json version is in storage so that future 
		downloaded json versions can be compared.
	*/
	private static void updateSharedPrefVersion( Context ctx, int type ){
		// There is no default case, so an unknown type records nothing.
		switch( type ){
			case 0:
				UPersistent.setInt( ctx, HVersions.instance().getValues().backgrounds, HVersions.SHARED_PREF_LAST_JSONS_VERSION_BCKGNDS );
				break;
			case 1:
				UPersistent.setInt( ctx, HVersions.instance().getValues().lights, HVersions.SHARED_PREF_LAST_JSONS_VERSION_LIGHTS );
				break;
			case 2:
				UPersistent.setInt( ctx, HVersions.instance().getValues().sounds, HVersions.SHARED_PREF_LAST_JSONS_VERSION_SOUNDS );
				break;
		}
	}
	
	
	/**
		Delete a file if it exists.
	*/
	public static final void deleteFile( Context ctx, String fileName ) {
		// A null context makes this a no-op, and the boolean returned by delete is ignored.
		if( ctx != null ) {
			File file = constructFile( ctx, fileName );
			if( file != null && file.exists() ) {
				file.delete();
			}
		}
	}
}
