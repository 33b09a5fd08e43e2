package com.lanvavik.weishi.whiteboard.websocketclient;

import android.view.View;
import android.widget.Button;

class VoiceEngineTest$1 implements View.OnClickListener
{
    final VoiceEngineTest test;
    final Button button;

    VoiceEngineTest$1(VoiceEngineTest voiceEngineTest, Button button1)
    {
        super();
        test = voiceEngineTest;
        button = button1;
    }

    public void onClick(View view)
    {
        // The toggle follows the engine's running state, not the button label.
        if (test.voiceEngineClient.isEngineRunning())
        {
            test.voiceEngineClient.stopCall();
            button.setText("start");
        } else
        {
            button.setText("stop");
            test.voiceEngineClient.startCall();
        }
    }
}
