package com.cydezo.util.plot;

import java.awt.Color;
import java.awt.Graphics;

/** 
 * Main class that encapsulates a color mapping to be used in a
 * contour plot.
 */

public class ContourColorMap {

    private final Color[] colors_;
    
    /**
     * Default constructor.
     * @param depth the number of unique colors supported
     * (typically, this would map to the number of possible
     * values a byte can be, i.e., 256).
     */
    
    public ContourColorMap(int depth) {
        colors_ = new Color[depth];
    }

    /**
     * Generate a color map with a given saturation and intensity.
     * @param saturation the satuation, 0 (lowest) to 1 (highest).
     * @param intensity the intensity, 0 (lowest) to 1 (highest).
     */
    
    public void generateHue(float saturation, float intensity) {
        // The first hue is one increment above zero, so the map ends at hue 1.0 and never uses hue
        // 0.
        float hueIncrement = 1.0f / colors_.length;
        float h = hueIncrement;
        for (int i = 0; i < colors_.length; i++) {
            int color = Color.HSBtoRGB(h, saturation, intensity);
            h += hueIncrement;
            colors_[i] = new Color(color);

        }
    }

    /**
     * Produce shades of grey for the color map, either from black to
     * white or white to black.
     * @param direction true to go from black to white; 
     * false to go from white to black.
     */

    public void generateGreyscale(boolean direction) {
        // Calculate the increment in terms of percent.
        float hueIncrement = 1.0f / (colors_.length-1);

        // Depending on direction, start color value should be different.
        float h;
        if (direction) {
            h = 0;
        } else {
            h = 1;
            hueIncrement = -hueIncrement;
        }

        // For each increment, set R, G and B as specificed by direction.
        for (int i = 0; i < colors_.length; i++) {
            float v = Math.max(0f, Math.min(1f, h));
            colors_[i] = new Color(v, v, v);
            h += hueIncrement;
        }
    }
    
    /**
     * Algorithm to generate the "jet" style color map, similar to
     * what is provided by default with MatLab.
     */
    
    public void generateJet() {
        int m = colors_.length;
        // Each ramp is ceil(m/4) entries wide; for m = 256, n = 64 and u holds 3n-1 = 191 values
        // that rise, stay at 1, then fall.
        int n = (int) Math.ceil((double)(m)/4);
        double[] u = new double[n+n-1+n];
        for (int i = 0; i < n; i++) {
            u[i] = (i+1.) / n;
            u[u.length-i-1] = u[i];
            u[i+n] = 1;
        }
        
        int g[] = new int[u.length];
        int r[] = new int[u.length];
        int b[] = new int[u.length];

        int addFactor = 0;
        // When m % 4 == 1 the ramps are shifted down one index to keep the bands centred.
        if (m % 4 == 1) {
            addFactor = 1;
        }
        for (int i = 0; i < u.length; i++) {
            // Red and blue are the green ramp moved up and down by n; indexes outside 0..m-1 are
            // skipped below.
            g[i] = (int)Math.ceil(((double)n)/2) - addFactor + i;
            r[i] = g[i] + n;
            b[i] = g[i] - n;
        }
        
        double[][] colors = new double[m][3];

        int bIndex = 0;
        for (int i = 0; i < u.length; i++) {
            if (r[i] < m) {
                colors[r[i]][0] = u[i];
            }
            if (g[i] < m) {
                colors[g[i]][1] = u[i];
            }
            if (b[i] >= 0) {
                // Blue fills from the first index that is not negative, reading u from its far
                // end.
                if (bIndex == 0) {
                    bIndex = i;
                }
                if (bIndex < u.length) {
                    colors[b[i]][2] = u[u.length-bIndex-1];
                    bIndex++;
                }
            }
        }
        
        for (int i = 0; i < m; i++) {
            colors_[i] = new Color((float)colors[i][0], (float)colors[i][1], (float)colors[i][2]);
        }
    }
    
    /**
     * Routine to display the colormap as a vertical bar on any graphics
     * object.
     * 
     * @param g the Graphics object to draw on.
     * @param x starting x position.
     * @param y starting y position.
     * @param dx width of the bar.
     * @param dy total height of the bar (if not positive, one pixel per color).
     */

    public void display(Graphics g, int x, int y, int dx, int dy) {

        if (dy <= 0) {
            dy = colors_.length;
        }
        // A fractional height per color lets dy values that are not multiples of the depth still
        // fill dy pixels in total.
        float height = (float)dy/colors_.length;
        float offset = y;
        // The drawing goes from the highest index down, so the largest value sits at the top of
        // the bar.
        for (int i = colors_.length - 1; i >= 0; i--) {
            g.setColor(getColor(i));
            // Rounding both edges keeps neighbouring bars from overlapping or leaving gaps.
            int thisHeight = (int)(offset+height) - (int)offset;
            g.fillRect(x, (int)offset, dx, thisHeight);
            offset += height;
        }
    }
    
    /**
     * Return the color for a given "index".
     * @param index value used to look up color.
     * @return Color at given value. 
     * (if index is out of range, the nearest end color will be returned).
     */
    
    public Color getColor(int index) {
        // Indexes out of range are clamped instead of throwing.
        if (index < 0) {
            return colors_[0];
        } else if (index >= colors_.length) {
            return colors_[colors_.length-1];
        }
        
        return colors_[index];
    }
    /**
     * Returns the size of the color map.
     * 
     * @return the size of the color map. 
     */

    public int getDepth() {
        return colors_.length;
    }
}
