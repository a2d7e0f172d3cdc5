/*
 * Downloads a JSON description of a video's qualities and turns the recognised quality keys into
 * labelled stream URLs. It then hands these, with the title and poster URL, to the listener on the
 * main thread. onPreExecute lets the task run only when pageUrl contains "downloader" and cancels
 * it otherwise. doInBackground reads the response from the first execute argument and calls
 * parseJson, which fills qualityUrls, urlList, title and posterUrl. onPostExecute dismisses the
 * dialog and calls the listener after casting it to QualityResultHandler.
 */
package download.sheet;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import app.media.callback.QualityResultHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import videoder.snaptubematedownloaders.DataActivityMain.SearchActivityDataaa;

public class QualityFetchTask extends AsyncTask{


    public SearchActivityDataaa activity;
    public ResultListener listener;

    /**
     * Maps a display label to a stream URL; for example, "720p HD" maps to the url of the second
     * entry under key 720.
     */
    public HashMap<String, String> qualityUrls = new HashMap<>();
    public ProgressDialog progressDialog;
    public String pageUrl = "";
    public String title = "";
    public String posterUrl = "";
    /**
     * Chooses which branch onPostExecute takes; onPreExecute switches it to true when it shows the
     * dialog.
     */
    public boolean showResult;

    /**
     * Holds the same URLs as qualityUrls, in the order parseJson visits the keys.
     */
    public ArrayList<String> urlList= new ArrayList<>();

    public QualityFetchTask(SearchActivityDataaa main, String url, boolean showLoader, ResultListener resultListener) {
        activity=main;
        pageUrl = url;
        showResult = showLoader;


        Log.d("KKKKKK===>","000=DD=Boolean==="+showResult);
        Log.d("KKKKKK===>","000=DD=URL==="+pageUrl);
        listener = resultListener;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Fetching downloader...");
        progressDialog.setCancelable(false);
    }

    /**
     * Requires a "qualities" object and "title" and "poster_url" strings, and a missing one throws
     * JSONException. Because poster_url is read last, a missing poster still leaves the quality
     * maps filled.
     */
    public void parseJson(String jsonString) throws JSONException {
        Log.d("KKKKKK===>","=DD=Parser Json===");
        JSONObject jsonObject = new JSONObject(jsonString);
        JSONArray keys = jsonObject.getJSONObject("qualities").names();
        ArrayList<VideoQuality> tempVideoQualities = new ArrayList<>();
        title = jsonObject.getString("title");
        String type;
        String url;
        for (int i = 0; i < keys.length(); i++) {
            // A key counts only if its array has at least two entries, and only the entry at index
            // 1 is used. For example, "360":[{a},{type,url}] takes the url from the second object.
            if(jsonObject.getJSONObject("qualities").getJSONArray(keys.get(i).toString()).length()>1) {
                JSONObject jSONObject2 = new JSONObject(jsonObject.getJSONObject("qualities").getJSONArray(keys.get(i).toString()).get(1).toString());
                type = jSONObject2.getString("type");
                url = jSONObject2.getString("url");
                // Built by the quality parser from each entry's type, URL and title.
                tempVideoQualities.add(new VideoQuality(type, url, jsonObject.getString("title")));
                // Numeric keys become display labels, e.g. "720" becomes "720p HD". Keys outside
                // 144, 240, 360, 480, 720 and 1080 reach neither qualityUrls nor urlList.
                if (keys.get(i).toString().equals("144")) {
                    Log.e("kkkkkkkkk", "jSONObject2......."+ jSONObject2.getString("type"));
                    qualityUrls.put("144p", jSONObject2.getString("url"));
                    urlList.add(jSONObject2.getString("url"));
                } else if (keys.get(i).toString().equals("240")) {
                    qualityUrls.put("240p", jSONObject2.getString("url"));
                    urlList.add(jSONObject2.getString("url"));
                } else if (keys.get(i).toString().equals("360")) {
                    qualityUrls.put("360p", jSONObject2.getString("url"));
                    urlList.add(jSONObject2.getString("url"));
                } else if (keys.get(i).toString().equals("480")) {
                    qualityUrls.put("480p", jSONObject2.getString("url"));
                    urlList.add(jSONObject2.getString("url"));
                } else if (keys.get(i).toString().equals("720")) {
                    qualityUrls.put("720p HD", jSONObject2.getString("url"));
                    urlList.add(jSONObject2.getString("url"));
                } else if (keys.get(i).toString().equals("1080")) {
                    qualityUrls.put("1080p HD", jSONObject2.getString("url"));
                    urlList.add(jSONObject2.getString("url"));
                }

            }
        }

        posterUrl = jsonObject.getString("poster_url");
    }

    @Override
    public Object doInBackground(Object[] objects) {
        // The URL fetched is the first execute argument; pageUrl is used only by the check in
        // onPreExecute.
        String[] urls = (String[]) objects;
        Log.d("KKKKKK===>","000=DD=doInBackground===");
        URL url = null;
        BufferedReader reader = null;
        HttpURLConnection urlConnection = null;
        try {
            url = new URL(urls[0]);
            // Create the request, and open the connection
            urlConnection = (HttpURLConnection) url.openConnection();
            Log.d("KKKKKK===>","111=DD=doInBackground===");
            urlConnection.connect();
            // Create a new buffered reader
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            try {
                StringBuffer buffer = new StringBuffer();
                Log.d("KKKKKK===>","555=DD=doInBackground===");
                String line = "";
                while ((line = reader.readLine()) != null) {


                    // Each line gets a newline back, so the parsed text matches the body except
                    // for line endings.
                    buffer.append(line + "\n");
                    Log.d("Response: ", "> " + line);

                }
                // Any failure from here on is caught below, JSON errors silently, so onPostExecute
                // still runs with whatever parseJson filled before it stopped.
                parseJson(buffer.toString());
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {

            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Runs before the outer catches, and an IOException thrown by close reaches the
                // outer IOException handler.
                urlConnection.disconnect();
                reader.close();
            }

        } catch (MalformedURLException e) {
            // Reached when the URL is malformed; the maps stay empty and onPostExecute reports
            // nothing new.
            Log.d("KKKKKK===>","222=DD=doInBackground===");
            e.printStackTrace();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            Log.d("videourl", "null");
        } catch (IOException e) {
            Log.d("KKKKKK===>","333=DD=doInBackground===");
            e.printStackTrace();
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            Log.d("videourl", "null");
        } catch (Throwable e) {
            Log.d("KKKKKK===>","444=DD=doInBackground===");
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Disconnects first, then rethrows the Throwable out of doInBackground.
            throw e;
        }
        return null;
    }

    @Override
    public void onPostExecute(Object str) {
        super.onPostExecute(str);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Log.d("KKKKKK===>","222=DD=onPostExecute==="+showResult);

        // In this branch the listener is called even when no qualities were found.
        if (showResult) {
            Log.d("KKKKKK===>","333=DD=Boolean==="+showResult);
            ((QualityResultHandler) listener).onQualitiesReady(qualityUrls,title,posterUrl);
        } else {
            Log.d("KKKKKK===>","444=DD=List Size==="+qualityUrls.size());
            // The listener is called only when both collections are non-empty.
            if(qualityUrls!=null && qualityUrls.size()>0) {

                if(urlList!=null && urlList.size()>0){

                    Log.e("kkkkkkkkk", "Size......" + urlList);
                    ((QualityResultHandler) listener).onQualitiesReady(qualityUrls,title,posterUrl);
                }

            }
        }
    }

    @Override
    public void onPreExecute() {
        Log.d("KKKKKK===>","000=DD=onPreExecute===");
        // Cancelling here stops doInBackground from running, and AsyncTask calls onCancelled
        // instead of onPostExecute.
        if (pageUrl.contains("downloader")) {
            if (!showResult) {
                progressDialog.show();
                // Setting showResult to true after showing the dialog sends every run that started
                // with it false through the first branch of onPostExecute.
                showResult = true;
            }
            qualityUrls.clear();
            super.onPreExecute();
            Log.d("KKKKKK===>","000=DD=Return===");
        } else {
            cancel(true);
        }
    }

    /**
     * Declares no methods; the listener passed in must also be a QualityResultHandler, because
     * onPostExecute casts it to one.
     */
    public interface ResultListener {
    }
}
