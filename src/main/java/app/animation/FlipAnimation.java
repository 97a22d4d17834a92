package app.animation;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 3D旋转动画效果
 */
public class FlipAnimation extends Animation {

    /**
     * Created in initialize(); applyTransformation needs initialize to have run first.
     */
    public Camera camera;
    public float density = 1.0f;
    public final float startDegrees;
    public final float endDegrees;
    public final float centerX;
    public final float centerY;
    public final float depth;
    public final boolean reverse;

    /**
     * @param context 上下文
     * @param start  开始角度
     * @param end 结束角度
     * @param centerX X轴中心点
     * @param centerY Y轴中心点
     * @param depth 深度
     * @param reverse 是否反转
     */
    public FlipAnimation(Context context, float start, float end, float centerX, float centerY, float depth, boolean reverse) {

        this.startDegrees = start;
        this.endDegrees = end;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;

        // Density is read once here and used to scale the perspective term on every frame.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        this.density = displayMetrics.density;
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#applyTransformation(float, android.view.animation.Transformation)
     */
    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {

        // Linear sweep; e.g. start 0, end 90 at interpolatedTime 0.5 gives 45 degrees.
        final float fromDegrees = startDegrees;
        final float degrees = fromDegrees + (endDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // save/restore keeps each frame's translate and rotate from piling onto the next.
        camera.save();

        // Depth grows with time when reverse is set, shrinks with time otherwise
        if (this.reverse) {
            camera.translate(0.0f, 0.0f, this.depth * interpolatedTime);
        } else {
            // With depth 300 at interpolatedTime 0.25 the camera moves to z 225; with reverse set
            // it would be 75.
            camera.translate(0.0f, 0.0f, this.depth * (1.0f - interpolatedTime));
        }
        // center rotateY
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Index 6 is the first perspective entry of the 3x3 matrix.
        final float[] mValues = new float[9];
        matrix.getValues(mValues);
        // Scale the perspective term by the screen density
        mValues[6] = mValues[6] / this.density;

        matrix.setValues(mValues);
        // Shifting the pivot to the origin and back makes the rotation turn about (centerX,
        // centerY) instead of the view's top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    /* (non-Javadoc)
     * @see android.view.animation.Animation#initialize(int, int, int, int)
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }
}
