/*
 * Loads images from the classpath, scales them to fit a given box, and caches the scaled result by
 * file name and box size so that a repeated request reuses one BufferedImage. It also builds
 * ImageIcons from classpath resources. Failures log a warning and return null rather than
 * throwing.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public final class ImageLoader {
	private final static HashMap<String, BufferedImage> BACKGROUND_IMAGE_MAP = new HashMap<String, BufferedImage>();

	private static Logger log_ = Logger.getLogger(ImageLoader.class.getName());
	
	private ImageLoader()
	{
	}
	
	public static BufferedImage loadImage(String filename, int x, int y)
	{
		if (filename == null)
		{
			return null;
		}
		BufferedImage image = null;
		
		// The key joins the name and the box size, e.g. "bg.png__800_600", so one file scaled to
		// two sizes is cached twice.
		String hashName = filename +"__"+ x +"_"+ y;
		if (BACKGROUND_IMAGE_MAP.containsKey(hashName))
		{
			image = BACKGROUND_IMAGE_MAP.get(hashName);
			return image;
		}
		
		
		try
		{
			InputStream imageStream = ImageLoader.class.getResourceAsStream(filename);
			if (imageStream == null)
			{
				log_.warning("UsabilityTestPanel: Background image not found - " + filename);
				// Failed loads are not cached, so each later call tries again.
				return null;
			}
			// ImageIO.read returns null for an unsupported format.
			image = ImageIO.read(imageStream);
			if (image == null)
			{
				log_.warning("UsabilityTestPanel: Background image not found - " + filename);
				return null;
			}
		}
		catch (IOException ex)
		{
			log_.log(Level.WARNING, "UsabilityTestPanel: Background image not found - " + filename, ex);
			return null;
		}
		
		image = resize(image,x,y);
		
		BACKGROUND_IMAGE_MAP.put(hashName, image);
		
		return image;
	}
	
	/** Scales the image to fit within x by y while keeping its aspect ratio */
	public static BufferedImage resize(BufferedImage image, int x, int y)
	{
		int width = image.getWidth();
		int height = image.getHeight(); 

		// The smaller ratio keeps both sides inside the box. A 1600x1200 image in an 800x800 box
		// gives min(0.5, 0.667) = 0.5 and becomes 800x600. Ratios above 1 enlarge the image.
		double scale = Math.min(((double)x)/width, ((double)y)/height);

		int xA = (int) (width * scale);
		int yA = (int) (height * scale);      

		// TYPE_INT_RGB has no alpha channel, so transparent areas are not kept.
		BufferedImage scaleImage = new BufferedImage(xA, yA, BufferedImage.TYPE_INT_RGB); 

		Graphics2D GC = scaleImage.createGraphics(); 
		GC.drawImage(image, 0, 0, xA,yA, null); 

		return scaleImage;

	}
	
	/**
	 * Returns null after a warning when the path is not found on the classpath.
	 */
	public static ImageIcon createImageIcon(String path, String description)
	{
		URL imgURL = ImageLoader.class.getResource(path);
		if (imgURL != null) {
			return new ImageIcon(imgURL, description);
		} else {
			log_.warning("Couldn't find file: " + path);
			return null;
		}
	}
	
	
}
