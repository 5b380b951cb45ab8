/*
 * Gives each thread its own value from hm.a(), created on that thread's first get.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.hm;

public final class ValueThreadLocal extends ThreadLocal {
   public final ValueSupplier factory;

   public ValueThreadLocal(ValueSupplier factory) {
      this.factory = factory;
   }

   @Override
   public final Object initialValue() {
      // A null factory makes this throw NullPointerException.
      this.factory.getClass();
      return hm.a();
   }
}
