/*
 * Callback that CryptAction calls with true once its work ends.
 */
package qualatia.allincam.common;

public interface OnTaskCompleted {
    public void onTaskCompleted(boolean body);
}
