/*
 * Holds one OpenGL ES 1.x texture cut from a bitmap that all instances share. LoadBitmap decodes a
 * resource into the static bitmap. CropBitmap then copies a rectangle of it, uploads the copy to a
 * new GL texture and builds this instance's texture-coordinate buffer once. Drawing calls prepare,
 * which binds the texture and coordinate array, then draw for each placement.
 */
package com.bravodor.mypianophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
	public int width_source;
	public int height_source;

	/**
	 * Built on the first crop and reused for the rest; it maps the full texture to the quad's four
	 * corners.
	 */
	private FloatBuffer   temp_texture_buffer = null;

	/**
	 * -1 means no GL texture; isLoaded tests for a value of zero or above.
	 */
	protected int  texture_id = -1;
	/**
	 * Shared by every instance, so LoadBitmap must run before CropBitmap, and a later LoadBitmap
	 * replaces the source for all crops after it.
	 */
	private static Bitmap bmp;

	public float x;
	public float y;

	public float width;
	public float height;

	Texture() {

	}

	/**
	 * Needs a current GL context; the name comes back through a one-element array.
	 */
	private static final int newTextureID()
	{
		int[] temp = new int[1];
		GLES10.glGenTextures(1, temp, 0);
		return temp[0];
	}

	public final void SetRect(float _x, float _y, float _w, float _h) {
		x = _x;
		y = _y;
		width = _w;
		height = _h;
	}

	/**
	 * Changes only the size; x and y keep their values.
	 */
	public final void SetRect(float _w, float _h) {
		width = _w;
		height = _h;
	}


	public final static void LoadBitmap(int resID, Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Turning off density scaling keeps the resource at its pixel size, so crop coordinates
		// match the source image.
		opt.inScaled = false;
		bmp = BitmapFactory.decodeResource(context.getResources(), resID, opt);
	}

	/**
	 * Must run on a thread with a current GL context. The cropped copy is uploaded, then recycled,
	 * so only the GL texture remains. A crop of the whole bitmap is the shared bitmap itself, and
	 * is kept.
	 */
	public final void CropBitmap(int x0, int y0, int w, int h) {
		// createBitmap throws if the rectangle reaches past the shared bitmap, so width_source and
		// height_source equal w and h.
		Bitmap rBitmap = Bitmap.createBitmap(bmp, x0, y0, w, h);
		width_source = rBitmap.getWidth();
		height_source = rBitmap.getHeight();

		GLES10.glBindTexture(GL10.GL_TEXTURE_2D, texture_id = newTextureID());
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, rBitmap, 0);
		GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

		if (rBitmap != bmp)
			rBitmap.recycle();

		if (temp_texture_buffer == null)
			buildTextureMapping();
	}

	private void buildTextureMapping()
	{
		float[] temp = new float[8];
		ByteBuffer byteBuf;

		// The top-left, top-right, bottom-left, bottom-right order matches the four-vertex
		// triangle strip in draw.
		temp[0] = 0.0f;    // Texture coordinate 0 top left - X,Y
		temp[1] = 0.0f;

		temp[2] = 1.0f;    // Texture coordinate 1 top right
		temp[3] = 0.0f;

		temp[4] = 0.0f;    // Texture coordinate 2 bottom left
		temp[5] = 1.0f;

		temp[6] = 1.0f;    // Texture coordinate 3 bottom right
		temp[7] = 1.0f;

		// 8 floats at 4 bytes each make 32 bytes; GL needs a direct buffer in native byte order.
		byteBuf = ByteBuffer.allocateDirect(temp.length * 4);
		byteBuf.order(ByteOrder.nativeOrder());    // use native code endianness
		temp_texture_buffer = byteBuf.asFloatBuffer();
		temp_texture_buffer.put(temp);
		temp_texture_buffer.position(0);
	}

	public final void destroy()
	{
		GLES10.glDeleteTextures(1, new int[]{texture_id}, 0);
		texture_id = -1;
	}

	public final boolean isLoaded()
	{
		return (texture_id >= 0);
	}

	/**
	 * wrap sets the mode for both axes, e.g. GL_REPEAT or GL_CLAMP_TO_EDGE; call this before draw,
	 * which relies on the bound texture and coordinate pointer.
	 */
	public final void prepare(GL10 _gl, int wrap)
	{
		_gl.glEnable(GL10.GL_TEXTURE_2D);

		_gl.glBindTexture(GL10.GL_TEXTURE_2D, texture_id);
		_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, wrap);
		_gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, wrap);

		_gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		_gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, temp_texture_buffer);
	}

	public final void draw(GL10 _gl, float _x, float _y, float _w, float _h, float angle) {
		_gl.glPushMatrix();
		// Translates to the center, rotates by angle degrees about z, then scales, so rotation
		// turns about the rectangle's center: x=10, y=20, w=100, h=50 gives center (60,45).
		_gl.glTranslatef(_x + _w / 2, _y + _h / 2, 0.0f);
		_gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
		_gl.glScalef(_w, _h, 0.0f);
		_gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		_gl.glPopMatrix();
	}

}
