/*
 * Defers one of twelve calls on a fixed l0_2 target and returns its result each time invoke runs.
 * The target and the selector never change after construction.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.l0_2;

import functions.Function0Action;

public final class TargetCallable implements Function0Action {
   public final l0_2 target;
   /**
    * Values 0 to 10 map to b, h, g, d, l, a, e, j, f, c and k. Any other value, including
    * negatives, calls i.
    */
   public final int kind;

   public TargetCallable(l0_2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
         case 0:
            return l0_2.b(this.target);
         case 1:
            return l0_2.h(this.target);
         case 2:
            return l0_2.g(this.target);
         case 3:
            return l0_2.d(this.target);
         case 4:
            return l0_2.l(this.target);
         case 5:
            return l0_2.a(this.target);
         case 6:
            return l0_2.e(this.target);
         case 7:
            return l0_2.j(this.target);
         case 8:
            return l0_2.f(this.target);
         case 9:
            return l0_2.c(this.target);
         case 10:
            return l0_2.k(this.target);
         default:
            return l0_2.i(this.target);
      }
   }
}
