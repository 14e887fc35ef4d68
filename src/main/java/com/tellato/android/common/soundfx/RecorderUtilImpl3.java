/*
 * Records a voice clip that starts when sound is heard and ends after a stretch of silence, then
 * plays it back through a SoundPool. initRecorder sets up the pool and the recorder through
 * MediaUtil and then runs recording(). That loop blocks its thread until cancel() clears running,
 * so the other methods run on other threads and reach the loop only through the volatile
 * recordingState. The loop moves INIT to RECORDING to WRITING to PLAYING_START to PLAYING, or
 * through RESET back to INIT when a clip is too short. loadNewSound loads the saved file,
 * playRecord plays it, and the playCompleted runnable or pause() then moves the state to PAUSED;
 * every state change is also passed to the CallbackRecorder.
 */
package com.tellato.android.common.soundfx;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Handler;
import android.util.Log;

import com.tellato.android.common.soundfx.MediaUtil.RECORDING_STATE;

public class RecorderUtilImpl3 implements RecorderUtil {
	/**
	 * Sound pool using to load record to play
	 */
	private SoundPool sndPool = null;
	/**
	 * Id of the recorded sound to play in the sound pool
	 */
	int recordedSound = 0;
	/**
	 * Stream id returned by the sound pool for the playback started last
	 */
	int playingStream = 0;

	/**
	 * Silence level required not to interrupt record
	 */
	final double limitVol = 1;
	/**
	 * Path to save stream during recording
	 */
	String fileSavePath = "";
	/**
	 * Delay of silence interval
	 */
	long silenceLimit = 2000;
	/**
	 * Written by the loop, by pause() and resume(), and by the playCompleted runnable on other
	 * threads; volatile so that each loop pass reads the latest value. It stays null until
	 * initRecorder makes its first change.
	 */
	volatile RECORDING_STATE recordingState;
	/**
	 * Main loop running
	 */
	volatile boolean running;

	/**
	 * Absolute timeout for recording, if something has happened in recording block
	 */
	long timeout = 0;
	/**
	 * Minimum length of recorded sound interval
	 */
	final long absoluteDuringMinTime = 400;
	/** 
	 * Absolute length of recorded sound interval
	 */
	long absoluteDuringTime = 0;

	/**
	 * Whether the recorder was paused
	 */
	boolean paused = false;

	/**
	 * Whether the recorder was started
	 */
	boolean isStarted = false;
	
	/**
	 * Set only by initRecorder; every state change, finished load and playback end is reported to
	 * it, so initRecorder must run before any other method.
	 */
	private CallbackRecorder callbackRecorder;
	/**
	 * Created anew by each playRecord on the calling thread, so playCompleted is posted back to
	 * that thread's Looper; null until the first playback.
	 */
	private Handler playCompletedHandler;
	
	/**
	 * SoundPool gives no completion event, so this runs after the clip length that playRecord
	 * scaled and posted.
	 */
	private Runnable playCompleted = new Runnable() {
		
		@Override
		public void run() {
            Log.i("recorderutil", "call playComplete");
            // As in pause(), a finished playback needs loadNewSound before the next one.
            recordedSound = 0;
            callbackRecorder.playComplete();
            
            // Moves to PAUSED without setting paused, so resume() does not return to INIT after a
            // playback that ended on its own.
            changeRecordingState(RECORDING_STATE.STATE_PAUSED);
		}
	};
	
	class RecorderOnLoadCompleteListener implements OnLoadCompleteListener {

		/**
		 * Reports each finished load to the callback whatever the status, and without the
		 * sampleId; loadNewSound stores the id itself from load().
		 */
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			
				Log.i("recorderutil", "onLoadComplete");
                callbackRecorder.newSoundLoaded();
		}
		
	}
	
	/**
	 * Because running starts true, recording() loops from its first call until cancel().
	 */
	public RecorderUtilImpl3() {
		running = true;
	}

	/**
	 * Stores the state before notifying the callback, so a callback that calls getRecordingState
	 * sees the new value.
	 */
	private void changeRecordingState(RECORDING_STATE newState) {
        Log.i("recorderutil", "++ UtilImpl3 changeRecordingState: " + newState);
        recordingState = newState;
        callbackRecorder.changeRecorderState(newState);
    }

	@Override
	public void cancel() {
		this.terminate();
	}

	@Override
	public RECORDING_STATE getRecordingState() {
		return recordingState;
	}

	/**
	 * Blocks: after setup it runs recording() on this thread and returns only once cancel() has
	 * ended the loop. The previous recorder and pool are released first.
	 */
	@Override
	public void initRecorder(CallbackRecorder callbackRecorder, long silenceLimit, long timeout, String fileSavePath) {
		this.callbackRecorder = callbackRecorder;
		
		this.silenceLimit = silenceLimit;
		this.timeout = timeout;
		this.fileSavePath = fileSavePath;
		
		Log.i("recorderutil", "|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||");
        Log.i("recorderutil", "||||||||||||||||||||| new initRecorder ||||||||||||||||||||||||");
        Log.i("recorderutil", "|||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||");

        MediaUtil.recorderDestruct();

		if (sndPool != null) {
			sndPool.release();
		}
		// Up to 16 streams at once on the music stream type; the last argument is the sample-rate
		// conversion quality.
		sndPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);         
        sndPool.setOnLoadCompleteListener(new RecorderOnLoadCompleteListener());
        
        // INIT is only reported here; recorderConstructAndStart leaves the state at RECORDING, so
        // the loop starts by waiting for sound and does not build the recorder a second time.
        changeRecordingState(RECORDING_STATE.STATE_INIT);

        Log.i("recorderutil", "recorderConstructAndStart");

        recorderConstructAndStart();
        recording();
	}

	@Override
	public void loadNewSound() {
		Log.i("recorderutil", "RecorderUtilImpl: loadNewSound()");
        // load() returns the sample id at once while decoding goes on; the sample can play only
        // after onLoadComplete. Each call loads the file again under a new id.
        recordedSound = sndPool.load(fileSavePath, 1);
        Log.i("recorderutil", "sndPool load new file");
	}

	@Override
	public void pause() {
		Log.i("recorderutil", "------ RecorderUtil: pause(), paused: " + this.paused);
		    if (this.isStarted) {
		    	Log.i("recorderutil", "isStarted");
                this.isStarted = false;
            }
            if(sndPool != null){
            	Log.i("recorderutil", "sndPool stop()");
            	sndPool.stop(playingStream);
            }
            // Cleared once here, so loadNewSound must be called again before the next playback.
            recordedSound = 0;
            // Cancel the pending play-completed callback
            if (playCompletedHandler != null) {
            	playCompletedHandler.removeCallbacks(playCompleted);
            }
            changeRecordingState(RECORDING_STATE.STATE_PAUSED);
            paused = true;
	}

	@Override
	public void playCancel() {
	}

	@Override
	 public void playRecord(float playbackSpeed, float leftVolume, float rightVolume) {
	        Log.i("recorderutil", "RecorderUtilImpl: playRecord()");
	        
	        if (playCompletedHandler != null) {
	        	playCompletedHandler.removeCallbacks(playCompleted);
	        }
	        playCompletedHandler = new Handler();
			// At speed 2.0 with a 2600 ms clip, factor is 0.5 and playCompleted fires after 1300
			// ms; at speed 0.5 it fires after 5200 ms.
			float factor = 1/playbackSpeed; 
			
	        Log.i("recorderutil", "playRecord factor:" + factor);

	        // The stored length stays unscaled, so every call scales it from the recording's length.
	        long playDuringTime = (long)(absoluteDuringTime * factor);
	        Log.i("recorderutil", "playRecord playDuringTime:" + playDuringTime);
	        playCompletedHandler.postDelayed(playCompleted, playDuringTime);
	        // Priority 1 and loop 0 play the clip once at rate playbackSpeed; the stream id is
	        // kept so pause() can stop it.
	        playingStream = sndPool.play(recordedSound, leftVolume, rightVolume, 1, 0, playbackSpeed);
	 }
	
    /**
     * recording function
     */
    public void recording() {

        long startRecordTime = 0;
        long startSilenceTime = -1;
    	Log.i("recorderutil", "..... recording");

        startRecordTime = System.currentTimeMillis();

        while (running) {
            if (recordingState == RECORDING_STATE.STATE_INIT) {

                recorderConstructAndStart();
                changeRecordingState(RECORDING_STATE.STATE_RECORDING);

            } else if (recordingState == RECORDING_STATE.STATE_RECORDING) {

            	// Reset on every quiet pass, so a clip's length is measured from the last quiet
            	// poll, about 50 ms or less before sound began.
            	startRecordTime = System.currentTimeMillis();
                
                try {
                    // Cast to int before the compare with limitVol 1, so an average of 1.9 becomes
                    // 1 and counts as silence; only 2 or more starts writing.
                    double soundVol = (int)MediaUtil.getAmplitudeEMA();
                    if (soundVol > limitVol) {
                        Log.i("recorderutil", " > 2");
                        startSilenceTime = -1;
                        changeRecordingState(RECORDING_STATE.STATE_WRITING);
                    } else {
                        Thread.sleep(50);
                    }				
                } catch (Exception e) {
                    Log.e("recorderutil", "Failed to start recording", e);
                }
                
            } else if (recordingState == RECORDING_STATE.STATE_RESET) {
                
                // Drops the too-short clip; INIT then rebuilds and restarts the recorder through
                // recorderConstructAndStart.
                MediaUtil.recorderStop(true);
                changeRecordingState(RECORDING_STATE.STATE_INIT);
            } else if (recordingState == RECORDING_STATE.STATE_WRITING) {

                try {
                	double soundVol = (int)MediaUtil.getAmplitudeEMA();
                    if (soundVol > limitVol) {
                        Log.i("recorderutil", " > 2");

                        startSilenceTime = -1;

                        long currentRecordTime = System.currentTimeMillis();
                        long oneIterationDuringTime = currentRecordTime - startRecordTime;

                        // timeout caps the clip length even while sound goes on; with timeout
                        // 10000, a clip still loud 10 s after startRecordTime is ended.
                        if(oneIterationDuringTime > timeout){
                            Log.i("recorderutil", "Timeout exceeded, we should finish");

                            MediaUtil.recorderStop(false);
                            changeRecordingState(RECORDING_STATE.STATE_PLAYING_START);

                            absoluteDuringTime = oneIterationDuringTime;
                            Log.i("recorderutil", "absoluteDuringTime2:" + this.absoluteDuringTime);
                        }
                        Log.i("recorderutil", "next loop in else: " + oneIterationDuringTime);
                    } else if (soundVol >= 0 && soundVol <= limitVol) {
                        // Only the first quiet poll after sound sets the start, so diffTime grows
                        // over one unbroken silence; any loud poll sets it back to -1.
                        if (startSilenceTime < 0) {
                            startSilenceTime = System.currentTimeMillis();
                        }
                        Log.i("recorderutil", "startSilenceTime: " + startSilenceTime);

                        long currentTime = System.currentTimeMillis();
                        long diffTime = currentTime - startSilenceTime;
                        Log.i("recorderutil", "diffTime:" + diffTime);

                        if (diffTime > silenceLimit) {
                            Log.i("recorderutil", "Timeout silence, we should finish");

                            // Half the silence is counted as part of the clip: with
                            // startRecordTime 0, silence from 1500 and silenceLimit 2000, the
                            // limit passes near 3600 and the length is 3600 - 0 - 1000 = 2600 ms.
                            this.absoluteDuringTime = currentTime - startRecordTime - (this.silenceLimit/2);
                            Log.i("recorderutil", "absoluteDuringTime:" + this.absoluteDuringTime);

                            // With silenceLimit 2000, the clip is kept only if more than 1400 ms
                            // have passed since startRecordTime.
                            if(this.absoluteDuringTime > absoluteDuringMinTime){
                                MediaUtil.recorderStop(false);
                                changeRecordingState(RECORDING_STATE.STATE_PLAYING_START);
                                // Skips the 100 ms sleep, so the next pass handles PLAYING_START
                                // at once.
                                continue;
                            } else {
                            	Log.i("recorderutil", "Back to INIT");

                                changeRecordingState(RECORDING_STATE.STATE_RESET);
                            }
                        }
                        Log.i("recorderutil", "next loop");
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                	Log.e("recorderutil", "Failed to record", e);
                }
            } else if (recordingState == RECORDING_STATE.STATE_PLAYING_START) {
            	Log.i("recorderutil", "STATE_PLAYING");
            	// Stops the recorder again, then waits in PLAYING until playCompleted or pause()
            	// changes the state.
            	MediaUtil.recorderStop(false);
            	changeRecordingState(RECORDING_STATE.STATE_PLAYING);
            } else if (recordingState == RECORDING_STATE.STATE_PLAYING) {
                //Nothing in this state
            } else if (recordingState == RECORDING_STATE.STATE_PAUSED) {
                //Nothing in this state; pause() clears the sound id
            }
        }
        // Reached only after terminate(); the recorder and the pool are released on the loop's
        // thread.
        MediaUtil.recorderDestruct();
        if (sndPool != null) {
            sndPool.release();
        }
    }
    
    /**
     * INITIALIZED, DATA_SOURCE_CONFIGURED and PREPARED are sent to the callback in order, with no
     * work between them; the setup itself is in MediaUtil.recorderConstruct and recorderStart.
     */
    private void recorderConstructAndStart() {
    	Log.i("recorderutil", "recorderConstruct");
        MediaUtil.recorderConstruct();
        changeRecordingState(RECORDING_STATE.STATE_INITIALIZED);
        
        changeRecordingState(RECORDING_STATE.STATE_DATA_SOURCE_CONFIGURED);
        
        changeRecordingState(RECORDING_STATE.STATE_PREPARED);

        Log.i("recorderutil", "recorderStart");

        MediaUtil.recorderStart(this.fileSavePath);
        isStarted = true;
        changeRecordingState(RECORDING_STATE.STATE_RECORDING);
    }

    private void recorderRestart(){
    	Log.i("recorderutil", "recorderRestart");

        MediaUtil.recorderStart(this.fileSavePath);
        isStarted = true;
        changeRecordingState(RECORDING_STATE.STATE_RECORDING);
    }
    
    /**
     * Ends the recording() loop after its current pass; the loop then releases the recorder and
     * SoundPool.
     */
    private void terminate() {
        running = false;
    }
    
    @Override
    public void resume() {
    	Log.i("recorderutil", "------ RecorderUtil: resume()" + this.paused);
        // Acts only after pause() has set paused; INIT makes the loop build and start a new
        // recorder on its next pass.
        if(this.paused == true){
        	Log.i("recorderutil", "RecorderUtil: resume - gotoinit()");

            changeRecordingState(RECORDING_STATE.STATE_INIT);
            this.paused = false;
        }
    }

	@Override
	public void stopRecording() {
		Log.i("recorderutil", "stopRecording");
		
		callbackRecorder.playComplete();
	}
}
