package com.bravodor.mypianophone;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {
    static final int[] IMAGE_C20_CDEFGAB_WIDTH;
    static final int[] IMAGE_C20_23456_WIDTH;
    static final int[] IMAGE_C20_DOREMIFASOLLASI_WIDTH;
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
    Texture img_chord_back = new Texture();
    Texture img_chord_backs = new Texture();
    Texture img_chord_number = new Texture();
    Texture img_rec_back = new Texture();
    Texture img_rec_red = new Texture();
    Texture[] img_metronome = new Texture[3];
    Texture[] img_button_show_hide = new Texture[2];

    int timer_nhap_nhay_recording = 0;
    boolean metronome_left = false;

    STouch[] touch = new STouch[10];
    int op_instrument = 0;
    int op_metronome = 0;
    int[] song_key_status = new int[69];

    boolean song_is_playing = false;
    int song_select = 0;
    int song_time = 0;
    boolean song_hand = false;
    Bitmap bitmap_song_name_top = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_name_top = true;

    int[] chord_keys = { 0, 1, 1, 0, 0, 1, 2 };
    int[][] chord_image_key = {
            {0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}, {10, 11}, {12, 13, 14}
    };
    int chords_note_press = -1;
    int melody_select = -1;

    // Draws the keyboard rotated by 180 degrees, keys laid out from right to left
    void DrawKeyReverse(GL10 gl,
                        int op_number_of_keys, int keyboard_pos, int op_key_notemode, float pos_y, float height) {
        // Image sizes are scaled against a 128-pixel-wide key. With 10 keys, key_width is 128 and
        // every factor is 1; with 20 keys they halve.
        float key_width        = 1280.0f / op_number_of_keys;
        float key_black_width  = 78.0f * key_width / 128.0f;
        float key_black_height = 458.0f * height / 720.0f;
        float label_back_width = 60.0f * key_width / 128.0f;
        float label_back_height = 36.0f;

        int p, status, key_number, img_key_type;
        int[] i_touch = new int[10];
        int num_touch = 0;
        // Slots with id_touch -9999 or note -1 hold no note. At most 10 notes are collected.
        for (int i = 0; i < 10; i++) {
            int id_touch = touch[i].id_touch;
            int note = touch[i].note;
            if (id_touch != -9999 && note != -1) { i_touch[num_touch++] = note; }
        }

        // Set once before the loop, so a status other than 0, 1 or 2 keeps the previous key's
        // image.
        img_key_type = 0;
        for (int i = 0; i < op_number_of_keys; i++) {
            key_number = i + keyboard_pos;
            if (key_number < 0 || key_number >= AppData.key_white.length) continue;
            status = song_key_status[AppData.key_white[key_number]];
            switch (status) {
                case 0: img_key_type = 0; break;
                case 1: img_key_type = 2; break;
                case 2: img_key_type = 1; break;
            }
            // A held note overrides the song status and uses the same image as status 2.
            for (p = 0; p < num_touch; p++) {
                if (i_touch[p] == AppData.key_white[key_number]) { img_key_type = 1; }
            }
            // Mirrored layout: i = 0 lands at the right edge. With 10 keys, i = 0 is drawn at x =
            // 1152.
            DrawImage3Angle(gl, img_key[img_key_type],
                    key_width * (op_number_of_keys - i - 1), pos_y, key_width, height, 180.0f);
            switch (op_key_notemode) {
                case 0:
                    break;
                case 1:
                    // key_number / 7 picks the octave; the octave label arrays hold 5 entries, so
                    // key_number must stay below 35.
                    DrawImage3Angle(gl, img_key_label_back[key_number / 7],
                            key_width * (op_number_of_keys - i - 1) + (key_width - label_back_width) / 2.0f,
                            pos_y + 26, label_back_width, label_back_height, 180.0f);
                    // left edge of the octave number, the note letter follows it
                    float label_x = key_width * (op_number_of_keys - i - 0.5f
                            - (IMAGE_C20_CDEFGAB_WIDTH[key_number % 7] + IMAGE_C20_23456_WIDTH[key_number / 7] + 1.0f) / 256.0f);
                    DrawImage3Angle(gl, img_key_label_cdefgab[key_number % 7],
                            label_x + (IMAGE_C20_23456_WIDTH[key_number / 7] + 1.0f) * key_width / 128.0f,
                            pos_y + 34, (float) IMAGE_C20_CDEFGAB_WIDTH[key_number % 7] * key_width / 128.0f, 20, 180.0f);
                    DrawImage3Angle(gl, img_key_label_23456[key_number / 7],
                            label_x,
                            pos_y + 34, key_width * IMAGE_C20_23456_WIDTH[key_number / 7] / 128.0f, 20, 180.0f);
                    break;
                case 2:
                    int dkey_number = key_number % 7;
                    DrawImage3Angle(gl, img_key_label_back[key_number / 7],
                            key_width * (op_number_of_keys - i - 1) + (key_width - label_back_width) / 2.0f,
                            pos_y + 26, label_back_width, label_back_height, 180.0f);
                    DrawImage3Angle(gl, img_key_label_doremifasollasi[dkey_number],
                            key_width * (op_number_of_keys - i - 0.5f
                                    - IMAGE_C20_DOREMIFASOLLASI_WIDTH[dkey_number] / 256.0f),
                            pos_y + 34, (float) IMAGE_C20_DOREMIFASOLLASI_WIDTH[dkey_number] * key_width / 128.0f, 20, 180.0f);
                    break;
            }
        }

        // Starting at -1 also draws the black key after the white key just outside the visible
        // range, which straddles the edge and is partly visible.
        for (int i = -1; i < op_number_of_keys; i++) {
            key_number = i + keyboard_pos;
            if (key_number < 0 || key_number >= AppData.key_black.length) continue;
            // -1 marks a white key with no black key after it.
            if (AppData.key_black[key_number] == -1) continue;
            status = song_key_status[AppData.key_black[key_number]];
            switch (status) {
                case 0: img_key_type = 3; break;
                case 1: img_key_type = 5; break;
                case 2: img_key_type = 4; break;
            }
            for (p = 0; p < num_touch; p++) {
                if (i_touch[p] == AppData.key_black[key_number]) { img_key_type = 4; }
            }
            // The white-key boundary at key_width * (op_number_of_keys - i - 1) splits the black
            // key, leaving (1 - KEY_BLACK_CX) of its width to the left.
            DrawImage3Angle(gl, img_key[img_key_type],
                    key_width * (op_number_of_keys - i - 1) - (1.0f - AppData.KEY_BLACK_CX[key_number % 7]) * key_black_width,
                    pos_y + height - key_black_height, key_black_width, key_black_height, 180.0f);
        }
    }

    void DrawChords(GL10 gl,
                    int op_number_of_keys, int keyboard_pos, float pos_y, float height) {
        float key_width        = 1280.0f / op_number_of_keys;
        float label_back_width = 60.0f * key_width / 128.0f;
        float label_back_height = 34.0f;
        float cb_width  = 70.0f * key_width / 128.0f;
        float cb_height = 36.0f;

        int p, key_number, img_key_type, note_touch, i_touch, num_touch;
        int[] i_touch_array = new int[10];
        num_touch = 0;

        for (int i = 0; i < 10; i++) {
            i_touch          = touch[i].id_touch;
            note_touch       = touch[i].note_use_in_chords_mode;
            if (i_touch != -9999 && note_touch != -1) { i_touch_array[num_touch++] = note_touch; }
        }

        for (int i = 0; i < op_number_of_keys; i++) {
            key_number = i + keyboard_pos;
            if (key_number < 0 || key_number >= AppData.key_white.length) continue;

            // chords_note_press of -1 means no chord note is highlighted.
            img_key_type = (chords_note_press != -1 && key_number == AppData.note_to_key_index[chords_note_press]) ? 1 : 0;
            for (p = 0; p < num_touch; p++) {
                if (i_touch_array[p] == AppData.key_white[key_number]) img_key_type = 1;
            }

            DrawImage3(gl, img_key[img_key_type],
                    key_width * i, pos_y, key_width, height);
            DrawImage3(gl, img_key_label_back[key_number / 7],
                    key_width * i + (key_width - label_back_width) / 2.0f,
                    pos_y + height - 61.0f, label_back_width, label_back_height);
            // chord_keys picks the variant within the row. Row 6 has three images, the others two,
            // so the value must stay inside its row. Indices 0..14 match img_key_chord_label.
            DrawImage3(gl,
                    img_key_chord_label[chord_image_key[key_number % 7][chord_keys[key_number % 7]]],
                    key_width * i + (key_width - cb_width) / 2.0f,
                    pos_y + height - 62.0f, cb_width, cb_height);
        }
    }

    void DrawChordsMelodyButton(GL10 gl, float pos_y) {
        for (int i = 0; i < 13; i++) {
            // melody_select -1 highlights button 0; the 13 buttons are 75 pixels apart.
            if ((i) != (melody_select + 1)) {
                DrawImage2(gl, img_chord_back, 51 + i * 75, pos_y + 11);
            } else {
                DrawImage2(gl, img_chord_backs, 51 + i * 75, pos_y + 11);
            }
        }
        DrawImage2(gl, img_chord_number, 70, pos_y + 31);
    }

    void DrawRecordingStopButton(GL10 g, float pos_y) {
        DrawImage2(g, img_rec_back, 1145, pos_y + 17);
        // The red dot shows only while the timer is below 500, which makes it blink.
        if (timer_nhap_nhay_recording < 500) {
            DrawImage2(g, img_rec_red, 1178, pos_y + 42);
        }
    }

    void DrawTop(GL10 gl, float pos_y) {
        int total_time, length;
        int song_select_itempost;

        DrawImage2(gl, img_top, 475, pos_y - 12);
        if (song_is_playing == true) { DrawImage2(gl, img_stop, 1227, pos_y + 22); }
        else {                         DrawImage2(gl, img_play, 1232, pos_y + 20); }
        if (song_hand == true) {       DrawImage2(gl, img_hands, 1150, pos_y + 18); }
        else {                         DrawImage2(gl, img_hand,  1150, pos_y + 18); }

        song_select_itempost = song_select;
        if (song_is_playing == true) {
            // The flag is cleared before drawing, so the name is rendered once and the cached
            // bitmap is reused every frame.
            if (refresh_bitmap_song_name_top) {
                refresh_bitmap_song_name_top = false;
                bitmap_song_name_top.eraseColor(0);

                // Indices past the built-in list address recordings. With 3 songs, song_select 4
                // is recording 1.
                String ten_bai_hat = (song_select_itempost < AppData.song_name.length)
                        ? AppData.song_name[song_select_itempost]
                        : AppData.song_name_recording[song_select_itempost - AppData.song_name.length];

                int i = ten_bai_hat.indexOf('(');
                // i > 0 leaves a name that starts with '(' untouched. The cut also drops the
                // character before the bracket, so "Song (live)" becomes "Song".
                if (i > 0) { ten_bai_hat = ten_bai_hat.substring(0, i - 1); }
                i = ten_bai_hat.indexOf('-');
                if (i > 0) { ten_bai_hat = ten_bai_hat.substring(0, i - 1); }

                // Keeps the text within the 460-pixel bitmap; 230 below is its centre.
                if (ten_bai_hat.length() > 28) {
                    ten_bai_hat = ten_bai_hat.substring(0, 28) + "...";
                }
                DrawStringToBitmap(bitmap_song_name_top, ten_bai_hat, Paint.Align.CENTER,
                        32, Color.rgb(120, 120, 120),
                        230.0f, 34.0f);
            }

            // progress bar: the last entry of the song data is its total time
            length = SongLength(song_select_itempost);
            total_time = SongData(song_select_itempost, length - 1);
            // Guards the division. Halfway through, the bar is 548 / 2 = 274 pixels wide.
            if (total_time != 0) {
                DrawImage3(gl, img_dot_color[2],
                        572, pos_y + 10, song_time * 548 / total_time, 55);
            }
            DrawBitmap(gl, bitmap_song_name_top, 616, pos_y + 15);
        } else {
            // Values outside 0..8 draw no instrument name.
            switch (op_instrument) {
                case 0: DrawImage2CenterX(gl, img_text_acoustic_piano,   846, pos_y + 24); break;
                case 1: DrawImage2CenterX(gl, img_text_electric_piano,   846, pos_y + 24); break;
                case 2: DrawImage2CenterX(gl, img_text_acoustic_guitar,  846, pos_y + 24); break;
                case 3: DrawImage2CenterX(gl, img_text_electric_guitar,  846, pos_y + 24); break;
                case 4: DrawImage2CenterX(gl, img_text_organ,            846, pos_y + 24); break;
                case 5: DrawImage2CenterX(gl, img_text_trumpet,          846, pos_y + 24); break;
                case 6: DrawImage2CenterX(gl, img_text_violin,           846, pos_y + 24); break;
                case 7: DrawImage2CenterX(gl, img_text_xylophone,        846, pos_y + 24); break;
                case 8: DrawImage2CenterX(gl, img_text_drum,             846, pos_y + 24); break;
            }
        }
        DrawImage2(gl, img_songlist, 1077, pos_y + 26);
    }

    void DrawScroll(GL10 g, int image_id, int op_number_of_keys_input, int keyboard_pos, float pos_y) {
        DrawImage2(g, img_scroll[image_id], 116, pos_y - 4);
        // shade the parts of the scroll bar outside the visible keys
        DrawImage3(g, img_dot_color[3],
                290, pos_y + 14, 20 * keyboard_pos, 61);
        DrawImage3(g, img_dot_color[3],
                290 + 20 * (keyboard_pos + op_number_of_keys_input), pos_y + 14,
                20 * (35 - keyboard_pos - op_number_of_keys_input), 61);
    }

    void DrawScrollReverse(GL10 g, int image_id, int op_number_of_keys_input, int keyboard_pos, float pos_y) {
        DrawImage2Angle(g, img_scroll[image_id], 116, pos_y - 17, 180.0f);
        // Mirrored, the shade for keys before keyboard_pos moves to the right end and ends at x
        // 990.
        DrawImage3Angle(g, img_dot_color[3],
                990 - 20 * keyboard_pos, pos_y + 1,
                20 * keyboard_pos, 61, 180.0f);
        DrawImage3Angle(g, img_dot_color[3],
                290, pos_y + 1,
                20 * (35 - keyboard_pos - op_number_of_keys_input), 61, 180.0f);
    }

    void DrawMetronome(GL10 gl, float pos_y) {
        // Image 0 means off; while on, images 1 and 2 alternate by metronome_left.
        int mt_status = op_metronome == 1 ? (metronome_left ? 1 : 2) : 0;
        DrawImage2(gl, img_metronome[mt_status], 3, pos_y - 1);
    }

    void DrawShowHideControlButton(GL10 g, boolean status, float pos_y) {
        // true selects image 0.
        DrawImage2(g, img_button_show_hide[status ? 0 : 1], 1195, pos_y - 3);
    }
}
