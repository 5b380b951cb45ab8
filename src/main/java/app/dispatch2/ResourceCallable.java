/*
 * Defers one of ten calls on a fixed n1_2 target. Invoke picks the call from kind every time and
 * returns its result, with nothing cached.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.n1_2;

import functions.Function0Action;

/**
 * Generic callable wrapper forwarding to a static method on target.
 * The actual function is selected via "kind" (e.g., different operations).
 */
public final class ResourceCallable implements Function0Action {
   public final n1_2 target;
   /**
    * Values 0 to 8 map to g, j, e, d, b, a, c, i and f. Any other value, such as 9 or -1, calls h.
    */
   public final int kind;

   public ResourceCallable(n1_2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return n1_2.g(this.target);
         case 1:
            return n1_2.j(this.target);
         case 2:
            return n1_2.e(this.target);
         case 3:
            return n1_2.d(this.target);
         case 4:
            return n1_2.b(this.target);
         case 5:
            return n1_2.a(this.target);
         case 6:
            return n1_2.c(this.target);
         case 7:
            return n1_2.i(this.target);
         case 8:
            return n1_2.f(this.target);
         default:
            return n1_2.h(this.target);
      }
   }
}
