/*
 * Keeps a disk cache of ad objects: each AppAd is Java-serialized, encrypted with
 * AES/CBC/PKCS5Padding and written to a folder under the app cache directory, under a name of the
 * form placement_timestamp_type. setTimeStamp must run before names are built, because getFileName
 * appends the stored timestamp string. getAdFileFromCache first purges files that fail to load or
 * have outlived their ad's cache expiry, then returns the remaining ad file with the earliest
 * modification time. When a file fails to decrypt or deserialize, every file in the folder that
 * shares its timestamp token is removed, so an ad goes together with its video.
 */
package com.alrano.android.module;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alrano.android.util.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.Arrays;
import java.util.Comparator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AppModuleCache {

	/**
	 * The folder created by the constructor; every name built or listed by this class resolves
	 * against it.
	 */
	private File cacheRootFile;

	private static final String CACHE_ROOT = "/afwad";
	private static final String FILE_SEPARATOR = "_";

	public static final String FILE_TYPE_AD = "ad";
	public static final String FILE_TYPE_VIDEO = "vi";

	/**
	 * Decimal seconds string set by setTimeStamp; it stays null until then, and getFileName would
	 * then append the text "null".
	 */
	private String strTimeStamp;

    /**
     * Turned into bytes by getBytes() for encryptData and decryptData, where the IV bytes are
     * zero-padded or cut to 16.
     */
    private static final String FILE_AD_ENC_KEY = "PLACEHOLDER_KEY0";
    private static final String FILE_AD_ENC_IV = "PLACE_IV";


	public AppModuleCache(Context context) {

		// the ad files are deserialized when read, so they stay in the app's own cache, where no
		// other app can read or replace them

		File cacheRootFile = context.getCacheDir();

		// Both branches leave the app cache directory in place, so the folder below is always
		// created under it.
		if (cacheRootFile == null) {

			cacheRootFile = context.getCacheDir();

		}else{

			if ( context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) 
					!= PackageManager.PERMISSION_GRANTED) {

				cacheRootFile = context.getCacheDir();

			}    		

		} 

		// The folder path is built by string concatenation of the cache path and "/afwad"; the
		// mkdirs result is not checked.
		File folder = new File(cacheRootFile + CACHE_ROOT);
		if (!folder.exists()) {
			folder.mkdirs();
		}


		this.cacheRootFile = folder;
	}


    public String getTimeStamp() {
        return strTimeStamp;
    }

    public void setTimeStamp(long timeInSeconds) {
        strTimeStamp = String.format("%d", timeInSeconds);
    }

	/**
	 * Only names that split into exactly three "_" tokens are read, so a placement containing "_"
	 * is rejected; e.g. "banner_42_ad" gives 42, while a bad name or a non-numeric middle token
	 * gives 0.
	 */
	public long getTimeStampFromAdFile(File file) {
		String[] tokens = file.getName().split(FILE_SEPARATOR);
		String timeStamp;
		long fileTime = 0;
		if (tokens != null && tokens.length == 3) {
			timeStamp = tokens[1];
			try {
				fileTime = Long.parseLong(timeStamp);
			} catch (Exception exception) {
				AppLog.e("AlraNo", "AppModuleCache getTimeStampFromAdFile time parsing exception="+exception);
			}
		} else {
			AppLog.e("AlraNo", "AppModuleCache getTimeStampFromAdFile error: invalid file name");
		}
		
		return fileTime;
	}

	/**
	 * E.g. placement "banner", stored timestamp "42" and type FILE_TYPE_AD give "banner_42_ad".
	 */
	public String getFileName(String placement, String fileType) {

		StringBuffer sbFileName = new StringBuffer(placement);
		sbFileName.append(FILE_SEPARATOR).append(getTimeStamp()).append(FILE_SEPARATOR).append(fileType);
		return sbFileName.toString();
	}

	String getCacheRoot() {
		return cacheRootFile.getAbsolutePath();
	}
	
	//placement must not be null
	public File getAdFileName(String placement) {

		String filename = getFileName(placement, FILE_TYPE_AD);			

		String strRoot = getCacheRoot();

		return new File(strRoot, filename);
	}


	//placement must not be null
	public File getVideoFileName(String placement) {

		String filename = getFileName(placement, FILE_TYPE_VIDEO);			

		String strRoot = getCacheRoot();

		return new File(strRoot, filename);
	}


    /**
     * Purging runs first, so an expired or unreadable ad file is never returned.
     */
    public File getAdFileFromCache(String placement) {

    	deleteInvalidFiles();
    	
        String cacheRoot = getCacheRoot();

        File folder =  new File(cacheRoot);
        
		File[] adFiles = folder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String[] tokens = name.split(FILE_SEPARATOR);

				// The filter accepts only three-token names ending in the ad type, which skips
				// video files and names with extra separators.
				if (tokens != null && tokens.length == 3 && tokens[2].equals(FILE_TYPE_AD)) {

					return true;
				}
				return false;
			}
		});

		// listFiles returns null when the folder is missing or is not a directory; both that and
		// an empty result mean no cached ad.
		if(adFiles == null || adFiles.length == 0) {
			return null;
		}
		
		return findTheOldestFile(adFiles);
    }


	/**
	 * Sorts the caller's array in place by ascending lastModified, so files[0] is the oldest; the
	 * caller must pass a non-empty array.
	 */
	private File  findTheOldestFile(File[] files) {
		
		 Arrays.sort(files, new Comparator<File>()
		    {
		        public int  compare(File f1, File f2){
		                long lastModifiedFile1 = f1.lastModified();
		            long lastModifiedFile2 = f2.lastModified();
		            // An explicit three-way comparison is used because casting the long difference
		            // to int could overflow and flip the sign.
		            return lastModifiedFile1 < lastModifiedFile2 ? -1 : (lastModifiedFile1 == lastModifiedFile2 ? 0 : 1);
		        }
		    });
		 
		return files[0];
	}


	//delete files that can't be loaded or are older than the ad's cache expiry
	public boolean deleteInvalidFiles() {
		
		long currTime = System.currentTimeMillis(); 

		String cacheRoot = getCacheRoot();

		File folder =  new File(cacheRoot);
		
		// Returns false when the folder can't be listed; otherwise it returns true however many
		// files were deleted.
		File[] files = folder.listFiles();
		if (files == null) {
			return false;
		}

		for (File file : files)
		{
			String name = file.getName();
			// a video is no ad: it stays while its ad file does, which the checks below judge
			if (name.endsWith(FILE_SEPARATOR + FILE_TYPE_VIDEO)
					&& new File(folder, name.substring(0, name.length() - FILE_TYPE_VIDEO.length()) + FILE_TYPE_AD).exists()) {
				// E.g. "banner_42_vi" has "vi" swapped for "ad" to check "banner_42_ad"; a video
				// whose ad file is gone falls through and is judged like any other file.
				continue;
			}

			if (file.isFile()) {
				long fileTime = file.lastModified();
				// Age in seconds, which is compared with getCacheExpiry below; e.g. a file
				// modified 90,000 ms ago is 90 s old and is deleted if the expiry is 60.
				long diffTime = (currTime - fileTime)/1000;
				
                // A file that loads to null is deleted here; a decryption exception or a
                // deserialization failure inside loadAdFromCache has already removed every file
                // sharing its timestamp.
                AppAd ad = loadAdFromCache(file);
                if (ad == null) {
                	file.delete();
                	continue;
                }


				if (diffTime > ad.getCacheExpiry()) {
					file.delete();
				}

			}
		}   

		return true;		
	}


	//delete all the cache files
	public boolean deleteAllCacheFiles() {

		String cacheRoot = getCacheRoot();

		File folder =  new File(cacheRoot);
		
		File[] files = folder.listFiles();
		if (files == null) {
			return false;
		}
		for (File file : files)
		{
			file.delete();
		}   

		return true;		
	}

	
	/*
	 * delete the adFile and its video file
	 * both share the placement and timestamp of the adFile
	 */
	public boolean deleteFilesByAdFile(File adFile) {


		// Only the placement and timestamp tokens are reused, so the video name is rebuilt with
		// the same folder and base name.
		String[] tokens = adFile.getName().split(FILE_SEPARATOR);

		if (tokens == null || tokens.length != 3) {
			return false;
		}

		String placement = tokens[0];
		String timestamp = tokens[1];

		StringBuffer sbFileName = new StringBuffer(placement);
		sbFileName.append(FILE_SEPARATOR).append(timestamp).append(FILE_SEPARATOR);
		String baseFileName = sbFileName.toString();

		File videoFile = new File(adFile.getParentFile(), baseFileName+FILE_TYPE_VIDEO);

		if (adFile.exists()) {
			adFile.delete();
		}
		if (videoFile.exists()) {
			videoFile.delete();
		}

		return true;		
	}

	/*
	 * delete files associated with the adFile
	 * timestamp for all files related with adfile will be common
	 */
	public boolean deleteFilesByTimeStampOfAdFile(File adFile) {


		// Unlike deleteFilesByAdFile, this removes any file in the folder whose middle token
		// matches, whatever its placement or type.
		File folder =  new File(adFile.getParent());

		String[] tokens = adFile.getName().split(FILE_SEPARATOR);

		if (tokens == null || tokens.length != 3) {
			return false;
		}

		final String timeStamp = tokens[1];

		File[] files = folder.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				String[] tokens = name.split(FILE_SEPARATOR);
				
				if (tokens != null && tokens.length == 3 && tokens[1].equals(timeStamp)) {
					
					return true;
				}
				return false;
			}
		});

		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}

		return true;		
	}

	
    /**
     * Writes the plain serialized ad; any exception is swallowed and reported only as false.
     */
    boolean storeAdToCacheNoEnc(File fileName, AppAd ad) {

    	boolean result = false;
       	try {
            FileOutputStream fileOut = new FileOutputStream(fileName);

            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(ad);
            out.close();
            result = true;
        } catch (Exception exception) {

        }
    	    	
        return result;
    }

    
    /**
     * The ad is serialized into memory and encrypted first, so no file is opened unless both steps
     * succeed.
     */
    boolean storeAdToCache(File fileName, AppAd ad) {

    	boolean result = false;
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
       	try {
		ObjectOutputStream out = new ObjectOutputStream(bos);
		        out.writeObject(ad);
		        out.close();
        } catch (Exception exception) {
		AppLog.e("AlraNo", "storeAdToCache ObjectOutputStream exception="+exception);
		return result;
        }

	byte[] encData = null;
	try {
		encData = encryptDataWithKey(bos.toByteArray());
	} catch (Exception exception) {
		AppLog.e("AlraNo", "storeAdToCache encrypt exception="+exception);
		return result;
	}

	// encryptData catches its own exceptions and signals failure by returning null.
	if (encData == null) {
		AppLog.e("AlraNo", "storeAdToCache encrypt failed");
		return result;
	}

	try {
		FileOutputStream fileOut = new FileOutputStream(fileName);
		fileOut.write(encData);
		fileOut.close();
		result = true;
	} catch (Exception exception) {
		AppLog.e("AlraNo", "storeAdToCache FileOutputStream exception="+exception);
		// A failed write removes every file sharing this name's timestamp, so no partial ad is
		// left behind.
		deleteFilesByTimeStampOfAdFile(fileName);
	}
	     	
        return result;
    }

    /**
     * Reads the whole file into an array sized from its length, decrypts it and deserializes one
     * AppAd; every failure returns null.
     */
    AppAd loadAdFromCache(File fileName) {

        AppAd ad = null;

        byte[] fileData = new byte[(int)fileName.length()];
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(fileName));
        } catch (FileNotFoundException exception) {

		AppLog.e("AlraNo", "loadAdFromCache FileNotFoundException exception="+exception);
		return ad;
        }

        try {
            dis.readFully(fileData);
            dis.close();
        } catch (IOException exception) {
		AppLog.e("AlraNo", "loadAdFromCache readFully exception="+exception);
		return ad;
        }

	byte[] decData = null;
	try {
		// decryptData catches its own errors and returns null, so a bad ciphertext usually reaches
		// the null check below, which logs and returns without deleting files.
		decData = decryptDataWithKey(fileData);
	} catch (Exception exception) {
		AppLog.e("AlraNo", "loadAdFromCache decrypt exception="+exception);
		deleteFilesByTimeStampOfAdFile(fileName);
		return ad;
	}

	if (decData == null) {
		AppLog.e("AlraNo", "loadAdFromCache decrypt failed");
		return ad;
	}

	ObjectInputStream oin = null;
	ByteArrayInputStream bis = new ByteArrayInputStream(decData);

	try {
		        oin = new ObjectInputStream (bis);
		        ad = (AppAd) oin.readObject();
	} catch (ClassNotFoundException exception) {
		AppLog.e("AlraNo", "loadAdFromCache ObjectInputStream exception="+exception);
		// Unreadable contents remove the ad and every file sharing its timestamp.
		deleteFilesByTimeStampOfAdFile(fileName);
	} catch (IOException exception) {
		AppLog.e("AlraNo", "loadAdFromCache ObjectInputStream exception="+exception);
		deleteFilesByTimeStampOfAdFile(fileName);
	} finally {
		try {
		            if (oin != null) {
		                oin.close();
		            }
		        } catch (IOException exception) {
			     AppLog.e("AlraNo", "loadAdFromCache ObjectInputStream file close exception="+exception);
		        }
	}

	return ad;
  }

    /**
     * Reads a plain serialized ad written by storeAdToCacheNoEnc; each failure is silent and
     * yields null.
     */
    AppAd loadAdFromCacheNoEnc(File fileName) {

        AppAd ad = null;
        ObjectInputStream in = null;
        FileInputStream fileIn;
        try {
            fileIn = new FileInputStream(fileName);
        } catch (FileNotFoundException exception) {
            return ad;
        }
    	try {
			in = new ObjectInputStream(fileIn);
			ad = (AppAd) in.readObject();


    	} catch (StreamCorruptedException exception) {

		} catch (OptionalDataException exception) {

		} catch (ClassNotFoundException exception) {

		} catch (IOException exception) {

		} finally {
			try {
				if (in != null) {
					in.close();
				}

			} catch (IOException exception) {
			}
		}

		return ad;
    }

    /**
     * Uses the class key and IV, so only files written by storeAdToCache can be read back by
     * decryptDataWithKey.
     */
    public static byte[] encryptDataWithKey(byte[] dataToEncrypt) {
    	return encryptData(dataToEncrypt, FILE_AD_ENC_KEY.getBytes(), FILE_AD_ENC_IV.getBytes());
    }

    @SuppressLint("TrulyRandom")
	public static byte[] encryptData(byte[] dataToEncrypt, byte[] encryptionKey, byte[] encryptionInitializationVector) {

        try {
            Cipher encryptByteStream;
            SecretKeySpec  secretKeySpec;
            encryptByteStream = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key bytes are used as given; AES accepts 16-, 24- or 32-byte keys, other lengths
            // make init throw, and the method then returns null.
            secretKeySpec = new SecretKeySpec(encryptionKey, "AES");

            // A short IV is zero-padded and a long one truncated; e.g. a 10-byte IV fills bytes 0
            // to 9 and leaves 10 to 15 zero.
            byte []aesIV = new byte[16]; // make sure the size is 16 here
            System.arraycopy(encryptionInitializationVector, 0, aesIV, 0, encryptionInitializationVector.length <= 16 ? encryptionInitializationVector.length : 16);
            IvParameterSpec aesMode= new IvParameterSpec(aesIV);
            encryptByteStream.init(Cipher.ENCRYPT_MODE, secretKeySpec,aesMode);
            return encryptByteStream.doFinal(dataToEncrypt);

        }catch(Exception exception) {

            AppLog.e("AlraNo", "loadAdFromCache encryptData exception="+exception);

        }

        return null;
    }


    public static byte[] decryptDataWithKey(byte[] crypted) {

        return decryptData(crypted, FILE_AD_ENC_KEY.getBytes(), FILE_AD_ENC_IV.getBytes());
    }
	
    /**
     * Mirrors encryptData with DECRYPT_MODE and the same IV padding; a wrong key, IV or padding
     * makes doFinal throw, and the method then returns null.
     */
    public static byte[] decryptData(byte[] crypted, byte[] encryptionKey, byte[] encryptionInitializationVector) {

    	
    	try {

			Cipher decryptByteStream = null;
			SecretKeySpec  secretKeySpec;
			decryptByteStream = Cipher.getInstance("AES/CBC/PKCS5Padding");
			secretKeySpec = new SecretKeySpec(encryptionKey, "AES");

			byte []aesIV = new byte[16]; //make sure the size is 16
			System.arraycopy(encryptionInitializationVector, 0, aesIV, 0, encryptionInitializationVector.length <= 16 ? encryptionInitializationVector.length : 16);
			IvParameterSpec aesMode= new IvParameterSpec(aesIV);
			decryptByteStream.init(Cipher.DECRYPT_MODE, secretKeySpec,aesMode);
			return decryptByteStream.doFinal(crypted);

		}catch(Exception exception) {

			AppLog.e("AlraNo", "loadAdFromCache decryptData exception="+exception);

		}

		return null;
    }

}
