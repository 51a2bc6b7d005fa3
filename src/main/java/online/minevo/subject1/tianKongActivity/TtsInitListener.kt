/*
 * Handles TextToSpeech startup for two screens: on success it sets the engine's language to the
 * device's default locale, and on failure it only logs. mode decides which activity type to cast
 * to before reading its textToSpeech engine, so mode and activity must match, and that property
 * must already hold the engine when onInit runs.
 */
package online.minevo.subject1.tianKongActivity

import android.speech.tts.TextToSpeech
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import java.util.Locale

import online.minevo.subject1.xuanZeActivity.xuanZeMainActivity

class TtsInitListener(private val activity: AppCompatActivity, private val mode: Int) :
    TextToSpeech.OnInitListener {
    override fun onInit(status: Int) {
        // Mode 0 expects a tianKongMainActivity and any other value a xuanZeMainActivity. A
        // mismatched pair throws ClassCastException, but only on success, since the failure branch
        // never casts.
        when (mode) {
                0 -> {
                    if (status == TextToSpeech.SUCCESS) {
                        // 设置语言
                        (activity as tianKongMainActivity).textToSpeech.setLanguage(Locale.getDefault())

                        Log.d("TextToSpeech", "TextToSpeech initialized successfully.")
                    } else {
                        // 处理初始化失败的情况
                        Log.e("TextToSpeech", "TextToSpeech initialization failed.")
                    }
                }

                else -> {
                    if (status == TextToSpeech.SUCCESS) {
                        // 设置语言
                        (activity as xuanZeMainActivity).textToSpeech.setLanguage(Locale.getDefault())

                        Log.d("TextToSpeech", "TextToSpeech initialized successfully.")
                    } else {
                        // 处理初始化失败的情况
                        Log.e("TextToSpeech", "TextToSpeech initialization failed.")
                    }
                }
            }
    }
}
