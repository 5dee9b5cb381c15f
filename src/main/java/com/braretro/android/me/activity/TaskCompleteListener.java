/*
 * Handles completion of a Play services Task, passing it to a WebViewInterface helper or to
 * HomeActivity depending on the kind set at construction.
 */
package com.braretro.android.me.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteListener implements OnCompleteListener {
    public final int kind;
    public final Object target;

    public TaskCompleteListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        // The listener fires on success or failure alike, so the callee must check the task
        // result. Kind 0 needs a WebViewInterface target and all other kinds a HomeActivity.
        switch (this.kind) {
            case 0:
                HomeActivity.WebViewInterface.runTokenKey((HomeActivity.WebViewInterface) this.target, task);
                return;
            default:
                HomeActivity.forwardFirebaseAuthResult((HomeActivity) this.target, task);
                return;
        }
    }
}
