/*
 * Defers a call on a stored object and a boolean, both fixed at construction.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.i2_2;
import com.inmobi.media.c60;

import functions.Function0Action;

public final class FlaggedCallable implements Function0Action {
   public final Object value;
   public final boolean flag;
   /**
    * Kind 0 casts value to i2_2 and any other kind casts it to c60. A mismatch throws
    * ClassCastException at invoke, not at construction.
    */
   public final int kind;

   public FlaggedCallable(int kind, Object value, boolean flag) {
      this.kind = kind;
      this.value = value;
      this.flag = flag;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return i2_2.a((i2_2)this.value, this.flag);
         default:
            return c60.a((c60)this.value, this.flag);
      }
   }
}
