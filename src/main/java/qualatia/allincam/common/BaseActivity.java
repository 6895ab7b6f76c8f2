/*
 * Handles the common start-up for each screen. The subclass returns its layout id from
 * getLayoutResource, which must contain a view with id toolbar; that view becomes the action bar
 * before the subclass's own onCreate code runs after super.
 */
package qualatia.allincam.common;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import qualatia.allincam.R;

/**
 * Sets the subclass layout as content view and its toolbar as the action bar.
 */
public abstract class BaseActivity extends ActionBarActivity {

    protected abstract int getLayoutResource();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
