// Stand-in for the 360 game SDK (not available from a registry): the activity that hosts its
// login, pay and exit screens. Matrix answers those requests itself, so it shows nothing.
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity
{
}
