/*
 * Shows the About screen: the installed version name, links to the developer's social pages, an
 * email link, a store-rating link and an open-source license dialog. onCreate looks up each view,
 * underlines the link-style text views and then calls one addListener method per view, so each of
 * those methods needs its field assigned first. Every listener starts an external activity through
 * an Intent, except the license one, which shows the Licenses dialog fragment. The rating listener
 * goes through MyStartActivity, so a missing handler falls back to a web link and then to a toast
 * rather than an exception.
 */
package qualatia.allincam.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import qualatia.allincam.R;
import qualatia.allincam.common.BaseActivity;

/**
 * No setContentView appears here, yet findViewById runs right after super.onCreate, so the layout
 * from getLayoutResource must already be installed by BaseActivity.
 */
public class AboutActivity extends BaseActivity {

    /**
     * Link-style text views plus the version label, each bound in onCreate before its listener is
     * attached.
     */
    TextView openSourceLicenses, rateApp, emailDevText, version_txt;
    String version;
    Button facebook_btn, instagram_btn, twitter_btn;

    @Override
    protected int getLayoutResource() {
        return R.layout.about_activity_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs first because every findViewById call below needs the layout to be in place.
        super.onCreate(savedInstanceState);

        version_txt = (TextView) findViewById(R.id.text2);

        emailDevText = (TextView) findViewById(R.id.text3);
        // LinkMovementMethod lets link spans in the text respond to touch, and the underline flag
        // makes the whole view read as a link.
        emailDevText.setMovementMethod(LinkMovementMethod.getInstance());
        emailDevText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Must follow the findViewById above, because addListenerEmailToDev dereferences
        // emailDevText.
        addListenerEmailToDev();

        rateApp = (TextView) findViewById(R.id.text4);
        rateApp.setMovementMethod(LinkMovementMethod.getInstance());
        rateApp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        addListenerRateApp();

        openSourceLicenses = (TextView) findViewById(R.id.openSourceLicenses);
        openSourceLicenses.setMovementMethod(LinkMovementMethod.getInstance());
        openSourceLicenses.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        addListenerOpenSourceLicenses();

        facebook_btn = (Button) findViewById(R.id.facebookButton);
        addListenerOnFacebookButton();

        twitter_btn = (Button) findViewById(R.id.twitterButton);
        addListenerOnTwitterButton();

        instagram_btn = (Button) findViewById(R.id.instagramButton);
        addListenerOnInstagramButton();

        // getPackageInfo with flags 0 returns only the basic package info, which is enough for
        // versionName.
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String myVersionName = null;

        try {
            myVersionName = packageManager.getPackageInfo(packageName, 0).versionName;
            version_txt.setText(myVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the label keeps whatever text the layout gave it and the
            // exception is only printed.
            e.printStackTrace();
        }

        //Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and its icon, title and color are then set directly
        // on the view.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.folder_manager_back);
        toolbar.setTitle(R.string.title_about_activity);
        toolbar.setBackgroundColor(getResources().getColor(R.color.barColor));
    }

    public void addListenerOnFacebookButton() {

        facebook_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(AboutActivity.this, R.string.toastFacebookMessage, Toast.LENGTH_SHORT).show();

                // Unlike the rating link, this goes straight to startActivity, so it relies on
                // some installed app handling a plain web URL.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/exampleapp"));
                startActivity(i);
            }
        });
    }

    public void addListenerOnTwitterButton() {

        twitter_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same pattern as the first button, with a different toast and page.
                Toast.makeText(AboutActivity.this, R.string.toastTwitterMessage, Toast.LENGTH_SHORT).show();

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com/exampleapp"));
                startActivity(i);
            }
        });
    }

    public void addListenerOnInstagramButton() {

        instagram_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(AboutActivity.this, R.string.toastInstagramMessage, Toast.LENGTH_SHORT).show();

                // Same pattern again: a toast first, then the page opens in whatever app handles
                // web links.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com/exampleapp"));
                startActivity(i);
            }
        });
    }

    public void addListenerEmailToDev() {

        emailDevText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // ACTION_SEND with type message/rfc822 asks for apps that can send email, and
                // EXTRA_EMAIL takes a String array, so the single address goes in as one.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" });
                email.putExtra(Intent.EXTRA_SUBJECT, "Emailing to Developer");
                email.putExtra(Intent.EXTRA_TEXT, "Sending email to support@mail.example");
                email.setType("message/rfc822");

                // createChooser asks the user to pick a client every time instead of using a
                // default handler.
                startActivity(Intent.createChooser(email, "Choose an Email client :"));
            }
        });
    }

    public void addListenerRateApp() {

        rateApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Tries the store app's market scheme first. If nothing handles it,
                // MyStartActivity returns false and the same intent is retried with the https
                // page. The toast appears only when both attempts fail.
                intent.setData(Uri.parse("market://details?id=qualatia.allincam"));
                if (!MyStartActivity(intent)) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=qualatia.allincam"));
                    if (!MyStartActivity(intent)) {
                        Toast.makeText(AboutActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void addListenerOpenSourceLicenses() {

        openSourceLicenses.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A new fragment is made on every tap. show commits the given transaction itself
                // and adds the fragment under this tag.
                Licenses licensesFragment = new Licenses();
                licensesFragment.show(getSupportFragmentManager().beginTransaction(), "dialog_licenses");
            }
        });
    }

    /**
     * Returns true once an activity has started and false when no activity can handle the intent,
     * which lets callers chain fallbacks.
     */
    private boolean MyStartActivity(Intent aIntent) {

        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
