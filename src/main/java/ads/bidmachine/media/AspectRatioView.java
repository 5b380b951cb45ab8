/*
 * A BaseView subclass with a public slot for its AspectRatioLayoutListener.
 */
package ads.bidmachine.media;

import android.content.Context;

import views.BaseView;

public final class AspectRatioView extends BaseView{
	public AspectRatioLayoutListener layoutListener;
	public AspectRatioView(final Context context){
		super(context);
	}
}
