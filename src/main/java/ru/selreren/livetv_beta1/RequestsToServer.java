/*
 * Fetches either the channel list or a channel's current programme over HTTP, and acts as its own
 * response handler. Both requests report to the same listener, which receives the body both as a
 * reader and as raw bytes. Nothing in the reply says which request it answers, so the caller must
 * know which call it made.
 */
package ru.selreren.livetv_beta1;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.Header;

public class RequestsToServer extends AsyncHttpResponseHandler {
    private AsyncHttpClient client;
    private OnReplyServerListener mListenerResponse;


    public RequestsToServer(OnReplyServerListener listenerResponse) {
        mListenerResponse = listenerResponse;
        client = new AsyncHttpClient();
    }

    public void getChannel()
    {
        client.get("https://channels.example/list.php",this);
    }

    public void getProgramm(String idChannel)
    {
        RequestParams params = new RequestParams();
        // The channel id is sent as the query parameter id_chanel.
        params.add("id_chanel", idChannel);


        client.get("https://programs.example/current_programm.php",params, this);

    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        // The reader decodes with the platform default charset. The same bytes are passed along
        // for callers that keep the raw data.
        ByteArrayInputStream inputStream = new ByteArrayInputStream(responseBody);
        InputStreamReader reader = new InputStreamReader(inputStream);
        mListenerResponse.onReplyServer(reader,responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // the listener hears of a failure as an empty reply
        onSuccess(statusCode, headers, new byte[0]);
    }

    public interface OnReplyServerListener
    {
        void onReplyServer(Reader data,byte[]responseBody);
    }
}
