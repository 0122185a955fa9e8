package app.res;

import android.content.Context;

/**
 * Holds a {@code Context} instance.
 */
public abstract class ContextHolder {
    /**
     * Fixed at construction and never replaced; a null is stored as given.
     */
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
