package com.bravodor.mypianophone;

import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
static final boolean[] NOTE_THANG;
static final int[] KHUONG_NOTE_NUMBER_EXT_LINE_ADD;
static final int[] KHUONG_NOTE_POS_Y;

Texture[] img_dot_color = new Texture[6];
Texture img_drum_back = new Texture();
Texture img_fall = new Texture();
Texture img_staff = new Texture();
Texture img_staff_line_h = new Texture();
Texture img_staff_line_v = new Texture();
Texture img_staff_note = new Texture();
Texture img_staff_t = new Texture();

int op_number_of_keys = 14;
int keyboard1_pos = 10;

boolean song_is_playing = false;
int song_select = 0;
int song_time_index = 0;
int song_time = 0;
float y_top = 0.0f;

// khuong note play
SKhuongNotePlay[] queue_khuong_note_play = new SKhuongNotePlay[32];
int queue_khuong_note_play_in = 0;
int queue_khuong_note_play_out = 0;

// fall note play
SFallNotePlay[] queue_fall_note_play = new SFallNotePlay[32];
int queue_fall_note_play_in = 0;
int queue_fall_note_play_out = 0;

				void DrawFallNotePlay(GL10 gl) {
	// Width of one key; with 14 keys that is 1280 / 14 ≈ 91.4 px.
	float note_xk = 1280.0f / op_number_of_keys;
	float note_x = 1280.0f / op_number_of_keys / 2.0f;
	float note_x1 = 1280.0f / op_number_of_keys * (78.0f / 128.0f) / 2.0f;
	float note_sc = 1280.0f / op_number_of_keys * 1.3f;
	float note_sc1 = 1280.0f / op_number_of_keys * 0.8f;
	int i = queue_fall_note_play_out;
	// Slots from out up to but not including in are live; in == out means the queue is empty.
	while(i != queue_fall_note_play_in) {
		// Starts at -1 so one key left of the first visible key is checked too. j1 is
		// bounds-checked against the layout tables.
		for(int j = -1; j < op_number_of_keys; ++j) {
			int j1 = j + keyboard1_pos;
			// key black
			if(j1 >= 0 && j1 < PianoKeyLayout.key_black.length)
			if(PianoKeyLayout.key_black[j1] == queue_fall_note_play[i].note)
				DrawImage3CenterScaleWidth(gl, img_fall, note_xk * (j + 1) - note_xk * PianoKeyLayout.KEY_BLACK_CX[j1 % 7] * (78.0f / 128.0f) + note_x1, queue_fall_note_play[i].y, note_sc1, note_sc1);
			// key white
			if(j1 >= 0 && j1 < PianoKeyLayout.key_white.length)
			if(PianoKeyLayout.key_white[j1] == queue_fall_note_play[i].note)
				DrawImage3CenterScaleWidth(gl, img_fall, note_xk * (j + 1) - note_x, queue_fall_note_play[i].y, note_sc, note_sc);
		}
		++i;
		i %= 32;
	}
}

				void DrawKhuongBack(GL10 gl)
{
	float y_temp = y_top;
	if(y_temp < -36)
		y_temp = -36;
	for(int u = 0; u < 15; ++u) {
		DrawImage3Angle(gl, img_drum_back, 120 * u - 200, -50, 40, 500, 45);
	}
	DrawStar(gl);
	DrawImage2(gl, img_staff, 0.0f, 150 + y_temp);
}

				void DrawKhuong1Note(GL10 gl, int i, float x, float y_temp) {
	// Positive counts draw ledger lines downward from y 275 and negative counts upward from 155,
	// 20 px apart.
	if(KHUONG_NOTE_NUMBER_EXT_LINE_ADD[i] > 0)
		for(int j = 0; j < KHUONG_NOTE_NUMBER_EXT_LINE_ADD[i]; ++j) {
			DrawImage3(gl, img_staff_line_h, x - 10, 275 + 20 * j + y_temp, 50, 3);
		}
	else
	if(KHUONG_NOTE_NUMBER_EXT_LINE_ADD[i] < 0)
		for(int j = 0; j < -KHUONG_NOTE_NUMBER_EXT_LINE_ADD[i]; ++j) {
			DrawImage3(gl, img_staff_line_h, x - 10, 155 - 20 * j + y_temp, 50, 3);
		}
	DrawImage2(gl, img_staff_note, x, KHUONG_NOTE_POS_Y[i] + y_temp);
	if(NOTE_THANG[i])
		DrawImage2(gl, img_staff_t, x + 35, KHUONG_NOTE_POS_Y[i] - 5 + y_temp);
}

				void DrawKhuongNoteSong(GL10 gl) {
	if(!song_is_playing)
		return;
	int song_length = SongLength(song_select);
	int song_time_copy = song_time;
	int i = song_time_index;
	float y_temp = y_top;
	if(y_temp < -36)
		y_temp = -36;
	// Song data holds pairs: the note is at 2i and its time at 2i+1. (time - song_time) / 5 is a
	// pixel offset, and this walks back while events are less than 980 px behind.
	while(i > 0 && i < song_length / 2 && (SongData(song_select, i * 2 + 1) - song_time_copy) / 5 > -980)
		--i;
	float time_x = 0;
	// Steps forward one chord at a time until an event lies 150 px or more ahead.
	while(i < song_length / 2 - 1 && time_x < 150) {
		time_x = (SongData(song_select, i * 2 + 1) - song_time_copy) / 5;
		int ip1 = SongData(song_select, (i + 1) * 2 + 1);
		boolean dir_up = false;
		int i2 = i;
		// stem points up if any note of this chord is below 36
		while(true) {
			++i2;
			int note = SongData(song_select, i2 * 2);
			if(note < 0 || note >= 36) {
				if(i2 < song_length / 2 - 1 && ip1 == SongData(song_select, (i2 + 1) * 2 + 1))
					continue;
				break;
			}
			dir_up = true;
			break;
		}
		// vẽ
		float x = 1130 + time_x;
		float min_y = 9999;
		float max_y = -9999;
		// Draws events i+1 onward that share time ip1 as one chord; i ends on the chord's last
		// event.
		do {
			++i;
			int note = SongData(song_select, i * 2);
			if(note >= 0 && note <= 59) {
				float pos_note_y;
				if(dir_up)
					pos_note_y = KHUONG_NOTE_POS_Y[note] - 60;
				else
					pos_note_y = KHUONG_NOTE_POS_Y[note] + 13;
				pos_note_y += y_temp;
				if(min_y > pos_note_y)
					min_y = pos_note_y;
				// Each note widens the stem range by 68 px; an up-stem note at y 200 covers 140 to
				// 208.
				pos_note_y += 60 + 8;
				if(max_y < pos_note_y)
					max_y = pos_note_y;
				if(x >= 150 && x < 1280)
					DrawKhuong1Note(gl, note, x, y_temp);
			}
		} while(i < song_length / 2 - 1 && ip1 == SongData(song_select, (i + 1) * 2 + 1));
		// vẽ
		if(min_y == 9999)
			continue;
		if(x < 150 || x >= 1280)
			continue;
		if(dir_up)
			DrawImage3(gl, img_staff_line_v, x + 25 + 2, min_y, 4, max_y - min_y);
		else
			DrawImage3(gl, img_staff_line_v, x - 2 + 1, min_y, 4, max_y - min_y);
	}
	// Drawn last so it covers notes from x 1145 onward.
	DrawImage3(gl, img_dot_color[5], 1145, 0, 135, 360);
}

				void DrawKhuongNotePlay(GL10 gl) {
	float y_temp = y_top;
	if(y_temp < -36)
		y_temp = -36;
	int i = queue_khuong_note_play_out;
	float min_y = 9999;
	float max_y = -9999;
	float preview_x = -1;
	boolean dir_up = true;
	while(i != queue_khuong_note_play_in) {
		int note = queue_khuong_note_play[i].note;
		if(note >= 0 && note <= 59) {
			// A change of x closes the previous chord, drawing its stem before the range resets.
			// The value -1 means no chord yet.
			if(preview_x != queue_khuong_note_play[i].x) {
				if(preview_x != -1) {
					if(dir_up)
						DrawImage3(gl, img_staff_line_v, preview_x + 27, min_y, 4, max_y - min_y);
					else
						DrawImage3(gl, img_staff_line_v, preview_x - 1, min_y, 4, max_y - min_y);
				}
				preview_x = queue_khuong_note_play[i].x;
				dir_up = queue_khuong_note_play[i].dir_up;
				max_y = -9999;
				min_y = 9999;
			}
			float pos_note_y;
			if(dir_up)
				pos_note_y = queue_khuong_note_play[i].y - 60;
			else
				pos_note_y = queue_khuong_note_play[i].y + 13;
			pos_note_y += y_temp;
			if(min_y > pos_note_y)
				min_y = pos_note_y;
			pos_note_y += 60 + 8;
			if(max_y < pos_note_y)
				max_y = pos_note_y;
			DrawKhuong1Note(gl, note, preview_x, y_temp);
		}
		// xử lý tiếp vòng lặp
		++i;
		i %= 32;
	}
	// The last chord has no later x change, so its stem is drawn here.
	if(preview_x != -1) {
		if(dir_up)
			DrawImage3(gl, img_staff_line_v, preview_x + 27, min_y, 4, max_y - min_y);
		else
			DrawImage3(gl, img_staff_line_v, preview_x - 1, min_y, 4, max_y - min_y);
	}
}


}
