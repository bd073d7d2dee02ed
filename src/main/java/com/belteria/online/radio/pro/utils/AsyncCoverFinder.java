/*
 * Looks up cover art for an "artist-title" string off the main thread and shows the result in a
 * dialog. doInBackground splits and cleans the text, asks CoverArt for a large picture and returns
 * its link, or null if none was found. onPostExecute then runs on the UI thread and shows either
 * the image, loaded by Glide, or an info dialog saying nothing was found.
 */
package com.belteria.online.radio.pro.utils;

import android.app.Dialog;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

public class AsyncCoverFinder extends AsyncTask<String, String, String> {


    @Override
    protected String doInBackground(String... strings) {
        String artistSong = strings[0];
        // A limit of 2 splits only at the first hyphen: "A-B-C" gives artist "A" and title "B-C".
        // With no hyphen, artist and title are both the whole string. Spaces around the hyphen are
        // kept.
        String[] split = artistSong.split("-", 2);
        String artist = split[0];
        String title = split.length > 1 ? split[1] : artistSong;
        // Brackets and parentheses become spaces, so "Song (Live)" turns into "Song  Live ".
        title = title.replace("(", " ");
        title = title.replace(")", " ");
        title = title.replace("[", " ");
        title = title.replace("]", " ");
        CoverArt coverArt = new CoverArt(true);
        coverArt.aHref(artist, title, 1);
        PictureBigSmall picFromUrlBig = coverArt.coverBig();
        String cover = null;
        if (picFromUrlBig != null) {
            cover = picFromUrlBig.getPicLink(1);
        }
        return cover;
    }

    @Override
    protected void onPostExecute(String cover) {

        if (cover != null) {
            // Both dialogs take the static MainActivity.thisA as their context.
            Dialog dialog = new Dialog(MainActivity.thisA);
            dialog.setContentView(R.layout.cover);
            RoundedImageView imageView = dialog.findViewById(R.id.cover);
            Glide.with(MainActivity.thisA).load(cover).centerCrop().into(imageView);
            dialog.show();
        } else {
            new LovelyInfoDialog(MainActivity.thisA).setTopColorRes(R.color.blue_400)
                    .setIcon(R.drawable.ic_radio_black_24dp)
                    .setTitle("Поиск обложки")
                    .setMessage("Ничего не найдено..")
                    .show();
        }
        super.onPostExecute(cover);
    }
}
