package android.app.wallpaper;

/** Test-only: Robolectric's ShadowWallpaperManager names this API 36 class, absent from sdk 35. */
public final class WallpaperDescription {
}
