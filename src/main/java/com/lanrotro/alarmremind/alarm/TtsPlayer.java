/*
 * Wraps one TextToSpeech engine: the constructor starts asynchronous initialisation, and the
 * listener marks the engine ready and switches it to Chinese when asked. Each speak call replaces
 * whatever is still queued.
 */
package com.lanrotro.alarmremind.alarm;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * 用系统 TextToSpeech 朗读告警文字
 */
public class TtsPlayer {
    private TextToSpeech textToSpeech;
    private boolean isReady = false;

    /**
     * @param isChinese 是否使用中文朗读
     */
    public TtsPlayer(Context context, final boolean isChinese) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    isReady = true;
                    if (isChinese) {
                        textToSpeech.setLanguage(Locale.CHINA);
                    }
                }
            }
        });
    }

    public boolean isPlaying() {
        // Stays false until onInit has reported success, so a pending or failed engine never
        // counts as speaking.
        return isReady && textToSpeech.isSpeaking();
    }

    public void ttsPlaySound(String str) {
        textToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null, "alarm");
    }

    public void ttsStopPlay() {
        textToSpeech.stop();
    }

    public void ttsShutdown() {
        textToSpeech.shutdown();
    }
}
