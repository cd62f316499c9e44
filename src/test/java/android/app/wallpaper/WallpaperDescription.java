package android.app.wallpaper;

/**
 * Test support, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class
 * in its signatures, which the SDK 35 runtime lacks, so WallpaperManager could not load in the tests.
 * Nothing on SDK 35 calls into it.
 */
public final class WallpaperDescription {
}
