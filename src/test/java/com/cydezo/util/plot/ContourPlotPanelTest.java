/*
 * Builds a contour plot panel on a 256-colour jet map, opens its frame and feeds it one all-zero
 * column. It then saves the panel to a temporary PNG and checks that the image has the panel's
 * width and height. The frame is disposed in the finally block even when an assertion fails.
 */
package com.cydezo.util.plot;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * The scrolling contour plot in its frame, saved as a PNG.
 */
public class ContourPlotPanelTest {

	@Test
	public void plotIsSavedAsAPngOfItsSize() throws Exception {
		ContourColorMap map = new ContourColorMap(256);
		map.generateJet();
		ContourPlotPanel panel = new ContourPlotPanel(82, map, 8, 500);
		ContourPlotFrame frame = panel.createFrame();
		try {
			// The column has 82 values, matching the first constructor argument of the panel.
			frame.addData(new int[82]);
			File png = File.createTempFile("contour", ".png");
			// The temporary file is removed when the JVM exits.
			png.deleteOnExit();
			panel.save(png);
			BufferedImage image = ImageIO.read(png);
			assertEquals(panel.getWidth(), image.getWidth());
			assertEquals(panel.getHeight(), image.getHeight());
		} finally {
			frame.dispose();
		}
	}
}
