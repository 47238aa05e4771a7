/*
 * Loads a drawable resource from libContext, optionally under a given theme, trying
 * AppCompatResources first and falling back to ResourcesCompat on the framework resources. The
 * volatile enabled flag is shared by all callers: once AppCompat classes are found missing it
 * stays false, and every later call goes straight to the fallback.
 */
package app.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class ResourceDrawables {
    public static volatile boolean enabled = true;

    public static Drawable loadDrawable(Context context, Context libContext, int resId, Resources.Theme theme) {
        try {
            if (enabled) {
                return AppCompatResources.getDrawable(theme != null ? new ContextThemeWrapper(libContext, theme) : libContext, resId);
            }
        } catch (NoClassDefFoundError ignored) {
            // The flag is cleared and this same call then falls through to the ResourcesCompat
            // path below.
            enabled = false;
        } catch (IllegalStateException e) {
            // An IllegalStateException is retried through ContextCompat.getDrawable only when
            // libContext belongs to another package. Within the app's own package it is rethrown.
            String libPackageName = libContext.getPackageName();
            String appPackageName = context.getPackageName();
            if (!appPackageName.equals(libPackageName)) {
                return ContextCompat.getDrawable(libContext, resId);
            }
            throw e;
        } catch (Resources.NotFoundException e) {
            // Fall back to loading through the framework resources.
        }

        // With no theme given, libContext's own theme is used so themed attributes still resolve.
        if (theme == null) {
            theme = libContext.getTheme();
        }
        Resources resources = libContext.getResources();
        return ResourcesCompat.getDrawable(resources, resId, theme);
    }
}
