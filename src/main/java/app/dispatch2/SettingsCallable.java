/*
 * Defers one of four calls on a fixed w0_2 target and returns its result.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.w0_2;

import functions.Function0Action;

public final class SettingsCallable implements Function0Action {
   public final w0_2 target;
   public final int kind;

   public SettingsCallable(w0_2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      // Kind 0 calls d, 1 calls a, 2 calls b, and any other value calls c.
      switch(this.kind) {
         case 0:
            return w0_2.d(this.target);
         case 1:
            return w0_2.a(this.target);
         case 2:
            return w0_2.b(this.target);
         default:
            return w0_2.c(this.target);
      }
   }
}
