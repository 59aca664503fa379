/* Stand-in for MPAndroidChart (com.github.mikephil.charting), written for this project; not the real
 * library: a plain bar chart view and the data it is given. A colour set for bars. */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    /** Five soft colours (green, yellow, amber, sky blue, pink) that bars cycle through. */
    public static final int[] VORDIPLOM_COLORS = {
            0xFFC0FF8C, 0xFFFFF78C, 0xFFFFD08C, 0xFF8CEAFF, 0xFFFF8C9D
    };

    private ColorTemplate() {
    }
}
