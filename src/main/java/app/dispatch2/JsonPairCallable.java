/*
 * Defers a call that takes a fixed od_2 and a fixed JSONObject, both captured at construction, and
 * returns its result when invoke runs. Each invoke repeats the call, and nothing is cached between
 * calls.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.od_2;

import functions.Function0Action;

import org.json.JSONObject;

public final class JsonPairCallable implements Function0Action {
   public final od_2 target;
   public final JSONObject json;
   /**
    * Values 0 to 9 select k, j, a, i, h, g, f, e, d and c in that order, and any other value
    * selects b.
    */
   public final int kind;

   public JsonPairCallable(od_2 target, JSONObject json, int kind) {
      this.kind = kind;
      this.target = target;
      this.json = json;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
         case 0:
            return od_2.k(this.target, this.json);
         case 1:
            return od_2.j(this.target, this.json);
         case 2:
            return od_2.a(this.target, this.json);
         case 3:
            return od_2.i(this.target, this.json);
         case 4:
            return od_2.h(this.target, this.json);
         case 5:
            return od_2.g(this.target, this.json);
         case 6:
            return od_2.f(this.target, this.json);
         case 7:
            return od_2.e(this.target, this.json);
         case 8:
            return od_2.d(this.target, this.json);
         case 9:
            return od_2.c(this.target, this.json);
         default:
            return od_2.b(this.target, this.json);
      }
   }
}
