package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import compat.CompatResources;
import contexts.ContextUtils;
import rescompat.ResourceUtils;
import themes.ThemedContext;

public final class ResourceDrawables {
    public static volatile boolean enabled = true;

    /**
     * Loads through the compat loader while enabled, falling back to the framework Resources.
     * After a NoClassDefFoundError, enabled stays false, so every later call goes straight to the
     * framework path.
     */
    public static Drawable loadDrawable(Context context, Context libContext, int resId, Resources.Theme theme) {
        try {
            if (enabled) {
                return CompatResources.getDrawable(theme != null ? new ThemedContext(libContext, theme) : libContext, resId);
            }
        } catch (NoClassDefFoundError ignored) {
            enabled = false;
        } catch (IllegalStateException e) {
            // An IllegalStateException is retried through ContextUtils.DrawableAccess only when
            // libContext belongs to another package. Within the app's own package it is rethrown.
            String libPackageName = libContext.getPackageName();
            String appPackageName = context.getPackageName();
            if (!appPackageName.equals(libPackageName)) {
                Object lock = ContextUtils.lock;
                return ContextUtils.DrawableAccess.getDrawable(libContext, resId);
            }
            throw e;
        } catch (Resources.NotFoundException e) {
            // Fall back to loading through the framework resources.
        }

        // With no theme given, the drawable resolves against libContext's own theme.
        if (theme == null) {
            theme = libContext.getTheme();
        }
        Resources resources = libContext.getResources();
        ThreadLocal<TypedValue> typedValue = ResourceUtils.tempTypedValue;
        return resources.getDrawable(resId, theme);
    }
}
