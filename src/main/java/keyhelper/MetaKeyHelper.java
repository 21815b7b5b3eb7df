package keyhelper;

/**
 * The key-down helper held by app.text.emoji.EmojiKeyListener (emoji2's
 * EmojiCompatHandleKeyDownHelper, which is not public); the listener handles the keys itself.
 */
public final class MetaKeyHelper {
    public final int kind;

    public MetaKeyHelper(int kind) {
        this.kind = kind;
    }
}
