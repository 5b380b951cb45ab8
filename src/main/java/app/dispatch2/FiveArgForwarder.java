/*
 * Adapts y7_2.a to the five-argument function interface without holding state. The context passes
 * through unchanged, and the other four arguments are cast first, so a mismatched type throws
 * ClassCastException before the call.
 */
package app.dispatch2;

import android.content.Context;

import args.ArgHolder;

import com.chartboost.sdk.impl.y7_2;

import functions.FiveArgFunction;

import params.ParamBundle;

import requests.RequestParams;

import responses.ResponseState;

public final class FiveArgForwarder implements FiveArgFunction {
   @Override
   public final Object invoke(Context context, Object ad, Object paramsBundle, Object requestParams, Object responseState) {
      return y7_2.a(context, (ArgHolder)ad, (ParamBundle)paramsBundle, (RequestParams)requestParams, (ResponseState)responseState);
   }
}
