package com.bravodor.mypianophone;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

public class MainStage extends GLSurfaceView {

    int screenHeightForDrumH;
    float screenWidth_2, screenScaleHeightx12, screenScaleHeightx44,
            screenScaleHeightx62, screenScaleHeightx66, screenScaleHeightx109,
            screenScaleHeightx240, screenScaleHeightx247, screenScaleHeightx267,
            screenScaleHeightx274, screenScaleHeightx290,
            screenScaleHeightx310, screenScaleHeightx319, screenScaleHeightx344,
            screenScaleHeightx386, screenScaleHeightx401,
            screenScaleHeightx411, screenScaleHeightx415, screenScaleHeightx494,
            screenScaleHeightx625;
    Texture[][] img_drum = new Texture[9][2];
    Texture img_drum_back = new Texture();
    Texture img_fall = new Texture();
    Texture img_star58 = new Texture();

    /**
     * Touch slots. DrawDrum reads all 10, so every slot must be filled before drawing.
     */
    STouch[] touch = new STouch[10];

    int op_number_of_keys = 14;

    /**
     * Indexed by note number. The size of 69 covers drum notes up to 68.
     */
    int[] song_key_status = new int[69];

    int keyboard1_pos = 10;

    boolean song_is_playing = false;
    int song_select = 0;
    int song_time_index = 0, song_time = 0;

    /**
     * Holds at most 32 stars. number_yellow_star_get must stay between 0 and 32.
     */
    SYellowStarGet[] yellow_star_get = new SYellowStarGet[32];
    int number_yellow_star_get = 0;

    /**
     * Draws only the first number_yellow_star_get entries. Later slots may hold stale data.
     */
    void DrawStar(GL10 gl){
      for (int i = 0; i < number_yellow_star_get; i++) {
        DrawImage2CenterScaleWidthPercentAngle(gl, img_star58, yellow_star_get[i].x, yellow_star_get[i].y, yellow_star_get[i].percent, yellow_star_get[i].angle);
      }
    }

    void DrawDrum(GL10 gl) {
        int num_note_draw_dum = 0;
        int[] note_draw_drum = new int[10];
        int[] note_draw_drum_time_out_drum = new int[10];
        // There are at most 10 touches, so the two size-10 arrays cannot overflow.
        for (int i = 0; i < 10; i++) {
            int note = touch[i].note;
            // -9999 marks an unused touch slot.
            if (touch[i].id_touch == -9999)
                continue;
            // Only notes 60 and up are drums. Lower notes are ignored here.
            if (note >= 60) {
                note_draw_drum[num_note_draw_dum] = note;
                note_draw_drum_time_out_drum[num_note_draw_dum] = touch[i].time_out_drum;
                num_note_draw_dum++;
            }
        }

        // Background strips come first so the drums cover them. Fifteen strips 120 apart start at
        // x -200 and end at 1480, spanning past both edges of the 1280 layout.
        for (int i = 0; i < 15; i++) {
            DrawImage3Angle(gl, img_drum_back, i * 120 - 200, -150, 40, 1000,
                    45.0f);
        }
        // 0: normal image, 1: pressed (shrunk) image, 2: alternate image
        // an unknown key status keeps the state of the previous drum
        int dousedrum = 0;

        // Drum notes 60 to 68 map to img_drum[note - 60]. Status 1 selects the second image of the
        // pair and status 2 selects the pressed size.
        switch (song_key_status[63]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        // A touch on this drum in the first 100 units of time_out_drum forces the pressed image,
        // whatever song_key_status says.
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 63) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        // Drums are drawn in a fixed order, and each one is painted over the ones before it.
        // Reordering the blocks changes which drum covers which where they overlap.
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[3][0], screenWidth_2
                            - screenScaleHeightx109, screenHeightForDrumH
                            + screenScaleHeightx319, screenScaleHeightx494,
                    screenScaleHeightx494);
        } else if (dousedrum == 1) {
            // The pressed image is 94% of full size, shifted by 3% on each axis so its center does
            // not move. For size 494 it is 464.36 wide and drawn 14.82 further right and down.
            DrawImage4(gl, img_drum[3][0], screenWidth_2
                            - screenScaleHeightx109 + screenScaleHeightx494 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx319
                            + screenScaleHeightx494 * 0.03f,
                    screenScaleHeightx494 * 0.94f, screenScaleHeightx494 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[3][1], screenWidth_2
                            - screenScaleHeightx109, screenHeightForDrumH
                            + screenScaleHeightx319, screenScaleHeightx494,
                    screenScaleHeightx494);
        }

        switch (song_key_status[68]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 68) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[8][0], screenWidth_2
                    - screenScaleHeightx401, screenHeightForDrumH
                    + screenScaleHeightx310, screenScaleHeightx386,
                    screenScaleHeightx386);
        } else if (dousedrum == 1) {
            DrawImage4(gl, img_drum[8][0], screenWidth_2
                    - screenScaleHeightx401 + screenScaleHeightx386 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx310
                            + screenScaleHeightx386 * 0.03f,
                    screenScaleHeightx386 * 0.94f, screenScaleHeightx386 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[8][1], screenWidth_2
                    - screenScaleHeightx401, screenHeightForDrumH
                    + screenScaleHeightx310, screenScaleHeightx386,
                    screenScaleHeightx386);
        }

        switch (song_key_status[64]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 64) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[4][0], screenWidth_2
                    + screenScaleHeightx290, screenHeightForDrumH
                    + screenScaleHeightx344, screenScaleHeightx344,
                    screenScaleHeightx344);
        } else if (dousedrum == 1) {
            DrawImage4(gl, img_drum[4][0], screenWidth_2
                            + screenScaleHeightx290 + screenScaleHeightx344 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx344
                            + screenScaleHeightx344 * 0.03f,
                    screenScaleHeightx344 * 0.94f, screenScaleHeightx344 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[4][1], screenWidth_2
                    + screenScaleHeightx290, screenHeightForDrumH
                    + screenScaleHeightx344, screenScaleHeightx344,
                    screenScaleHeightx344);
        }

        switch (song_key_status[62]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 62) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[2][0], screenWidth_2
                    - screenScaleHeightx247, screenHeightForDrumH
                    + screenScaleHeightx66, screenScaleHeightx267,
                    screenScaleHeightx267);
        } else if (dousedrum == 1) {
            DrawImage4(gl, img_drum[2][0], screenWidth_2
                            - screenScaleHeightx247 + screenScaleHeightx267 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx66
                            + screenScaleHeightx267 * 0.03f,
                    screenScaleHeightx267 * 0.94f, screenScaleHeightx267 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[2][1], screenWidth_2
                    - screenScaleHeightx247, screenHeightForDrumH
                    + screenScaleHeightx66, screenScaleHeightx267,
                    screenScaleHeightx267);
        }

        switch (song_key_status[65]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 65) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[5][0], screenWidth_2
                    + screenScaleHeightx12, screenHeightForDrumH
                    + screenScaleHeightx62, screenScaleHeightx274,
                    screenScaleHeightx274);
        } else if (dousedrum == 1) {
            DrawImage4(gl, img_drum[5][0], screenWidth_2
                            + screenScaleHeightx12 + screenScaleHeightx274 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx62
                            + screenScaleHeightx274 * 0.03f,
                    screenScaleHeightx274 * 0.94f, screenScaleHeightx274 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[5][1], screenWidth_2
                    + screenScaleHeightx12, screenHeightForDrumH
                    + screenScaleHeightx62, screenScaleHeightx274,
                    screenScaleHeightx274);
        }

        switch (song_key_status[60]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 60) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[0][0], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH
                    + screenScaleHeightx411, screenScaleHeightx310,
                    screenScaleHeightx310);
        } else if (dousedrum == 1) {
            DrawImage4(gl, img_drum[0][0], screenWidth_2
                            - screenScaleHeightx625 + screenScaleHeightx310 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx411
                            + screenScaleHeightx310 * 0.03f,
                    screenScaleHeightx310 * 0.94f, screenScaleHeightx310 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[0][1], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH
                    + screenScaleHeightx411, screenScaleHeightx310,
                    screenScaleHeightx310);
        }

        switch (song_key_status[66]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 66) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[6][0], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH
                    + screenScaleHeightx240, screenScaleHeightx310,
                    screenScaleHeightx310);
        } else if (dousedrum == 1) {
            DrawImage4(gl, img_drum[6][0], screenWidth_2
                            - screenScaleHeightx625 + screenScaleHeightx310 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx240
                            + screenScaleHeightx310 * 0.03f,
                    screenScaleHeightx310 * 0.94f, screenScaleHeightx310 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[6][1], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH
                    + screenScaleHeightx240, screenScaleHeightx310,
                    screenScaleHeightx310);
        }

        switch (song_key_status[61]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 61) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[1][0], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH,
                    screenScaleHeightx386, screenScaleHeightx386);
        } else if (dousedrum == 1) {
            DrawImage4(gl, img_drum[1][0], screenWidth_2
                            - screenScaleHeightx625 + screenScaleHeightx386 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx386 * 0.03f,
                    screenScaleHeightx386 * 0.94f, screenScaleHeightx386 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[1][1], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH,
                    screenScaleHeightx386, screenScaleHeightx386);
        }

        switch (song_key_status[67]) {
            case 0:
                dousedrum = 0;
                break;
            case 1:
                dousedrum = 2;
                break;
            case 2:
                dousedrum = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_dum; i++) {
            if (note_draw_drum[i] == 67) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    dousedrum = 1;
            }
        }
        if (dousedrum == 0) {
            DrawImage4(gl, img_drum[7][0],
                    screenWidth_2 + screenScaleHeightx274, -screenScaleHeightx44
                            + screenHeightForDrumH, screenScaleHeightx415,
                    screenScaleHeightx415);
        } else if (dousedrum == 1) {
            DrawImage4(gl, img_drum[7][0], screenWidth_2
                            + screenScaleHeightx274
                            + screenScaleHeightx415 * 0.03f, screenHeightForDrumH
                            - screenScaleHeightx44 + screenScaleHeightx415 * 0.03f,
                    screenScaleHeightx415 * 0.94f, screenScaleHeightx415 * 0.94f);
        } else if (dousedrum == 2) {
            DrawImage4(gl, img_drum[7][1],
                    screenWidth_2 + screenScaleHeightx274, -screenScaleHeightx44
                            + screenHeightForDrumH, screenScaleHeightx415,
                    screenScaleHeightx415);
        }

    }

    /**
     * Does nothing unless a song is playing. A note due now sits at y 360, and later notes sit
     * higher up.
     */
    void DrawFallNoteSong(GL10 gl) {
        if (song_is_playing) {

            // width of one key on a 1280 wide layout
            float screenWidth_1 = 1280.0f / op_number_of_keys;
            float screenWidth_1_2 = screenWidth_1 / 2;
            // A black key is 78/128 of a white key. For example, with 14 keys a white key is 91.43
            // wide and a black key is 55.71 wide.
            float width_black_key = (( screenWidth_1 * 78 ) / 128);
            float width_black_key_2 = width_black_key/2;

            // Falling images are wider than their key: 1.3 times for white keys and 0.8 times for
            // black keys.
            float fVolum = screenWidth_1 * 1.3f;
            float fVolum_black = screenWidth_1 * 0.8f;

            // Song, time and start index are read once, so every note in this frame is placed
            // against the same values.
            int songselect = song_select;
            int song_time_c = song_time;
            int j = song_time_index;
            float timeshowcuanote = 0;

            // Each song entry is a pair of ints: the value at index j*2 and its time at j*2+1, so
            // SongLength / 2 is the number of pairs. The bound leaves room for the lookahead at
            // pair j + 1. The loop stops once a group lies 400 or more units ahead, but that group
            // is still drawn first, because the test runs after the do loop.
            while (j < SongLength(songselect) / 2 - 1 && timeshowcuanote < 400) {
                // Divides the time gap by 5 to get a y offset. For example, a note 1000 time units
                // ahead is 200 units above the line at y 360.
                timeshowcuanote = (SongData(songselect, j * 2 + 1) - song_time_c) / 5;
                // Start time of the first pair in this group. Every following pair with the same
                // time joins the group.
                int timeplay_j1 = SongData(songselect, (j + 1) * 2 + 1);
                // draw all following notes that start at the same time
                do {
                    // j is advanced before it is read, so drawing starts at the pair after
                    // song_time_index. The y offset still comes from the time of pair j taken
                    // before the advance.
                    j++;
                    int value = SongData(songselect, j * 2);
                    // Only values 0 to 59 are drawn as falling notes. Drum notes and other values
                    // are skipped.
                    if (value >= 0 && value <= 59) {
                        // value % 12 gives the pitch within the octave and decides between the
                        // white and black key layouts.
                        if (NoteTable.note_is_white[value % 12]) {
                            int key = NoteTable.note_to_key_index[value] - keyboard1_pos;
                            // Notes outside the visible range of keys, counted from keyboard1_pos,
                            // are not drawn.
                            if (key >= 0 && key < op_number_of_keys) {
                                DrawImage3CenterScaleWidth(gl, img_fall,
                                        key * screenWidth_1 + screenWidth_1_2, 360 - timeshowcuanote,
                                        fVolum, fVolum);
                            }
                        } else {
                            int key = NoteTable.note_to_key_index[value] - keyboard1_pos;
                            // A black key sits on the right edge of white key index key, so key -1
                            // is allowed. Its key still overlaps the left edge of the first
                            // visible white key.
                            if (key >= -1 && key < op_number_of_keys) {
                                // X starts from the right edge of white key key, shifted by the
                                // per-octave offset from KEY_BLACK_CX (indexed by the white key
                                // position modulo 7) times the black key width.
                                DrawImage3CenterScaleWidth(
                                        gl,
                                        img_fall,
                                        (key + 1)
                                                * screenWidth_1
                                                - NoteTable.KEY_BLACK_CX[NoteTable.note_to_key_index[value] % 7]
                                                * width_black_key + width_black_key_2,
                                        360 - timeshowcuanote, fVolum_black,
                                        fVolum_black);
                            }
                        }
                    }
                } while (j < SongLength(songselect) / 2 - 1
                        && timeplay_j1 == SongData(songselect, (j + 1) * 2 + 1));
            }

        }
    }
}
