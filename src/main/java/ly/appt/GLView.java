/*
 * Hosts an OpenGL ES 1.x surface whose drawing and touch handling are delegated to a Model.
 * initRenderer must be called before the view is shown or touched. It creates the nested Renderer
 * once and installs it; onSizeChanged then copies the view size into the renderer, and onDrawFrame
 * on the GL thread renders the model only once both dimensions are positive. Touches on the UI
 * thread go to the model's action, pan, rotation and scale handlers in that order.
 */
package ly.appt;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ly.appt.blazar.Model;

public class GLView extends GLSurfaceView {

    private static String TAG = "GLView";
    private Context context;
    private Renderer mRenderer;

    public GLView(Context context) {
        super(context);
        this.context = context;
        setEGLContextClientVersion(1);
    }

    public GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setEGLContextClientVersion(1);
    }

    public GLView(Context context, boolean translucent, int depth, int stencil) {
        super(context);
        this.context = context;
        setEGLContextClientVersion(1);

    }

    /**
     * A renderer already created is kept, together with the model it was built with.
     */
    public void initRenderer(Model model) {
        if (mRenderer == null) {
            mRenderer = new Renderer(context, model);
        }
        setRenderer(mRenderer);
    }

    @Override
    protected void onSizeChanged(int width, int height, int ow, int oh) {
        super.onSizeChanged(width, height, ow, oh);

        // Skip in edit mode or while there is no renderer yet
        if (!isInEditMode() && mRenderer != null) {
            mRenderer.setScreenHeight(height);
            mRenderer.setScreenWidth(width);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mRenderer.model.handleAction(context, event, getWidth(), getHeight());
        mRenderer.model.handlePanGesture(event);
        mRenderer.model.handleRotationGesture(event);
        mRenderer.model.handleScaleGesture(event);
        return true;
    }

    static class Renderer implements GLSurfaceView.Renderer {

        private Model model = null;
        private Context context;
        /**
         * volatile because the UI thread writes these in onSizeChanged while the GL thread reads
         * them in onDrawFrame.
         */
        public volatile int screenWidth = 0, screenHeight = 0;

        public Renderer(Context context, Model model) {
            this.model = model;

            this.context = context;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 gl) {

            // Skips drawing until both dimensions of a size have arrived.
            if (screenWidth > 0 && screenHeight > 0) {
                model.render(context, gl, screenWidth, screenHeight);
            }
        }

        public void setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
        }

        public void setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
        }
    }
}
