/*
 * Wraps zero-argument static calls behind Function0Action, so a caller can hold one object and get
 * a value later by calling invoke. The selector passed to the constructor is the only state.
 * Invoke reads it on every call to choose which call to make and return.
 */
package app.dispatch2;

import ads.DataPayload;

import com.chartboost.sdk.impl.s1_2;
import com.chartboost.sdk.impl.si;
import com.chartboost.sdk.impl.u2_2;
import com.chartboost.sdk.impl.u7_2;
import com.chartboost.sdk.impl.v6_2;
import com.chartboost.sdk.impl.xl;
import com.chartboost.sdk.impl.y3_2;
import com.chartboost.sdk.internal.Model.openrtb26.BidRequest;
import com.chartboost.sdk.internal.Model.openrtb26.BrandVersion;
import com.chartboost.sdk.internal.Model.openrtb26.Regs;
import com.chartboost.sdk.internal.Model.openrtb26.StructuredUserAgent;
import com.chartboost.sdk.internal.Model.openrtb26.Video;
import com.inmobi.media.a90;
import com.inmobi.media.ck;
import com.inmobi.media.cn;
import com.inmobi.media.d70;
import com.inmobi.media.d8_2;
import com.inmobi.media.e30;
import com.inmobi.media.e_2;
import com.inmobi.media.f40;
import com.inmobi.media.fb_2;

import functions.Function0Action;

/**
 * Function0Action wrapper that forwards to one of many static factory methods.
 */
public final class FactoryCallable implements Function0Action {

   /**
    * Fixed at construction. Values 0 to 28 select the listed calls, and any other value, such as
    * 29 or -1, reaches fb_2.a() through the default branch.
    */
   public final int kind;

   public FactoryCallable(int kind) {
      this.kind = kind;
   }

   @Override
   public final Object invoke() {
      // Nothing is cached: each invoke repeats the selected call, so whether results are shared
      // depends only on the callee.
      switch (this.kind) {
         case 0:
            return s1_2.y();
         case 1:
            return si.a();
         case 2:
            return u2_2.j();
         case 3:
            return u2_2.i();
         case 4:
            return u2_2.f();
         case 5:
            return u7_2.d();
         case 6:
            return u7_2.c();
         case 7:
            return v6_2.a();
         case 8:
            return v6_2.b();
         case 9:
            return xl.F();
         case 10:
            return y3_2.a();
         // Unlike the other branches, this one constructs the value itself, so each invoke with
         // kind 11 yields a distinct DataPayload.
         case 11:
            return new DataPayload(7);
         case 12:
            return BidRequest.a();
         case 13:
            return BrandVersion.a();
         case 14:
            return Regs.a();
         case 15:
            return StructuredUserAgent.a();
         case 16:
            return Video.a();
         case 17:
            return a90.c();
         case 18:
            return a90.d();
         case 19:
            return ck.a();
         case 20:
            return cn.b();
         case 21:
            return d70.A();
         case 22:
            return d70.g();
         case 23:
            return d70.C();
         case 24:
            return d8_2.b();
         case 25:
            return e_2.a();
         case 26:
            return e30.a();
         case 27:
            return e30.f();
         case 28:
            return f40.d();
         default:
            return fb_2.a();
      }
   }
}
