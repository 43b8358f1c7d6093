/*
 * Static helpers for the Swing side of the driver: turning resource paths into URL strings,
 * reading bytes or text from a URL, loading and scaling images, and showing dialogs. loadImage
 * passes a path through getUri, reads the URL with ImageIO and scales the result with resize. It
 * then stores the image in one shared static map, keyed by URL and target size, so a repeat call
 * reuses it. createImageIcon and createImageLabel build on loadImage, and selectFile takes its
 * starting folder from JarFileExtractor's application data folders.
 */
package com.cydezo.cyclone.driver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A utility class that exposes a few helper functions
 *  */
public final class DriverUtilities {
    /**
     * Prefixes recognised by getUri: the first marks a name to look up among a class's resources,
     * and the other two mark strings that are already URLs and are returned unchanged.
     */
    public static final String JAR_RESOURCE_PREFIX = "jar:file:!";
    public static final String JAR_RESOURCE_PREFIX_FULL = "jar:file:/";
    public static final String FILE_RESOURCE_PREFIX = "file:";

    /** Map of image names and their corresponding image object.  This is used to
     *  avoid repeatedly loading the same image from the resource file. */
    private final static HashMap<String, BufferedImage> BACKGROUND_IMAGE_MAP = new HashMap<String, BufferedImage>();

    private static Logger log_ = Logger.getLogger(DriverUtilities.class.getName());

    private DriverUtilities() {
        // Don't allow instance; exposes static methods only
    }

    /**
     * For example "jar:file:!/img/a.png" is cut to "/img/a.png" and looked up with
     * clazz.getResource. A plain "img/a.png" becomes a file URI for that path, made absolute
     * against the working directory.
     */
    public static String getUri(Class<?> clazz, String path) {
        String uri = path.toString();

        if (uri.startsWith(JAR_RESOURCE_PREFIX)) {
            uri = uri.substring(JAR_RESOURCE_PREFIX.length());
            try {
                uri = clazz.getResource(uri).toString();
            } catch (NullPointerException ex) {
                // getResource returns null for a missing resource, so toString throws here. The
                // empty result then makes the URL constructor in loadImage fail, and that call
                // returns null.
                uri = "";
            }
        } else if (uri.startsWith(FILE_RESOURCE_PREFIX)) {
            return path;
        } else if (uri.startsWith(JAR_RESOURCE_PREFIX_FULL)) {
            return path;
        } else {
            uri = new File(uri).getAbsoluteFile().toURI().toString();
        }

        return uri;
    }

    /**
     * Reads at most size bytes and returns a copy trimmed to the bytes actually read; anything in
     * the stream past size is not read.
     */
    public static byte[] loadUriBytes(String uriPath, int size) throws IOException {
        byte[] buffer = new byte[size];
        URL uri = new URL(uriPath);
        InputStream istream = uri.openStream();
        int thisCount = 0;
        int bytesRead = 0;
        int blockSize = 1024;
        for (;;) {
            // Each read asks for up to 1024 bytes but never more than the space left. When the
            // buffer is full the length asked for is zero, read returns zero and the loop ends:
            // with size 3000 the reads are 1024, 1024, 952, then zero.
            thisCount = istream.read(buffer, bytesRead, Math.min(blockSize, buffer.length - bytesRead));
            // Stop at end of stream or once the buffer is full
            if (thisCount <= 0) break;
            bytesRead += thisCount;
        }
        istream.close();
        byte[] data = new byte[bytesRead];
        System.arraycopy(buffer, 0, data, 0, data.length);
        return data;
    }
    /**
     * Text is decoded with the platform default charset, since InputStreamReader is given none.
     */
    public static String loadUriString(String uri) throws IOException {
        if (uri == null) return null;
        if (uri.isEmpty()) return null;
        InputStream is = new URL(uri).openStream();

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line, including the last, gets exactly one
                // "\n": "a\r\nb" comes back as "a\nb\n".
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            is.close();
            throw e;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                throw e;
            }
        }
        return sb.toString();
    }

    /**
     * Loads an image using the specified filename
     */
    public static BufferedImage loadImage(Class<?> clazz, String filename) {
        return loadImage(clazz, filename, -1, -1);
    }
    public static BufferedImage loadImage(Class<?> clazz, String filename, int x, int y) {

        if (filename == null) {
            return null;
        }

        filename = getUri(clazz, filename);
        BufferedImage image = null;

        // First check if we've loaded this image before
        String hashName = filename+"__"+x+"_"+y;
        // The key combines the resolved URL with both sizes, so "file:/p/a.png__-1_-1" and
        // "file:/p/a.png__64_-1" are cached separately. Failed loads return before the put, so
        // they are tried again on every call.
        if (BACKGROUND_IMAGE_MAP.containsKey(hashName)) {
            image = BACKGROUND_IMAGE_MAP.get(hashName);
        } else {
            // Opening image from a resource
            try {
                log_.info(filename);
                URL url = new URL(filename);
                InputStream inStream = url.openStream();
                image = ImageIO.read(inStream);
                inStream.close();
                if (image == null) {
                    log_.warning("DriverUtilities: Image not found - " + filename);
                    return null;
                }
            } catch (MalformedURLException ex) {
                log_.log(Level.WARNING, "DriverUtilities: Image not found - " + filename, ex);
                return null;
            } catch (IOException ex) {
                log_.log(Level.WARNING, "DriverUtilities: Image not found - " + filename, ex);
                return null;
            }

            image = resize(image, x, y);
            // Cache the image
            BACKGROUND_IMAGE_MAP.put(hashName, image);
        }
        return image;
    }

    /**
     * Keeps the aspect ratio. A negative x or y leaves that side free, and with both given the
     * smaller factor wins, so the result fits inside x by y. Example: 800x600 into 400x400 gives
     * min(0.5, 0.667) = 0.5, which is 400x300.
     */
    public static BufferedImage resize(BufferedImage image, int x, int y) {
        if (x < 0 && y < 0) return image;
        int width = image.getWidth();
        int height = image.getHeight();
        double scale = 1.0;
        if (x < 0) {
            scale = (double)y/(double)height;
        } else if (y < 0) {
            scale = (double)x/(double)width;
        } else {
            scale = Math.min(((double)x)/(double)width, ((double)y)/((double)height));
        }

        // The casts truncate, so 333x250 at 0.5 gives 166x125. A side that works out to zero makes
        // the BufferedImage constructor throw.
        int xA = (int)((double)width*scale);
        int yA = (int)((double)height*scale);
        // TYPE_INT_RGB has no alpha channel, so transparency in the source is not kept in the
        // scaled copy.
        BufferedImage scaleImage = new BufferedImage(xA, yA, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics2D = scaleImage.createGraphics();
        graphics2D.drawImage(image, 0, 0, xA, yA, null);
        return scaleImage;
    }
    /**
     * Loads an image using the specified filename and description
     */
    public static ImageIcon createImageIcon(Class<?> clazz, String filename, String description) {
        return createImageIcon(clazz, filename, description, -1, -1);
    }
    public static ImageIcon createImageIcon(Class<?> clazz, String filename, String description, int x, int y) {

        BufferedImage image = loadImage(clazz, filename, x, y);
        if (image != null) {
            return new ImageIcon(image, description);
        } else {
            log_.warning("Couldn't find file: " + filename);
            return null;
        }
    }
    /**
     * Creates an image jlabel based on a filename.
     */
    public static JLabel createImageLabel(Class<?> clazz, String filename, String description) {
        return createImageLabel(clazz, filename, description, -1, -1);
    }
    public static JLabel createImageLabel(Class<?> clazz, String filename, String description, int x, int y) {
        ImageIcon image = createImageIcon(clazz, filename, description, x, y);
        if (image == null) {
            return null;
        }
        JLabel jlabel = new JLabel(image);
        // The description also becomes the component name, so the label can be looked up by name.
        jlabel.setName(description);
        return jlabel;
    }

    /**
     * Set the look and feel of the GUI similar to the underlying operating
     * system
     */
    public static boolean setLookAndFeel() {
        try {
            String lookAndFeel = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel(lookAndFeel);
            return true;
        } catch (UnsupportedLookAndFeelException ex) {
        } catch (IllegalAccessException ex) {
        } catch (InstantiationException ex) {
        } catch (ClassNotFoundException e) {
        }
        return false;
    }
    /**
     * Opens a file chooser and returns the selected filename with the given
     * extension, or null if the dialog was cancelled
     */
    public static String selectFile(boolean open, String subDir, String extension, String defaultFile) {
        // Open a file chooser
        final JFileChooser fc;
        // The start folder is the application data subfolder when subDir is given, else the folder
        // of defaultFile, else the working directory.
        String fDirName;
        if (subDir != null) {
            fDirName = JarFileExtractor.getAppDataDir(subDir);
        } else {
            fDirName = defaultFile == null ? null : new File(defaultFile).getParent();
        }
        File fDir;
        if (fDirName== null || fDirName.isEmpty()) {
            fDir = new File(".");
        } else {
            fDir = new File(fDirName);
            fDir.mkdirs(); // Ensure the directory exists
        }

        fc = new JFileChooser(fDir);

        FileNameExtensionFilter filter = new FileNameExtensionFilter(
            "*." +extension+"", extension);
        fc.setFileFilter(filter);

        fc.setCurrentDirectory(fDir);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setMultiSelectionEnabled(false);

        int returnVal = -1;

        String filename = defaultFile;
        if (defaultFile == null) {
            // With no default, the suggested name is the current date and time plus the extension;
            // kk gives the hour of day as 1 to 24.
            DateFormat format = new SimpleDateFormat("yyyyMMdd-kkmmss");
            filename = format.format(new Date()) + "." + extension;
        }
        // An empty default preselects nothing. Only the name part of the default is kept, and it
        // is placed inside fDir.
        if (!filename.isEmpty()) {
            File file = new File(fDir, new File(filename).getName());
            fc.setSelectedFile(file);
        }

        if (open) {
            fc.setDialogType(JFileChooser.OPEN_DIALOG);
            fc.setDialogTitle("Open log file");
            returnVal = fc.showOpenDialog(null);
        } else {
            fc.setDialogType(JFileChooser.SAVE_DIALOG);
            fc.setDialogTitle("Save log file");
            returnVal = fc.showSaveDialog(null);
        }

        // The extension is added when missing, so choosing "run1" with extension "log" returns a
        // path ending in "run1.log". Cancelling returns null.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            filename = fc.getSelectedFile().toString();
            if (!filename.endsWith("." + extension)) {
                filename += "." + extension;
            }
            return filename;
        } else {
            return null;
        }


    }
}
