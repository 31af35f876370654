/*
 * Sends a device configuration as a timed sequence of light flashes on the screen, with sounds
 * marking each stage. Pressing start launches a worker thread. It runs a six-step countdown,
 * collects bit frames from DeviceManager's frame encoder according to the mode code, and clocks
 * each bit out in three timed phases. The worker and the UI thread share state only through
 * DeviceManager. The worker sets the clock and data flags. Posted runnables paint the two light
 * views from isRightLit and isLeftLit and clear the clock flag, while the worker waits as long as
 * isBusy reports true. Afterwards the user confirms by dialog whether three beeps were heard,
 * which either completes setup or allows a retry. Lifecycle methods keep full brightness and
 * maximum media volume while the screen is active.
 */
package com.jaltania.isg02;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EzpActivity extends Activity {

    /**
     * Each player is released before it is replaced and again in onDestroy, so at most one
     * instance of each sound is held at a time.
     */
    MediaPlayer programmingPlayer, startingPlayer, donePlayer;
    /**
     * Media volume captured in onCreate before it is raised to maximum. onPause and onStop restore
     * this value.
     */
    private int savedVolume;

    private void setupStartButton() {
        final Button startButton = (Button)findViewById(R.id.EzStartButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's clickable state doubles as a running flag. A tap while the worker
                // is active returns at once. The worker's final UI runnable sets it clickable
                // again.
                if (startButton.isClickable()) {
                    startButton.setClickable(false);
                } else {

                    return;
                }
                Thread staThread = new Thread() {
                    @Override public void run() {

                        DeviceManager.getInstance().getFrameEncoder().encodeField(254);
                        // Runs up to six one-second steps and stops early if DeviceManager reports
                        // cancellation. The UI runnable is posted and not awaited, so the label
                        // can lag the step by a moment.
                        for (int i = 0; i < 6 && !DeviceManager.getInstance().isCancelled(); i++) {
                            DeviceManager.getInstance().setStep(i);

                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    Button ezButton = (Button)findViewById(R.id.EzStartButton);
                                    // The label comes from getCountdown: 0 shows "Starting in 5",
                                    // 4 shows "Starting in 1", and 5 shows the programming text.
                                    // Any other value leaves the label unchanged.
                                    if (DeviceManager.getInstance().getCountdown() == 0) {
                                        ezButton.setText("Starting in 5");
                                    }
                                    if (DeviceManager.getInstance().getCountdown() == 1) {
                                        ezButton.setText("Starting in 4");
                                    }
                                    if (DeviceManager.getInstance().getCountdown() == 2) {
                                        ezButton.setText("Starting in 3");
                                    }
                                    if (DeviceManager.getInstance().getCountdown() == 3) {
                                        ezButton.setText("Starting in 2");
                                    }
                                    if (DeviceManager.getInstance().getCountdown() == 4) {
                                        ezButton.setText("Starting in 1");
                                    }
                                    if (DeviceManager.getInstance().getCountdown() == 5) {
                                        ezButton.setText("Programing...");
                                    }
                                }});

                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                        // The starting sound plays even if the countdown was cancelled. The
                        // transmission loops below check cancellation themselves and then send
                        // nothing.
                        if (startingPlayer != null) {
                            startingPlayer.release();
                        }
                        startingPlayer = MediaPlayer.create(EzpActivity.this, R.raw.starting);
                        startingPlayer.start();
                        // One boolean array per encoded field, sent in list order. Every mode
                        // begins with field 254 and ends with field 255. A mode code other than 1,
                        // 2 or 3 leaves the list empty, so nothing is flashed, but the
                        // confirmation step below still runs.
                        List<boolean[]> bits = new ArrayList<boolean[]>();

                        // Mode 1 sends fields 254, 0, 1, 2, 3, 5, 6, 7, 8, 14 to 19 and 255. That
                        // is 16 frames, or 15 when field 7 is left out.
                        if (DeviceManager.getInstance().getFrameEncoder().getModeCode() == 1) {
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(254));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(0));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(1));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(2));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(3));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(5));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(6));
                            // Block 7 is always fetched but is added only when the encryption is not
                            // "1". The same rule is repeated for mode 2.
                            boolean[] password = DeviceManager.getInstance().getFrameEncoder().encodeField(7);
                            if (!DeviceManager.getInstance().getFrameEncoder().getEncryption().equals("1")) bits.add(password);
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(8));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(14));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(15));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(16));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(17));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(18));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(19));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(255));
                        }

                        // Mode 2 matches mode 1 but also sends fields 9 to 13 after field 8. That
                        // is 21 frames, or 20 without field 7.
                        if (DeviceManager.getInstance().getFrameEncoder().getModeCode() == 2) {
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(254));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(0));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(1));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(2));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(3));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(5));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(6));
                            boolean[] password = DeviceManager.getInstance().getFrameEncoder().encodeField(7);
                            if (!DeviceManager.getInstance().getFrameEncoder().getEncryption().equals("1")) bits.add(password);
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(8));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(9));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(10));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(11));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(12));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(13));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(14));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(15));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(16));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(17));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(18));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(19));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(255));
                        }

                        // Mode 3 sends only the framing fields and fields 14 to 19, 8 frames in
                        // all, with no name or password fields.
                        if (DeviceManager.getInstance().getFrameEncoder().getModeCode() == 3) {
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(254));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(14));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(15));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(16));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(17));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(18));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(19));
                            bits.add(DeviceManager.getInstance().getFrameEncoder().encodeField(255));
                        }

                        int sequenceIndex, bitIndex;
                        // Both loops re-check cancellation on every pass, so a cancel stops the
                        // transmission within one bit.
                        for (sequenceIndex = 0; sequenceIndex < bits.size() && !DeviceManager.getInstance().isCancelled(); sequenceIndex++) {
                            boolean[] seq = bits.get(sequenceIndex);

                            for (bitIndex = 0; bitIndex < seq.length && !DeviceManager.getInstance().isCancelled(); bitIndex++) {
                                // Phase one of a bit: data off, data-high off, clock on. The bit's
                                // own value appears only in the next two phases.
                                DeviceManager.getInstance().setDataBit(false);
                                DeviceManager.getInstance().setDataHigh(false);
                                DeviceManager.getInstance().setClockHigh(true);

                                // Paints each light opaque white when lit and opaque black
                                // otherwise, then clears the clock flag that the worker raised.
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        TextView rightTView = (TextView)findViewById(R.id.rightClockLight);
                                        TextView leftTView = (TextView)findViewById(R.id.leftDataLight);
                                        if (DeviceManager.getInstance().isRightLit()) {
                                            rightTView.setBackgroundColor(0xFFFFFFFF);
                                        } else {
                                            rightTView.setBackgroundColor(0xFF000000);
                                        }
                                        if (DeviceManager.getInstance().isLeftLit()) {
                                            leftTView.setBackgroundColor(0xFFFFFFFF);
                                        } else {
                                            leftTView.setBackgroundColor(0xFF000000);
                                        }
                                        DeviceManager.getInstance().setClockHigh(false);
                                    }});
                                try {
                                    // First waits in 5 ms steps while DeviceManager reports busy,
                                    // then holds this phase for 55 ms. The phase lengths are 55,
                                    // 30 and 55 ms, so each bit takes at least 140 ms; a 40-bit
                                    // frame takes at least 5.6 seconds.
                                    while (DeviceManager.getInstance().isBusy()) {
                                        Thread.sleep(5);
                                    }
                                    Thread.sleep(55);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Phase two: clock on again with the bit's value as data,
                                // data-high still off, held for 30 ms.
                                DeviceManager.getInstance().setClockHigh(true);
                                DeviceManager.getInstance().setDataBit(seq[bitIndex]);
                                DeviceManager.getInstance().setDataHigh(false);

                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        TextView rightTView = (TextView)findViewById(R.id.rightClockLight);
                                        TextView leftTView = (TextView)findViewById(R.id.leftDataLight);
                                        if (DeviceManager.getInstance().isRightLit()) {
                                            rightTView.setBackgroundColor(0xFFFFFFFF);
                                        } else {
                                            rightTView.setBackgroundColor(0xFF000000);
                                        }
                                        if (DeviceManager.getInstance().isLeftLit()) {
                                            leftTView.setBackgroundColor(0xFFFFFFFF);
                                        } else {
                                            leftTView.setBackgroundColor(0xFF000000);
                                        }
                                        DeviceManager.getInstance().setClockHigh(false);
                                    }});
                                try {
                                    while (DeviceManager.getInstance().isBusy()) {
                                        Thread.sleep(5);
                                    }
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Phase three: the same bit with data-high on, held for 55 ms.
                                DeviceManager.getInstance().setClockHigh(true);
                                DeviceManager.getInstance().setDataBit(seq[bitIndex]);
                                DeviceManager.getInstance().setDataHigh(true);

                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        TextView rightTView = (TextView)findViewById(R.id.rightClockLight);
                                        TextView leftTView = (TextView)findViewById(R.id.leftDataLight);
                                        if (DeviceManager.getInstance().isRightLit()) {
                                            rightTView.setBackgroundColor(0xFFFFFFFF);
                                        } else {
                                            rightTView.setBackgroundColor(0xFF000000);
                                        }
                                        if (DeviceManager.getInstance().isLeftLit()) {
                                            leftTView.setBackgroundColor(0xFFFFFFFF);
                                        } else {
                                            leftTView.setBackgroundColor(0xFF000000);
                                        }
                                        DeviceManager.getInstance().setClockHigh(false);
                                    }});
                                try {
                                    while (DeviceManager.getInstance().isBusy()) {
                                        Thread.sleep(5);
                                    }
                                    Thread.sleep(55);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Replays the programming sound every 40 bits within a long frame,
                                // starting at bit 80 (80, 120, 160, ...). Bit 40 does not qualify
                                // because the test is strictly greater than 40.
                                if ( (bitIndex > 40) && bitIndex % 40 == 0) {
                                    if (programmingPlayer != null) {
                                        programmingPlayer.release();
                                    }
                                    programmingPlayer = MediaPlayer.create(EzpActivity.this, R.raw.programming);
                                    programmingPlayer.start();
                                }
                            }
                            // Between frames both lights are forced black and the worker pauses 10
                            // ms. The runnable is only posted, so the pause does not wait for the
                            // repaint.
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        TextView rightTView = (TextView)findViewById(R.id.rightClockLight);
                                        TextView leftTView = (TextView)findViewById(R.id.leftDataLight);
                                        rightTView.setBackgroundColor(0xFF000000);
                                        leftTView.setBackgroundColor(0xFF000000);

                                    }});
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                // Just go on
                                e.printStackTrace();
                            }
                            // The programming sound also plays once after every frame, so even
                            // short frames give an audible cue.
                            if (programmingPlayer != null) {
                                programmingPlayer.release();
                            }
                            programmingPlayer = MediaPlayer.create(EzpActivity.this, R.raw.programming);
                            programmingPlayer.start();
                        }
                        // Confirmation runs only after an uncancelled pass. A cancelled run skips
                        // straight to re-enabling the button.
                        if (!DeviceManager.getInstance().isCancelled()) {
                            try {
                                Thread.sleep(1500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (donePlayer != null) {
                                donePlayer.release();
                            }
                            donePlayer = MediaPlayer.create(EzpActivity.this, R.raw.done);
                            donePlayer.start();

                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    new AlertDialog.Builder(EzpActivity.this)
                                        .setTitle("NOTE")
                                        .setMessage("Did you heard 3 beeps?")
                                        .setCancelable(false)
                                        .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // YES resets the result and then stores 1; NO stores
                                                // 2. Either non-zero value releases the worker's
                                                // polling loop below.
                                                DeviceManager.getInstance().resetResult();
                                                DeviceManager.getInstance().setResult(1);
                                                dialog.cancel();
                                            }
                                        })
                                        .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                DeviceManager.getInstance().setResult(2);
                                                dialog.cancel();
                                            }
                                        }).show();
                                }});

                            // Polls every 500 ms until the dialog stores a non-zero result. The
                            // result must be 0 on arrival, which the reset at the end of the
                            // previous run provides.
                            while (DeviceManager.getInstance().getResult() == 0) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                            runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    // Result 1 shows the ready message. Its OK marks setup done,
                                    // adds the default config, and replaces this screen with
                                    // MainActivity.
                                    if (DeviceManager.getInstance().getResult() == 1) {
                                        new AlertDialog.Builder(EzpActivity.this)
                                                .setTitle("Note")
                                                .setMessage("GogoGate is ready to operate. Please wait 90 seconds for device to re-start")
                                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                        DeviceManager.getInstance().setSetupDone(true);
                                                        DeviceManager.getInstance().addDefaultConfig();
                                                        finish();
                                                        startActivity(new Intent(EzpActivity.this, MainActivity.class));
                                                    }
                                                }).show();
                                    }
                                    // Result 2 only tells the user to press Start again. The
                                    // button is re-enabled once the worker finishes.
                                    if (DeviceManager.getInstance().getResult() == 2) {
                                        new AlertDialog.Builder(EzpActivity.this)
                                                .setTitle("Note")
                                                .setMessage("Please press the Start button to restart the programming sequence")
                                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                }).show();
                                    }
                                    // The result is cleared as soon as this runnable runs, not
                                    // when the user taps OK, so the next run starts from 0.
                                    DeviceManager.getInstance().setResult(0);
                                }
                            });
                            // Waits until the runnable above has cleared the result, so the button
                            // is not re-enabled while the result is still non-zero.
                            while (DeviceManager.getInstance().getResult() != 0) {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        // Runs on every exit path, cancelled or not, and restores the label and
                        // the clickable flag that guard against a second worker.
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                startButton.setText("Start");
                                startButton.setClickable(true);
                            }});

                    }/// end run thread
                }; //Thread
                staThread.start();

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Marks setup done before returning to WizardActivity. The transition is overridden after
        // finish so the exit uses the custom slide animations.
        DeviceManager.getInstance().setSetupDone(true);
        startActivity(new Intent(EzpActivity.this, WizardActivity.class));
        finish();
        this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezp);

        // Cleared here and toggled again in onWindowFocusChanged: false while this window has
        // focus, true when it loses focus.
        DeviceManager.getInstance().setSetupDone(false);

        // SETTING LISTENERS FOR BUTTONS
        setupStartButton();
        // A screenBrightness of 1 requests full brightness for this window only. It is applied
        // again whenever focus returns.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.screenBrightness = 1;
        this.getWindow().setAttributes(params);
        // Save, set, and restore media volume

        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Saves the current media volume before raising it to the maximum, so onPause and onStop
        // can put it back.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);


        // The instruction dialog appears every time the activity is created, before the user can
        // press Start.
        new AlertDialog.Builder(EzpActivity.this)
                .setTitle("IMPORTANT NOTE")
                .setMessage("CHECK THAT GREEN STATUS LED ON YOUR DEVICE IS BLINKING. PRESS THE START BUTTOND AND PLACE YOUR SMARTPHONE WITH THE SCREEN FACING YOUR GOGOGATE. CONFIGURATION WILL START IN 5 SECONDS. YOU WILL HEAR 3 BEEPS WHEN COMPLETED OR 1 CONTINUOUS BEEP IF TRANSMISSION FAILED. AVOID DIRECT SUNLIGHT ON THE DEVICE WHILE PROGRAMMING")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                }).show();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Save, set, and restore media volume
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Restores the volume saved in onCreate. onStop does the same, so leaving the screen
        // restores it whether or not onStop follows.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause put the saved volume back: raise it to maximum again
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Raises the volume again each time the activity comes back to the foreground, including
        // right after onCreate.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases whichever players were created. Each field stays null until its sound has first
        // played.
        if (startingPlayer != null) {
            startingPlayer.release();
        }
        if (programmingPlayer != null) {
            programmingPlayer.release();
        }
        if (donePlayer != null) {
            donePlayer.release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save, set, and restore media volume
        AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Brightness is set again on regaining focus, which covers the window's attributes after a
        // dialog or another window had focus.
        if (hasFocus) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.screenBrightness = 1;
            this.getWindow().setAttributes(params);
            DeviceManager.getInstance().setSetupDone(false);
        } else {
            DeviceManager.getInstance().setSetupDone(true);
        }

    }
}
