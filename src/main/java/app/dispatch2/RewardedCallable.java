/*
 * Defers one of two qg calls that receive the same three values captured at construction: a
 * callback, a Rewarded instance and a listener.
 */
package app.dispatch2;

import com.chartboost.sdk.ads.Rewarded;
import com.chartboost.sdk.callbacks.RewardedCallback;
import com.chartboost.sdk.impl.d_2.a_2;
import com.chartboost.sdk.impl.qg;

import functions.Function0Action;

public final class RewardedCallable implements Function0Action {
   public final RewardedCallback callback;
   public final Rewarded rewarded;
   public final a_2 listener;
   public final int kind;

   public RewardedCallable(RewardedCallback callback, Rewarded rewarded, a_2 listener, int kind) {
      this.kind = kind;
      this.callback = callback;
      this.rewarded = rewarded;
      this.listener = listener;
   }

   @Override
   public final Object invoke() {
      // Kind 0 calls qg.a and any other value calls qg.b. Both receive callback, rewarded and
      // listener in that order.
      switch(this.kind) {
         case 0:
            return qg.a(this.callback, this.rewarded, this.listener);
         default:
            return qg.b(this.callback, this.rewarded, this.listener);
      }
   }
}
