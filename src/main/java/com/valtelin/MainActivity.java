package com.valtelin;

import android.app.Activity;
import android.os.Bundle;

/**
 * MainActivity - Activity do launcher. O KeepAliveService roda enquanto ela
 * esta aberta: iniciado no onCreate, parado no onDestroy.
 */
public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        KeepAliveService.start(this);
    }

    @Override
    protected void onDestroy()
    {
        KeepAliveService.stop(this);
        super.onDestroy();
    }
}
