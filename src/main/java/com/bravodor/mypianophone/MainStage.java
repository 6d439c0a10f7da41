/*
 * Draws and drives a touch piano, drum kit and song trainer on one OpenGL ES 1.0 surface that
 * renders only when asked. Touches are converted to a 1280x720 design space and routed by
 * onTouchEvent through OnAllPressed, OnAllMoved and OnAllReleased to hit-test helpers. Those
 * helpers play notes, change options or edit the popups, then set fields and call requestRender. A
 * CountDownTimer ticking every 16 ms advances animations, song playback, the metronome and chord
 * melodies, and asks for a frame when anything visible changed. MyRenderer draws the current state
 * from the same shared fields, while sound, song data and star counts come from native methods and
 * recordings and stars persist in SharedPreferences.
 */
package com.bravodor.mypianophone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;


public class MainStage extends GLSurfaceView
{
    /**
     * Indices into img_dot_color. Each entry is a 1-pixel crop from adjacent atlas pixels,
     * stretched by DrawImage3 into a solid fill. Index 3 dims the screen under popups and shades
     * scroll bars. Index 4 marks selected settings, the minus sign and the text cursor. Index 5
     * shades the staff's right edge and the mirror divider. Index 0 fills behind the sliding
     * scroll bar, index 1 backs the settings panel and the search keyboard, and index 2 is the
     * song progress bar.
     */
    static final int IMG_DOT_0_0_0 = 0;
    static final int IMG_DOT_220_220_220 = 1;
    static final int IMG_DOT_255_255_255 = 2;
    static final int IMG_DOT_0_0_0_o20 = 3;
    static final int IMG_DOT_96_96_96 = 4;
    static final int IMG_DOT_0_0_0_o50 = 5;
    /**
     * Sizes img_dot_color. InitValue and InitCropBitmap both loop over six entries with literal
     * counts, so changing it means changing those loops too.
     */
    static final int IMG_DOT_LENGTH = 6;
    static final int IMG_DRUM_CLOSE = 0;
    static final int IMG_DRUM_CRASH = 1;
    static final int IMG_DRUM_HITOM = 2;
    static final int IMG_DRUM_KICK = 3;
    static final int IMG_DRUM_LOWTOM = 4;
    static final int IMG_DRUM_MIDTOM = 5;
    static final int IMG_DRUM_OPEN = 6;
    static final int IMG_DRUM_RIDE = 7;
    static final int IMG_DRUM_SNARE = 8;
    /**
     * Indices into img_key. Entries 0 to 2 are the white key crops (128x720 atlas pixels) and 3 to
     * 5 the black ones (78x458). DrawKey and DrawKeyReverse pick the plain image for
     * KEY_STATUS_NORMAL, the S image for a pressed or touched key and the R image for a red key.
     */
    static final int IMG_KEY_WHITE = 0;
    static final int IMG_KEY_WHITES = 1;
    static final int IMG_KEY_WHITER = 2;
    static final int IMG_KEY_BLACK = 3;
    static final int IMG_KEY_BLACKS = 4;
    static final int IMG_KEY_BLACKR = 5;

    /**
     * States of the search keyboard, handled by KeyboardInput. The value also indexes
     * img_search_key, so the three keyboard faces must stay in this order. UPPER_FIRST adds one
     * capital and then falls back to LOWER.
     */
    static final int KEYBOARD_INPUT_STATUS_UPPER_FIRST = 0;
    static final int KEYBOARD_INPUT_STATUS_LOWER = 1;
    static final int KEYBOARD_INPUT_STATUS_UPPER = 2;

    /**
     * Codes 0 to 7 reach playAudio as the sound resource through instrument_60 and line up with
     * the resource indices given to loadAsset in InitValue. Code 8 switches to the drum view.
     * ReleasedTop cycles with (op_instrument+1)%9, so the codes must stay contiguous from 0.
     */
    static final int OP_INSTRUMENT_A_PIANO = 0;
    static final int OP_INSTRUMENT_E_PIANO = 1;
    static final int OP_INSTRUMENT_A_GUITAR = 2;
    static final int OP_INSTRUMENT_E_GUITAR = 3;
    static final int OP_INSTRUMENT_ORGAN = 4;
    static final int OP_INSTRUMENT_TRUMPET = 5;
    static final int OP_INSTRUMENT_VIOLIN = 6;
    static final int OP_INSTRUMENT_XYLOPHONE = 7;
    static final int OP_INSTRUMENT_DRUM = 8;
    /**
     * Screen layouts. ONE fills the screen with one keyboard. FALL and NOTE put one keyboard in
     * the lower half under falling markers or a staff. TWO stacks two keyboards. MIRROR draws the
     * upper keyboard rotated by 180 degrees, with the controls between the two.
     */
    static final int OP_KEYBOARD_ONE = 0;
    static final int OP_KEYBOARD_FALL = 1;
    static final int OP_KEYBOARD_NOTE = 2;
    static final int OP_KEYBOARD_TWO = 3;
    static final int OP_KEYBOARD_MIRROR = 4;
    /**
     * Key label modes, passed to DrawKey and DrawKeyReverse as label_mode; 0 draws no label.
     */
    static final int OP_LABEL_NONE = 0;
    static final int OP_LABEL_CDE = 1;
    static final int OP_LABEL_DOREMI = 2;
    static final int OP_CHORDS_OFF = 0;
    static final int OP_CHORDS_ON = 1;
    static final int OP_METRONOME_OFF = 0;
    static final int OP_METRONOME_ON = 1;
    static final int OP_KEEP_VIBRATING_OFF = 0;
    static final int OP_KEEP_VIBRATING_ON = 1;
    /**
     * Values of song_key_status. ResetSongKeyStatus fills the array with 0, so KEY_STATUS_NORMAL
     * must stay 0. RED marks a key the player must press in hand mode; PRESSED marks a key the
     * song is sounding in auto mode.
     */
    static final int KEY_STATUS_NORMAL = 0;
    static final int KEY_STATUS_RED = 1;
    static final int KEY_STATUS_PRESSED = 2;
    /**
     * Ring size of queue_fall_note_play. Equal in and out indices mean empty, so at most 31 notes
     * are held and a 32nd drops the oldest.
     */
    static final int NUMBER_FALL_NOTE_PLAY = 32;
    /**
     * Upper bound on stars earned in one song run; both award paths stop adding once
     * number_yellow_star_get reaches it.
     */
    static final int NUMBER_YELLOW_STAR_GET = 32;
    /**
     * Song list tabs in the order used by song_list_tab. The IMG_P2_TAB_* values below order the
     * same tabs differently, with the recording tab image first, because that is how
     * InitCropBitmap fills img_p2_tab.
     */
    static final int SONG_LIST_TAB_ALL = 0;
    static final int SONG_LIST_TAB_ABC = 1;
    static final int SONG_LIST_TAB_KIDS = 2;
    static final int SONG_LIST_TAB_DRUM = 3;
    static final int SONG_LIST_TAB_RECORDING = 4;
    /**
     * Indices into img_p2_tab, the highlighted tab images drawn under the song list in
     * onDrawFrame.
     */
    static final int IMG_P2_TAB_RECORDING = 0;
    static final int IMG_P2_TAB_ALL = 1;
    static final int IMG_P2_TAB_ABC = 2;
    static final int IMG_P2_TAB_KIDS = 3;
    static final int IMG_P2_TAB_DRUM = 4;
    static final int TIME_OUT_DRUM_MS = 100;
    /**
     * Playback speed factors indexed by op_speed-1, with op_speed from 1 to 9 and 5 giving 1.0.
     * The timer multiplies each tick by the factor for song time, melody time, the metronome and
     * the red-key star window. For example, op_speed 7 turns a 16 ms tick into 24 units of song
     * time.
     */
    static final float[] SPEED = { 0.5f, 0.625f, 0.75f, 0.875f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f };

    /**
     * Widths in atlas pixels of the label glyphs cropped in InitCropBitmap; they must match those
     * crops. Key labels are laid out in units of a 128-pixel key, so a width w takes w/128 of a
     * key's width on screen. The C23 table has seven glyph widths indexed by key position, then
     * the two suffix images at 7 and 8 used in the settings popup.
     */
    static final int[] IMAGE_C20_CDEFGAB_WIDTH = { 19, 18, 16, 14, 19, 19, 16 };
    static final int[] IMAGE_C20_23456_WIDTH = { 15, 14, 14, 14, 14 };
    static final int[] IMAGE_C20_DOREMIFASOLLASI_WIDTH = { 33, 33, 26, 30, 38, 28, 23 };
    static final int[] IMAGE_C23_CDEFGABmdim_WIDTH = { 21, 20, 18, 17, 22, 23, 18, 23, 49 };
    // true for the black keys of each octave
    static final boolean[] NOTE_THANG = new boolean[]
    {
        false, true, false, true, false, false, true, false, true, false, true, false,
        false, true, false, true, false, false, true, false, true, false, true, false,
        false, true, false, true, false, false, true, false, true, false, true, false,
        false, true, false, true, false, false, true, false, true, false, true, false,
        false, true, false, true, false, false, true, false, true, false, true, false
    };
    /**
     * Ledger line count for each of the 60 keyboard notes, used by DrawKhuong1Note. A positive
     * count draws that many short lines downward from y 275; a negative one draws lines upward
     * from y 155, 20 units apart. For example, note 0 gets 4 lines at y 275, 295, 315 and 335
     * before y_top is added.
     */
    static final int[] KHUONG_NOTE_NUMBER_EXT_LINE_ADD = new int[]
    {
        4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1,
        4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 1,
        1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1,
        -2, -2, -2, -2, -3, -3, -3, -4, -4, -4, -4, -5
    };
    /**
     * Staff y of the note head for each keyboard note, before the y_top offset is added. Rows 12
     * notes apart differ by 70 units, except the first two rows, which share the same positions.
     * Notes sharing a value, such as 0 and 1, differ only by NOTE_THANG.
     */
    static final int[] KHUONG_NOTE_POS_Y = new int[]
    {
        336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276,
        336, 336, 326, 326, 316, 306, 306, 296, 296, 286, 286, 276,
        266, 266, 256, 256, 246, 236, 236, 226, 226, 216, 216, 206,
        196, 196, 186, 186, 176, 166, 166, 156, 156, 146, 146, 136,
        126, 126, 116, 116, 106, 96, 96, 86, 86, 76, 76, 66
    };

    /**
     * Loads the native library once, when the class loads, before any instance can call the native
     * methods at the end of the class; a missing library fails here with UnsatisfiedLinkError.
     */
    static
    {
        System.loadLibrary("native-lib");
    }

    /**
     * Names the SharedPreferences file used by SaveValueString and LoadValueString, and is the id
     * in the settings popup's link to this app's store page.
     */
    String package_name = "com.bravodor.mypianophone";
    Context context;
    Random rand = new Random();
    /**
     * Unit quad centred on the origin: four vertices of three floats, drawn as a triangle strip.
     * onDrawFrame binds it as the vertex array each frame, and DrawBitmap scales and moves it to a
     * bitmap's size and centre.
     */
    private FloatBuffer vertexBuffer;

    /**
     * Every Texture field names a region of the shared atlas loaded by Texture.LoadBitmap in
     * InitValue. The regions are cut in InitCropBitmap on the GL thread and released in
     * DestroyCropBitmap, which lists each field by name, so a new texture must be added to both.
     */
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
    /**
     * These array lengths must match the loops that fill them in InitValue and InitCropBitmap,
     * which use literal counts.
     */
    Texture[] img_scroll = new Texture[2];
    Texture[] img_dot_color = new Texture[IMG_DOT_LENGTH];
    Texture[] img_key = new Texture[6];
    Texture[] img_key_label_back = new Texture[5];
    Texture[] img_key_label_23456 = new Texture[5];
    Texture[] img_key_label_cdefgab = new Texture[7];
    Texture[] img_key_label_doremifasollasi = new Texture[7];
    Texture[] img_key_chord_label = new Texture[15];
    Texture[][] img_drum = new Texture[9][2];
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

    /**
     * Surface size in pixels and pixels per design unit, set in onSurfaceChanged. Layout uses a
     * 1280x720 design space: touches are divided by these scales and drawing multiplies by them.
     */
    int screenWidth;
    float screenScaleWidth;
    float screenScaleHeight;
    int screenHeight;
    float screenWidth_2;
    /**
     * Pixel height of the drum area, limited to a 16:9 band, its top offset inside the surface,
     * and its pixels per design unit. The drum view is drawn in pixels from these values, unlike
     * the rest of the screen.
     */
    int screenHeightForDrum;
    int screenHeightForDrumH;
    float screenScaleHeightForDrum;
    /**
     * millisUntilFinished from the previous tick; the difference to the current value gives the
     * tick length in milliseconds.
     */
    long millisUntilFinishedLast;
    CountDownTimer countDownTimer = null;
    /**
     * Blink timers running from 0 to 999 ms; the recording dot and the search cursor show while
     * the value is below 500.
     */
    int timer_nhap_nhay_recording = 0;
    int timer_nhap_nhay_cursor = 0;
    /**
     * Milliseconds since the last check of the native audio ready counter; the check runs every
     * 500 ms.
     */
    int timer_start_audio = 0;
    /**
     * Metronome phase in speed-scaled milliseconds; a click plays each time it passes 768.
     */
    int timer_play_metronome = 0;
    /**
     * Selects which of the two swinging metronome images is drawn; it flips on every click.
     */
    boolean metronome_left = false;
    /**
     * Red key hits in hand mode, and how many of them came while the 400 ms star window was open.
     * Both reset after every 100 hits in CheckPressedMovedRedKey, and whenever
     * UpdateAndSaveYellowStar runs its star check.
     */
    int number_red_key_press;
    int number_red_key_press_ok;
    /**
     * Set once the song is within 200 ms of the next red group. timer_press_red_key_get_star then
     * counts speed-scaled milliseconds up to 400, and a hit counts as on time while it is below
     * 400.
     */
    boolean run_timer_press_red_key_get_star;
    int timer_press_red_key_get_star;
    /**
     * A star earned during a song, drawn at x, y with rotation angle. percent grows by 0.001 per
     * millisecond until it reaches percent_to, which lies between 0.5 and 1.5.
     */
    class SYellowStarGet { float x, y, percent, percent_to, angle; }
    /**
     * Per-pointer state. id_touch is -9999 for a free slot. note is the key or drum this pointer
     * sounds, -1 for none, and note_use_in_chords_mode is the white key pressed in chords mode.
     * x_press and y_press are the press point in design units. time_out counts milliseconds since
     * the last move, and time_out_drum counts the first 100 ms after a drum hit.
     */
    class STouch { int id_touch, note_use_in_chords_mode, time_out, time_out_drum, note; float x_press, y_press; }

    /**
     * Drum layout distances in pixels, each screenScaleHeightForDrum times the number in its name.
     * They are precomputed in onSurfaceChanged so DrawDrum and PressedDrum share identical
     * rectangles.
     */
    float screenScaleHeightx12;
    float screenScaleHeightx44;
    float screenScaleHeightx62;
    float screenScaleHeightx66;
    float screenScaleHeightx109;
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
    float screenScaleHeightx625;

    /**
     * One slot per active pointer; a pointer beyond the tenth is ignored by OnAllPressed.
     */
    STouch[] touch = new STouch[10];
    /**
     * instrument_60 keeps the last melodic instrument. It is the sound resource for keyboard notes
     * in PlayNote, and it is restored as op_instrument when a non-drum song starts in hand mode.
     * Choosing the drum changes only op_instrument.
     */
    int op_instrument = OP_INSTRUMENT_A_PIANO;
    int instrument_60 = OP_INSTRUMENT_A_PIANO;
    int op_keyboard = OP_KEYBOARD_ONE;
    /**
     * Number of white keys shown per keyboard, kept between 10 and 35 by the settings popup; each
     * key is 1280/op_number_of_keys design units wide.
     */
    int op_number_of_keys = 14;
    int op_label = OP_LABEL_CDE;
    int op_chords = OP_CHORDS_OFF;
    int op_metronome = OP_METRONOME_OFF;
    int op_keep_vibrating = OP_KEEP_VIBRATING_OFF;
    /**
     * op_speed runs from 1 to 9 and indexes SPEED as op_speed-1. op_transpose runs from -12 to 12
     * and is added to keyboard notes just before they are played or stopped.
     */
    int op_speed = 5;
    int op_transpose = 0;
    /**
     * Status per note: 0 to 59 are keyboard notes and 60 to 68 the drums, matching the note
     * numbers PressedDrum assigns.
     */
    int[] song_key_status = new int[69];
    /**
     * Index of the leftmost visible white key for the lower (1) and upper (2) keyboard, kept
     * between 0 and 35-op_number_of_keys.
     */
    int keyboard1_pos = 10;
    int keyboard2_pos = 21;
    /**
     * Song playback state. song_select indexes the built-in songs, or a recording slot when it is
     * at least PianoKeyLayout.song_name.length. song_time is in speed-scaled milliseconds.
     * song_time_index is the entry whose time triggers the next group. song_hand means the player
     * must press the red keys, and song_time_stop holds the clock until they do.
     */
    boolean song_is_playing = false;
    int song_select = 0;
    int song_time_index = 0;
    int song_time = 0;
    int song_time_last = 0;
    boolean song_hand = false;
    boolean song_time_stop = false;
    /**
     * red_key_show is true while the next group is marked red. time_out_next_red_key is a 100 ms
     * lockout after a red hit, so one press cannot count twice.
     */
    boolean red_key_show = false;
    int time_out_next_red_key = 0;
    /**
     * Notes of the current red group that CheckPressedMovedRedKey played for the player, at most
     * 10; they are stopped at the next hit.
     */
    int[] red_note_auto_play = new int[10];
    int number_red_note_auto_play = 0;
    /**
     * is_recording makes PlayNote append notes; recording_song_select is the slot the take will be
     * stored in.
     */
    boolean is_recording = false;
    int recording_song_select = 0;
    /**
     * Current page per list tab, ten rows per page.
     */
    int song_list_tab = SONG_LIST_TAB_ALL;
    int song_page_all = 0;
    int song_page_abc = 0;
    int song_page_kids = 0;
    int song_page_drum = 0;
    int song_page_recording = 0;
    /**
     * Text is drawn into these bitmaps with Canvas and uploaded by DrawBitmap every frame. Each
     * bitmap is redrawn only when its refresh flag is set, so any change to what it shows must
     * also set the flag. Sizes are in design units.
     */
    Bitmap bitmap_song_list = Bitmap.createBitmap(960, 480, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_list = true;
    Bitmap bitmap_song_name_top = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_name_top = true;
    Bitmap bitmap_popup_recording = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_popup_recording = true;
    Bitmap bitmap_search = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_search = true;
    /**
     * Open dialog: 0 none, 1 settings, 2 song list, 3 recording prompt.
     */
    int popup = 0;
    /**
     * show_control shows or hides the control bar. y_top is the bar's animated offset, which the
     * timer moves toward 0, or 360 in the mirror layout, and to 150 units above that target when
     * hidden.
     */
    boolean show_control = true;
    float y_top = 0.0f;
    /**
     * Search keyboard state: whether it is open, its face (a KEYBOARD_INPUT_STATUS_* value), the
     * typed text, its top edge sliding between 720 and 400, and the highlighted key code or -1.
     */
    boolean popup_keyboard_input = false;
    int keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER;
    String keyboard_input_text = "";
    float keyboard_input_y = 720.0f;
    int keyboard_input_key_select = -1;
    /**
     * Key codes 0 to 38 index these 39 characters: ten digits, 26 letters, space, comma and
     * period. Codes 39, 40 and 41 are shift, backspace and OK.
     */
    static final String STRING_LOWER = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
    static final String STRING_UPPER = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
    /**
     * song_name_abc holds the non-drum songs, sorted. song_name_abc_en holds the same names
     * lowercased and stripped of accents for matching. song_name_search holds the first
     * song_name_search_length names that match the search text.
     */
    String[] song_name_abc;
    String[] song_name_abc_en;
    String[] song_name_search;
    int song_name_search_length = 0;
    /**
     * The outer length follows PianoKeyLayout.song_name_recording. Each inner array stays null until one
     * is assigned.
     */
    int[][] song_recording_all = new int[PianoKeyLayout.song_name_recording.length][];
    /**
     * Working buffer for the recording in progress: entry i uses int 2i for the note and 2i+1 for
     * the time, so 1000 ints hold the 500 entries allowed before StopRecording. InitValue also
     * uses it as scratch while parsing saved tracks.
     */
    int[] song_recording = new int[1000];
    int song_recording_length = 0;
    int recording_delay = 0;
    /**
     * Wall-clock time of the last recorded note, or -1 before the first one.
     */
    long recording_time_last = -1;
    /**
     * song_star is each song's star count from getSongStar, -1 until the song is first shown in
     * the list. song_yellow_star is the best count earned, persisted under YellowStar.
     */
    int[] song_star = new int[PianoKeyLayout.song_name.length];
    int[] song_yellow_star = new int[PianoKeyLayout.song_name.length];
    /**
     * Stars earned in the current run, animated by the timer. number_yellow_star_get of them are
     * live, and it resets when a song restarts at time 0.
     */
    SYellowStarGet[] yellow_star_get = new SYellowStarGet[NUMBER_YELLOW_STAR_GET];
    int number_yellow_star_get = 0;
    /**
     * Song index shown on each of the ten list rows, -1 for empty rows and for recordings; used to
     * draw the stars beside each row.
     */
    int[] list_song_index_p2 = new int[10];

    /**
     * Chord variant chosen for each white key position in the octave, indexed by white key index %
     * 7 and cycled in the settings popup.
     */
    int[] chord_keys = new int[] { 0, 1, 1, 0, 0, 1, 2 };
    /**
     * chord_note[key % 7][variant] holds three semitone offsets added to the pressed note; each
     * result is wrapped into 0 to 59 in steps of 12. Only the last key position has a third
     * variant.
     */
    int[][][] chord_note = new int[][][]
            {
                    { { -5, 0, 4 }, { -5, 0, 3 } },
                    { { -5, 0, 4 }, { -5, 0, 3 } },
                    { { -5, 0, 4 }, { -5, 0, 3 } },
                    { { -5, 0, 4 }, { -5, 0, 3 } },
                    { { -5, 0, 4 }, { -5, 0, 3 } },
                    { { -5, 0, 4 }, { -5, 0, 3 } },
                    { { -5, 0, 4 }, { -5, 0, 3 }, { -6, 0, 3 } }
            };

    /**
     * Glyph indices into img_text23_ABCDEFGmdim for each key position and variant, drawn in the
     * settings popup; a second index adds a suffix image after the first.
     */
    int[][][] chord_image_op = new int[][][]
            {
                    { { 2 }, { 2, 7 } },
                    { { 3 }, { 3, 7 } },
                    { { 4 }, { 4, 7 } },
                    { { 5 }, { 5, 7 } },
                    { { 6 }, { 6, 7 } },
                    { { 0 }, { 0, 7 } },
                    { { 1 }, { 1, 7 }, { 1, 8 } }
            };

    /**
     * Index into img_key_chord_label for each key position and variant: two labels per position,
     * plus 14 for the last position's third variant, 15 in all, as cropped in InitCropBitmap.
     */
    int[][] chord_image_key = new int[][]
            {
                    { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 8, 9 }, { 10, 11 }, { 12, 13, 14 }
            };

    /**
     * Note whose chord the melody is playing in chords mode, or -1 when stopped.
     */
    int chords_note_press = -1;

    /**
     * Selected row of melody, or -1 for none. melody_time advances at song speed inside a loop,
     * melody_time_index is the triple whose time triggers the next group, and the notes last
     * played are kept so they can be stopped.
     */
    int melody_select = -1;
    int melody_time = 0;
    int melody_time_index = 0;
    int[] melody_note_play_last = new int[10];
    int number_melody_note_play_last = 0;
    /**
     * Each row is a list of triples: an index 0 to 2 into the chord's three offsets, an octave
     * shift in multiples of 12, and a time. When melody_time reaches the time of triple i, the
     * following triples that share the next time play together. The last time is also the loop
     * length. In the first row, the eight triples sound every 384 units and the loop is 3072.
     */
    int[][] melody = new int[][]
            {
                    { 0,0, 16*24,1,0, 16*48,2,0, 16*72,1,0, 96*16,0,0, 16*120,1,0, 16*144,2,0, 16*168,1,0, 16*192 },
                    { 0,0, 16*24,1,1, 16*48,2,1, 16*72,1,1, 96*16,0,0, 16*120,1,1, 16*144,2,1, 16*168,1,1, 16*192 },
                    { 0,0, 16*48,2,0, 96*16,0,1, 96*16,1,1, 96*16,2,0, 144*16,0,1, 144*16,1,1, 144*16,2,0, 192*16,0,1, 192*16,1,1, 192*16 },
                    { 0,0, 16*24,2,0, 16*48,0,1, 16*72,2,0, 96*16,1,1, 16*120,2,0, 16*144,0,1, 16*168,2,0, 16*192 },
                    { 0,0, 16*24,2,0, 16*48,0,1, 16*72,1,1, 16*72,2,0, 96*16,0,1, 16*120,1,1, 16*120,2,0, 16*144,0,1, 16*168,1,1, 16*168,2,0, 16*192 },
                    { 0,-1, 16*24,2,-1, 16*48,0,0, 16*72,1,0, 96*16,2,0, 16*120,0,1, 16*144,2,0, 16*168,1,0, 16*192 },
                    { 0,-1, 16*24,2,-1, 16*48,0,0, 16*72,2,-1, 96*16,1,0, 16*120,0,0, 16*144,2,0, 16*168,1,0, 16*192 },
                    { 0,0, 16*48,2,0, 16*72,0,1, 16*72,1,1, 16*72,2,0, 96*16,0,1, 96*16,1,1, 96*16,2,0, 144*16,0,1, 144*16,1,1, 144*16,2,-1, 16*192 },
                    { 0,0, 16*24,2,0, 16*48,0,1, 16*48,1,1, 16*48,2,0, 16*72,0,1, 16*72,1,1, 16*72,2,0, 96*16,0,1, 96*16,1,1, 96*16,2,0, 144*16,0,1, 144*16,1,1, 144*16,2,-1, 16*192 },
                    { 0,0, 16*24,2,0, 16*72,0,1, 16*72,1,1, 16*72,2,0, 96*16,0,1, 96*16,1,1, 96*16,2,0, 144*16,0,1, 144*16,1,1, 144*16,2,-1, 16*192 },
                    { 0,0, 16*48,1,0, 16*48,2,0, 16*48,0,0, 96*16,1,0, 96*16,2,0, 96*16,0,0, 144*16,1,0, 144*16,2,0, 144*16,0,0, 192*16,1,0, 192*16,2,0, 192*16 },
                    { 0,0, 96*16,1,0, 96*16,2,0, 96*16,0,0, 16*192,1,0, 16*192,2,0, 16*192 },
            };

    /**
     * A note pressed in the staff layout: its staff position, stem direction, and an x that the
     * timer moves left at 0.2 units per millisecond, dropping it past 150. Kept in a 32-slot ring
     * with the same empty rule as the fall queue.
     */
    class SKhuongNotePlay { float x, y; int note; boolean dir_up; }
    SKhuongNotePlay[] queue_khuong_note_play = new SKhuongNotePlay[NUMBER_KHUONG_NOTE_PLAY];
    int queue_khuong_note_play_in = 0;
    int queue_khuong_note_play_out = 0;
    static final int NUMBER_KHUONG_NOTE_PLAY = 32;

    /**
     * A note pressed in the fall layout, rising from y 360 at 0.3 units per millisecond until it
     * passes -100.
     */
    class SFallNotePlay { int note; float y; }
    SFallNotePlay[] queue_fall_note_play = new SFallNotePlay[NUMBER_FALL_NOTE_PLAY];
    int queue_fall_note_play_in = 0;
    int queue_fall_note_play_out = 0;

    /**
     * Ready counter from the last 500 ms audio check, -1 until read.
     */
    int onAudioReady_count = -1;

    /**
     * Order matters here. GLSurfaceView needs the EGL config chooser before setRenderer, and
     * setRenderer before setRenderMode. With RENDERMODE_WHEN_DIRTY, frames are drawn only on
     * requestRender. InitValue must run before MainTimer, whose ticks read the touch slots and
     * queues it allocates.
     */
    public MainStage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        setEGLConfigChooser(8 , 8, 8, 8, 0, 0);
        setRenderer(new MyRenderer());
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // unit quad as a triangle strip
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 4 * 3);
        // Four vertices of three 4-byte floats; the buffer must be direct and in native byte order
        // for GL to read it.
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(new float[]
        {
            -0.5f, -0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
            -0.5f, 0.5f, 0.0f,
            0.5f, 0.5f, 0.0f
        });
        // Rewinds so GL reads from the first vertex.
        vertexBuffer.position(0);

        InitValue();
        MainTimer();
    }

    /**
     * Stops the native audio and the tick loop, so songs, animations and the metronome freeze
     * until Resume.
     */
    void Pause()
    {
        stopAudio();
        if(countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * CountDownTimer.start restarts the whole countdown, so the first tick sees a larger
     * millisUntilFinished than the stored one. That tick yields a negative length and only
     * resynchronises the stored value. Outside InitValue, startAudio is called only by the tick
     * loop's 500 ms check.
     */
    void Resume()
    {
        if(countDownTimer != null) countDownTimer.start();
    }

    /**
     * Stops audio and ticks, then releases every atlas texture.
     */
    void Destroy()
    {
        stopAudio();

        if(countDownTimer != null) countDownTimer.cancel();
        DestroyCropBitmap();
    }


	/**
	 * Closes one layer per call, in this priority: search keyboard, open popup, playing song (its
	 * stars are saved), metronome, then the chord melody. Returns false when the press was used,
	 * and true when nothing was open so the caller can handle back itself.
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
		} else if (op_metronome == OP_METRONOME_ON) {
			op_metronome = OP_METRONOME_OFF;
			requestRender();
			return false;
		} else if (op_chords == OP_CHORDS_ON && melody_select != -1) {
			// With a melody selected but no chord playing, nothing is closed and the method falls
			// through to true.
			if (chords_note_press != -1) {
				chords_note_press = -1;
				requestRender();
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the song name lists, restores saved recordings and stars, allocates the queues and
	 * touch slots, and loads sounds and songs into the native engine before starting audio. It
	 * runs from the constructor before any GL context exists, so it only loads the atlas bitmap;
	 * cropping waits for onSurfaceCreated.
	 */
	void InitValue() {
		// Only the first song_name.length minus song_name_drum.length names are copied, so the
		// drum songs must sit at the end of PianoKeyLayout.song_name or they get listed and others drop
		// out.
		song_name_abc = new String[PianoKeyLayout.song_name.length
				- PianoKeyLayout.song_name_drum.length];
		for (int i = 0; i < song_name_abc.length; i++) {
			song_name_abc[i] = PianoKeyLayout.song_name[i];
		}
		// Exchange sort by String.compareTo, which orders by UTF-16 code unit: capitals come
		// before lowercase letters, and accented letters after z.
		for (int i = 0; i < song_name_abc.length - 1; i++) {
			for (int j = i + 1; j < song_name_abc.length; j++) {
				if (song_name_abc[i].compareTo(song_name_abc[j]) > 0) {
					String temp = song_name_abc[i];
					song_name_abc[i] = song_name_abc[j];
					song_name_abc[j] = temp;
				}
			}
		}

		// Names are lowercased after Convert_VN_EN so SearchSongUpdate can match plain typed
		// letters; the search list starts as the whole sorted list.
		song_name_abc_en = new String[PianoKeyLayout.song_name.length
				- PianoKeyLayout.song_name_drum.length];
		song_name_search = new String[PianoKeyLayout.song_name.length
				- PianoKeyLayout.song_name_drum.length];
		for (int i = 0; i < song_name_abc.length; i++) {
			song_name_abc_en[i] = Convert_VN_EN(song_name_abc[i]).toLowerCase();
			song_name_search[i] = song_name_abc[i];
		}
		song_name_search_length = song_name_abc.length;

		// Any built-in song, drum songs included, is preselected at random; it plays only once the
		// player starts it.
		song_select = rand.nextInt(PianoKeyLayout.song_name.length);

		for (int i = 0; i < 10; i++) {
			touch[i] = new STouch();
			touch[i].id_touch = -9999;
		}
		// Loads the shared atlas into Texture's static state; the Texture objects created below
		// get their regions later, in InitCropBitmap.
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

		// Each slot's saved string is a space-separated list of ints, as written by StopRecording.
		// Tokens are collected into song_recording, then copied into an array sized to the token
		// count once no token is left. A slot with no saved value stays null, and a non-numeric
		// token makes Integer.parseInt throw out of InitValue.
		for (int i = 0; i < PianoKeyLayout.song_name_recording.length; i++) {
			song_recording_all[i] = null;
			String temp = LoadValueString(String.format("Track%d", i));
			if (temp.length() > 0) {
				song_recording_length = 0;
				int sp = 0;
				String n;
				while (true) {
					// Skips spaces, then gathers the next token; an empty token marks the end of
					// the string.
					while (sp < temp.length() && temp.charAt(sp) == ' ')
						sp++;
					n = "";
					while (sp < temp.length() && temp.charAt(sp) != ' ')
						n = n + temp.charAt(sp++);
					if (n.length() > 0) {
						song_recording[song_recording_length++] = Integer
								.parseInt(n);
					}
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
		for (int i = 0; i < PianoKeyLayout.song_name.length; i++) {
			// -1 marks the star count as not yet fetched; the song list fills it from getSongStar
			// the first time the song is shown.
			song_star[i] = -1;
			song_yellow_star[i] = 0;
		}
		// Values fill song_yellow_star from index 0 in order; songs past the last stored value
		// keep 0, values past the last song are dropped, and an empty string leaves every entry at 0.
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
				if (index >= song_star.length)
					break;
				song_yellow_star[index] = Integer.parseInt(n);
				index++;
			}
			if (n.length() == 0)
				break;
		}

		// Initial Value Array
		for (int i = 0; i < 69; i++)
			song_key_status[i] = KEY_STATUS_NORMAL;
		// Every queue slot is allocated up front; the ring indices only reuse them.
		for (int i = 0; i < NUMBER_KHUONG_NOTE_PLAY; i++)
			queue_khuong_note_play[i] = new SKhuongNotePlay();
		for (int i = 0; i < NUMBER_FALL_NOTE_PLAY; i++)
			queue_fall_note_play[i] = new SFallNotePlay();
		for (int i = 0; i < NUMBER_YELLOW_STAR_GET; i++)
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
		startAudio();
	}

	/**
	 * Cuts every texture out of the atlas; each block sets x, y, w and h in atlas pixels. It runs
	 * from onSurfaceCreated, so it repeats whenever the GL surface and its context are recreated.
	 * Widths here must agree with the IMAGE_*_WIDTH tables and the sizes the draw code assumes,
	 * such as 128x720 white keys and 78x458 black keys.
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

		// Six adjacent single pixels, one per IMG_DOT_* colour.
		for (int i = 0; i < 6; i++) {
			x = i + 618;
			y = 354;
			w = 1;
			h = 1;
			img_dot_color[i].CropBitmap(x, y, w, h);
		}

		// White key images come from the left 384 atlas columns and black ones from three 78-pixel
		// columns beside them. DrawKey's 78/128 width and 458/720 height ratios follow from these
		// sizes.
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

		// For each drum, [0] is the normal image and [1] the alternate shown for a red drum, cut
		// side by side at the same size. Each size equals the number in the screenScaleHeightx*
		// field that DrawDrum uses for that drum, for example 494 for img_drum[3].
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
		// A one-pixel-wide column, stretched and rotated into the diagonal background stripes.
		x = 2068;
		y = 0;
		w = 1;
		h = 720;
		img_drum_back.CropBitmap(x, y, w, h);

		// One label background per octave, 60 pixels wide; DrawKey chooses it by key index / 7.
		for (int i = 0; i < 5; i++) {
			x = i * 60 + 944;
			y = 230;
			w = 60;
			h = 36;
			img_key_label_back[i].CropBitmap(x, y, w, h);
		}

		// Glyphs sit side by side, so each x is the previous x plus the previous width; the widths
		// must equal IMAGE_C20_23456_WIDTH.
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

		// The first five glyphs run right from x 898, and the last two sit just left of it, from
		// 863 to 898. All widths match IMAGE_C20_CDEFGAB_WIDTH.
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
		x = 863;
		w = 19;
		img_key_label_cdefgab[5].CropBitmap(x, y, w, h);
		x += w;
		w = 16;
		img_key_label_cdefgab[6].CropBitmap(x, y, w, h);

		// Packed left to right; the second glyph reuses the first width of 33, matching
		// IMAGE_C20_DOREMIFASOLLASI_WIDTH.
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

		// i is declared outside the loop because its final value, 7, puts the fifteenth chord
		// label at index 14, after the 7x2 grid.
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
		img_key_chord_label[i * 2].CropBitmap(x, y, w, h);

		// img_fall is the marker drawn by both fall drawers; img_fall_back is a one-pixel column
		// stretched into the black key lanes.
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

		// Background panels of the three popups, drawn at design points (64, 75), (64, 75) and
		// (240, 256).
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
		// The recording tab image comes from elsewhere in the atlas; tabs 1 to 4 are stacked
		// downward from y 0, 77 pixels apart.
		x = 1392;
		y = 1003;
		w = 340;
		h = 77;
		img_p2_tab[0].CropBitmap(x, y, w, h);
		x = 1859;
		y = 0;
		w = 190;
		h = 77;
		for (i = 1; i < 5; i++) {
			img_p2_tab[i].CropBitmap(x, y, w, h);
			y += h;
		}

		x = 1701;
		y = 110;
		w = 43;
		h = 43;
		img_p2_bt_rec.CropBitmap(x, y, w, h);

		// Digits are packed with variable widths: index 1 is 9 pixels wide and every other digit
		// 16.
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
		// Seven glyphs are packed from x 1157. IMAGE_C23_CDEFGABmdim_WIDTH lists the same widths
		// by key position, where position i uses glyph chord_image_op[i][v][0]. After a 48-pixel
		// step index 7 is cut, and index 8 starts 26 pixels left of it and is 49 wide, so those
		// two crops overlap.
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

		// Two 95-pixel buttons side by side; DrawShowHideControlButton uses [0] while the controls
		// are visible.
		x = 1669;
		y = 0;
		w = 95;
		h = 95;
		img_button_show_hide[0].CropBitmap(x, y, w, h);
		x += w;
		img_button_show_hide[1].CropBitmap(x, y, w, h);

		// Neighbouring 75-pixel cells; the second marks the selected melody button.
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

		// Three metronome frames: off, then the two swing positions.
		for (i = 0; i < 3; i++) {
			x = i * 78 + 1435;
			y = 2;
			w = 78;
			h = 93;
			img_metronome[i].CropBitmap(x, y, w, h);
		}

		// One 984x300 image per KEYBOARD_INPUT_STATUS_* value.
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

		// Key highlight masks: [0] for the digit row, [1] for a single letter or punctuation key,
		// [2] for shift and backspace, [3] for OK and [4] for the space bar, as chosen in
		// onDrawFrame.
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
	
	/**
	 * Writes one string to the app's private preferences file. commit writes synchronously on the
	 * calling thread, so the value is stored before the call returns.
	 */
	void SaveValueString(String key, String value) {
		SharedPreferences sharedPref = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = sharedPref.edit();
	    editor.putString(key, value);
	    editor.commit();
	}
	
	/**
	 * Returns "" when the key was never saved; callers treat an empty string as no data.
	 */
	String LoadValueString(String key) {
		SharedPreferences sharedPref = context.getSharedPreferences(package_name, Context.MODE_PRIVATE);
		return sharedPref.getString(key, "");
	}
	
	/**
	 * Sets every status to 0, KEY_STATUS_NORMAL, which clears both red and pressed marks.
	 */
	void ResetSongKeyStatus() {
		Arrays.fill(song_key_status, 0);
	}
	
	/**
	 * Linear search by exact name; returns the first match, or -1 when the name is not a built-in
	 * song.
	 */
	int GetSongIndex(String name) { for(int i=0; i < PianoKeyLayout.song_name.length; i++) { if(name.equals(PianoKeyLayout.song_name[i])) return i; } return -1; }
	
	/**
	 * Replaces the precomposed accented vowels listed in each alternation, and đ and Đ, with plain
	 * ASCII letters, keeping case. Characters not listed, including decomposed accent sequences,
	 * pass through unchanged.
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
	
	/**
	 * Rebuilds the matching list by substring: the typed text is lowercased and searched for in
	 * each accent-stripped name, keeping sorted order. Empty text matches every name. The list
	 * returns to page 0 and both bitmaps are flagged for redraw.
	 */
	void SearchSongUpdate() {
		String abc = keyboard_input_text.toLowerCase();
		song_name_search_length = 0;
		for (int i=0; i<song_name_abc.length; i++) {
			if (song_name_abc_en[i].contains(abc)) {
				song_name_search[song_name_search_length] = song_name_abc[i];
				song_name_search_length++;
			}
		}
		song_page_abc=0;
		refresh_bitmap_song_list = true;
		refresh_bitmap_search = true;
	}
	
	/**
	 * Applies one key code from the search keyboard. Shift (39) steps LOWER to UPPER_FIRST to
	 * UPPER and back to LOWER; in UPPER_FIRST, one character or a backspace returns to LOWER.
	 * Codes 0 to 38 append a character while the text is under 64 chars and refresh the search.
	 * Code 40 deletes the last char, 41 closes the keyboard, and anything else is ignored.
	 */
	void KeyboardInput(int keycode) {
		switch(keyboard_input_status) {
		case KEYBOARD_INPUT_STATUS_UPPER_FIRST:
			switch(keycode) {
			case 39: keyboard_input_status = KEYBOARD_INPUT_STATUS_UPPER; break; // keyboard 1st
			case 40:
				if (keyboard_input_text.length()>0) {
					keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length()-1);
					SearchSongUpdate();
				}
				keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER;
				break; // keyboard <-
			case 41: keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER; popup_keyboard_input = false; break; // keyboard OK
			default:
				// The range 0 to 38 keeps charAt inside the 39-char strings.
				if ( (keycode>=0) && (keycode<10+26+3) ) {
					if (keyboard_input_text.length()<64) {
						keyboard_input_text += STRING_UPPER.charAt(keycode);
						SearchSongUpdate();
					}
				}
				keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER;
				break;
			}
			break;
		case KEYBOARD_INPUT_STATUS_LOWER:
			switch(keycode) {
			case 39: keyboard_input_status = KEYBOARD_INPUT_STATUS_UPPER_FIRST; break; // keyboard 1st
			case 40: if (keyboard_input_text.length()>0) { keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length()-1); SearchSongUpdate(); } break; // keyboard <-
			case 41: keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER; popup_keyboard_input = false; break; // keyboard OK
			default:
				if ( (keycode>=0) && (keycode<10+26+3) ) {
					if (keyboard_input_text.length()<64) {
						keyboard_input_text += STRING_LOWER.charAt(keycode);
						SearchSongUpdate();
					}
				}
				break;
			}
			break;
		case KEYBOARD_INPUT_STATUS_UPPER:
			switch(keycode) {
			case 39: keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER; break; // keyboard 1st
			case 40: if (keyboard_input_text.length()>0) { keyboard_input_text = keyboard_input_text.substring(0, keyboard_input_text.length()-1); SearchSongUpdate(); } break; // keyboard <-
			case 41: popup_keyboard_input = false; break; // keyboard OK
			default:
				if ( (keycode>=0) && (keycode<10+26+3) ) {
					if (keyboard_input_text.length()<64) {
						keyboard_input_text += STRING_UPPER.charAt(keycode);
						SearchSongUpdate();
					}
				}
				break;
			}
			break;
		}
		requestRender();
	}

	/**
	 * Every note played by touch, song, chord, melody or metronome passes through here. While
	 * recording, notes 0 to 68 are appended. Notes 0 to 59 feed the fall and staff queues with the
	 * untransposed pitch, then play transposed with instrument_60, and are dropped if
	 * transposition leaves 0 to 59. Notes 60 to 69 play untransposed with resource 0.
	 */
	void PlayNote(int pitch) {
		if (is_recording) {
			if ((pitch>=0) && (pitch<=60+8)) { // Recording
				// Each new note writes the gap since the previous note into the previous entry's
				// time slot, then stores itself with a 1024 placeholder that becomes the tail time
				// if it stays last. Gaps under 50 ms become 0, which StopRecording turns into one
				// chord, and gaps over 4 s are cut to 4000.
				if (recording_time_last != -1) {
					long time_now = System.currentTimeMillis();
					int time_x = (int)(time_now - recording_time_last);
					recording_time_last = time_now;
					
					if (time_x<50) time_x=0;
					if (time_x>4000) time_x=4000;
					song_recording[song_recording_length*2-1] = time_x;
					song_recording[song_recording_length*2] = pitch;
					song_recording[song_recording_length*2+1] = 1024;
					song_recording_length++;
					// At 500 entries all 1000 ints are in use, so the recording ends by itself.
					if (song_recording_length>=500)
						StopRecording();
				} else {
					// The first note only starts the clock; the time before it is the fixed 1500
					// ms placed in entry 0 when recording began.
					recording_time_last = System.currentTimeMillis();
					song_recording[song_recording_length*2] = pitch;
					song_recording[song_recording_length*2+1] = 1024;
					song_recording_length++;
				}
			}
		}

		// The queues receive the untransposed key, so their markers line up with the key that was
		// touched.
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
	 * True when keep vibrating is off, meaning releases and key changes should stop the sounding
	 * note; with it on, notes are left to ring.
	 */
	boolean IsStopPlayNote() { // op_keep_vibrating==0
		if (op_keep_vibrating==OP_KEEP_VIBRATING_OFF) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Ends recording and stores the take. At first, entry i's slot holds the gap after entry i's
	 * note. Zero gaps are moved so that equal-time runs form, then gaps are summed into absolute
	 * times. Example: 1500, 0, 0, 800, 1024 becomes 1500, 800, 0, 0, 1024 and then 1500, 2300,
	 * 2300, 2300, 3324. Playback sounds entries 1 to 3 together at 1500 and entry 4 at 2300, and
	 * 3324 is the total length.
	 */
	void StopRecording() {
		song_hand = false;
		song_is_playing = false;

		UpdateAndSaveYellowStar();
		ResetSongKeyStatus();
		is_recording = false;
		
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
		for(int i=1; i<song_recording_length; i++) { // convert to timer
			song_recording[i*2+1] = song_recording[i*2+1] + song_recording[(i-1)*2+1];
		}
		// Selects the new take so it plays from its list position after the built-in songs.
		song_select = PianoKeyLayout.song_name.length + recording_song_select;
		song_recording_all[recording_song_select] = new int[song_recording_length*2];
		for(int i=0; i<song_recording_length*2; i++) {
			song_recording_all[recording_song_select][i] = song_recording[i];
		}
		refresh_bitmap_song_list = true;
		// Save Recording
		String str_track = "";
		for(int i=0; i<song_recording_length*2; i++)
			str_track =	str_track + String.format("%d ", song_recording[i]);
		// Saved as len*2 integers, each followed by a space, the format InitValue parses.
		SaveValueString(String.format("Track%d", recording_song_select), str_track);
	}
	
	/**
	 * Runs whenever a song run ends or is interrupted. It awards one more star if at least 90% of
	 * the red key hits since the last check were on time. The check applies once there are more
	 * than 10 hits, or after any hit once a star has been earned; for example, 11 of 12 on time
	 * passes because 12*9/10 is 10. The counters then reset. A built-in song's best count is saved
	 * when this run beats it.
	 */
	void UpdateAndSaveYellowStar() {
		if ((number_red_key_press>10) || ((number_yellow_star_get>0) && (number_red_key_press>0))) {
			if (number_red_key_press_ok >= number_red_key_press*9/10) {
				if (number_yellow_star_get<NUMBER_YELLOW_STAR_GET) {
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
		// Recordings have song_select at or past song_name.length and keep no stars.
		if ((song_select>=0) && (song_select<PianoKeyLayout.song_name.length)) {
			if (song_yellow_star[song_select] < number_yellow_star_get) {
				song_yellow_star[song_select] = number_yellow_star_get;
				String str_stars = "";
				// The whole list is rewritten, one integer per song in song order, the layout
				// InitValue reads back.
				for(int i=0; i<PianoKeyLayout.song_name.length; i++)
					str_stars =	str_stars + String.format("%d ", song_yellow_star[i]);
				SaveValueString("YellowStar", str_stars);
			}
		}
	}
	
    ////////////////////////////////////////////////////////////////////////////////////////////////
	// Drawing
	
	int SongData(int select, int offset) {
		// Reads the int at offset for a song: built-in songs come from the native engine, higher
		// indices from the recording slots after them. In both, int 2i is a note and int 2i+1 a
		// time, and the last int is the total length. Callers choose a recording slot only once it
		// holds data.
		if (select<PianoKeyLayout.song_name.length)
			return getSongData(select, offset);
		else
			return song_recording_all[select-PianoKeyLayout.song_name.length][offset];
	}
	/**
	 * Length in ints, twice the number of entries.
	 */
	int SongLength(int select) {
		if (select<PianoKeyLayout.song_name.length)
			return getSongLength(select);
		else
			return song_recording_all[select-PianoKeyLayout.song_name.length].length;
	}
	
	/**
	 * Draws a texture at its atlas size, scaling position and size from design units to pixels.
	 * Width and height scale separately, so images stretch on screens that are not 16:9.
	 */
	void DrawImage2(GL10 gl, Texture image, float x_t, float y_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, x_t*screenScaleWidth, y_t*screenScaleHeight,
							image.width_source*screenScaleWidth,
							image.height_source*screenScaleHeight, 0);
	}

	/**
	 * As DrawImage2, rotated by angle degrees.
	 */
	void DrawImage2Angle(GL10 gl, Texture image, float x_t, float y_t, float angle) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, x_t*screenScaleWidth, y_t*screenScaleHeight,
				image.width_source*screenScaleWidth, image.height_source*screenScaleHeight, angle);
	}
	
	/**
	 * Draws a texture centred on (x_t, y_t) at percent of its atlas size. Both dimensions use the
	 * width scale, so the shape keeps its aspect on any screen; the earned stars use this to grow
	 * from their centre.
	 */
	void DrawImage2CenterScaleWidthPercentAngle(GL10 gl, Texture image, float x_t, float y_t, float percent, float angle) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, x_t*screenScaleWidth - image.width_source*screenScaleWidth*percent/2,
				y_t*screenScaleHeight - image.height_source*screenScaleWidth*percent/2,
				image.width_source*screenScaleWidth*percent, image.height_source*screenScaleWidth*percent,
				angle);
	}
	
	/**
	 * Centres the texture horizontally on x_t.
	 */
	void DrawImage2CenterX(GL10 gl, Texture image, float x_t, float y_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, (x_t - image.width_source/2)*screenScaleWidth, y_t*screenScaleHeight,
							image.width_source*screenScaleWidth,
							image.height_source*screenScaleHeight, 0);
	}
	
	/**
	 * Draws a texture stretched to the given rectangle in design units.
	 */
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
	
	/**
	 * Centres a width_t by height_t rectangle on (x_t, y_t). The height and the vertical offset
	 * use the width scale, so the fall markers stay square.
	 */
	void DrawImage3CenterScaleWidth(GL10 gl, Texture image, float x_t, float y_t, float width_t, float height_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, (x_t- width_t/2)*this.screenScaleWidth, y_t*this.screenScaleHeight - height_t*this.screenScaleWidth/2,
							width_t*this.screenScaleWidth, height_t*this.screenScaleWidth, 0);
	}
	
	/**
	 * Takes pixel coordinates unchanged; the drum view calls it with its precomputed pixel sizes.
	 */
	void DrawImage4(GL10 gl, Texture image, float x_t, float y_t, float x_2_t, float y_2_t) {
		image.prepare(gl, GL10.GL_CLAMP_TO_EDGE);
		image.draw(gl, x_t, y_t, x_2_t, y_2_t, 0);
	}
	
	
	/**
	 * Draws one line of text into the bitmap with a new Canvas and Paint. y is the text baseline,
	 * and align decides whether x is the left end, the centre or the right end.
	 */
	void DrawStringToBitmap(Bitmap bitmap, String text_draw, Paint.Align align, int text_size, int color, float x, float y) {
		Canvas canvas = new Canvas(bitmap);
		Paint mTextBlackFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextBlackFill.setTypeface(Typeface.create("Arial", Typeface.NORMAL));
		mTextBlackFill.setTextSize(text_size);
		mTextBlackFill.setColor(color);
		mTextBlackFill.setTextAlign(align);
		canvas.drawText(text_draw, x, y, mTextBlackFill);
	}

	/**
	 * Uploads the bitmap into a new GL texture, draws it with its top-left at design point (x, y)
	 * and its pixel size taken as design units, then deletes the texture. The upload repeats on
	 * every call; only the Canvas text drawing is skipped between refreshes.
	 */
	void DrawBitmap(GL10 gl, Bitmap bitmap, float x, float y) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer mTextureBuffer = byteBuffer.asFloatBuffer();
		// Texture corners in strip order, matching the quad vertices, so the bitmap's top-left
		// lands on the quad corner at (-0.5, -0.5), which is the top left under the y-down
		// projection.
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
        // Clamping replaces the repeat wrap set above and is the mode used for drawing.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
		}
		{ // Part3
		// Moves the unit quad to the bitmap's centre and scales it to the bitmap's size in pixels;
		// glPopMatrix restores the modelview matrix for later draws.
		gl.glPushMatrix();
		gl.glTranslatef((x+bitmap.getWidth()/2)*this.screenScaleWidth,
							(y+bitmap.getHeight()/2)*this.screenScaleHeight, 0.0f);
		gl.glRotatef(0, 0.0f, 0.0f, 1.0f);
		gl.glScalef(
				bitmap.getWidth()*this.screenScaleWidth,
				bitmap.getHeight()*this.screenScaleHeight, 0.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glPopMatrix();
		}
		// Deleting right after drawing means no texture outlives the call.
		GLES10.glDeleteTextures(1, textures, 0);
	}

    /**
     * While the search keyboard is open, a press in its band (y 400 to 720) highlights the key
     * under it and is always consumed, so it never reaches the keys below. Keys are 100 units wide
     * from x 140; the third row starts at 190. The codes match those ReleasedKeyboardInput sends
     * to KeyboardInput.
     */
    boolean PressedKeyboardInput(float x, float y){
        if(popup_keyboard_input) {
            if(y>=400 && y<720) {
                if(y<458) {
                    if(x>=140 && x<240) {keyboard_input_key_select = 0; requestRender();}
                    else if(x>=240 && x<340) {keyboard_input_key_select = 1; requestRender();}
                    else if(x>=340 && x<440) {keyboard_input_key_select = 2; requestRender();}
                    else if(x>=440 && x<540) {keyboard_input_key_select = 3; requestRender();}
                    else if(x>=540 && x<640) {keyboard_input_key_select = 4; requestRender();}
                    else if(x>=640 && x<740) {keyboard_input_key_select = 5; requestRender();}
                    else if(x>=740 && x<840) {keyboard_input_key_select = 6; requestRender();}
                    else if(x>=840 && x<940) {keyboard_input_key_select = 7; requestRender();}
                    else if(x>=940 && x<1040) {keyboard_input_key_select = 8; requestRender();}
                    else if(x>=1040 && x<1140) {keyboard_input_key_select = 9; requestRender();}
                }
                else if(y<522) {
                    if(x>=140 && x<240) {keyboard_input_key_select = 10; requestRender();}
                    else if(x>=240 && x<340) {keyboard_input_key_select = 11; requestRender();}
                    else if(x>=340 && x<440) {keyboard_input_key_select = 12; requestRender();}
                    else if(x>=440 && x<540) {keyboard_input_key_select = 13; requestRender();}
                    else if(x>=540 && x<640) {keyboard_input_key_select = 14; requestRender();}
                    else if(x>=640 && x<740) {keyboard_input_key_select = 15; requestRender();}
                    else if(x>=740 && x<840) {keyboard_input_key_select = 16; requestRender();}
                    else if(x>=840 && x<940) {keyboard_input_key_select = 17; requestRender();}
                    else if(x>=940 && x<1040) {keyboard_input_key_select = 18; requestRender();}
                    else if(x>=1040 && x<1140) {keyboard_input_key_select = 19; requestRender();}
                }
                else if(y<586) {
                    if(x>=190 && x<290) {keyboard_input_key_select = 20; requestRender();}
                    else if(x>=290 && x<390) {keyboard_input_key_select = 21; requestRender();}
                    else if(x>=390 && x<490) {keyboard_input_key_select = 22; requestRender();}
                    else if(x>=490 && x<590) {keyboard_input_key_select = 23; requestRender();}
                    else if(x>=590 && x<690) {keyboard_input_key_select = 24; requestRender();}
                    else if(x>=690 && x<790) {keyboard_input_key_select = 25; requestRender();}
                    else if(x>=790 && x<890) {keyboard_input_key_select = 26; requestRender();}
                    else if(x>=890 && x<990) {keyboard_input_key_select = 27; requestRender();}
                    else if(x>=990 && x<1090) {keyboard_input_key_select = 28; requestRender();}
                }
                else if(y<650) {
                    // This row has shift (39) on a 150-wide key at the left and backspace (40) on
                    // one at the right.
                    if(x>=140 && x<290) {keyboard_input_key_select = 39; requestRender();}
                    else if(x>=290 && x<390) {keyboard_input_key_select = 29; requestRender();}
                    else if(x>=390 && x<490) {keyboard_input_key_select = 30; requestRender();}
                    else if(x>=490 && x<590) {keyboard_input_key_select = 31; requestRender();}
                    else if(x>=590 && x<690) {keyboard_input_key_select = 32; requestRender();}
                    else if(x>=690 && x<790) {keyboard_input_key_select = 33; requestRender();}
                    else if(x>=790 && x<890) {keyboard_input_key_select = 34; requestRender();}
                    else if(x>=890 && x<990) {keyboard_input_key_select = 35; requestRender();}
                    else if(x>=990 && x<1140) {keyboard_input_key_select = 40; requestRender();}
                }
                else {
                    // Bottom row: comma 37, a 500-wide space 36, period 38 and OK 41.
                    if(x>=290 && x<390) {keyboard_input_key_select = 37; requestRender();}
                    else if(x>=390 && x<890) {keyboard_input_key_select = 36; requestRender();}
                    else if(x>=890 && x<990) {keyboard_input_key_select = 38; requestRender();}
                    else if(x>=990 && x<1140) {keyboard_input_key_select = 41; requestRender();}
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Turns a released tap into a key code through the same grid as PressedKeyboardInput. A
     * release inside the band but between keys only redraws, and is consumed.
     */
    boolean ReleasedKeyboardInput(float x, float y){
        if(popup_keyboard_input) {
            if(y>=400 && y<720) {
                if(y<458) {
                    if(x>=140 && x<240) {KeyboardInput(0); return true;}
                    else if(x>=240 && x<340) {KeyboardInput(1); return true;}
                    else if(x>=340 && x<440) {KeyboardInput(2); return true;}
                    else if(x>=440 && x<540) {KeyboardInput(3); return true;}
                    else if(x>=540 && x<640) {KeyboardInput(4); return true;}
                    else if(x>=640 && x<740) {KeyboardInput(5); return true;}
                    else if(x>=740 && x<840) {KeyboardInput(6); return true;}
                    else if(x>=840 && x<940) {KeyboardInput(7); return true;}
                    else if(x>=940 && x<1040) {KeyboardInput(8); return true;}
                    else if(x>=1040 && x<1140) {KeyboardInput(9); return true;}
                }
                else if(y<522) {
                    if(x>=140 && x<240) {KeyboardInput(10); return true;}
                    else if(x>=240 && x<340) {KeyboardInput(11); return true;}
                    else if(x>=340 && x<440) {KeyboardInput(12); return true;}
                    else if(x>=440 && x<540) {KeyboardInput(13); return true;}
                    else if(x>=540 && x<640) {KeyboardInput(14); return true;}
                    else if(x>=640 && x<740) {KeyboardInput(15); return true;}
                    else if(x>=740 && x<840) {KeyboardInput(16); return true;}
                    else if(x>=840 && x<940) {KeyboardInput(17); return true;}
                    else if(x>=940 && x<1040) {KeyboardInput(18); return true;}
                    else if(x>=1040 && x<1140) {KeyboardInput(19); return true;}
                }
                else if(y<586) {
                    if(x>=190 && x<290) {KeyboardInput(20); return true;}
                    else if(x>=290 && x<390) {KeyboardInput(21); return true;}
                    else if(x>=390 && x<490) {KeyboardInput(22); return true;}
                    else if(x>=490 && x<590) {KeyboardInput(23); return true;}
                    else if(x>=590 && x<690) {KeyboardInput(24); return true;}
                    else if(x>=690 && x<790) {KeyboardInput(25); return true;}
                    else if(x>=790 && x<890) {KeyboardInput(26); return true;}
                    else if(x>=890 && x<990) {KeyboardInput(27); return true;}
                    else if(x>=990 && x<1090) {KeyboardInput(28); return true;}
                }
                else if(y<650) {
                    if(x>=140 && x<290) {KeyboardInput(39); return true;}
                    else if(x>=290 && x<390) {KeyboardInput(29); return true;}
                    else if(x>=390 && x<490) {KeyboardInput(30); return true;}
                    else if(x>=490 && x<590) {KeyboardInput(31); return true;}
                    else if(x>=590 && x<690) {KeyboardInput(32); return true;}
                    else if(x>=690 && x<790) {KeyboardInput(33); return true;}
                    else if(x>=790 && x<890) {KeyboardInput(34); return true;}
                    else if(x>=890 && x<990) {KeyboardInput(35); return true;}
                    else if(x>=990 && x<1140) {KeyboardInput(40); return true;}
                }
                else {
                    if(x>=290 && x<390) {KeyboardInput(37); return true;}
                    else if(x>=390 && x<890) { if(keyboard_input_text.length()>0) KeyboardInput(36); return true; }
                    else if(x>=890 && x<990) {KeyboardInput(38); return true;}
                    else if(x>=990 && x<1140) {KeyboardInput(41); return true;}
                }
                requestRender();
                return true;
            }
            popup_keyboard_input = false;

            // Taps outside the popup close it; those over the main area are not consumed
            if(y<136 || x<64 || x>=1216) return true;
        }
        return false;
    }

    /**
     * Hides the activity's ad view when the controls are hidden, or in the mirror layout with a
     * melodic instrument, and shows it otherwise; does nothing while the view is null.
     */
    void UpdateAdViewShowHide() {
        if(MainActivity.adView!=null) {
            if (show_control) {
                if (op_keyboard == OP_KEYBOARD_MIRROR && op_instrument != OP_INSTRUMENT_DRUM)
                    MainActivity.adView.setVisibility(View.GONE);
                else MainActivity.adView.setVisibility(View.VISIBLE);
            } else MainActivity.adView.setVisibility(View.GONE);
        }
    }

    // Handles a tap released while a popup is open; returns false when no popup is shown.
    boolean ReleasedPopUp(float x, float y) {
        // Each dialog hit-tests in design units. The settings option rows are 64 units tall from y
        // 151, and any tap inside a dialog's frame is consumed even when it hits nothing.
        int i, j;
        switch (popup) {
        case 1:
            //instrument buttons
            if (y >= 151.0f && y < 215.0f) {
                if (x >= 276.0f && x < 381.0f) {
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 360.0f;
                    }
                    instrument_60 = OP_INSTRUMENT_A_PIANO;
                    op_instrument = OP_INSTRUMENT_A_PIANO;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 381.0f && x < 481.0f) {
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 360.0f;
                    }
                    instrument_60 = OP_INSTRUMENT_E_PIANO;
                    op_instrument = OP_INSTRUMENT_E_PIANO;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 481.0f && x < 586.0f) {
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 360.0f;
                    }
                    instrument_60 = OP_INSTRUMENT_A_GUITAR;
                    op_instrument = OP_INSTRUMENT_A_GUITAR;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 586.0f && x < 690.0f) {
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 360.0f;
                    }
                    instrument_60 = OP_INSTRUMENT_E_GUITAR;
                    op_instrument = OP_INSTRUMENT_E_GUITAR;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 690.0f && x < 779.0f) {
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 360.0f;
                    }
                    instrument_60 = OP_INSTRUMENT_ORGAN;
                    op_instrument = OP_INSTRUMENT_ORGAN;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 779.0f && x < 894.0f) {
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 360.0f;
                    }
                    instrument_60 = OP_INSTRUMENT_TRUMPET;
                    op_instrument = OP_INSTRUMENT_TRUMPET;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 894.0f && x < 969.0f) {
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 360.0f;
                    }
                    instrument_60 = OP_INSTRUMENT_VIOLIN;
                    op_instrument = OP_INSTRUMENT_VIOLIN;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 969.0f && x < 1112.0f) {
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 360.0f;
                    }
                    instrument_60 = OP_INSTRUMENT_XYLOPHONE;
                    op_instrument = OP_INSTRUMENT_XYLOPHONE;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                // The drum leaves instrument_60 alone, so the last melodic instrument is kept.
                if (x >= 1112.0f && x < 1200.0f) {
                    //drum
                    if (op_keyboard == OP_KEYBOARD_MIRROR) {
                        y_top = 0.0f;
                    }
                    op_instrument = OP_INSTRUMENT_DRUM;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
            }
            //keyboard layout buttons
            if (y >= 215.0f && y < 279.0f) {
                if (x >= 785.0f && x < 866.0f) {
                    y_top = 0.0f;
                    op_keyboard = OP_KEYBOARD_ONE;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 866.0f && x < 935.0f) {
                    y_top = 0.0f;
                    op_keyboard = OP_KEYBOARD_FALL;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 935.0f && x < 1020.0f) {
                    y_top = 0.0f;
                    op_keyboard = OP_KEYBOARD_NOTE;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                if (x >= 1020.0f && x < 1097.0f) {
                    y_top = 0.0f;
                    op_keyboard = OP_KEYBOARD_TWO;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
                // In the mirror layout the control bar sits in the middle, except in the drum
                // view.
                if (x >= 1097.0f && x < 1200.0f) {
                    if (op_instrument != OP_INSTRUMENT_DRUM) {
                        y_top = 360.0f;
                    }
                    op_keyboard = OP_KEYBOARD_MIRROR;
                    UpdateAdViewShowHide();
                    requestRender();
                    return true;
                }
            }
            //number of keys and labels
            if (y >= 279.0f && y < 343.0f) {
                if (x >= 394.0f && x < 516.0f) {
                    // Removing a key in the two-keyboard layouts shifts keyboard1_pos right by
                    // one. Adding a key shifts it left there when possible, then both positions
                    // are pulled back so that position plus keys stays at most 35; one step is
                    // enough because the count changes by one. Example: 14 keys at position 21,
                    // add one, and the position becomes 20.
                    if (op_number_of_keys > 10) {
                        op_number_of_keys--;
                        if (op_keyboard == OP_KEYBOARD_TWO || op_keyboard == OP_KEYBOARD_MIRROR) {
                            keyboard1_pos++;
                        }
                    }
                    requestRender();
                    return true;
                }
                if (x >= 516.0f && x < 638.0f) {
                    if (op_number_of_keys < 35) {
                        op_number_of_keys++;
                        if (op_keyboard == OP_KEYBOARD_TWO || op_keyboard == OP_KEYBOARD_MIRROR) {
                            if (keyboard1_pos > 0) {
                                keyboard1_pos--;
                            }
                        }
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
                    op_label = OP_LABEL_NONE;
                    requestRender();
                    return true;
                }
                if (x >= 980.0f && x < 1064.0f) {
                    op_label = OP_LABEL_CDE;
                    requestRender();
                    return true;
                }
                if (x >= 1064.0f && x < 1200.0f) {
                    op_label = OP_LABEL_DOREMI;
                    requestRender();
                    return true;
                }
            }
            //chords on/off
            if (y >= 343.0f && y < 407.0f) {
                if (x >= 501.0f && x < 564.0f) {
                    op_chords = OP_CHORDS_OFF;
                    requestRender();
                    return true;
                }
                if (x >= 564.0f && x < 626.0f) {
                    op_chords = OP_CHORDS_ON;
                    requestRender();
                    return true;
                }
            }
            //cycle the chord type of one key
            if (y >= 343.0f && y < 407.0f && x >= 627.0f && x < 1187.0f) {
                // Columns are 80 units wide from x 627, one per key position, and the variant
                // cycles through those the position has. Example: a tap at x 867 is column 3,
                // whose variant goes 0, 1, 0.
                i = ((int) x - 627) / 80;
                if (i >= 0 && i < 7) {
                    chord_keys[i] = (chord_keys[i] + 1) % chord_image_op[i].length;
                }
                requestRender();
                return true;
            }
            //metronome and vibration
            if (y >= 407.0f && y < 471.0f) {
                if (x >= 501.0f && x < 564.0f) {
                    op_metronome = OP_METRONOME_OFF;
                    requestRender();
                    return true;
                }
                if (x >= 564.0f && x < 626.0f) {
                    // Turning the metronome on stops any song run, saving its stars, and sounds
                    // the first click at once; the timer counts the next one from 0.
                    metronome_left = true;
                    timer_play_metronome = 0;
                    op_metronome = OP_METRONOME_ON;
                    PlayNote(PianoKeyLayout.METRONOME);
                    song_hand = false;
                    song_is_playing = false;
                    UpdateAndSaveYellowStar();
                    ResetSongKeyStatus();
                    requestRender();
                    return true;
                }
                if (x >= 1075.0f && x < 1138.0f) {
                    op_keep_vibrating = OP_KEEP_VIBRATING_OFF;
                    requestRender();
                    return true;
                }
                if (x >= 1138.0f && x < 1200.0f) {
                    op_keep_vibrating = OP_KEEP_VIBRATING_ON;
                    requestRender();
                    return true;
                }
            }
            //speed and transpose
            if (y >= 471.0f && y < 535.0f) {
                if (x >= 394.0f && x < 516.0f) {
                    // op_speed stays between 1 and 9, the valid range for SPEED[op_speed-1].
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
                    // getPackageInfo throws when the store app is missing, and the catch then
                    // opens the web page instead.
                    try {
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
                // Same pattern for a page in a social app, falling back to its web address.
                if (x >= 775.0f && x < 1045.0f) {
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
            if (y >= 75.0f && y < 645.0f && x >= 64.0f && x < 1216.0f) {//backgound of dialog
                requestRender();
                return true;
            }
            //tap outside the dialog closes it
            popup = 0;
            requestRender();
            return true;
        case 2:
            // The search field toggles the keyboard and switches to the alphabetical tab, where
            // search results are listed.
            if (y >= 75.0f && y < 140.0f) {
                if (x >= 870.0f && x < 1216.0f) {
                    //toggle the search keyboard
                    popup_keyboard_input = !popup_keyboard_input;
                    if (song_list_tab != SONG_LIST_TAB_ABC) {
                        song_list_tab = SONG_LIST_TAB_ABC;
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
                    // Going back from the first page wraps to the last, (count-1)/10; for 23 songs
                    // that is page 2. With no search results, (0-1)/10 truncates to 0.
                    case SONG_LIST_TAB_ALL:
                        if (song_page_all > 0) {
                            song_page_all--;
                        } else {
                            // The All tab pages over the non-drum count only.
                            song_page_all = (song_name_abc.length - 1) / 10;
                        }
                        break;
                    case SONG_LIST_TAB_ABC:
                        if (song_page_abc > 0) {
                            song_page_abc--;
                        } else {
                            song_page_abc = (song_name_search_length - 1) / 10;
                        }
                        break;
                    case SONG_LIST_TAB_KIDS:
                        if (song_page_kids > 0) {
                            song_page_kids--;
                        } else {
                            song_page_kids = (PianoKeyLayout.song_name_kids.length - 1) / 10;
                        }
                        break;
                    case SONG_LIST_TAB_DRUM:
                        if (song_page_drum > 0) {
                            song_page_drum--;
                        } else {
                            song_page_drum = (PianoKeyLayout.song_name_drum.length - 1) / 10;
                        }
                        break;
                    case SONG_LIST_TAB_RECORDING:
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
                    // Going forward from the last page wraps to page 0.
                    case SONG_LIST_TAB_ALL:
                        if (song_page_all < (song_name_abc.length - 1) / 10) {
                            song_page_all++;
                        } else {
                            song_page_all = 0;
                        }
                        break;
                    case SONG_LIST_TAB_ABC:
                        if (song_page_abc < (song_name_search_length - 1) / 10) {
                            song_page_abc++;
                        } else {
                            song_page_abc = 0;
                        }
                        break;
                    case SONG_LIST_TAB_KIDS:
                        if (song_page_kids < (PianoKeyLayout.song_name_kids.length - 1) / 10) {
                            song_page_kids++;
                        } else {
                            song_page_kids = 0;
                        }
                        break;
                    case SONG_LIST_TAB_DRUM:
                        if (song_page_drum < (PianoKeyLayout.song_name_drum.length - 1) / 10) {
                            song_page_drum++;
                        } else {
                            song_page_drum = 0;
                        }
                        break;
                    case SONG_LIST_TAB_RECORDING:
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
            // Rows are 48 units tall from y 149. The All tab uses the row number directly as a
            // song index; the other built-in tabs map the row's name back through GetSongIndex;
            // the recording tab yields a slot number. A row past the end of the list is consumed
            // without effect.
            if (y >= 149.0f && y < 629.0f && x >= 180.0f && x < 1100.0f) {
                switch (song_list_tab) {
                case SONG_LIST_TAB_ALL:
                    i = song_page_all * 10 + ((int) y - 149) / 48;
                    break;
                case SONG_LIST_TAB_ABC:
                    i = song_page_abc * 10 + ((int) y - 149) / 48;
                    if (i < 0 || i >= song_name_search_length) {
                        return true;
                    }
                    i = GetSongIndex(song_name_search[i]);
                    break;
                case SONG_LIST_TAB_KIDS:
                    j = song_page_kids * 10 + ((int) y - 149) / 48;
                    if (j < 0 || j >= PianoKeyLayout.song_name_kids.length) {
                        return true;
                    }
                    i = GetSongIndex(PianoKeyLayout.song_name_kids[j]);
                    break;
                case SONG_LIST_TAB_DRUM:
                    j = song_page_drum * 10 + ((int) y - 149) / 48;
                    if (j < 0 || j >= PianoKeyLayout.song_name_drum.length) {
                        return true;
                    }
                    i = GetSongIndex(PianoKeyLayout.song_name_drum[j]);
                    break;
                case SONG_LIST_TAB_RECORDING:
                    i = song_page_recording * 10 + ((int) y - 149) / 48;
                    if (i < 0 || i >= PianoKeyLayout.song_name_recording.length) {
                        return true;
                    }
                    break;
                default:
                    i = -1;
                    break;
                }
                if (song_list_tab != SONG_LIST_TAB_RECORDING) {

                    if (i >= 0 && i < PianoKeyLayout.song_name.length) {
                        // The left part of a row starts the song in auto mode; the right part, x
                        // 960 and up where the stars are drawn, starts it in hand mode.
                        if (x < 960.0f) {
                            //select song, played automatically
                            song_hand = false;
                            song_select = i;
                            refresh_bitmap_song_name_top = true;
                            song_time = 0;
                            song_is_playing = true;
                            op_metronome = OP_METRONOME_OFF;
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
                        op_metronome = OP_METRONOME_OFF;
                        chords_note_press = -1;
                        if (song_select < PianoKeyLayout.song_name.length) {
                            // Drum songs sit at the end of song_name, so an index past the
                            // non-drum count switches to the drum view. Other songs switch to the
                            // fall layout with chords off and the last melodic instrument.
                            if (song_select < PianoKeyLayout.song_name.length - PianoKeyLayout.song_name_drum.length) {
                                y_top = 0;
                                op_keyboard = OP_KEYBOARD_FALL;
                                op_instrument = instrument_60;
                                UpdateAdViewShowHide();
                                op_chords = OP_CHORDS_OFF;
                            } else {
                                y_top = 0;
                                op_instrument = OP_INSTRUMENT_DRUM;
                                UpdateAdViewShowHide();
                            }
                        }
                        popup = 0;
                        requestRender();
                        return true;
                    }

                } else {
                    if (i >= 0 && i < PianoKeyLayout.song_name_recording.length) {
                        // Tapping a recording's name plays it only when the slot holds data, and a
                        // tap on an empty slot does nothing. The record button on the right opens
                        // the prompt for that slot.
                        if (x < 960.0f) {
                            if (song_recording_all[i] != null) {
                                if (song_recording_all[i].length != 0) {
                                    //play the recording
                                    song_hand = false;
                                    song_select = PianoKeyLayout.song_name.length + i;
                                    refresh_bitmap_song_name_top = true;
                                    song_time = 0;
                                    song_is_playing = true;
                                    op_metronome = OP_METRONOME_OFF;
                                    chords_note_press = -1;
                                    popup = 0;
                                    requestRender();
                                }
                            }
                            return true;
                        }

                        //open the recording popup
                        recording_song_select = i;
                        // The prompt text names the slot, so its bitmap must be redrawn.
                        refresh_bitmap_popup_recording = true;

                        is_recording = false;
                        popup = 3;
                        requestRender();
                        return true;
                    }
                }
            }
            // Tab bar under the dialog. The recording tab sits at x 104 to 404, apart from the
            // other four.
            if (y >= 645.0f && y < 720.0f) {
                if (x >= 576.0f && x < 726.0f) {
                    if (song_list_tab != SONG_LIST_TAB_ALL) {
                        song_list_tab = SONG_LIST_TAB_ALL;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 726.0f && x < 876.0f) {
                    if (song_list_tab != SONG_LIST_TAB_ABC) {
                        song_list_tab = SONG_LIST_TAB_ABC;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 876.0f && x < 1026.0f) {
                    if (song_list_tab != SONG_LIST_TAB_KIDS) {
                        song_list_tab = SONG_LIST_TAB_KIDS;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 1026.0f && x < 1176.0f) {
                    if (song_list_tab != SONG_LIST_TAB_DRUM) {
                        song_list_tab = SONG_LIST_TAB_DRUM;
                        refresh_bitmap_song_list = true;
                        requestRender();
                    }
                    return true;
                }
                if (x >= 104.0f && x < 404.0f) {

                    if (song_list_tab != SONG_LIST_TAB_RECORDING) {
                        song_list_tab = SONG_LIST_TAB_RECORDING;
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
                if (x >= 650.0f && x < 920.0f) {
                    popup = 0;
                    requestRender();
                    return true;
                }
            }
            if (y >= 256.0f && y < 464.0f) {
                if (x >= 240.0f && x < 1040.0f) {
                    requestRender();
                    return true;
                }
            }
            popup = 0;
            requestRender();
            return true;
        default:
            return false;
        }
    }

  /**
   * Consumes any press that started in the top bar. While a song plays, dragging from the progress
   * area seeks: x from 572 maps linearly over 548 units onto the total time, then clamps. Example:
   * with a total of 60000, x 846 gives 274*60000/548 = 30000. In hand mode the red marks are
   * cleared, so the next group is worked out from the new position.
   */
  boolean PressedMovedTop(float top_y, float x, int index) {
    if(touch[index].y_press >= top_y && touch[index].y_press < top_y+75) {
      if(song_is_playing) {
        // The hit test uses the press point while the seek uses the current x, so a drag that
        // started on the bar keeps seeking after leaving it.
        if(touch[index].x_press >= 572 && touch[index].x_press < 1055) {
          int total_time = SongData(song_select, SongLength(song_select)-1);
          if(total_time != 0) {
            int current_time = (int)(x-572)*total_time/548;
            if(current_time < 0) {
              current_time = 0;
            }
            if(current_time > total_time) {
              current_time = total_time;
            }
            song_time = current_time;
            UpdateSongTimeIndex();
            if(song_hand) {
              red_key_show = false;
              song_time_stop = false;
              ResetSongKeyStatus();
            }
          }
        }
      }
      return true;
    }
    return false;
  }

  /**
   * Finds the first entry whose time is at or after song_time, then moves to the last entry
   * sharing that time, so the next trigger plays the group after it. Example: with times 1500,
   * 2300, 2300, 2300, 3324 and song_time 2000, the index becomes 3 and entry 4 plays at 2300. If
   * song_time is past every time, the index stays unchanged.
   */
  void UpdateSongTimeIndex() {
    for(int i = 0; i < SongLength(song_select)/2; i++) {
      if(SongData(song_select, i*2+1) >= song_time) {
        int t = SongData(song_select, i*2+1);
        // move to the last entry sharing the same time
        for(; i < SongLength(song_select)/2-1; i++) {
          if(t != SongData(song_select, (i+1)*2+1)) {
            break;
          }
        }
        song_time_index = i;
        break;
      }
    }
  }

  /**
   * The same search over the melody triples, leaving melody_time_index on the last triple whose
   * time equals the first one not before melody_time.
   */
  void UpdateMelodyTimeIndex() {
    for(int i = 0; i < melody[melody_select].length/3; i++) {
      if(melody[melody_select][i*3+2] >= melody_time) {
        int t = melody[melody_select][i*3+2];
        // move to the last entry sharing the same time
        for(; i < melody[melody_select].length/3-1; i++) {
          if(t != melody[melody_select][(i+1)*3+2]) {
            break;
          }
        }
        melody_time_index = i;
        break;
      }
    }
  }

  /**
   * Handles taps on the top bar. x 487 opens settings; 562 to 1055 cycles the instrument when no
   * song plays (while one plays, that area is the seek bar); 1055 opens the song list; 1130
   * toggles hand mode; 1205 starts or stops the song.
   */
  boolean ReleasedTop(float top_y, float x, float y) {
    if(y >= top_y && y < top_y+75) {
      if(x >= 487 && x < 562) {
        popup = 1;
        requestRender();
        return true;
      }
      if(!song_is_playing) {
        if(x >= 562 && x < 1055) {
          // Cycles through all nine codes. Melodic ones are also remembered in instrument_60, and
          // y_top jumps to the layout's target.
          op_instrument = (op_instrument+1)%9;
          if(op_instrument != OP_INSTRUMENT_DRUM) {
            instrument_60 = op_instrument;
            if(op_keyboard != OP_KEYBOARD_MIRROR) {
              y_top = 0;
            } else {
              y_top = 360;
            }
          } else {
            y_top = 0;
          }
          UpdateAdViewShowHide();
          requestRender();
          return true;
        }
      }
      if(x >= 1055 && x < 1130) {
        popup = 2;
        requestRender();
        return true;
      }
      if(x >= 1130 && x < 1205) {
        // Turning hand mode on starts the song if it is stopped and switches to a suitable view.
        // Turning it off resumes auto play from the current time by recomputing the index.
        song_hand = !song_hand;
        song_time_stop = false;
        red_key_show = false;
        ResetSongKeyStatus();
        if(song_hand) {
          if(!song_is_playing) {
            refresh_bitmap_song_name_top = true;
            song_time = 0;
            song_is_playing = true;
          }
          op_metronome = OP_METRONOME_OFF;
          chords_note_press = -1;
          if(song_select < PianoKeyLayout.song_name.length) {
            if(song_select < (PianoKeyLayout.song_name.length-PianoKeyLayout.song_name_drum.length)) {
              y_top = 0;
              op_keyboard = OP_KEYBOARD_FALL;
              op_instrument = instrument_60;
              UpdateAdViewShowHide();
              op_chords = OP_CHORDS_OFF;
            } else {
              y_top = 0;
              op_instrument = OP_INSTRUMENT_DRUM;
              UpdateAdViewShowHide();
            }
          }
        } else {
          UpdateSongTimeIndex();
        }
        requestRender();
        return true;
      }
      if(x >= 1205 && x < 1280) {
        // Stopping saves the stars and resets the time. Starting plays the selected song from 0,
        // which makes the timer reset the run's counters.
        song_hand = false;
        if(song_is_playing) {
          UpdateAndSaveYellowStar();
          ResetSongKeyStatus();
          song_time = 0;
          song_is_playing = false;
        } else {
          refresh_bitmap_song_name_top = true;
          song_time = 0;
          song_is_playing = true;
        }
        op_metronome = OP_METRONOME_OFF;
        chords_note_press = -1;
        requestRender();
        return true;
      }
    }
    return false;
  }

  /**
   * The metronome button: 75 units wide at the left edge, 85 tall from metronome_y.
   */
  boolean PressedMovedMetronome(float metronome_y, int index) {
    return touch[index].y_press >= metronome_y && touch[index].y_press < metronome_y+85 &&
            touch[index].x_press >= 0 && touch[index].x_press < 75;
  }

  /**
   * Toggles the metronome; turning it on stops a song run, as the settings popup does.
   */
  boolean ReleasedMetronome(float metronome_y, float x, float y) {
    if(y >= metronome_y && y < metronome_y+85 && x >= 0 && x < 75) {
      if(op_metronome == OP_METRONOME_ON) {
        op_metronome = OP_METRONOME_OFF;
      } else {
        metronome_left = true;
        timer_play_metronome = 0;
        op_metronome = OP_METRONOME_ON;
        PlayNote(PianoKeyLayout.METRONOME);
        song_hand = false;
        song_is_playing = false;
        UpdateAndSaveYellowStar();
        ResetSongKeyStatus();
      }
      requestRender();
      return true;
    }
    return false;
  }

  /**
   * Consumes presses that start on the melody button row.
   */
  boolean PressedMovedChordsMelodyButton(float chords_melody_y, int index) {
    return touch[index].y_press >= chords_melody_y && touch[index].y_press < chords_melody_y+85 &&
            touch[index].x_press >= 51 && touch[index].x_press < 1026;
  }

  /**
   * Thirteen 75-unit buttons from x 51: button 0 turns the melody off and button n selects melody
   * row n-1. Example: x 201 is button 2, row 1. The local melody_select shadows the field until it
   * is stored.
   */
  boolean ReleasedChordsMelodyButton(float chords_melody_y, float x, float y) {
    if(y >= chords_melody_y && y < chords_melody_y+85 && x >= 51 && x < 1026) {
      int melody_select = ((int)x-51)/75;
      if(melody_select < 0) {
        melody_select = 0;
      }
      if(melody_select > 12) {
        melody_select = 12;
      }
      // Turning the melody off also stops the chord; choosing a row aligns melody_time_index with
      // the running melody_time.
      this.melody_select = melody_select-1;
      if(this.melody_select != -1) {
        UpdateMelodyTimeIndex();
      } else {
        chords_note_press = -1;
      }
      requestRender();
      return true;
    }
    return false;
  }

  boolean PressedMovedShowHideControl(float show_hide_control_y, int index) {
    return touch[index].y_press >= show_hide_control_y && touch[index].y_press < show_hide_control_y+85 &&
            touch[index].x_press >= 1205 && touch[index].x_press < 1280;
  }

  /**
   * Hiding the controls hides the ad at once. Showing them again leaves the ad to the timer, which
   * calls UpdateAdViewShowHide when the bar reaches its position.
   */
  boolean ReleasedShowHideControl(float show_hide_control_y, float x, float y) {
    if(y >= show_hide_control_y && y < show_hide_control_y+85 && x >= 1205 && x < 1280) {
      show_control = !show_control;
      if(!show_control) {
        MainActivity.adView.setVisibility(View.GONE);
      }
      requestRender();
      return true;
    }
    return false;
  }

  /**
   * Moves right by k keys, stopping at 35-op_number_of_keys. Example with 14 keys: position 10
   * plus 7 gives 17, and position 18 plus 7 gives 21.
   */
  int ScrollRight(int keyboard_pos, int k) {
    return (keyboard_pos+op_number_of_keys) < (35-k) ? keyboard_pos+k : 35-op_number_of_keys;
  }

  /**
   * The scroll strip maps 35 keys at 20 units each onto x 290 to 990; this centres the visible
   * window on x and clamps it. Example with 14 keys: x 590 gives 15 - 7 = 8.
   */
  int ScrollXToPos(float x) {
    int key_pos = (int)((x-290)/20-op_number_of_keys/2);
    if(key_pos < 0) {
      key_pos = 0;
    }
    if(key_pos > 35-op_number_of_keys) {
      key_pos = 35-op_number_of_keys;
    }
    return key_pos;
  }

  /**
   * A press that starts in the scroll band is consumed. Inside the strip the window follows the
   * finger, while the arrow areas at each end act only on release.
   */
  boolean PressedMovedScroll(boolean is_keyboard_1, float scroll_y, float x, int index) {
    if(touch[index].y_press >= scroll_y && touch[index].y_press < scroll_y+75) {
      if(touch[index].x_press >= 112 && touch[index].x_press < 1168) {
        if(touch[index].x_press >= 290 && touch[index].x_press < 990) {
          int key_pos = ScrollXToPos(x);
          if(is_keyboard_1) {
            if(keyboard1_pos != key_pos) {
              keyboard1_pos = key_pos;
              requestRender();
            }
          } else {
            if(keyboard2_pos != key_pos) {
              keyboard2_pos = key_pos;
              requestRender();
            }
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * The same for the mirror layout's upper keyboard, with x mirrored because that keyboard is
   * drawn rotated.
   */
  boolean PressedMovedScrollReverse(float scroll_y, float x, int index) {
    if(touch[index].y_press >= scroll_y && touch[index].y_press < scroll_y+75) {
      if(touch[index].x_press >= 112 && touch[index].x_press < 1168) {
        if(touch[index].x_press >= 290 && touch[index].x_press < 990) {
          int key_pos = ScrollXToPos(1280-x);
          if(keyboard2_pos != key_pos) {
            keyboard2_pos = key_pos;
            requestRender();
          }
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Arrow buttons are 89 units wide: the outer ones move 7 keys, the inner ones 1.
   */
  boolean ReleasedScrollButton(boolean is_keyboard_1, float scroll_y, float x, float y) {
    if(y >= scroll_y && y < scroll_y+75) {
      if(x >= 112 && x < 201) {
        if(is_keyboard_1) {
          keyboard1_pos = ScrollLeft(keyboard1_pos, 7);
        } else {
          keyboard2_pos = ScrollLeft(keyboard2_pos, 7);
        }
        requestRender();
        return true;
      }
      if(x >= 201 && x < 290) {
        if(is_keyboard_1) {
          keyboard1_pos = ScrollLeft(keyboard1_pos, 1);
        } else {
          keyboard2_pos = ScrollLeft(keyboard2_pos, 1);
        }
        requestRender();
        return true;
      }
      if(x >= 990 && x < 1079) {
        if(is_keyboard_1) {
          keyboard1_pos = ScrollRight(keyboard1_pos, 1);
        } else {
          keyboard2_pos = ScrollRight(keyboard2_pos, 1);
        }
        requestRender();
        return true;
      }
      if(x >= 1079 && x < 1168) {
        if(is_keyboard_1) {
          keyboard1_pos = ScrollRight(keyboard1_pos, 7);
        } else {
          keyboard2_pos = ScrollRight(keyboard2_pos, 7);
        }
        requestRender();
        return true;
      }
    }
    return false;
  }

  /**
   * Directions are swapped relative to ReleasedScrollButton because this keyboard is drawn rotated
   * by 180 degrees.
   */
  boolean ReleasedScrollButtonReverse(float scroll_y, float x, float y) {
    if(y >= scroll_y && y < scroll_y+75) {
      if(x >= 112 && x < 201) {
        keyboard2_pos = ScrollRight(keyboard2_pos, 7);
        requestRender();
        return true;
      }
      if(x >= 201 && x < 290) {
        keyboard2_pos = ScrollRight(keyboard2_pos, 1);
        requestRender();
        return true;
      }
      if(x >= 990 && x < 1079) {
        keyboard2_pos = ScrollLeft(keyboard2_pos, 1);
        requestRender();
        return true;
      }
      if(x >= 1079 && x < 1168) {
        keyboard2_pos = ScrollLeft(keyboard2_pos, 7);
        requestRender();
        return true;
      }
    }
    return false;
  }

  /**
   * Acts only in the fall layout with no song running. A new marker starts at the keyboard's top
   * edge, y 360, and rises.
   */
  void QueueFallNotePlayIn(int note) {
    if(!song_is_playing && op_keyboard == OP_KEYBOARD_FALL) {
      queue_fall_note_play[queue_fall_note_play_in].note = note;
      queue_fall_note_play[queue_fall_note_play_in].y = 360;
      queue_fall_note_play_in = (queue_fall_note_play_in+1)%NUMBER_FALL_NOTE_PLAY;
      // ring buffer full: drop the oldest entry
      if(queue_fall_note_play_in == queue_fall_note_play_out) {
        queue_fall_note_play_out = (queue_fall_note_play_out+1)%NUMBER_FALL_NOTE_PLAY;
      }
    }
  }

  /**
   * Adds a staff marker in the staff layout while no song runs. If the previous marker is still at
   * x 1120 or more, the new note takes its x and stem direction and joins the same chord; a marker
   * starting at 1130 and moving 0.2 units per ms stays there for 50 ms. Otherwise the note starts
   * at 1130, with the stem down for notes 36 and up and up below.
   */
  void QueueKhuongNotePlayIn(int note) {
    if(!song_is_playing && op_keyboard == OP_KEYBOARD_NOTE) {
      int qin = -1;
      if(queue_khuong_note_play_in != queue_khuong_note_play_out) {
        // qin is the slot written last, wrapping from 0 to 31; it stays -1 when the queue is
        // empty.
        if(queue_khuong_note_play_in > 0) {
          qin = queue_khuong_note_play_in-1;
        } else
          qin = 31;
      }
      queue_khuong_note_play[queue_khuong_note_play_in].note = note;
      if(qin != -1 && queue_khuong_note_play[qin].x >= 1120) {
        queue_khuong_note_play[queue_khuong_note_play_in].dir_up = queue_khuong_note_play[qin].dir_up;
        queue_khuong_note_play[queue_khuong_note_play_in].x = queue_khuong_note_play[qin].x;
      } else {
        if(note >= 36) {
          queue_khuong_note_play[queue_khuong_note_play_in].dir_up = false;
        } else {
          queue_khuong_note_play[queue_khuong_note_play_in].dir_up = true;
        }
        queue_khuong_note_play[queue_khuong_note_play_in].x = 1130;
      }
      queue_khuong_note_play[queue_khuong_note_play_in].y = KHUONG_NOTE_POS_Y[note];
      queue_khuong_note_play_in = (queue_khuong_note_play_in+1)%NUMBER_KHUONG_NOTE_PLAY;
      if(queue_khuong_note_play_in == queue_khuong_note_play_out) {
        queue_khuong_note_play_out = (queue_khuong_note_play_out+1)%NUMBER_KHUONG_NOTE_PLAY;
      }
    }
  }

  /**
   * Counts a hit when a red key is pressed in hand mode outside the 100 ms lockout; every 100
   * hits, 90 on time earn a star. The previously auto-played notes are stopped. The group's other
   * red notes are played for the player and remembered, and the song moves past the group.
   * Example: a three-note red group needs only one key, and the other two sound here.
   */
  void CheckPressedMovedRedKey(int note) {
    if(song_hand && red_key_show) {
      if(song_key_status[note] == KEY_STATUS_RED) {
        if(time_out_next_red_key == 0) {
          number_red_key_press++;
          if(run_timer_press_red_key_get_star) {
            if(timer_press_red_key_get_star < 400) {
              number_red_key_press_ok++;
            }
          }
          if(number_red_key_press >= 100) {
            if(number_red_key_press_ok >= 90) {
              if(number_yellow_star_get < NUMBER_YELLOW_STAR_GET) {
                yellow_star_get[number_yellow_star_get].x = rand.nextInt(1280);
                yellow_star_get[number_yellow_star_get].y = rand.nextInt(210)+75;
                yellow_star_get[number_yellow_star_get].angle = rand.nextInt(360);
                yellow_star_get[number_yellow_star_get].percent_to = rand.nextFloat()+0.5f;
                yellow_star_get[number_yellow_star_get].percent = 0;
                number_yellow_star_get++;
              }
            }
            number_red_key_press_ok = 0;
            number_red_key_press = 0;
          }
          time_out_next_red_key = 100;
          if(IsStopPlayNote()) {
            for(int i = 0; i < number_red_note_auto_play; i++) {
              stopPlayAudio(red_note_auto_play[i] + op_transpose);
            }
          }
          number_red_note_auto_play = 0;
          for(int i = 0; i < 69; i++) {
            if(i != note) {
              if(song_key_status[i] == KEY_STATUS_RED) {
                // In the drum view, other red drums are not sounded for the player.
                if((i >= 60) && op_instrument == OP_INSTRUMENT_DRUM) {
                  continue;
                }
                PlayNote(i);
                if(number_red_note_auto_play < 10) {
                  red_note_auto_play[number_red_note_auto_play] = i;
                  number_red_note_auto_play++;
                }
              }
            }
          }
          ResetSongKeyStatus();
          red_key_show = false;
          song_time_stop = false;
          // Moves song_time_index to the last entry of the red group, the run sharing the next
          // entry's time, so the timer marks the group after it.
          if(song_time_index < (SongLength(song_select)/2-1)) {
            int next_time = SongData(song_select, (song_time_index+1)*2+1);
            do {
              song_time_index++;
              if(song_time_index >= (SongLength(song_select)/2-1)) {
                break;
              }
              if(next_time != SongData(song_select, (song_time_index+1)*2+1)) {
                break;
              }
            } while(true);
          }
        }
      }
    }
  }

  /**
   * Maps a point in the keyboard rectangle to a note. The upper 458/720 of the keys is tested for
   * black keys first: black key k crosses the boundary between white keys k and k+1, so shifting x
   * by half a key and flooring finds it. Otherwise the white key is x divided by the key width.
   * Moving onto a new key stops the old note unless keep vibrating is on, then plays and scores
   * the new one.
   */
  boolean PressedMovedKey(float key_y, float key_h, float x, float y, int keyboard_pos, int index) {
    if(y >= key_y && y < key_y+key_h) {
      float key_deltaw = 1280.0f/op_number_of_keys;
      if(y < key_y+key_h*458f/720f) {
        // Example with 14 keys of about 91.4 units: x 100 gives (45.7+100)/91.4, floored to 1, so
        // k = keyboard_pos, the black key right of the first visible white key.
        int key_pos = (int)((key_deltaw/2+x)/key_deltaw);
        int k = key_pos+keyboard_pos-1;
        if(k >= 0 && k < PianoKeyLayout.key_black.length) {
          // Where key_black holds LANG there is no black key, and the press falls through to the
          // white key.
          if(PianoKeyLayout.key_black[k] != PianoKeyLayout.LANG) {
            if(touch[index].note != PianoKeyLayout.key_black[k]) {
              if (IsStopPlayNote()) {
                stopPlayAudio(touch[index].note + op_transpose);
              }
              touch[index].note = PianoKeyLayout.key_black[k];
              PlayNote(touch[index].note);
              CheckPressedMovedRedKey(touch[index].note);
              requestRender();
              return true;
            }
            // Still on the same black key: nothing changes and the white keys are not tested.
            return false;
          }
        }
      }
      int key_pos = (int)(x/key_deltaw);
      int k = key_pos+keyboard_pos;
      if(k >= 0 && k < PianoKeyLayout.key_white.length) {
        if(touch[index].note != PianoKeyLayout.key_white[k]) {
          if (IsStopPlayNote()) {
            stopPlayAudio(touch[index].note + op_transpose);
          }
          touch[index].note = PianoKeyLayout.key_white[k];
          PlayNote(touch[index].note);
          CheckPressedMovedRedKey(touch[index].note);
          requestRender();
          return true;
        }
      }
    }
    return false;
  }
    /**
     * Mirror of PressedMovedKey for the upper keyboard drawn rotated by 180 degrees. x is flipped,
     * and the black keys occupy the lower 458/720 of its rectangle.
     */
    boolean PressedMovedKeyReverse(float y_obj, float h_obj, float x, float y, int keyboard_pos, int index)
    {            
        x = 1280 - x;
        if (y >= y_obj && y < y_obj + h_obj)
        {
            float key_width = 1280.0f / op_number_of_keys;
            
            if (y >= y_obj + h_obj - h_obj * 458 / 720)
            {               
             // black key    
                int ib = (int)((x + key_width / 2) / key_width);
                if (keyboard_pos + ib - 1 >= 0 && keyboard_pos + ib - 1 < PianoKeyLayout.key_black.length && PianoKeyLayout.key_black[keyboard_pos + ib - 1] != PianoKeyLayout.LANG)
                {
                    if (touch[index].note == PianoKeyLayout.key_black[keyboard_pos + ib - 1])
                    {
                        return false;
                    }
                    if (IsStopPlayNote())
                    {                            
                        stopPlayAudio(touch[index].note + op_transpose);
                    }
                    touch[index].note = PianoKeyLayout.key_black[keyboard_pos + ib - 1];
                    PlayNote(touch[index].note);
                    CheckPressedMovedRedKey(touch[index].note);					
					this.requestRender(); 					
					return true;
                }                                       
            }
            // white key
            int i = (int)(x / key_width);
            
            if (keyboard_pos + i >= 0 && keyboard_pos + i < PianoKeyLayout.key_white.length)
            {                    
                if (touch[index].note != PianoKeyLayout.key_white[keyboard_pos + i])
                {                        
                    if (IsStopPlayNote())
                    {
                        stopPlayAudio(touch[index].note + op_transpose);
                    }
                    touch[index].note = PianoKeyLayout.key_white[keyboard_pos + i];                       
                    PlayNote(touch[index].note);
                    CheckPressedMovedRedKey(touch[index].note); 
					this.requestRender(); 
					return true;
                }
                else
                {                    
                    return false;
                }                                       
            }            
        }
        return false;       
    }

    /**
     * Chords mode uses white keys only. With a melody selected, a press starts the melody on this
     * key, a second press on the same key stops it, and a playing song is stopped. Without a
     * melody, the three chord notes for this key position sound at once, each wrapped into 0 to
     * 59; for example, offsets -5, 0, 4 on note 2 give 9, 2 and 6.
     */
    boolean PressedKeyChords(float y_obj, float h_obj, float x, float y, int keyboard_pos, int index)
    {                       
        if (y >= y_obj && y < y_obj + h_obj)
        {             
            float key_width = 1280.0f / op_number_of_keys;
            int i = (int)(x / key_width);
            
            if (keyboard_pos + i >= 0 && keyboard_pos + i < PianoKeyLayout.key_white.length)
            {
                touch[index].note_use_in_chords_mode = PianoKeyLayout.key_white[keyboard_pos + i];
                if (melody_select != -1)
                {
                    // chords for melody
                    if (chords_note_press == -1)
                    {
                        // Setting melody_time to the loop length puts the index on the last
                        // triple, so the next tick wraps to 0 and starts the pattern at its first
                        // triple.
                        melody_time = melody[melody_select][melody[melody_select].length - 1];
                        UpdateMelodyTimeIndex();
                    }

                    if (chords_note_press != touch[index].note_use_in_chords_mode)
                    {
                        chords_note_press = touch[index].note_use_in_chords_mode;                           
                    }
                    else
                    {
                        chords_note_press = -1;
                    }

                    if (song_is_playing)
                    {                            
                        song_hand = false;
                        song_is_playing = false;
                        UpdateAndSaveYellowStar();
                        ResetSongKeyStatus();
                    }                    
                }
                else
                {                  
                   for (int j = 0; j < 3; j++)                       
                    {                            
                        // OnAllReleased derives the same position from
                        // PianoKeyLayout.note_to_key_index[note] % 7, so the two must agree for
                        // these notes to be stopped.
                        int note = touch[index].note_use_in_chords_mode + chord_note[(keyboard_pos + i) % 7][chord_keys[(keyboard_pos + i) % 7]][j];
                        // keep the chord note within 0..59
                        while (note < 0)
                        {
                            note += 12;
                        }
                        while (note > 59)
                        {
                            note -= 12;  
                        }
                        PlayNote(note);
                    }
                }

				this.requestRender(); 
                return true;                   
          }                                                       
        }
        return false;       
    }
       
    /**
     * Tests the drum squares in pixels, measured from the drum area's top. The order is the
     * reverse of DrawDrum's drawing order, so where squares overlap, the drum drawn on top wins.
     * Any hit is consumed, and a new note is played and scored.
     */
    boolean PressedDrum(float x, float y, int index)
    {
        // Converts design units back to pixels, since the drum rectangles are built from pixel
        // fields.
        x *= screenScaleWidth;
        y *= screenScaleHeight;
        y -= screenHeightForDrumH;
            
        if (PointIn(x, y, screenWidth_2 + screenScaleHeightx274, - screenScaleHeightx44, screenScaleHeightx415, screenScaleHeightx415))
        {                    
            if (touch[index].note != 67)
            {
                touch[index].note = 67;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }
            return true;
        }
        if (PointIn(x, y, screenWidth_2 - screenScaleHeightx625, 0, screenScaleHeightx386, screenScaleHeightx386))
        {               
            if (touch[index].note != 61)
            {
                touch[index].note = 61;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }
            return true;
        }
        if (PointIn(x, y, screenWidth_2 - screenScaleHeightx625, screenScaleHeightx240, screenScaleHeightx310, screenScaleHeightx310))
        {               
            if (touch[index].note != 66)
            {
                touch[index].note = 66;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }
            return true;
        }
        if (PointIn(x, y, screenWidth_2 - screenScaleHeightx625, screenScaleHeightx411, screenScaleHeightx310, screenScaleHeightx310))
        {               
            if (touch[index].note != 60)
            {
                touch[index].note = 60;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }
            return true;
        }
        if (PointIn(x, y, screenWidth_2 + screenScaleHeightx12, screenScaleHeightx62, screenScaleHeightx274, screenScaleHeightx274))
        {                   
            if (touch[index].note != 65)
            {
                touch[index].note = 65;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }
            return true;
        }
        if (PointIn(x, y, screenWidth_2 - screenScaleHeightx247, screenScaleHeightx66, screenScaleHeightx267, screenScaleHeightx267))
        {                   
            if (touch[index].note != 62)
            {
                touch[index].note = 62;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }
            return true;
        }
        if (PointIn(x, y, screenWidth_2 + screenScaleHeightx290, screenScaleHeightx344, screenScaleHeightx344, screenScaleHeightx344))
        {                    
            if (touch[index].note != 64)
            {
                touch[index].note = 64;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }
            return true;
        }
        if (PointIn(x, y, screenWidth_2 - screenScaleHeightx401, screenScaleHeightx310, screenScaleHeightx386, screenScaleHeightx386))
        {                    
            if (touch[index].note != 68)
            {
                touch[index].note = 68;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }
            return true;
        }
        if (PointIn(x, y, screenWidth_2 - screenScaleHeightx109, screenScaleHeightx319, screenScaleHeightx494, screenScaleHeightx494))
        {                    
            if (touch[index].note != 63)
            {
                touch[index].note = 63;
                PlayNote(touch[index].note);
                CheckPressedMovedRedKey(touch[index].note);
                this.requestRender(); 
            }                    
            return true;
        }
        return false;                      
    }
    
    /**
     * The stop button is 130 units wide at the right edge and 75 tall, starting 10 below y_obj; it
     * exists only while recording.
     */
    boolean PressedMovedStopRecordingButton(float y_obj, int index)
    {
        if (is_recording)
        {
            if (touch[index].y_press >= y_obj + 10 && touch[index].y_press < y_obj + 85 && touch[index].x_press >= 1280 - 130 && touch[index].x_press < 1280)
            {                               
                return true;
            }
        }
        return false;
    }   
    
	boolean ReleasedStopRecordingButton(float y_obj, float x_press, float y_press)
    {
        if (is_recording)
        {
            if (y_press >= y_obj + 10 && y_press < y_obj + 85 && x_press >= 1280 - 130 && x_press < 1280)
            {                    
                StopRecording();  
				this.requestRender(); 
                return true;
            }
        }
        return false;
    }                  
	
	/**
	 * Converts each pointer to design units and dispatches: down events to OnAllPressed, move
	 * events for every pointer to OnAllMoved, up events to OnAllReleased. Exceptions thrown by the
	 * handlers are swallowed. Returning true keeps this view receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
        // ... Respond to touch events
        switch(event.getActionMasked())
        {
        case MotionEvent.ACTION_DOWN: 
		case MotionEvent.ACTION_POINTER_DOWN: 
        {
            try 
            {
                OnAllPressed(event.getPointerId(event.getActionIndex()), event.getX(event.getActionIndex()) / screenScaleWidth, event.getY(event.getActionIndex()) / screenScaleHeight);
            }
            catch (Exception ex)
            {
            }
        }
            break;
        case MotionEvent.ACTION_MOVE:
        {
            try
            {
                int count = event.getPointerCount();
                for (int i = 0; i < count; i++)
                {                                           
                    OnAllMoved(event.getPointerId(i), event.getX(i) / screenScaleWidth, event.getY(i) / screenScaleHeight);
                }
            }
            catch (Exception ex)
            {
            }
        }
            break;
        case MotionEvent.ACTION_UP:  
        case MotionEvent.ACTION_POINTER_UP: 
        {
            try
            {
                OnAllReleased(event.getPointerId(event.getActionIndex()), event.getX(event.getActionIndex()) / screenScaleWidth, event.getY(event.getActionIndex()) / screenScaleHeight);
            }
            catch (Exception ex)
            {
            }
        }
            break;                              
		case MotionEvent.ACTION_CANCEL:
            try
            {
                // A cancel ends the gesture for every pointer still down.
                for (int i = 0; i < event.getPointerCount(); i++)
                    OnAllReleased(event.getPointerId(i), event.getX(i) / screenScaleWidth, event.getY(i) / screenScaleHeight);
            }
            catch (Exception ex)
            {
            }
            break;
        }          
        return true;  
	}
    
    /**
     * Claims the first free touch slot for the pointer and records its press point. The search
     * keyboard gets the first look, and with a popup open nothing else is tested, since the
     * release does that work. Otherwise controls are tested before keys, at positions set by the
     * instrument, layout and show_control, and the first handler that consumes the press ends the
     * routing.
     */
    void OnAllPressed(int id, float x, float y)
    {                
        int index = -1;
        for (int i = 0; i < 10; i++)
        {
            if (touch[i].id_touch == -9999)
            {                    
                touch[i].id_touch = id;
                touch[i].x_press = x;
                touch[i].y_press = y;
                // Clearing note matters: the key handlers compare against it to decide whether to
                // play.
                touch[i].note = touch[i].note_use_in_chords_mode = -1;
                touch[i].time_out = touch[i].time_out_drum = 0;
                index = i;
                break;
            }
        }
        // With all ten slots busy the pointer is ignored for its whole life, since moves and
        // releases look it up by id.
        if (index == -1)
        {
            return;
        }
        if (PressedKeyboardInput(x, y))
        {
            return;
        }
        if (popup == 0)
        {
            switch (op_instrument)  
            {				
                case OP_INSTRUMENT_DRUM:
                    {                            
                        if (show_control)
                        {                           
                            if (PressedMovedTop(0, x, index))
                            {
                                return;
                            }
                            else if (PressedMovedMetronome(75, index))
                            {
                                return;
                            }
							else if (PressedMovedShowHideControl(75, index))
                            {
                                return;
                            }
							else if (PressedMovedStopRecordingButton(150, index))
                            {
                                return;
                            } 
                            
                        }
                        else
                        {
							if (PressedMovedShowHideControl(0, index))
                            {
                                return;
                            }
							else if (PressedMovedStopRecordingButton(75, index))
                            {
                                return;
                            } 
                        }
                       	if (PressedDrum(x, y, index))
                        {
                            return;
                        }						
                    }                        
                    break;
                default:
                    {
                        switch(op_keyboard)
                        {
                        case OP_KEYBOARD_ONE:                       
                            {                  
                               if (show_control)
                                {      
                                    if (PressedMovedTop(0, x, index))
                                    {
                                        return;
                                    }
                                    else if (PressedMovedMetronome(75, index))
                                    {
                                        return;
                                    }                            
                                    else if (PressedMovedScroll(true, 75, x, index))
                                    {
                                        return;
                                    }
                                    else if (op_chords == OP_CHORDS_ON)
                                    {                                                                   
                                        if (PressedMovedChordsMelodyButton(150, index))
                                        {
                                            return;
                                        }
                                    }
                                    if (PressedMovedShowHideControl(75, index))
                                    {
                                        return;
                                    }
									else if (PressedMovedStopRecordingButton(150, index))
                                    {
                                        return;
                                    } 
                                }  
                                else
                                {
                                    if (op_chords == OP_CHORDS_ON)
                                    {                                                                   
                                        if (PressedMovedChordsMelodyButton(0, index))
                                        {
                                            return;
                                        }
                                    } 
									if (PressedMovedShowHideControl(0, index))
                                    {
                                        return;
                                    }
									else if (PressedMovedStopRecordingButton(75, index))
                                    {
                                        return; 
                                    }
									
                                }                           
                                // Presses that no control consumed fall to the keyboard.
                                if (op_chords == OP_CHORDS_ON)
                                {
                                    if (PressedKeyChords(0, 720f, x, y, keyboard1_pos, index))
                                    {
                                        return;
                                    }
                                }                                                     
                                else if (PressedMovedKey(0, 720f, x, y, keyboard1_pos, index))                                                     
                                {
                                    return;
                                }                                    
                            }
                            break;
                        case OP_KEYBOARD_FALL:
                        case OP_KEYBOARD_NOTE:
                             {                        
                                if (show_control)
                                {
                                    if (PressedMovedTop(0, x, index))
                                    {
                                        return;
                                    }
                                    else if (PressedMovedMetronome(360f, index))
                                    {
                                        return;
                                    }                                                                                 
                                    else if (PressedMovedScroll(true, 360f, x, index))
                                    {
                                        return;
                                    }
                                    else if (op_chords == OP_CHORDS_ON)
                                    {                                                                   
                                        if (PressedMovedChordsMelodyButton(435f, index))
                                        {
                                            return;
                                        }
                                    }
                                    if (PressedMovedShowHideControl(75, index))
                                    {
                                        return;
                                    }
									else if (PressedMovedStopRecordingButton(150, index))
                                    {
                                        return;
                                    } 
                                }
                                else
                                {
                                     if (op_chords == OP_CHORDS_ON)
                                    {                                                                   
                                        if (PressedMovedChordsMelodyButton(360f, index))
                                        {
                                            return;
                                        }
                                    }
                                    if (PressedMovedShowHideControl(0, index))
                                    {
                                        return;
                                    }
									else if (PressedMovedStopRecordingButton(75, index))
                                    {
                                        return;
                                    } 
                                }
                                if (op_chords == OP_CHORDS_ON)
                                {
                                    if (PressedKeyChords(360f, 360f, x, y, keyboard1_pos, index))
                                    {
                                        return;
                                    }
                                }
                                else if (PressedMovedKey(360f, 360f, x, y, keyboard1_pos, index))
                                {
                                    return;
                                }
                            }
                            break;
                        case OP_KEYBOARD_TWO:
                            {
                                if (show_control)
                                {
                                    if (PressedMovedTop(0, x, index))
                                    {
                                        return;
                                    }
                                    if (PressedMovedMetronome(75, index))
                                    {
                                        return;
                                    }
								                                    
                                    if (PressedMovedScroll(false, 75, x, index))
                                    {
                                        return;
                                    }
									
                                    if (PressedMovedScroll(true, 360f, x, index))
                                    {
                                        return;
                                    }
                                    if (op_chords == OP_CHORDS_ON)
                                    {                                                                   
                                        if (PressedMovedChordsMelodyButton(435f, index))
                                        {
                                            return;
                                        }
                                    }
                                   
                                    if (PressedMovedShowHideControl(75, index))
                                    {
                                        return;
                                    }
									else if (PressedMovedStopRecordingButton(150, index))
                                    {
                                        return;
                                    } 
                                }
                                else
                                {
									 if (op_chords == OP_CHORDS_ON)
                                    {                                                                   
                                        if (PressedMovedChordsMelodyButton(360.0f, index))
                                        {
                                            return;
                                        }
                                    }
                               
                                    if (PressedMovedShowHideControl(0f, index))
                                    {
                                        return;
                                    }
									else if (PressedMovedStopRecordingButton(75, index))
                                    {
                                        return;
                                    } 
                                }                    
								
                                // The upper keyboard uses keyboard2_pos and always plays single
                                // notes; chords apply to the lower one only.
                                if (PressedMovedKey(0.0f, 360.0f, x, y, keyboard2_pos, index))
                                {
                                    return;
                                }
                                if (op_chords == OP_CHORDS_ON)
                                {
                                    if (PressedKeyChords(360f, 360f, x, y, keyboard1_pos, index))
                                    {
                                        return;
                                    }
                                }
								else if (PressedMovedKey(360f, 360f, x, y, keyboard1_pos, index))
                                {
                                    return;
                                }
                            }
                            break;                                    
                        case OP_KEYBOARD_MIRROR:
                        {
                            if (show_control)
                            {                            
                                if (PressedMovedTop(360.0f, x, index))
                                {
                                    return;
                                }
                                else if (PressedMovedMetronome(435f, index))
                                {
                                    return;
                                }                            
                                else if (PressedMovedScroll(true, 435f, x, index))
                                {
                                    return;
                                }
                                else if (op_chords == OP_CHORDS_ON)
                                {                                                                   
                                    if (PressedMovedChordsMelodyButton(510, index))
                                    {
                                        return;
                                    }
                                }
								if (PressedMovedScrollReverse(285f, x, index))
                                {
                                    return;
                                }								
                                else if (PressedMovedShowHideControl(435f, index))
                                {
                                    return;
                                }
								else if (PressedMovedStopRecordingButton(510, index))
                                {
                                    return; 
                                }
								
                            }        
                            else
                            {
								if (op_chords == OP_CHORDS_ON)
                                {                                                                   
                                    if (PressedMovedChordsMelodyButton(360.0f, index))
                                    {
                                        return;
                                    }
                                } 
								if (PressedMovedShowHideControl(360.0f, index))
                                {
                                    return;
                                }
								else if (PressedMovedStopRecordingButton(435.0f, index))
                                {
                                    return;
                                }
								 
                            }                     
                            // The upper, rotated keyboard uses keyboard2_pos.
                            if (PressedMovedKeyReverse(0.0f, 360.0f, x, y, keyboard2_pos, index))
                            {
                                return;
                            }
                            if (op_chords == OP_CHORDS_ON)
                            {
                                if (PressedKeyChords(360.0f, 360.0f, x, y, keyboard1_pos, index))
                                {
                                    return;
                                }
                            }
							else if (PressedMovedKey(360.0f, 360.0f, x, y, keyboard1_pos, index))
                            {
                                return;
                            }
                        }
                            break;                                    
                        }
                    }
                    break;
            }				
        }
    }

    // Draw FallBack

    void DrawFallBack(GL10 gl, int number_of_keys, int keyboard_pos, float y_obj, float h_obj) {
        // key_black_width is 78/128 of a white key, the ratio of the key images in the atlas.
        float key_width = 1280.0f/number_of_keys;
        float key_black_width = 78.0f*key_width/128;
        // i starts at -1 so that a black key centred on the left screen edge is drawn too. Entries
        // of -1 in PianoKeyLayout.key_black draw nothing.
        for (int i=-1; i<number_of_keys; i++) {
            int id = i+keyboard_pos;
            if ((id >= 0) && (id < PianoKeyLayout.key_black.length) && (PianoKeyLayout.key_black[id] != PianoKeyLayout.LANG))
                DrawImage3(gl, img_fall_back,
                        (i+1)*key_width - PianoKeyLayout.KEY_BLACK_CX[id%7]*key_black_width,
                        y_obj,
                        key_black_width,
                        h_obj);
        }
        // Stars are drawn over the lanes and under the markers that DrawFallNoteSong and
        // DrawFallNotePlay draw afterwards.
        DrawStar(gl);
    }

    /**
     * Draws one keyboard: white keys first, then black keys over them. A key shows pressed when a
     * live touch sounds its note, whatever its song status; otherwise the status picks normal,
     * pressed or red. Labels go near each white key's bottom edge.
     */
    void DrawKey(GL10 gl, int number_of_keys, int keyboard_pos,
                 int label_mode, // 0 = nothing, 1=cdefgab, 2=doremifasollasi
                 float y_obj, float h_obj) {
        int img_id=0;
        float key_width = 1280.0f/number_of_keys;
        float key_black_width = 78.0f*key_width/128;
        float key_black_height = 458.0f*h_obj/720;
        float key_label_width = 60.0f*key_width/128;
        // touched keys
        int numberoftouch = 0;
        int tk[] = new int[10];
        for(int i=0; i<10; i++) {
            if ((touch[i].id_touch != -9999) && (touch[i].note != -1)) {
                tk[numberoftouch] = touch[i].note;
                numberoftouch++;
            }
        }

        for (int i=0; i<number_of_keys; i++) {
            int id = i+keyboard_pos;
            if ((id >= 0) && (id < PianoKeyLayout.key_white.length)) {
                // state
                switch (song_key_status[PianoKeyLayout.key_white[id]]) {
                    case KEY_STATUS_PRESSED:
                        img_id = 1;
                        break;
                    case KEY_STATUS_RED:
                        img_id = 2;
                        break;
                    case KEY_STATUS_NORMAL:
                        img_id = 0;
                        break;
                }
                for(int i2=0; i2<numberoftouch; i2++)
                    if (tk[i2] == PianoKeyLayout.key_white[id]) img_id = 1;
                // draw
                DrawImage3(gl, img_key[img_id], i*key_width, y_obj, key_width, h_obj);
                // draw label
                switch (label_mode) {
                    case 1:
                        DrawImage3(gl, img_key_label_back[id/7],
                                i*key_width+(key_width-key_label_width)/2,
                                y_obj+h_obj-62,
                                key_label_width, 36);
                        // Letter and octave digit are centred as a pair: their combined width plus
                        // one pixel, over 256, is half the pair's width in keys. Example: widths
                        // 19 and 14 put the letter 34/256 of a key left of centre, with the digit
                        // right after it.
                        DrawImage3(gl, img_key_label_cdefgab[id%7],
                                (i+0.5f-(IMAGE_C20_CDEFGAB_WIDTH[id%7]+IMAGE_C20_23456_WIDTH[id/7]+1.0f)/256)*key_width,
                                y_obj+h_obj-54,
                                IMAGE_C20_CDEFGAB_WIDTH[id%7]*key_width/128, 20);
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
                        // A single glyph is centred using half its width over 128.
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
            if ((id >= 0) && (id < PianoKeyLayout.key_black.length) && (PianoKeyLayout.key_black[id] != PianoKeyLayout.LANG)) {
                // state
                switch (song_key_status[PianoKeyLayout.key_black[id]]) {
                    case KEY_STATUS_PRESSED:
                        img_id = 4;
                        break;
                    case KEY_STATUS_RED:
                        img_id = 5;
                        break;
                    case KEY_STATUS_NORMAL:
                        img_id = 3;
                        break;
                }
                for(int i2=0; i2<numberoftouch; i2++)
                    if (tk[i2] == PianoKeyLayout.key_black[id]) img_id = 4;
                // draw
                DrawImage3(gl, img_key[img_id],
                        (i+1)*key_width - PianoKeyLayout.KEY_BLACK_CX[id%7]*key_black_width,
                        y_obj,
                        key_black_width,
                        key_black_height);
            }
        }
    }

    /**
     * Runs for every pointer on every move. It finds the pointer's slot and resets its idle time,
     * and ignores moves while a popup is open. Controls consume moves that started on them, judged
     * by the press point. A key slide retriggers only once the finger is at least half a key from
     * its press point, 640/op_number_of_keys, about 45.7 units with 14 keys.
     */
    void OnAllMoved(int id, float x, float y) {
        int index = -1;
        for(int i=0; i<10; i++)
            if (touch[i].id_touch == id) {
                touch[i].time_out = 0;
                index = i;
                break;
            }
        if (index == -1) return;

        if (popup != 0) return;

        if (op_instrument == OP_INSTRUMENT_DRUM)
            // no keyboard
            {
                if (show_control) {
                    // Top
                    if (PressedMovedTop(0, x, index)) return;
                    // and others one by one
                    if (PressedMovedMetronome(75, index)) return;
                    if (PressedMovedShowHideControl(75, index)) return;
                    if (PressedMovedStopRecordingButton(150, index)) return;
                } else {
                    if (PressedMovedShowHideControl(0, index)) return;
                    if (PressedMovedStopRecordingButton(75, index)) return;
                }
            }
            else   switch (op_keyboard) {
                case OP_KEYBOARD_ONE : // one full-height keyboard
                    if (show_control) {
                        // Top
                        if (PressedMovedTop(0, x, index)) return;
                        // and others one by one
                        if (PressedMovedMetronome(75, index)) return;
                        if (PressedMovedScroll(true, 75, x, index)) return;
                        if (op_chords==OP_CHORDS_ON)
                        {
                            if (PressedMovedChordsMelodyButton(150, index)) return;
                        }
                        if (PressedMovedShowHideControl(75, index)) return;
                        if (PressedMovedStopRecordingButton(150, index)) return;
                    } else {
                        if (op_chords==OP_CHORDS_ON)
                        {
                            if (PressedMovedChordsMelodyButton(0, index)) return;
                        }
                        if (PressedMovedShowHideControl(0, index)) return;
                        if (PressedMovedStopRecordingButton(75, index)) return;
                    }

                    // Chords mode ignores slides on the chord keyboard.
                    if (op_chords!=OP_CHORDS_ON && Math.abs(touch[index].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(0, 720, x, y, keyboard1_pos, index)) return;
                    break;
                case OP_KEYBOARD_FALL :
                case OP_KEYBOARD_NOTE : // one keyboard in the lower half
                    if (show_control) {
                        // Top
                        if (PressedMovedTop(0, x, index)) return;
                        // and others one by one
                        if (PressedMovedMetronome(360, index)) return;
                        if (PressedMovedScroll(true, 360, x, index)) return;
                        if (op_chords==OP_CHORDS_ON)
                        {
                            if (PressedMovedChordsMelodyButton(435, index)) return;
                        }
                        if (PressedMovedShowHideControl(75, index)) return;
                        if (PressedMovedStopRecordingButton(150, index)) return;
                    } else {
                        if (op_chords==OP_CHORDS_ON)
                        {
                            if (PressedMovedChordsMelodyButton(360, index)) return;
                        }
                        if (PressedMovedShowHideControl(0, index)) return;
                        if (PressedMovedStopRecordingButton(75, index)) return;
                    }

                    if (op_chords!=OP_CHORDS_ON && Math.abs(touch[index].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(360, 360, x, y, keyboard1_pos, index)) return;
                    break;
                case OP_KEYBOARD_TWO : // two keyboards
                    if (show_control) {
                        // Top
                        if (PressedMovedTop(0, x, index)) return;
                        // and others one by one
                        if (PressedMovedMetronome(75, index)) return;
                        if (PressedMovedScroll(false, 75, x, index)) return;
                        if (PressedMovedScroll(true, 360, x, index)) return;
                        if (op_chords==OP_CHORDS_ON)
                        {
                            if (PressedMovedChordsMelodyButton(435, index)) return;
                        }
                        if (PressedMovedShowHideControl(75, index)) return;
                        if (PressedMovedStopRecordingButton(150, index)) return;
                    } else {
                        if (op_chords==OP_CHORDS_ON)
                        {
                            if (PressedMovedChordsMelodyButton(360, index)) return;
                        }
                        if (PressedMovedShowHideControl(0, index)) return;
                        if (PressedMovedStopRecordingButton(75, index)) return;
                    }

                    // The upper keyboard slides even in chords mode, since chords apply only to
                    // the lower one.
                    if (Math.abs(touch[index].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(0, 360, x, y, keyboard2_pos, index)) return;
                    if (op_chords!=OP_CHORDS_ON && Math.abs(touch[index].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(360, 360, x, y, keyboard1_pos, index)) return;
                        break;
                case OP_KEYBOARD_MIRROR : // two keyboards, the upper one reversed
                    if (show_control) {
                        // Top
                        if (PressedMovedTop(360, x, index)) return;
                        // and others one by one
                        if (PressedMovedMetronome(435, index)) return;
                        if (PressedMovedScroll(true, 435, x, index)) return;
                        if (op_chords==OP_CHORDS_ON)
                        {
                            if (PressedMovedChordsMelodyButton(510, index)) return;
                        }
                        if (PressedMovedScrollReverse(285, x, index)) return;
                        if (PressedMovedShowHideControl(435, index)) return;
                        if (PressedMovedStopRecordingButton(510, index)) return;

                    } else {
                        if (op_chords==OP_CHORDS_ON)
                        {
                            if (PressedMovedChordsMelodyButton(360, index)) return;
                        }
                        if (PressedMovedShowHideControl(360, index)) return;
                        if (PressedMovedStopRecordingButton(435, index)) return;
                    }

                    if (Math.abs(touch[index].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKeyReverse(0, 360, x, y, keyboard2_pos, index)) return;
                    if (op_chords!=OP_CHORDS_ON && Math.abs(touch[index].x_press-x) >= 640.0f/op_number_of_keys)
                        if (PressedMovedKey(360, 360, x, y, keyboard1_pos, index)) return;
                    break;
            }
        return;
    }
    /**
     * Frees the pointer's slot and, unless keep vibrating is on, stops its note and, outside
     * melody mode, its chord. Only a release within 20 units of its press counts as a tap. Taps
     * are routed to the search keyboard, then the popups, then the controls of the current layout;
     * keys act on press, not here.
     */
    void OnAllReleased(int id, float x, float y) {
        int index = -1;
        for(int i=0; i<10; i++)
            if (touch[i].id_touch == id) {
                touch[i].id_touch = -9999;
                index = i;
                // stop the note and, in chords mode, the chord played by this touch
                if (IsStopPlayNote()) {
                    if (touch[i].note != -1) stopPlayAudio(touch[i].note+op_transpose);
                    if ((touch[i].note_use_in_chords_mode != -1) && (melody_select==-1))
                    {
                        // Recomputes the three chord notes PressedKeyChords played, with the same
                        // wrapping, so they can be stopped.
                        int chords_type = PianoKeyLayout.note_to_key_index[touch[i].note_use_in_chords_mode]%7;
                        for(int i2=0; i2<3; i2++) {
                            int to = touch[i].note_use_in_chords_mode+chord_note[chords_type][chord_keys[chords_type]][i2];
                            while (to < 0) to += 12;
                            while (to > 59) to -= 12;
                            stopPlayAudio(to + op_transpose);
                        }
                    }
                }
                break;
            }
        // Clears the key highlight on every release, tap or not.
        keyboard_input_key_select = -1;
        // only a release close to its press point counts as a tap
        if ((index == -1) ||
                (Math.abs(x-touch[index].x_press) > 20) ||
                (Math.abs(y-touch[index].y_press) > 20)) {
            requestRender();
            return;
        }
        if (ReleasedKeyboardInput(x, y)) return;
        if (ReleasedPopUp(x, y)) return;

        if (op_instrument == OP_INSTRUMENT_DRUM)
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
                case OP_KEYBOARD_ONE : // one full-height keyboard
                    if (show_control) {
                        // Top
                        if (ReleasedTop(0, x, y)) return;
                        // and others one by one
                        if (ReleasedMetronome(75, x, y)) return;
                        if (ReleasedScrollButton(true, 75, x, y)) return;
                        if (op_chords == OP_CHORDS_ON) {
                            if (ReleasedChordsMelodyButton(150, x, y)) return;
                        }
                        if (ReleasedShowHideControl(75, x, y)) return;
                        if (ReleasedStopRecordingButton(150, x, y)) return;
                    } else {
                        if (op_chords == OP_CHORDS_ON) {
                            if (ReleasedChordsMelodyButton(0, x, y)) return;
                        }
                        if (ReleasedShowHideControl(0, x, y)) return;
                        if (ReleasedStopRecordingButton(75, x, y)) return;
                    }
                    break;

                case OP_KEYBOARD_FALL :
                case OP_KEYBOARD_NOTE : // one keyboard in the lower half
                    if (show_control) {
                        // Top
                        if (ReleasedTop(0, x, y)) return;
                        // and others one by one
                        if (ReleasedMetronome(360, x, y)) return;
                        if (ReleasedScrollButton(true, 360, x, y)) return;
                        if (op_chords == OP_CHORDS_ON)
                        {
                            if (ReleasedChordsMelodyButton(435, x, y)) return;
                        }
                        if (ReleasedShowHideControl(75, x, y)) return;
                        if (ReleasedStopRecordingButton(150, x, y)) return;
                    } else {
                        if (op_chords == OP_CHORDS_ON) {
                            if (ReleasedChordsMelodyButton(360, x, y)) return;
                        }
                        if (ReleasedShowHideControl(0, x, y)) return;
                        if (ReleasedStopRecordingButton(75, x, y)) return;
                    }
                    break;
                case OP_KEYBOARD_TWO : // two keyboards
                    if (show_control) {
                        // Top
                        if (ReleasedTop(0, x, y)) return;
                        // and others one by one
                        if (ReleasedMetronome(75, x, y)) return;
                        if (ReleasedScrollButton(false, 75, x, y)) return;
                        if (ReleasedScrollButton(true, 360, x, y)) return;
                        if (op_chords == OP_CHORDS_ON) {
                            if (ReleasedChordsMelodyButton(435, x, y)) return;
                        }
                        if (ReleasedShowHideControl(75, x, y)) return;
                        if (ReleasedStopRecordingButton(150, x, y)) return;
                    } else {
                        if (op_chords == OP_CHORDS_ON) {
                            if (ReleasedChordsMelodyButton(360, x, y)) return;
                        }
                        if (ReleasedShowHideControl(0, x, y)) return;
                        if (ReleasedStopRecordingButton(75, x, y)) return;
                    }
                    break;
                case OP_KEYBOARD_MIRROR : // two keyboards, the upper one reversed
                    if (show_control) {
                        // Top
                        if (ReleasedTop(360, x, y)) return;
                        // and others one by one
                        if (ReleasedMetronome(435, x, y)) return;
                        if (ReleasedScrollButtonReverse(285, x, y)) return;
                        if (ReleasedScrollButton(true, 435, x, y)) return;
                        if (op_chords == OP_CHORDS_ON) {
                            if (ReleasedChordsMelodyButton(510, x, y)) return;
                        }
                        if (ReleasedShowHideControl(435, x, y)) return;
                        if (ReleasedStopRecordingButton(510, x, y)) return;
                    } else {
                        if (op_chords == OP_CHORDS_ON) {
                            if (ReleasedChordsMelodyButton(360, x, y)) return;
                        }
                        if (ReleasedShowHideControl(360, x, y)) return;
                        if (ReleasedStopRecordingButton(435, x, y)) return;
                    }
                    break;
            }
        requestRender();

    }

    // Draws the keyboard rotated by 180 degrees, keys laid out from right to left
    void DrawKeyReverse(GL10 gl,
                        int op_number_of_keys, int keyboard_pos, int op_key_notemode, float pos_y, float height) {
        // Key i is placed at slot op_number_of_keys-i-1 and drawn rotated by 180 degrees. Status
        // codes map as in DrawKey: 0 normal, 1 red, 2 pressed.
        float key_width        = 1280.0f / op_number_of_keys;
        float key_black_width  = 78.0f * key_width / 128.0f;
        float key_black_height = 458.0f * height / 720.0f;
        float label_back_width = 60.0f * key_width / 128.0f;
        float label_back_height = 36.0f;

        int p, status, key_number, img_key_type;
        int[] i_touch = new int[10];
        int num_touch = 0;
        for (int i = 0; i < 10; i++) {
            int id_touch = touch[i].id_touch;
            int note = touch[i].note;
            if (id_touch != -9999 && note != -1) { i_touch[num_touch++] = note; }
        }

        img_key_type = 0;
        for (int i = 0; i < op_number_of_keys; i++) {
            key_number = i + keyboard_pos;
            if (key_number < 0 || key_number >= PianoKeyLayout.key_white.length) continue;
            status = song_key_status[PianoKeyLayout.key_white[key_number]];
            switch (status) {
                case 0: img_key_type = 0; break;
                case 1: img_key_type = 2; break;
                case 2: img_key_type = 1; break;
            }
            for (p = 0; p < num_touch; p++) {
                if (i_touch[p] == PianoKeyLayout.key_white[key_number]) { img_key_type = 1; }
            }
            DrawImage3Angle(gl, img_key[img_key_type],
                    key_width * (op_number_of_keys - i - 1), pos_y, key_width, height, 180.0f);
            switch (op_key_notemode) {
                case 0:
                    break;
                case 1:
                    // Labels go near the top edge, the mirror of DrawKey's bottom placement.
                    DrawImage3Angle(gl, img_key_label_back[key_number / 7],
                            key_width * (op_number_of_keys - i - 1) + (key_width - label_back_width) / 2.0f,
                            pos_y + 26, label_back_width, label_back_height, 180.0f);
                    // left edge of the octave number, the note letter follows it
                    float label_x = key_width * (op_number_of_keys - i - 0.5f
                            - (IMAGE_C20_CDEFGAB_WIDTH[key_number % 7] + IMAGE_C20_23456_WIDTH[key_number / 7] + 1.0f) / 256.0f);
                    // The digit is drawn first and the letter after it, the reverse of DrawKey's
                    // order, since the pair is rotated.
                    DrawImage3Angle(gl, img_key_label_cdefgab[key_number % 7],
                            label_x + (IMAGE_C20_23456_WIDTH[key_number / 7] + 1.0f) * key_width / 128.0f,
                            pos_y + 34, IMAGE_C20_CDEFGAB_WIDTH[key_number % 7] * key_width / 128.0f, 20, 180.0f);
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
                            pos_y + 34, IMAGE_C20_DOREMIFASOLLASI_WIDTH[dkey_number] * key_width / 128.0f, 20, 180.0f);
                    break;
            }
        }

        for (int i = -1; i < op_number_of_keys; i++) {
            key_number = i + keyboard_pos;
            if (key_number < 0 || key_number >= PianoKeyLayout.key_black.length) continue;
            if (PianoKeyLayout.key_black[key_number] == PianoKeyLayout.LANG) continue;
            status = song_key_status[PianoKeyLayout.key_black[key_number]];
            switch (status) {
                case 0: img_key_type = 3; break;
                case 1: img_key_type = 5; break;
                case 2: img_key_type = 4; break;
            }
            for (p = 0; p < num_touch; p++) {
                if (i_touch[p] == PianoKeyLayout.key_black[key_number]) { img_key_type = 4; }
            }
            // Mirrors DrawKey's black key x: flipping (i+1)*w - CX*bw across the screen width
            // gives (n-i-1)*w - (1-CX)*bw. The black keys hang from the bottom edge.
            DrawImage3Angle(gl, img_key[img_key_type],
                    key_width * (op_number_of_keys - i - 1) - (1.0f - PianoKeyLayout.KEY_BLACK_CX[key_number % 7]) * key_black_width,
                    pos_y + height - key_black_height, key_black_width, key_black_height, 180.0f);
        }
    }

    /**
     * Draws the chords keyboard: white keys only, each with its octave background and the chord
     * label for its position and chosen variant. A key shows pressed when it is the melody's chord
     * key or is touched in chords mode.
     */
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
            if (key_number < 0 || key_number >= PianoKeyLayout.key_white.length) continue;

            // The melody's chord key is found through note_to_key_index.
            img_key_type = (chords_note_press != -1 && key_number == PianoKeyLayout.note_to_key_index[chords_note_press]) ? 1 : 0;
            for (p = 0; p < num_touch; p++) {
                if (i_touch_array[p] == PianoKeyLayout.key_white[key_number]) img_key_type = 1;
            }

            DrawImage3(gl, img_key[img_key_type],
                    key_width * i, pos_y, key_width, height);
            DrawImage3(gl, img_key_label_back[key_number / 7],
                    key_width * i + (key_width - label_back_width) / 2.0f,
                    pos_y + height - 61.0f, label_back_width, label_back_height);
            DrawImage3(gl,
                    img_key_chord_label[chord_image_key[key_number % 7][chord_keys[key_number % 7]]],
                    key_width * i + (key_width - cb_width) / 2.0f,
                    pos_y + height - 62.0f, cb_width, cb_height);
        }
    }

    /**
     * Thirteen buttons 75 units apart. Button melody_select+1 is highlighted, so button 0 lights
     * when no melody runs.
     */
    void DrawChordsMelodyButton(GL10 gl, float pos_y) {
        for (int i = 0; i < 13; i++) {
            if ((i) != (melody_select + 1)) {
                DrawImage2(gl, img_chord_back, 51 + i * 75, pos_y + 11);
            } else {
                DrawImage2(gl, img_chord_backs, 51 + i * 75, pos_y + 11);
            }
        }
        DrawImage2(gl, img_chord_number, 70, pos_y + 31);
    }

    /**
     * While recording, the red dot shows during the first half of each second.
     */
    void DrawRecordingStopButton(GL10 g, float pos_y) {
        DrawImage2(g, img_rec_back, 1145, pos_y + 17);
        if (timer_nhap_nhay_recording < 500) {
            DrawImage2(g, img_rec_red, 1178, pos_y + 42);
        }
    }

    /**
     * Draws the top bar: the play or stop and hand icons, then either the song name with a
     * progress bar or the instrument name.
     */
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
            // The name bitmap is redrawn only after a new song is chosen. Text from the first '('
            // or '-' after position 0 is cut, along with the character before it, and names over
            // 28 chars are shortened with "..."; "Song - Artist" becomes "Song".
            if (refresh_bitmap_song_name_top) {
                refresh_bitmap_song_name_top = false;
                bitmap_song_name_top.eraseColor(0);

                String ten_bai_hat = (song_select_itempost < PianoKeyLayout.song_name.length)
                        ? PianoKeyLayout.song_name[song_select_itempost]
                        : PianoKeyLayout.song_name_recording[song_select_itempost - PianoKeyLayout.song_name.length];

                int i = ten_bai_hat.indexOf('(');
                if (i > 0) { ten_bai_hat = ten_bai_hat.substring(0, i - 1); }
                i = ten_bai_hat.indexOf('-');
                if (i > 0) { ten_bai_hat = ten_bai_hat.substring(0, i - 1); }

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
            // The bar is song_time*548/total_time units wide; a zero total draws no bar.
            if (total_time != 0) {
                DrawImage3(gl, img_dot_color[2],
                        572, pos_y + 10, song_time * 548 / total_time, 55);
            }
            DrawBitmap(gl, bitmap_song_name_top, 616, pos_y + 15);
        } else {
            switch (op_instrument) {
                case OP_INSTRUMENT_A_PIANO: DrawImage2CenterX(gl, img_text_acoustic_piano,   846, pos_y + 24); break;
                case OP_INSTRUMENT_E_PIANO: DrawImage2CenterX(gl, img_text_electric_piano,   846, pos_y + 24); break;
                case OP_INSTRUMENT_A_GUITAR: DrawImage2CenterX(gl, img_text_acoustic_guitar,  846, pos_y + 24); break;
                case OP_INSTRUMENT_E_GUITAR: DrawImage2CenterX(gl, img_text_electric_guitar,  846, pos_y + 24); break;
                case OP_INSTRUMENT_ORGAN: DrawImage2CenterX(gl, img_text_organ,            846, pos_y + 24); break;
                case OP_INSTRUMENT_TRUMPET: DrawImage2CenterX(gl, img_text_trumpet,          846, pos_y + 24); break;
                case OP_INSTRUMENT_VIOLIN: DrawImage2CenterX(gl, img_text_violin,           846, pos_y + 24); break;
                case OP_INSTRUMENT_XYLOPHONE: DrawImage2CenterX(gl, img_text_xylophone,        846, pos_y + 24); break;
                case OP_INSTRUMENT_DRUM: DrawImage2CenterX(gl, img_text_drum,             846, pos_y + 24); break;
            }
        }
        DrawImage2(gl, img_songlist, 1077, pos_y + 26);
    }

    /**
     * Shades the strip outside the visible keys, at 20 units per key from x 290. Example with 14
     * keys at position 10: shading covers 290 to 490 and 770 to 990, leaving 280 units for 14
     * keys.
     */
    void DrawScroll(GL10 g, int image_id, int op_number_of_keys_input, int keyboard_pos, float pos_y) {
        DrawImage2(g, img_scroll[image_id], 116, pos_y - 4);
        // shade the parts of the scroll bar outside the visible keys
        DrawImage3(g, img_dot_color[3],
                290, pos_y + 14, 20 * keyboard_pos, 61);
        DrawImage3(g, img_dot_color[3],
                290 + 20 * (keyboard_pos + op_number_of_keys_input), pos_y + 14,
                20 * (35 - keyboard_pos - op_number_of_keys_input), 61);
    }

    /**
     * Rotated version for the mirror layout's upper keyboard, with the shaded ends swapped.
     */
    void DrawScrollReverse(GL10 g, int image_id, int op_number_of_keys_input, int keyboard_pos, float pos_y) {
        DrawImage2Angle(g, img_scroll[image_id], 116, pos_y - 17, 180.0f);
        DrawImage3Angle(g, img_dot_color[3],
                990 - 20 * keyboard_pos, pos_y + 1,
                20 * keyboard_pos, 61, 180.0f);
        DrawImage3Angle(g, img_dot_color[3],
                290, pos_y + 1,
                20 * (35 - keyboard_pos - op_number_of_keys_input), 61, 180.0f);
    }

    void DrawMetronome(GL10 gl, float pos_y) {
        // Image 0 when off; otherwise 1 or 2 as metronome_left alternates with each click.
        int mt_status = op_metronome == OP_METRONOME_ON ? (metronome_left ? 1 : 2) : 0;
        DrawImage2(gl, img_metronome[mt_status], 3, pos_y - 1);
    }

    void DrawShowHideControlButton(GL10 g, boolean status, float pos_y) {
        DrawImage2(g, img_button_show_hide[status ? 0 : 1], 1195, pos_y - 3);
    }

    void DrawStar(GL10 gl){
      for (int i = 0; i < number_yellow_star_get; i++) {
        DrawImage2CenterScaleWidthPercentAngle(gl, img_star58, yellow_star_get[i].x, yellow_star_get[i].y, yellow_star_get[i].percent, yellow_star_get[i].angle);
      }
    }

    /**
     * Draws the nine drums in a fixed order, later ones over earlier ones. A drum uses its
     * alternate image while red. It is drawn at 94% size, inset 3% per side, while the song
     * presses it or during the first 100 ms of a touch on it; a 494-pixel drum then draws 464.36
     * pixels wide, 14.82 pixels in.
     */
    void DrawDrum(GL10 gl) {
        int num_note_draw_drum = 0;
        int[] note_draw_drum = new int[10];
        int[] note_draw_drum_time_out_drum = new int[10];
        // Collects the drum notes of live touches, with how long each has been down, capped at 100
        // ms by the timer.
        for (int i = 0; i < 10; i++) {
            int note = touch[i].note;
            if (touch[i].id_touch == -9999)
                continue;
            if (note >= 60) {
                note_draw_drum[num_note_draw_drum] = note;
                note_draw_drum_time_out_drum[num_note_draw_drum] = touch[i].time_out_drum;
                num_note_draw_drum++;
            }
        }

        // Diagonal background stripes from the one-pixel column, 120 units apart.
        for (int i = 0; i < 15; i++) {
            DrawImage3Angle(gl, img_drum_back, i * 120 - 200, -150, 40, 1000,
                    45.0f);
        }
        // 0: normal image, 1: pressed (shrunk) image, 2: alternate image
        // an unknown key status keeps the state of the previous drum
        int drum_state = 0;

        // Note 63 is drawn first, so it lies beneath the rest; PressedDrum tests it last.
        switch (song_key_status[63]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 63) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[3][0], screenWidth_2
                            - screenScaleHeightx109, screenHeightForDrumH
                            + screenScaleHeightx319, screenScaleHeightx494,
                    screenScaleHeightx494);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[3][0], screenWidth_2
                            - screenScaleHeightx109 + screenScaleHeightx494 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx319
                            + screenScaleHeightx494 * 0.03f,
                    screenScaleHeightx494 * 0.94f, screenScaleHeightx494 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[3][1], screenWidth_2
                            - screenScaleHeightx109, screenHeightForDrumH
                            + screenScaleHeightx319, screenScaleHeightx494,
                    screenScaleHeightx494);
        }

        switch (song_key_status[68]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 68) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[8][0], screenWidth_2
                    - screenScaleHeightx401, screenHeightForDrumH
                    + screenScaleHeightx310, screenScaleHeightx386,
                    screenScaleHeightx386);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[8][0], screenWidth_2
                    - screenScaleHeightx401 + screenScaleHeightx386 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx310
                            + screenScaleHeightx386 * 0.03f,
                    screenScaleHeightx386 * 0.94f, screenScaleHeightx386 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[8][1], screenWidth_2
                    - screenScaleHeightx401, screenHeightForDrumH
                    + screenScaleHeightx310, screenScaleHeightx386,
                    screenScaleHeightx386);
        }

        switch (song_key_status[64]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 64) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[4][0], screenWidth_2
                    + screenScaleHeightx290, screenHeightForDrumH
                    + screenScaleHeightx344, screenScaleHeightx344,
                    screenScaleHeightx344);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[4][0], screenWidth_2
                            + screenScaleHeightx290 + screenScaleHeightx344 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx344
                            + screenScaleHeightx344 * 0.03f,
                    screenScaleHeightx344 * 0.94f, screenScaleHeightx344 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[4][1], screenWidth_2
                    + screenScaleHeightx290, screenHeightForDrumH
                    + screenScaleHeightx344, screenScaleHeightx344,
                    screenScaleHeightx344);
        }

        switch (song_key_status[62]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 62) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[2][0], screenWidth_2
                    - screenScaleHeightx247, screenHeightForDrumH
                    + screenScaleHeightx66, screenScaleHeightx267,
                    screenScaleHeightx267);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[2][0], screenWidth_2
                            - screenScaleHeightx247 + screenScaleHeightx267 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx66
                            + screenScaleHeightx267 * 0.03f,
                    screenScaleHeightx267 * 0.94f, screenScaleHeightx267 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[2][1], screenWidth_2
                    - screenScaleHeightx247, screenHeightForDrumH
                    + screenScaleHeightx66, screenScaleHeightx267,
                    screenScaleHeightx267);
        }

        switch (song_key_status[65]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 65) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[5][0], screenWidth_2
                    + screenScaleHeightx12, screenHeightForDrumH
                    + screenScaleHeightx62, screenScaleHeightx274,
                    screenScaleHeightx274);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[5][0], screenWidth_2
                            + screenScaleHeightx12 + screenScaleHeightx274 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx62
                            + screenScaleHeightx274 * 0.03f,
                    screenScaleHeightx274 * 0.94f, screenScaleHeightx274 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[5][1], screenWidth_2
                    + screenScaleHeightx12, screenHeightForDrumH
                    + screenScaleHeightx62, screenScaleHeightx274,
                    screenScaleHeightx274);
        }

        switch (song_key_status[60]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 60) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[0][0], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH
                    + screenScaleHeightx411, screenScaleHeightx310,
                    screenScaleHeightx310);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[0][0], screenWidth_2
                            - screenScaleHeightx625 + screenScaleHeightx310 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx411
                            + screenScaleHeightx310 * 0.03f,
                    screenScaleHeightx310 * 0.94f, screenScaleHeightx310 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[0][1], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH
                    + screenScaleHeightx411, screenScaleHeightx310,
                    screenScaleHeightx310);
        }

        switch (song_key_status[66]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 66) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[6][0], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH
                    + screenScaleHeightx240, screenScaleHeightx310,
                    screenScaleHeightx310);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[6][0], screenWidth_2
                            - screenScaleHeightx625 + screenScaleHeightx310 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx240
                            + screenScaleHeightx310 * 0.03f,
                    screenScaleHeightx310 * 0.94f, screenScaleHeightx310 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[6][1], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH
                    + screenScaleHeightx240, screenScaleHeightx310,
                    screenScaleHeightx310);
        }

        switch (song_key_status[61]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 61) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[1][0], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH,
                    screenScaleHeightx386, screenScaleHeightx386);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[1][0], screenWidth_2
                            - screenScaleHeightx625 + screenScaleHeightx386 * 0.03f,
                    screenHeightForDrumH + screenScaleHeightx386 * 0.03f,
                    screenScaleHeightx386 * 0.94f, screenScaleHeightx386 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[1][1], screenWidth_2
                    - screenScaleHeightx625, screenHeightForDrumH,
                    screenScaleHeightx386, screenScaleHeightx386);
        }

        switch (song_key_status[67]) {
            case KEY_STATUS_NORMAL:
                drum_state = 0;
                break;
            case KEY_STATUS_RED:
                drum_state = 2;
                break;
            case KEY_STATUS_PRESSED:
                drum_state = 1;
                break;
        }
        for (int i = 0; i < num_note_draw_drum; i++) {
            if (note_draw_drum[i] == 67) {
                if (note_draw_drum_time_out_drum[i] < 100)
                    drum_state = 1;
            }
        }
        // Note 67 is drawn last, on top, and PressedDrum tests it first.
        if (drum_state == 0) {
            DrawImage4(gl, img_drum[7][0],
                    screenWidth_2 + screenScaleHeightx274, -screenScaleHeightx44
                            + screenHeightForDrumH, screenScaleHeightx415,
                    screenScaleHeightx415);
        } else if (drum_state == 1) {
            DrawImage4(gl, img_drum[7][0], screenWidth_2
                            + screenScaleHeightx274
                            + screenScaleHeightx415 * 0.03f, screenHeightForDrumH
                            - screenScaleHeightx44 + screenScaleHeightx415 * 0.03f,
                    screenScaleHeightx415 * 0.94f, screenScaleHeightx415 * 0.94f);
        } else if (drum_state == 2) {
            DrawImage4(gl, img_drum[7][1],
                    screenWidth_2 + screenScaleHeightx274, -screenScaleHeightx44
                            + screenHeightForDrumH, screenScaleHeightx415,
                    screenScaleHeightx415);
        }

    }

    /**
     * Draws the song's coming notes falling onto the lower keyboard. A group triggered at time t
     * is drawn at y 360 - (t - song_time)/5, so a group one second ahead is 200 units above the
     * keys. Groups are drawn from the current index until one is at least 400 units up. White
     * notes centre on their key at 1.3 key widths, black notes on the black key at 0.8.
     */
    void DrawFallNoteSong(GL10 gl) {
        if (song_is_playing) {

            // width of one key on a 1280 wide layout
            float screenWidth_1 = 1280.0f / op_number_of_keys;
            float screenWidth_1_2 = screenWidth_1 / 2;
            float width_black_key = (( screenWidth_1 * 78 ) / 128);
            float width_black_key_2 = width_black_key/2;

            float fall_size = screenWidth_1 * 1.3f;
            float fall_size_black = screenWidth_1 * 0.8f;

            int songselect = song_select;
            int song_time_c = song_time;
            int j = song_time_index;
            float timeshowcuanote = 0;

            // Each pass reads the trigger time at j, then draws the entries after it that share
            // the next time, the same grouping playback uses.
            while (j < SongLength(songselect) / 2 - 1 && timeshowcuanote < 400) {
                timeshowcuanote = (SongData(songselect, j * 2 + 1) - song_time_c) / 5;
                int timeplay_j1 = SongData(songselect, (j + 1) * 2 + 1);
                // draw all following notes that start at the same time
                do {
                    j++;
                    int value = SongData(songselect, j * 2);
                    if (value >= 0 && value <= 59) {
                        if (PianoKeyLayout.note_is_white[value % 12]) {
                            int key = PianoKeyLayout.note_to_key_index[value] - keyboard1_pos;
                            if (key >= 0 && key < op_number_of_keys) {
                                DrawImage3CenterScaleWidth(gl, img_fall,
                                        key * screenWidth_1 + screenWidth_1_2, 360 - timeshowcuanote,
                                        fall_size, fall_size);
                            }
                        } else {
                            int key = PianoKeyLayout.note_to_key_index[value] - keyboard1_pos;
                            if (key >= -1 && key < op_number_of_keys) {
                                DrawImage3CenterScaleWidth(
                                        gl,
                                        img_fall,
                                        (key + 1)
                                                * screenWidth_1
                                                - PianoKeyLayout.KEY_BLACK_CX[PianoKeyLayout.note_to_key_index[value] % 7]
                                                * width_black_key + width_black_key_2,
                                        360 - timeshowcuanote, fall_size_black,
                                        fall_size_black);
                            }
                        }
                    }
                } while (j < SongLength(songselect) / 2 - 1
                        && timeplay_j1 == SongData(songselect, (j + 1) * 2 + 1));
            }

        }
    }

				/**
				 * Draws the player's queued notes at their rising y. For each note it scans the
				 * visible keys, plus one black key at the left, and draws a marker where the note
				 * matches, using the same x formulas as DrawFallNoteSong.
				 */
				void DrawFallNotePlay(GL10 gl) {
	float note_xk = 1280.0f / op_number_of_keys;
	float note_x = 1280.0f / op_number_of_keys / 2.0f;
	float note_x1 = 1280.0f / op_number_of_keys * (78.0f / 128.0f) / 2.0f;
	float note_sc = 1280.0f / op_number_of_keys * 1.3f;
	float note_sc1 = 1280.0f / op_number_of_keys * 0.8f;
	int i = queue_fall_note_play_out;
	while(i != queue_fall_note_play_in) {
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
		i %= NUMBER_FALL_NOTE_PLAY;
	}
}

				/**
				 * y_top is clamped at -36, so when the controls hide, the staff moves up by at
				 * most 36 units. Draws the background stripes, the stars and then the staff image.
				 */
				void DrawKhuongBack(GL10 gl)
{
	float y_temp = y_top;
	if(y_temp < -36)
		y_temp = -36;
	for(int u = 0; u < 15; ++u) {
		DrawImage3Angle(gl, img_drum_back, 120 * u - 200, -50, 40, 500, 45);
	}
	// Stars go between the stripes and the staff.
	DrawStar(gl);
	DrawImage2(gl, img_staff, 0.0f, 150 + y_temp);
}

				/**
				 * Draws one note head at x with its ledger lines and, for notes NOTE_THANG marks,
				 * img_staff_t beside it; y_temp shifts everything with the bar.
				 */
				void DrawKhuong1Note(GL10 gl, int i, float x, float y_temp) {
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

				/**
				 * Scrolls the song's notes across the staff. A group triggered at time t sits at x
				 * 1130 + (t - song_time)/5, moving left 0.2 units per ms at normal speed, the same
				 * speed as the player's own markers. It first steps back while groups are less
				 * than 980 units behind, so played notes keep scrolling toward x 150, then draws
				 * forward until a group is 150 units ahead. Notes outside x 150 to 1280 are not
				 * drawn.
				 */
				void DrawKhuongNoteSong(GL10 gl) {
	if(!song_is_playing)
		return;
	int song_length = SongLength(song_select);
	int song_time_copy = song_time;
	int i = song_time_index;
	float y_temp = y_top;
	if(y_temp < -36)
		y_temp = -36;
	// Example: at song_time 10000, a group timed 6000 sits at -800 and is kept.
	while(i > 0 && i < song_length / 2 && (SongData(song_select, i * 2 + 1) - song_time_copy) / 5 > -980)
		--i;
	float time_x = 0;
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
		// An up stem runs from 60 above the highest head to 8 below it; a down stem runs from 13
		// to 81 below a head. min_y and max_y collect that span over the chord.
		float min_y = 9999;
		float max_y = -9999;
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
	// Shades the entry zone at the right, x 1145 to 1280.
	DrawImage3(gl, img_dot_color[5], 1145, 0, 135, 360);
}

				/**
				 * Draws the player's queued notes. Consecutive entries with the same x form one
				 * chord, whose stem is drawn when x changes and once more after the last entry.
				 */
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
			// A new x means the previous chord is complete, so its stem is drawn from the
			// collected span before the new chord starts.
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
		i %= NUMBER_KHUONG_NOTE_PLAY;
	}
	if(preview_x != -1) {
		if(dir_up)
			DrawImage3(gl, img_staff_line_v, preview_x + 27, min_y, 4, max_y - min_y);
		else
			DrawImage3(gl, img_staff_line_v, preview_x - 1, min_y, 4, max_y - min_y);
	}
}
	
	/**
	 * Drives everything that moves through a CountDownTimer ticking every 16 ms. Each tick
	 * measures real elapsed time and advances the control bar, touch timeouts, the audio check,
	 * note queues, metronome, blinking, keyboard slide, stars, song playback and the chord melody.
	 * It requests a frame only if something visible changed. Ticks run on the thread that created
	 * the timer, the same one that receives touches.
	 */
	void MainTimer()
	{
		millisUntilFinishedLast = 100000000;
		
		countDownTimer = new CountDownTimer(millisUntilFinishedLast, 16) {

			@Override
			public void onTick(long millisUntilFinished) {
				
				boolean run_render = false;
				
				// Ticks can arrive late, so the gap is capped at 1000 ms to stop a stall from
				// jumping songs far ahead. A non-positive gap, as after Resume restarts the
				// countdown, only updates the stored value.
				int tick_time = (int) (millisUntilFinishedLast - millisUntilFinished);
				millisUntilFinishedLast = millisUntilFinished;
				if(tick_time > 1000) tick_time = 1000;
				if(tick_time <= 0) return;
				
				float y_top_target = 0;
				// The bar slides at 0.3 units per ms: to 0, or 360 in the mirror layout, when
				// shown, and to 150 above that when hidden. Hiding from 0 takes 500 ms.
				if(op_keyboard == OP_KEYBOARD_MIRROR && op_instrument != OP_INSTRUMENT_DRUM) y_top_target = 360.0f;
				if(show_control){
					if(y_top < y_top_target){
						y_top += 0.3f*tick_time;
						if(y_top > y_top_target) {
							y_top = y_top_target;
							UpdateAdViewShowHide();
						}
						run_render = true;
					}
				}
				else{
					if(y_top > y_top_target-150.0f){
						y_top -= 0.3f*tick_time;
						if(y_top < y_top_target-150.0f) y_top = y_top_target-150.0f;
						run_render = true;
					}
				}
					
				// A slot with no move for 5000 ms is freed. For drum hits, time_out_drum counts to
				// 100 ms and then requests a frame so the drum returns to full size.
				for(int i = 0; i < 10; i++){
					if(touch[i].id_touch != -9999){
						touch[i].time_out += tick_time;
						if(touch[i].time_out >= 5000){
							touch[i].id_touch = -9999;
							run_render = true;
						}
						else if(touch[i].note >= 60){
							if(touch[i].time_out_drum < 100){
								touch[i].time_out_drum += tick_time;
								if(touch[i].time_out_drum > 100){
									touch[i].time_out_drum = 100;
									run_render = true;
								}
							}
						}
					}
				}
				
				// Restart audio when the ready counter has stopped changing
				timer_start_audio += tick_time;
				// A -1 count skips the check.
				if(timer_start_audio >= 500){
					timer_start_audio = 0;
					int onAudioReady_count_new = getOnAudioReadyCount();
					if(onAudioReady_count_new != -1){
						if(onAudioReady_count_new == onAudioReady_count){
							startAudio();
						}
					}
					onAudioReady_count = onAudioReady_count_new;
				}
				
				//Note play
				if(queue_khuong_note_play_out != queue_khuong_note_play_in){
					for(int i = queue_khuong_note_play_out; i != queue_khuong_note_play_in; i++, i %= NUMBER_KHUONG_NOTE_PLAY){
						queue_khuong_note_play[i].x -= 0.2f * tick_time;
						if(queue_khuong_note_play[i].x < 150){
							queue_khuong_note_play_out = (i+1)%NUMBER_KHUONG_NOTE_PLAY;
						}
					}
					if(op_keyboard == OP_KEYBOARD_NOTE) run_render = true;
				}
				// Fall markers rise 0.3 units per ms and are dropped above y -100.
				if(queue_fall_note_play_out != queue_fall_note_play_in){
					for(int i = queue_fall_note_play_out; i != queue_fall_note_play_in; i++, i %= NUMBER_FALL_NOTE_PLAY){
						queue_fall_note_play[i].y -= 0.3f * tick_time;
						if(queue_fall_note_play[i].y < -100.0f){
							queue_fall_note_play_out = (i+1)%NUMBER_FALL_NOTE_PLAY;
						}
					}
					if(op_keyboard == OP_KEYBOARD_FALL) run_render = true;
				}
				
				if(op_metronome == OP_METRONOME_ON){
					// At speed 1.0 there is a click every 768 ms, about 78 per minute; the
					// remainder is kept so clicks do not drift.
					timer_play_metronome += (int) (tick_time * SPEED[op_speed-1]);
					if(timer_play_metronome >= 768){
						timer_play_metronome %= 768;
						PlayNote(PianoKeyLayout.METRONOME);
						metronome_left = !metronome_left;
						run_render = true;
					}
				}
				
				if(time_out_next_red_key > 0){
					time_out_next_red_key -= tick_time;
					if(time_out_next_red_key < 0) time_out_next_red_key = 0;
				}
				
				if(is_recording){
					// A frame is requested only when the blink crosses 500 or wraps, the two
					// moments the dot changes.
					if(timer_nhap_nhay_recording < 500 && timer_nhap_nhay_recording + tick_time >= 500) run_render = true;
					timer_nhap_nhay_recording += tick_time;
					if(timer_nhap_nhay_recording >= 1000){
						timer_nhap_nhay_recording = 0;
						run_render = true;
					}
				}
				
				if(popup_keyboard_input){
					// The keyboard slides 2 units per ms, covering its 320-unit travel in 160 ms.
					if(keyboard_input_y > 400){
						keyboard_input_y -= 2*tick_time;
						if(keyboard_input_y < 400) keyboard_input_y = 400;
						run_render = true;
					}
					if(timer_nhap_nhay_cursor < 500 && timer_nhap_nhay_cursor + tick_time >= 500) run_render = true;
					timer_nhap_nhay_cursor += tick_time;
					if(timer_nhap_nhay_cursor >= 1000){
						timer_nhap_nhay_cursor = 0;
						run_render = true;
					}
				}
				else{
					if(keyboard_input_y < 720){
						keyboard_input_y += 2*tick_time;
						if(keyboard_input_y > 720) keyboard_input_y = 720;
						run_render = true;
					}
				}
				
				for(int i = 0; i < number_yellow_star_get; i++){
					if(yellow_star_get[i].percent < yellow_star_get[i].percent_to){
						run_render = true;
						yellow_star_get[i].percent += 0.001f*tick_time;
						if(yellow_star_get[i].percent > yellow_star_get[i].percent_to) yellow_star_get[i].percent = yellow_star_get[i].percent_to;
					}
				}
				
				// A song_time of 0 resets the run, so setting song_time to 0 anywhere restarts the
				// song with cleared counters and stars.
				if(song_is_playing){
					int time_song = song_select;
					
					if(song_time == 0){
						song_time_last = 0;
						song_time_index = 0;
						red_key_show = false;
						song_time_stop = false;
						number_yellow_star_get = 0;
						number_red_key_press_ok = 0;
						number_red_key_press = 0;
						ResetSongKeyStatus();
					}
					if(!song_time_stop){
						song_time += (int) (tick_time * SPEED[op_speed-1]);
						// Reaching the last int, the total length, ends the run and saves its
						// stars.
						if(song_time >= SongData(time_song, SongLength(time_song)-1)){
							song_hand = false;
							song_is_playing = false;
							UpdateAndSaveYellowStar();
							ResetSongKeyStatus();
						}
						else{
							if(!song_hand){
								// Auto mode: 50 ms before the next group, pressed notes are
								// stopped unless keep vibrating is on, and all marks are cleared.
								// 100 ms after a group, pressed drum marks are cleared.
								if(song_time >= SongData(time_song, song_time_index*2+1) - 50){
									if(IsStopPlayNote()){
										for(int i = 0; i < 60; i++){
											if(song_key_status[i] == KEY_STATUS_PRESSED) stopPlayAudio(i+op_transpose);
										}
									}
									ResetSongKeyStatus();
								}
								else if(song_time >= song_time_last + 100){
									for(int i = 60; i < 69; i++){
										if(song_key_status[i] == KEY_STATUS_PRESSED) song_key_status[i] = KEY_STATUS_NORMAL;
									}
								}
								
								// When song_time reaches the current index's time, every entry of
								// the following group is played and marked pressed, and
								// song_time_index ends on the group's last entry.
								if(song_time >= SongData(time_song, song_time_index*2+1)&& (song_time_index < SongLength(time_song)/2-1)){
									song_time_last = song_time;
									int song_time_cur = SongData(time_song, (song_time_index+1)*2+1);
									while(true)
									{
										song_time_index++;
										int key_note = SongData(time_song, song_time_index*2);
										if(key_note >= 0 && key_note < 69){
											PlayNote(key_note);
											song_key_status[key_note] = KEY_STATUS_PRESSED;
										}
										if(song_time_index >= SongLength(time_song)/2-1) break;
										if(song_time_cur != SongData(time_song, (song_time_index+1)*2+1)) break;
									}
								}
							}
							else{
								// Hand mode: marks the next group red. A group with no note in 0
								// to 68 marks nothing, and the index moves past it.
								if(!red_key_show){
									if(song_time_index < SongLength(time_song)/2-1){
										int song_time_index_temp = song_time_index;
										int song_time_cur = SongData(time_song, (song_time_index_temp+1)*2+1);
										while(true)
										{
											song_time_index_temp++;
											int key_note = SongData(time_song, song_time_index_temp*2);
											if(key_note >= 0 && key_note < 69){
												song_key_status[key_note] = KEY_STATUS_RED;
												red_key_show = true;
											}
											if(song_time_index_temp >= SongLength(time_song)/2-1) break;
											if(song_time_cur != SongData(time_song, (song_time_index_temp+1)*2+1)) break;
										}
										if(!red_key_show){
											song_time_index = song_time_index_temp;
										}
									}
									run_timer_press_red_key_get_star = false;
								}
								else{
									// The 400 ms on-time window opens 200 ms before the group's
									// time.
									if(!run_timer_press_red_key_get_star){
										if(song_time >= SongData(time_song, song_time_index*2+1)-200){
											run_timer_press_red_key_get_star = true;
											timer_press_red_key_get_star = 0;
										}
									}
									// The clock stops at the group's time until the player hits a
									// red key.
									if(song_time >= SongData(time_song, song_time_index*2+1)){
										song_time = SongData(time_song, song_time_index*2+1);
										song_time_stop = true;
									}
								}
							}
						}
						run_render = true;
					}
					else{
						// While the clock is held, if none of the red keys is on a visible
						// keyboard, or on the drums in the drum view, the group is played
						// automatically and the song moves on. The song therefore never waits for
						// a key off screen.
						boolean press_all_note_red = true;
						if(op_instrument != OP_INSTRUMENT_DRUM){
							if(op_keyboard == OP_KEYBOARD_ONE || op_keyboard == OP_KEYBOARD_FALL || op_keyboard == OP_KEYBOARD_NOTE){
								for(int i = 0; i < op_number_of_keys; i++){
									if(song_key_status[PianoKeyLayout.key_white[keyboard1_pos+i]] == KEY_STATUS_RED){
										press_all_note_red = false;
										break;
									}
								}
								if(press_all_note_red){
									for(int i = -1; i < op_number_of_keys; i++){
										// Black keys are checked from one position left of the
										// window, as they are drawn.
										if(keyboard1_pos+i < 0 || keyboard1_pos+i >= 35) continue;
										if(PianoKeyLayout.key_black[keyboard1_pos+i] == PianoKeyLayout.LANG) continue;
										if(song_key_status[PianoKeyLayout.key_black[keyboard1_pos+i]] == KEY_STATUS_RED){
											press_all_note_red = false;
											break;
										}
									}
								}
							}
							else if(op_keyboard == OP_KEYBOARD_TWO || op_keyboard == OP_KEYBOARD_MIRROR){
								for(int i = 0; i < op_number_of_keys; i++){
									if(song_key_status[PianoKeyLayout.key_white[keyboard1_pos+i]] == KEY_STATUS_RED || song_key_status[PianoKeyLayout.key_white[keyboard2_pos+i]] == KEY_STATUS_RED){
										press_all_note_red = false;
										break;
									}
								}
								if(press_all_note_red){
									for(int i = -1; i < op_number_of_keys; i++){
										if(keyboard1_pos+i >= 0 && keyboard1_pos+i < 35){
											if(PianoKeyLayout.key_black[keyboard1_pos+i] != PianoKeyLayout.LANG){
												if(song_key_status[PianoKeyLayout.key_black[keyboard1_pos+i]] == KEY_STATUS_RED){
													press_all_note_red = false;
													break;
												}
											}
										}
										if(keyboard2_pos+i >= 0 && keyboard2_pos+i < 35){
											if(PianoKeyLayout.key_black[keyboard2_pos+i] != PianoKeyLayout.LANG){
												if(song_key_status[PianoKeyLayout.key_black[keyboard2_pos+i]] == KEY_STATUS_RED){
													press_all_note_red = false;
													break;
												}
											}
										}
									}
								}
							}
						}
						else{
							for(int i = 60; i < 69; i++){
								if(song_key_status[i] == KEY_STATUS_RED){
									press_all_note_red = false;
									break;
								}
							}
						}
						if(press_all_note_red){
							for(int i = 0; i < 69; i++){
								if(song_key_status[i] == KEY_STATUS_RED){
									PlayNote(i);
								}
							}
							ResetSongKeyStatus();
							red_key_show = false;
							song_time_stop = false;
							if(song_time_index < SongLength(time_song)/2-1){
								int song_time_cur = SongData(time_song, (song_time_index+1)*2+1);
								while(true)
								{
									song_time_index++;
									if(song_time_index >= SongLength(time_song)/2-1) break;
									if(song_time_cur != SongData(time_song, (song_time_index+1)*2+1)) break;
								}
							}
							run_render = true;
						}
					}
					
					// The star window timer advances at song speed and stops at 400.
					if(run_timer_press_red_key_get_star)
					{
						if(timer_press_red_key_get_star < 400){
							timer_press_red_key_get_star += (int) (tick_time * SPEED[op_speed-1]);
							if(timer_press_red_key_get_star > 400) timer_press_red_key_get_star = 400;
						}
					}
				}
				
				// Chord melody: when melody_time reaches the current triple's time, the previous
				// notes are stopped. The next group of triples is then played from
				// chords_note_press plus the chord offset and octave shift, wrapped into 0 to 59.
				if(op_chords == OP_CHORDS_ON && chords_note_press != -1){
					if(melody_select != -1){
						melody_time += (int) (tick_time * SPEED[op_speed-1]);
						if(melody_time >= melody[melody_select][melody_time_index*3+2]){
							int gam = PianoKeyLayout.note_to_key_index[chords_note_press] % 7;
							// Time wraps by the loop length before playing. At the end of the loop
							// the index wraps with it, and triple 0 plays next.
							if(melody_time >= melody[melody_select][melody[melody_select].length-1]) melody_time -= melody[melody_select][melody[melody_select].length-1];
							int melody_time_cur = melody[melody_select][((melody_time_index+1)%(melody[melody_select].length/3))*3+2];
							
							if(IsStopPlayNote()){
								for(int i = 0; i < number_melody_note_play_last; i++){
									stopPlayAudio(melody_note_play_last[i]+op_transpose);
								}
							}
							number_melody_note_play_last = 0;
							while(true)
							{
								// Each triple adds the chord offset picked by its first value,
								// then 12 times its octave shift.
								melody_time_index++; melody_time_index %= melody[melody_select].length/3;																	
								int key_note = chords_note_press;
								key_note += chord_note[gam][chord_keys[gam]][melody[melody_select][melody_time_index*3]];
								key_note += melody[melody_select][melody_time_index*3+1]*12;
								while(key_note < 0) key_note += 12;
								while(key_note > 59) key_note -= 12;
								PlayNote(key_note);
								
								melody_note_play_last[number_melody_note_play_last] = key_note;
								if(number_melody_note_play_last < 10) number_melody_note_play_last++;
								
								if(melody_time_index >= melody[melody_select].length/3-1) break;
								if(melody_time_cur != melody[melody_select][(melody_time_index+1)*3+2]) break;
							}
							
						}
					}
				}
				
				if(run_render) requestRender();
			}

			@Override
			public void onFinish() {
			}
		};
		countDownTimer.start();
	}

	/**
	 * Native audio and song data. getSongData and getSongLength read built-in songs by index, and
	 * playAudio takes a note and a resource loaded by loadAsset. stopPlayAudio is called with the
	 * same transposed note value used to start the note.
	 */
	public native void loadSong(AssetManager assetManager, String FileName);
	public native void startAudio();
	public native void stopAudio();
	public native void stopPlayAudio(int index);
	public native int getSongLength(int index);
	public native int getSongData(int index, int offset);
	public native int getSongStar(int index);
	public native void loadAsset(AssetManager assetManager, String FileName, int Resource);
	public native void playAudio(int index, int resource);
	public native int getOnAudioReadyCount();

	/**
	 * Releases every atlas texture; each Texture field and array must be listed here.
	 */
	void DestroyCropBitmap() {
		for (Texture t : new Texture[] {
				img_top, img_text_acoustic_piano, img_text_electric_piano, img_text_acoustic_guitar,
				img_text_electric_guitar, img_text_organ, img_text_trumpet, img_text_violin,
				img_text_xylophone, img_text_drum, img_songlist, img_hand, img_hands, img_play, img_stop,
				img_drum_back, img_fall, img_fall_back, img_staff, img_staff_line_h, img_staff_line_v,
				img_staff_note, img_staff_t, img_p1, img_p2, img_p3, img_p2_bt_rec, img_star58, img_chord_back,
				img_chord_backs, img_chord_number, img_rec_back, img_rec_red })
			t.destroy();
		for (Texture[] a : new Texture[][] {
				img_scroll, img_dot_color, img_key, img_key_label_back, img_key_label_23456,
				img_key_label_cdefgab, img_key_label_doremifasollasi, img_key_chord_label, img_p2_tab,
				img_text23_0_9, img_text23_ABCDEFGmdim, img_star17, img_metronome, img_button_show_hide,
				img_search_key, img_search_key_mask })
			for (Texture t : a) t.destroy();
		for (Texture[] a : img_drum)
			for (Texture t : a) t.destroy();
	}

	/**
	 * Half-open rectangle test: the left and top edges are inside, the right and bottom edges are
	 * not.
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
	 * Moves left by number, stopping at 0; position 5 minus 7 gives 0.
	 */
	int ScrollLeft(int in, int number) {
		if (in > number) {
			in -= number;
		} else {
			in = 0;
		}
		return in;
	}

	/**
	 * GL callbacks run on the renderer thread and read the fields the touch and timer code writes.
	 */
	private final class MyRenderer implements GLSurfaceView.Renderer {

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// Blending with GL_ONE for the source expects premultiplied colours, which Android
			// bitmaps use. Depth testing is off, so draw order alone decides what is on top.
			gl.glEnable(GL10.GL_ALPHA_TEST);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

			// Crops need a live GL context, so they are cut here, again for each new surface.
			InitCropBitmap();
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glClearColor(0, 0, 0, 1);

			screenWidth = width;
			screenHeight = height;

			screenScaleWidth = screenWidth / 1280f;
			screenScaleHeight = screenHeight / 720f;
			gl.glViewport(0, 0, screenWidth, screenHeight);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Pixel projection with y down: (0, 0) is the top-left corner.
			gl.glOrthof(0, screenWidth, screenHeight, 0, -1.0f, 1.0f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();

			// The drum area is limited to a 16:9 height and centred vertically
			if (screenHeight > screenWidth * 9 / 16) {
				// Example: on a 1280x800 pixel surface, the drum area is 720 high and starts 40
				// pixels down.
				screenHeightForDrum = screenWidth * 9 / 16;
			} else {
				screenHeightForDrum = screenHeight;
			}

			screenHeightForDrumH = (screenHeight - screenHeightForDrum) / 2;
			screenScaleHeightForDrum = screenHeightForDrum / 720f;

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

			screenWidth_2 = screenWidth / 2;

		}

    
    	/**
    	 * Draws the layout for the current instrument and keyboard mode, then the open popup, then
    	 * the search keyboard while it is on screen. Controls are drawn only while the bar has not
    	 * slid fully away, y_top above -150. Positions mirror the hit tests in OnAllPressed and
    	 * OnAllReleased.
    	 */
    	@Override
	    public void onDrawFrame(GL10 gl) {
			float y_obj;
			int op_label_chord;
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    		// Binds the shared unit quad as the vertex array for every draw this frame.
    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
			switch (op_instrument) {
			case OP_INSTRUMENT_DRUM:
				DrawDrum(gl);
				if (y_top > - 150) {
					DrawTop(gl, y_top);
					DrawMetronome(gl, y_top + 75);
				}
				// Once the bar has slid more than 75 up, the show/hide button stays pinned at the
				// top.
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
				case OP_KEYBOARD_ONE:
					y_obj = 720;
					if (op_chords == OP_CHORDS_ON) {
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
					if (op_chords == OP_CHORDS_ON) {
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
				case OP_KEYBOARD_FALL:
					// Fall layout: lanes and markers in the upper half, keys below.
					DrawFallBack(gl, op_number_of_keys, keyboard1_pos, 0, 360);
					DrawFallNoteSong(gl);
					DrawFallNotePlay(gl);
					if (op_chords == OP_CHORDS_ON) {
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
					if (op_chords == OP_CHORDS_ON) {
						DrawChordsMelodyButton(gl, y_obj + 360);
					}
					if (is_recording) {
						DrawRecordingStopButton(gl, y_obj + 75);
					}
					break;
				case OP_KEYBOARD_NOTE:
					DrawKhuongBack(gl);
					DrawKhuongNoteSong(gl);
					DrawKhuongNotePlay(gl);
					if (op_chords == OP_CHORDS_ON) {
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
					if (op_chords == OP_CHORDS_ON) {
						DrawChordsMelodyButton(gl, y_obj + 360);
					}
					if (is_recording) {
						DrawRecordingStopButton(gl, y_obj + 75);
					}
					break;
				case OP_KEYBOARD_TWO:
					if (op_chords == OP_CHORDS_ON) {
						DrawChords (gl, op_number_of_keys, keyboard1_pos, 360, 360);
						op_label_chord = 1;
					} else {
						DrawKey(gl, op_number_of_keys, keyboard1_pos, op_label, 360, 360);
						op_label_chord = 0;
					}
					if (y_top > - 75)
						DrawScroll(gl, op_label_chord, op_number_of_keys, keyboard1_pos, y_top + 360);
					// The upper keyboard always uses plain keys with the chosen labels.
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
					if (op_chords == OP_CHORDS_ON) {
						DrawChordsMelodyButton(gl, y_obj + 360);
					}
					if (is_recording) {
						DrawRecordingStopButton(gl, y_obj + 75);
					}
					break;
				case OP_KEYBOARD_MIRROR:
					if (op_chords == OP_CHORDS_ON) {
						DrawChords (gl, op_number_of_keys, keyboard1_pos, 360, 360);
						op_label_chord = 1;
					} else {
						DrawKey(gl, op_number_of_keys, keyboard1_pos, op_label, 360, 360);
						op_label_chord = 0;
					}
					// In the mirror layout the bar is drawn only while y_top is above 210. The
					// rotated upper keyboard, drawn after it, covers everything above 360.
					if (y_top > 210) {
						DrawTop(gl, y_top);
						DrawScroll(gl, op_label_chord, op_number_of_keys, keyboard1_pos, y_top + 75);
						DrawMetronome(gl, y_top + 75);
					}
					if (op_chords == OP_CHORDS_ON) {
						DrawChordsMelodyButton(gl, y_top + 150);
					}
					DrawKeyReverse(gl, op_number_of_keys, keyboard2_pos, op_label, 0, 360);
					// Divider line across the middle of the mirror layout.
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
				// Dims the whole screen and highlights the chosen option in each row, using the
				// rectangles ReleasedPopUp tests.
				DrawImage3(gl, img_dot_color[3], 0, 0, 1280, 720);
				DrawImage3(gl, img_dot_color[1], 276, 151, 924, 320);
				switch (op_instrument) {
				case OP_INSTRUMENT_A_PIANO:
					DrawImage3(gl, img_dot_color[4], 276, 151, 105, 64);
					break;
				case OP_INSTRUMENT_E_PIANO:
					DrawImage3(gl, img_dot_color[4], 381, 151, 100, 64);
					break;
				case OP_INSTRUMENT_A_GUITAR:
					DrawImage3(gl, img_dot_color[4], 481, 151, 105, 64);
					break;
				case OP_INSTRUMENT_E_GUITAR:
					DrawImage3(gl, img_dot_color[4], 586, 151, 104, 64);
					break;
				case OP_INSTRUMENT_ORGAN:
					DrawImage3(gl, img_dot_color[4], 690, 151, 89, 64);
					break;
				case OP_INSTRUMENT_TRUMPET:
					DrawImage3(gl, img_dot_color[4], 779, 151, 115, 64);
					break;
				case OP_INSTRUMENT_VIOLIN:
					DrawImage3(gl, img_dot_color[4], 894, 151, 75, 64);
					break;
				case OP_INSTRUMENT_XYLOPHONE:
					DrawImage3(gl, img_dot_color[4], 969, 151, 143, 64);
					break;
				case OP_INSTRUMENT_DRUM:
					DrawImage3(gl, img_dot_color[4], 1112, 151, 88, 64);
					break;
				}
				switch (op_keyboard) {
				case OP_KEYBOARD_ONE:
					DrawImage3(gl, img_dot_color[4], 785, 215, 81, 64);
					break;
				case OP_KEYBOARD_FALL:
					DrawImage3(gl, img_dot_color[4], 866, 215, 69, 64);
					break;
				case OP_KEYBOARD_NOTE:
					DrawImage3(gl, img_dot_color[4], 935, 215, 85, 64);
					break;
				case OP_KEYBOARD_TWO:
					DrawImage3(gl, img_dot_color[4], 1020, 215, 77, 64);
					break;
				case OP_KEYBOARD_MIRROR:
					DrawImage3(gl, img_dot_color[4], 1097, 215, 103, 64);
					break;
				}
				switch (op_label) {
				case OP_LABEL_NONE:
					DrawImage3(gl, img_dot_color[4], 918, 279, 62, 64);
					break;
				case OP_LABEL_CDE:
					DrawImage3(gl, img_dot_color[4], 980, 279, 84, 64);
					break;
				case OP_LABEL_DOREMI:
					DrawImage3(gl, img_dot_color[4], 1064, 279, 136, 64);
					break;
				}
				switch (op_chords) {
				case OP_CHORDS_OFF:
					DrawImage3(gl, img_dot_color[4], 501, 343, 63, 64);
					break;
				case OP_CHORDS_ON:
					DrawImage3(gl, img_dot_color[4], 564, 343, 62, 64);
					break;
				}
				switch (op_metronome) {
				case OP_METRONOME_OFF:
					DrawImage3(gl, img_dot_color[4], 501, 407, 63, 64);
					break;
				case OP_METRONOME_ON:
					DrawImage3(gl, img_dot_color[4], 564, 407, 62, 64);
					break;
				}
				switch (op_keep_vibrating) {
				case OP_KEEP_VIBRATING_OFF:
					DrawImage3(gl, img_dot_color[4], 1075, 407, 63, 64);
					break;
				case OP_KEEP_VIBRATING_ON:
					DrawImage3(gl, img_dot_color[4], 1138, 407, 62, 64);
					break;
				}
				DrawImage2(gl, img_p1, 64, 75);
				// Two digits for the key count, 10 to 35.
				DrawImage2(gl, img_text23_0_9[op_number_of_keys / 10], 498, 301);
				DrawImage2(gl, img_text23_0_9[op_number_of_keys % 10], 519, 301);
				for (int i = 0; i < 7; i++) { // C,D,E,F,G,A,B
					// A chord name is one glyph centred on its 80-unit column, or a glyph plus a
					// suffix shifted left by half the suffix width so the pair stays centred.
					if (chord_image_op[i][chord_keys[i]].length == 1) {
						DrawImage2(gl, img_text23_ABCDEFGmdim[(chord_image_op[i][chord_keys[i]][0])], 
							667 - IMAGE_C23_CDEFGABmdim_WIDTH[i] / 2 + 80 * i, 365);
					} else {
						float chord_width_temp;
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
				DrawImage2(gl, img_text23_0_9[op_speed], 508, 493);
				// Transpose shows one or two digits, with a short bar before them for negative
				// values.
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
				case SONG_LIST_TAB_ALL:
					DrawImage2(gl, img_p2_tab[1], 556, 643);
					break;
				case SONG_LIST_TAB_ABC:
					DrawImage2(gl, img_p2_tab[2], 706, 643);
					break;
				case SONG_LIST_TAB_KIDS:
					DrawImage2(gl, img_p2_tab[3], 856, 643);
					break;
				case SONG_LIST_TAB_DRUM:
					DrawImage2(gl, img_p2_tab[4], 1006, 643);
					break;
				case SONG_LIST_TAB_RECORDING:
					DrawImage2(gl, img_p2_tab[0], 84, 643);
					// Each recording row gets a record button.
					for (int i = 0; i < 10; i++) {
						DrawImage2(gl, img_p2_bt_rec, 1024 - 12, i * 48 + 152);
					}
					break;
				}
				if (refresh_bitmap_song_list) { // chi can ve to lai moi lam cho toc do nhanh hon
					// list_song_index_p2 is rebuilt together with the bitmap, so the stars drawn
					// below refer to the rows the bitmap shows.
					refresh_bitmap_song_list = false;
					bitmap_song_list.eraseColor(Color.TRANSPARENT);
					for (int i = 0; i < 10; i++)
						list_song_index_p2[i] = -1;
					switch (song_list_tab) {
					case SONG_LIST_TAB_ALL:
						for (int i = 0; i < 10; i++) {
							// The All tab lists song_name in its own order, numbered from 1,
							// stopping at the non-drum count.
							if (song_page_all * 10 + i < song_name_abc.length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_all * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									PianoKeyLayout.song_name[song_page_all * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								list_song_index_p2[i] = song_page_all * 10 + i;
							} else
								break;
						}
						break;
					case SONG_LIST_TAB_ABC:
						for (int i = 0; i < 10; i++) {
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
					case SONG_LIST_TAB_KIDS:
						for (int i = 0; i < 10; i++) {
							if (song_page_kids * 10 + i < PianoKeyLayout.song_name_kids.length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_kids * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									PianoKeyLayout.song_name_kids[song_page_kids * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								list_song_index_p2[i] = GetSongIndex(PianoKeyLayout.song_name_kids[song_page_kids * 10 + i]);
							} else
								break;
						}
						break;
					case SONG_LIST_TAB_DRUM:
						for (int i = 0; i < 10; i++) {
							if (song_page_drum * 10 + i < PianoKeyLayout.song_name_drum.length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_drum * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									PianoKeyLayout.song_name_drum[song_page_drum * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								list_song_index_p2[i] = GetSongIndex(PianoKeyLayout.song_name_drum[song_page_drum * 10 + i]);
							} else
								break;
						}
						break;
					case SONG_LIST_TAB_RECORDING:
						for (int i = 0; i < 10; i++) {
							if (song_page_recording * 10 + i < PianoKeyLayout.song_name_recording.length) {
								DrawStringToBitmap(bitmap_song_list, 
									String.format("%d.", song_page_recording * 10 + i + 1),
									Paint.Align.RIGHT, 32, Color.rgb(204, 204, 204), 80, 34 + i * 48);
								DrawStringToBitmap(bitmap_song_list, 
									PianoKeyLayout.song_name_recording[song_page_recording * 10 + i], Paint.Align.LEFT, 32, 
									Color.rgb(96, 96, 96), 100, 34 + i * 48);
								if (song_recording_all[song_page_recording * 10 + i] != null
										&& song_recording_all[song_page_recording * 10 + i].length > 0) {
									// A recording's length is its last int in ms, shown as minutes
									// and seconds: 83500 shows "- 01:23".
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
					// The song's star count is fetched from the native engine once and cached. The
					// first song_yellow_star stars are drawn with one image and the rest with the
					// other, right to left from x 1080.
					if (list_song_index_p2[i] >= 0 && list_song_index_p2[i] < PianoKeyLayout.song_name.length) {
						if (song_star[list_song_index_p2[i]] < 0)
							song_star[list_song_index_p2[i]] = getSongStar(list_song_index_p2[i]);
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
					// Right-aligned, so the end of a long search text stays visible next to the
					// cursor.
					DrawStringToBitmap(bitmap_search, keyboard_input_text, Paint.Align.RIGHT, 32, 
						Color.rgb(96, 96, 96), 240, 35);
				}
				DrawBitmap(gl, bitmap_search, 888, 84);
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
					// PianoKeyLayout.song_name_recording and the flag must be set when it changes.
					String popup_recording_string = "Touch OK to start recording \"" + PianoKeyLayout.song_name_recording[recording_song_select] + "\"";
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
				// Highlight masks use the same grid as PressedKeyboardInput, offset by
				// keyboard_input_y.
				if (popup_keyboard_input && keyboard_input_key_select != -1) {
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

	}
}
