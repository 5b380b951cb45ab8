package app.dispatch2;

import com.chartboost.sdk.impl.wb_2;
import com.chartboost.sdk.impl.xl;

import functions.Invokable;

/**
 * One-argument function that passes either a wb_2 value or a Throwable
 * to the target, depending on kind.
 */
public final class ErrorFunction implements Invokable {
   public final xl target;
   public final int kind;

   public ErrorFunction(xl target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object input) {
      switch (this.kind) {
         case 0:
            // Kind 0 expects a wb_2; every other kind casts to Throwable, and the cast picks which
            // xl.a overload runs.
            return xl.a(this.target, (wb_2) input);
         default:
            return xl.a(this.target, (Throwable) input);
      }
   }
}
