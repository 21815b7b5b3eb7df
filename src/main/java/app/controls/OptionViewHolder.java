package app.controls;

// Smallest stand-in for a library class under a short name (media3-ui PlayerControlView settings
// row holder): the real class is not public or hides these members, so only what
// app/webview/ClickHandler uses is declared.
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.list.ItemAdapter;

public class OptionViewHolder extends RecyclerView.ViewHolder {
    public Opcode owner;
    public ItemAdapter boundAdapter;
    public RecyclerView recyclerView;

    public OptionViewHolder(View itemView) {
        super(itemView);
    }
}
