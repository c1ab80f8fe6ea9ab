package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 type in its methods, so
 * WallpaperManager fails to load on SDK 35 without it (NoClassDefFoundError). Never instantiated.
 */
public final class WallpaperDescription {
}
