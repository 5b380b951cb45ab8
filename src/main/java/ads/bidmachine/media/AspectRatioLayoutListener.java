/*
 * Resizes a weakly held AspectRatioView whenever a watched view's bounds change size. The last
 * seen width and height are kept. Only when the size differs and the target is still alive are
 * they updated and written into the target's layout params, with new params created if it has
 * none.
 */
package ads.bidmachine.media;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public final class AspectRatioLayoutListener implements View.OnLayoutChangeListener{
	public final float aspectRatio;
	public int width;
	public int height;
	/**
	 * Weak so the listener does not keep the view alive; once it is collected, size changes are
	 * skipped and not recorded.
	 */
	public final WeakReference viewRef;
	public WeakReference view;

    public AspectRatioLayoutListener(final AspectRatioView aspectRatioView,final float aspectRatio) {
        this.aspectRatio = aspectRatio;
        this.viewRef = new WeakReference(aspectRatioView);
    }

    @Override
    public final void onLayoutChange(final View changedView,final int left,final int top,final int right,final int bottom,final int oldLeft,final int oldTop,final int oldRight,final int oldBottom){
		if(changedView!=null){
			final int newWidth = right - left;
			final int newHeight = bottom - top;
			if(newWidth != this.width|| newHeight != this.height){
			        final View target = (View) this.viewRef.get();
			        if (target != null) {
			            this.width = newWidth;
			            this.height = newHeight;
			            // The width factors cancel, so this is the new height times aspectRatio: a
			            // 200 by 100 layout with ratio 1.5 gives 150, truncated to int below.
			            float scaledHeight = newHeight * newWidth * this.aspectRatio / newWidth;
			            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
			            if(layoutParams== null){
			                target.setLayoutParams(new ViewGroup.LayoutParams(newWidth,(int) scaledHeight));
			            } else {
			                layoutParams.width = newWidth;
			                layoutParams.height = (int) scaledHeight;
			                // Existing params are changed in place, so a new layout pass must be
			                // requested for them to apply.
			                target.requestLayout();
			            }
			        }
			    }
		}
	}
}
