/*
 * Defers one of three ni calls on a model captured at construction.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.ni;

import functions.Function0Action;

public final class ModelCallable implements Function0Action {
   public final ni model;
   public final int kind;

   public ModelCallable(ni model, int kind) {
      this.kind = kind;
      this.model = model;
   }

   @Override
   public final Object invoke() {
      // Kind 0 calls a, 1 calls b, and any other value calls c.
      switch(this.kind) {
         case 0:
            return ni.a(this.model);
         case 1:
            return ni.b(this.model);
         default:
            return ni.c(this.model);
      }
   }
}
