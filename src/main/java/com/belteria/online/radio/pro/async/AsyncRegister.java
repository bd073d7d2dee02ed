/*
 * Checks a sign-in request against the API and then fetches the signed-in user's favorites. It
 * drives the shared progress dialog on GoogleSignInActivity.googleSignInActivity from the message
 * set before the request to dismissal afterward.
 */
package com.belteria.online.radio.pro.async;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.belteria.online.radio.pro.activity.GoogleSignInActivity;
import com.belteria.online.radio.pro.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRegister extends AsyncTask<String, String, String> {

    @Override
    protected void onPreExecute() {
        GoogleSignInActivity.googleSignInActivity.progressDialog.setMessage("Выполняется вход..");
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        String result;

        try {

            String json_returnedResult = JsonUtils.getJSONString(params[0]);
            // The response only has to parse as a JSON object; its content is discarded.
            new JSONObject(json_returnedResult);
            result = "refreshDataOk";

        } catch (JSONException e) {
            // JSON Parsing error
            e.printStackTrace();
            result = "0";

        } catch (Exception e) {
            e.printStackTrace();
            result = "0";
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        /*Load favorites once registration succeeded*/
        if (result.equals("refreshDataOk")) {

            // User is signed in
            if (FirebaseAuth.getInstance().getCurrentUser()!= null) {
                // The Firebase uid is sent as the token for AsyncFavorite, and the dialog is
                // dismissed only when a current user exists.
                new AsyncFavorite().execute("https://radio-api.example/api/favorite?get=true&token="+FirebaseAuth.getInstance().getCurrentUser().getUid());
                GoogleSignInActivity.googleSignInActivity.progressDialog.dismiss();
            }
        }

        if (result.equals("0")) {
            Toast.makeText(GoogleSignInActivity.context, "Произошла ошибка", Toast.LENGTH_SHORT).show();
            // On failure the dialog message is changed and then closed at once, after the error
            // toast.
            GoogleSignInActivity.googleSignInActivity.progressDialog.setMessage("Ок");
            GoogleSignInActivity.googleSignInActivity.progressDialog.dismiss();
        }

        super.onPostExecute(result);

    }
}
