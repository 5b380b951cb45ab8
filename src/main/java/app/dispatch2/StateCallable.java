/*
 * Defers one of twenty-five calls on a fixed s1_2 target. The call is chosen by kind each time
 * invoke runs, and that call's result is returned.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.s1_2;

import functions.Function0Action;

public final class StateCallable implements Function0Action {
   public final s1_2 target;
   /**
    * Kinds 0 to 23 map to p, i, n, x, y, w, b, a, m, k, c, o, u, v, s, t, r, d, h, e, f, q, g and
    * l. Any other value calls j.
    */
   public final int kind;

   public StateCallable(s1_2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      // Nothing is cached: each invoke makes the call again with the same target.
      switch (this.kind) {
         case 0:
            return s1_2.p(this.target);
         case 1:
            return s1_2.i(this.target);
         case 2:
            return s1_2.n(this.target);
         case 3:
            return s1_2.x(this.target);
         case 4:
            // Passes the target to s1_2.y, an overload distinct from the no-argument s1_2.y used
            // by FactoryCallable.
            return s1_2.y(this.target);
         case 5:
            return s1_2.w(this.target);
         case 6:
            return s1_2.b(this.target);
         case 7:
            return s1_2.a(this.target);
         case 8:
            return s1_2.m(this.target);
         case 9:
            return s1_2.k(this.target);
         case 10:
            return s1_2.c(this.target);
         case 11:
            return s1_2.o(this.target);
         case 12:
            return s1_2.u(this.target);
         case 13:
            return s1_2.v(this.target);
         case 14:
            return s1_2.s(this.target);
         case 15:
            return s1_2.t(this.target);
         case 16:
            return s1_2.r(this.target);
         case 17:
            return s1_2.d(this.target);
         case 18:
            return s1_2.h(this.target);
         case 19:
            return s1_2.e(this.target);
         case 20:
            return s1_2.f(this.target);
         case 21:
            return s1_2.q(this.target);
         case 22:
            return s1_2.g(this.target);
         case 23:
            return s1_2.l(this.target);
         default:
            return s1_2.j(this.target);
      }
   }
}
