/*
 * Supplies the result of hm.a() on every get and holds no state.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.hm;

import java.util.function.Supplier;

public final class ValueSupplier implements Supplier {
   @Override
   public final Object get() {
      return hm.a();
   }
}
