/*
 * Stand-in for the app store's record of purchases; the real store is not part of this project.
 * It answers that the full version is not owned until a test sets it.
 */
package store;

public final class Purchases {

    private static boolean sFullVersionOwned = false;

    private Purchases() {}

    /** @return true if the full version of the app has been bought */
    public static boolean isFullVersionOwned() {
        return sFullVersionOwned;
    }

    /** Only tests call this. */
    public static void setFullVersionOwned(boolean owned) {
        sFullVersionOwned = owned;
    }
}
