package com.bravodor.mypianophone;

import android.opengl.GLSurfaceView;
import android.view.View;
import java.util.Random;

public class MainStage extends GLSurfaceView {
  Random rand = new Random();

  int timer_play_metronome = 0;
  boolean metronome_left = false;

  /**
   * Indexed by pointer id, so poi_id must be below 10.
   */
  STouch[] touch = new STouch[10];

  int op_instrument = 0;
  int instrument_60 = 0;
  static final int[] KHUONG_NOTE_POS_Y;
  int op_keyboard = 0;
  int op_number_of_keys = 14;
  int op_chords = 0;
  int op_metronome = 0;
  int op_transpose = 0;

  /**
   * Indexed by note, 0..68. A value of 1 marks a red key waiting to be pressed.
   */
  int[] song_key_status = new int[69];

  int keyboard1_pos = 10;
  int keyboard2_pos = 21;

  boolean song_is_playing = false;
  int song_select = 0;
  int song_time_index = 0;
  int song_time = 0;
  boolean song_hand = false;
  boolean song_time_stop = false;
  boolean red_key_show = false;
  int time_out_next_red_key = 0;
  int[] red_note_auto_play = new int[10];
  int number_red_note_auto_play = 0;
  boolean refresh_bitmap_song_name_top = true;

  int popup = 0;
  boolean show_control = true;
  float y_top = 0;

  SYellowStarGet[] yellow_star_get = new SYellowStarGet[32];
  int number_yellow_star_get = 0;

  int number_red_key_press;
  int number_red_key_press_ok;
  boolean run_timer_press_red_key_get_star;
  int timer_press_red_key_get_star;

  int chords_note_press = -1;
  int melody_select = -1;
  int melody_time = 0;
  int melody_time_index = 0;
  SFallNotePlay[] queue_fall_note_play = new SFallNotePlay[32];
  int queue_fall_note_play_in = 0;
  int queue_fall_note_play_out = 0;

  class SKhuongNotePlay {
    int note;
    boolean dir_up;
    float x, y;
  }
  SKhuongNotePlay[] queue_khuong_note_play = new SKhuongNotePlay[32];
  int queue_khuong_note_play_in = 0;
  int queue_khuong_note_play_out = 0;

  boolean PressedMovedTop(float top_y, float x, int poi_id) {
    // Returns true for any press inside the 75-pixel top bar, so the touch is consumed even when
    // no seek happens.
    if(touch[poi_id].y_press >= top_y && touch[poi_id].y_press < top_y+75) {
      int song_select = this.song_select;
      if(song_is_playing) {
        if(touch[poi_id].x_press >= 572 && touch[poi_id].x_press < 1055) {
          int total_time = SongData(song_select, SongLength(song_select)-1);
          if(total_time != 0) {
            // Maps x from 572 over 548 pixels onto 0..total_time and clamps it. Example: x=846
            // gives 274*total_time/548 = total_time/2. total_time is the time of the last song
            // entry. With a value of 0 there is nothing to seek.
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
   * Song data holds pairs with the time at odd indexes. Picks the first entry at or after
   * song_time, then moves to the last entry sharing that time. If no entry qualifies,
   * song_time_index keeps its old value.
   */
  void UpdateSongTimeIndex() {
    int song_select = this.song_select;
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
   * Same search over melody triples, whose time sits at index 2 of each triple.
   */
  void UpdateMelodyTimeIndex() {
    int melody_select = this.melody_select;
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

  boolean ReleasedTop(float top_y, float x, float y) {
    if(y >= top_y && y < top_y+75) {
      if(x >= 487 && x < 562) {
        popup = 1;
        requestRender();
        return true;
      }
      if(!song_is_playing) {
        if(x >= 562 && x < 1055) {
          // Cycles instruments 0..8. instrument_60 keeps the last value other than 8, so leaving
          // mode 8 can restore it.
          op_instrument = (op_instrument+1)%9;
          if(op_instrument != 8) {
            instrument_60 = op_instrument;
            if(op_keyboard != 4) {
              y_top = 0;
            } else {
              y_top = 360;
            }
          } else {
            instrument_60 = 0;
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
          op_metronome = 0;
          chords_note_press = -1;
          int song_select = this.song_select;
          if(song_select < PianoKeyLayout.song_name.length) {
            // The last song_name_drum.length songs switch to instrument 8. The other songs restore
            // instrument_60 on keyboard layout 1.
            if(song_select < (PianoKeyLayout.song_name.length-PianoKeyLayout.song_name_drum.length)) {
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
        } else {
          UpdateSongTimeIndex();
        }
        requestRender();
        return true;
      }
      if(x >= 1205 && x < 1280) {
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
        op_metronome = 0;
        chords_note_press = -1;
        requestRender();
        return true;
      }
    }
    return false;
  }

  boolean PressedMovedMetronome(float metronome_y, int poi_id) {
    return touch[poi_id].y_press >= metronome_y && touch[poi_id].y_press < metronome_y+85 &&
            touch[poi_id].x_press >= 0 && touch[poi_id].x_press < 75;
  }

  boolean ReleasedMetronome(float metronome_y, float x, float y) {
    if(y >= metronome_y && y < metronome_y+85 && x >= 0 && x < 75) {
      // Starting the metronome stops song play and saves the earned stars. Stopping it only clears
      // op_metronome.
      if(op_metronome == 1) {
        op_metronome = 0;
      } else {
        metronome_left = true;
        timer_play_metronome = 0;
        op_metronome = 1;
        PlayNote(69);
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

  boolean PressedMovedChordsMelodyButton(float chords_melody_y, int poi_id) {
    return touch[poi_id].y_press >= chords_melody_y && touch[poi_id].y_press < chords_melody_y+85 &&
            touch[poi_id].x_press >= 51 && touch[poi_id].x_press < 1026;
  }

  boolean ReleasedChordsMelodyButton(float chords_melody_y, float x, float y) {
    if(y >= chords_melody_y && y < chords_melody_y+85 && x >= 51 && x < 1026) {
      // Cells are 75 pixels wide from x=51. Cell 0 turns the melody off (-1), and cells 1..12
      // select melodies 0..11. Example: x=200 gives 149/75 = 1, which selects melody 0.
      int melody_select = ((int)x-51)/75;
      if(melody_select < 0) {
        melody_select = 0;
      }
      if(melody_select > 12) {
        melody_select = 12;
      }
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

  boolean PressedMovedShowHideControl(float show_hide_control_y, int poi_id) {
    return touch[poi_id].y_press >= show_hide_control_y && touch[poi_id].y_press < show_hide_control_y+85 &&
            touch[poi_id].x_press >= 1205 && touch[poi_id].x_press < 1280;
  }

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

  int ScrollRight(int keyboard_pos, int k) {
    // Keeps keyboard_pos+op_number_of_keys at most 35. Example with 14 keys: pos 18 and k=7 gives
    // 21.
    return (keyboard_pos+op_number_of_keys) < (35-k) ? keyboard_pos+k : 35-op_number_of_keys;
  }

  int ScrollXToPos(float x) {
    // 20 pixels per position from x=290, centred on the touch by half the visible key count, then
    // clamped to 0..35-op_number_of_keys. Example with 14 keys: x=640 gives 17.5-7, which becomes
    // 10.
    int key_pos = (int)((x-290)/20-op_number_of_keys/2);
    if(key_pos < 0) {
      key_pos = 0;
    }
    if(key_pos > 35-op_number_of_keys) {
      key_pos = 35-op_number_of_keys;
    }
    return key_pos;
  }

  boolean PressedMovedScroll(boolean is_keyboard_1, float scroll_y, float x, int poi_id) {
    if(touch[poi_id].y_press >= scroll_y && touch[poi_id].y_press < scroll_y+75) {
      // The arrow buttons lie inside the band but outside 290..990. They are consumed here without
      // moving the keyboard and are handled on release.
      if(touch[poi_id].x_press >= 112 && touch[poi_id].x_press < 1168) {
        if(touch[poi_id].x_press >= 290 && touch[poi_id].x_press < 990) {
          int xx = ScrollXToPos(x);
          if(is_keyboard_1) {
            if(keyboard1_pos != xx) {
              keyboard1_pos = xx;
              requestRender();
            }
          } else {
            if(keyboard2_pos != xx) {
              keyboard2_pos = xx;
              requestRender();
            }
          }
        }
        return true;
      }
    }
    return false;
  }

  boolean PressedMovedScrollReverse(float scroll_y, float x, int poi_id) {
    if(touch[poi_id].y_press >= scroll_y && touch[poi_id].y_press < scroll_y+75) {
      if(touch[poi_id].x_press >= 112 && touch[poi_id].x_press < 1168) {
        if(touch[poi_id].x_press >= 290 && touch[poi_id].x_press < 990) {
          // The second keyboard is drawn mirrored, so x is flipped and the arrow directions are
          // swapped in ReleasedScrollButtonReverse.
          int xx = ScrollXToPos(1280-x);
          if(keyboard2_pos != xx) {
            keyboard2_pos = xx;
            requestRender();
          }
        }
        return true;
      }
    }
    return false;
  }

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

  void QueueFallNotePlayIn(int note) {
    // Fill only in free play on keyboard layout 1. The index wraps at 32, which must match the
    // array size, and every slot must already hold an object.
    if(!song_is_playing && op_keyboard == 1) {
      queue_fall_note_play[queue_fall_note_play_in].note = note;
      queue_fall_note_play[queue_fall_note_play_in].y = 360;
      queue_fall_note_play_in = (queue_fall_note_play_in+1)%32;
      // ring buffer full: drop the oldest entry
      if(queue_fall_note_play_in == queue_fall_note_play_out) {
        queue_fall_note_play_out = (queue_fall_note_play_out+1)%32;
      }
    }
  }

  void QueueKhuongNotePlayIn(int note) {
    if(!song_is_playing && op_keyboard == 2) {
      int qin = -1;
      // qin is the newest queued note, or -1 when the queue is empty.
      if(queue_khuong_note_play_in != queue_khuong_note_play_out) {
        if(queue_khuong_note_play_in > 0) {
          qin = queue_khuong_note_play_in-1;
        } else
          qin = 31;
      }
      queue_khuong_note_play[queue_khuong_note_play_in].note = note;
      // A note still near its start column (x >= 1120) shares its column and stem direction with
      // the new note, so notes played together stack as one chord.
      if(qin != -1 && queue_khuong_note_play[qin].x >= 1120) {
        queue_khuong_note_play[queue_khuong_note_play_in].dir_up = queue_khuong_note_play[qin].dir_up;
        queue_khuong_note_play[queue_khuong_note_play_in].x = queue_khuong_note_play[qin].x;
      } else {
        // A new column starts at x=1130. The stem points down for notes 36 and up, and up below
        // 36.
        if(note >= 36) {
          queue_khuong_note_play[queue_khuong_note_play_in].dir_up = false;
        } else {
          queue_khuong_note_play[queue_khuong_note_play_in].dir_up = true;
        }
        queue_khuong_note_play[queue_khuong_note_play_in].x = 1130;
      }
      // note must lie within KHUONG_NOTE_POS_Y.
      queue_khuong_note_play[queue_khuong_note_play_in].y = KHUONG_NOTE_POS_Y[note];
      queue_khuong_note_play_in = (queue_khuong_note_play_in+1)%32;
      // Full ring: drop the oldest entry so one slot always stays empty to tell full from empty.
      if(queue_khuong_note_play_in == queue_khuong_note_play_out) {
        queue_khuong_note_play_out = (queue_khuong_note_play_out+1)%32;
      }
    }
  }

  /**
   * Acts only on a press of a red key, and only once time_out_next_red_key has counted back to 0.
   * This stops one press, or a slide across keys, from advancing the song twice.
   */
  void CheckPressedMovedRedKey(int note) {
    if(song_hand && red_key_show) {
      if(song_key_status[note] == 1) {
        if(time_out_next_red_key == 0) {
          number_red_key_press++;
          if(run_timer_press_red_key_get_star) {
            if(timer_press_red_key_get_star < 400) {
              number_red_key_press_ok++;
            }
          }
          // Every 100 red-key presses, a yellow star is added if at least 90 of them came while
          // the star timer ran and was under 400. Both counters then restart whether or not a star
          // was earned, and no star is added past 32.
          if(number_red_key_press >= 100) {
            if(number_red_key_press_ok >= 90) {
              if(number_yellow_star_get < 32) {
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
          // The notes auto-played for the previous step are stopped before the list is cleared and
          // refilled below. Once cleared, they can no longer be reached.
          if(IsStopPlayNote()) {
            for(int i = 0; i < number_red_note_auto_play; i++) {
              stopPlayAudio(red_note_auto_play[i] + op_transpose);
            }
          }
          number_red_note_auto_play = 0;
          // The other red keys of this step are sounded for the player. Keys 60 and up are skipped
          // in instrument mode 8, and only the first 10 are remembered for stopping later.
          for(int i = 0; i < 69; i++) {
            if(i != note) {
              if(song_key_status[i] == 1) {
                if((i >= 60) && op_instrument == 8) {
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
          // Runs after the loop because the loop reads song_key_status.
          ResetSongKeyStatus();
          red_key_show = false;
          song_time_stop = false;
          int song_select = this.song_select;
          // Steps song_time_index onto the last entry that shares the next entry's time, so the
          // whole next chord becomes the current step.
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

  boolean PressedMovedKey(float key_y, float key_h, float x, float y, int keyboard_pos, int poi_id) {
    if(y >= key_y && y < key_y+key_h) {
      float key_deltaw = 1280.0f/op_number_of_keys;
      // The upper 458/720 of the key height is where black keys sit. Their index is offset by half
      // a key width, so each cell spans the gap between two white keys. Example with 14 keys
      // (width about 91.4): x=100 gives (45.7+100)/91.4 = 1, and k = keyboard_pos.
      if(y < key_y+key_h*458f/720f) {
        int key_pos = (int)((key_deltaw/2+x)/key_deltaw);
        int k = key_pos+keyboard_pos-1;
        if(k >= 0 && k < PianoKeyLayout.key_black.length) {
          // -1 marks a gap with no black key, so the touch falls through to the white key below.
          if(PianoKeyLayout.key_black[k] != -1) {
            // Sliding within the same key returns false without retriggering. The old note of this
            // pointer is stopped before the new one starts.
            if(touch[poi_id].note != PianoKeyLayout.key_black[k]) {
              if (IsStopPlayNote()) {
                stopPlayAudio(touch[poi_id].note + op_transpose);
              }
              touch[poi_id].note = PianoKeyLayout.key_black[k];
              PlayNote(touch[poi_id].note);
              CheckPressedMovedRedKey(touch[poi_id].note);
              requestRender();
              return true;
            }
            return false;
          }
        }
      }
      int key_pos = (int)(x/key_deltaw);
      int k = key_pos+keyboard_pos;
      if(k >= 0 && k < PianoKeyLayout.key_white.length) {
        if(touch[poi_id].note != PianoKeyLayout.key_white[k]) {
          if (IsStopPlayNote()) {
            stopPlayAudio(touch[poi_id].note + op_transpose);
          }
          touch[poi_id].note = PianoKeyLayout.key_white[k];
          PlayNote(touch[poi_id].note);
          CheckPressedMovedRedKey(touch[poi_id].note);
          requestRender();
          return true;
        }
      }
    }
    return false;
  }

}
