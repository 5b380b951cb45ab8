package app.dispatch2;

import com.chartboost.sdk.impl.u6_2$e;
import com.inmobi.media.vd_2;

import java.io.File;
import java.io.FileFilter;

/**
 * FileFilter that delegates to one of two filters based on kind.
 */
public final class FileFilterDispatcher implements FileFilter {
   public final int kind;

   public FileFilterDispatcher(int kind) {
      this.kind = kind;
   }

   @Override
   public final boolean accept(File f) {
      // Kind 0 defers to u6_2$e.a and any other kind to vd_2.a; the answer is returned unchanged.
      switch (this.kind) {
         case 0:
            return u6_2$e.a(f);
         default:
            return vd_2.a(f);
      }
   }
}
