/*
 * Copies resources, reached through a class or the system class loader, into files on disk and
 * loads native libraries from them. The single instance picks its extraction folder once, when it
 * is constructed: a relative "lib" folder if a test file can be written there, else "lib" under
 * the per-user application data folder. extract resolves a destination against that folder.
 * extractAbsolute then opens the resource, copies it with extract(InputStream, File), stamps the
 * source's modification time and records the path, and loadLibrary loads the resulting file with
 * retries. The static folder helpers create folders as needed and return paths ending in a
 * separator.
 */
package com.cydezo.cyclone.driver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

/**
 * Utility class for extracting libraries that are compressed as part of a JAR
 * or can otherwise be accessed as an InputStream, and making them available to
 * Java's built-in library-loading mechanism.
 *
 * Libraries are extracted to the "lib" subdirectory of the current directory
 * if it is writable, otherwise to the "lib" subdirectory of the application
 * data directory.
 *
 */
public final class JarFileExtractor {

    private static final String BASE_DIR = "Example Vendor";
    private static JarFileExtractor instance_ = null;
    /**
     * Read by getAppDataDir on every call. The extraction folder, however, keeps the value in
     * force when getInstance first ran.
     */
    private static String appDir_ ="Freespace MotionStudio";
    private static String systemDir_ = null;
    private static String userApplicationDir_ = null;
    private static Logger log_ = Logger.getLogger(JarFileExtractor.class.getName());
    private String dir_ = null;
    /**
     * Destination paths written by extractAbsolute, in insertion order and without duplicates.
     */
    private Set<String> extractedFiles_ = new LinkedHashSet<String>();

    private JarFileExtractor() {
        findExtractionDirectory();
    }

    public static JarFileExtractor getInstance() {
        if (instance_ == null) {
            instance_ = new JarFileExtractor();
        }
        return instance_;
    }

    public static void setAppDir(String appDir) {
        appDir_ = appDir;
    }
    /**
     * Builds default chooser directory, base folder and application folder plus a separator,
     * creating the path if absent. The default directory is looked up once through a JFileChooser
     * and cached in systemDir_.
     */
    public static String getAppDataDir() {
        if (systemDir_ == null) {
            JFileChooser fr= new JFileChooser();
            systemDir_ =  fr.getFileSystemView().getDefaultDirectory().toString();
        }
        String userDir = systemDir_ +
                File.separator + BASE_DIR +
                File.separator + appDir_ + File.separator;

        if (!new File(userDir).exists()){
            new File(userDir).mkdirs();//creates the directory if it does not exist
        }
        return userDir;
    }
    public static String getSharedDeviceDataDir() {
        if (userApplicationDir_ == null) {

            // Read once from the environment and cached for later calls.
            userApplicationDir_ = System.getenv("ALLUSERSPROFILE");
        }
        String dataDir = userApplicationDir_ + File.separator +
                "Application Data" + File.separator + BASE_DIR + File.separator + "Freespace Devices" + File.separator;
        if (!new File(dataDir).exists()) {
            new File(dataDir).mkdirs();
        }
        return dataDir;
    }

    /**
     * A null or empty subdir gives the plain application folder. Otherwise the subfolder is
     * appended and created, so "logs" gives the application folder plus "logs" and a separator.
     */
    public static String getAppDataDir(String subdir) {
        
        if (subdir == null || subdir.isEmpty()) return getAppDataDir();
        String fulldir = getAppDataDir() + subdir + File.separator;
        if (!new File(fulldir).exists()) {
            new File(fulldir).mkdirs();
        }
        return fulldir;
    }


    /**
     * Creating and deleting test.out checks that files can actually be made in the folder. If
     * neither candidate works, dir_ stays null.
     */
    private void findExtractionDirectory(){
        String userDir = getAppDataDir() + "lib";

        String[] dirList = {"lib",userDir};
        for(String dir : dirList){
            try {
                File fDir = new File(dir);
                fDir.mkdirs(); // Ensure directory exists

                //verify that you can write to the directory
                if(fDir.canWrite()){
                    // Create a test file to check if the jar file
                    // has permissions to write to it.
                    File test = new File(fDir, "test.out");
                    test.createNewFile();
                    test.delete(); // Clean up
                    dir_ = fDir.getAbsolutePath();
                    log_.info("Target directory = " + dir);
                    return;
                }
            } catch (SecurityException se) {
                log_.warning("Target directory not write accessible: " + dir);
            } catch (IOException e) {
                log_.warning("Target directory not write accessible: " + dir);
            }
        }
        log_.warning("No target extraction directory found");

    }

    public String[] extract(Class<?> srcClass, String[] srcFile, String dstDir) {
        String[] strOut = new String[srcFile.length];
        for (int i=0; i<srcFile.length; i++) {
            // Each destination keeps its source name, placed under dstDir when one is given. The
            // result array matches srcFile position for position and holds null where a copy
            // failed.
            if (dstDir != null && !dstDir.isEmpty()) {
                strOut[i] = extract(srcClass, srcFile[i], dstDir + File.separator + srcFile[i]);
            } else {
                strOut[i] = extract(srcClass, srcFile[i], srcFile[i]);
            }
        }
        return strOut;
    }

    public boolean extract(InputStream in, File dstFile) {
        boolean opened = false;
        try {
            // Create a new destination file

            dstFile.createNewFile();

            // Create a file output stream
            FileOutputStream out = new FileOutputStream(dstFile);
            opened = true;

            byte[] buffer = new byte[2048];
            int nBytes = 0;
            while ((nBytes = in.read(buffer)) >= 0) {
                out.write(buffer, 0, nBytes);
            }
            out.flush();
            // Forces the bytes to the device before closing, so the file is complete on disk
            // before anything loads it.
            out.getFD().sync();


            // Close files close the buffers
            out.close();
            in.close();
            out = null;
            dstFile = null;
            System.gc();
            System.gc();
        } catch (IOException ex) {
            // If the file cannot be opened for writing but already exists, the existing version is
            // kept and true is returned.
            if (opened || !dstFile.exists()) {
                log_.log(Level.WARNING, "Could not extract file", ex);
                return false;
            } else {
                log_.log(Level.INFO, "Could not extract library, using existing version", ex);
            }
        }
        return true;
    }

    /**
     * Returns dstFile on success, or null when the parent folder cannot be made, the source cannot
     * be opened or the copy fails.
     */
    public String extractAbsolute(Class<?> srcClass, String srcFile, String dstFile) {
        File outFile = new File(dstFile);
        if (!outFile.getParentFile().exists() &&
            !outFile.getParentFile().mkdirs()) {
            return null;
        }

        InputStream in = null;
        long lastModified = System.currentTimeMillis();
        try {
        	URLConnection connection = null;
        	// With no class, the system class loader resolves the name. Otherwise
        	// srcClass.getResource does, and a name without a leading slash is then relative to
        	// that class's package.
        	if (srcClass == null)
        		connection = ClassLoader.getSystemResource(srcFile).openConnection();
        	else
        		connection = srcClass.getResource(srcFile).openConnection();
        	// Later copied onto the output file; URLConnection reports zero when the time is
        	// unknown.
        	lastModified = connection.getLastModified();
        	in = connection.getInputStream();            
        } catch (IOException ex) {
            log_.warning("Source file not found: " + srcFile);
            return null;
        }
        if (in == null) {
            log_.warning("Source file not found: " + srcFile);
            return null;
        }

        if (!extract(in, outFile)) {
            return null;
        }
        if (!new File(dstFile).exists()) {
            log_.info("Extracted but not yet present: " + dstFile);

        }

        outFile.setLastModified(lastModified);
        extractedFiles_.add(dstFile);
        return dstFile;

    }

    public String extract(Class<?> srcClass, String srcFile, String dstFile) {
        // dstFile is taken relative to the folder chosen at construction.
        String outFilename = dir_ + File.separator + dstFile;
        return extractAbsolute(srcClass, srcFile, outFilename);
    }
    public boolean loadLibrary(String libFilename) {
        // Makes up to 20 attempts, 50 ms apart, so a library that never loads costs about one
        // second before false is returned. System.load requires an absolute path.
        for (int i=0; i<20; i++) {
            try {
                System.load(libFilename);
                log_.info("Library loaded: " + libFilename);
                return true;
            } catch (UnsatisfiedLinkError ex) {
                log_.info("Library failed load attempt " + i + " : " + libFilename);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex1) {
                }
            }
        }
        log_.warning("Library could not be loaded: " + libFilename);
        return false;
    }

}
