package com.bravodor.mypianophone;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// Game stage view: screen-size fields, drawing helpers, native audio and song calls,
// and the GL renderer that sets up the viewport and scale factors.
public class MainStage extends GLSurfaceView {
	/**
	 * These stay 0 until the first onSurfaceChanged, which sets them on the GL thread.
	 */
	int screenWidth;
	int screenHeight;

	float screenScaleWidth;
	float screenScaleHeight;

	int screenHeightForDrum;
	int screenHeightForDrumH;
	float screenScaleHeightForDrum;

	float screenScaleHeightx109;

	float screenScaleHeightx12;

	float screenScaleHeightx240;

	float screenScaleHeightx247;

	float screenScaleHeightx267;

	float screenScaleHeightx274;

	float screenScaleHeightx290;

	float screenScaleHeightx310;

	float screenScaleHeightx319;

	float screenScaleHeightx344;

	float screenScaleHeightx386;

	float screenScaleHeightx401;

	float screenScaleHeightx411;

	float screenScaleHeightx415;

	float screenScaleHeightx494;

	float screenScaleHeightx62;

	float screenScaleHeightx625;

	float screenScaleHeightx66;

	float screenScaleHeightx44;
	float screenWidth_2;

	public native void loadSong(AssetManager assetManager, String FileName);
	public native void startAudio();
	public native void stopAudio();
	public native void stopPlayAudio(int index);
	public native int getSongLength(int index);
	public native int getSongData(int index, int photoIndex);
	public native int getSongStar(int index);
	public native void loadAsset(AssetManager assetManager, String FileName, int Resource);
	public native void playAudio(int index, int resource);
	public native int getOnAudioReadyCount();

	void DestroyCropBitmap() {
	}

	/**
	 * The rectangle is half-open, so a point on the right or bottom edge is outside. A zero width
	 * or height never matches.
	 */
	boolean PointIn(float x_point, float y_point, float x, float y, float width,
			float height) {
		if ((y_point >= y) && (y_point < (y + height)) && (x_point >= x)
				&& (x_point < (x + width))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This returns 0 when in is at most number, otherwise in minus number.
	 */
	int ScrollLeft(int in, int number) {
		if (in > number) {
			in -= number;
		} else {
			in = 0;
		}
		return in;
	}

	private final class MyRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			// This blend expects premultiplied-alpha textures; straight-alpha images would come
			// out too bright at soft edges.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// With no depth test, draw order alone decides what is on top.
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// This runs each time a GL context is created, which also happens after the context is
			// lost.
			InitCropBitmap();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glClearColor(0, 0, 0, 1);

			screenWidth = width;
			screenHeight = height;

			// Layout is designed for 1280x720; a 1920-wide surface gives 1.5.
			screenScaleWidth = screenWidth / 1280f;
			screenScaleHeight = screenHeight / 720f;
			gl.glViewport(0, 0, screenWidth, screenHeight);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Top is 0 and bottom is screenHeight, so y grows downward like touch coordinates and
			// drawing is in screen pixels.
			gl.glOrthof(0, screenWidth, screenHeight, 0, -1.0f, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			// The drum area is limited to a 16:9 height and centred vertically
			if (screenHeight > screenWidth * 9 / 16) {
				// Integer math caps the drum area at 16:9. A 1280x800 surface gives 1280*9/16 =
				// 720, leaving 40 pixels above and below.
				screenHeightForDrum = screenWidth * 9 / 16;
			} else {
				screenHeightForDrum = screenHeight;
			}

			screenHeightForDrumH = (screenHeight - screenHeightForDrum) / 2;
			screenScaleHeightForDrum = screenHeightForDrum / 720f;

			// These fields hold 720-high design offsets scaled to the drum height. A 1080-high
			// drum area makes 109 become 163.5. They are recomputed on every surface change.
			screenScaleHeightx109 = screenScaleHeightForDrum * 109;

			screenScaleHeightx12 = screenScaleHeightForDrum * 12;

			screenScaleHeightx240 = screenScaleHeightForDrum * 240;

			screenScaleHeightx247 = screenScaleHeightForDrum * 247;

			screenScaleHeightx267 = screenScaleHeightForDrum * 267;

			screenScaleHeightx274 = screenScaleHeightForDrum * 274;

			screenScaleHeightx290 = screenScaleHeightForDrum * 290;

			screenScaleHeightx310 = screenScaleHeightForDrum * 310;

			screenScaleHeightx319 = screenScaleHeightForDrum * 319;

			screenScaleHeightx344 = screenScaleHeightForDrum * 344;

			screenScaleHeightx386 = screenScaleHeightForDrum * 386;

			screenScaleHeightx401 = screenScaleHeightForDrum * 401;

			screenScaleHeightx411 = screenScaleHeightForDrum * 411;

			screenScaleHeightx415 = screenScaleHeightForDrum * 415;

			screenScaleHeightx494 = screenScaleHeightForDrum * 494;

			screenScaleHeightx62 = screenScaleHeightForDrum * 62;

			screenScaleHeightx625 = screenScaleHeightForDrum * 625;

			screenScaleHeightx66 = screenScaleHeightForDrum * 66;

			screenScaleHeightx44 = screenScaleHeightForDrum * 44;

			// Integer division happens before the float store, so an odd width drops the half
			// pixel: 1081 gives 540.0.
			screenWidth_2 = screenWidth / 2;

		}

	}

}
