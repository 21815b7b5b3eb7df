package g;

// Smallest stand-in for a library class under a short name (media3 NetworkTypeObserver receiver):
// the real class is not public or hides these members, so only what app/tasks/TaskRunnable and
// ActionRunnable uses is declared.
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.tasks.TaskRunnable;

public class z_2 extends BroadcastReceiver {
    public final int a;
    public final Object b;

    public z_2(int a, Object b) {
        this.a = a;
        this.b = b;
    }

    /** Each connectivity change re-reads the network type on the observer's executor. */
    @Override
    public void onReceive(Context context, Intent intent) {
        ((i0.q_2) b).a.execute(new TaskRunnable(18, this, context));
    }
}
