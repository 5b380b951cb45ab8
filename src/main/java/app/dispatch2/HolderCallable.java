/*
 * Defers one of three ni calls on a ConfigHolder fixed at construction and returns the call's
 * result each time invoke runs.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.ni;

import config.ConfigHolder;

import functions.Function0Action;

public final class HolderCallable implements Function0Action {
   public final ConfigHolder target;
   public final int kind;

   public HolderCallable(ConfigHolder target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      // Kind 0 calls b, 1 calls c, and every other value calls a.
      switch(this.kind) {
         case 0:
            return ni.b(this.target);
         case 1:
            return ni.c(this.target);
         default:
            return ni.a(this.target);
      }
   }
}
