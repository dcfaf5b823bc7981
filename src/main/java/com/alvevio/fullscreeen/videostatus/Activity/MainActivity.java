/*
 * Hosts the app's two screens as fragments placed directly in the window's content area, and
 * switches between them from two always-visible menu items. onCreate also stores the application
 * context in Utils.context, which Utils.showToast reads, so this activity has to be created before
 * any toast is shown.
 */
package com.alvevio.fullscreeen.videostatus.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.alvevio.fullscreeen.videostatus.Fragment.DownloadFragment;
import com.alvevio.fullscreeen.videostatus.Fragment.HomeFragment;
import com.alvevio.fullscreeen.videostatus.Util.Utils;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.context = getApplicationContext();
        // Only on a fresh start, so after recreation the fragment the manager restored is kept
        // rather than replaced.
        if (savedInstanceState == null) {
            show(new HomeFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, 0, "Home").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 1, 1, "Downloads").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 0 opens Home and any other id opens Downloads.
        show(item.getItemId() == 0 ? new HomeFragment() : new DownloadFragment());
        return true;
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
