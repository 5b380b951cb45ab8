/*
 * Defers a call that takes a ConfigHolder and an ni, both fixed at construction.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.ni;

import config.ConfigHolder;

import functions.Function0Action;

public final class PairCallable implements Function0Action {
   public final ConfigHolder first;
   public final ni second;
   public final int kind;

   public PairCallable(ConfigHolder first, ni second, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
   }

   @Override
   public final Object invoke() {
      // Kind 0 calls ni.a and any other value calls ni.b, each with first and then second.
      switch(this.kind) {
         case 0:
            return ni.a(this.first, this.second);
         default:
            return ni.b(this.first, this.second);
      }
   }
}
