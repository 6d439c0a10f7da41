package com.bravodor.mypianophone;

import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;

import java.util.Random;

public class MainStage extends GLSurfaceView {

	String[] song_name_abc;
	String[] song_name_abc_en;
	String[] song_name_search;

	Random rand = new Random();
	Texture img_top = new Texture();
	Texture img_text_acoustic_piano = new Texture();
	Texture img_text_electric_piano = new Texture();
	Texture img_text_acoustic_guitar = new Texture();
	Texture img_text_electric_guitar = new Texture();
	Texture img_text_organ = new Texture();
	Texture img_text_trumpet = new Texture();
	Texture img_text_violin = new Texture();
	Texture img_text_xylophone = new Texture();
	Texture img_text_drum = new Texture();
	Texture img_songlist = new Texture();
	Texture img_hand = new Texture();
	Texture img_hands = new Texture();
	Texture img_play = new Texture();
	Texture img_stop = new Texture();
	Texture[] img_scroll = new Texture[2];
	Texture[] img_dot_color = new Texture[6];
	Texture[] img_key = new Texture[6];
	Texture[] img_key_label_back = new Texture[5];
	Texture[] img_key_label_23456 = new Texture[5];
	Texture[] img_key_label_cdefgab = new Texture[7];
	Texture[] img_key_label_doremifasollasi = new Texture[7];
	Texture[] img_key_chord_label = new Texture[15];
	Texture img_drum[][] = new Texture[9][2];
	Texture img_drum_back = new Texture();
	Texture img_fall = new Texture();
	Texture img_fall_back = new Texture();
	Texture img_staff = new Texture();
	Texture img_staff_line_h = new Texture();
	Texture img_staff_line_v = new Texture();
	Texture img_staff_note = new Texture();
	Texture img_staff_t = new Texture();
	Texture img_p1 = new Texture();
	Texture img_p2 = new Texture();
	Texture img_p3 = new Texture();
	Texture[] img_p2_tab = new Texture[5];
	Texture img_p2_bt_rec = new Texture();
	Texture[] img_text23_0_9 = new Texture[10];
	Texture[] img_text23_ABCDEFGmdim = new Texture[9];
	Texture[] img_star17 = new Texture[2];
	Texture img_star58 = new Texture();
	Texture img_chord_back = new Texture();
	Texture img_chord_backs = new Texture();
	Texture img_chord_number = new Texture();
	Texture img_rec_back = new Texture();
	Texture img_rec_red = new Texture();
	Texture[] img_metronome = new Texture[3];
	Texture[] img_button_show_hide = new Texture[2];
	Texture[] img_search_key = new Texture[3];
	Texture[] img_search_key_mask = new Texture[5];

	class STouch {
		int id_touch;
		float x_press, y_press;
		int note, note_use_in_chords_mode;
		int time_out;
		int time_out_drum;
	}

	STouch[] touch = new STouch[10];
	int op_chords = 0;
	int op_metronome = 0;

	/**
	 * One status per key, 69 keys, zeroed in InitValue.
	 */
	int[] song_key_status = new int[69];

	boolean song_is_playing = false;
	int song_select = 0;

	boolean song_hand = false;

	int popup = 0;
	boolean popup_keyboard_input = false;

	int song_name_search_length = 0;

	int song_recording_all[][] = new int[SongData.song_name_recording.length][];
	int song_recording[] = new int[1000];
	int song_recording_length = 0;

	int song_star[] = new int[SongData.song_name.length];
	int song_yellow_star[] = new int[SongData.song_name.length];

	/**
	 * Returns false when the press was used to close or stop something, true when nothing was
	 * open. Only one layer is closed per press, in this order: keyboard input, popup, playing
	 * song, metronome, chord key.
	 */
	boolean onBackPressed() {
		if (popup_keyboard_input) {
			popup_keyboard_input = false;
			requestRender();
			return false;
		} else if (popup != 0) {
			popup = 0;
			requestRender();
			return false;
		} else if (song_is_playing) {
			song_hand = false;
			song_is_playing = false;
			UpdateAndSaveYellowStar();
			ResetSongKeyStatus();
			requestRender();
			return false;
		} else if (op_metronome == 1) {
			op_metronome = 0;
			requestRender();
			return false;
		} else if (op_chords == 1 && melody_select != -1) {
			// With no chord key held this falls through and returns true.
			if (chords_note_press != -1) {
				chords_note_press = -1;
				requestRender();
				return false;
			}
		}
		return true;
	}

	void InitValue() {
		// Only the first song_name.length minus song_name_drum.length names are copied, so the
		// drum songs must sit at the end of SongData.song_name or they get listed and others drop
		// out.
		song_name_abc = new String[SongData.song_name.length
				- SongData.song_name_drum.length];
		for (int i = 0; i < song_name_abc.length; i++) {
			song_name_abc[i] = SongData.song_name[i];
		}
		for (int i = 0; i < song_name_abc.length - 1; i++) {
			for (int j = i + 1; j < song_name_abc.length; j++) {
				if (song_name_abc[i].compareTo(song_name_abc[j]) > 0) {
					String temp = song_name_abc[i];
					song_name_abc[i] = song_name_abc[j];
					song_name_abc[j] = temp;
				}
			}
		}

		// Both arrays follow the sorted order, so index i in song_name_abc, song_name_abc_en and
		// song_name_search names the same song.
		song_name_abc_en = new String[SongData.song_name.length
				- SongData.song_name_drum.length];
		song_name_search = new String[SongData.song_name.length
				- SongData.song_name_drum.length];
		for (int i = 0; i < song_name_abc.length; i++) {
			song_name_abc_en[i] = Convert_VN_EN(song_name_abc[i]).toLowerCase();
			song_name_search[i] = song_name_abc[i];
		}
		song_name_search_length = song_name_abc.length;

		// The pick ranges over every song, drum songs included, unlike the sorted lists above.
		song_select = rand.nextInt(SongData.song_name.length);

		// An id_touch of -9999 marks a slot that holds no touch.
		for (int i = 0; i < 10; i++) {
			touch[i] = new STouch();
			touch[i].id_touch = -9999;
		}
		Texture.LoadBitmap(R.drawable.imgs, getContext());
		for (int i = 0; i < 2; i++)
			img_scroll[i] = new Texture();
		for (int i = 0; i < 6; i++)
			img_dot_color[i] = new Texture();
		for (int i = 0; i < 6; i++)
			img_key[i] = new Texture();
		for (int i = 0; i < 5; i++)
			img_key_label_back[i] = new Texture();
		for (int i = 0; i < 5; i++)
			img_key_label_23456[i] = new Texture();
		for (int i = 0; i < 7; i++)
			img_key_label_cdefgab[i] = new Texture();
		for (int i = 0; i < 7; i++)
			img_key_label_doremifasollasi[i] = new Texture();
		for (int i = 0; i < 15; i++)
			img_key_chord_label[i] = new Texture();
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 2; j++)
				img_drum[i][j] = new Texture();
		for (int i = 0; i < 5; i++)
			img_p2_tab[i] = new Texture();
		for (int i = 0; i < 10; i++)
			img_text23_0_9[i] = new Texture();
		for (int i = 0; i < 9; i++)
			img_text23_ABCDEFGmdim[i] = new Texture();
		for (int i = 0; i < 2; i++) {
			img_star17[i] = new Texture();
			img_button_show_hide[i] = new Texture();
		}
		for (int i = 0; i < 3; i++) {
			img_metronome[i] = new Texture();
			img_search_key[i] = new Texture();
		}
		for (int i = 0; i < 5; i++) {
			img_search_key_mask[i] = new Texture();
		}

		// Each Track entry is space-separated integers, e.g. "12 0 -3" gives {12, 0, -3}. An empty
		// entry leaves the slot null, a non-numeric token makes parseInt throw, and one track may
		// hold at most 1000 numbers, the size of song_recording.
		for (int i = 0; i < SongData.song_name_recording.length; i++) {
			song_recording_all[i] = null;
			String temp = LoadValueString(String.format("Track%d", i));
			if (temp.length() > 0) {
				song_recording_length = 0;
				int sp = 0;
				String n;
				while (true) {
					while (sp < temp.length() && temp.charAt(sp) == ' ')
						sp++;
					n = "";
					while (sp < temp.length() && temp.charAt(sp) != ' ')
						n = n + temp.charAt(sp++);
					if (n.length() > 0) {
						song_recording[song_recording_length++] = Integer
								.parseInt(n);
					}
					// Leading spaces are skipped first, so an empty token only happens at the end
					// of the string; the parsed values are then copied out of the shared buffer.
					if (n.length() == 0) {
						song_recording_all[i] = new int[song_recording_length];
						for (int j = 0; j < song_recording_length; j++)
							song_recording_all[i][j] = song_recording[j];
						break;
					}
				}
			}
		}

		// Load Star and Yellow Star
		for (int i = 0; i < SongData.song_name.length; i++) {
			song_star[i] = -1;
			song_yellow_star[i] = 0;
		}
		// Values fill song_yellow_star from index 0 in order; songs past the last stored value
		// keep 0, and an empty string leaves every entry at 0.
		String temp = LoadValueString("YellowStar");
		int sp = 0;
		int index = 0;
		String n;
		while (true) {
			while (sp < temp.length() && temp.charAt(sp) == ' ')
				sp++;
			n = "";
			while (sp < temp.length() && temp.charAt(sp) != ' ')
				n = n + temp.charAt(sp++);
			if (n.length() > 0) {
				song_yellow_star[index] = Integer.parseInt(n);
				if (index >= song_star.length)
					break;
				index++;
			}
			if (n.length() == 0)
				break;
		}

		// Initial Value Array
		for (int i = 0; i < 69; i++)
			song_key_status[i] = 0;
		for (int i = 0; i < 32; i++)
			queue_khuong_note_play[i] = new SKhuongNotePlay();
		for (int i = 0; i < 32; i++)
			queue_fall_note_play[i] = new SFallNotePlay();
		for (int i = 0; i < 32; i++)
			yellow_star_get[i] = new SYellowStarGet();

		// Load Asset Sound
		AssetManager asset = getResources().getAssets();
		loadAsset(asset, "n1.mpp", 0);
		loadAsset(asset, "n2.mpp", 1);
		loadAsset(asset, "n3.mpp", 2);
		loadAsset(asset, "n4.mpp", 3);
		loadAsset(asset, "n5.mpp", 4);
		loadAsset(asset, "n6.mpp", 5);
		loadAsset(asset, "n7.mpp", 6);
		loadAsset(asset, "n8.mpp", 7);
		loadAsset(asset, "nd.mpp", 8);
		loadSong(asset, "s.mpp");
		// Called last, after sample slots 0..8 and the song file are loaded.
		startAudio();
	}

	/**
	 * Every rectangle is cut from the bitmap loaded in InitValue, and the array elements are
	 * created there too, so this must run after InitValue or the array crops throw on null.
	 */
	void InitCropBitmap() {
		int x = 0, y = 0, w = 0, h = 0;

		x = 618;
		y = 0;
		w = 817;
		h = 99;
		img_top.CropBitmap(x, y, w, h);

		x = 618;
		y = 99;
		w = 237;
		h = 26;
		img_text_acoustic_piano.CropBitmap(x, y, w, h);

		x = 618;
		y = 125;
		w = 216;
		h = 26;
		img_text_electric_piano.CropBitmap(x, y, w, h);

		x = 618;
		y = 151;
		w = 245;
		h = 26;
		img_text_acoustic_guitar.CropBitmap(x, y, w, h);

		x = 618;
		y = 177;
		w = 224;
		h = 26;
		img_text_electric_guitar.CropBitmap(x, y, w, h);

		x = 618;
		y = 203;
		w = 97;
		h = 33;
		img_text_organ.CropBitmap(x, y, w, h);

		x = 618;
		y = 236;
		w = 132;
		h = 33;
		img_text_trumpet.CropBitmap(x, y, w, h);

		x = 618;
		y = 269;
		w = 86;
		h = 26;
		img_text_violin.CropBitmap(x, y, w, h);

		x = 618;
		y = 295;
		w = 169;
		h = 33;
		img_text_xylophone.CropBitmap(x, y, w, h);

		x = 618;
		y = 328;
		w = 84;
		h = 26;
		img_text_drum.CropBitmap(x, y, w, h);

		x = 855;
		y = 99;
		w = 31;
		h = 23;
		img_songlist.CropBitmap(x, y, w, h);

		x = 886;
		y = 99;
		w = 31;
		h = 39;
		img_hand.CropBitmap(x, y, w, h);

		x = 917;
		y = 99;
		w = 31;
		h = 39;
		img_hands.CropBitmap(x, y, w, h);

		x = 948;
		y = 99;
		w = 25;
		h = 35;
		img_play.CropBitmap(x, y, w, h);

		x = 973;
		y = 99;
		w = 31;
		h = 31;
		img_stop.CropBitmap(x, y, w, h);

		x = 384;
		y = 458;
		w = 1048;
		h = 97;
		img_scroll[0].CropBitmap(x, y, w, h);

		x = 384;
		y = 555;
		w = 1048;
		h = 97;
		img_scroll[1].CropBitmap(x, y, w, h);

		// Six 1 by 1 pixels side by side, x 618 to 623.
		for (int i = 0; i < 6; i++) {
			x = i + 618;
			y = 354;
			w = 1;
			h = 1;
			img_dot_color[i].CropBitmap(x, y, w, h);
		}

		// Slots 0..2 are 128 by 720 strips at x 0, 128, 256; slots 3..5 are 78 by 458 at x 384,
		// 462, 540.
		for (int i = 0; i < 3; i++) {
			x = i * 128;
			y = 0;
			w = 128;
			h = 720;
			img_key[i].CropBitmap(x, y, w, h);
			x = i * 78 + 384;
			y = 0;
			w = 78;
			h = 458;
			img_key[i + 3].CropBitmap(x, y, w, h);
		}

		// Each drum has two frames of equal size side by side, the second at x plus the width,
		// e.g. drum 1 at 620 and 1006.
		for (int i = 0; i < 2; i++) {
			x = i * 310;
			y = 720;
			w = 310;
			h = 310;
			img_drum[0][i].CropBitmap(x, y, w, h);
			x = i * 386 + 620;
			y = 652;
			w = 386;
			h = 386;
			img_drum[1][i].CropBitmap(x, y, w, h);
			x = i * 267 + 1432;
			y = 458;
			w = 267;
			h = 267;
			img_drum[2][i].CropBitmap(x, y, w, h);
			x = i * 494 + 0;
			y = 1424;
			w = 494;
			h = 494;
			img_drum[3][i].CropBitmap(x, y, w, h);
			x = i * 344 + 1392;
			y = 1080;
			w = 344;
			h = 344;
			img_drum[4][i].CropBitmap(x, y, w, h);
			x = i * 274 + 1432;
			y = 725;
			w = 274;
			h = 274;
			img_drum[5][i].CropBitmap(x, y, w, h);
			x = i * 310;
			y = 1030;
			w = 310;
			h = 310;
			img_drum[6][i].CropBitmap(x, y, w, h);
			x = i * 415 + 988;
			y = 1424;
			w = 415;
			h = 415;
			img_drum[7][i].CropBitmap(x, y, w, h);
			x = i * 386 + 620;
			y = 1038;
			w = 386;
			h = 386;
			img_drum[8][i].CropBitmap(x, y, w, h);
		}
		x = 2068;
		y = 0;
		w = 1;
		h = 720;
		img_drum_back.CropBitmap(x, y, w, h);

		for (int i = 0; i < 5; i++) {
			x = i * 60 + 944;
			y = 230;
			w = 60;
			h = 36;
			img_key_label_back[i].CropBitmap(x, y, w, h);
		}

		// Labels run left to right, x moving by the width before it: 984, 999, 1013, 1027, 1041.
		x = 984;
		y = 138;
		w = 15;
		h = 20;
		img_key_label_23456[0].CropBitmap(x, y, w, h);
		x += w;
		w = 14;
		img_key_label_23456[1].CropBitmap(x, y, w, h);
		x += w;
		w = 14;
		img_key_label_23456[2].CropBitmap(x, y, w, h);
		x += w;
		w = 14;
		img_key_label_23456[3].CropBitmap(x, y, w, h);
		x += w;
		w = 14;
		img_key_label_23456[4].CropBitmap(x, y, w, h);

		x = 898;
		y = 138;
		w = 19;
		h = 20;
		img_key_label_cdefgab[0].CropBitmap(x, y, w, h);
		x += w;
		w = 18;
		img_key_label_cdefgab[1].CropBitmap(x, y, w, h);
		x += w;
		w = 16;
		img_key_label_cdefgab[2].CropBitmap(x, y, w, h);
		x += w;
		w = 14;
		img_key_label_cdefgab[3].CropBitmap(x, y, w, h);
		x += w;
		w = 19;
		img_key_label_cdefgab[4].CropBitmap(x, y, w, h);
		// Indices 5 and 6 sit left of index 0: 863 plus 19 gives 882, and 882 plus 16 gives 898,
		// where index 0 begins.
		x = 863;
		w = 19;
		img_key_label_cdefgab[5].CropBitmap(x, y, w, h);
		x += w;
		w = 16;
		img_key_label_cdefgab[6].CropBitmap(x, y, w, h);

		// x runs 1055, 1088, 1121, 1147, 1177, 1215, 1243.
		x = 1055;
		y = 138;
		w = 33;
		h = 20;
		img_key_label_doremifasollasi[0].CropBitmap(x, y, w, h);
		x += w;
		img_key_label_doremifasollasi[1].CropBitmap(x, y, w, h);
		x += w;
		w = 26;
		img_key_label_doremifasollasi[2].CropBitmap(x, y, w, h);
		x += w;
		w = 30;
		img_key_label_doremifasollasi[3].CropBitmap(x, y, w, h);
		x += w;
		w = 38;
		img_key_label_doremifasollasi[4].CropBitmap(x, y, w, h);
		x += w;
		w = 28;
		img_key_label_doremifasollasi[5].CropBitmap(x, y, w, h);
		x += w;
		w = 23;
		img_key_label_doremifasollasi[6].CropBitmap(x, y, w, h);

		int i;
		for (i = 0; i < 7; i++) {
			for (int j = 0; j < 2; j++) {
				x = i * 70 + 944;
				y = j * 36 + 158;
				w = 70;
				h = 36;
				img_key_chord_label[i * 2 + j].CropBitmap(x, y, w, h);
			}
		}
		x = 1364;
		y = 230;
		w = 70;
		h = 36;
		// After the loop i is 7, so this fills slot 14, the fifteenth entry after the 7 by 2 grid
		// of slots 0..13; moving or reusing i before this line shifts the slot.
		img_key_chord_label[i * 2].CropBitmap(x, y, w, h);

		x = 1435;
		y = 95;
		w = 157;
		h = 157;
		img_fall.CropBitmap(x, y, w, h);
		x = 2067;
		y = 0;
		w = 1;
		h = 360;
		img_fall_back.CropBitmap(x, y, w, h);

		x = 787;
		y = 319;
		w = 1280;
		h = 139;
		img_staff.CropBitmap(x, y, w, h);
		x = 737;
		y = 352;
		w = 1;
		h = 3;
		img_staff_line_h.CropBitmap(x, y, w, h);
		x = 738;
		y = 352;
		w = 4;
		h = 1;
		img_staff_line_v.CropBitmap(x, y, w, h);
		x = 742;
		y = 352;
		w = 30;
		h = 21;
		img_staff_note.CropBitmap(x, y, w, h);
		x = 772;
		y = 352;
		w = 15;
		h = 31;
		img_staff_t.CropBitmap(x, y, w, h);

		x = 988;
		y = 1839;
		w = 1152;
		h = 570;
		img_p1.CropBitmap(x, y, w, h);
		x = 988;
		y = 2409;
		w = 1152;
		h = 645;
		img_p2.CropBitmap(x, y, w, h);
		x = 0;
		y = 2874;
		w = 800;
		h = 208;
		img_p3.CropBitmap(x, y, w, h);
		x = 1392;
		y = 1003;
		w = 340;
		h = 77;
		img_p2_tab[0].CropBitmap(x, y, w, h);
		x = 1859;
		y = 0;
		w = 190;
		h = 77;
		// Tabs 1..4 are stacked down one column at y 0, 77, 154, 231.
		for (i = 1; i < 5; i++) {
			img_p2_tab[i].CropBitmap(x, y, w, h);
			y += h;
		}

		x = 1701;
		y = 110;
		w = 43;
		h = 43;
		img_p2_bt_rec.CropBitmap(x, y, w, h);

		// Digit 1 is 9 wide and the rest 16, so x runs 1004, 1020, 1029, 1045 and on to 1141.
		x = 1004;
		y = 99;
		w = 16;
		h = 23;
		img_text23_0_9[0].CropBitmap(x, y, w, h);
		x += w;
		w = 9;
		img_text23_0_9[1].CropBitmap(x, y, w, h);
		x += w;
		w = 16;
		img_text23_0_9[2].CropBitmap(x, y, w, h);
		x += w;
		img_text23_0_9[3].CropBitmap(x, y, w, h);
		x += w;
		img_text23_0_9[4].CropBitmap(x, y, w, h);
		x += w;
		img_text23_0_9[5].CropBitmap(x, y, w, h);
		x += w;
		img_text23_0_9[6].CropBitmap(x, y, w, h);
		x += w;
		img_text23_0_9[7].CropBitmap(x, y, w, h);
		x += w;
		img_text23_0_9[8].CropBitmap(x, y, w, h);
		x += w;
		img_text23_0_9[9].CropBitmap(x, y, w, h);
		x = 1157;
		w = 23;
		img_text23_ABCDEFGmdim[0].CropBitmap(x, y, w, h);
		x += w;
		w = 18;
		img_text23_ABCDEFGmdim[1].CropBitmap(x, y, w, h);
		x += w;
		w = 21;
		img_text23_ABCDEFGmdim[2].CropBitmap(x, y, w, h);
		x += w;
		w = 20;
		img_text23_ABCDEFGmdim[3].CropBitmap(x, y, w, h);
		x += w;
		w = 18;
		img_text23_ABCDEFGmdim[4].CropBitmap(x, y, w, h);
		x += w;
		w = 17;
		img_text23_ABCDEFGmdim[5].CropBitmap(x, y, w, h);
		x += w;
		w = 22;
		img_text23_ABCDEFGmdim[6].CropBitmap(x, y, w, h);
		x += 48;
		w = 23;
		img_text23_ABCDEFGmdim[7].CropBitmap(x, y, w, h);
		// Index 8 starts 26 back, at 1296 with width 49, so it spans 1296..1345 and covers the
		// whole of index 7 at 1322..1345.
		x -= 26;
		w = 49;
		img_text23_ABCDEFGmdim[8].CropBitmap(x, y, w, h);

		x = 1763;
		y = 136;
		w = 18;
		h = 17;
		img_star17[0].CropBitmap(x, y, w, h);
		x += w;
		img_star17[1].CropBitmap(x, y, w, h);

		x = 1799;
		y = 95;
		w = 60;
		h = 58;
		img_star58.CropBitmap(x, y, w, h);

		x = 1669;
		y = 0;
		w = 95;
		h = 95;
		img_button_show_hide[0].CropBitmap(x, y, w, h);
		x += w;
		img_button_show_hide[1].CropBitmap(x, y, w, h);

		x = 637;
		y = 383;
		w = 75;
		h = 75;
		img_chord_back.CropBitmap(x, y, w, h);
		x += w;
		img_chord_backs.CropBitmap(x, y, w, h);

		x = 787;
		y = 293;
		w = 937;
		h = 26;
		img_chord_number.CropBitmap(x, y, w, h);

		x = 1701;
		y = 153;
		w = 135;
		h = 77;
		img_rec_back.CropBitmap(x, y, w, h);

		x = 1744;
		y = 134;
		w = 19;
		h = 19;
		img_rec_red.CropBitmap(x, y, w, h);

		for (i = 0; i < 3; i++) {
			x = i * 78 + 1435;
			y = 2;
			w = 78;
			h = 93;
			img_metronome[i].CropBitmap(x, y, w, h);
		}

		x = 0;
		y = 1918;
		w = 984;
		h = 300;
		img_search_key[0].CropBitmap(x, y, w, h);
		x = 0;
		y = 2218;
		w = 984;
		h = 300;
		img_search_key[1].CropBitmap(x, y, w, h);
		x = 0;
		y = 2518;
		w = 984;
		h = 300;
		img_search_key[2].CropBitmap(x, y, w, h);

		// All five masks end at y 2874: 2830 plus 44 and 2818 plus 56.
		x = 0;
		y = 2830;
		w = 84;
		h = 44;
		img_search_key_mask[0].CropBitmap(x, y, w, h);
		x = 84;
		y = 2818;
		w = 84;
		h = 56;
		img_search_key_mask[1].CropBitmap(x, y, w, h);
		x = 168;
		y = 2818;
		w = 118;
		h = 56;
		img_search_key_mask[2].CropBitmap(x, y, w, h);
		x = 286;
		y = 2818;
		w = 134;
		h = 56;
		img_search_key_mask[3].CropBitmap(x, y, w, h);
		x = 420;
		y = 2818;
		w = 484;
		h = 56;
		img_search_key_mask[4].CropBitmap(x, y, w, h);
	}

	class SKhuongNotePlay {
		int note;
		boolean dir_up;
		float x;
		float y;
	}

	class SFallNotePlay {
		int note;
		float y;
	}

	class SYellowStarGet {
		float x, y, percent, percent_to, angle;
	}

	int chords_note_press = -1;
	int melody_select = -1;

	/**
	 * The 32 entries of each queue are created in InitValue and stay null until then.
	 */
	SKhuongNotePlay[] queue_khuong_note_play = new SKhuongNotePlay[32];
	SFallNotePlay[] queue_fall_note_play = new SFallNotePlay[32];

	SYellowStarGet[] yellow_star_get = new SYellowStarGet[32];

}
