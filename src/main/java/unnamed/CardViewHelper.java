/*
 * Builds and maintains the background and foreground drawables of a MaterialCardView. The
 * constructor reads the card's corner radius into a shape model. setShapeAppearanceModel pushes
 * that one model to the background, the plain foreground shape and, once it exists, the ripple
 * mask, so they share one outline. updateForeground picks either the plain shape or a layered
 * ripple-plus-checked-icon drawable, depending on whether the card, or the ancestor whose state it
 * duplicates, is clickable. wrapWithInsets shrinks each drawable by the compat-padding shadow
 * space, updateLayerInsets places the icon layer after measuring, and animateCheckedIcon fades the
 * icon through checkedIconProgress.
 */
package unnamed;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import idm.internet.download.manager.sdk.demo.R;

public final class CardViewHelper {

    public final MaterialCardView cardView;
    /**
     * Padding requested for the content; updateContentPadding adds the corner-overlap amount to
     * each side before handing it to the card.
     */
    public final Rect contentPadding = new Rect();

    /**
     * When true, updateBackground leaves the card's background alone and only resets the
     * foreground.
     */
    public boolean backgroundOverridden = false;

    /**
     * Its resolved corner sizes feed getMaxEdgeSize, and its isRoundRect result decides corner
     * padding and shadow bitmap drawing.
     */
    public final MaterialShapeDrawable cardBackground;

    /**
     * Either foregroundShape or the checked layer; updateForeground compares it by identity to
     * skip swaps that change nothing.
     */
    public Drawable foregroundDrawable;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public ColorStateList checkedIconTint;
    public Drawable checkedIcon;
    /**
     * Last model passed to setShapeAppearanceModel; its corner treatments decide the edge sizes in
     * getMaxEdgeSize.
     */
    public ShapeAppearanceModel shapeAppearanceModel;

    /**
     * Built lazily by createForegroundLayer, using rippleColor as it is at that moment and
     * rippleBackground as the mask.
     */
    public RippleDrawable rippleDrawable;
    /**
     * Built lazily with the ripple at index 0, foregroundShape at 1 and the checked icon at 2.
     */
    public LayerDrawable checkedLayer;
    public MaterialShapeDrawable rippleBackground;
    /**
     * Used as the foreground of non-clickable cards and as the middle layer of checkedLayer.
     */
    public final MaterialShapeDrawable foregroundShape;
    public int strokeWidth;

    public boolean checkable;
    /**
     * The interpolator and both durations are resolved from the theme once; checking uses
     * durationShort2 and unchecking uses durationShort1.
     */
    public final TimeInterpolator motionInterpolator;
    public final int durationShort1;
    public final int durationShort2;
    /**
     * The running fade, if any; each animated call cancels it and replaces it.
     */
    public ValueAnimator checkAnimator;

    /**
     * Placement of the checked icon in updateLayerInsets: the gravity bits pick the corner,
     * insetStart is the margin from that corner and iconSize is used as both the icon's width and
     * its height.
     */
    public int gravity;
    public int insetStart;
    public int iconSize;
    /**
     * Icon visibility from 0 to 1, kept in step with the icon's alpha; a new fade starts from this
     * value, so reversing in the middle of a fade continues from where it stopped.
     */
    public float checkedIconProgress = 0f;

    /**
     * About 0.7071; 1 minus this value, times a radius, gives how far a rounded corner's arc sits
     * from the bounding corner at 45 degrees.
     */
    public static final double COS_45_DEGREES = Math.cos(Math.toRadians(45));

    /**
     * Stands in for the checked-icon layer when no icon is set: an empty ColorDrawable up to API
     * 28 and null above it.
     */
    public static final ColorDrawable EMPTY_DRAWABLE =
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? new ColorDrawable() : null;

    public CardViewHelper(MaterialCardView card, AttributeSet attrs, int defStyle) {
        cardView = card;

        // The background reads its shape appearance from the card's attributes and falls back to
        // the given default style resource.
        cardBackground =
                new MaterialShapeDrawable(
                        card.getContext(), attrs, defStyle, R.style.Widget_MaterialComponents_CardView);
        cardBackground.initializeElevationOverlay(card.getContext());
        cardBackground.setShadowColor(Color.DKGRAY);
        ShapeAppearanceModel.Builder cardShapeAppearanceModel = cardBackground.getShapeAppearanceModel().toBuilder();

        TypedArray a =
                card.getContext()
                        .obtainStyledAttributes(attrs, R.styleable.CardView, defStyle, R.style.CardView);
        // When the attribute at index 3 is set, it is applied as one absolute size to all four
        // corners and replaces the sizes that came from the style.
        if (a.hasValue(3)) {
            float cornerRadius = a.getDimension(3, 0);
            cardShapeAppearanceModel.setTopLeftCornerSize(new AbsoluteCornerSize(cornerRadius));
            cardShapeAppearanceModel.setTopRightCornerSize(new AbsoluteCornerSize(cornerRadius));
            cardShapeAppearanceModel.setBottomRightCornerSize(new AbsoluteCornerSize(cornerRadius));
            cardShapeAppearanceModel.setBottomLeftCornerSize(new AbsoluteCornerSize(cornerRadius));
        }

        // Must be assigned before setShapeAppearanceModel below so it receives the same model.
        foregroundShape = new MaterialShapeDrawable();

        setShapeAppearanceModel(cardShapeAppearanceModel.build());

        // When the theme attributes are absent, these fall back to a linear interpolator and 300
        // ms.
        motionInterpolator =
                MotionUtils.resolveThemeInterpolator(
                        cardView.getContext(), R.attr.motionEasingLinearInterpolator, AnimationUtils.LINEAR_INTERPOLATOR);
        durationShort2 =
                MotionUtils.resolveThemeDuration(card.getContext(), R.attr.motionDurationShort2, 300);
        durationShort1 =
                MotionUtils.resolveThemeDuration(card.getContext(), R.attr.motionDurationShort1, 300);

        // Recycled only after every read from the array.
        a.recycle();
    }

    /**
     * Returns how far a corner's shape reaches into the card along each edge at its midpoint. A
     * rounded corner uses the arc's 45-degree point, so radius 16 gives (1 - 0.7071) * 16 ≈ 4.69.
     * A cut corner gives half its size, so 16 gives 8. Any other treatment gives 0.
     */
    public static float getShapeEdgeSize(CornerTreatment cornerTreatment, float cornerSize) {
        if (cornerTreatment instanceof RoundedCornerTreatment) {
            return (float) ((1 - COS_45_DEGREES) * cornerSize);
        } else if (cornerTreatment instanceof CutCornerTreatment) {
            return cornerSize / 2;
        }
        return 0;
    }

    /**
     * Largest of the four edge sizes, pairing each corner's treatment from shapeAppearanceModel
     * with the background's resolved size; resolved sizes can depend on the background's bounds.
     */
    public float getMaxEdgeSize() {
        return Math.max(
                Math.max(
                        getShapeEdgeSize(
                                shapeAppearanceModel.getTopLeftCorner(),
                                cardBackground.getTopLeftCornerResolvedSize()),
                        getShapeEdgeSize(
                                shapeAppearanceModel.getTopRightCorner(),
                                cardBackground.getTopRightCornerResolvedSize())),
                Math.max(
                        getShapeEdgeSize(
                                shapeAppearanceModel.getBottomRightCorner(),
                                cardBackground.getBottomRightCornerResolvedSize()),
                        getShapeEdgeSize(
                                shapeAppearanceModel.getBottomLeftCorner(),
                                cardBackground.getBottomLeftCornerResolvedSize())));
    }

    /**
     * Builds the ripple and the layer only on the first call and returns the same LayerDrawable
     * afterwards, so updateForeground's identity check sees no change on repeat calls.
     */
    public LayerDrawable createForegroundLayer() {
        if (rippleDrawable == null) {
            rippleBackground = new MaterialShapeDrawable(shapeAppearanceModel);
            rippleDrawable = new RippleDrawable(rippleColor, null, rippleBackground);
        }

        if (checkedLayer == null) {
            checkedLayer =
                    new LayerDrawable(
                            new Drawable[] {rippleDrawable, foregroundShape, checkedIcon});
            // The id on index 2 lets setCheckedIcon replace the icon layer's drawable later.
            checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        }

        return checkedLayer;
    }

    /**
     * With compat padding on, insets each side by the corner padding plus the shadow space,
     * rounded up: 1.5 times the max elevation vertically and 1 times it horizontally. For example,
     * elevation 4 with edge size 0 gives 6 top and bottom and 4 left and right. With compat
     * padding off, every inset is 0.
     */
    public InsetDrawable wrapWithInsets(Drawable drawable) {
        int horizontalInset = 0;
        int verticalInset = 0;

        if (cardView.getUseCompatPadding()) {
            float verticalOffset = shouldAddCornerPadding() ? getMaxEdgeSize() : 0;
            verticalInset =
                    (int)
                            Math.ceil(
                                    (verticalOffset + cardView.getMaxCardElevation() * 1.5f));
            horizontalInset =
                    (int)
                            Math.ceil(
                                    verticalOffset + cardView.getMaxCardElevation());
        }

        return new InsetDrawable(drawable, horizontalInset, verticalInset, horizontalInset, verticalInset);
    }

    /**
     * Both arguments are used as plain pixel sizes. The compat insets here are twice the per-side
     * amounts from wrapWithInsets, covering both edges of each axis. Example: width 300,
     * insetStart 16, iconSize 24, no compat padding and gravity END give a left inset of 300 - 16
     * - 24 = 260 and a right inset of 16.
     */
    public void updateLayerInsets(int widthMeasureSpec, int heightMeasureSpec) {
        if (checkedLayer != null) {
            int horizontalInset = 0;
            int verticalInset = 0;

            if (cardView.getUseCompatPadding()) {
                float edgeSize = shouldAddCornerPadding() ? getMaxEdgeSize() : 0;

                verticalInset = (int)
                        Math.ceil(
                                (edgeSize + cardView.getMaxCardElevation() * 1.5f) * 2);
                horizontalInset = (int)
                        Math.ceil(
                                (edgeSize + cardView.getMaxCardElevation()) * 2);
            }

            // Places the checked icon layer in the corner given by the gravity.
            int leftInset = (this.gravity & Gravity.END) == Gravity.END
                    ? widthMeasureSpec - this.insetStart - this.iconSize - horizontalInset
                    : this.insetStart;

            // Same scheme vertically; without BOTTOM the icon sits insetStart below the top.
            int topInset = (this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM
                    ? heightMeasureSpec - this.insetStart - this.iconSize - verticalInset
                    : this.insetStart;

            int rightInset = (this.gravity & Gravity.END) == Gravity.END
                    ? this.insetStart
                    : widthMeasureSpec - this.insetStart - this.iconSize - horizontalInset;

            int bottomInset = (this.gravity & Gravity.BOTTOM) == Gravity.BOTTOM
                    ? this.insetStart
                    : heightMeasureSpec - this.insetStart - this.iconSize - verticalInset;

            // Left and right are swapped in right-to-left layouts, so END lands on the visual
            // left.
            if (cardView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                checkedLayer.setLayerInset(2, rightInset, topInset, leftInset, bottomInset);
            } else {
                checkedLayer.setLayerInset(2, leftInset, topInset, rightInset, bottomInset);
            }
        }
    }

    /**
     * Does nothing without an icon, and jumps straight to the end state when not animating.
     * Otherwise the duration is scaled by the distance still to travel: checking from progress
     * 0.25 with durationShort2 of 300 runs 300 * 0.75 = 225 ms.
     */
    public void animateCheckedIcon(boolean checked, boolean animate) {
        Drawable checkedIcon = this.checkedIcon;
        if (checkedIcon == null) {
            return;
        } else if (!animate) {
            this.checkedIcon.setAlpha(checked ? 255 : 0);
            this.checkedIconProgress = checked ? 1f : 0f;
            return;
        }
        float finalAnimatedValue = checked ? 1f : 0f;
        float currentAnimatedValue = checked ? 1f - checkedIconProgress : checkedIconProgress;
        // Cancelling first stops two animators from writing the progress at once.
        if (checkAnimator != null) {
            checkAnimator.cancel();
            checkAnimator = null;
        }
        checkAnimator = ValueAnimator.ofFloat(checkedIconProgress, finalAnimatedValue);
        checkAnimator.addUpdateListener(
                animation -> {
                    checkedIconProgress = (float) animation.getAnimatedValue();
                    this.checkedIcon.setAlpha((int) (255 * checkedIconProgress));
                });
        checkAnimator.setInterpolator(motionInterpolator);
        checkAnimator.setDuration((long) ((checked ? durationShort2 : durationShort1) * currentAnimatedValue));
        checkAnimator.start();
    }

    /**
     * Wrapping and mutating keeps the tint from reaching other users of the same drawable. The
     * icon's alpha then snaps to the card's current checked state. A null icon stores
     * EMPTY_DRAWABLE instead. If the layer has not been built yet, createForegroundLayer picks up
     * this.checkedIcon when it first runs.
     */
    public void setCheckedIcon(Drawable checkedIcon) {
        if(checkedIcon != null){
            this.checkedIcon = DrawableCompat.wrap(checkedIcon).mutate();
            this.checkedIcon.setTintList(checkedIconTint);
            animateCheckedIcon(cardView.isChecked(), false);
        } else {
            this.checkedIcon = EMPTY_DRAWABLE;
        }

        LayerDrawable checkedLayer = this.checkedLayer;
        if (checkedLayer != null) {
            checkedLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon);
        }
    }

    /**
     * Gives the background, the foreground shape and the ripple mask one outline, and turns on
     * shadow bitmap drawing only for shapes that are not round rects.
     */
    public void setShapeAppearanceModel(ShapeAppearanceModel shapeAppearanceModel) {
        this.shapeAppearanceModel = shapeAppearanceModel;
        cardBackground.setShapeAppearanceModel(shapeAppearanceModel);
        cardBackground.setShadowBitmapDrawingEnable(!cardBackground.isRoundRect());

        if (foregroundShape != null) {
            foregroundShape.setShapeAppearanceModel(shapeAppearanceModel);
        }
        // Stays null until createForegroundLayer first runs.
        if (rippleBackground != null) {
            rippleBackground.setShapeAppearanceModel(shapeAppearanceModel);
        }
    }

    /**
     * Corner padding applies only when corner overlap is prevented, compat padding is on and the
     * background is a round rect.
     */
    public boolean shouldAddCornerPadding() {
        return cardView.getPreventCornerOverlap() && cardBackground.isRoundRect() && cardView.getUseCompatPadding();
    }

    /**
     * The card counts as clickable if it is clickable itself. Otherwise, while the card duplicates
     * its parent's state, the search climbs to the first view that does not, or to the last view
     * parent. Only that final view's clickable flag is checked, not the flags of the views passed
     * on the way.
     */
    public boolean isClickableCard() {
        View view = cardView;
        if (view.isClickable()) {
            return true;
        }
        while (view.isDuplicateParentStateEnabled() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view.isClickable();
    }

    /**
     * Acts only when the chosen drawable changes.
     */
    public void updateForeground() {
        Drawable previousDrawable = foregroundDrawable;
        foregroundDrawable = isClickableCard() ? createForegroundLayer() : foregroundShape;
        if (previousDrawable != foregroundDrawable) {
            // On API 23 and above, an existing InsetDrawable foreground keeps its insets and only
            // its inner drawable is replaced; otherwise a newly inset wrapper is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && cardView.getForeground() instanceof InsetDrawable) {
                ((InsetDrawable) cardView.getForeground()).setDrawable(foregroundDrawable);
            } else{
                cardView.setForeground(wrapWithInsets(foregroundDrawable));
            }
        }
    }

    /**
     * The edge size applies when overlap prevention is on and the background is not a round rect,
     * or when shouldAddCornerPadding holds. With overlap prevention and compat padding both on,
     * the round-corner amount for the card's radius is subtracted. For example, a round rect of
     * radius 16 with both flags on gives 4.69 - 4.69 = 0.
     */
    public void updateContentPadding() {
        float sizeToEdge = 0f;
        if ((cardView.getPreventCornerOverlap() && !cardBackground.isRoundRect()) || shouldAddCornerPadding()) {
            sizeToEdge = getMaxEdgeSize();
        }

        float minimumCornerPadding = 0f;
        if (cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding()) {
            minimumCornerPadding =
                    (float) ((1 - COS_45_DEGREES) * cardView.getRadius());
        }

        // One amount, truncated toward zero, is added to all four sides.
        int paddingLeftRight = (int) (sizeToEdge - minimumCornerPadding);

        cardView.setContentPadding(
                paddingLeftRight + contentPadding.left,
                paddingLeftRight + contentPadding.top,
                paddingLeftRight + contentPadding.right,
                paddingLeftRight + contentPadding.bottom);
        // The card's shadow padding, which follows the content padding, is the card's private
        // delegate's work and is not repeated here.
    }

    /**
     * Insets are recomputed from the card's current elevation and padding flags on each call.
     */
    public void updateBackground() {
        if (!backgroundOverridden) {
            cardView.setBackground(wrapWithInsets(cardBackground));
        }
        cardView.setForeground(wrapWithInsets(foregroundDrawable));
    }
}
