/*
 * Defers a one-argument call on a fixed od_2 target and returns its result each time invoke runs.
 * The target and the selector are the only state.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.od_2;

import functions.Function0Action;

/**
 * Lightweight callable wrapper used only to forward invocation into a static call
 * on a fixed target object with an integer selector.
 */
public final class ObjectCallable implements Function0Action {
   public final od_2 target;
   /**
    * Cases 0 to 14 map to l, k, o, n, m, f, a, c, j, i, h, g, e, d and b. Any other value, such as
    * 15, calls p.
    */
   public final int kind;

   public ObjectCallable(od_2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      // Renumbering a case changes which call every instance built with that number makes.
      switch (this.kind) {
         case 0:
            return od_2.l(this.target);
         case 1:
            return od_2.k(this.target);
         case 2:
            return od_2.o(this.target);
         case 3:
            return od_2.n(this.target);
         case 4:
            return od_2.m(this.target);
         case 5:
            return od_2.f(this.target);
         case 6:
            return od_2.a(this.target);
         case 7:
            return od_2.c(this.target);
         case 8:
            return od_2.j(this.target);
         case 9:
            return od_2.i(this.target);
         case 10:
            return od_2.h(this.target);
         case 11:
            return od_2.g(this.target);
         case 12:
            return od_2.e(this.target);
         case 13:
            return od_2.d(this.target);
         case 14:
            return od_2.b(this.target);
         default:
            return od_2.p(this.target);
      }
   }
}
