/*
 * Turns a set of optional animated transform properties (anchor point, position, scale, rotation,
 * skew, skew angle and three opacities) into keyframe animations and composes their current values
 * into one Android Matrix. The constructor builds an animation for each property the model
 * supplies and leaves absent ones null; setValueCallback can later fill a gap with a
 * StaticKeyframe or attach a callback to an existing animation. setProgress pushes one progress
 * value to every non-null animation, after which getMatrix or getMatrixAtProgress reads their
 * values. Both matrix methods reset and return the same shared Matrix instance, so a caller that
 * keeps the result sees it overwritten by the next call.
 */
package animation.keyframe;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.Collections;

import animation.Keyframe;
import animation.ScaleXY;
import animation.ValueCallback;
import animation.layer.KeyframeContentVisitor;
import animation.model.AnimatableProperties;
import animation.property.PropertyKeys;

public class AnimatableTransform {
    /**
     * Each animation field is null when its property is absent; the listener, progress and matrix
     * methods check for null and skip that property.
     */
    private BaseKeyframeAnimation anchorPoint;
    private BaseKeyframeAnimation endOpacity;
    private BaseKeyframeAnimation opacity;
    private BaseKeyframeAnimation position;
    private BaseKeyframeAnimation rotation;
    private KeyframesAnimation skew;
    private KeyframesAnimation skewAngle;
    private BaseKeyframeAnimation scale;
    private BaseKeyframeAnimation startOpacity;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array of nine values in Android Matrix order, refilled three times per getMatrix
     * call to build the skew matrices; it is non-null exactly when skew is non-null.
     */
    private float[] matrixValues;
    /**
     * Work matrices for the skew step, reused between calls so getMatrix allocates nothing;
     * getMatrix describes what each one holds.
     */
    private Matrix skewMatrix1;
    private Matrix skewMatrix2;
    private Matrix skewMatrix3;

    /**
     * Each property the model provides becomes its own animation via createAnimation, and absent
     * ones stay null. Skew and skew angle are cast to KeyframesAnimation because getMatrix reads
     * them through getFloatValue.
     */
    public AnimatableTransform(AnimatableProperties animatableProperties) {
        this.anchorPoint = animatableProperties.getAnchorPoint() == null ? null : animatableProperties.getAnchorPoint().createAnimation();
        this.position = animatableProperties.getPosition() == null ? null : animatableProperties.getPosition().createAnimation();
        this.scale = animatableProperties.getScale() == null ? null : animatableProperties.getScale().createAnimation();
        this.rotation = animatableProperties.getRotation() == null ? null : animatableProperties.getRotation().createAnimation();
        this.skew = animatableProperties.getSkew() == null ? null : (KeyframesAnimation) animatableProperties.getSkew().createAnimation();
        // The skew work matrices and the 9-value scratch array exist only when skew is present at
        // construction or set later by a skew value callback. getMatrix uses them whenever skew is
        // non-null.
        if (this.skew != null) {
            this.skewMatrix1 = new Matrix();
            this.skewMatrix2 = new Matrix();
            this.skewMatrix3 = new Matrix();
            this.matrixValues = new float[9];
        } else {
            this.skewMatrix1 = null;
            this.skewMatrix2 = null;
            this.skewMatrix3 = null;
            this.matrixValues = null;
        }
        this.skewAngle = animatableProperties.getSkewAngle() == null ? null : (KeyframesAnimation) animatableProperties.getSkewAngle().createAnimation();
        if (animatableProperties.getOpacity() != null) {
            this.opacity = animatableProperties.getOpacity().createAnimation();
        }
        if (animatableProperties.getStartOpacity() != null) {
            this.startOpacity = animatableProperties.getStartOpacity().createAnimation();
        } else {
            this.startOpacity = null;
        }
        if (animatableProperties.getEndOpacity() != null) {
            this.endOpacity = animatableProperties.getEndOpacity().createAnimation();
        } else {
            this.endOpacity = null;
        }
    }

    /**
     * getMatrix calls this before each fill because every fill writes only some entries and the
     * rest must be zero; without it the second skew matrix would keep entry 1 from the first.
     */
    private void clearMatrixValues() {
        for (int i = 0; i < 9; i++) {
            this.matrixValues[i] = 0.0f;
        }
    }

    /**
     * Hands all nine animations to the visitor in a fixed order, passing null fields as they are.
     * The fields are read at call time, so an animation created later by setValueCallback reaches
     * the visitor only if this is called again afterwards.
     */
    public void addAnimations(KeyframeContentVisitor keyframeContentVisitor) {
        keyframeContentVisitor.addAnimation(this.opacity);
        keyframeContentVisitor.addAnimation(this.startOpacity);
        keyframeContentVisitor.addAnimation(this.endOpacity);
        keyframeContentVisitor.addAnimation(this.anchorPoint);
        keyframeContentVisitor.addAnimation(this.position);
        keyframeContentVisitor.addAnimation(this.scale);
        keyframeContentVisitor.addAnimation(this.rotation);
        keyframeContentVisitor.addAnimation(this.skew);
        keyframeContentVisitor.addAnimation(this.skewAngle);
    }

    /**
     * Registers the same listener on every non-null animation so a change in any property reaches
     * it; like addAnimations, it covers only animations that exist when it is called.
     */
    public void addListener(BaseKeyframeAnimation.AnimationListener animationListener) {
        BaseKeyframeAnimation baseKeyframeAnimation = this.opacity;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
        baseKeyframeAnimation = this.startOpacity;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
        baseKeyframeAnimation = this.endOpacity;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
        baseKeyframeAnimation = this.anchorPoint;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
        baseKeyframeAnimation = this.position;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
        baseKeyframeAnimation = this.scale;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
        baseKeyframeAnimation = this.rotation;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
        baseKeyframeAnimation = this.skew;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
        baseKeyframeAnimation = this.skewAngle;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.addUpdateListener(animationListener);
        }
    }

    /**
     * Keys are compared by reference with the PropertyKeys constants. For anchor point, position,
     * scale, rotation and the three opacities, a missing animation is replaced by a StaticKeyframe
     * that feeds a default (zero point, default ScaleXY, rotation 0, opacity 100) to the callback,
     * and an existing one receives the callback at the end. Returns false only for an unknown key,
     * or for POSITION_X or POSITION_Y when position is not a SplitDimensionPathKeyframeAnimation.
     */
    public boolean setValueCallback(Object obj, ValueCallback valueCallback) {
        BaseKeyframeAnimation baseKeyframeAnimation;
        if (obj == PropertyKeys.ANCHOR_POINT) {
            baseKeyframeAnimation = this.anchorPoint;
            if (baseKeyframeAnimation == null) {
                this.anchorPoint = new StaticKeyframe(valueCallback, new PointF());
                return true;
            }
        } else if (obj == PropertyKeys.POSITION) {
            baseKeyframeAnimation = this.position;
            if (baseKeyframeAnimation == null) {
                this.position = new StaticKeyframe(valueCallback, new PointF());
                return true;
            }
        } else {
            if (obj == PropertyKeys.POSITION_X) {
                baseKeyframeAnimation = this.position;
                if (baseKeyframeAnimation instanceof SplitDimensionPathKeyframeAnimation) {
                    ((SplitDimensionPathKeyframeAnimation) baseKeyframeAnimation).setXValueCallback(valueCallback);
                    return true;
                }
            }
            if (obj == PropertyKeys.POSITION_Y) {
                baseKeyframeAnimation = this.position;
                if (baseKeyframeAnimation instanceof SplitDimensionPathKeyframeAnimation) {
                    ((SplitDimensionPathKeyframeAnimation) baseKeyframeAnimation).setYValueCallback(valueCallback);
                    return true;
                }
            }
            if (obj == PropertyKeys.SCALE) {
                baseKeyframeAnimation = this.scale;
                if (baseKeyframeAnimation == null) {
                    this.scale = new StaticKeyframe(valueCallback, new ScaleXY());
                    return true;
                }
            } else if (obj == PropertyKeys.ROTATION) {
                baseKeyframeAnimation = this.rotation;
                if (baseKeyframeAnimation == null) {
                    this.rotation = new StaticKeyframe(valueCallback, Float.valueOf(0.0f));
                    return true;
                }
            } else if (obj == PropertyKeys.OPACITY) {
                baseKeyframeAnimation = this.opacity;
                if (baseKeyframeAnimation == null) {
                    this.opacity = new StaticKeyframe(valueCallback, Integer.valueOf(100));
                    return true;
                }
            } else if (obj == PropertyKeys.START_OPACITY) {
                baseKeyframeAnimation = this.startOpacity;
                if (baseKeyframeAnimation == null) {
                    this.startOpacity = new StaticKeyframe(valueCallback, Float.valueOf(100.0f));
                    return true;
                }
            } else if (obj == PropertyKeys.END_OPACITY) {
                baseKeyframeAnimation = this.endOpacity;
                if (baseKeyframeAnimation == null) {
                    this.endOpacity = new StaticKeyframe(valueCallback, Float.valueOf(100.0f));
                    return true;
                }
            } else if (obj == PropertyKeys.SKEW) {
                // Creating skew here also allocates the three work matrices and the scratch array,
                // since getMatrix uses them whenever skew is non-null; the new animation holds a
                // single keyframe of 0 and gets the callback below.
                if (this.skew == null) {
                    this.skew = new KeyframesAnimation(Collections.singletonList(new Keyframe(Float.valueOf(0.0f))));
                    this.skewMatrix1 = new Matrix();
                    this.skewMatrix2 = new Matrix();
                    this.skewMatrix3 = new Matrix();
                    this.matrixValues = new float[9];
                }
                baseKeyframeAnimation = this.skew;
            } else if (obj != PropertyKeys.SKEW_ANGLE) {
                return false;
            } else {
                if (this.skewAngle == null) {
                    this.skewAngle = new KeyframesAnimation(Collections.singletonList(new Keyframe(Float.valueOf(0.0f))));
                }
                baseKeyframeAnimation = this.skewAngle;
            }
        }
        // Reached for an existing animation of an accepted key, or for a skew or skew angle
        // animation just created; the callback is attached to it and the call reports success.
        baseKeyframeAnimation.setValueCallback(valueCallback);
        return true;
    }

    public BaseKeyframeAnimation getEndOpacity() {
        return this.endOpacity;
    }

    /**
     * Builds the matrix by pre-concatenating steps, so a point is mapped in the reverse of the
     * code order: moved by minus the anchor point, scaled, skewed, rotated, then moved by
     * position. For example, with anchor (10, 10), position (50, 50) and nothing else, the point
     * (10, 10) becomes (0, 0) and then (50, 50), so the anchor lands on the position. Translation,
     * rotation and scale steps with an identity value are skipped.
     */
    public Matrix getMatrix() {
        this.matrix.reset();
        BaseKeyframeAnimation baseKeyframeAnimation = this.position;
        PointF pointF;
        float floatValue;
        float floatValue2;
        if (baseKeyframeAnimation != null) {
            pointF = (PointF) baseKeyframeAnimation.getValue();
            if (pointF != null) {
                floatValue = pointF.x;
                if (!(floatValue == 0.0f && pointF.y == 0.0f)) {
                    this.matrix.preTranslate(floatValue, pointF.y);
                }
            }
        }
        baseKeyframeAnimation = this.rotation;
        if (baseKeyframeAnimation != null) {
            // A StaticKeyframe's value is read as a boxed Float; any other rotation animation is
            // read through KeyframesAnimation.getFloatValue, so it must be that type.
            floatValue2 = baseKeyframeAnimation instanceof StaticKeyframe ? ((Float) baseKeyframeAnimation.getValue()).floatValue() : ((KeyframesAnimation) baseKeyframeAnimation).getFloatValue();
            if (floatValue2 != 0.0f) {
                this.matrix.preRotate(floatValue2);
            }
        }
        baseKeyframeAnimation = this.skew;
        if (baseKeyframeAnimation != null) {
            // floatValue holds cos(90° minus the skew angle) and floatValue2 the sine of the same
            // angle; with no skew angle they default to 0 and 1, which is what an angle of 0 gives
            // up to float rounding.
            floatValue = this.skewAngle == null ? 0.0f : (float) Math.cos(Math.toRadians((double) (-this.skewAngle.getFloatValue() + 90.0f)));
            KeyframesAnimation animatableValue = this.skewAngle;
            floatValue2 = animatableValue == null ? 1.0f : (float) Math.sin(Math.toRadians((double) (-animatableValue.getFloatValue() + 90.0f)));
            float floatValue3 = (float) Math.tan(Math.toRadians((double) ((KeyframesAnimation) baseKeyframeAnimation).getFloatValue()));
            clearMatrixValues();
            float[] fArr = this.matrixValues;
            // skewMatrix1 is a rotation with rows (c, s) and (−s, c), where c and s are the cosine
            // and sine above, written in Android's MSCALE_X, MSKEW_X, MTRANS_X, MSKEW_Y, MSCALE_Y
            // order.
            fArr[0] = floatValue;
            fArr[1] = floatValue2;
            fArr[3] = -floatValue2;
            fArr[4] = floatValue;
            fArr[8] = 1.0f;
            this.skewMatrix1.setValues(fArr);
            clearMatrixValues();
            fArr = this.matrixValues;
            // skewMatrix2 is a shear with rows (1, 0) and (tan, 1), adding tan(skew) times x to y.
            fArr[0] = 1.0f;
            fArr[3] = floatValue3;
            fArr[4] = 1.0f;
            fArr[8] = 1.0f;
            this.skewMatrix2.setValues(fArr);
            clearMatrixValues();
            fArr = this.matrixValues;
            // skewMatrix3 is the inverse of skewMatrix1, with rows (c, −s) and (s, c).
            fArr[0] = floatValue;
            fArr[1] = -floatValue2;
            fArr[3] = floatValue2;
            fArr[4] = floatValue;
            fArr[8] = 1.0f;
            this.skewMatrix3.setValues(fArr);
            // The two preConcat calls leave skewMatrix3 equal to skewMatrix3 · skewMatrix2 ·
            // skewMatrix1: rotate, shear, rotate back. Both are rebuilt by setValues on each call,
            // so the in-place products never accumulate. For example, with skew 45 and no skew
            // angle, (1, 0) stays (1, 0), while (0, 1) goes to (1, 0), then (1, 1), then (−1, 1),
            // so x becomes x − y and y is unchanged.
            this.skewMatrix2.preConcat(this.skewMatrix1);
            this.skewMatrix3.preConcat(this.skewMatrix2);
            this.matrix.preConcat(this.skewMatrix3);
        }
        baseKeyframeAnimation = this.scale;
        if (baseKeyframeAnimation != null) {
            ScaleXY scaleXY = (ScaleXY) baseKeyframeAnimation.getValue();
            // A scale of exactly 1 on both axes would leave the matrix unchanged, so it is
            // skipped.
            if (!(scaleXY.getScaleX() == 1.0f && scaleXY.getScaleY() == 1.0f)) {
                this.matrix.preScale(scaleXY.getScaleX(), scaleXY.getScaleY());
            }
        }
        baseKeyframeAnimation = this.anchorPoint;
        if (baseKeyframeAnimation != null) {
            pointF = (PointF) baseKeyframeAnimation.getValue();
            if (pointF != null && (pointF.x != 0.0f || pointF.y != 0.0f)) {
                this.matrix.preTranslate(-pointF.x, -pointF.y);
            }
        }
        return this.matrix;
    }

    /**
     * Builds a partial transform for a fraction f of the current values, ignoring skew: position
     * is scaled by f, each scale factor is raised to the power f, and rotation is multiplied by f
     * around the anchor point, or the origin when there is none. For example, with scale 4 and f =
     * 0.5 the applied scale is 4^0.5 = 2, and f = 0 gives scale 1, no offset and no rotation. The
     * anchor point serves only as the pivot here, not as an offset.
     */
    public Matrix getMatrixAtProgress(float f) {
        float floatValue;
        PointF pointF = this.position == null ? null : (PointF) this.position.getValue();
        ScaleXY scaleXY = this.scale == null ? null : (ScaleXY) this.scale.getValue();
        this.matrix.reset();
        if (pointF != null) {
            this.matrix.preTranslate(pointF.x * f, pointF.y * f);
        }
        if (scaleXY != null) {
            this.matrix.preScale((float) Math.pow((double) scaleXY.getScaleX(), (double) f), (float) Math.pow((double) scaleXY.getScaleY(), (double) f));
        }
        if (this.rotation != null) {
            floatValue = ((Float) this.rotation.getValue()).floatValue();
            BaseKeyframeAnimation baseKeyframeAnimation = this.anchorPoint;
            PointF pointF2 = baseKeyframeAnimation != null ? (PointF) baseKeyframeAnimation.getValue() : null;
            this.matrix.preRotate(floatValue * f, pointF2 == null ? 0.0f : pointF2.x, pointF2 == null ? 0.0f : pointF2.y);
        }
        return this.matrix;
    }

    public BaseKeyframeAnimation getOpacity() {
        return this.opacity;
    }

    public BaseKeyframeAnimation getStartOpacity() {
        return this.startOpacity;
    }

    /**
     * Forwards the same progress to each non-null animation, so that a following getMatrix reads
     * every property at that progress.
     */
    public void setProgress(float f) {
        BaseKeyframeAnimation baseKeyframeAnimation = this.opacity;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
        baseKeyframeAnimation = this.startOpacity;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
        baseKeyframeAnimation = this.endOpacity;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
        baseKeyframeAnimation = this.anchorPoint;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
        baseKeyframeAnimation = this.position;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
        baseKeyframeAnimation = this.scale;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
        baseKeyframeAnimation = this.rotation;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
        baseKeyframeAnimation = this.skew;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
        baseKeyframeAnimation = this.skewAngle;
        if (baseKeyframeAnimation != null) {
            baseKeyframeAnimation.setProgress(f);
        }
    }
}
