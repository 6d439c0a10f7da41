package com.bravodor.mypianophone;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Random;

public class MainStage extends GLSurfaceView
{
    static final int IMG_DOT_0_0_0 = 0;
    static final int IMG_DOT_220_220_220 = 1;
    static final int IMG_DOT_255_255_255 = 2;
    static final int IMG_DOT_0_0_0_o20 = 3;
    static final int IMG_DOT_96_96_96 = 4;
    static final int IMG_DOT_0_0_0_o50 = 5;
    /**
     * One past the last IMG_DOT index. It sizes img_dot_color, so a new dot index must raise it.
     */
    static final int IMG_DOT_LENGTH = 6;
    /**
     * These drum indices run 0 to 8, which is the first dimension of img_drum.
     */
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
     * These run 0 to 5, which is the size of img_key.
     */
    static final int IMG_KEY_WHITE = 0;
    static final int IMG_KEY_WHITES = 1;
    static final int IMG_KEY_WHITER = 2;
    static final int IMG_KEY_BLACK = 3;
    static final int IMG_KEY_BLACKS = 4;
    static final int IMG_KEY_BLACKR = 5;

    static final int KEYBOARD_INPUT_STATUS_UPPER_FIRST = 0;
    static final int KEYBOARD_INPUT_STATUS_LOWER = 1;
    static final int KEYBOARD_INPUT_STATUS_UPPER = 2;

    static final int OP_INSTRUMENT_A_PIANO = 0;
    static final int OP_INSTRUMENT_E_PIANO = 1;
    static final int OP_INSTRUMENT_A_GUITAR = 2;
    static final int OP_INSTRUMENT_E_GUITAR = 3;
    static final int OP_INSTRUMENT_ORGAN = 4;
    static final int OP_INSTRUMENT_TRUMPET = 5;
    static final int OP_INSTRUMENT_VIOLIN = 6;
    static final int OP_INSTRUMENT_XYLOPHONE = 7;
    static final int OP_INSTRUMENT_DRUM = 8;
    static final int OP_KEYBOARD_ONE = 0;
    static final int OP_KEYBOARD_FALL = 1;
    static final int OP_KEYBOARD_NOTE = 2;
    static final int OP_KEYBOARD_TWO = 3;
    static final int OP_KEYBOARD_MIRROR = 4;
    static final int OP_LABEL_NONE = 0;
    static final int OP_LABEL_CDE = 1;
    static final int OP_LABEL_DOREMI = 2;
    static final int OP_CHORDS_OFF = 0;
    static final int OP_CHORDS_ON = 1;
    static final int OP_METRONOME_OFF = 0;
    static final int OP_METRONOME_ON = 1;
    static final int OP_KEEP_VIBRATING_OFF = 0;
    static final int OP_KEEP_VIBRATING_ON = 1;
    static final int KEY_STATUS_NORMAL = 0;
    static final int KEY_STATUS_RED = 1;
    static final int KEY_STATUS_PRESSED = 2;
    static final int NUMBER_FALL_NOTE_PLAY = 32;
    static final int NUMBER_YELLOW_STAR_GET = 32;
    static final int SONG_LIST_TAB_ALL = 0;
    static final int SONG_LIST_TAB_ABC = 1;
    static final int SONG_LIST_TAB_KIDS = 2;
    static final int SONG_LIST_TAB_DRUM = 3;
    static final int SONG_LIST_TAB_RECORDING = 4;
    /**
     * This order differs from the SONG_LIST_TAB constants. Recording is 0 here but 4 there, so the
     * two sets cannot be swapped for one another.
     */
    static final int IMG_P2_TAB_RECORDING = 0;
    static final int IMG_P2_TAB_ALL = 1;
    static final int IMG_P2_TAB_ABC = 2;
    static final int IMG_P2_TAB_KIDS = 3;
    static final int IMG_P2_TAB_DRUM = 4;
    static final int TIME_OUT_DRUM_MS = 100;
    /**
     * Nine speed factors in ascending order, with 1.0 at index 4. Any index into this table must
     * stay within 0 to 8.
     */
    static final float[] SPEED = { 0.5f, 0.625f, 0.75f, 0.875f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f };

    /**
     * These width lists have 7, 5, 7 and 9 entries, matching the lengths of the label texture
     * arrays with the same names.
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
     * One value per note, 60 entries, in the same order as NOTE_THANG. The first two octaves hold
     * identical values.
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
     * One Y per note, 60 entries. Y drops by 10 for each staff step, and a black key shares the Y
     * of the white key just below it: indices 0 and 1 are both 336, and 1 is black in NOTE_THANG.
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
     * The native library loads once, when the class is first initialised. If it is missing, the
     * class fails to load before any instance exists.
     */
    static
    {
        System.loadLibrary("native-lib");
    }

    String package_name = "com.bravodor.mypianophone";
    Context context;
    Random rand = new Random();
    private FloatBuffer vertexBuffer;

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

    int screenWidth;
    float screenScaleWidth;
    float screenScaleHeight;
    int screenHeight;
    float screenWidth_2;
    int screenHeightForDrum;
    int screenHeightForDrumH;
    float screenScaleHeightForDrum;
    long millisUntilFinishedLast;
    CountDownTimer countDownTimer = null;
    int timer_nhap_nhay_recording = 0;
    int timer_nhap_nhay_cursor = 0;
    int timer_start_audio = 0;
    int timer_play_metronome = 0;
    boolean metronome_left = false;
    int number_red_key_press;
    int number_red_key_press_ok;
    boolean run_timer_press_red_key_get_star;
    int timer_press_red_key_get_star;
    /**
     * Inner, non-static classes, so each object keeps a reference to its MainStage and can only be
     * built from an instance.
     */
    class SYellowStarGet { float x, y, percent, percent_to, angle; }
    class STouch { int id_touch, note_use_in_chords_mode, time_out, time_out_drum, note; float x_press, y_press; }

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
     * Ten slots that are null until STouch objects are stored in them.
     */
    STouch[] touch = new STouch[10];
    int op_instrument = OP_INSTRUMENT_A_PIANO;
    int instrument_60 = 0;
    int op_keyboard = OP_KEYBOARD_ONE;
    int op_number_of_keys = 14;
    int op_label = OP_LABEL_CDE;
    int op_chords = OP_CHORDS_OFF;
    int op_metronome = OP_METRONOME_OFF;
    int op_keep_vibrating = OP_KEEP_VIBRATING_OFF;
    int op_speed = 5;
    int op_transpose = 0;
    int[] song_key_status = new int[69];
    int keyboard1_pos = 10;
    int keyboard2_pos = 21;
    boolean song_is_playing = false;
    int song_select = 0;
    int song_time_index = 0;
    int song_time = 0;
    int song_time_last = 0;
    boolean song_hand = false;
    boolean song_time_stop = false;
    boolean red_key_show = false;
    int time_out_next_red_key = 0;
    int[] red_note_auto_play = new int[10];
    int number_red_note_auto_play = 0;
    boolean is_recording = false;
    int recording_song_select = 0;
    int song_list_tab = SONG_LIST_TAB_ALL;
    int song_page_all = 0;
    int song_page_abc = 0;
    int song_page_kids = 0;
    int song_page_drum = 0;
    int song_page_recording = 0;
    /**
     * Field initialisers run before the constructor body, so each view allocates this at once: 960
     * * 480 * 4 bytes = 1,843,200 bytes.
     */
    Bitmap bitmap_song_list = Bitmap.createBitmap(960, 480, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_list = true;
    Bitmap bitmap_song_name_top = Bitmap.createBitmap(460, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_song_name_top = true;
    Bitmap bitmap_popup_recording = Bitmap.createBitmap(640, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_popup_recording = true;
    Bitmap bitmap_search = Bitmap.createBitmap(240, 45, Bitmap.Config.ARGB_8888);
    boolean refresh_bitmap_search = true;
    int popup = 0;
    boolean show_control = true;
    float y_top = 0.0f;
    boolean popup_keyboard_input = false;
    int keyboard_input_status = KEYBOARD_INPUT_STATUS_LOWER;
    String keyboard_input_text = "";
    float keyboard_input_y = 720.0f;
    int keyboard_input_key_select = -1;
    /**
     * Both strings have the same length and differ only in letter case at each index. An index
     * found in one selects the same key in the other.
     */
    static final String STRING_LOWER = "1234567890qwertyuiopasdfghjklzxcvbnm ,.";
    static final String STRING_UPPER = "1234567890QWERTYUIOPASDFGHJKLZXCVBNM ,.";
    String[] song_name_abc;
    String[] song_name_abc_en;
    String[] song_name_search;
    int song_name_search_length = 0;
    /**
     * The outer length follows SongData.song_name_recording. Each inner array stays null until one
     * is assigned.
     */
    int[][] song_recording_all = new int[SongData.song_name_recording.length][];
    /**
     * Fixed capacity of 1000. song_recording_length counts how many entries are in use.
     */
    int[] song_recording = new int[1000];
    int song_recording_length = 0;
    int recording_delay = 0;
    long recording_time_last = -1;
    int[] song_star = new int[SongData.song_name.length];
    int[] song_yellow_star = new int[SongData.song_name.length];
    SYellowStarGet[] yellow_star_get = new SYellowStarGet[NUMBER_YELLOW_STAR_GET];
    int number_yellow_star_get = 0;
    int[] list_song_index_p2 = new int[10];

    /**
     * For each of the seven entries, chord_keys[i] must be less than chord_note[i].length and
     * chord_image_op[i].length. Only entry 6 has a third variant, so only it may hold 2.
     */
    int[] chord_keys = new int[] { 0, 1, 1, 0, 0, 1, 2 };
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
     * Together these hold 0 to 14 exactly once, one for each of the 15 img_key_chord_label
     * textures.
     */
    int[][] chord_image_key = new int[][]
            {
                    { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 8, 9 }, { 10, 11 }, { 12, 13, 14 }
            };

    int chords_note_press = -1;

    int melody_select = -1;
    int melody_time = 0;
    int melody_time_index = 0;
    int[] melody_note_play_last = new int[10];
    int number_melody_note_play_last = 0;
    /**
     * Each row is a list of triples whose third value never decreases. Triples with equal third
     * values share a moment. Every row ends at 16*192 = 3072. 96*16 and 16*96 are the same value.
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

    class SKhuongNotePlay { float x, y; int note; boolean dir_up; }
    /**
     * NUMBER_KHUONG_NOTE_PLAY is a compile-time static constant, so it is already set here even
     * though it is declared below.
     */
    SKhuongNotePlay[] queue_khuong_note_play = new SKhuongNotePlay[NUMBER_KHUONG_NOTE_PLAY];
    int queue_khuong_note_play_in = 0;
    int queue_khuong_note_play_out = 0;
    static final int NUMBER_KHUONG_NOTE_PLAY = 32;

    class SFallNotePlay { int note; float y; }
    SFallNotePlay[] queue_fall_note_play = new SFallNotePlay[NUMBER_FALL_NOTE_PLAY];
    int queue_fall_note_play_in = 0;
    int queue_fall_note_play_out = 0;

    int onAudioReady_count = -1;

    public MainStage(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        // The EGL config chooser has to be set before setRenderer, and GLSurfaceView rejects it
        // afterwards. This asks for 8-bit RGBA with no depth or stencil buffer.
        setEGLConfigChooser(8 , 8, 8, 8, 0, 0);
        setRenderer(new MyRenderer());
        // Render mode can only be set once setRenderer has created the GL thread. From then on a
        // frame is drawn only when a render is requested.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // unit quad as a triangle strip
        ByteBuffer bb = ByteBuffer.allocateDirect(4 * 4 * 3);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(new float[]
        {
            -0.5f, -0.5f, 0.0f,
            0.5f, -0.5f, 0.0f,
            -0.5f, 0.5f, 0.0f,
            0.5f, 0.5f, 0.0f
        });
        // After put the position sits at 12. GL reads from the current position, so it is rewound
        // to the start.
        vertexBuffer.position(0);

        InitValue();
        MainTimer();
    }

    void Pause()
    {
        stopAudio();
        if(countDownTimer != null) countDownTimer.cancel();
    }

    void Resume()
    {
        // start() begins the countdown again from its full length, not from where cancel stopped
        // it.
        if(countDownTimer != null) countDownTimer.start();
    }

    void Destroy()
    {
        stopAudio();

        if(countDownTimer != null) countDownTimer.cancel();
        DestroyCropBitmap();
    }
}
