package com.bravodor.mypianophone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;

/**
 * GL view whose fields hold player options, song-list paging and recording state. ReleasedPopUp
 * changes them and requests a redraw.
 */
public class MainStage extends GLSurfaceView {
    String[] song_name_abc;
    String[] song_name_search;
    String package_name = "com.example.mypianophone";
    int timer_play_metronome = 0;
    boolean metronome_left = false;
    int op_instrument = 0;
    int instrument_60 = 0;
    int op_keyboard = 0;
    /**
     * Changed in ReleasedPopUp only within 10..35.
     */
    int op_number_of_keys = 14;
    int op_label = 1;
    int op_chords = 0;
    int op_metronome = 0;
    int op_keep_vibrating = 0;
    /**
     * Changed in ReleasedPopUp only within 1..9.
     */
    int op_speed = 5;
    /**
     * Changed in ReleasedPopUp only within -12..12.
     */
    int op_transpose = 0;
    int keyboard1_pos = 10;
    int keyboard2_pos = 21;
    boolean song_is_playing = false;
    int song_select = 0;
    int song_time = 0;
    boolean song_hand = false;
    boolean song_time_stop = false;
    boolean red_key_show = false;
    boolean is_recording = false;
    int recording_song_select = 0;
    int song_list_tab = 0;
    int song_page_all = 0;
    int song_page_abc = 0;
    int song_page_kids = 0;
    int song_page_drum = 0;
    int song_page_recording = 0;
    boolean refresh_bitmap_song_list = true;
    boolean refresh_bitmap_song_name_top = true;
    boolean refresh_bitmap_popup_recording = true;
    int popup = 0;
    float y_top = 0.0f;
    boolean popup_keyboard_input = false;
    int song_name_search_length = 0;
    /**
     * One slot per recording name. A slot may be null or empty, which playback treats as nothing
     * recorded.
     */
    int[][] song_recording_all = new int[PianoKeyLayout.song_name_recording.length][];
    int[] song_recording = new int[1000];
    int song_recording_length = 0;
    int recording_delay = 0;
    long recording_time_last = -1L;
    /**
     * Per chord key, the selected option index into chord_image_op[i]. Each value must stay below
     * that entry's length.
     */
    int[] chord_keys = {0, 1, 1, 0, 0, 1, 2};
    /**
     * Keys 0 to 5 have two options and key 6 has three. The cycling in ReleasedPopUp relies on
     * these lengths.
     */
    int[][][] chord_image_op = {{{2}, {2, 7}}, {{3}, {3, 7}}, {{4}, {4, 7}}, {{5}, {5, 7}}, {{6}, {6, 7}},
            {{0}, {0, 7}}, {{1}, {1, 7}, {1, 8}}};
    int chords_note_press = -1;
    Context context;

    // Handles a tap released while a popup is open; returns false when no popup is shown.
    boolean ReleasedPopUp(float x, float y) {
        int i, j;
        switch (popup) {
        case 1:
            //instrument buttons
            if (y >= 151.0f && y < 215.0f) {
                // With layout 4, picking instrument 0..7 sets y_top to 360 while the drum sets it
                // to 0. Together with the layout-4 button this gives y_top 360 only for layout 4
                // with a non-drum instrument.
                if (x >= 276.0f && x < 381.0f) {
                    if (op_keyboard == 4) {
                        y_top = 360.0f;
                    }
                    instrument_60 = 0;
                    op_instrument = 0;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 381.0f && x < 481.0f) {
                    if (op_keyboard == 4) {
                        y_top = 360.0f;
                    }
                    instrument_60 = 1;
                    op_instrument = 1;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 481.0f && x < 586.0f) {
                    if (op_keyboard == 4) {
                        y_top = 360.0f;
                    }
                    instrument_60 = 2;
                    op_instrument = 2;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 586.0f && x < 690.0f) {
                    if (op_keyboard == 4) {
                        y_top = 360.0f;
                    }
                    instrument_60 = 3;
                    op_instrument = 3;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 690.0f && x < 779.0f) {
                    if (op_keyboard == 4) {
                        y_top = 360.0f;
                    }
                    instrument_60 = 4;
                    op_instrument = 4;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 779.0f && x < 894.0f) {
                    if (op_keyboard == 4) {
                        y_top = 360.0f;
                    }
                    instrument_60 = 5;
                    op_instrument = 5;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 894.0f && x < 969.0f) {
                    if (op_keyboard == 4) {
                        y_top = 360.0f;
                    }
                    instrument_60 = 6;
                    op_instrument = 6;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 969.0f && x < 1112.0f) {
                    if (op_keyboard == 4) {
                        y_top = 360.0f;
                    }
                    instrument_60 = 7;
                    op_instrument = 7;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                // The drum button leaves instrument_60 untouched. That way, instrument_60 still
                // holds the last instrument 0..7 when a non-drum song restores it later.
                if (x >= 1112.0f && x < 1200.0f) {
                    //drum
                    if (op_keyboard == 4) {
                        y_top = 0.0f;
                    }
                    op_instrument = 8;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
            }
            //keyboard layout buttons
            if (y >= 215.0f && y < 279.0f) {
                if (x >= 785.0f && x < 866.0f) {
                    y_top = 0.0f;
                    op_keyboard = 0;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 866.0f && x < 935.0f) {
                    y_top = 0.0f;
                    op_keyboard = 1;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 935.0f && x < 1020.0f) {
                    y_top = 0.0f;
                    op_keyboard = 2;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 1020.0f && x < 1097.0f) {
                    y_top = 0.0f;
                    op_keyboard = 3;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 1097.0f && x < 1200.0f) {
                    // Layout 4 raises y_top to 360 unless the drum is selected. The other layouts
                    // always reset it to 0.
                    if (op_instrument != 8) {
                        y_top = 360.0f;
                    }
                    op_keyboard = 4;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
            }
            //number of keys and labels
            if (y >= 279.0f && y < 343.0f) {
                if (x >= 394.0f && x < 516.0f) {
                    // The key count is kept within 10..35.
                    if (op_number_of_keys > 10) {
                        op_number_of_keys--;
                        // On layouts 3 and 4, shrinking shifts keyboard1_pos right by one and
                        // growing shifts it left (not below 0). The start moves together with the
                        // count.
                        if (op_keyboard == 3 || op_keyboard == 4) {
                            keyboard1_pos++;
                        }
                    }
                    requestRender();
                    return true;
                }
                if (x >= 516.0f && x < 638.0f) {
                    if (op_number_of_keys < 35) {
                        op_number_of_keys++;
                        if (op_keyboard == 3 || op_keyboard == 4) {
                            if (keyboard1_pos > 0) {
                                keyboard1_pos--;
                            }
                        }
                        // This keeps a keyboard's start plus its key count at or below 35. One
                        // decrement per tap is enough only while the sum was within 35 before the
                        // count grew by one. For example, keyboard2_pos 21 with 15 keys gives 36,
                        // so keyboard2_pos becomes 20.
                        if (keyboard1_pos + op_number_of_keys > 35) {
                            keyboard1_pos--;
                        }
                        if (op_number_of_keys + keyboard2_pos > 35) {
                            keyboard2_pos--;
                        }
                    }
                    requestRender();
                    return true;
                }
                if (x >= 918.0f && x < 980.0f) {
                    op_label = 0;
                    requestRender();
                    return true;
                }
                if (x >= 980.0f && x < 1064.0f) {
                    op_label = 1;
                    requestRender();
                    return true;
                }
                if (x >= 1064.0f && x < 1200.0f) {
                    op_label = 2;
                    requestRender();
                    return true;
                }
            }
            //chords on/off
            if (y >= 343.0f && y < 407.0f) {
                if (x >= 501.0f && x < 564.0f) {
                    op_chords = 0;
                    requestRender();
                    return true;
                }
                if (x >= 564.0f && x < 626.0f) {
                    op_chords = 1;
                    requestRender();
                    return true;
                }
            }
            //cycle the chord type of one key
            if (y >= 343.0f && y < 407.0f && x >= 627.0f && x < 1187.0f) {
                // The chord strip is seven 80 px columns starting at x = 627, with 7 * 80 = 560
                // ending at 1187. For example, x = 700 gives (700 - 627) / 80 = 0 and x = 1186
                // gives 6. The range check keeps the index inside chord_keys.
                i = ((int) x - 627) / 80;
                if (i >= 0 && i < 7) {
                    // Cycles this key's chord option and wraps to 0 after the last one, so
                    // chord_keys[i] always stays below chord_image_op[i].length. Keys 0 to 5
                    // alternate between two options, while key 6 steps 0, 1, 2, 0.
                    chord_keys[i] = (chord_keys[i] + 1) % chord_image_op[i].length;
                }
                requestRender();
                return true;
            }
            //metronome and vibration
            if (y >= 407.0f && y < 471.0f) {
                if (x >= 501.0f && x < 564.0f) {
                    op_metronome = 0;
                    requestRender();
                    return true;
                }
                // Switching the metronome on stops any playing song and plays a note at once, with
                // the timer and metronome_left reset.
                if (x >= 564.0f && x < 626.0f) {
                    metronome_left = true;
                    timer_play_metronome = 0;
                    op_metronome = 1;
                    PlayNote(69);
                    song_hand = false;
                    song_is_playing = false;
                    UpdateAndSaveYellowStar();
                    ResetSongKeyStatus();
                    requestRender();
                    return true;
                }
                if (x >= 1075.0f && x < 1138.0f) {
                    op_keep_vibrating = 0;
                    requestRender();
                    return true;
                }
                if (x >= 1138.0f && x < 1200.0f) {
                    op_keep_vibrating = 1;
                    requestRender();
                    return true;
                }
            }
            //speed and transpose
            if (y >= 471.0f && y < 535.0f) {
                if (x >= 394.0f && x < 516.0f) {
                    // Speed stays within 1..9 and transpose within -12..12. Taps at a limit only
                    // redraw.
                    if (op_speed > 1) {
                        op_speed--;
                    }
                    requestRender();
                    return true;
                }
                if (x >= 516.0f && x < 638.0f) {
                    if (op_speed < 9) {
                        op_speed++;
                    }
                    requestRender();
                    return true;
                }
                if (x >= 972.0f && x < 1094.0f) {
                    if (op_transpose > -12) {
                        op_transpose--;
                    }
                    requestRender();
                    return true;
                }
                if (x >= 1094.0f && x < 1216.0f) {
                    if (op_transpose < 12) {
                        op_transpose++;
                    }
                    requestRender();
                    return true;
                }
            }
            //store and page links
            if (y >= 549.0f && y < 629.0f) {
                if (x >= 235.0f && x < 505.0f) {
                    try {
                        // The store app is probed first. If getPackageInfo or startActivity
                        // throws, the same page is opened via its https address instead.
                        context.getPackageManager().getPackageInfo("com.android.vending", 0);
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=com.example.realband")));
                    } catch (Exception e) {
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.realband")));
                    }
                    requestRender();
                    return true;
                }
                if (x >= 505.0f && x < 775.0f) {
                    try {
                        context.getPackageManager().getPackageInfo("com.android.vending", 0);
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("market://details?id=" + package_name)));
                    } catch (Exception e) {
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
                    }
                    requestRender();
                    return true;
                }
                if (x >= 775.0f && x < 1045.0f) {
                    // The page link follows the same pattern, falling back to the web page when
                    // the app's package is absent or the start fails.
                    try {
                        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("fb://page/000000000000000")));
                    } catch (Exception e) {
                        context.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://www.facebook.com/ExamplePianoPage")));
                    }
                    requestRender();
                    return true;
                }
            }
            // Taps inside the dialog that hit no control are consumed, so the popup stays open.
            if (y >= 75.0f && y < 645.0f && x >= 64.0f && x < 1216.0f) {//backgound of dialog
                requestRender();
                return true;
            }
            //tap outside the dialog closes it
            popup = 0;
            requestRender();
            return true;
        case 2:
            if (y >= 75.0f && y < 140.0f) {
                if (x >= 870.0f && x < 1216.0f) {
                    //toggle the search keyboard
                    popup_keyboard_input = !popup_keyboard_input;
                    // A redraw is requested only when the tab actually changes. Re-tapping the
                    // current tab returns without one.
                    if (song_list_tab != 1) {
                        song_list_tab = 1;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
            }
            if (y >= 160.0f && y < 645.0f) {
                if (x >= 64.0f && x < 180.0f) {
                    //go back 1 page here
                    switch (song_list_tab) {
                    case 0:
                        if (song_page_all > 0) {
                            song_page_all--;
                        } else {
                            // Going back from the first page wraps to the last one, with ten songs
                            // per page. For example, 25 songs give (25 - 1) / 10 = 2, so pages
                            // 0..2. With no entries, (0 - 1) / 10 truncates to 0 in Java, so the
                            // page stays at 0.
                            song_page_all = (song_name_abc.length - 1) / 10;
                        }
                        break;
                    case 1:
                        if (song_page_abc > 0) {
                            song_page_abc--;
                        } else {
                            // The search tab pages over song_name_search_length matches, not over
                            // the array length.
                            song_page_abc = (song_name_search_length - 1) / 10;
                        }
                        break;
                    case 2:
                        if (song_page_kids > 0) {
                            song_page_kids--;
                        } else {
                            song_page_kids = (PianoKeyLayout.song_name_kids.length - 1) / 10;
                        }
                        break;
                    case 3:
                        if (song_page_drum > 0) {
                            song_page_drum--;
                        } else {
                            song_page_drum = (PianoKeyLayout.song_name_drum.length - 1) / 10;
                        }
                        break;
                    case 4:
                        if (song_page_recording > 0) {
                            song_page_recording--;
                        } else {
                            song_page_recording = (PianoKeyLayout.song_name_recording.length - 1) / 10;
                        }
                        break;
                    }

                    refresh_bitmap_song_list = true;
                    requestRender();
                    return true;
                }
                if (x >= 1100.0f && x < 1216.0f) {
                    //go forward 1 page here
                    switch (song_list_tab) {
                    case 0:
                        // Going forward past the last page wraps back to page 0, using the same
                        // (length - 1) / 10 last page as the back arrow.
                        if (song_page_all < (song_name_abc.length - 1) / 10) {
                            song_page_all++;
                        } else {
                            song_page_all = 0;
                        }
                        break;
                    case 1:
                        if (song_page_abc < (song_name_search_length - 1) / 10) {
                            song_page_abc++;
                        } else {
                            song_page_abc = 0;
                        }
                        break;
                    case 2:
                        if (song_page_kids < (PianoKeyLayout.song_name_kids.length - 1) / 10) {
                            song_page_kids++;
                        } else {
                            song_page_kids = 0;
                        }
                        break;
                    case 3:
                        if (song_page_drum < (PianoKeyLayout.song_name_drum.length - 1) / 10) {
                            song_page_drum++;
                        } else {
                            song_page_drum = 0;
                        }
                        break;
                    case 4:
                        if (song_page_recording < (PianoKeyLayout.song_name_recording.length - 1) / 10) {
                            song_page_recording++;
                        } else {
                            song_page_recording = 0;
                        }
                        break;
                    }

                    refresh_bitmap_song_list = true;
                    requestRender();
                    return true;
                }
            }
            // The song rows lie between the two page arrows, at x 64..180 and 1100..1216.
            if (y >= 149.0f && y < 629.0f && x >= 180.0f && x < 1100.0f) {
                switch (song_list_tab) {
                case 0:
                    // Rows are 48 px tall starting at y = 149, ten per page, covering 149..629.
                    // For example, y = 300 on page 2 gives 2 * 10 + 151 / 48 = 23. This index is
                    // only range-checked below, against song_name.
                    i = song_page_all * 10 + ((int) y - 149) / 48;
                    break;
                case 1:
                    i = song_page_abc * 10 + ((int) y - 149) / 48;
                    if (i < 0 || i >= song_name_search_length) {
                        return true;
                    }
                    // Search, kids and drum rows hold names, which GetSongIndex maps back to an
                    // index into song_name.
                    i = GetSongIndex(song_name_search[i]);
                    break;
                case 2:
                    j = song_page_kids * 10 + ((int) y - 149) / 48;
                    if (j < 0 || j >= PianoKeyLayout.song_name_kids.length) {
                        return true;
                    }
                    i = GetSongIndex(PianoKeyLayout.song_name_kids[j]);
                    break;
                case 3:
                    j = song_page_drum * 10 + ((int) y - 149) / 48;
                    if (j < 0 || j >= PianoKeyLayout.song_name_drum.length) {
                        return true;
                    }
                    i = GetSongIndex(PianoKeyLayout.song_name_drum[j]);
                    break;
                case 4:
                    i = song_page_recording * 10 + ((int) y - 149) / 48;
                    if (i < 0 || i >= PianoKeyLayout.song_name_recording.length) {
                        return true;
                    }
                    break;
                default:
                    i = -1;
                    break;
                }
                // On the recording tab the row number is the recording slot itself, not a song
                // index.
                if (song_list_tab != 4) {

                    if (i >= 0 && i < PianoKeyLayout.song_name.length) {
                        // The left part of a row (x < 960) auto-plays the song. The right part
                        // starts it in player mode with song_hand set, reset key status and the
                        // red key hidden.
                        if (x < 960.0f) {
                            //select song, played automatically
                            song_hand = false;
                            song_select = i;
                            refresh_bitmap_song_name_top = true;
                            song_time = 0;
                            song_is_playing = true;
                            op_metronome = 0;
                            chords_note_press = -1;
                            popup = 0;
                            requestRender();
                            return true;
                        }
                        //select song, played by the player
                        song_hand = true;
                        song_select = i;
                        red_key_show = false;
                        song_time_stop = false;
                        ResetSongKeyStatus();
                        refresh_bitmap_song_name_top = true;
                        song_time = 0;
                        song_is_playing = true;
                        op_metronome = 0;
                        chords_note_press = -1;
                        if (song_select < PianoKeyLayout.song_name.length) {
                            // Song indexes from song_name.length - song_name_drum.length up to
                            // song_name.length - 1 are treated as drum songs and switch to
                            // instrument 8. All earlier indexes force layout 1, turn chords off
                            // and restore instrument_60.
                            if (song_select < PianoKeyLayout.song_name.length - PianoKeyLayout.song_name_drum.length) {
                                y_top = 0;
                                op_keyboard = 1;
                                op_instrument = instrument_60;
                                UpdateAdViewShowHide();
                                op_chords = 0;
                            } else {
                                y_top = 0;
                                op_instrument = 8;
                                UpdateAdViewShowHide();
                            }
                        }
                        popup = 0;
                        requestRender();
                        return true;
                    }

                } else {
                    if (i >= 0 && i < PianoKeyLayout.song_name_recording.length) {
                        if (x < 960.0f) {
                            // A null or empty recording slot consumes the tap without playing or
                            // closing the list.
                            if (song_recording_all[i] != null) {
                                if (song_recording_all[i].length != 0) {
                                    //play the recording
                                    song_hand = false;
                                    // Recordings are numbered after every song in song_name. Slot
                                    // i plays as song_select = song_name.length + i.
                                    song_select = PianoKeyLayout.song_name.length + i;
                                    refresh_bitmap_song_name_top = true;
                                    song_time = 0;
                                    song_is_playing = true;
                                    op_metronome = 0;
                                    chords_note_press = -1;
                                    popup = 0;
                                    requestRender();
                                }
                            }
                            return true;
                        }

                        //open the recording popup
                        recording_song_select = i;
                        refresh_bitmap_popup_recording = true;

                        is_recording = false;
                        popup = 3;
                        requestRender();
                        return true;
                    }
                }
            }
            if (y >= 645.0f && y < 720.0f) {
                if (x >= 576.0f && x < 726.0f) {
                    if (song_list_tab != 0) {
                        song_list_tab = 0;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 726.0f && x < 876.0f) {
                    if (song_list_tab != 1) {
                        song_list_tab = 1;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 876.0f && x < 1026.0f) {
                    if (song_list_tab != 2) {
                        song_list_tab = 2;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 1026.0f && x < 1176.0f) {
                    if (song_list_tab != 3) {
                        song_list_tab = 3;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
                // The recording tab button sits at the left of the tab row, apart from tabs 0 to
                // 3.
                if (x >= 104.0f && x < 404.0f) {

                    if (song_list_tab != 4) {
                        song_list_tab = 4;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
            }
            if (y >= 75.0f && y < 645.0f && x >= 64.0f && x < 1216.0f) {//backgound of dialog
                requestRender();
                return true;
            }

            //tap outside the dialog closes it
            popup = 0;
            requestRender();
            return true;
        case 3:
            if (y >= 374.0f && y < 454.0f) {
                if (x >= 360.0f && x < 630.0f) {
                    //start recording
                    song_recording[0] = 0;
                    song_recording[1] = 1500;
                    song_recording_length = 1;
                    recording_delay = 0;
                    recording_time_last = -1;

                    is_recording = true;
                    popup = 0;
                    requestRender();
                    return true;
                }
                // This button closes the popup without recording.
                if (x >= 650.0f && x < 920.0f) {
                    popup = 0;
                    requestRender();
                    return true;
                }
            }
            // Taps inside the recording popup but off its buttons keep it open. Anything outside
            // closes it.
            if (y >= 256.0f && y < 464.0f) {
                if (x >= 240.0f && x < 1040.0f) {
                    requestRender();
                    return true;
                }
            }
            popup = 0;
            requestRender();
            return true;
        // With no popup (0) or an unknown value the tap is not handled here. Every path for popups
        // 1 to 3 returns true.
        default:
            return false;
        }
    }

}
