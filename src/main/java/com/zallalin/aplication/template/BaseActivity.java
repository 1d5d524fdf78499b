package com.zallalin.aplication.template;

/**
 * Base of the app's screens: the permission callback that MasterAppCombatActivity answers, the
 * selection restored once the window first has focus, and drawables looked up by name.
 */
public class BaseActivity extends MasterAppCombatActivity {

    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();
        restoreSelection();
    }

    /**
     * Called once the window first has focus; screens override it to show their saved selection
     * there.
     */
    protected void restoreSelection() {
    }

    /**
     * Returns 0 when no drawable has that name.
     */
    public int getDrawableId(String name) {
        return getResources().getIdentifier(name, "drawable", getPackageName());
    }
}
