/*
 * Applies a z7_2 call to a y6_2 captured at construction and the fl.a_2 value passed to invoke.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.fl;
import com.chartboost.sdk.impl.y6_2;
import com.chartboost.sdk.impl.z7_2;

import functions.Invokable;

public final class TokenFunction implements Invokable {
   public final y6_2 target;
   public final int kind;

   public TokenFunction(y6_2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object o) {
      // Kind 0 calls z7_2.b and any other value calls z7_2.a.
      switch(this.kind) {
         case 0:
            return z7_2.b(this.target, (fl.a_2)o);
         default:
            return z7_2.a(this.target, (fl.a_2)o);
      }
   }
}
