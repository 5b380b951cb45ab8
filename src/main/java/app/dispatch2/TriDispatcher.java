/*
 * Keeps only the selector. Invoke casts the three arguments for the chosen call, and the expected
 * types differ completely between kinds.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.dj;
import com.chartboost.sdk.impl.g1_2;
import com.chartboost.sdk.impl.s1_2;
import com.chartboost.sdk.impl.yk;
import com.ironsource.mediationsdk.s_2;
import com.unity3d.mediation.LevelPlay;

import functions.TriFunction;

/**
 * Three-argument function that forwards to one of two static methods based on kind.
 */
public final class TriDispatcher implements TriFunction {
   public final int kind;

   public TriDispatcher(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke(Object a, Object b, Object c) {
      // Kind 0 needs a g1_2, a yk.b_2 and a dj. Any other value needs an AdFormat, an Integer and
      // a String.
      switch (this.kind) {
         case 0:
            return s1_2.a((g1_2) a, (yk.b_2) b, (dj) c);
         default:
            return s_2.b((LevelPlay.AdFormat) a, (Integer) b, (String) c);
      }
   }
}
