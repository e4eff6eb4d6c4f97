/*
 * Copies each decoded I420 frame from the decoder thread into three direct byte buffers,
 * reallocated only when the frame size changes, and asks the view to render. On the GL thread,
 * onSurfaceCreated must run first to build the shader program and three textures. Each onDrawFrame
 * then re-uploads all three planes and the zoom/pan uniform while holding the same lock, and draws
 * one four-vertex strip. setTransform shares that lock, so a draw sees a whole frame and a whole
 * transform.
 */
package com.zentalix.yuanjian.family.Utils.gl2;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames (Y plane, then U, then V) as three luminance textures, converted to RGB in the
 * fragment shader. updateFrame runs on the decoder thread, drawing on the GL thread; the latest
 * frame is kept under the lock until drawn.
 */
public class MyRenderer implements GLSurfaceView.Renderer {

    /**
     * Scales the quad by uTransform.x and shifts it by uTransform.yz: with scale 2 and offset
     * (0.5, 0), x = -1 lands at -1.5 and x = 1 at 2.5, so part of the picture falls outside the
     * viewport.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "uniform vec3 uTransform;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition * uTransform.x + uTransform.yz, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Subtracts 0.0625 from luminance and stretches it by 1.164, centres both chroma values on
     * zero, then mixes them into RGB; a Y byte of 16 with chroma bytes of 128 comes out near
     * black.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D yTex;\n"
            + "uniform sampler2D uTex;\n"
            + "uniform sampler2D vTex;\n"
            + "void main() {\n"
            + "  float y = 1.164 * (texture2D(yTex, vTexCoord).r - 0.0625);\n"
            + "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.596 * v, y - 0.391 * u - 0.813 * v, y + 2.018 * u, 1.0);\n"
            + "}\n";

    /** x, y then s, t for the four corners of a strip covering the view */
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f};

    private final GLSurfaceView view;
    private final FloatBuffer vertexBuffer;
    private int program;
    /**
     * The index equals the texture unit: 0 holds Y, 1 holds U and 2 holds V.
     */
    private final int[] textures = new int[3];

    /** latest frame, guarded by this */
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private int frameWidth;
    private int frameHeight;
    /**
     * Stays false until a frame passes updateFrame's length check; until then a draw only clears
     * to black.
     */
    private boolean hasFrame;

    private float scale = 1f;
    private float offsetX;
    private float offsetY;

    MyRenderer(GLSurfaceView view) {
        this.view = view;
        // Four bytes per float, in native byte order so GL reads the floats as written.
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);
    }

    /**
     * Takes one decoded frame; len must cover width*height*3/2 bytes.
     */
    public void updateFrame(byte[] data, int width, int height, int len) {
        // For 640x480, ySize is 307200, each chroma plane is 76800 and the frame needs 460800
        // bytes; shorter input is dropped without a render.
        int ySize = width * height;
        if (len < ySize * 3 / 2) {
            return;
        }
        synchronized (this) {
            if (width != frameWidth || height != frameHeight || yBuffer == null) {
                yBuffer = ByteBuffer.allocateDirect(ySize);
                uBuffer = ByteBuffer.allocateDirect(ySize / 4);
                vBuffer = ByteBuffer.allocateDirect(ySize / 4);
                frameWidth = width;
                frameHeight = height;
            }
            yBuffer.clear();
            yBuffer.put(data, 0, ySize).position(0);
            uBuffer.clear();
            // U follows Y and V follows U: for 640x480, U starts at byte 307200 and V at byte
            // 384000.
            uBuffer.put(data, ySize, ySize / 4).position(0);
            vBuffer.clear();
            vBuffer.put(data, ySize + ySize / 4, ySize / 4).position(0);
            hasFrame = true;
        }
        // Called outside the lock so the GL thread can take it to draw.
        view.requestRender();
    }

    void setTransform(float scale, float offsetX, float offsetY) {
        synchronized (this) {
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // OpenGL ES 2.0 allows textures whose sides are not powers of two only with non-mipmap
            // filtering and clamp-to-edge wrapping.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // plane rows are packed bytes, whatever their width
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The picture is stretched to the view's aspect; nothing here keeps the frame's ratio.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Holding the lock through the uploads stops updateFrame from overwriting a plane
        // mid-upload; the decoder thread waits until the draw has read all three.
        synchronized (this) {
            if (!hasFrame) {
                return;
            }
            GLES20.glUseProgram(program);
            upload(0, "yTex", yBuffer, frameWidth, frameHeight);
            // Chroma planes are half size each way: 320x240 for a 640x480 frame.
            upload(1, "uTex", uBuffer, frameWidth / 2, frameHeight / 2);
            upload(2, "vTex", vBuffer, frameWidth / 2, frameHeight / 2);
            // glUniform applies to the current program, so this must follow glUseProgram.
            GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uTransform"), scale, offsetX, offsetY);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertexBuffer.position(0);
        // A stride of 16 bytes spans x, y, s and t; moving to position 2 skips x and y so texture
        // coordinates start at s, and t = 1 at the bottom edge puts the plane's first row at the
        // top.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        vertexBuffer.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void upload(int unit, String name, ByteBuffer plane, int width, int height) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[unit]);
        // GL_LUMINANCE copies each byte into r, g and b, so the shader's .r is the sample.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, name), unit);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
