/*
 * Defers a call on an s1_2 and a t7_2 fixed at construction. The two-argument constructor fixes
 * kind 0.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.s1_2;
import com.chartboost.sdk.impl.t7_2;

import functions.Function0Action;

public final class TwinCallable implements Function0Action {
   public final s1_2 first;
   public final t7_2 second;
   public final int kind;

   public TwinCallable(s1_2 first, t7_2 second) {
      this.kind = 0;
      this.first = first;
      this.second = second;
   }

   @Override
   public final Object invoke() {
      // Kind 0 and the default both call s1_2.a, but with the arguments swapped, so a different
      // overload runs.
      switch(this.kind) {
         case 0:
            return s1_2.a(this.first, this.second);
         case 1:
            return s1_2.b(this.second, this.first);
         default:
            return s1_2.a(this.second, this.first);
      }
   }

   public TwinCallable(t7_2 second, s1_2 first, int kind) {
      this.kind = kind;
      this.second = second;
      this.first = first;
   }
}
