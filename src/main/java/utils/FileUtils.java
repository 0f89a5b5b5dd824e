package utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.utils.IOUtils;

/*
 * Utility class for file manipulation 
 */
public class FileUtils {

	/** The dir name. */
	private String dir_name;

	/** The context. */
	private Context context;

	/**
	 * Default constructor.
	 */
	public FileUtils() {

	}

	/**
	 * Constructor for file handling class FileUtils.
	 *
	 * @param dir_name the directory name
	 * @param context the context
	 */
	public FileUtils(String dir_name, Context context) {
		// Instance methods that build paths from dir_name need both fields set; the no-argument
		// constructor leaves them null.
		this.dir_name = dir_name;
		this.context = context;
	}

	
	/**
	 * Gets the file path name.
	 *
	 * @param filename the filename
	 * @return the file path name
	 */
	public String getFilePathName(String filename)
	{
		// Context.getDir creates the private directory if it is missing, so the returned path's
		// parent exists after this call.
		return context.getDir(dir_name, Context.MODE_PRIVATE)+File.separator+filename;
	}
	
	/**
	 * Creates the sub-direcotry.
	 *
	 * @param dir_name the directory name
	 */
	public void createSubdirecotry(String dir_name)
	{
		// mkdir creates one level only and its result is ignored, so a nested name with a missing
		// parent does nothing.
		File file = new File(context.getDir(this.dir_name, Context.MODE_PRIVATE), dir_name);
		if(!file.exists())
		{
			file.mkdir();
		}
	}
	

	/**
	 * Recursive deletion of directories.
	 *
	 * @param file the directory to be deleted
	 */
	public void DeleteDirectoriesRecursively(File file){
		
		// Children are deleted first because File.delete fails on a directory that is not empty; a
		// plain file is just deleted.
		if (file.isDirectory()){
			File[] files=file.listFiles();
			// listFiles() returns null when the directory cannot be read
			if (files != null) {
				for (File f: files){
					DeleteDirectoriesRecursively(f);
				}
			}
		}
		file.delete();
	}


	/**
	 * Gets the file and creates if not exist.
	 *
	 * @param entry the entry
	 * @return the file
	 */
	public File getFile(String entry) {
		
		Log.d("files_chk", "get File : "+entry);
		String pathName = context.getDir(dir_name, Context.MODE_PRIVATE) + File.separator + entry ;
		Log.d("files_chk", "path : "+pathName);
		File file = new File(pathName);
		
		// A failed create is only logged, so the returned File may not exist.
		try {
			if(!file.exists())
			{
				file.createNewFile();
				Log.d("files_chk", "create file");
			}
			else
				Log.d("files_chk", "exists");
		} catch (Exception e) 
		{
			e.printStackTrace();
			Log.d("files_chk", "error : "+e);
		}
		Log.d("files_chk", "return file");
		return file;
	}


	/**
	 * Gets the file by provided path.
	 *
	 * @param pathName the path name
	 * @return the file by path
	 */
	public File getFileByPath(String pathName) {
		// The path is used as given, not resolved under dir_name.
		File file = new File(pathName);
		
		try {
			if(!file.exists())
				file.createNewFile();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Saves text in file with given filename.
	 *
	 * @param text the text to be stored
	 * @param entry the filename of the new file
	 * @return false when the file could not be written
	 */
	public boolean saveStringInFile(String text, String entry)
	{
		Log.d("files_chk", "saveStringInFile");

		// A missing directory name is only logged; execution continues.
		if(dir_name == null)
		{
			Log.d("files_chk", "Directory name must be set.");
		}
		File file = new File(context.getDir(dir_name, Context.MODE_PRIVATE) + File.separator + entry);
		if(!file.exists()) try {file.createNewFile();} catch (IOException e) {e.printStackTrace();}
		FileOutputStream fos;
		try {
			// FileOutputStream truncates existing content, so empty text leaves an empty file.
			fos = new FileOutputStream(file);
			// Encoded with the platform default charset, the same one readFile decodes with.
			InputStream is = new ByteArrayInputStream(text.getBytes());
			byte[] buff = new byte[1024];
			int read;
			while((read = is.read(buff)) > 0 ) fos.write(buff, 0, read);
			fos.close();
		} catch (FileNotFoundException e) { e.printStackTrace(); return false; }
		catch (IOException e2) {e2.printStackTrace(); return false; }
		return true;
	}
	
	/**
	 * Saves text in existing file.
	 *
	 * @param text the text to be stored
	 * @param file the file
	 * @return false when the file could not be written
	 */
	public boolean saveStringInFile(String text, File file)
	{
		Log.d("files_chk", "saveStringInFile");
		if(dir_name == null)
		{
			Log.d("files_chk", "Directory name must be set.");
		}
		if(!file.exists()) try {file.createNewFile();} catch (IOException e) {e.printStackTrace();}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			InputStream is = new ByteArrayInputStream(text.getBytes());
			byte[] buff = new byte[1024];
			int read;
			while((read = is.read(buff)) > 0 ) fos.write(buff, 0, read);
			fos.close();
		} catch (FileNotFoundException e) { e.printStackTrace(); return false; }
		catch (IOException e2) {e2.printStackTrace(); return false; }
		return true;
	}
	
	
	
	/**
	 * Saves file stream in file with given filename.
	 *
	 * @param is the is
	 * @param entry the entry
	 * @return false when the file could not be written
	 */
	public boolean saveInputStreamInFile(InputStream is, String entry)
	{
		Log.d("files_chk", "saveInputStreamInFile" );
		if(dir_name == null)
		{
			Log.d("files_chk", "Directory name must be set.");
		}
		File file = new File(context.getDir(dir_name, Context.MODE_PRIVATE) + File.separator + entry);
		if(!file.exists()) try {file.createNewFile();} catch (IOException e) {e.printStackTrace();}
		FileOutputStream fos;
		try {
			// The caller's stream is read to its end but not closed here; the caller still owns
			// it.
			fos = new FileOutputStream(file);
			byte[] buff = new byte[1024];
			
			int read;
			while((read = is.read(buff)) > 0) fos.write(buff, 0, read);
			fos.close();
			
		} catch (FileNotFoundException e) {	e.printStackTrace(); return false; }
		catch (IOException e2) { e2.printStackTrace(); return false; }
		return true;
	}
	
	/**
	 * Saves file stream in existing file.
	 *
	 * @param is the is
	 * @param file the file
	 * @return false when the file could not be written
	 */
	public boolean saveInputStreamInFile(InputStream is, File file)
	{
		Log.d("files_chk", "saveInputStreamInFile");
		if(dir_name == null)
		{
			Log.d("files_chk", "Directory name must be set.");
		}
		if(!file.exists()) try {file.createNewFile();} catch (IOException e) {e.printStackTrace();}
		FileOutputStream fos;
		try {
			// The caller's stream is read to its end but not closed here; the caller still owns
			// it.
			fos = new FileOutputStream(file);
			byte[] buff = new byte[1024];
			
			int read;
			while((read = is.read(buff)) > 0) fos.write(buff, 0, read);
			fos.close();
			
		} catch (FileNotFoundException e) {	e.printStackTrace(); return false; }
		catch (IOException e2) { e2.printStackTrace(); return false; }
		return true;
	}
	
	/**
	 * Reads text from the file specified by the provided path, decoded with
	 * the platform default charset.
	 *
	 * @param path the path of the file
	 * @return the response
	 * @throws IOException on read failure
	 */
	public static String readFile(String path) throws IOException {
		
		Log.d("files_chk", "Read file");
		FileInputStream stream = new FileInputStream(new File(path));
	    try {
	      FileChannel fc = stream.getChannel();
	      // The whole file is mapped in one buffer, so a file over Integer.MAX_VALUE bytes makes
	      // map throw; an empty file gives "".
	      MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
	      // Charset.decode replaces malformed bytes instead of throwing.
	      return Charset.defaultCharset().decode(bb).toString();
	    }
	    finally {
	      stream.close();
	    }	
	}
	
	/**
	 * Extracts a tar archive and deletes the archive afterwards.
	 *
	 * @param tarFile
	 *            : the tar file to be un-tarred
	 * @param destFile
	 *            : the destination directory
	 * @return the list of un-tarred file
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws ArchiveException the archive exception
	 */
	public static List<File> unTar(final File tarFile, final File destFile) throws FileNotFoundException, IOException, ArchiveException {
		Log.d("UNZIP_TAR_GZ", String.format("Untaring "+ tarFile.getAbsolutePath() + "   " +destFile.getAbsolutePath()));
		final List<File> untaredFiles = new LinkedList<File>();
		final InputStream is = new FileInputStream(tarFile);
		final TarArchiveInputStream debInputStream = (TarArchiveInputStream) new ArchiveStreamFactory().createArchiveInputStream("tar", is);
		// Canonical paths resolve "..", "." and symlinks before the containment check below.
		final String destPath = destFile.getCanonicalPath();
		TarArchiveEntry entry = null;
		try {
			while ((entry = (TarArchiveEntry) debInputStream.getNextEntry()) != null) {
			
			
				final File outputFile = new File(destFile, entry.getName());
				final String outputPath = outputFile.getCanonicalPath();
				// Requiring destPath plus a separator stops a sibling such as "dest2" matching the
				// prefix "dest". The throw comes before the final delete, so the archive and files
				// already written stay.
				if (!outputPath.equals(destPath) && !outputPath.startsWith(destPath + File.separator)) {
					throw new IOException("Entry is outside of the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Log.d("UNZIP_TAR_GZ", String.format("Attempting to write output directory : %s", outputFile.getAbsolutePath()));
					if (!outputFile.exists()) {
						Log.d("UNZIP_TAR_GZ", String.format("Attempting to create output directory : %s", outputFile.getAbsolutePath()));
						if (!outputFile.mkdirs()) {
							throw new IllegalStateException(String.format("Couldn't create directory : %s", outputFile.getAbsolutePath()));
						}
					}
				} else {
					Log.d("UNZIP_TAR_GZ", "Creating output file %s." + outputFile.getAbsolutePath());
					if(!outputFile.exists()){
						// Only parent and grandparent are created. Deeper missing directories must
						// come from earlier directory entries, or FileOutputStream throws.
						if(outputFile.getParentFile().getParentFile() != null)
							outputFile.getParentFile().getParentFile().mkdir();
						outputFile.getParentFile().mkdir();
						outputFile.createNewFile();
					}
					// An existing file of the same name is overwritten.
					final OutputStream outputFileStream = new FileOutputStream(outputFile);
				

					// The tar stream reports end at the current entry's boundary, so this copies just
					// this entry's bytes.
					try {
						IOUtils.copy(debInputStream, outputFileStream);
					} finally {
						outputFileStream.close();
					}
				}
				// Directories are listed too, in archive order.
				untaredFiles.add(outputFile);
			}
		} finally {
			debInputStream.close();
		}
		// Reached only after every entry succeeded; the archive is then deleted.
		if(tarFile.delete()){
			Log.d("UNZIP_TAR_GZ", tarFile.getName()+" is deleted!");
		}else{
			Log.d("UNZIP_TAR_GZ", "Deleting tar archive failed.");
		}
 		
		return untaredFiles;
	}

	/**
	 * UnGzip.
	 *
	 * @param zippedFile the zipped file
	 * @param destFile the dest file
	 * @throws FileNotFoundException the file not found exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void unGzip(final File zippedFile, final File destFile) throws FileNotFoundException, IOException {
		Log.d("UNZIP_TAR_GZ", String.format("Ungzipping"+ zippedFile.getAbsolutePath() + destFile.getAbsolutePath()));
		// Drops the last three characters, expecting a ".gz" suffix: "data.tar.gz" becomes
		// "data.tar". Names under three characters throw StringIndexOutOfBoundsException, and
		// destFile must already exist.
		final File tarFile = new File(destFile, zippedFile.getName().substring(0, zippedFile.getName().length() - 3));
		final GZIPInputStream gzipInputStream = new GZIPInputStream(new FileInputStream(zippedFile));
		final FileOutputStream outputStream = new FileOutputStream(tarFile);
		
		IOUtils.copy(gzipInputStream, outputStream);
		gzipInputStream.close();
		outputStream.close();
		
		// The compressed file is removed before extraction. If unTar then fails, its error is passed
		// on to the caller, and the .tar stays with no .gz.
		if(zippedFile.delete()){
			Log.d("UNZIP_TAR_GZ", zippedFile.getName()+" is deleted!");
		}else{
			Log.d("UNZIP_TAR_GZ", "Deleting tar gz archive failed.");
		}
		
		try {
			FileUtils.unTar(tarFile, destFile);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}

	/**
	 * Un archive tar gzip.
	 *
	 * @param archive the archive
	 * @param destFile the dest file
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void unArchiveTarGzip(File archive, final File destFile) throws IOException{
		// Delegates fully to unGzip, which removes both archive files on success.
		FileUtils.unGzip(archive, destFile);
	}
	
}
