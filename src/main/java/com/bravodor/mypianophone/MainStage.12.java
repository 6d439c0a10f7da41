package com.bravodor.mypianophone;

import android.opengl.GLSurfaceView;
import android.os.CountDownTimer;

public class MainStage  extends GLSurfaceView{
	static final float[] SPEED;
	
	CountDownTimer countDownTimer = null;	
	long millisUntilFinishedLast;
	int timer_nhap_nhay_recording = 0;
	int timer_nhap_nhay_cursor = 0;
	int timer_start_audio = 0;
	int timer_play_metronome = 0;
	boolean metronome_left = false;
	
	int number_red_key_press;
	int number_red_key_press_ok;
	boolean run_timer_press_red_key_get_star;
	int timer_press_red_key_get_star;
	
	STouch[] touch = new STouch[10];
	
	int op_instrument = 0;
	int op_keyboard = 0;
	int op_number_of_keys = 14;
	int op_chords = 0;
	int op_metronome = 0;
	int op_speed = 5;
	int op_transpose = 0;
	
	/**
	 * Per-key state: 0 idle, 1 red key waiting for a press, 2 sounding from playback.
	 */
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

	boolean is_recording = false;
	boolean show_control = true;
	float y_top = 0.0f;
	boolean popup_keyboard_input = false;
	float keyboard_input_y = 720;
	SYellowStarGet[] yellow_star_get = new SYellowStarGet[32];
	int number_yellow_star_get = 0;
	
	int[] chord_keys = {0,1,1,0,0,1,2};
	int chords_note_press = -1;
	
	int melody_select = -1;
	int melody_time = 0;
	int melody_time_index = 0;
	int[] melody_note_play_last = new int[10];
	int number_melody_note_play_last = 0;
	
	SKhuongNotePlay[] queue_khuong_note_play = new SKhuongNotePlay[32]; 
	int queue_khuong_note_play_in = 0;
	int queue_khuong_note_play_out = 0;
	
	SFallNotePlay[] queue_fall_note_play = new SFallNotePlay[32]; 
	int queue_fall_note_play_in = 0;
	int queue_fall_note_play_out = 0;
	
	int onAudioReady_count = -1;
	
	void MainTimer()
	{
		millisUntilFinishedLast = 100000000;
		
		countDownTimer = new CountDownTimer(millisUntilFinishedLast, 16) {

			@Override
			public void onTick(long millisUntilFinished) {
				
				boolean run_render = false;
				
				// The timer counts down from 100000000 ms, so the drop in remaining time since the
				// last tick is the real elapsed time. A stall is capped at 1000 ms so animations
				// do not jump, and a tick with no elapsed time is skipped.
				int tick_time = (int) (millisUntilFinishedLast - millisUntilFinished);
				millisUntilFinishedLast = millisUntilFinished;
				if(tick_time > 1000) tick_time = 1000;
				if(tick_time <= 0) return;
				
				float y_top_target = 0;
				// Hidden controls slide 150 above the target at 0.3 per ms. Moving 0 to 360 takes
				// 1.2 s.
				if(op_keyboard == 4 && op_instrument != 8) y_top_target = 360.0f;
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
					
				for(int i = 0; i < 10; i++){
					if(touch[i].id_touch != -9999){
						touch[i].time_out += tick_time;
						// A touch held 5000 ms is released. An id of -9999 marks a free slot.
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
				// The stored count starts at -1 and a reading of -1 never restarts, so at least
				// two readings 500 ms apart must agree before startAudio runs.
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
					// Ring buffer of 32: in == out means empty. The out index moves past every
					// entry that has scrolled left of x = 150, so those entries are dropped.
					for(int i = queue_khuong_note_play_out; i != queue_khuong_note_play_in; i++, i %= 32){
						queue_khuong_note_play[i].x -= 0.2f * tick_time;
						if(queue_khuong_note_play[i].x < 150){
							queue_khuong_note_play_out = (i+1)%32;
						}
					}
					if(op_keyboard == 2) run_render = true;
				}
				if(queue_fall_note_play_out != queue_fall_note_play_in){
					for(int i = queue_fall_note_play_out; i != queue_fall_note_play_in; i++, i %= 32){
						queue_fall_note_play[i].y -= 0.3f * tick_time;
						if(queue_fall_note_play[i].y < -100.0f){
							queue_fall_note_play_out = (i+1)%32;
						}
					}
					if(op_keyboard == 1) run_render = true;
				}
				
				if(op_metronome == 1){
					// op_speed is 1-based into SPEED. A click plays every 768 scaled units, and
					// the remainder is kept so the beat does not drift.
					timer_play_metronome += (int) (tick_time * SPEED[op_speed-1]);
					if(timer_play_metronome >= 768){
						int key_note = 69;
						timer_play_metronome %= 768;
						PlayNote(key_note);
						metronome_left = !metronome_left;
						run_render = true;
					}
				}
				
				if(time_out_next_red_key > 0){
					time_out_next_red_key -= tick_time;
					if(time_out_next_red_key < 0) time_out_next_red_key = 0;
				}
				
				if(is_recording){
					// Renders only when the blink crosses 500 and when it wraps at 1000, giving
					// two redraws per second instead of one per tick.
					if(timer_nhap_nhay_recording < 500 && timer_nhap_nhay_recording + tick_time >= 500) run_render = true;
					timer_nhap_nhay_recording += tick_time;
					if(timer_nhap_nhay_recording >= 1000){
						timer_nhap_nhay_recording = 0;
						run_render = true;
					}
				}
				
				if(popup_keyboard_input){
					// The popup moves 2 per ms, so 720 to 400 takes 160 ms.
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
						// 0.001 per ms fills a star from 0 to 1 in one second.
						yellow_star_get[i].percent += 0.001f*tick_time;
						if(yellow_star_get[i].percent > yellow_star_get[i].percent_to) yellow_star_get[i].percent = yellow_star_get[i].percent_to;
					}
				}
				
				if(song_is_playing){
					int time_song = song_select;
					
					// song_time of 0 marks a fresh start, so all per-song state and stars are
					// cleared before time advances.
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
						// Song data holds (note, time) pairs at index*2 and index*2+1. The song
						// ends when time reaches the time of the last pair.
						if(song_time >= SongData(time_song, SongLength(time_song)-1)){
							song_hand = false;
							song_is_playing = false;
							UpdateAndSaveYellowStar();
							ResetSongKeyStatus();
						}
						else{
							if(!song_hand){
								// 50 units before the next event, notes still marked 2 are stopped
								// so they do not overlap the next chord.
								if(song_time >= SongData(time_song, song_time_index*2+1) - 50){
									if(IsStopPlayNote()){
										for(int i = 0; i < 60; i++){
											if(song_key_status[i] == 2) stopPlayAudio(i+op_transpose);
										}
									}
									ResetSongKeyStatus();
								}
								else if(song_time >= song_time_last + 100){
									for(int i = 60; i < 69; i++){
										if(song_key_status[i] == 2) song_key_status[i] = 0;
									}
								}
								
								// Plays every pair that shares the next time value as one chord.
								// The loop stops at the last pair or when the time changes.
								if(song_time >= SongData(time_song, song_time_index*2+1)&& (song_time_index < SongLength(time_song)/2-1)){
									song_time_last = song_time;
									int song_time_cur = SongData(time_song, (song_time_index+1)*2+1);
									while(true)
									{
										song_time_index++;
										int key_note = SongData(time_song, song_time_index*2);
										if(key_note >= 0 && key_note < 69){
											PlayNote(key_note);
											song_key_status[key_note] = 2;
										}
										if(song_time_index >= SongLength(time_song)/2-1) break;
										if(song_time_cur != SongData(time_song, (song_time_index+1)*2+1)) break;
									}
								}
							}
							else{
								// In hand mode the next chord's keys are marked 1 (red) instead of
								// played. If none of them is in 0..68, the index skips past that
								// chord.
								if(!red_key_show){
									if(song_time_index < SongLength(time_song)/2-1){
										int song_time_index_temp = song_time_index;
										int song_time_cur = SongData(time_song, (song_time_index_temp+1)*2+1);
										while(true)
										{
											song_time_index_temp++;
											int key_note = SongData(time_song, song_time_index_temp*2);
											if(key_note >= 0 && key_note < 69){
												song_key_status[key_note] = 1;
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
									if(!run_timer_press_red_key_get_star){
										if(song_time >= SongData(time_song, song_time_index*2+1)-200){
											run_timer_press_red_key_get_star = true;
											timer_press_red_key_get_star = 0;
										}
									}
									// Freezes song_time here. Time does not advance again until
									// every red key has been pressed.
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
						boolean press_all_note_red = true;
						if(op_instrument != 8){
							if(op_keyboard == 0 || op_keyboard == 1 || op_keyboard == 2){
								// Only keys inside the visible window of op_number_of_keys white
								// keys count as needing a press.
								for(int i = 0; i < op_number_of_keys; i++){
									if(song_key_status[KeyData.key_white[keyboard1_pos+i]] == 1){
										press_all_note_red = false;
										break;
									}
								}
								if(press_all_note_red){
									// Starting at -1 includes the black key left of the first
									// white key. Positions outside 0..34 and key_black entries of
									// -1 (no black key) are skipped.
									for(int i = -1; i < op_number_of_keys; i++){
										if(keyboard1_pos+i < 0 || keyboard1_pos+i >= 35) continue;
										if(KeyData.key_black[keyboard1_pos+i] == -1) continue;
										if(song_key_status[KeyData.key_black[keyboard1_pos+i]] == 1){
											press_all_note_red = false;
											break;
										}
									}
								}
							}
							else if(op_keyboard == 3 || op_keyboard == 4){
								for(int i = 0; i < op_number_of_keys; i++){
									if(song_key_status[KeyData.key_white[keyboard1_pos+i]] == 1 || song_key_status[KeyData.key_white[keyboard2_pos+i]] == 1){
										press_all_note_red = false;
										break;
									}
								}
								if(press_all_note_red){
									for(int i = -1; i < op_number_of_keys; i++){
										if(keyboard1_pos+i >= 0 && keyboard1_pos+i < 35){
											if(KeyData.key_black[keyboard1_pos+i] != -1){
												if(song_key_status[KeyData.key_black[keyboard1_pos+i]] == 1){
													press_all_note_red = false;
													break;
												}
											}
										}
										if(keyboard2_pos+i >= 0 && keyboard2_pos+i < 35){
											if(KeyData.key_black[keyboard2_pos+i] != -1){
												if(song_key_status[KeyData.key_black[keyboard2_pos+i]] == 1){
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
							// Instrument 8 only uses keys 60 to 68.
							for(int i = 60; i < 69; i++){
								if(song_key_status[i] == 1){
									press_all_note_red = false;
									break;
								}
							}
						}
						// Once all visible red keys are pressed they sound, and the index moves to
						// the last pair of that chord.
						if(press_all_note_red){
							for(int i = 0; i < 69; i++){
								if(song_key_status[i] == 1){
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
					
					if(run_timer_press_red_key_get_star)
					{
						if(timer_press_red_key_get_star < 400){
							timer_press_red_key_get_star += (int) (tick_time * SPEED[op_speed-1]);
							if(timer_press_red_key_get_star > 400) timer_press_red_key_get_star = 400;
						}
					}
				}
				
				if(op_chords == 1 && chords_note_press != -1){
					if(melody_select != -1){
						melody_time += (int) (tick_time * SPEED[op_speed-1]);
						// Melody data is (degree, octave shift, time) triples. The last value is
						// the loop length, so melody_time wraps and the melody repeats.
						if(melody_time >= melody[melody_select][melody_time_index*3+2]){
							// Scale position of the held chord note selects its chord shape in
							// chord_note.
							int gam = KeyData.note_to_key_index[chords_note_press] % 7;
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
}
