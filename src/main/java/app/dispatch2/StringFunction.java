/*
 * Applies one of two w0_2.a overloads to a fixed target and the value passed to invoke.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.w0_2;

import functions.Invokable;

public final class StringFunction implements Invokable {
   public final w0_2 target;
   public final int kind;

   public StringFunction(w0_2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object o) {
      switch(this.kind) {
         case 0:
            return w0_2.a(this.target, (String)o);
         default:
            // Unboxing a null argument here throws NullPointerException. Kind 0 instead expects a
            // String.
            boolean flag = (Boolean)o;
            return w0_2.a(this.target, flag);
      }
   }
}
