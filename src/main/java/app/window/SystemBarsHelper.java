/*
 * Static helpers that set or clear light status bar and navigation bar appearance on a
 * WindowInsetsController. The class also offers a route discovery preference builder factory and
 * an empty method.
 */
package app.window;

import android.media.RouteDiscoveryPreference;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class SystemBarsHelper {
    /**
     * Builds a discovery preference from the given list with active scanning off.
     */
    public static RouteDiscoveryPreference.Builder newRouteDiscoveryBuilder(List<String> routeCategoryList) {
        return new RouteDiscoveryPreference.Builder(routeCategoryList, false);
    }

    public static void noOp() {
    }

    // 8 is APPEARANCE_LIGHT_STATUS_BARS
    public static void setLightStatusBars(WindowInsetsController windowInsetsController) {
        // setSystemBarsAppearance(value, mask) changes only the bits in the mask, so (8, 8) sets
        // the flag and (0, 8) clears it.
        windowInsetsController.setSystemBarsAppearance(8, 8);
    }

    public static void clearLightStatusBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 8);
    }

    // 16 is APPEARANCE_LIGHT_NAVIGATION_BARS
    public static void setLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(16, 16);
    }

    public static void clearLightNavigationBars(WindowInsetsController windowInsetsController) {
        windowInsetsController.setSystemBarsAppearance(0, 16);
    }
}
