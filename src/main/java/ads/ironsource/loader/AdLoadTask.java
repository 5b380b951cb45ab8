/*
 * Runnable that starts an ironSource ad load for one loader: kind 0 goes to the banner loader, 1
 * to interstitial, and any other kind to rewarded.
 */
package ads.ironsource.loader;

import com.ironsource.Lb_2;
import com.unity3d.ironsourceads.banner.BannerAdLoader;
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader;
import com.unity3d.ironsourceads.rewarded.RewardedAdLoader;

public final class AdLoadTask implements Runnable {
    public final int kind;
    public final Lb_2 loader;
    public AdLoadTask(Lb_2 loader,int kind){
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public final void run(){
        switch(this.kind){
            case 0:
                BannerAdLoader.b(this.loader);
                break;
            case 1:
                InterstitialAdLoader.b(this.loader);
                break;
            // Any kind other than 0 or 1, including negatives, picks the rewarded loader.
            default:
                RewardedAdLoader.b(this.loader);
                break;
        }
    }
}
