package com.bravodor.mypianophone;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import java.nio.FloatBuffer;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView whose renderer draws the whole 1280x720 scene each frame: the instrument or
 * keyboard layout first, then any popup, then the on-screen search keyboard on top.
 */
public class MainStage extends GLSurfaceView {

	private FloatBuffer vertexBuffer;

	/**
	 * Indices 0..6 are the widths of the C..B letter images in column order; 7 and 8 are the
	 * widths of the two suffix images. The chord-label layout halves these with integer division.
	 */
	static final int[] IMAGE_C23_CDEFGABmdim_WIDTH;
	String[] song_name_abc;
	String[] song_name_search;
	Texture[] img_dot_color = new Texture[6];
	Texture img_p1 = new Texture();
	Texture img_p2 = new Texture();
	Texture img_p3 = new Texture();
	Texture[] img_p2_tab = new Texture[5];
	Texture img_p2_bt_rec = new Texture();
	Texture[] img_text23_0_9 = new Texture[10];
	Texture[] img_text23_ABCDEFGmdim = new Texture[9];
	Texture[] img_star17 = new Texture[2];
	Texture[] img_search_key = new Texture[3];
	Texture[] img_search_key_mask = new Texture[5];
	int timer_nhap_nhay_cursor = 0;
	int op_instrument = 0;
	int op_keyboard = 0;
	int op_number_of_keys = 14;
	int op_label = 1;
	int op_chords = 0;
	int op_metronome = 0;
	int op_keep_vibrating = 0;
	int op_speed = 5;
	int op_transpose = 0;
	int keyboard1_pos = 10;
	int keyboard2_pos = 21;
	boolean is_recording = false;
	int recording_song_select = 0;
	int song_list_tab = 0;
	int song_page_all = 0;
	int song_page_abc = 0;
	int song_page_kids = 0;
	int song_page_drum = 0;
	int song_page_recording = 0;
	/**
	 * 960x480 holds exactly the 10 list rows at a 48 px pitch (10 * 48 = 480).
	 */
	Bitmap bitmap_song_list = Bitmap.createBitmap(960, 480, Bitmap.Config.ARGB_8888);
	boolean refresh_bitmap_song_list = true;
	Bitmap bitmap_popup_recording = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
	boolean refresh_bitmap_popup_recording = true;
	Bitmap bitmap_search = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
	boolean refresh_bitmap_search = true;
	int popup = 0;
	boolean show_control = true;
	float y_top = 0.0F;
	boolean popup_keyboard_input = false;
	int keyboard_input_status = 1;
	String keyboard_input_text = "";
	float keyboard_input_y = 720.0F;
	int keyboard_input_key_select = -1;
	int song_name_search_length = 0;
	/**
	 * One slot per recording name. A null or empty slot is shown without a duration.
	 */
	int[][] song_recording_all = new int[SongData.song_name_recording.length][];
	/**
	 * A negative entry means the star count has not been computed yet; it is filled on first
	 * display.
	 */
	int[] song_star = new int[SongData.song_name.length];
	int[] song_yellow_star = new int[SongData.song_name.length];
	/**
	 * Maps each of the 10 visible list rows to an index into SongData.song_name; -1 marks an empty
	 * row so no stars are drawn for it.
	 */
	int[] list_song_index_p2 = new int[10];
	/**
	 * For each column C..B, selects which variant in chord_image_op[i] is shown. Each value must
	 * stay below that row's length: 2 for C..A, 3 for B.
	 */
	int[] chord_keys = {0, 1, 1, 0, 0, 1, 2};
	/**
	 * Each variant lists image indices into img_text23_ABCDEFGmdim: a base letter, optionally
	 * followed by suffix 7 or 8.
	 */
	int[][][] chord_image_op = {{{2}, {2, 7}}, {{3}, {3, 7}}, {{4}, {4, 7}}, {{5}, {5, 7}}, {{6}, {6, 7}},
			{{0}, {0, 7}}, {{1}, {1, 7}, {1, 8}}};
	
	private final class MyRenderer implements GLSurfaceView.Renderer {
    
    	@Override
	    public void onDrawFrame(GL10 gl) {
			float y_obj;
			int op_label_chord;
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    		// Bound once per frame before any draw call, because every Draw helper relies on this
    		// vertex array.
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			switch (op_instrument) {
			case 8: // drum
				DrawDrum(gl);
				// The top bar slides up as y_top goes negative. Once y_top reaches -150 it is
				// fully hidden and is skipped.
				if (y_top > - 150) {
					DrawTop(gl, y_top);
					DrawMetronome(gl, y_top + 75);
				}
				// Pins the show/hide and stop buttons at y 0 once the bar is more than half
				// hidden. Otherwise they ride 75 px below the bar.
				if (y_top < - 75)
					y_obj = 0;
				else
					y_obj = y_top + 75;
				DrawShowHideControlButton(gl, show_control, y_obj);
				if (is_recording) {
					DrawRecordingStopButton(gl, y_obj + 75);
				}
				break;
			default:
				switch (op_keyboard) {
				case 0:
					y_obj = 720;
					if (op_chords == 1) {
						DrawChords (gl, op_number_of_keys, keyboard1_pos, 0, y_obj);
						op_label_chord = 1;
					} else {
						DrawKey(gl, op_number_of_keys, keyboard1_pos, op_label, 0, y_obj);
						op_label_chord = 0;
					}
					if (y_top > - 150) {
						DrawTop(gl, y_top);
						DrawMetronome(gl, y_top + 75);
						DrawScroll(gl, op_label_chord, op_number_of_keys, keyboard1_pos, y_top + 75);
					}
					if (op_chords == 1) {
						DrawChordsMelodyButton(gl, y_top + 150);
					}
					if (y_top < - 75)
						y_obj = 0;
					else
						y_obj = y_top + 75;
					DrawShowHideControlButton(gl, show_control, y_obj);
					if (is_recording) {
						DrawRecordingStopButton(gl, y_obj + 75);
					}
					break;
				case 1:
					DrawFallBack(gl, op_number_of_keys, keyboard1_pos, 0, 360);
					DrawFallNoteSong(gl);
					DrawFallNotePlay(gl);
					if (op_chords == 1) {
						DrawChords (gl, op_number_of_keys, keyboard1_pos, 360, 360);
						op_label_chord = 1;
					} else {
						DrawKey(gl, op_number_of_keys, keyboard1_pos, op_label, 360, 360);
						op_label_chord = 0;
					}
					if (y_top > - 150) {
						DrawTop(gl, y_top);
						if (y_top >= - 75) {
							DrawScroll(gl, op_label_chord, op_number_of_keys, keyboard1_pos, y_top + 360);
							DrawMetronome(gl, y_top + 360);
							if (y_top != 0) // 0 la khong co scroll
								DrawImage3(gl, img_dot_color[0], 0, y_top + 360, 1280, -y_top);
						}
					}
					if (y_top < - 75)
						y_obj = 0;
					else
						y_obj = y_top + 75;
					DrawShowHideControlButton(gl, show_control, y_obj);
					if (op_chords == 1) {
						DrawChordsMelodyButton(gl, y_obj + 360);
					}
					if (is_recording) {
						DrawRecordingStopButton(gl, y_obj + 75);
					}
					break;
				case 2:
					DrawKhuongBack(gl);
					DrawKhuongNoteSong(gl);
					DrawKhuongNotePlay(gl);
					if (op_chords == 1) {
						DrawChords (gl, op_number_of_keys, keyboard1_pos, 360, 360);
						op_label_chord = 1;
					} else {
						DrawKey(gl, op_number_of_keys, keyboard1_pos, op_label, 360, 360);
						op_label_chord = 0;
					}
					if (y_top > - 150) {
						DrawTop(gl, y_top);
						if (y_top >= - 75) {
							DrawScroll(gl, op_label_chord, op_number_of_keys, keyboard1_pos, y_top + 360);
							DrawMetronome(gl, y_top + 360);
							if (y_top != 0) // 0 la khong co scroll
								DrawImage3(gl, img_dot_color[0], 0, y_top + 360, 1280, -y_top);
						}
					}
					if (y_top < - 75)
						y_obj = 0;
					else
						y_obj = y_top + 75;
					DrawShowHideControlButton(gl, show_control, y_obj);
					if (op_chords == 1) {
						DrawChordsMelodyButton(gl, y_obj + 360);
					}
					if (is_recording) {
						DrawRecordingStopButton(gl, y_obj + 75);
					}
					break;
				case 3:
					if (op_chords == 1) {
						DrawChords (gl, op_number_of_keys, keyboard1_pos, 360, 360);
						op_label_chord = 1;
					} else {
						DrawKey(gl, op_number_of_keys, keyboard1_pos, op_label, 360, 360);
						op_label_chord = 0;
					}
					if (y_top > - 75)
						DrawScroll(gl, op_label_chord, op_number_of_keys, keyboard1_pos, y_top + 360);
					// Layout 3 stacks two independent keyboards: keyboard2_pos in the upper half
					// at y 0, keyboard1_pos in the lower half at y 360.
					DrawKey(gl, op_number_of_keys, keyboard2_pos, op_label, 0, 360);
					if (y_top > - 150) {
						DrawTop(gl, y_top);
						DrawScroll(gl, 0, op_number_of_keys, keyboard2_pos, y_top + 75);
						DrawMetronome(gl, y_top + 75);
					}
					if (y_top < - 75)
						y_obj = 0;
					else
						y_obj = y_top + 75;
					DrawShowHideControlButton(gl, show_control, y_obj);
					if (op_chords == 1) {
						DrawChordsMelodyButton(gl, y_obj + 360);
					}
					if (is_recording) {
						DrawRecordingStopButton(gl, y_obj + 75);
					}
					break;
				case 4:
					if (op_chords == 1) {
						DrawChords (gl, op_number_of_keys, keyboard1_pos, 360, 360);
						op_label_chord = 1;
					} else {
						DrawKey(gl, op_number_of_keys, keyboard1_pos, op_label, 360, 360);
						op_label_chord = 0;
					}
					// In layout 4 the bar lives in the lower half, so the thresholds are 210 and
					// 285 instead of -150 and -75.
					if (y_top > 210) {
						DrawTop(gl, y_top);
						DrawScroll(gl, op_label_chord, op_number_of_keys, keyboard1_pos, y_top + 75);
						DrawMetronome(gl, y_top + 75);
					}
					if (op_chords == 1) {
						DrawChordsMelodyButton(gl, y_top + 150);
					}
					// The upper keyboard is drawn mirrored. A 4 px strip at y 358 marks the split
					// between the halves.
					DrawKeyReverse(gl, op_number_of_keys, keyboard2_pos, op_label, 0, 360);
					DrawImage3(gl, img_dot_color[5], 0, 358, 1280, 4);
					if (y_top >= 285) {
						DrawScrollReverse(gl, 0, op_number_of_keys, keyboard2_pos, 285);
						y_obj = y_top + 75;
					} else
						y_obj = 360;
					DrawShowHideControlButton(gl, show_control, y_obj);
					if (is_recording) {
						DrawRecordingStopButton(gl, y_obj + 75);
					}
					break;
				}
				break;
			}
			switch (popup) {
			case 1: // setting
				// Full-screen dim layer so the popup sits over the scene drawn above.
				DrawImage3(gl, img_dot_color[3], 0, 0, 1280, 720);
				DrawImage3(gl, img_dot_color[1], 276, 151, 924, 320);
				switch (op_instrument) {
				case 0:
					DrawImage3(gl, img_dot_color[4], 276, 151, 105, 64);
					break;
				case 1:
					DrawImage3(gl, img_dot_color[4], 381, 151, 100, 64);
					break;
				case 2:
					DrawImage3(gl, img_dot_color[4], 481, 151, 105, 64);
					break;
				case 3:
					DrawImage3(gl, img_dot_color[4], 586, 151, 104, 64);
					break;
				case 4:
					DrawImage3(gl, img_dot_color[4], 690, 151, 89, 64);
					break;
				case 5:
					DrawImage3(gl, img_dot_color[4], 779, 151, 115, 64);
					break;
				case 6:
					DrawImage3(gl, img_dot_color[4], 894, 151, 75, 64);
					break;
				case 7:
					DrawImage3(gl, img_dot_color[4], 969, 151, 143, 64);
					break;
				case 8:
					DrawImage3(gl, img_dot_color[4], 1112, 151, 88, 64);
					break;
				}
				switch (op_keyboard) {
				case 0:
					DrawImage3(gl, img_dot_color[4], 785, 215, 81, 64);
					break;
				case 1:
					DrawImage3(gl, img_dot_color[4], 866, 215, 69, 64);
					break;
				case 2:
					DrawImage3(gl, img_dot_color[4], 935, 215, 85, 64);
					break;
				case 3:
					DrawImage3(gl, img_dot_color[4], 1020, 215, 77, 64);
					break;
				case 4:
					DrawImage3(gl, img_dot_color[4], 1097, 215, 103, 64);
					break;
				}
				switch (op_label) {
				case 0:
					DrawImage3(gl, img_dot_color[4], 918, 279, 62, 64);
					break;
				case 1:
					DrawImage3(gl, img_dot_color[4], 980, 279, 84, 64);
					break;
				case 2:
					DrawImage3(gl, img_dot_color[4], 1064, 279, 136, 64);
					break;
				}
				switch (op_chords) {
				case 0:
					DrawImage3(gl, img_dot_color[4], 501, 343, 63, 64);
					break;
				case 1:
					DrawImage3(gl, img_dot_color[4], 564, 343, 62, 64);
					break;
				}
				switch (op_metronome) {
				case 0:
					DrawImage3(gl, img_dot_color[4], 501, 407, 63, 64);
					break;
				case 1:
					DrawImage3(gl, img_dot_color[4], 564, 407, 62, 64);
					break;
				}
				switch (op_keep_vibrating) {
				case 0:
					DrawImage3(gl, img_dot_color[4], 1075, 407, 63, 64);
					break;
				case 1:
					DrawImage3(gl, img_dot_color[4], 1138, 407, 62, 64);
					break;
				}
				DrawImage2(gl, img_p1, 64, 75);
				// Two-digit readout, so op_number_of_keys must stay within 0..99; for example, 14
				// draws "1" then "4".
				DrawImage2(gl, img_text23_0_9[op_number_of_keys / 10], 498, 301);
				DrawImage2(gl, img_text23_0_9[op_number_of_keys % 10], 519, 301);
				// Columns are 80 px apart, centred near x 667 + 80 * i. A single letter is shifted
				// left by half its own width.
				for (int i = 0; i < 7; i++) { // C,D,E,F,G,A,B
					if (chord_image_op[i][chord_keys[i]].length == 1) {
						DrawImage2(gl, img_text23_ABCDEFGmdim[(chord_image_op[i][chord_keys[i]][0])], 
							667 - IMAGE_C23_CDEFGABmdim_WIDTH[i] / 2 + 80 * i, 365);
					} else {
						float chord_width_temp;
						// For a letter plus suffix, both images are shifted left by half the
						// suffix width so the pair is centred as one label. The 669 and 672
						// offsets leave a small gap between them.
						if (chord_image_op[i][chord_keys[i]][1] == 7) {
							chord_width_temp = IMAGE_C23_CDEFGABmdim_WIDTH[7] / 2;
						} else {
							chord_width_temp = IMAGE_C23_CDEFGABmdim_WIDTH[8] / 2;
						}
						DrawImage2(gl, img_text23_ABCDEFGmdim[(chord_image_op[i][chord_keys[i]][0])], 
							669 - IMAGE_C23_CDEFGABmdim_WIDTH[i] / 2 + 80 * i - chord_width_temp, 365);
						DrawImage2(gl, img_text23_ABCDEFGmdim[(chord_image_op[i][chord_keys[i]][1])], 
							672 + IMAGE_C23_CDEFGABmdim_WIDTH[i] / 2 + 80 * i - chord_width_temp, 365);
					}
				}
				// Used directly as a digit index, so op_speed must stay within 0..9.
				DrawImage2(gl, img_text23_0_9[op_speed], 508, 493);
				// Negative values get a 10x4 minus bar. Two-digit magnitudes move the bar 5 px
				// further left to make room.
				if (Math.abs(op_transpose) < 10) {
					if (op_transpose < 0)
						DrawImage3(gl, img_dot_color[4], 1068, 503, 10, 4);
					DrawImage2(gl, img_text23_0_9[Math.abs(op_transpose)], 1086, 493);
				} else {
					if (op_transpose < 0)
						DrawImage3(gl, img_dot_color[4], 1063, 503, 10, 4);
					DrawImage2(gl, img_text23_0_9[Math.abs(op_transpose) / 10], 1076, 493);
					DrawImage2(gl, img_text23_0_9[Math.abs(op_transpose) % 10], 1097, 493);
				}
				break;
			case 2: // search
				DrawImage3(gl, img_dot_color[3], 0, 0, 1280, 720);
				DrawImage2(gl, img_p2, 64, 75);
				switch (song_list_tab) {
				case 0: // all
					DrawImage2(gl, img_p2_tab[1], 556, 643);
					break;
				case 1: // abc
					DrawImage2(gl, img_p2_tab[2], 706, 643);
					break;
				case 2: // kids
					DrawImage2(gl, img_p2_tab[3], 856, 643);
					break;
				case 3: // drum
					DrawImage2(gl, img_p2_tab[4], 1006, 643);
					break;
				case 4: // recording
					DrawImage2(gl, img_p2_tab[0], 84, 643);
					for (int i = 0; i < 10; i++) {
						DrawImage2(gl, img_p2_bt_rec, 1024 - 12, i * 48 + 152);
					}
					break;
				}
				// The list text is rasterised into the bitmap only when the flag is set. Callers
				// must set refresh_bitmap_song_list after changing tab, page or search results.
				if (refresh_bitmap_song_list) { // chi can ve to lai moi lam cho toc do nhanh hon
					refresh_bitmap_song_list = false;
					bitmap_song_list.eraseColor(Color.TRANSPARENT);
					// Reset first so that rows past the end of a short last page keep -1 and get
					// no stars.
					for (int i = 0; i < 10; i++)
						list_song_index_p2[i] = -1;
					switch (song_list_tab) {
					case 0: // all
						for (int i = 0; i < 10; i++) {
							if (song_page_all * 10 + i < song_name_abc.length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_all * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									SongData.song_name[song_page_all * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								list_song_index_p2[i] = song_page_all * 10 + i;
							} else
								break;
						}
						break;
					case 1: // abc
						for (int i = 0; i < 10; i++) {
							// Bounded by song_name_search_length, not the array length, so only
							// the current search results are listed.
							if (song_page_abc * 10 + i < song_name_search_length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_abc * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									song_name_search[song_page_abc * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								list_song_index_p2[i] = GetSongIndex(song_name_search[song_page_abc * 10 + i]);
							} else
								break;
						}
						break;
					case 2: // kids
						for (int i = 0; i < 10; i++) {
							if (song_page_kids * 10 + i < SongData.song_name_kids.length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_kids * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									SongData.song_name_kids[song_page_kids * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								list_song_index_p2[i] = GetSongIndex(SongData.song_name_kids[song_page_kids * 10 + i]);
							} else
								break;
						}
						break;
					case 3: // drum
						for (int i = 0; i < 10; i++) {
							if (song_page_drum * 10 + i < SongData.song_name_drum.length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_drum * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									SongData.song_name_drum[song_page_drum * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								list_song_index_p2[i] = GetSongIndex(SongData.song_name_drum[song_page_drum * 10 + i]);
							} else
								break;
						}
						break;
					case 4: // recording
						for (int i = 0; i < 10; i++) {
							if (song_page_recording * 10 + i < SongData.song_name_recording.length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_recording * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									SongData.song_name_recording[song_page_recording * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								if (song_recording_all[song_page_recording * 10 + i] != null
										&& song_recording_all[song_page_recording * 10 + i].length > 0) {
									// The last element of a recording, divided by 1000, gives its
									// length in seconds. For example, 125000 gives 125 s, shown as
									// "- 02:05".
									int recording_time = song_recording_all[song_page_recording * 10 + i][song_recording_all[song_page_recording * 10 + i].length - 1] / 1000;
									DrawStringToBitmap(bitmap_song_list, 
										String.format("- %02d:%02d", (recording_time / 60), (recording_time % 60)),
										Paint.Align.LEFT, 32, Color.rgb(204, 204, 204), 250, 34 + i * 48);
								}
							} else
								break;
						}
						break;
					}
				}
				// sao
				for (int i = 0; i < 10; i++) {
					if (list_song_index_p2[i] >= 0 && list_song_index_p2[i] < SongData.song_name.length) {
						if (song_star[list_song_index_p2[i]] < 0)
							song_star[list_song_index_p2[i]] = getSongStar(list_song_index_p2[i]);
						// Stars run right to left from x 1080 at a 20 px pitch. The first
						// song_yellow_star[..] use image 0 and the rest use image 1.
						for (int j = 0; j < song_star[list_song_index_p2[i]]; j++) {
							int select = 0;
							if (j >= song_yellow_star[list_song_index_p2[i]]) {
								select = 1;
							}
							DrawImage2(gl, img_star17[select], 1080 - j * 20, 164 + i * 48);
						}
					}
				}
				DrawBitmap(gl, bitmap_song_list, 160, 150);
				if (refresh_bitmap_search) {
					refresh_bitmap_search = false;
					bitmap_search.eraseColor(Color.TRANSPARENT);
					// Right-aligned at the bitmap's right edge: 888 + 240 = 1128, which is where
					// the cursor is drawn.
					DrawStringToBitmap(bitmap_search, keyboard_input_text, Paint.Align.RIGHT, 32, 
						Color.rgb(96, 96, 96), 240, 35);
				}
				DrawBitmap(gl, bitmap_search, 888, 84);
				// The cursor shows only while the timer is under 500, which makes it blink as the
				// timer cycles.
				if (popup_keyboard_input && timer_nhap_nhay_cursor < 500) {
					DrawImage3(gl, img_dot_color[4], 1128, 89, 2, 35);
				}
				break;
			case 3: // recording
				DrawImage3(gl, img_dot_color[3], 0, 0, 1280, 720);
				DrawImage2(gl, img_p3, 240, 256);
				if (refresh_bitmap_popup_recording) { // chi can ve to lai moi lam cho toc do nhanh hon
					refresh_bitmap_popup_recording = false;
					bitmap_popup_recording.eraseColor(Color.TRANSPARENT);
					// Built only on refresh, so recording_song_select must be a valid index into
					// SongData.song_name_recording and the flag must be set when it changes.
					String popup_recording_string = "Touch OK to start recording \"" + SongData.song_name_recording[recording_song_select] + "\"";
					DrawStringToBitmap(bitmap_popup_recording, popup_recording_string, 
						Paint.Align.CENTER, 32, Color.rgb(154, 154, 154), 320, 34);
				}
				DrawBitmap(gl, bitmap_popup_recording, 320, 300);
				break;
			}
			// on-screen search keyboard
			if (keyboard_input_y < 720) {
				DrawImage3(gl, img_dot_color[1], 0, keyboard_input_y, 1280, 320);
				DrawImage2(gl, img_search_key[keyboard_input_status], 148, keyboard_input_y + 10);
				if (popup_keyboard_input && keyboard_input_key_select != -1) {
					// Keys 0..9 and 10..19 are rows at a 100 px pitch. Keys 20..28 and 29..35 are
					// indented by 50 and 150 px. Keys 36..41 are special keys with fixed
					// positions; -1 means no key is highlighted.
					if (keyboard_input_key_select < 10) {
						DrawImage2(gl, img_search_key_mask[0], 148 + keyboard_input_key_select * 100, keyboard_input_y + 10);
					} else if (keyboard_input_key_select < 20) {
						DrawImage2(gl, img_search_key_mask[1], 148 + (keyboard_input_key_select - 10) * 100, keyboard_input_y + 62);
					} else if (keyboard_input_key_select < 29) {
						DrawImage2(gl, img_search_key_mask[1], 198 + (keyboard_input_key_select - 20) * 100, keyboard_input_y + 126);
					} else if (keyboard_input_key_select < 36) {
						DrawImage2(gl, img_search_key_mask[1], 298 + (keyboard_input_key_select - 29) * 100, keyboard_input_y + 190);
					} else {
						switch (keyboard_input_key_select) {
						case 36:
							DrawImage2(gl, img_search_key_mask[4], 398, keyboard_input_y + 254);
							break;
						case 37:
							DrawImage2(gl, img_search_key_mask[1], 298, keyboard_input_y + 254);
							break;
						case 38:
							DrawImage2(gl, img_search_key_mask[1], 898, keyboard_input_y + 254);
							break;
						case 39:
							DrawImage2(gl, img_search_key_mask[2], 148, keyboard_input_y + 190);
							break;
						case 40:
							DrawImage2(gl, img_search_key_mask[2], 1014, keyboard_input_y + 190);
							break;
						case 41:
							DrawImage2(gl, img_search_key_mask[3], 998, keyboard_input_y + 254);
							break;
						}
					}
				}
			}
	    }

	    @Override
	    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    }

	    @Override
	    public void onSurfaceChanged(GL10 gl, int width, int height) {
	    }
	}

	class SFallNotePlay {
		int note;
		float y;
	}

	class SKhuongNotePlay {
		int note;
		float x;
		float y;
		boolean dir_up;
	}

	class SYellowStarGet {
		float angle;
		float percent;
		float percent_to;
		float x;
		float y;
	}

	class STouch {
		int id_touch;
		int note;
		int note_use_in_chords_mode;
		int time_out;
		int time_out_drum;
		float x_press;
		float y_press;
	}

}
