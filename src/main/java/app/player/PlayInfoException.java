/*
 * Checked exception that carries an error code string and a numeric status alongside its message,
 * which PlayInfoErrorTask forwards to showError.
 */
package app.player;

public final class PlayInfoException extends Exception {
    public final String errorCode;
    public final int errorStatus;

    public PlayInfoException(int errorStatus, String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.errorStatus = errorStatus;
    }
}
