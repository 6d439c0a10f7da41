package com.bravodor.mypianophone;
import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView
{
    /**
     * Indices 0..2 are white key images and 3..5 are black. In each trio, the first is idle, the
     * second is pressed or status 2, and the third is status 1.
     */
    Texture img_key[] = new Texture[6];
    Texture img_key_label_back[] = new Texture[5];
    Texture img_key_label_23456[] = new Texture[5];
    Texture img_key_label_cdefgab[] = new Texture[7];
    Texture img_key_label_doremifasollasi[] = new Texture[7];
    Texture img_fall_back = new Texture();

    // Draw FallBack

    void DrawFallBack(GL10 gl, int number_of_keys, int keyboard_pos, float y_obj, float h_obj) {
        // The layout is 1280 wide. A black key is 78/128 of a white key: about 55.7 of 91.4 at 14
        // keys.
        float key_width = 1280.0f/number_of_keys;
        float key_black_width = 78.0f*key_width/128;
        // i starts at -1 so that a black key centred on the left screen edge is drawn too. Entries
        // of -1 in d.key_black draw nothing.
        for (int i=-1; i<number_of_keys; i++) {
            int id = i+keyboard_pos;
            if ((id >= 0) && (id < d.key_black.length) && (d.key_black[id] != -1))
                DrawImage3(gl, img_fall_back,
                        (i+1)*key_width - d.KEY_BLACK_CX[id%7]*key_black_width,
                        y_obj,
                        key_black_width,
                        h_obj);
        }
        DrawStar(gl);
    }

    // DrawKey

    static final int[] IMAGE_C20_CDEFGAB_WIDTH;
    static final int[] IMAGE_C20_23456_WIDTH;
    static final int[] IMAGE_C20_DOREMIFASOLLASI_WIDTH;

    /**
     * Draws the white keys of the visible window starting at keyboard_pos, then their labels and
     * the black keys. id%7 is the position within a group of seven, and id/7 picks the group.
     * Label widths are in 1/128 of a key width.
     */
    void DrawKey(GL10 gl, int number_of_keys, int keyboard_pos,
                 int label_mode, // 0 = nothing, 1=cdefgab, 2=doremifasollasi
                 float y_obj, float h_obj) {
        int img_id=0;
        float key_width = 1280.0f/number_of_keys;
        float key_black_width = 78.0f*key_width/128;
        // Black keys are 458/720 of the keyboard height: 458 at full height, 229 on a 360-high
        // half.
        float key_black_height = 458.0f*h_obj/720;
        float key_label_width = 60.0f*key_width/128;
        // touched keys
        int numberoftouch = 0;
        // Collects the notes of up to ten active touches. A free slot has id_touch -9999, and a
        // note of -1 means the touch is on no key.
        int tk[] = new int[10];
        for(int i=0; i<10; i++) {
            if ((touch[i].id_touch != -9999) && (touch[i].note != -1)) {
                tk[numberoftouch] = touch[i].note;
                numberoftouch++;
            }
        }

        for (int i=0; i<number_of_keys; i++) {
            int id = i+keyboard_pos;
            if ((id >= 0) && (id < d.key_white.length)) {
                // state
                switch (song_key_status[d.key_white[id]]) {
                    case 2:
                        img_id = 1;
                        break;
                    case 1:
                        img_id = 2;
                        break;
                    case 0:
                        img_id = 0;
                        break;
                }
                // A finger on the key overrides the song state with the pressed image, the same
                // image used for status 2.
                for(int i2=0; i2<numberoftouch; i2++)
                    if (tk[i2] == d.key_white[id]) img_id = 1;
                // draw
                DrawImage3(gl, img_key[img_id], i*key_width, y_obj, key_width, h_obj);
                // draw label
                switch (label_mode) {
                    case 1:
                        // The back is 36 high at h_obj-62. The 20-high text at h_obj-54 leaves 8
                        // above and 8 below, which centres it vertically.
                        DrawImage3(gl, img_key_label_back[id/7],
                                i*key_width+(key_width-key_label_width)/2,
                                y_obj+h_obj-62,
                                key_label_width, 36);
                        // Letter and octave digit are centred together as one run. Its width is
                        // letter + digit + 1 gap, in 1/128 of a key width. With widths 10 and 8
                        // the run is 19 units, so it starts 9.5/128 of a key width left of the key
                        // centre.
                        DrawImage3(gl, img_key_label_cdefgab[id%7],
                                (i+0.5f-(IMAGE_C20_CDEFGAB_WIDTH[id%7]+IMAGE_C20_23456_WIDTH[id/7]+1.0f)/256)*key_width,
                                y_obj+h_obj-54,
                                IMAGE_C20_CDEFGAB_WIDTH[id%7]*key_width/128, 20);
                        // The digit starts one gap unit after the letter's right edge.
                        DrawImage3(gl, img_key_label_23456[id/7],
                                (i+0.5f-(IMAGE_C20_CDEFGAB_WIDTH[id%7]+IMAGE_C20_23456_WIDTH[id/7]+1.0f)/256)*key_width+
                                        (1.0f+IMAGE_C20_CDEFGAB_WIDTH[id%7])*key_width/128,
                                y_obj+h_obj-54,
                                IMAGE_C20_23456_WIDTH[id/7]*key_width/128, 20);
                        break;
                    case 2:
                        DrawImage3(gl, img_key_label_back[id/7],
                                i*key_width+(key_width-key_label_width)/2,
                                y_obj+h_obj-62,
                                key_label_width, 36);
                        // A solfege label is a single image, centred by moving half its width
                        // (W/256 key widths) left of the key centre.
                        DrawImage3(gl, img_key_label_doremifasollasi[id%7],
                                (i+0.5f-IMAGE_C20_DOREMIFASOLLASI_WIDTH[id%7]/256f)*key_width,
                                y_obj+h_obj-54,
                                IMAGE_C20_DOREMIFASOLLASI_WIDTH[id%7]*key_width/128, 20);
                        break ;
                }
            }
        }
        // draw black
        for (int i=-1; i<number_of_keys; i++) {
            int id = i+keyboard_pos;
            if ((id >= 0) && (id < d.key_black.length) && (d.key_black[id] != -1)) {
                // state
                switch (song_key_status[d.key_black[id]]) {
                    case 2:
                        img_id = 4;
                        break;
                    case 1:
                        img_id = 5;
                        break;
                    case 0:
                        img_id = 3;
                        break;
                }
                for(int i2=0; i2<numberoftouch; i2++)
                    if (tk[i2] == d.key_black[id]) img_id = 4;
                // draw
                DrawImage3(gl, img_key[img_id],
                        (i+1)*key_width - d.KEY_BLACK_CX[id%7]*key_black_width,
                        y_obj,
                        key_black_width,
                        key_black_height);
            }
        }
    }

    int op_instrument = 0;
    int op_keyboard = 0;
    int op_number_of_keys = 14;
    int op_chords = 0;
    int op_transpose = 0;
    /**
     * Indexed by the note values stored in d.key_white and d.key_black. Only 0, 1 and 2 select an
     * image.
     */
    int song_key_status[] = new int[69];

    int keyboard1_pos = 10;
    int keyboard2_pos = 21;
    int popup = 0;
    boolean show_control = true;
    int keyboard_input_key_select = -1;
    /**
     * One entry per position in a group of seven, used as the second index of chord_note.
     */
    int chord_keys[] = {0, 1, 1, 0, 0, 1, 2};
    int melody_select = -1;

    /**
     * A slot is free when its id_touch is -9999.
     */
    STouch touch[] = new STouch[10];

    /**
     * Handles a moving finger. Controls are tried in order and the first one that returns true
     * consumes the move. A key is tried last.
     */
    void OnAllMoved(int id, float x, float y) {
        int idx3 = -1;
        for(int i=0; i<10; i++)
            if (touch[i].id_touch == id) {
                // Any move of a known touch resets its time_out.
                touch[i].time_out = 0;
                idx3 = i;
                break;
            }
        // A move from an id with no slot is ignored.
        if (idx3 == -1) return;

        // While a popup is open, moves do nothing.
        if (popup != 0) return;

        if (op_instrument == 8)
            // no keyboard
            {
                if (show_control) {
                    // Top
                    if (PressedMovedTop(0, x, idx3)) return;
                    // and others one by one
                    if (PressedMovedMetronome(75, idx3)) return;
                    if (PressedMovedShowHideControl(75, idx3)) return;
                    if (PressedMovedStopRecordingButton(150, idx3)) return;
                } else {
                    if (PressedMovedShowHideControl(0, idx3)) return;
                    if (PressedMovedStopRecordingButton(75, idx3)) return;
                }
            }
            else   switch (op_keyboard) {
                case 0 : // one full-height keyboard
                    if (show_control) {
                        // Top
                        if (PressedMovedTop(0, x, idx3)) return;
                        // and others one by one
                        if (PressedMovedMetronome(75, idx3)) return;
                        if (PressedMovedScroll(true, 75, x, idx3)) return;
                        if (op_chords==1)
                        {
                            if (PressedMovedChordsMelodyButton(150, idx3)) return;
                        }
                        if (PressedMovedShowHideControl(75, idx3)) return;
                        if (PressedMovedStopRecordingButton(150, idx3)) return;
                    } else {
                        if (op_chords==1)
                        {
                            if (PressedMovedChordsMelodyButton(0, idx3)) return;
                        }
                        if (PressedMovedShowHideControl(0, idx3)) return;
                        if (PressedMovedStopRecordingButton(75, idx3)) return;
                    }

                    // A slide plays a new key only once the finger has moved half a key width from
                    // its press point: 640/n is half of 1280/n, about 45.7 for 14 keys. In chords
                    // mode this keyboard ignores slides.
                    if (op_chords!=1 && Math.abs(touch[idx3].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(0, 720, x, y, keyboard1_pos, idx3)) return;
                    break;
                case 1 :
                case 2 : // one keyboard in the lower half
                    if (show_control) {
                        // Top
                        if (PressedMovedTop(0, x, idx3)) return;
                        // and others one by one
                        if (PressedMovedMetronome(360, idx3)) return;
                        if (PressedMovedScroll(true, 360, x, idx3)) return;
                        if (op_chords==1)
                        {
                            if (PressedMovedChordsMelodyButton(435, idx3)) return;
                        }
                        if (PressedMovedShowHideControl(75, idx3)) return;
                        if (PressedMovedStopRecordingButton(150, idx3)) return;
                    } else {
                        if (op_chords==1)
                        {
                            if (PressedMovedChordsMelodyButton(360, idx3)) return;
                        }
                        if (PressedMovedShowHideControl(0, idx3)) return;
                        if (PressedMovedStopRecordingButton(75, idx3)) return;
                    }

                    if (op_chords!=1 && Math.abs(touch[idx3].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(360, 360, x, y, keyboard1_pos, idx3)) return;
                    break;
                case 3 : // two keyboards
                    if (show_control) {
                        // Top
                        if (PressedMovedTop(0, x, idx3)) return;
                        // and others one by one
                        if (PressedMovedMetronome(75, idx3)) return;
                        if (PressedMovedScroll(false, 75, x, idx3)) return;
                        if (PressedMovedScroll(true, 360, x, idx3)) return;
                        if (op_chords==1)
                        {
                            if (PressedMovedChordsMelodyButton(435, idx3)) return;
                        }
                        if (PressedMovedShowHideControl(75, idx3)) return;
                        if (PressedMovedStopRecordingButton(150, idx3)) return;
                    } else {
                        if (op_chords==1)
                        {
                            if (PressedMovedChordsMelodyButton(360, idx3)) return;
                        }
                        if (PressedMovedShowHideControl(0, idx3)) return;
                        if (PressedMovedStopRecordingButton(75, idx3)) return;
                    }

                    // The upper keyboard uses keyboard2_pos and still follows slides in chords
                    // mode. Only the lower keyboard is gated on op_chords.
                    if (Math.abs(touch[idx3].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(0, 360, x, y, keyboard2_pos, idx3)) return;
                    if (op_chords!=1 && Math.abs(touch[idx3].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(360, 360, x, y, keyboard1_pos, idx3)) return;
                        // This break ends case 3 whether or not the slide above was handled. It is
                        // not part of the unbraced if.
                        break;
                case 4 : // two keyboards, the upper one reversed
                    if (show_control) {
                        // Top
                        if (PressedMovedTop(360, x, idx3)) return;
                        // and others one by one
                        if (PressedMovedMetronome(435, idx3)) return;
                        if (PressedMovedScroll(true, 435, x, idx3)) return;
                        if (op_chords==1)
                        {
                            if (PressedMovedChordsMelodyButton(510, idx3)) return;
                        }
                        // In the reversed layout the upper scroll control is tried after the
                        // chords button.
                        if (PressedMovedScrollReverse(285, x, idx3)) return;
                        if (PressedMovedShowHideControl(435, idx3)) return;
                        if (PressedMovedStopRecordingButton(510, idx3)) return;

                    } else {
                        if (op_chords==1)
                        {
                            if (PressedMovedChordsMelodyButton(360, idx3)) return;
                        }
                        if (PressedMovedShowHideControl(360, idx3)) return;
                        if (PressedMovedStopRecordingButton(435, idx3)) return;
                    }

                    if (Math.abs(touch[idx3].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKeyReverse(0, 360, x, y, keyboard2_pos, idx3)) return;
                    if (op_chords!=1 && Math.abs(touch[idx3].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(360, 360, x, y, keyboard1_pos, idx3)) return;
                    break;
            }
        return;
    }
    /**
     * Handles a lifted finger. It frees its slot, stops its note and chord, and acts as a tap on
     * the first control that accepts it.
     */
    void OnAllReleased(int id, float x, float y) {
        int idx3 = -1;
        for(int i=0; i<10; i++)
            if (touch[i].id_touch == id) {
                // The slot is freed first, so DrawKey stops showing this touch as pressed even if
                // the release is not treated as a tap.
                touch[i].id_touch = -9999;
                idx3 = i;
                // stop the note and, in chords mode, the chord played by this touch
                if (IsStopPlayNote()) {
                    // The note is stopped at its transposed value, matching the value it was
                    // played at.
                    if (touch[i].note != -1) stopPlayAudio(touch[i].note+op_transpose);
                    // Chord notes are stopped only while no melody is selected.
                    if ((touch[i].note_use_in_chords_mode != -1) && (melody_select==-1))
                    {
                        // %7 gives the chord root's position within its group of seven. That
                        // position selects both the chord_note row and the chord_keys entry.
                        int chords_type = d.note_to_key_index[touch[i].note_use_in_chords_mode]%7;
                        for(int i2=0; i2<3; i2++) {
                            // Each of the three chord notes is folded by whole octaves into 0..59
                            // before transposing. For example, 62 becomes 50 and -3 becomes 9.
                            int to = touch[i].note_use_in_chords_mode+chord_note[chords_type][chord_keys[chords_type]][i2];
                            while (to < 0) to += 12;
                            while (to > 59) to -= 12;
                            stopPlayAudio(to + op_transpose);
                        }
                    }
                }
                break;
            }
        // This is cleared on every release, even for an unknown touch id.
        keyboard_input_key_select = -1;
        // only a release close to its press point counts as a tap
        if ((idx3 == -1) ||
                (Math.abs(x-touch[idx3].x_press) > 20) ||
                (Math.abs(y-touch[idx3].y_press) > 20)) {
            requestRender();
            return;
        }
        // The keyboard input and the popup get the tap before any on-screen control. A handler
        // that returns true skips the requestRender at the end.
        if (ReleasedKeyboardInput(x, y)) return;
        if (ReleasedPopUp(x, y)) return;

        if (op_instrument == 8)
            // no keyboard
            {
                if (show_control) {
                    // Top
                    if (ReleasedTop(0, x, y)) return;
                    // and others one by one
                    if (ReleasedMetronome(75, x, y)) return;
                    if (ReleasedShowHideControl(75, x, y)) return;
                    if (ReleasedStopRecordingButton(150, x, y)) return;
                } else {
                    if (ReleasedShowHideControl(0, x, y)) return;
                    if (ReleasedStopRecordingButton(75, x, y)) return;
                }

            } else switch (op_keyboard) {
                case 0 : // one full-height keyboard
                    if (show_control) {
                        // Top
                        if (ReleasedTop(0, x, y)) return;
                        // and others one by one
                        if (ReleasedMetronome(75, x, y)) return;
                        if (ReleasedScrollButton(true, 75, x, y)) return;
                        if (op_chords == 1) {
                            if (ReleasedChordsMelodyButton(150, x, y)) return;
                        }
                        if (ReleasedShowHideControl(75, x, y)) return;
                        if (ReleasedStopRecordingButton(150, x, y)) return;
                    } else {
                        if (op_chords == 1) {
                            if (ReleasedChordsMelodyButton(0, x, y)) return;
                        }
                        if (ReleasedShowHideControl(0, x, y)) return;
                        if (ReleasedStopRecordingButton(75, x, y)) return;
                    }
                    break;

                case 1 :
                case 2 : // one keyboard in the lower half
                    if (show_control) {
                        // Top
                        if (ReleasedTop(0, x, y)) return;
                        // and others one by one
                        if (ReleasedMetronome(360, x, y)) return;
                        if (ReleasedScrollButton(true, 360, x, y)) return;
                        if (op_chords == 1)
                        {
                            if (ReleasedChordsMelodyButton(435, x, y)) return;
                        }
                        if (ReleasedShowHideControl(75, x, y)) return;
                        if (ReleasedStopRecordingButton(150, x, y)) return;
                    } else {
                        if (op_chords == 1) {
                            if (ReleasedChordsMelodyButton(360, x, y)) return;
                        }
                        if (ReleasedShowHideControl(0, x, y)) return;
                        if (ReleasedStopRecordingButton(75, x, y)) return;
                    }
                    break;
                case 3 : // two keyboards
                    if (show_control) {
                        // Top
                        if (ReleasedTop(0, x, y)) return;
                        // and others one by one
                        if (ReleasedMetronome(75, x, y)) return;
                        if (ReleasedScrollButton(false, 75, x, y)) return;
                        if (ReleasedScrollButton(true, 360, x, y)) return;
                        if (op_chords == 1) {
                            if (ReleasedChordsMelodyButton(435, x, y)) return;
                        }
                        if (ReleasedShowHideControl(75, x, y)) return;
                        if (ReleasedStopRecordingButton(150, x, y)) return;
                    } else {
                        if (op_chords == 1) {
                            if (ReleasedChordsMelodyButton(360, x, y)) return;
                        }
                        if (ReleasedShowHideControl(0, x, y)) return;
                        if (ReleasedStopRecordingButton(75, x, y)) return;
                    }
                    break;
                case 4 : // two keyboards, the upper one reversed
                    if (show_control) {
                        // Top
                        if (ReleasedTop(360, x, y)) return;
                        // and others one by one
                        if (ReleasedMetronome(435, x, y)) return;
                        if (ReleasedScrollButtonReverse(285, x, y)) return;
                        if (ReleasedScrollButton(true, 435, x, y)) return;
                        if (op_chords == 1) {
                            if (ReleasedChordsMelodyButton(510, x, y)) return;
                        }
                        if (ReleasedShowHideControl(435, x, y)) return;
                        if (ReleasedStopRecordingButton(510, x, y)) return;
                    } else {
                        if (op_chords == 1) {
                            if (ReleasedChordsMelodyButton(360, x, y)) return;
                        }
                        if (ReleasedShowHideControl(360, x, y)) return;
                        if (ReleasedStopRecordingButton(435, x, y)) return;
                    }
                    break;
            }
        // Redraws when no handler consumed the tap.
        requestRender();

    }

}
