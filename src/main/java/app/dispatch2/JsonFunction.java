/*
 * Binds a JSONObject at construction and applies one of three calls to it together with the String
 * passed to invoke.
 */
package app.dispatch2;

import com.chartboost.sdk.impl.k2_2;
import com.inmobi.media.s40;
import com.ironsource.Td_2;

import functions.Invokable;

import org.json.JSONObject;

public final class JsonFunction implements Invokable {
   public final JSONObject json;
   public final int kind;

   public JsonFunction(JSONObject json, int kind) {
      this.kind = kind;
      this.json = json;
   }

   @Override
   public final Object invoke(Object o) {
      switch(this.kind) {
         case 0:
            return k2_2.a(this.json, (String)o);
         case 1:
            return s40.a(this.json, (String)o);
         default:
            // The default branch passes the String first and the JSON second, the reverse of the
            // other two branches.
            return Td_2.a((String)o, this.json);
      }
   }
}
