/*
 * Wraps the platform WindowInsetsAnimation constructors and WindowInsets.Builder.setInsets in
 * static methods that pass their arguments straight through and add no checks of their own.
 */
package ads;

import android.graphics.Insets;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.view.animation.Interpolator;

public abstract class InsetsHelper {
    public static WindowInsetsAnimation.Bounds createBounds(Insets lowerBound, Insets upperBound) {
        return new WindowInsetsAnimation.Bounds(lowerBound, upperBound);
    }
    
    /**
     * The platform constructor reads duration as milliseconds.
     */
    public static WindowInsetsAnimation createAnimation(int typeMask, Interpolator interpolator, long duration) {
        return new WindowInsetsAnimation(typeMask, interpolator, duration);
    }
    
    public static void doNothing() {
    }
    
    /**
     * The type argument is a WindowInsets type mask; the builder stores insets for those types.
     */
    public static void setBuilderInsets(WindowInsets.Builder builder, int type, Insets insets) {
        builder.setInsets(type, insets);
    }
}
