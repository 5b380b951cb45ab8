/*
 * Holds four untyped arguments and a selector. On invoke it casts the arguments to the types of
 * one of three four-argument calls and returns that call's result. Because the fields are typed as
 * Object, a mismatch between kind and the stored values is only detected, as ClassCastException,
 * when invoke runs.
 */
package app.dispatch2;

import android.content.Context;

import com.chartboost.sdk.impl.bh;
import com.chartboost.sdk.impl.bi;
import com.chartboost.sdk.impl.m1_2;
import com.chartboost.sdk.impl.nk;
import com.chartboost.sdk.impl.p8_2;
import com.chartboost.sdk.impl.pk;
import com.chartboost.sdk.impl.q1_2;
import com.chartboost.sdk.impl.t7_2;
import com.ogury.ad.internal.a0_2;
import com.ogury.ad.internal.kc_2;
import com.ogury.ad.internal.s7_2;

import functions.Function0Action;
import functions.TriFunction;

public final class QuadCallable implements Function0Action {
   public final Object first;
   public final Object second;
   public final Object third;
   public final Object fourth;
   public final int kind;

   public QuadCallable(Object first, Object second, Object third, Object fourth, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
      this.fourth = fourth;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
         // Kind 0 expects first to be an m1_2, second a t7_2, third a bh and fourth a q1_2.
         case 0: {
            return bh.a(
                    (m1_2) first,
                    (t7_2) second,
                    (bh) third,
                    (q1_2) fourth);
         }
         case 1: {
            return pk.a(
                    (TriFunction) first,
                    (nk) second,
                    (bi) third,
                    (p8_2) fourth);
         }
         // Every kind other than 0 and 1 lands here and needs a Context as the fourth value.
         default: {
            return s7_2.a(
                    (s7_2) first,
                    (kc_2) second,
                    (a0_2) third,
                    (Context) fourth);
         }
      }
   }
}
