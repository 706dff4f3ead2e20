/*
 * Tints surface colours according to their elevation. The constructor resolves the theme's overlay
 * attributes and the display density. calculateOverlayAlpha turns a pixel elevation into an
 * overlay strength, and blendOverlay layers the overlay and accent colours onto a colour.
 * applyOverlay only does this when overlays are enabled and the colour is the theme surface.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * A util class dedicated to calculating elevation overlays.
 *
 * ElevationOverlayProvider需要三个输入来计算Surface的Overlay:
 * 1.当前Surface下的Color，这个输入在调用方法时传入
 * 2.当前Surface的Elevation
 * 3.显示器的density
 */
public class ElevationOverlayProvider {
    // 叠加accent颜色时使用的透明度
    private static final int OVERLAY_ALPHA = Math.round(255f * 0.02f);

    // 这个值表示是否启用ElevationOverlay，默认是false
    private final boolean enabled;
    // 这个值表示Overlay对应的颜色值
    private final int overlayColor;
    // 这个值表示叠加在Overlay之上的accent颜色，为0时不叠加
    private final int accentColor;
    // 这个值表示Surface的颜色值，用于判等
    private final int surfaceColor;

    /**
     * Pixels per dp; it converts the pixel elevation into dp before the alpha formula is applied.
     */
    private final float displayDensity;

    public ElevationOverlayProvider(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
                MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
                MaterialColors.getColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    private boolean isSurfaceColor(int color) {
        // 忽略透明度后与Surface颜色比较
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * A zero or negative density or elevation gives 0. Example: elevation 8 at density 2 is 4 dp;
     * log1p(4) ≈ 1.609, so (4.5 × 1.609 + 2) / 100 ≈ 0.092. The result is capped at 1.
     */
    public float calculateOverlayAlpha(float elevation) {
        if (displayDensity <= 0 || elevation <= 0) {
            return 0f;
        }

        // 透明度随dp高度按对数增长，最大为1
        float dpTranslationZ = elevation / displayDensity;
        return Math.min(((4.5f * (float) Math.log1p(dpTranslationZ)) + 2f) / 100f, 1f);
    }

    public int blendOverlay(int color, float elevation) {
        float alpha = calculateOverlayAlpha(elevation);
        int alphaSurface = Color.alpha(color);
        // The colour is made fully opaque before layering, and its original alpha is put back at
        // the end, so the overlay never changes transparency.
        color = ColorUtils.setAlphaComponent(color, 255);
        int colorSurface = MaterialColors.layer(color, overlayColor, alpha);

        if (alpha > 0 && accentColor != Color.TRANSPARENT) {
            colorSurface = MaterialColors.layer(
                            colorSurface, ColorUtils.setAlphaComponent(accentColor, OVERLAY_ALPHA));
        }
        return ColorUtils.setAlphaComponent(colorSurface, alphaSurface);
    }

    public int applyOverlay(int color, float elevation) {
        // A disabled provider, or a colour other than the surface colour (compared with alpha
        // ignored), is returned unchanged.
        if (enabled && isSurfaceColor(color)) {
            return blendOverlay(color, elevation);
        }
        return color;
    }

    public int applyOverlayToSurface(float elevation) {
        return applyOverlay(surfaceColor, elevation);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ElevationOverlayProvider(boolean enabled, int overlayColor, int accentColor, int surfaceColor, float displayDensity) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.displayDensity = displayDensity;
    }
}
