/*
 * Acts as one result callback with two behaviours, chosen by the constructor used and kept in
 * mode. Mode 0 handles the camera's answer to an offered surface: it releases that surface and,
 * for codes other than 0, 1, 3 and 4, queues an ErrorTask on the session's manager. Mode 1 tears
 * down a controller's SurfaceTexture and Surface and then lets the controller close once nothing
 * is left open. Both modes share the owner and target fields, which hold different types in each
 * mode.
 */
package ads;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import function.Consumer;
import camera.ResultCode;
import processing.SurfaceController;
import com.google.android.gms.internal.ads.Om;
import text.MessageFormatter;

public final class CameraSurfaceListener implements Consumer {
    // 0: handles the camera's surface result, 1: releases a controller-owned texture
    public final int mode;
    /**
     * Holds an Om in mode 0 and a SurfaceController in mode 1; accept casts it to match the mode.
     */
    public final Object owner;
    /**
     * Holds a SessionOwner in mode 0 and the SurfaceTexture to release in mode 1.
     */
    public final Object target;
    public final Surface surface;
    
    public CameraSurfaceListener(SurfaceController controller, SurfaceTexture texture, Surface surface) {
        this.mode = 1;
        this.owner = controller;
        this.target = texture;
        this.surface = surface;
    }
    
    /**
     * Gives mode 0, so accept takes the surface-result branch.
     */
    public CameraSurfaceListener(Om owner, Surface surface, SessionOwner session) {
        this.mode = 0;
        this.owner = owner;
        this.surface = surface;
        this.target = session;
    }
    
    @Override
    public final void accept(Object obj) {
        // The cast runs before the mode switch, so both modes require a ResultCode argument.
        ResultCode result = (ResultCode) obj;
        switch(this.mode) {
            case 0:
                ((Om) this.owner).getClass();
                // The surface is released before the code is checked, so it is freed on success
                // and on failure alike.
                this.surface.release();
                int code = result.code;
                
                // Codes 0, 1, 3 and 4 return quietly; any other code leads to an error task.
                if (code != 0 && code != 1 && code != 3 && code != 4) {
                    // For example, code 2 gets the unusable-surface text, while code 5 or -1 gets
                    // the unrecognizable-code text.
                    String prefix = code == 2 ? ": Provided surface could not be used by the camera." : ": Attempt to provide a surface resulted with unrecognizable code.";
                    String errorMsg = MessageFormatter.format(code, prefix);
                    SessionOwner sessionOwner = (SessionOwner) this.target;
                    sessionOwner.manager.taskQueue.enqueue(new ErrorTask(2, sessionOwner, errorMsg));
                }
                return;
            default:
                SurfaceController controller = (SurfaceController) this.owner;
                controller.getClass();
                SurfaceTexture texture = (SurfaceTexture) this.target;
                // Clears the frame listener before the texture is released.
                texture.setOnFrameAvailableListener(null);
                texture.release();
                this.surface.release();
                // The open count is decremented before closeIfIdle runs, so the controller sees
                // this texture as already gone.
                controller.openCount--;
                controller.closeIfIdle();
        }
    }
}
