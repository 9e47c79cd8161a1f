package org.cocos2dx.lib.lua;

import android.opengl.EGL14;

import com.yy.webgame.runtime.none.EglConfigChooser;

/**
 * Config chooser for the attributes of Cocos2dxGLSurfaceView.getGLContextAttrs: {red, green,
 * blue, alpha, depth, stencil, samples}. Samples above 0 ask for a multisampled config.
 */
public class Cocos2dxEGLConfigChooser extends EglConfigChooser {

    public Cocos2dxEGLConfigChooser(int[] attrs) {
        super(attrs);
    }

    @Override
    protected int[] getConfigSpec() {
        int[] spec = super.getConfigSpec();
        if (configBits[6] <= 0) {
            return spec;
        }
        // The sample attributes go in front of the closing EGL_NONE.
        int[] multisampled = new int[spec.length + 4];
        System.arraycopy(spec, 0, multisampled, 0, spec.length - 1);
        multisampled[spec.length - 1] = EGL14.EGL_SAMPLE_BUFFERS;
        multisampled[spec.length] = 1;
        multisampled[spec.length + 1] = EGL14.EGL_SAMPLES;
        multisampled[spec.length + 2] = configBits[6];
        multisampled[spec.length + 3] = EGL14.EGL_NONE;
        return multisampled;
    }
}
