/*
 * Runs the app's start screen. It initialises the StartApp ad SDK and checks for an active
 * network. If one exists, it fetches a plain-text settings file on a background thread and passes
 * the values in a Bundle through a Handler back to the UI thread. There the handler uses a country
 * flag to decide whether to show a consent dialog before the splash ad and interstitial settings
 * run, and in one mode it schedules a notice dialog with a link. Sixteen buttons open the same
 * detail activity with a number from 1 to 8 as an extra, and the options menu opens two web pages
 * or the consent dialog again.
 */
package com.jaldemex.lucky_block_mod;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.startapp.android.publish.ads.splash.SplashConfig;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class MainActivity extends AppCompatActivity {

    /**
     * Shared-preferences file that holds the consent flag; the flag under the key below becomes
     * true once any consent choice has been recorded, and stays false until then.
     */
    public static final String PREFS_GDRP_INFO = "gdpr_mainprefs";
    private static final String SHARED_PREFS_GDRP_DLG_SHOWN = "gdpr_dlg_shown";


    /**
     * Hands the choice and the current time to the SDK, then marks the dialog as shown; commit
     * writes synchronously, so on later launches setStartAppSdkAccordingToConsent finds the flag
     * and skips the dialog.
     */
    private void sendPersonalizedAdsConsent(boolean consent) {
        StartAppSDK.setUserConsent (this,
                "pas",
                System.currentTimeMillis(),
                consent);

        getSharedPreferences(PREFS_GDRP_INFO, MODE_PRIVATE).edit()
                .putBoolean(SHARED_PREFS_GDRP_DLG_SHOWN, true)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The SDK sees the back event first; super then runs the default handling, which finishes
        // the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Runs sdkCode at once unless the dialog has never been answered and showOk is true, in which
     * case sdkCode waits for the user's answer. Example: first launch with country info "1:DE"
     * shows the dialog, while "0:US" runs the code straight away without storing anything, so a
     * later launch with a '1' flag would still ask.
     */
    private void setStartAppSdkAccordingToConsent(boolean showOk, final Runnable sdkCode) {

        boolean dialogAlreadyShown = getSharedPreferences(PREFS_GDRP_INFO, MODE_PRIVATE).getBoolean(SHARED_PREFS_GDRP_DLG_SHOWN, false);

        if (dialogAlreadyShown) {
            sdkCode.run();
            return;
        }

        if (showOk) {
            showGdprDialog(new Runnable() {
                @Override
                public void run() {
                    sdkCode.run();
                }
            });
        } else {
            sdkCode.run();
        }

    }

    /**
     * Shows the consent layout in a full-screen, title-less light dialog. When opened from the
     * menu, sdkCode is null, so the buttons only record the choice and dismiss.
     */
    private void showGdprDialog(final Runnable sdkCode) {
        final View gdprDialogView = getLayoutInflater().inflate(R.layout.dilgg_kp9zc6tflgdpr, null);
        final Dialog gdprDialogWindow = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);

        gdprDialogWindow.setContentView(gdprDialogView);

        Button okButton = gdprDialogView.findViewById(R.id.okYowqk5bgBttno);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The deferred SDK setup runs before the choice is stored, on both the accept and
                // the decline path.
                if (sdkCode != null) {
                    sdkCode.run();
                }

                sendPersonalizedAdsConsent(true);

                gdprDialogWindow.dismiss();
            }
        });

        Button cancelButton = gdprDialogView.findViewById(R.id.cancelYowqk5bgBttno);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sdkCode != null) {
                    sdkCode.run();
                }

                sendPersonalizedAdsConsent(false);

                gdprDialogWindow.dismiss();
            }
        });

        // Cancelling the dialog, for example with back, counts as declining only when sdkCode
        // exists; when it was opened from the menu, a cancel leaves the stored choice unchanged.
        gdprDialogWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (sdkCode != null) {
                    sdkCode.run();
                    sendPersonalizedAdsConsent(false);

                }

            }
        });

        gdprDialogWindow.show();
    }

    /**
     * These five values are filled by the handler from the fetched settings and read later by
     * dialogRunnable; gdprCountry has the form flag, colon, country code, such as "1:FR".
     */
    String gdprCountry;
    String secondaryLink;
    String dialogLink;
    String dialogText;
    String dialogTitle;

    /**
     * Region codes that make the local check set the consent flag to '1'; List.contains compares
     * them exactly, so the locale's country must match the case used here.
     */
    String[] gdprCountries = {
            "ME",
            "YT",
            "RE",
            "MF",
            "BG",
            "HR",
            "CY",
            "CZ",
            "DK",
            "EE",
            "FI",
            "AT",
            "BE",
            "FR",
            "DE",
            "GR",
            "PT",
            "RO",
            "SK",
            "SI",
            "ES",
            "SE",
            "GB",
            "GI",
            "HU",
            "IE",
            "IT",
            "LV",
            "LT",
            "LU",
            "MT",
            "NL",
            "PL",
            "NC",
            "TF",
            "AI",
            "BM",
            "IO",
            "VG",
            "KY",
            "FK",
            "MS",
            "PN",
            "AX",
            "PM",
            "GL",
            "BL",
            "SX",
            "AW",
            "CW",
            "WF",
            "PF",
            "SH",
            "GS",
            "MC",
            "SM",
            "VA",
            "JE",
            "GG",
            "GF",
            "GP",
            "TC",
            "IS",
            "LI",
            "NO",
            "EU",
            "AD",
            "MQ"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The SDK is initialised before anything else. Its automatic splash is turned off here
        // because the handler shows the splash explicitly once consent is settled.
        StartAppSDK.init(this, getString(R.string.strtpapkp9zc6tflcodo), true);
        StartAppAd.disableSplash();

        // Runs on a worker thread because Android forbids network I/O on the main thread. Its only
        // output is one Message sent to the handler.
        final Runnable fetchSettings = new Runnable() {

            @Override
            public void run() {
                // These defaults survive any failure below, so on an error the handler receives
                // mode 0, empty dialog strings and the locally computed country info.
                int onMode = 0;

                final String adId = getString(R.string.aapkp9zc6tflcodo);

                String countryCode;

                // Configuration.getLocales exists only from API 24; older devices use the single
                // locale field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    countryCode = getResources().getConfiguration().getLocales().get(0).getCountry();
                } else {
                    countryCode = getResources().getConfiguration().locale.getCountry();
                }

                boolean countryInList = Arrays.asList(gdprCountries).contains(countryCode);

                // Example: a locale country of "FR" is in the list and gives "1:FR"; "US" is not
                // and gives "0:US".
                String countryInfo = (countryInList? "1" : "0") + ":" + countryCode;

                String remoteLink = "";
                String remoteText = "";
                String remoteTitle = "";
                String remoteSecondaryLink = "";

                try {
                    // The request URL is the base address from resources followed by "?i=" and the
                    // id string.
                    URL url = new URL(getString(R.string.minfokp9zc6tflurlnk) + "?i=" + adId);

                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();

                    urlConnection.connect();

                    int response = urlConnection.getResponseCode();

                    // Any status other than 200 just disconnects, and the defaults above are kept.
                    if (response == HttpURLConnection.HTTP_OK) {
                        try {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                            String line = "";
                            int i = 0;
                            String[] lines = {"","","","","","","","","","","","",""};

                            while ((line = reader.readLine()) != null & i < 9) {
                                lines[i] = line;
                                ++i;
                            }

                            // A non-numeric first line, such as an empty body, throws
                            // NumberFormatException; the outer catch absorbs it after finally
                            // disconnects, and onMode stays 0.
                            onMode = Integer.parseInt(lines[0]);

                            // In any mode, a non-empty server value replaces the locally computed
                            // country info. It must keep the same leading '1' or '0' that the
                            // handler tests.
                            if (!lines[1].isEmpty()) {
                                countryInfo = lines[1];
                            }

                            // Mode 0 leaves all four dialog strings empty even when later lines
                            // are present.
                            if (onMode != 0) {
                                remoteSecondaryLink = lines[2];
                                remoteLink = lines[5];
                                remoteText = lines[4];
                                remoteTitle = lines[3];

                            }

                        } finally {
                            urlConnection.disconnect();
                        }
                    } else {
                        urlConnection.disconnect();
                    }
                } catch (Exception e) {

                }

                // Wait until the handler has been created on the UI thread
                while (handler == null)
                    ;

                // The message is built on this worker thread but is handled on the thread that
                // created the handler.
                Message msg = handler.obtainMessage();
                final Bundle bundle = new Bundle();

                // These keys must match those read in handleMessage; if one side is renamed, that
                // value arrives as null.
                bundle.putString("Yowqk5bgdlo", remoteLink);
                bundle.putString("Yowqk5bgdxo", remoteText);
                bundle.putString("Yowqk5bgdto", remoteTitle);
                bundle.putString("Yowqk5bgulo", remoteSecondaryLink);
                bundle.putString("Yowqk5bggdpcono", countryInfo);
                bundle.putInt("Yowqk5bgonmoddo", onMode);

                msg.setData(bundle);

                handler.sendMessage(msg);

            }
        };

        ConnectivityManager cMgr = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo dataNetInfo = cMgr.getActiveNetworkInfo();

        // With no active network, nothing is fetched and no message is ever sent, so neither the
        // consent dialog nor the SDK setup runs on this launch; the no-internet dialog's only
        // button finishes the activity.
        if (dataNetInfo != null) {
            new Thread(fetchSettings).start();
        } else {
            noInternetRunnable.run();
        }

        // The no-argument Handler constructor binds to the current thread's looper, which is the
        // main thread here, so handleMessage can touch views and dialogs. The field is volatile so
        // the worker thread's loop sees this assignment.
        handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {

                final Bundle datab = msg.getData();

                secondaryLink = datab.getString("Yowqk5bgulo");
                gdprCountry = datab.getString("Yowqk5bggdpcono");

                dialogLink = datab.getString("Yowqk5bgdlo");
                dialogTitle = datab.getString("Yowqk5bgdto");
                dialogText = datab.getString("Yowqk5bgdxo");

                final int onMode = datab.getInt("Yowqk5bgonmoddo");

                // A first character of '1', whether computed locally or sent by the server, asks
                // for the consent dialog if no choice has been stored yet.
                boolean showDialog = gdprCountry.charAt(0) == '1';

                setStartAppSdkAccordingToConsent(showDialog, new Runnable() {

                    @Override
                    public void run() {
                        // Runs only after consent is settled, either at once or from a dialog
                        // button.
                        StartAppAd.showSplash(MainActivity.this, savedInstanceState, new SplashConfig().setTheme(SplashConfig.Theme.OCEAN));

                        // The interstitial settings are applied after the splash request, with a
                        // minimum gap of 54 seconds between ads.
                        StartAppAd.disableAutoInterstitial();

                        StartAppAd.setAutoInterstitialPreferences(new AutoInterstitialPreferences().setSecondsBetweenAds(54));

                        // Both conditions are required; the non-short-circuit & evaluates each
                        // side, and on fallback dialogLink is "", so startsWith returns false.
                        // Example: mode 3 with link "markX" shows the notice 203 ms later.
                        if ((onMode == 3) & dialogLink.startsWith("mark")) {
                            // This local handler shadows the field and posts on the UI thread,
                            // where it is created.
                            Handler handler = new Handler();
                            handler.postDelayed(dialogRunnable, 203);
                        }
                    }
                });



            }
        };

        // The layout is set after the handler exists, and the button lookups below depend on it.
        setContentView(R.layout.activity_main);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Each image button starts the same activity; the only difference is the string extra "1"
        // to "8" under one key, and that activity reads it to choose what to show.
        ImageButton imageButton1 = findViewById(R.id.imgoYowqk5bgBtn1);
        imageButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "1");
                startActivity(intent);
            }
        });

        ImageButton imageButton2 = findViewById(R.id.imgoYowqk5bgBtn2);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "2");
                startActivity(intent);
            }
        });

        ImageButton imageButton3 = findViewById(R.id.imgoYowqk5bgBtn3);
        imageButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "3");
                startActivity(intent);
            }
        });

        ImageButton imageButton4 = findViewById(R.id.imgoYowqk5bgBtn4);
        imageButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "4");
                startActivity(intent);
            }
        });

        ImageButton imageButton5 = findViewById(R.id.imgoYowqk5bgBtn5);
        imageButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "5");
                startActivity(intent);
            }
        });

        ImageButton imageButton6 = findViewById(R.id.imgoYowqk5bgBtn6);
        imageButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "6");
                startActivity(intent);
            }
        });

        ImageButton imageButton7 = findViewById(R.id.imgoYowqk5bgBtn7);
        imageButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "7");
                startActivity(intent);
            }
        });

        ImageButton imageButton8 = findViewById(R.id.imgoYowqk5bgBtn8);
        imageButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "8");
                startActivity(intent);
            }
        });

        // The text buttons repeat the image buttons one for one, so buttonN and imageButtonN send
        // the same extra.
        Button button1 = findViewById(R.id.buttnYowqk5bg1);
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "1");
                startActivity(intent);
            }
        });

        Button button2 = findViewById(R.id.buttnYowqk5bg2);
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "2");
                startActivity(intent);
            }
        });

        Button button3 = findViewById(R.id.buttnYowqk5bg3);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "3");
                startActivity(intent);
            }
        });

        Button button4 = findViewById(R.id.buttnYowqk5bg4);
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "4");
                startActivity(intent);
            }
        });

        Button button5 = findViewById(R.id.buttnYowqk5bg5);
        button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "5");
                startActivity(intent);
            }
        });

        Button button6 = findViewById(R.id.buttnYowqk5bg6);
        button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "6");
                startActivity(intent);
            }
        });

        Button button7 = findViewById(R.id.buttnYowqk5bg7);
        button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "7");
                startActivity(intent);
            }
        });

        Button button8 = findViewById(R.id.buttnYowqk5bg8);
        button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Yowqk5bgS1Activity.class);
                intent.putExtra("kp9zc6tflmm", "8");
                startActivity(intent);
            }
        });


    }

    /**
     * Stays null until onCreate assigns it, and the fetch thread waits on that before sending.
     */
    volatile Handler handler;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mainmenu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Every branch returns true, so every item, known or not, counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_mnuabout:
                // Any exception from startActivity, such as when no app can open the link, is
                // ignored and the menu stays as it was.
                Uri    uri = Uri.parse(getString(R.string.abottukp9zc6tflurlnk));

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                }
                return true;

            case R.id.action_mnuprivacy:
                uri = Uri.parse(getString(R.string.pliccykp9zc6tflurlnk));

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                }
                return true;

            case R.id.action_mnuads:

                try {
                    // Passing null reopens the consent dialog without repeating the SDK setup;
                    // either button still stores the new choice.
                    showGdprDialog(null);
                } catch (Exception e) {}

                return true;

            default:
                return true;
        }
    }

    /**
     * Reads dialogTitle, dialogText and dialogLink when it runs, not when it is created; it is
     * posted only from the handler after those fields are assigned.
     */
    final Runnable dialogRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AlertDialog alertNotice = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Theme_Material_Dialog_Alert exists only from API 21, so older devices get
                    // the builder's default theme.
                    alertNotice = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert).create();
                } else
                    alertNotice = new AlertDialog.Builder(MainActivity.this).create();

                alertNotice.setTitle(dialogTitle);
                alertNotice.setIcon(android.R.drawable.ic_dialog_info);
                alertNotice.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Parses the remote link at click time; if no app can handle the
                                // resulting view intent, the error is ignored.
                                Uri uri = Uri.parse(dialogLink);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                }
                            }
                        });
                alertNotice.setMessage(dialogText);
                // The dialog cannot be cancelled, so the only way out is its single OK button.
                alertNotice.setCancelable(false);
                alertNotice.show();
            } catch (Exception e){}
        }
    };

    /**
     * Shown from onCreate when no network is active; it uses the same theme choice as
     * dialogRunnable, with title and message taken from resources.
     */
    final Runnable noInternetRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                AlertDialog alertNoint = null;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertNoint = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert).create();
                } else
                    alertNoint = new AlertDialog.Builder(MainActivity.this).create();

                alertNoint.setTitle(getString(R.string.nointconkp9zc6tflttulo));
                alertNoint.setIcon(android.R.drawable.ic_dialog_info);
                alertNoint.setMessage(getString(R.string.nointconkp9zc6tfltxtto));
                alertNoint.setButton(AlertDialog.BUTTON_POSITIVE,
                        getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the activity is the only action offered, since the
                                // dialog cannot be cancelled.
                                finish();
                            }
                        });

                alertNoint.setCancelable(false);
                alertNoint.show();
            } catch (Exception e){}
        }
    };
}
