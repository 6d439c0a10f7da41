package com.bravodor.mypianophone;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * Touch handling works in a logical 1280-wide space; onTouchEvent divides raw pixel coordinates by
 * screenScaleWidth and screenScaleHeight before any hit test.
 */
public class MainStage extends GLSurfaceView
{
	/**
	 * One per active pointer; id_touch of -9999 marks a free slot, and note is -1 until the
	 * pointer lands on a key or pad.
	 */
	class STouch
	{
		int id_touch;
		float x_press;
		float y_press;
        int note;
		int time_out;
		int time_out_drum;
        int note_use_in_chords_mode;  
	}
    /**
     * 1 switches key presses from single notes to PressedKeyChords.
     */
    int op_chords = 0; 
    /**
     * -1 means no chord root is picked for the selected melody; otherwise it holds the picked
     * white-key note.
     */
    int chords_note_press = -1;
    int melody_time = 0;
    /**
     * -1 means no melody is selected, so a chord key plays its three notes directly.
     */
    int melody_select = -1;
    /**
     * One entry per scale degree, indexed by (keyboard_pos + i) % 7; it picks which chord_note
     * variant that degree uses.
     */
    int[] chord_keys = {0, 1, 1, 0, 0, 1, 2};
    /**
     * Hit test for the mirrored keyboard; the X axis is flipped and the black-key band sits at the
     * far end of the area. Returns false when the pointer is outside, off the key tables, or still
     * on the note it already holds.
     */
    boolean PressedMovedKeyReverse(float y_obj, float h_obj, float x, float y, int keyboard_pos, int index)
    {            
        // Mirror X so key index 0 is at the right edge of the screen.
        x = 1280 - x;
        if (y >= y_obj && y < y_obj + h_obj)
        {
            // op_number_of_keys white keys span the full width; with 14 keys each is about 91.4
            // wide.
            float widget_key = 1280.0f / op_number_of_keys;
            
            // The black-key band starts 262/720 of h_obj below y_obj and runs to the bottom; with
            // h_obj 360 it starts 131 below y_obj. The black index is shifted by half a key
            // because black keys sit between white keys. With a width of 91.4, x 100 gives ib 1,
            // which reads key_black[keyboard_pos].
            if (y >= y_obj + h_obj - h_obj * 458 / 720)
            {               
             // black key    
                int ib = (int)((x + widget_key / 2) / widget_key);
                // A -1 entry in key_black means there is no black key in that gap, so the touch
                // falls through to the white-key test.
                if (keyboard_pos + ib - 1 >= 0 && keyboard_pos + ib - 1 < PianoKeyLayout.key_black.length && PianoKeyLayout.key_black[keyboard_pos + ib - 1] != -1)
                {
                    // Sliding within the same key must not retrigger it.
                    if (touch[index].note == PianoKeyLayout.key_black[keyboard_pos + ib - 1])
                    {
                        return false;
                    }
                    // The stored note excludes transpose, so op_transpose is added to stop the
                    // sounding note.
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
            int i = (int)(x / widget_key);
            
            // A touch in the black band with no black key lands here and picks the white key
            // underneath.
            if (keyboard_pos + i >= 0 && keyboard_pos + i < PianoKeyLayout.key_white.length)
            {                    
                // Same note as before means the finger is still on this key; report not handled so
                // no new note starts.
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
     * Chord-mode hit test over white keys only. Both key tables are indexed with keyboard_pos + i,
     * and the range check keeps (keyboard_pos + i) % 7 non-negative.
     */
    boolean PressedKeyChords(float y_obj, float h_obj, float x, float y, int keyboard_pos, int index)
    {                       
        if (y >= y_obj && y < y_obj + h_obj)
        {             
            float wm = 1280.0f / op_number_of_keys;
            int i = (int)(x / wm);
            
            if (keyboard_pos + i >= 0 && keyboard_pos + i < PianoKeyLayout.key_white.length)
            {
                touch[index].note_use_in_chords_mode = PianoKeyLayout.key_white[keyboard_pos + i];
                // With a melody selected, the key picks or clears the chord root instead of
                // sounding.
                if (melody_select != -1)
                {
                    // chords for melody
                    if (chords_note_press == -1)
                    {
                        // First pick of a root takes the last entry of the selected melody row as
                        // melody_time.
                        melody_time = melody[melody_select][melody[melody_select].length - 1];
                        UpdateMelodyTimeIndex();
                    }

                    // Pressing the root that is already picked clears it back to -1.
                    if (chords_note_press != touch[index].note_use_in_chords_mode)
                    {
                        chords_note_press = touch[index].note_use_in_chords_mode;                           
                    }
                    else
                    {
                        chords_note_press = -1;
                    }

                    // Picking a chord stops song playback and saves its star state before the song
                    // key status is reset.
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
                   // Three chord tones: the root plus chord_note offsets for this scale degree and
                   // its chord_keys variant.
                   for (int j = 0; j < 3; j++)                       
                    {                            
                        int note = touch[index].note_use_in_chords_mode + chord_note[(keyboard_pos + i) % 7][chord_keys[(keyboard_pos + i) % 7]][j];
                        // keep the chord note within 0..59
                        while (note < 0)
                        {
                            // Each tone is shifted by whole octaves into 0..59, so 62 becomes 50
                            // and -3 becomes 9.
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
    
    float screenWidth_2, screenScaleWidth, screenScaleHeight, screenScaleHeightx12, screenScaleHeightx44, screenScaleHeightx62, screenScaleHeightx66, screenScaleHeightx109, screenScaleHeightx240, screenScaleHeightx247, screenScaleHeightx267, screenScaleHeightx274, screenScaleHeightx290, screenScaleHeightx310, screenScaleHeightx319, screenScaleHeightx344, screenScaleHeightx386, screenScaleHeightx401, screenScaleHeightx411, screenScaleHeightx415, screenScaleHeightx494, screenScaleHeightx625;
    int screenHeightForDrumH;
       
    /**
     * Drum pads are tested in screen pixels. The first pad that contains the point wins, so this
     * order decides overlaps. All pads are square.
     */
    boolean PressedDrum(float x, float y, int index)
    {
        // Undo the division done in onTouchEvent, then make y relative to the drum area.
        x *= screenScaleWidth;
        y *= screenScaleHeight;
        y -= screenHeightForDrumH;
            
        if (PointIn(x, y, screenWidth_2 + screenScaleHeightx274, - screenScaleHeightx44, screenScaleHeightx415, screenScaleHeightx415))
        {                    
            // Staying on the pad that is already held does not retrigger it, but the move still
            // counts as handled.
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
     * Consumes a press that starts on the stop-recording button. Stopping happens only on release,
     * in ReleasedStopRecordingButton.
     */
    boolean PressedMovedStopRecordingButton(float y_obj, int index)
    {
        if (is_recording)
        {
            // The button is 130 wide at the right edge and covers y_obj + 10 up to, but not
            // including, y_obj + 85.
            if (touch[index].y_press >= y_obj + 10 && touch[index].y_press < y_obj + 85 && touch[index].x_press >= 1280 - 130 && touch[index].x_press < 1280)
            {                               
                return true;
            }
        }
        return false;
    }   
    
	/**
	 * Stops recording only if the release point lies inside the same rectangle used for the press.
	 */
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
	 * Always returns true so the view keeps getting the rest of the gesture; any exception from
	 * the handlers is discarded.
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
                // Down events only concern the pointer at the action index.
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
                // A move event carries every active pointer, so each one is re-tested.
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
		case MotionEvent.ACTION_CANCEL:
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
        }          
        return true;  
	}

    /**
     * Ten slots, so at most ten simultaneous pointers are tracked.
     */
    STouch[] touch = new STouch[10];
    int op_instrument = 0, op_keyboard = 0, op_number_of_keys = 14;
    int op_transpose = 0, keyboard1_pos = 10, keyboard2_pos = 21;    
    boolean song_is_playing = false, song_hand = false, is_recording = false; 
    int popup = 0;
    boolean show_control = true;
    
    /**
     * Routes a new pointer to the first control or key that claims it; every hit test returns at
     * the first match.
     */
    void OnAllPressed(int id, float x, float y)
    {                
        int index = -1;
        // The slot is claimed before any hit test, so it stays taken even when a control consumes
        // the press.
        for (int i = 0; i < 10; i++)
        {
            if (touch[i].id_touch == -9999)
            {                    
                touch[i].id_touch = id;
                touch[i].x_press = x;
                touch[i].y_press = y;
                // Resetting to -1 makes the first key hit differ from the stored note, so it
                // always plays.
                touch[i].note = touch[i].note_use_in_chords_mode = -1;
                touch[i].time_out = touch[i].time_out_drum = 0;
                index = i;
                break;
            }
        }
        // All ten slots are busy; the extra pointer is ignored.
        if (index == -1)
        {
            return;
        }
        // Keyboard input is checked before popups and instruments.
        if (PressedKeyboardInput(x, y))
        {
            return;
        }
        // While a popup is open, only keyboard input is checked.
        if (popup == 0)
        {
            switch (op_instrument)  
            {				
                // Controls are tested before the pads, so a control wins where it overlaps a pad.
                // Their rows move up by 75 when show_control is false.
                case 8://drum                    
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
                        // Each layout checks its control rows before its keys, so controls take
                        // priority where they overlap the keys.
                        switch(op_keyboard)
                        {
                        // A single keyboard fills the full height, 0 to 720.
                        case 0:                       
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
                                    else if (op_chords == 1)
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
                                    if (op_chords == 1)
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
                                // Chord mode replaces plain key presses on this keyboard.
                                if (op_chords == 1)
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
                        // A single keyboard in the lower half, from 360 to 720, with control rows
                        // placed from 360 down.
                        case 1:
                        case 2:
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
                                    else if (op_chords == 1)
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
                                     if (op_chords == 1)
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
                                if (op_chords == 1)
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
                        // Two keyboards: the upper half uses keyboard2_pos and the lower half
                        // keyboard1_pos. Chord mode applies only to the lower one.
                        case 3:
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
                                    if (op_chords == 1)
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
									 if (op_chords == 1)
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
								
                                // The upper keyboard always plays single notes, even in chord
                                // mode.
                                if (PressedMovedKey(0.0f, 360.0f, x, y, keyboard2_pos, index))
                                {
                                    return;
                                }
                                if (op_chords == 1)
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
                        // The upper keyboard is mirrored, and the top bar and control rows sit in
                        // the middle band starting at 360.
                        case 4:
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
                                else if (op_chords == 1)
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
								if (op_chords == 1)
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
                            // The mirrored upper keyboard uses keyboard2_pos and never chord mode.
                            if (PressedMovedKeyReverse(0.0f, 360.0f, x, y, keyboard2_pos, index))
                            {
                                return;
                            }
                            if (op_chords == 1)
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
}
