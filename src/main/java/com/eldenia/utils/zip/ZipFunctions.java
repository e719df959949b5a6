/*
 * Extracts zip archives into a folder and builds archives from single files, file sets or whole
 * folder trees with java.util.zip streams. Every builder opens a ZipOutputStream and passes it to
 * addFileToZipArchive, which appends one entry per file and leaves closing the stream to the
 * builder. Most errors are printed rather than thrown, and show up as false, as null or not at
 * all.
 */
package com.eldenia.utils.zip;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipFunctions {

	public static boolean unZipIt(File fileZip, File outputFolder){
		 try {
			return unZipIt(new FileInputStream(fileZip), outputFolder);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Returns false only when reading the archive itself fails, and both streams are then closed
	 * here. A single entry that cannot be written is logged and skipped, so true means the archive
	 * was read to its end, not that every entry reached the disk.
	 */
	public static boolean unZipIt(FileInputStream fis, File outputFolder){
		 byte[] buffer = new byte[1024];
		 ZipInputStream zis = null;
	     try{
	    	//create output directory if not exists
	    	if(!outputFolder.exists()){
	    		outputFolder.mkdir();
	    	}
	
	    	//get the zip file content
	    	
	    	zis = new ZipInputStream(fis);
	    	//get the zipped file list entry
	    	
	    	ZipEntry ze = zis.getNextEntry();
	
	    	while(ze!=null){
	    		
	    	   // Filter examples: "docs/.DS_Store" contains "/." and "../a.txt" starts with '.',
	    	   // so both are dropped, while "docs/a.txt" goes on to the folder check.
	    	   String fileName = ze.getName();
	           // skip hidden entries and macOS metadata
	           if ( fileName.length() > 0 && fileName.charAt(0) != '.' && fileName.indexOf("/.") == -1 && fileName.indexOf("__MACOSX") == -1
	        		   && isInsideFolder(outputFolder, fileName))
		            {
	               File newFile = new File(outputFolder, fileName);
        		   System.out.println("file unzip : "+ newFile.getAbsoluteFile());
        		   try {
                   if(!ze.isDirectory()){
                       new File(newFile.getParent()).mkdirs();
                       FileOutputStream fos = new FileOutputStream(newFile);
                       try {
                           int len;
                           while ((len = zis.read(buffer)) > 0) {
                                   fos.write(buffer, 0, len);
                           }
                       } finally {
                           fos.close();
                       }
    	           }
                   else
                       newFile.mkdirs();
		            } catch (IOException e) {
	                  e.printStackTrace();
		            }
	           }
	           ze = zis.getNextEntry();
	    		
	    	}
	
	        zis.closeEntry();
	    	zis.close();
	
	    } catch(IOException ex){
	       ex.printStackTrace(); 
	       closeQuietly(zis);
	       closeQuietly(fis);
	       return false;
	    }
	    return true;
	}

	/**
	 * Compares canonical paths, so ".." parts are resolved, and the folder path must be followed
	 * by a separator. For folder /data/out, an entry that resolves to /data/outside/x shares the
	 * prefix "/data/out" but not "/data/out/", so it is rejected. An IOException during resolving
	 * also rejects the entry.
	 */
	private static boolean isInsideFolder(File folder, String entryName) {
		try {
			String folderPath = folder.getCanonicalPath();
			String entryPath = new File(folder, entryName).getCanonicalPath();
			return entryPath.startsWith(folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static File createZipWithProject(File zipArchive, File fileFolderToAddToZip)
	{
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try {
			fos = new FileOutputStream(zipArchive);
			zos = new ZipOutputStream(fos);
			addDirToZipArchive(zos, fileFolderToAddToZip, null);

			zos.flush();
			fos.flush();
			zos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(zos);
			closeQuietly(fos);
		}
		return zipArchive;
	}
	
	/**
	 * Walks the tree depth first, and a directory adds only its children, so an empty folder
	 * leaves no entry and a null or missing path adds nothing. Names are joined with '/' whatever
	 * the platform's separator; for example, root "proj" holding "a/b.txt" gives the entry
	 * "proj/a/b.txt".
	 */
	public static void addDirToZipArchive(ZipOutputStream zos, File fileToZip, String parrentDirectoryName) throws Exception {
		if (fileToZip == null || !fileToZip.exists()) 
		{
			return;
		}

		String zipEntryName = fileToZip.getName();
		if (parrentDirectoryName!=null && !parrentDirectoryName.isEmpty()) 
		{
			zipEntryName = parrentDirectoryName + "/" + fileToZip.getName();
		}

		if (fileToZip.isDirectory()) 
		{
			System.out.println("+" + zipEntryName);
			for (File file : fileToZip.listFiles()) 
			{
				addDirToZipArchive(zos, file, zipEntryName);
			}
		} 
		else 
		{
			addFileToZipArchive(zos, fileToZip, zipEntryName);
		}
	}

	public static File createZipForReport(File zipArchive, File mrtFile, File jsonFile, File settingsFile)
	{
		FileOutputStream fos = null;
		ZipOutputStream zos = null;
		try {
			fos = new FileOutputStream(zipArchive);
			zos = new ZipOutputStream(fos);
			
			addFileToZipArchive(zos,mrtFile, mrtFile.getName());
			addFileToZipArchive(zos,jsonFile, jsonFile.getName());
			addFileToZipArchive(zos,settingsFile, settingsFile.getName());
			zos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(zos);
			closeQuietly(fos);
		}
		return zipArchive;
	}
	
	/**
	 * Returns true only if the whole file was copied, the entry was closed and the input was
	 * closed without error. Only its own input is closed, and zos stays open for further entries.
	 * A duplicate entry name makes putNextEntry throw a ZipException, which is caught here and
	 * gives false.
	 */
	public static boolean addFileToZipArchive(ZipOutputStream zos, File fileToZip, String zipEntryName)
	{
		FileInputStream fis = null;
		boolean result = false;
		try {
			byte[] buffer = new byte[10 * 1024];
			fis = new FileInputStream(fileToZip);
			zos.putNextEntry(new ZipEntry(zipEntryName));
			int nRead = 0;

			while ((nRead = fis.read(buffer)) > 0) 
			{
				zos.write(buffer, 0, nRead);
			}
			zos.closeEntry();
			result =true;
		} 
		catch (Exception e) 
		{
			result =false;
			e.printStackTrace();
		}

		if (fis!=null) 
		{
			try {
				fis.close();
			} catch (IOException e) {
				return false;
			}
		}
		return result;
	}
	
	/**
	 * Deletes any existing archive and returns null if a new file cannot be created; otherwise it
	 * returns the archive even when an IOException stopped the writing. Two files with the same
	 * name collide on the entry name, so only the first one is stored.
	 */
	public static File createZipWithFiles(File zipArchieve, File files_to_zip[])
	{
		boolean createNewFile;
		zipArchieve.delete();
		try {
			createNewFile = zipArchieve.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		if(createNewFile && zipArchieve.exists())
		{
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(zipArchieve);
				ZipOutputStream zos = new ZipOutputStream(fos);
				for(File file_to_zip:files_to_zip)
				{
					addFileToZipArchive(zos, file_to_zip, file_to_zip.getName());
				}
				zos.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return zipArchieve;
		}
		else
			return null;
	}
}
