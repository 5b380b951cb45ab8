/*
 * Keeps only its selector. Both branches cast all four arguments before calling, so a value of the
 * wrong type throws ClassCastException and the callee is not reached.
 */
package app.dispatch2;

import args.ArgHolder;

import com.chartboost.sdk.impl.c8_2;
import com.chartboost.sdk.impl.nk;
import com.chartboost.sdk.impl.p8_2;
import com.chartboost.sdk.impl.pk;
import com.chartboost.sdk.impl.rk;
import com.chartboost.sdk.impl.s1_2;
import com.chartboost.sdk.impl.y3_2;
import com.chartboost.sdk.impl.y7_2;

import context.CoroutineContextProvider;

import functions.QuadFunction;

/**
 * Four-argument function that forwards to one of two static methods based on kind.
 */
public final class QuadDispatcher implements QuadFunction{
   public final int kind;

   public QuadDispatcher(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object a, Object b, Object c, Object d) {
      // Kind 0 calls s1_2.a, and any other value, including negatives, calls y7_2.a with a
      // different set of argument types.
      switch (this.kind) {
         case 0:
            return s1_2.a((nk) a, (pk.b_2) b, (CoroutineContextProvider) c, (p8_2) d);
         default:
            return y7_2.a((c8_2) a, (rk) b, (ArgHolder) c, (y3_2.b_2) d);
      }
   }
}
