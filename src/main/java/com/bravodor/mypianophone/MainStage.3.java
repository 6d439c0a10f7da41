package com.bravodor.mypianophone;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
	String package_name = "com.bravodor.mypianophone";
	Context context;
    ////////////////////////////////////////////////////////////////////////////////////////////////
	// Util
	Random rand = new Random();
	
	void SaveValueString(String key, String value) {
		SharedPreferences sharedPref = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putString(key, value);
	    // commit writes synchronously and blocks until the value is stored.
	    editor.commit();
	}
	
	String LoadValueString(String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
		// Returns "" when the key was never saved.
		return sharedPref.getString(key, "");
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////
	// Keep vibrating
	int instrument_60 = 0;
	int op_keep_vibrating = 0;
	int op_transpose = 0;
	int[] song_key_status = new int[69];
	boolean song_is_playing = false;
	int song_select = 0;
	boolean song_hand = false;
	
	void ResetSongKeyStatus() {
		Arrays.fill(song_key_status, 0);
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////
	// Song keyboard input search song
	boolean is_recording = false;
	int recording_song_select = 0;
	int song_page_abc = 0;

	String[] song_name_abc;
	String[] song_name_abc_en;
	String[] song_name_search;
	int song_name_search_length = 0;

	boolean refresh_bitmap_song_list = true;
	boolean refresh_bitmap_search = true;
	boolean popup_keyboard_input = false;
	int keyboard_input_status = 1;
	String keyboard_input_text = "";
	
	/**
	 * Returns -1 when no built-in name matches.
	 */
	int GetSongIndex(String name) { for(int i=0; i < SongList.song_name.length; i++) { if(name.equals(SongList.song_name[i])) return i; } return -1; }
	
	/**
	 * Replaces Vietnamese accented letters with plain ASCII letters. Other characters pass through
	 * unchanged.
	 */
	String Convert_VN_EN(String text) {
		text = text.replaceAll("à|á|ạ|ả|ã|â|ầ|ấ|ậ|ẩ|ẫ|ă|ằ|ắ|ặ|ẳ|ẵ", "a");
		text = text.replaceAll("è|é|ẹ|ẻ|ẽ|ê|ề|ế|ệ|ể|ễ", "e");
		text = text.replaceAll("ì|í|ị|ỉ|ĩ", "i");
		text = text.replaceAll("ò|ó|ọ|ỏ|õ|ô|ồ|ố|ộ|ổ|ỗ|ơ|ờ|ớ|ợ|ở|ỡ", "o");
		text = text.replaceAll("ù|ú|ụ|ủ|ũ|ư|ừ|ứ|ự|ử|ữ", "u");
		text = text.replaceAll("ỳ|ý|ỵ|ỷ|ỹ", "y");
		text = text.replaceAll("đ", "d");
		text = text.replaceAll("À|Á|Ạ|Ả|Ã|Â|Ầ|Ấ|Ậ|Ẩ|Ẫ|Ă|Ằ|Ắ|Ặ|Ẳ|Ẵ", "A");
		text = text.replaceAll("È|É|Ẹ|Ẻ|Ẽ|Ê|Ề|Ế|Ệ|Ể|Ễ", "E");
		text = text.replaceAll("Ì|Í|Ị|Ỉ|Ĩ", "I");
		text = text.replaceAll("Ò|Ó|Ọ|Ỏ|Õ|Ô|Ồ|Ố|Ộ|Ổ|Ỗ|Ơ|Ờ|Ớ|Ợ|Ở|Ỡ", "O");
		text = text.replaceAll("Ù|Ú|Ụ|Ủ|Ũ|Ư|Ừ|Ứ|Ự|Ử|Ữ", "U");
		text = text.replaceAll("Ỳ|Ý|Ỵ|Ỷ|Ỹ", "Y");
		text = text.replaceAll("Đ", "D");
		return text;
	}
	
	void SearchSongUpdate() {
		// Matching ignores case. Empty text matches every name, and the page goes back to 0.
		String abc = keyboard_input_text.toLowerCase();
		song_name_search_length = 0;
		for (int i=0; i<song_name_abc.length; i++) {
			if (song_name_abc_en[i].contains(abc)) {
				// song_name_search needs at least song_name_abc.length slots.
				song_name_search[song_name_search_length] = song_name_abc[i];
				song_name_search_length++;
			}
		}
		song_page_abc=0;
		refresh_bitmap_song_list = true;
		refresh_bitmap_search = true;
	}
	
	void KeyboardInput(int keycode) {
		// 1 is lowercase. 0 is shift for one key, then back to 1. 2 is caps lock. Key 39 cycles 1
		// to 0 to 2 to 1, 40 deletes and 41 closes the popup.
		switch(keyboard_input_status) {
		case 0:
			switch(keycode) {
			case 39: keyboard_input_status = 2; break; // keyboard 1st
			case 40:
				if (keyboard_input_text.length()>0) {
					keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length()-1);
					SearchSongUpdate();
				}
				keyboard_input_status = 1;
				break; // keyboard <-
			case 41: keyboard_input_status = 1; popup_keyboard_input = false; break; // keyboard OK
			default:
				// Keys 0..38 index the 39-character table. Text is capped at 64 characters.
				if ( (keycode>=0) && (keycode<10+26+3) ) {
					if (keyboard_input_text.length()<64) {
						keyboard_input_text += "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.".charAt(keycode);
						SearchSongUpdate();
					}
				}
				keyboard_input_status = 1;
				break;
			}
			break;
		case 1:
			switch(keycode) {
			case 39: keyboard_input_status = 0; break; // keyboard 1st
			case 40: if (keyboard_input_text.length()>0) { keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length()-1); SearchSongUpdate(); } break; // keyboard <-
			case 41: keyboard_input_status = 1; popup_keyboard_input = false; break; // keyboard OK
			default:
				if ( (keycode>=0) && (keycode<10+26+3) ) {
					if (keyboard_input_text.length()<64) {
						keyboard_input_text += "1234567890qwertyuiopasdfghjklzxcvbnm ,.".charAt(keycode);
						SearchSongUpdate();
					}
				}
				break;
			}
			break;
		case 2:
			switch(keycode) {
			case 39: keyboard_input_status = 1; break; // keyboard 1st
			case 40: if (keyboard_input_text.length()>0) { keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length()-1); SearchSongUpdate(); } break; // keyboard <-
			case 41: popup_keyboard_input = false; break; // keyboard OK
			default:
				if ( (keycode>=0) && (keycode<10+26+3) ) {
					if (keyboard_input_text.length()<64) {
						keyboard_input_text += "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.".charAt(keycode);
						SearchSongUpdate();
					}
				}
				break;
			}
			break;
		}
		requestRender();
	}

	// Song recording
	int[][] song_recording_all = new int[SongList.song_name_recording.length][];
	int[] song_recording = new int[1000];
	int song_recording_length = 0;
	long recording_time_last = -1;

	void PlayNote(int pitch) {
		if (is_recording) {
			// Only pitches 0..68 are recorded.
			if ((pitch>=0) && (pitch<=60+8)) { // Recording
				if (recording_time_last != -1) {
					long time_now = System.currentTimeMillis();
					int time_x = (int)(time_now - recording_time_last);
					recording_time_last = time_now;
					
					// Gaps under 50 ms count as 0, played together with the next note. Gaps over
					// 4000 ms are capped at 4000.
					if (time_x<50) time_x=0;
					if (time_x>4000) time_x=4000;
					// Each note takes a pitch slot and a time slot. A new note writes its delay
					// into the previous note's time slot, which held the 1024 placeholder, so a
					// slot holds the delay to the next note. The last note keeps 1024.
					song_recording[song_recording_length*2-1] = time_x;
					song_recording[song_recording_length*2] = pitch;
					song_recording[song_recording_length*2+1] = 1024;
					song_recording_length++;
					// At 500 notes the highest index written is 999, the last slot of the 1000-int
					// buffer, so recording stops here.
					if (song_recording_length>=500)
						StopRecording();
				} else {
					recording_time_last = System.currentTimeMillis();
					song_recording[song_recording_length*2] = pitch;
					song_recording[song_recording_length*2+1] = 1024;
					song_recording_length++;
				}
			}
		}

		// The fall and Khuong queues get the untransposed pitch. A pitch that transposes outside
		// 0..59 is queued but not heard.
		if ((pitch>=0) && (pitch<=60-1)) { // Keyboard
			QueueFallNotePlayIn(pitch);
			
			QueueKhuongNotePlayIn(pitch);
			
			pitch = pitch + op_transpose;
			if (pitch<0) return;
			if (pitch>60-1) return;
			playAudio(pitch, instrument_60);
			
		} else if ((pitch>=60) && (pitch<=60+9)) { // Part
			playAudio(pitch, 0);
		}
	}
	
	/**
	 * True only when keep-vibrating is off.
	 */
	boolean IsStopPlayNote() { // op_keep_vibrating==0
		if (op_keep_vibrating==0) {
			return true;
		} else {
			return false;
		}
	}
	
	void StopRecording() {
		song_hand = false;
		song_is_playing = false;

		// Runs before song_select is changed below, so stars go to the song that was selected
		// before the recording.
		UpdateAndSaveYellowStar();
		ResetSongKeyStatus();
		is_recording = false;
		
		// A zero time takes the next nonzero time, and that slot becomes 0. The inner loop
		// advances i, so the outer scan resumes after the note whose time was moved. Example:
		// times 0,0,300 become 300,0,0.
		for(int i=0; i<song_recording_length; i++) { // no zero time
			if (song_recording[i*2+1] == 0) {
				int zero_index = i*2+1;
				// scanning continues after the note whose time was moved
				for(i=i+1; i<song_recording_length; i++) {
					if (song_recording[i*2+1] != 0) {
						song_recording[zero_index] = song_recording[i*2+1];
						song_recording[i*2+1] = 0;
						break;
					}
				}
			}
		}
		// Turns per-note delays into running totals. Example: 300,500,1024 becomes 300,800,1824.
		// This must run after the zero pass, because that pass moves delays, not totals.
		for(int i=1; i<song_recording_length; i++) { // convert to timer
			song_recording[i*2+1] = song_recording[i*2+1] + song_recording[(i-1)*2+1];
		}
		song_select = SongList.song_name.length + recording_song_select;
		song_recording_all[recording_song_select] = new int[song_recording_length*2];
		for(int i=0; i<song_recording_length*2; i++) {
			song_recording_all[recording_song_select][i] = song_recording[i];
		}
		refresh_bitmap_song_list = true;
		// Save Recording
		String str_track = "";
		for(int i=0; i<song_recording_length*2; i++)
			str_track =	str_track + String.format("%d ", song_recording[i]);
		// Saved as space-separated ints with a trailing space. An empty recording saves "".
		SaveValueString(String.format("Track%d", recording_song_select), str_track);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////
	// ================================ Yellow star get
	int[] song_yellow_star = new int[SongList.song_name.length];
	
	SYellowStarGet[] yellow_star_get = new SYellowStarGet[32];
	int number_red_key_press;
	int number_red_key_press_ok;
	int number_yellow_star_get = 0;
	
	void UpdateAndSaveYellowStar() {
		// Needs more than 10 red presses, or any press once a star is held. Whenever this holds,
		// the counters reset, even when no star is given.
		if ((number_red_key_press>10) || ((number_yellow_star_get>0) && (number_red_key_press>0))) {
			// Integer division. With 15 presses, 15*9/10 = 13 correct presses are needed.
			if (number_red_key_press_ok >= number_red_key_press*9/10) {
				// At most 32 stars, the size of yellow_star_get. The x range is 0..1279, y is
				// 75..284 and percent_to is 0.5..1.5.
				if (number_yellow_star_get<32) {
					yellow_star_get[number_yellow_star_get].x = rand.nextInt(1280);
					yellow_star_get[number_yellow_star_get].y = 75 + rand.nextInt(210);
					yellow_star_get[number_yellow_star_get].angle = rand.nextInt(360);
					yellow_star_get[number_yellow_star_get].percent_to = 0.5f + rand.nextFloat();
					yellow_star_get[number_yellow_star_get].percent = 0.0f;
					number_yellow_star_get++;
				}
			}
			number_red_key_press_ok = 0;
			number_red_key_press = 0;
		}
		// Only built-in songs keep stars. A score is saved only when it beats the stored count.
		if ((song_select>=0) && (song_select<SongList.song_name.length)) {
			if (song_yellow_star[song_select] < number_yellow_star_get) {
				song_yellow_star[song_select] = number_yellow_star_get;
				String str_stars = "";
				for(int i=0; i<SongList.song_name.length; i++)
					str_stars =	str_stars + String.format("%d ", song_yellow_star[i]);
				SaveValueString("YellowStar", str_stars);
			}
		}
	}
	
    ////////////////////////////////////////////////////////////////////////////////////////////////
	// Drawing
	
	int SongData(int select, int offset) {
		if (select<SongList.song_name.length)
			return getSongData(select, offset);
		else
			return song_recording_all[select-SongList.song_name.length][offset];
	}
	int SongLength(int select) {
		if (select<SongList.song_name.length)
			return getSongLength(select);
		else
			return song_recording_all[select-SongList.song_name.length].length;
	}
	
	float screenScaleWidth;
	float screenScaleHeight;
	
	void DrawImage2(GL10 gl, Texture image, float x_t, float y_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, x_t*screenScaleWidth, y_t*screenScaleHeight,
							image.width_source*screenScaleWidth,
							image.height_source*screenScaleHeight, 0);
	}

	void DrawImage2Angle(GL10 gl, Texture image, float x_t, float y_t, float angle) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, x_t*screenScaleWidth, y_t*screenScaleHeight,
				image.width_source*screenScaleWidth, image.height_source*screenScaleHeight, angle);
	}
	
	void DrawImage2CenterScaleWidthPercentAngle(GL10 gl, Texture image, float x_t, float y_t, float percent, float angle) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		// Height is scaled by the width factor too, so the aspect ratio holds. The image is
		// centred on x_t, y_t.
		image.draw(gl, x_t*screenScaleWidth - image.width_source*screenScaleWidth*percent/2,
				y_t*screenScaleHeight - image.height_source*screenScaleWidth*percent/2,
				image.width_source*screenScaleWidth*percent, image.height_source*screenScaleWidth*percent,
				angle);
	}
	
	void DrawImage2CenterX(GL10 gl, Texture image, float x_t, float y_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, (x_t - image.width_source/2)*screenScaleWidth, y_t*screenScaleHeight,
							image.width_source*screenScaleWidth,
							image.height_source*screenScaleHeight, 0);
	}
	
	void DrawImage3(GL10 gl, Texture image, float x_t, float y_t, float x_2_t, float y_2_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, x_t*this.screenScaleWidth, y_t*this.screenScaleHeight,
							x_2_t*this.screenScaleWidth, y_2_t*this.screenScaleHeight, 0);
	}
	
	void DrawImage3Angle(GL10 gl, Texture image, float x_t, float y_t, float x_2_t, float y_2_t, float angle) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, x_t*this.screenScaleWidth, y_t*this.screenScaleHeight,
				x_2_t*this.screenScaleWidth, y_2_t*this.screenScaleHeight, angle);
	}
	
	void DrawImage3CenterScaleWidth(GL10 gl, Texture image, float x_t, float y_t, float width_t, float height_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		// Centred on x_t and scaled by the width factor in both directions, like the method above.
		image.draw(gl, (x_t- width_t/2)*this.screenScaleWidth, y_t*this.screenScaleHeight - height_t*this.screenScaleWidth/2,
							width_t*this.screenScaleWidth, height_t*this.screenScaleWidth, 0);
	}
	
	void DrawImage4(GL10 gl, Texture image, float x_t, float y_t, float x_2_t, float y_2_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		// Coordinates are screen pixels and are not scaled.
		image.draw(gl, x_t, y_t, x_2_t, y_2_t, 0);
	}
	
	
	void DrawStringToBitmap(Bitmap bitmap, String text_draw, Paint.Align align, int text_size, int color, float x, float y) {
		// Draws into the given bitmap, which must be mutable for Canvas. y is the text baseline.
		Canvas canvas = new Canvas(bitmap);
		Paint mTextBlackFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextBlackFill.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		mTextBlackFill.setTextSize(text_size);
		mTextBlackFill.setColor(color);
		mTextBlackFill.setTextAlign(align);
		canvas.drawText(text_draw, x, y, mTextBlackFill);
	}

	void DrawBitmap(GL10 gl, Bitmap bitmap, float x, float y) {
		// 4 vertices times 2 floats times 4 bytes. Native order is needed for GL to read the
		// direct buffer.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer mTextureBuffer = byteBuffer.asFloatBuffer();
		float[] coordinates = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };
		mTextureBuffer.put(coordinates);
		mTextureBuffer.position(0);

		int[] textures = new int[1];
		{ // Part1
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		{ // Part2
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        // Replaces the REPEAT wrap set in Part1 with CLAMP_TO_EDGE.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		}
		{ // Part3
		gl.glPushMatrix();
		// Translates to the bitmap's centre, so the scale below spreads the quad around that
		// point.
		gl.glTranslatef((x+bitmap.getWidth()/2)*this.screenScaleWidth,
							(y+bitmap.getHeight()/2)*this.screenScaleHeight, 0.0f);
		gl.glRotatef(0, 0.0f, 0.0f, 1.0f);
		gl.glScalef(
				bitmap.getWidth()*this.screenScaleWidth,
				bitmap.getHeight()*this.screenScaleHeight, 0.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		}
		// The texture is deleted after one draw, so each call uploads the bitmap again.
		GLES10.glDeleteTextures(1, textures, 0);
	}

}
