/*
 * Placeholder: Robolectric 4.18.1's WallpaperManager shadow names this class, which the SDK 35
 * android-all jar lacks. It lets WallpaperManager run in the tests; the app never uses it.
 */
package android.app.wallpaper;

/**
 * Declares no members; only a loadable class of this name is needed.
 */
public class WallpaperDescription {
}
