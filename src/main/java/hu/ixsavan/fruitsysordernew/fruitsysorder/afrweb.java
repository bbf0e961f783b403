/*
 * Background task that POSTs a JSON payload to one of three payment-service endpoints and hands
 * the reply to an AFRActivity. tipus selects the endpoint in doInBackground and the matching
 * callback in onPostExecute: 0 goes to initvalasz, 1 to queryvalasz and 2 to cancelvalasz. Each
 * request carries new correlation and request ids, the signature passed in as jwt, and the API key
 * from beallitasok. Any failure, or any status other than 200 or 201, gives the callback an empty
 * string instead of an error.
 */
package hu.ixsavan.fruitsysordernew.fruitsysorder;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

public class afrweb extends AsyncTask<String,Integer,String> {

    AFRActivity activity;
    /**
     * Any value outside 0 to 2 posts to the first endpoint, but onPostExecute then calls no
     * callback.
     */
    int tipus =0;
    String payload = "";
    String jwt = "";

    public afrweb(AFRActivity activity, String jwt, String payload, int tipus) {
        this.activity = activity;
        this.tipus = tipus;
        this.payload = payload;
        this.jwt = jwt;
    }

    @Override
    protected String doInBackground(String... url) {

        // Stays empty, and it is what every exception path returns.
        String html = "";
        try {
            String urlstring = "https://pay-api.raiffeisen.hu/qr-v1/rafipay-eam-v1/eam-init";
            if (tipus == 1) urlstring = "https://pay-api.raiffeisen.hu/qr-v1/rafipay-eam-v1/query-by-payment-reference";
            if (tipus == 2) urlstring = "https://pay-api.raiffeisen.hu/qr-v1/rafipay-eam-v1/eam-cancel";
            URL url2 = new URL(urlstring);
            HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json" );
            // Two separate random UUIDs are made for each call.
            String myuuidAsString2 = UUID.randomUUID().toString();
            urlConnection.setRequestProperty("x-correlation-id", myuuidAsString2);
            String myuuidAsString3 = UUID.randomUUID().toString();
            urlConnection.setRequestProperty("x-request-id", myuuidAsString3);
            urlConnection.setRequestProperty("x-jws-signature", jwt);
            urlConnection.setRequestProperty("x-api-key", beallitasok.raiffeisenapi);
            // Connecting and reading each wait at most 15 seconds.
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
            wr.write(payload);
            wr.flush();
            int status = 0;
            // getResponseCode sends the request. For error statuses getInputStream throws, so
            // those cases reach a catch and return empty before the status check runs.
            status = urlConnection.getResponseCode();
            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            String response = convertInputStreamToString(in);
            if (status != 200 && status != 201)
            {
                    return "";
            }
            else
            {
                return response;
            }

        } catch (MalformedURLException e) {
        } catch (IOException ex) {
            Log.d("WEB", ex.getMessage());
        }
        catch (Exception ex) {
            Log.d("WEB", ex.getMessage());
        }
        return html;
    }

    private String convertInputStreamToString(InputStream inputStream){
        // readLine removes line breaks, so a reply spread over several lines is joined into one
        // string.
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        StringBuilder result = new StringBuilder();
        String line = "";
        try {
            while((line = bufferedReader.readLine()) != null)
                result.append(line);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();

    }

    @Override
    protected void onPostExecute(String result) {
        // Any exception thrown by a callback is caught and ignored here.
        try {
            if (tipus == 0) {
                activity.initvalasz(result);
            }
            else if (tipus == 1)
            {
                activity.queryvalasz(result);
            }
            else if (tipus == 2)
            {
                activity.cancelvalasz(result);
            }
        }catch (Exception ex) {

        }
    }
}
