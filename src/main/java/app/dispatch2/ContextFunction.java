/*
 * Adapts many one-argument static calls to the Invokable interface. Each instance fixes an integer
 * selector at construction. On each call, invoke casts its single argument to the type that the
 * chosen call needs and returns that call's result. The selector is the only state, so one
 * instance can be reused for any number of calls.
 */
package app.dispatch2;

import android.content.Context;
import android.view.View;

import com.chartboost.sdk.impl.c8_2;
import com.chartboost.sdk.impl.j2;
import com.chartboost.sdk.impl.t2_2;
import com.chartboost.sdk.impl.u4_2;
import com.chartboost.sdk.impl.u6_2;
import com.chartboost.sdk.impl.ua_2;
import com.chartboost.sdk.impl.uj;
import com.chartboost.sdk.impl.v2_2;
import com.chartboost.sdk.impl.vb_2;
import com.chartboost.sdk.impl.vj;
import com.chartboost.sdk.impl.wb_2;
import com.chartboost.sdk.impl.xi;
import com.chartboost.sdk.impl.xl;
import com.chartboost.sdk.impl.y7_2;
import com.chartboost.sdk.impl.yb_2;
import com.chartboost.sdk.internal.vast.MediaFile;

import config.ContextHolder;

import java.io.InputStream;

import functions.Invokable;

public final class ContextFunction implements Invokable {
   /**
    * Selects the branch in invoke. Values 0 to 28 each map to one call, and every other value,
    * including negatives, falls to the default branch.
    */
   public final int kind;

   public ContextFunction(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object o) {
      // Each cast runs before its call, so an argument of the wrong type throws
      // ClassCastException, while null passes the cast and reaches the callee. For example, kinds
      // 6 and 7 both call v2_2.a, but the casts to String and InputStream pick different
      // overloads.
      switch(this.kind) {
         case 0:
            return t2_2.c((Context)o);
         case 1:
            return u4_2.c((Context)o);
         case 2:
            return u4_2.a((View)o);
         case 3:
            return u6_2.a((Byte)o);
         case 4:
            return ua_2.a((String)o);
         case 5:
            return uj.b((j2)o);
         case 6:
            return v2_2.a((String)o);
         case 7:
            return v2_2.a((InputStream)o);
         case 8:
            return vj.a((MediaFile)o);
         case 9:
            return xi.a((String)o);
         case 10:
            return xl.a_2.a((String)o);
         case 11:
            return y7_2.a((Context)o);
         case 12:
            return y7_2.a((c8_2)o);
         case 13:
            return yb_2.f((vb_2)o);
         case 14:
            return yb_2.g((vb_2)o);
         case 15:
            return yb_2.b((vb_2)o);
         case 16:
            return yb_2.h((vb_2)o);
         case 17:
            return yb_2.i((vb_2)o);
         case 18:
            return yb_2.j((vb_2)o);
         case 19:
            return yb_2.k((vb_2)o);
         case 20:
            return yb_2.l((vb_2)o);
         case 21:
            return yb_2.m((vb_2)o);
         case 22:
            return yb_2.n((vb_2)o);
         case 23:
            return yb_2.o((vb_2)o);
         case 24:
            return yb_2.a((wb_2)o);
         case 25:
            return yb_2.a((vb_2)o);
         case 26:
            return yb_2.c((vb_2)o);
         case 27:
            return yb_2.d((vb_2)o);
         case 28:
            return yb_2.e((vb_2)o);
         // Any other kind only casts the argument to ContextHolder and returns null, so a non-null
         // argument of another type throws ClassCastException.
         default:
            ContextHolder contextHolder = (ContextHolder)o;
            return null;
      }
   }
}
