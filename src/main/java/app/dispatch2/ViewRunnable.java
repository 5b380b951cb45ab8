/*
 * Runs one of two m_2 calls on a stored owner and view. Kind 0 calls m_2.b and any other value
 * calls m_2.a.
 */
package app.dispatch2;

import android.view.View;

import com.chartboost.sdk.impl.m_2;

public final class ViewRunnable implements Runnable {
   public final m_2 owner;
   public final View view;
   public final int kind;

   public ViewRunnable(m_2 owner, View view, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.view = view;
   }

   @Override
   public final void run() {
      // Run has no result, so the call is made only for its effects.
      switch(this.kind) {
         case 0:
            m_2.b(this.owner, this.view);
            break;
         default:
            m_2.a(this.owner, this.view);
            break;
      }

   }
}
