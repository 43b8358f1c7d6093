package com.cydezo.megamouth.core;

import com.cydezo.cyclone.driver.PropertyLoader;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * Image with overlaid sub-areas that are defined by shapes.  These areas
 * are subject to overpainting using different pictures.
 * 
 * The class is intended to be used, for instance, for illustrating the
 * location of mechanical parts that blink in some way.  In this case, 
 * the Overlay panel would be updated to notify the operator of
 * the state of the part in the simulated STB.
 * 
 * The class does not have any schedule or timed events associated with it.
 * Any control over when the displayed object changes is done from
 * outside the class.
 * 
 */
public class ImageSectionOverlay extends JPanel {
    private static final long serialVersionUID = 5214594873106594686L;
    private static final String JAR_RESOURCE_PREFIX = "jar:file:!";
    /**
     * Index 0 is the base image drawn over the whole panel, and each later index is an overlay a
     * region can show. A region's status value is an index into this list.
     */
    private final ArrayList<Image> images_ = new ArrayList<Image>();
    private final HashMap<String,Shape> regions_ = new HashMap<String,Shape>();
    private final HashMap<String,Integer> status_ = new HashMap<String,Integer>();
    private final Logger log_ = Logger.getLogger(ImageSectionOverlay.class.getName());
    /**
     * Every loaded image must match width_ x height_ exactly. The default constructor leaves both
     * at 0, so no image would be accepted.
     */
    private final int width_;
    private final int height_;

    public ImageSectionOverlay() {
        width_ = 0;
        height_ = 0;
    }

    /**
     * Retrieve information from a Properties object, and initialize
     * the images, regions, etc accordingly.
     * 
     * An image can be packaged in a jar file by prefixing its
     * name with "jar:file:!".
     * 
     * Property definition summary (each name is preceded by
     * the prefix and a dot):
     * 
     * int width:  Width in pixels of every image
     * int height:  Height in pixels of every image
     * 
     * Images:
     * 
     * String file.0:  Name of base file.  This image
     *          is always drawn (may be the only image used).
     * ...
     * String file.n:   More images to overpaint on 'base' drawing
     * 
     * Regions to overpaint:
     * String region.regionName:  These specify the 
     *     regions that can have their display modified.  The names 
     *     are the handles that will be used when querying/changing
     *     video status
     * 
     * The region value is a series of items separated by commas,
     * colons or spaces that defines the shape of the region:
     *  Rectangle (R, x:int, y:int, width:int, height:int)
     *  Polygon (P, x1:int, y1:int, ...., xn:int, yn:int), at least two points
     * 
     * @param prefix  Property name where the set can be found
     * @param properties containing all the configuration variables
     * 
     */
    public ImageSectionOverlay(Properties properties, String prefix) {
        // A missing width or height defaults to 0. A non-numeric value throws
        // NumberFormatException out of the constructor.
        width_ = Integer.valueOf(properties.getProperty(prefix + ".width", "0"));
        height_ = Integer.valueOf(properties.getProperty(prefix + ".height", "0"));
        setPreferredSize(new Dimension(width_, height_));

        // Images are loaded before regions. Regions all start at status 0, which only draws when
        // at least the base image loaded.
        loadImages(properties, prefix);
        loadRegions(properties, prefix);
        log_.log(Level.INFO, "Loaded {0} images and {1} regions", new Object[] {images_.size(),regions_.size()});
    }

    

    private void loadRegions(Properties properties, String prefix) {
        String regionPrefix = prefix + ".region.";
        for (String key: properties.stringPropertyNames()) {
            if (!key.startsWith(regionPrefix)) {
                continue;
            }
            String name = key.substring(regionPrefix.length());
            String value = properties.getProperty(key);
            if (value == null) {
                continue;
            }
            Shape shape = null;
            // Runs of commas, colons and spaces count as one separator. For example "P, 0:0 10
            // 0,10 10" gives seven tokens.
            String[] values = value.split("[,: ]+");
            // A leading separator leaves an empty first token, so neither shape matches and the
            // region is skipped.
            if (values[0].equalsIgnoreCase("r")) {
                // Rectangle
                if (values.length == 5) {
                    // Only exactly four numbers after "R" make a rectangle. Any other count drops
                    // the region silently.
                    shape = new Rectangle(Integer.valueOf(values[1]), Integer.valueOf(values[2]), 
                            Integer.valueOf(values[3]), Integer.valueOf(values[4]));
                }
            }
            else if (values[0].equalsIgnoreCase("p") && values.length >= 5 && values.length % 2 == 1) {
                // Polygon
                Path2D path = new Path2D.Double();
                path.moveTo(Integer.valueOf(values[1]), Integer.valueOf(values[2]));
                for (int i = 3; i < values.length; i += 2) {
                    path.lineTo(Integer.valueOf(values[i]), Integer.valueOf(values[i+1]));
                }
                // Closing the path joins the last point back to the first, so a two-point polygon
                // encloses no area.
                path.closePath();
                shape = path;
            }
            if (shape != null) {
                regions_.put(name, shape);
                // Every region starts by showing image 0, the same as the base drawing.
                status_.put(name, Integer.valueOf(0));
            }
        }
    }
    
    

    private void loadImages(Properties properties, String prefix) {
        int i = 0;
        while (true) {
            // Files are read as file.0, file.1 and so on, and the first gap ends the list. A
            // file.2 with no file.1 is never read.
            String filename = properties.getProperty(prefix + ".file." + i);
            if (filename == null || filename.isEmpty())
                return;
            ImageIcon icon = null;
            if (filename.startsWith(JAR_RESOURCE_PREFIX)) {
                // The prefix is stripped and the remainder is resolved as a class resource. A name
                // without a leading slash is looked up relative to this class's package.
                URL imgURL = getClass().getResource(filename.substring(JAR_RESOURCE_PREFIX.length()));
                if (imgURL == null) {
                    log_.warning("Resource not found: " + filename);
                    // Any failure stops loading altogether. Images already accepted are kept, and
                    // later indices are never read.
                    return;
                }
                icon = new ImageIcon(imgURL);
                
            }
            else {
                icon = new ImageIcon(filename);
            }
            Image img = icon.getImage();  
            if (img == null) {
                log_.warning("Could not read image: " + filename);
                return;
            }
            // An image that failed to decode usually reports a width or height of -1, so this
            // check rejects it as well.
            if (img.getWidth(null) != width_ || img.getHeight(null) != height_) {
                log_.warning("Invalid image size detected: " + img.getWidth(null) + " x " + img.getHeight(null)
                        + " != " + width_ + " x " + height_);
                return;
            }
            images_.add(img);
            ++i;
        }
    }


    @Override
    public void paintComponent(Graphics g) {
        Graphics2D graphics = (Graphics2D) g;

        

        // With no images nothing is drawn. This also keeps the index lookups below from running on
        // an empty list.
        if (images_.size() == 0)
            return;
        Image img = images_.get(0);
        // Clipping to the configured size keeps the base image from painting beyond the declared
        // area.
        graphics.setClip(0, 0, width_, height_);
        graphics.drawImage(img, 0, 0, img.getWidth(null), img.getHeight(null), null);
        
        // Render the specific regions
        for (Map.Entry<String,Shape> entry: regions_.entrySet()) {
            String name = entry.getKey();
            // A status set outside 0..images_.size()-1 through setRegion makes images_.get throw
            // here, during painting.
            int imageIndex = status_.get(name);
            graphics.setClip(entry.getValue());
            // The whole overlay image is drawn, but the clip limits it to the region's shape, so
            // only that area changes.
            graphics.drawImage(images_.get(imageIndex), 0, 0, width_, height_, null);
        }
        // Restores the clip so the last region's shape does not limit later drawing on this
        // Graphics.
        graphics.setClip(0, 0, width_, height_);
    }
    
    /**
     * Modify the image being displayed in the region, to be the 
     * one specified.
     * 
     * NOTE: The original value is returned, if the region is defined.
     * If the region is not defined, then -1 is returned and no
     * change made
     * 
     * @param region  Name of region to update
     * @param overlay  Overlay to set in the region
     * 
     * @return Original overlay value in the specified region
     *        or -1 if region is not defined.
     */
    public int setRegion(String region, int overlay) {
        Shape shape = regions_.get(region);
        if (shape == null)
            return -1;
        int originalValue = status_.get(region);
        // The overlay index is stored without a range check. Painting fails later if it is not a
        // valid image index.
        status_.put(region, overlay);
        // Only the region's bounding box is repainted, not the whole panel.
        repaint(shape.getBounds());
        return originalValue;
    }
    
    /**
     * Query what overlay is being shown in the specified
     * region.  This is the image that is currently being
     * used for the specified region
     * 
     * @param region
     * @return Overlay being used in region
     *      -1 if an invalid region specified
     */
    public int getRegion(String region) {
        Integer value = status_.get(region);
        if (value == null) {
            return -1;
        }
        return value.intValue();
    }

    public Map<String,Integer> getOverlayStatus() {
        // This returns the live map, so a caller can change region status without range checks or
        // a repaint.
        return status_;
    }
    
    /**
     * Query if all the overlays are showing an image.
     * 
     * @param overlay  Image to check
     * @return  True if all overlays are set to the 
     *     specified image.  Note that if there are no
     *     regions, it will return 'true'
     */
    public boolean getOverlayStatus(int overlay) {
        // values() never returns null, so an empty map is handled by the loop below, which returns
        // true.
        if (status_.values() == null)
            return true;
        for (Integer i: status_.values()) {
            if (i.intValue() != overlay)
                return false;
        }
        return true;
    }

    /**
     * Slide show a region
     * 
     * @param properties
     * @param prefix
     */
    public static void animate(Properties properties, String prefix) {
        ImageSectionOverlay overlay = new ImageSectionOverlay(properties, prefix);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JFrame frame = new JFrame();
        panel.add(overlay, BorderLayout.CENTER);       
        JLabel label = new JLabel("Status information for the animation process");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(label, BorderLayout.NORTH);
        frame.getContentPane().add(panel);
        frame.pack();
        frame.setVisible(true);
        
        // The regions are have to be processed in some deterministic order
        // Tree will work
        TreeSet<String> set = new TreeSet<String>(overlay.regions_.keySet());
        for (String region: set) {
            overlay.log_.info("Display region: " + region);
            // Each region steps through images from the last index down to 0, so it ends back on
            // the base image.
            for (int i = overlay.images_.size()-1; i >= 0; --i) {
                overlay.log_.info("   Display i = " + i);
                label.setText(region + " : " + i);
                overlay.setRegion(region, i);
                try {
                    // One second per step. This blocks the calling thread and changes overlays
                    // from outside the Swing event thread.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    //Ignore
                }
            }
            
        }
        frame.setVisible(false);
        frame.dispose();
    }
    
    public static void main(String[] args) {
        PropertyLoader propertyLoader = new PropertyLoader(ImageSectionOverlay.class);
        // The jar prefix makes the loader treat the properties file as a packaged resource.
        propertyLoader.load(JAR_RESOURCE_PREFIX + "ImageSectionOverlay.properties");
        ImageSectionOverlay.animate(propertyLoader.getProperties(), "iso");
        
    }

}
