/*
 * Holds a fixed palette for charts: four trace colors, a dark blue background and a light grid
 * color.
 */
package com.cydezo.util.realtimeChart;

import java.awt.Color;

public class ChartColor {
    private final Color traceColors_[] = new Color[] {
            new Color(255, 50, 50), // Red
            new Color(000, 255, 000), // Green
            new Color(255, 255, 000), // Yellow
            new Color(128, 255, 255) }; // Cyan
    private final Color backgroundColor_ = new Color(000, 005, 64);
    private final Color gridColor_ = new Color(192, 192, 255);

    public Color[] getTraceColors() {
        // Returns the internal array itself, so changes made by a caller affect this instance.
        return traceColors_;
    }

    public Color getBackgroundColor() {
        return backgroundColor_;
    }

    public Color getGridColor() {
        return gridColor_;
    }
}
