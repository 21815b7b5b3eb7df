package app.list;

// Smallest stand-in for a library class under a short name (a media3-ui PlayerControlView
// RecyclerView adapter): the real class is not public or hides these members, so only what
// app/webview/ClickHandler uses is declared.
import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemAdapter extends RecyclerView.Adapter {
}
