/*
 * A background job whose kind picks its action. Kind 0 loads install info into an
 * InstallInfoProvider. Any other kind asks Google Play services for the app set id and hands the
 * result to a listener that wraps the target.
 */
package io.bidmachine;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.internal.measurement.q6;
import com.google.android.gms.tasks.Task;

import ads.bidmachine.media.SafeRunnable;
import callbacks.SuccessListener;

public final class InitTaskRunner implements SafeRunnable {
    public final Context context;
    public final Object target;
    // 0 loads install info, any other value requests the app set id
    public final int kind;

    public InitTaskRunner(int kind, Context context, Object target) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void doWork() {
        switch (kind) {
            case 0: {
                // The target must match the kind, or the cast throws ClassCastException.
                InstallInfoProvider provider = (InstallInfoProvider) target;
                InstallInfoProvider.loadInstallInfo(provider, context);
                break;
            }
            default: {
                q6 client = (q6) target;
                AppSetIdClient appSetIdClient = AppSet.getClient(context);
                Task<AppSetIdInfo> task = appSetIdClient.getAppSetIdInfo();
                SuccessListener listener = new SuccessListener(client, 17);
                // The id comes back asynchronously, so doWork returns before the listener runs.
                task.addOnSuccessListener(listener);
                break;
            }
        }
    }
}
