package ru.selreren.livetv_beta1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.io.Reader;

// Launcher: fetches the channel list and opens the grid with it, or tells of the failure and closes.
public class MainActivity extends AppCompatActivity implements RequestsToServer.OnReplyServerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new RequestsToServer(this).getChannel();
    }

    @Override
    public void onReplyServer(Reader data, byte[] responseBody) {
        if (responseBody.length == 0) {
            Toast.makeText(this, R.string.description_internet, Toast.LENGTH_LONG).show();
        } else {
            startActivity(new Intent(this, GridChannel.class).putExtra(GridChannel.AGR_DATA_CHANNEL, responseBody));
        }
        finish();
    }
}
