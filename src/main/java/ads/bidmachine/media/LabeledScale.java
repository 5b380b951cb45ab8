/*
 * Immutable pair of a name and a float scale.
 */
package ads.bidmachine.media;

public final class LabeledScale {

public final String name;
public final float scale;

    public LabeledScale(final String name,final float scale) {
        this.name = name;
        this.scale = scale;
    }
}
