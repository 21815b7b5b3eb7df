package D0;

// Smallest stand-in for a library class under a short name (media3 spherical SceneRenderer surface
// holder): the real class is not public or hides these members, so only what app/tasks/TaskRunnable
// and ActionRunnable uses is declared.
public class l_2 {
    public android.graphics.SurfaceTexture n;
    public android.view.Surface o;
    public Object h;
}
