package com.bravodor.mypianophone;

import android.opengl.GLSurfaceView;
import android.view.View;

// Touch hit-testing for the on-screen keyboard popup and visibility of the ad view.
public class MainStage extends GLSurfaceView {
    int op_instrument = 0;
    int op_keyboard = 0;
    boolean show_control = true;

    boolean popup_keyboard_input = false;
    String keyboard_input_text = "";
    int keyboard_input_key_select = -1;

    /**
     * Touch-down hit test; it only records the highlighted key and never enters text. Any touch in
     * the band y 400..720 is consumed, even one that falls between keys, and then the previous
     * selection is kept.
     */
    boolean PressedKeyboardInput(float x, float y){
        if(popup_keyboard_input) {
            // The popup has five rows: 400-458, 458-522, 522-586, 586-650 and 650-720. Bounds are
            // half-open, so a y of exactly 458 belongs to the second row.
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
                    // This row is shifted right by 50, so its nine 100-wide keys span 190..1090
                    // instead of 140..1140.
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
                    // Key indices do not follow screen order. The 150-wide outer keys are 39 and
                    // 40, while the keys between them continue at 29.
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
                    // On the bottom row, 36 is a single 500-wide key covering 390..890.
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
     * Release decides the key from where the finger lifts, not where it went down. The x/y ranges
     * must stay identical to PressedKeyboardInput, or the highlighted key and the key entered will
     * differ.
     */
    boolean ReleasedKeyboardInput(float x, float y){
        if(popup_keyboard_input) {
            // Releases in the band are always consumed. A release between keys enters nothing and
            // only redraws.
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
            // Closing happens before the consume check, so every release outside the band hides
            // the popup, whether or not it returns true.
            popup_keyboard_input = false;

            // Taps outside the popup close it; those over the main area are not consumed
            if(y<136 || x<64 || x>=1216) return true;
        }
        return false;
    }

    /**
     * This touches an Android View, so it must run on the UI thread. When adView is null it does
     * nothing.
     */
    void UpdateAdViewShowHide() {
        if(MainActivity.adView!=null) {
            if (show_control) {
                // The ad stays hidden for op_keyboard 4 unless op_instrument is 8. Hiding the
                // controls hides it regardless of these values.
                if (op_keyboard == 4 && op_instrument != 8)
                    MainActivity.adView.setVisibility(View.GONE);
                else MainActivity.adView.setVisibility(View.VISIBLE);
            } else MainActivity.adView.setVisibility(View.GONE);
        }
    }
}
