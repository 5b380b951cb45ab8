/*
 * Kind 0 routes to s1_2.b and any other value routes to s1_2.a. Each call receives the stored
 * target first and then the five invoke arguments in order.
 */
package app.dispatch2;

import android.content.Context;
import android.view.SurfaceView;

import com.chartboost.sdk.impl.dj;
import com.chartboost.sdk.impl.g1_2;
import com.chartboost.sdk.impl.p8_2;
import com.chartboost.sdk.impl.s1_2;

import functions.FiveArgFunction;

/**
 * Five-argument function that forwards to one of two static methods on the target,
 * depending on "kind".
 */
public final class SurfaceFunction implements FiveArgFunction {
   public final s1_2 target;
   public final int kind;

   public SurfaceFunction(s1_2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * The context is passed through as given, while the other four arguments are cast first, so a
    * mismatched type throws ClassCastException before the target is touched.
    */
   @Override
   public final Object invoke(Context context, Object view, Object cfg, Object options, Object listener) {
      switch (this.kind) {
         case 0:
            return s1_2.b(this.target, context, (SurfaceView) view, (g1_2) cfg, (dj) options, (p8_2) listener);
         default:
            return s1_2.a(this.target, context, (SurfaceView) view, (g1_2) cfg, (dj) options, (p8_2) listener);
      }
   }
}
