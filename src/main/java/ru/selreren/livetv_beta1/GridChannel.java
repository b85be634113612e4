/*
 * Shows a channel list, passed in as JSON bytes, as a grid with two full-width ad rows, and opens
 * the channel the user picks. addData parses the bytes, drops web-view channels on old Android
 * versions, sets the column count from the orientation, inserts the ad entries and builds the
 * adapter; setDataView then makes each ad row span the whole width. onCreate starts MyService with
 * the ad settings from the same data and binds to it between onStart and onStop. Through that
 * binding, onActivityResult can ask AdFullScreen to show a full-screen ad when a channel screen
 * returns.
 */
package ru.selreren.livetv_beta1;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

import ru.selreren.livetv_beta1.customcomponents.CheckInthernet;
import ru.selreren.livetv_beta1.model.ChannelModel;

public class GridChannel extends AppCompatActivity implements ChannelAdapterRV.OnSelectChannelListner {
    public static final String AGR_DATA_CHANNEL = "";
    public static final String AGR_PERIOD_TIME = "period_time";
    Toolbar toolbar;
    int display_mode;
    int oneAdPosition;
    int twoAdPosition;

    Intent intent;
    /**
     * Raw JSON of the channel list, kept so it can be handed on unchanged to the channel screen.
     */
    byte[] bytes;
    private RecyclerView channel;
    private GridLayoutManager mLayoutManager;
    private ChannelAdapterRV adapter;
    private ChannelModel data;
    private int numberColum;
    private ServiceConnection sConn;
    private MyService myService;
    private AdFullScreen adFullScreen;


    private void addData() {
        bytes = getIntent().getByteArrayExtra(AGR_DATA_CHANNEL);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
        InputStreamReader reader = new InputStreamReader(inputStream);

        Gson gson = new Gson();
        data = gson.fromJson(reader, ChannelModel.class);
        // On API 18 and below, channels with a web-view address are removed. i is stepped back
        // after each removal so that the element moved into slot i is checked as well.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            for (int i = 0; i < data.channels.size(); i++) {

                if (!TextUtils.isEmpty(data.channels.get(i).webview)) {
                    data.channels.remove(i);
                    i--;
                }
            }
        }

        display_mode = getResources().getConfiguration().orientation;

        // Portrait gets 4 columns; any other orientation gets 6.
        if (Configuration.ORIENTATION_PORTRAIT == display_mode) {
            numberColum = 4;
        } else {
            numberColum = 6;
        }

        mLayoutManager = new GridLayoutManager(this, numberColum);

        // Requires channel to have been found in onCreate before addData runs.
        channel.setLayoutManager(mLayoutManager);


        // a short list gets its ad rows at its end
        oneAdPosition = Math.min(1 * numberColum, data.channels.size());
        data.channels.add(oneAdPosition, new ChannelModel.Channel("myAd", getString(R.string.banner_ad_unit_id)));

        // Computed after the first insert, so the size already counts the first ad. Example: 4
        // columns and 50 channels give oneAdPosition 4 and 51 entries, then twoAdPosition min(29,
        // 51) = 29. With 2 channels the first ad goes at 2 and the second at min(29, 3) = 3, the
        // end.
        twoAdPosition = Math.min(7 * numberColum + 1, data.channels.size());
        data.channels.add(twoAdPosition, new ChannelModel.Channel("myAd", getString(R.string.banner_ad_unit_id_two)));

        // The adapter shares data.channels, ad entries included, so the positions it reports index
        // this list directly.
        adapter = new ChannelAdapterRV(this, data.channels, this, oneAdPosition, twoAdPosition);

        setDataView();
    }

    private void setDataView() {
        channel.setAdapter(adapter);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                int result;
                // Ad rows take all numberColum spans, so each fills a whole row; a channel takes
                // one cell.
                switch (adapter.getItemViewType(position)) {

                    case ChannelAdapterRV.TYPE_ITEM:
                        result = 1;
                        break;
                    case ChannelAdapterRV.TYPE_AD:

                        result = numberColum;
                        break;

                    case ChannelAdapterRV.TYPE_AD_TWO:

                        result = numberColum;
                        break;
                    default:
                        result = -1;
                        break;
                }
                return result;
            }
        });
    }


    private void openNotInternetDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        dialog.setTitle(getString(R.string.title_internet));
        dialog.setMessage(R.string.description_internet);
        // OK only closes the dialog.
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }


    @Override
    public void Onselect(int position) {
        // Ad entries are recognised by a name containing "myAd", and clicks on them are ignored.
        if (!data.channels.get(position).name.contains("myAd")) {
            CheckInthernet checkInthernet = new CheckInthernet(getApplicationContext());

            if (checkInthernet.isConnectingToInternet()) {
                // Channels without a web-view address open in VerboseChannel with the stream link,
                // the raw list bytes and the channel id; the rest open in WebViewActivity. Both
                // use request code 1, and onActivityResult handles the result.
                if (TextUtils.isEmpty(data.channels.get(position).webview)) {
                    Intent intent = new Intent(this, VerboseChannel.class);
                    intent.putExtra("content_link", data.channels.get(position).stream);
                    intent.putExtra("content_byte", bytes);
                    intent.putExtra("id_channel", data.channels.get(position).id);

                    // index in the original list, without the inserted ad items
                    int i;
                    // Example with ads at 4 and 29: position 30 gives 28, position 10 gives 9, and
                    // position 3 stays 3.
                    if (twoAdPosition < position) {
                        i = position - 2;
                    } else if (oneAdPosition < position) {
                        i = position - 1;
                    } else {
                        i = position;
                    }
                    intent.putExtra("index_channel", i);


                    startActivityForResult(intent, 1);
                } else {
                    startActivityForResult(WebViewActivity.getStartIntent(this, data.channels.get(position).webview),1);
                }
            } else {
                openNotInternetDialog();
            }
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_layout);

        toolbar = findViewById(R.id.toolbar_channel);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        toolbar.setLogo(R.mipmap.ic_launcher);

        channel = findViewById(R.id.table_channel);
        channel.setHasFixedSize(true);

        addData();

        // Built after addData because it reads adFullScreenSettings from the parsed data.
        // Long.decode accepts decimal, 0x-prefixed hex or octal with a leading 0.
        intent = new Intent(this, MyService.class);
        intent.putExtra(AGR_PERIOD_TIME, Long.decode(data.adFullScreenSettings.timeShowAd));
        intent.putExtra("amount_steps", data.adFullScreenSettings.amountStepsShowAD);
        // Started here so the service runs on its own; the bind in onStart passes flags 0 and
        // therefore does not create it.
        startService(intent);
        adFullScreen = new AdFullScreen(this, this, null);

        // myService stays null until this connection is made, and onActivityResult checks for
        // that.
        sConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                myService = ((MyService.MyBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu items open the same page in an outside viewer.
        if (item.getItemId() == R.id.link_about_us) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tvapp.example/about")));
        } else if (item.getItemId() == R.id.go_web) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tvapp.example/about")));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {

        // Paired with unbindService in onStop. intent and sConn come from onCreate, which runs
        // before this.
        bindService(intent, sConn, 0);
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindService(sConn);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a channel screen returns, AdFullScreen decides from the result code and the
        // service's flag whether to show an ad. Only an ad that was actually shown is reported
        // back to the service.
        if (myService != null && adFullScreen.showAd(resultCode, myService.isShowAd())) {
            myService.adShown();
        }
    }
}
