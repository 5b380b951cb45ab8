/*
 * Defers a call on a CoroutineContextProvider captured at construction.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.j2;
import com.chartboost.sdk.impl.xl;

import context.CoroutineContextProvider;

import functions.Function0Action;

public final class SourceCallable implements Function0Action {
   public final CoroutineContextProvider source;
   public final int kind;

   public SourceCallable(CoroutineContextProvider source, int kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Object invoke() {
      // Kind 0 calls j2.b and any other value calls xl.a, each with the stored source and no other
      // argument.
      switch(this.kind) {
         case 0:
            return j2.b(this.source);
         default:
            return xl.a(this.source);
      }
   }
}
